/*
 * Form for creating or editing a team's department record ("dep" in the request names), whose
 * field labels change with a prefix that depends on the current team. Intent extras choose create
 * or modify mode and may supply a model that fills the form. Saving a picture that is only a local
 * path first runs upLoadPic, and the upload result feeds saveBuMenInfoToNet; an http URL or no
 * picture goes straight to saveBuMenInfoToNet. After the server reports success, the local
 * database copy is written or deleted, a flag is set, and the overridden finish() hands both flags
 * back to the caller.
 */
package com.elranex.minioa.ui.bumen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.net.UpLoadFileRequest;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.ui.ImageSelectActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class CreateBuMenActivity extends BaseActivity2 {
    private Context mContext;
    protected DisplayImageOptions mOptions;
    protected ImageLoader mImageLoader;
    private View mSetPicBtn;
    private ImageView mPicIv;
    private EditText mNameEt;
    private EditText mDescriptionEt;
    private EditText mCommentEt;
    private View mDismissBtn;
    /**
     * Read from the intent: true sends update_dep with the existing dep_id and sets the title to
     * "修改"; false sends create_dep.
     */
    private boolean mIsModifyBuMenInfo = false;
    private GraspAlertDialog mDialog;
    private LinearLayout mBottomLayout;

    private static final int REQUEST_CODE_SET_PIC = 1;
    private static final int REQUEST_CODE_IMG_SEE = 2;
    /**
     * Current picture, either a local path or an http URL, and "" when there is none. An http
     * prefix marks it as already uploaded, so saving skips the upload.
     */
    private String mPicUrl = "";
    /**
     * File name sent as the "picture" parameter and stored in the model; it is either the upload
     * result or the last path segment of an http URL.
     */
    private String mPicName = "";
    private BuMenInfoDbModel mBuMenInfoModel;
    /**
     * Returned to the caller by finish(), together with mIsDismiss.
     */
    private boolean mIsSaveSuccess = false;
    private boolean mIsDismiss = false;
    /**
     * Label prefix used in field labels and dialogs; initData may replace it.
     */
    private String mDepPreName = "部门";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_bu_men);
        // Intent data and initData must run before initView: initTitle reads the mode flag,
        // setDataToView reads the model and loader, and the labels use mDepPreName.
        initIntentData();
        initData();
        initView();
    }

    private void initIntentData() {
        mIsModifyBuMenInfo = getIntent().getBooleanExtra("IsModifyBuMenInfo", false);
        // May be null when creating. Modify mode and dismiss expect it to be set, because they
        // read its did.
        mBuMenInfoModel = (BuMenInfoDbModel) getIntent().getSerializableExtra("BuMenInfoDbModel");
    }

    private void initData() {
        mContext = this;
        mOptions = UIHelper.getImageOption();
        mImageLoader = UIHelper.getImageLoader(mContext);
        mDialog = new GraspAlertDialog(mContext);
        if (FuncUtil.isLuLakeTeamOfCurrentTeam()) {
            mDepPreName = "组团";
        }
    }

    private void initView() {
        initTitle();
        setRightText("保存");
        setRightTextViewVisiable(View.VISIBLE);
        // The right title text acts as the save button; OnClickRightTextLis validates the form and
        // starts the save.
        setOnClickRightTextListener(new OnClickRightTextLis());

        mNameEt = (EditText) findView(R.id.et_name);
        mDescriptionEt = (EditText) findView(R.id.et_description);
        mCommentEt = (EditText) findView(R.id.et_bumen_comment);
        mSetPicBtn = findView(R.id.btn_set_pic);
        mPicIv = (ImageView) findView(R.id.iv_pic);
        mDismissBtn = findView(R.id.btn_dismiss);
        mBottomLayout = (LinearLayout) findView(R.id.layout_bottom);

        // Set the picture height before any image is loaded into it.
        initPicIvHeight();
        setDataToView();
        mSetPicBtn.setOnClickListener(new OnClickAddPicListener());
        mPicIv.setOnClickListener(new OnClickPicListener());
        mDismissBtn.setOnClickListener(new OnClickDismissDepListener());

        TextView name = (TextView) findView(R.id.namepre);
        TextView sname = (TextView) findView(R.id.snamepre);
        TextView znname = (TextView) findView(R.id.znnamepre);
        name.setText(mDepPreName + "名称：");
        sname.setText(mDepPreName + "简称：");
        znname.setText(mDepPreName + "职能：");

        initViewByUserPermission();
    }

    private void initViewByUserPermission() {
        // Administrators keep every control. Department managers lose only the dismiss button.
        // Everyone else gets a read-only "详情" view with no save text, no bottom layout and
        // disabled fields.
        if(! FuncUtil.isAdministratorOfCurrentUser()){
            if (FuncUtil.isDepartmentManagerOfCurrentUser()) {
                mDismissBtn.setVisibility(View.GONE);
            }else{
                setTitleText("详情");
                setRightTextViewVisiable(View.GONE);
                mBottomLayout.setVisibility(View.GONE);
                mNameEt.setEnabled(false);
                mDescriptionEt.setEnabled(false);
                mCommentEt.setEnabled(false);
            }
        }
    }

    // Full screen width, height at an 800:480 ratio
    private void initPicIvHeight() {
        int w = ScreenUtils.getScreemWidth();
        // Integer arithmetic that truncates: a width of 1080 gives 1080*480/800 = 648.
        int h = w * 480 / 800;
        mPicIv.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, h));
    }

    private void setDataToView() {
        if (mBuMenInfoModel != null) {
            mNameEt.setText(mBuMenInfoModel.name);
            mDescriptionEt.setText(mBuMenInfoModel.shortDescription);
            mCommentEt.setText(mBuMenInfoModel.comment);
            // A null stored URL becomes "" so that the later contains() checks and the save
            // routing never see null.
            mPicUrl = mBuMenInfoModel.remarkPicUrl == null ? "" : mBuMenInfoModel.remarkPicUrl;
            if (!StringUtils.IsNullOrEmpty(mPicUrl)) {
                mPicIv.setVisibility(View.VISIBLE);
                // The "!300" suffix is added only when showing the stored picture; pictures
                // returned by the picker or viewer are displayed without it.
                mImageLoader.displayImage(checkPicUrl(mPicUrl) + "!300", mPicIv, mOptions);
            }
        }
    }

    private String checkPicUrl(String url) {
        if (!url.contains("http://") && !url.contains("file://")) {
            url = "file://" + url;
        }
        return url;
    }

    private void initTitle() {
        if (mIsModifyBuMenInfo) {
            setTitleText("修改");
        } else {
            setTitleText("创建");
        }
    }

    private String getBuMenName() {
        return mNameEt.getText().toString();
    }

    private String getBuMenDescription() {
        return mDescriptionEt.getText().toString();
    }

    private String getBuMenComment() {
        return mCommentEt.getText().toString();
    }

    private void saveBuMenInfoToNet(String picUrl) {
        mPicName = picUrl;
        if (picUrl.contains("http://")) {
            mPicName = picUrl.substring(picUrl.lastIndexOf("/") + 1, picUrl.length());
        }
        RequestParams params = new RequestParams();
        params.add("name", getBuMenName());
        params.add("sname", getBuMenDescription());
        params.add("comment", getBuMenComment());
        params.add("picture", mPicName);
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        String url = null;
        // Modify mode also needs the existing record's id and uses the update endpoint.
        if (mIsModifyBuMenInfo) {
            params.add("dep_id", mBuMenInfoModel.did);
            url = "teams/update_dep";
        } else {
            url = "teams/create_dep";
        }
        NetRequest.startRequest(url, params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                LogUtils.i("HMY", "保存部门 result" + result);
                try {
                    // Create mode reads the new record id from the "id" field of the JSON response
                    // and builds a fresh model around it. Modify mode refills the existing model.
                    // In both cases updateBuMenInfo copies in the form fields.
                    if (!mIsModifyBuMenInfo) {
                        JSONObject jsonObject = JSON.parseObject(result);
                        String newBuMenId = jsonObject.getString("id");
                        mBuMenInfoModel = updateBuMenInfo(newBuMenId);
                    } else {
                        mBuMenInfoModel = updateBuMenInfo(mBuMenInfoModel);
                    }
                    // The local copy is written only after the server accepts the save. The flag
                    // is set before finish() so that the returned result reports success.
                    BuMenInfoDbHelper.insertOrUpdateBuMenInfo(mContext, mBuMenInfoModel);
                    mIsSaveSuccess = true;
                    finish();
                    mDialog.showSuccessDialog("保存成功");
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialog.showErrorDialog("出错啦");
                }
            }

            @Override
            public void onLoading() {
               mDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
               mDialog.showErrorDialog(error.message);
            }
        });
    }

    private void upLoadPic() {
        List<String> picPathList = new ArrayList<>();
        // The upload takes a list, but this form only ever holds one picture.
        picPathList.add(mPicUrl);
        UpLoadFileRequest.upLoadPic(picPathList, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                mDialog.showSuccessDialog();
                // The upload result is treated as the stored file name and passed on as the picUrl
                // for the save, which sets mPicName from it again.
                mPicName = result;
                saveBuMenInfoToNet(result);
            }

            @Override
            public void onLoading() {
                mDialog.showProgressDialog("图片上传中");
            }

            @Override
            public void onError(NetError error) {
                // If the upload fails, the save request is never sent.
                mDialog.showErrorDialog("提示", "图片上传失败");
            }
        });
    }

    /**
     * Create path: only the server-issued id is set here; the overload below fills everything
     * else.
     */
    private BuMenInfoDbModel updateBuMenInfo(String newBuMenId) {
        BuMenInfoDbModel buMenInfoDbModel = new BuMenInfoDbModel();
        buMenInfoDbModel.did = newBuMenId;
        return updateBuMenInfo(buMenInfoDbModel);
    }

    /**
     * User, member and team ids come from the current session; name, description and comment come
     * from the form. For example, mPicName "abc.jpg" gives remarkPicUrl = getImageYunPath() +
     * "abc.jpg" and remarkPic "abc.jpg". An empty name leaves both empty.
     */
    private BuMenInfoDbModel updateBuMenInfo(BuMenInfoDbModel buMenInfoDbModel) {
        buMenInfoDbModel.mid = getUsersInfoUtil().getMember().mid;
        buMenInfoDbModel.tid = getUsersInfoUtil().getTeam().tid;
        buMenInfoDbModel.uid = getUsersInfoUtil().getUserInfo().uid;
        buMenInfoDbModel.name = getBuMenName();
        buMenInfoDbModel.shortDescription = getBuMenDescription();
        buMenInfoDbModel.comment = getBuMenComment();
        String p = mPicName;
        if (!StringUtils.IsNullOrEmpty(mPicName)) {
            p = FuncUtil.getImageYunPath() + mPicName;
        }
        buMenInfoDbModel.remarkPicUrl = p;
        buMenInfoDbModel.remarkPic = mPicName;
        return buMenInfoDbModel;
    }

    private void deleteBuMen() {
        RequestParams params = new RequestParams();
        // The tid comes from the stored model, not from the current team as in the save request.
        params.add("dep_id", mBuMenInfoModel.did);
        params.add("tid", mBuMenInfoModel.tid);
        NetRequest.startRequest("teams/delete_dep", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String result) {
                try {
                    BuMenInfoDbHelper.deleteBuMenInfo(mContext, mBuMenInfoModel);
                    mDialog.showSuccessDialog(mDepPreName +"解散成功");
                    // The flag is set before finish() so that the caller learns the record was
                    // dismissed.
                    mIsDismiss = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    mDialog.showErrorDialog("出错啦");
                }
            }

            @Override
            public void onLoading() {
               mDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
                mDialog.showErrorDialog(error.message);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled or failed child screen leaves the current picture unchanged.
        if (resultCode != RESULT_OK) {
            return;
        } else if (requestCode == REQUEST_CODE_SET_PIC) {
            // Only the first path is used, which matches the maxCount of 1 passed to the picker.
            ArrayList<String> picUrls = data.getStringArrayListExtra("path");
            if (ListUtils.getSize(picUrls) > 0) {
                mPicUrl = picUrls.get(0);
                mPicIv.setVisibility(View.VISIBLE);
                mImageLoader.displayImage(checkPicUrl(mPicUrl), mPicIv, mOptions);
            }
        } else if (requestCode == REQUEST_CODE_IMG_SEE) {
            List<String> picUrl = (List<String>) data.getSerializableExtra("newImgsList");
            // An empty list from the viewer means the picture was removed: the view is hidden and
            // mPicUrl is cleared, so the save sends an empty picture.
            if (ListUtils.getSize(picUrl) == 0) {
                mPicIv.setVisibility(View.GONE);
                mPicUrl = "";
            } else {
                mPicUrl = picUrl.get(0);
                mImageLoader.displayImage(checkPicUrl(mPicUrl), mPicIv, mOptions);
                mPicIv.setVisibility(View.VISIBLE);
            }
        }
    }

    private class OnClickRightTextLis implements OnClickRightTextListener {
        @Override
        public void onClickRightText() {
            // Name and description are required, checked in that order; the comment may be empty.
            String name = getBuMenName();
            String des = getBuMenDescription();
            if (StringUtils.IsNullOrEmpty(name)) {
                ToastUtils.showMessage(mContext, "请输入名称");
                return;
            } else if (StringUtils.IsNullOrEmpty(des)) {
                ToastUtils.showMessage(mContext, "请输入描述");
                return;
            } else {
                // Routing: a non-empty local path is uploaded first, while an http URL or an empty
                // value is saved directly.
                if (!StringUtils.IsNullOrEmpty(mPicUrl)) {
                    if (!mPicUrl.contains("http://")) {
                        upLoadPic();
                    } else {
                        saveBuMenInfoToNet(mPicUrl);
                    }
                } else {
                    saveBuMenInfoToNet(mPicUrl);
                }
            }
        }
    }

    private class OnClickAddPicListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = new Intent(mContext, PhotosWallActivity.class);
            it.putExtra("addCustomGallery", false);
            // Single selection, starting with nothing preselected.
            it.putExtra("maxCount", 1);
            it.putStringArrayListExtra("picPathList", new ArrayList<String>());
            startActivityForResult(it, REQUEST_CODE_SET_PIC);
        }
    }

    private class OnClickPicListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            Intent it = null;
            // Administrators and managers open ImageSelectActivity and everyone else opens
            // ImageActivity. Both return under REQUEST_CODE_IMG_SEE, which onActivityResult
            // handles.
            if (FuncUtil.isAdministratorOfCurrentUser()
                    || FuncUtil.isDepartmentManagerOfCurrentUser()) {
                it = new Intent(mContext, ImageSelectActivity.class);
            }else{
                it = new Intent(mContext, ImageActivity.class);
            }
            it.putExtra("select", 0);
            it.putExtra("pic", mPicUrl);
            startActivityForResult(it, REQUEST_CODE_IMG_SEE);
        }
    }

    private class OnClickDismissDepListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
          // A new dialog replaces mDialog, and deleteBuMen's progress and result dialogs use this
          // new instance.
          mDialog = new GraspAlertDialog(mContext);
          mDialog.showWaringDialog("确定解散" + mDepPreName +"吗？", "解散后，本"+ mDepPreName +"所有成员将被设置成未分组。\n请小心操作", "确定", "取消", new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    // The delete request is sent only after the user confirms.
                    deleteBuMen();
                }
            });
        }
    }

    @Override
    public void finish() {
        // Every way of closing returns RESULT_OK, including back and read-only viewing. The caller
        // tells the cases apart only through the two flags.
        Intent it = new Intent();
        it.putExtra("IsSaveDepSuccess", mIsSaveSuccess);
        it.putExtra("IsDismissDep", mIsDismiss);
        setResult(RESULT_OK, it);
        super.finish();
    }
}
