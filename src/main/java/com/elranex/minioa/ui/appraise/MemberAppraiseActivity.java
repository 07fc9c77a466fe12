/*
 * Shows one member's appraisal records in a pull-to-refresh list and lets the viewer add, edit or
 * delete entries. onCreate reads the target member, builds the adapter over a single shared list,
 * sets up the header, then loads the list from the server. Each later change edits that same list
 * instance in place and then notifies the adapter. Adding and editing both open
 * MemberAppraiseCreateActivity for a result, and onActivityResult merges the returned record
 * without reloading the list.
 */
package com.elranex.minioa.ui.appraise;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.MemberAppraiseAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.model.MemberAppraiseModel;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseListActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.PopStyleDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: MemberAppraiseActivity
 * @Description: 人员档案列表
 */
public class MemberAppraiseActivity extends BaseListActivity {

    /**
     * Request codes let onActivityResult tell a returning create screen from a returning edit
     * screen.
     */
    private final static int REQUEST_CODE_CREAT_MEMBER_APPRAISE = 1;//创建评价
    private final static int REQUEST_CODE_MODIFY_MEMBER_APPRAISE = 2;//修改评价

    private MemberAppraiseAdapter mAdapter;
    private List<MemberAppraiseInfo> mAppraiseList;
    private ImageLoader mImageLoader;
    private DisplayImageOptions mOptions;

    private Member mTargetMember;//目标用户
    /**
     * Row last tapped; onActivityResult uses it to choose which row an edited record replaces.
     */
    private int mThisPosition = 0;

    private GraspAlertDialog mDeleteDialog;
    private PopStyleDialog mPopStyleDialog;

    /**
     * The order matters: initView reads mTargetMember and mImageLoader, and calls setAdapter with
     * mAdapter, so getIntentData and initData must run first. The "TargetMember" extra is
     * required, because initView dereferences it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntentData();
        initData();
        initView();

        getDataFromNet(true);
    }

    private void getIntentData() {
        mTargetMember = (Member) getIntent().getSerializableExtra("TargetMember");
    }

    private void initData() {
        mAppraiseList = new ArrayList<>();
        mAdapter = new MemberAppraiseAdapter(mContext);
        // The adapter keeps this exact list, which is why the network callbacks clear and refill
        // it rather than assigning a new one.
        mAdapter.setList(mAppraiseList);
        mImageLoader = UIHelper.getImageLoader(mContext);
        mOptions = UIHelper.getUserLogoOption();
    }

    private void initView() {
        setHeaderTitleText(mTargetMember.truename + "的简历档案");
        setPullZoomImage(R.drawable.show1);
        //添加成员信息
        addHeadBannerContentView();
        setOnPullRefreshListenerEnable(true);
        setOnItemClickListenerEnable(true);
        setThrowOutScrollEnable(true);

        // The add button appears only when the target is someone other than the logged-in user, so
        // nobody can write their own appraisal.
        if(isCanCreatAppraise()){
            setRightBtnVisable(View.VISIBLE);
        }
        setAdapter(mAdapter);
    }

    private void addHeadBannerContentView() {
        View headView_main = View.inflate(mContext, R.layout.view_listbanner_content, null);
        CircleImageView headImage = (CircleImageView) headView_main.findViewById(R.id.iv_head);
        mImageLoader.displayImage(mTargetMember.avatar, headImage, mOptions);
        addPullZoomHeaderAttachView(headView_main);
    }

    /**
     * 是否能创建评价
     * @return
     */
    private boolean isCanCreatAppraise() {
        return !FuncUtil.isMySelfByUid(mTargetMember.uid);
    }

    /***********************************************事件处理***********************************************/

    @Override
    protected void onClickRightBtn(View v) {
        // Opens the editor in create mode: photos on, no @, title or more buttons. isEdit is left
        // unset and no appraisetype extra is sent.
        Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);
        PostTransmitModel postTransmitModel = new PostTransmitModel();
        postTransmitModel.isUsePhotoBtn = true;
        postTransmitModel.isUseAtBtn = false; //是否能添加业务名片
        postTransmitModel.isUseTitleBtn = false; //是否需要标题
        postTransmitModel.isUseMoreBtn = false;
        postTransmitModel.titleTypeName = "简历档案";
        postTransmitModel.contentHintText = "简历档案内容";
        intent.putExtra("PostTransmitModel", postTransmitModel);
        intent.putExtra("TargetMember", mTargetMember);
        this.startActivityForResult(intent, REQUEST_CODE_CREAT_MEMBER_APPRAISE);
    }

    /***********************************************数据处理***********************************************/

    /**从服务器上获取人员评价列表*/
    private void getDataFromNet(final boolean isShowLoadingDialog) {
        RequestParams params = new RequestParams();
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        params.add("loginuid", getUsersInfoUtil().getUserInfo().uid);
        params.add("uid", mTargetMember.uid);
        NetRequest.startRequest("appraise/getlist", params, new ResponseCallBack() {

            @Override
            public void onSuccess(String responseString) {
                try {
                    MemberAppraiseModel model = JSON.parseObject(responseString, MemberAppraiseModel.class);
                    // If parsing throws before this line, the old rows stay. If the parsed list is
                    // null, addAll throws after clear, so the list ends up empty. Either way the
                    // exception is only printed and the code below still runs.
                    mAppraiseList.clear();
                    mAppraiseList.addAll(model.memberAppraiseList);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Success and error both reset the empty view and the pull and load-more states,
                // so the list never stays stuck in a refreshing state.
                setEmptyView(ListUtils.getSize(mAppraiseList));
                onLoadMoreComplete();
                onRefreshComplete();
                NetRequest.closeLoadingDialog();
            }

            @Override
            public void onLoading() {
                if (isShowLoadingDialog)
                    NetRequest.showLoadingDialog(mContext);
            }

            @Override
            public void onError(NetError error) {
                NetRequest.closeLoadingDialog();
                setEmptyView(ListUtils.getSize(mAppraiseList));
                onLoadMoreComplete();
                onRefreshComplete();
                ToastUtils.showMessage(mContext, error.message);
            }
        });
    }

    @Override
    protected void onClickItem(AdapterView<?> parent, View view, int position, long id) {
        // The position is saved before the ownership check, so tapping someone else's row still
        // updates mThisPosition even though no menu opens.
        mThisPosition = position;
        //只能操作自己的评论
        if(!FuncUtil.isMySelfByUid(mAppraiseList.get(position).member.uid))
            return;

        mPopStyleDialog = new PopStyleDialog(mContext);
        mPopStyleDialog.addItemView("修改", new OnClickModifyAppraiseListener(position));
        mPopStyleDialog.addHighlightItemView("删除", new OnClickDelateAppraiseListener(position));
        mPopStyleDialog.show();
    }

    private class OnClickModifyAppraiseListener implements View.OnClickListener {
        /**
         * Row index captured when the menu is built; the click handler uses it later, not a value
         * read at click time.
         */
        int position;
        public OnClickModifyAppraiseListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent(mContext, MemberAppraiseCreateActivity.class);
            PostTransmitModel postTransmitModel = new PostTransmitModel();
            postTransmitModel.isEdit = true;
            postTransmitModel.isUsePhotoBtn = true;
            postTransmitModel.isUseAtBtn = false; //是否能添加业务名片
            postTransmitModel.isUseTitleBtn = false; //是否需要标题
            postTransmitModel.isUseMoreBtn = false;
            postTransmitModel.titleTypeName = "简历档案";
            postTransmitModel.contentHintText = "简历档案内容";
            // Prefills the editor with this row's text and images and passes the full record, so
            // the editor can send its sid with the update.
            postTransmitModel.content = mAppraiseList.get(position).content;
            postTransmitModel.setPicList(mAppraiseList.get(position).images);
            intent.putExtra("PostTransmitModel", postTransmitModel);
            intent.putExtra("MemberAppraiseInfo", (Serializable) mAppraiseList.get(position));
            MemberAppraiseActivity.this.startActivityForResult(intent, REQUEST_CODE_MODIFY_MEMBER_APPRAISE);
        }
    }

    private class OnClickDelateAppraiseListener implements View.OnClickListener {
        int position;
        public OnClickDelateAppraiseListener(int position) {
            super();
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            showDeleteAppraiseDialog(position);
        }
    }

    /**提示删除**/
    private void showDeleteAppraiseDialog(final int position) {
        mDeleteDialog = new GraspAlertDialog(mContext);
        mDeleteDialog.showWaringDialog("", "是否删除该？", "确定", "取消",
                new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        delateAppraise(position);
                    }
                });
    }

    /**删除评论**/
    private void delateAppraise(final int position) {
        RequestParams params = new RequestParams();
        // The record's sid identifies it on the server, and the team tid is sent with it.
        params.add("sid", mAppraiseList.get(position).sid);
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        NetRequest.startRequest("appraise/del", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String responseString) {
                // Removes by the index captured when the menu opened. This assumes the list has
                // not changed since then, for example through a refresh.
                mAppraiseList.remove(position);
                mAdapter.notifyDataSetChanged();
                mDeleteDialog.showSuccessDialog("删除成功");
            }

            @Override
            public void onLoading() {
                mDeleteDialog.showProgressDialog();
            }

            @Override
            public void onError(NetError error) {
                mDeleteDialog.showErrorDialog("提示", "删除失败");
                ToastUtils.showMessage(mContext, error.message);
            }
        });
    }


    @Override
    protected void onPullRefresh() {
        getDataFromNet(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed returns change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }

        if(requestCode == REQUEST_CODE_CREAT_MEMBER_APPRAISE){//添加
            // The editor always returns RESULT_OK and marks real changes with NeedRefresh. When it
            // is false the method returns before setEmptyView.
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh)
                return;

            MemberAppraiseInfo model = (MemberAppraiseInfo) data.getSerializableExtra("MemberAppraiseInfo");
            if(model != null){
                // A new record goes on top, at index 0, which matches the newest-first position a
                // reload would likely give it.
                mAppraiseList.add(0, model);
                mAdapter.notifyDataSetChanged();
            }
        } else if(requestCode == REQUEST_CODE_MODIFY_MEMBER_APPRAISE){//修改
            boolean isNeedRefresh = data.getBooleanExtra("NeedRefresh", false);
            if (!isNeedRefresh)
                return;
            MemberAppraiseInfo model = (MemberAppraiseInfo) data.getSerializableExtra("MemberAppraiseInfo");
            if(model != null){
                // An edited record replaces the row at mThisPosition, the index saved in
                // onClickItem when its menu was opened.
                mAppraiseList.set(mThisPosition, model);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Re-evaluated because an add can turn an empty list into a non-empty one.
        setEmptyView(ListUtils.getSize(mAppraiseList));
    }
}
