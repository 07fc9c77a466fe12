/*
 * Lets the user edit a topic's photo wall and save it to the server. The starting photo URLs and
 * the topic arrive as intent extras and are shown in a SetPhotoLayout. On save, any photos that
 * are still local are uploaded first. The layout then merges the uploaded URLs with the existing
 * network URLs into one string, which is posted to "statuses/addtopic". The saved string goes back
 * to the caller as the "UrlStrs" extra. Photos picked or edited in child screens return through
 * onActivityResult and are fed back into the layout.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Topic;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.net.UpLoadFileRequest;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.SetPhotoLayout;

import java.util.List;

public class SetTopicPicWallActivity extends BaseActivity2{

    private SetPhotoLayout mSetPhotoLayout;
    private List<String> mPhotoList;

    private Topic mTopic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_topic_pic_wall);

        initData();
        // initData must run first, because initView hands mPhotoList to the layout.
        initView();
    }


    private void initData() {
        // The caller must supply the "PhotoList" and "mTopic" extras. mTopic is dereferenced
        // without a check when saving.
        mPhotoList = getIntent().getStringArrayListExtra("PhotoList");
        mTopic = (Topic) getIntent().getSerializableExtra("mTopic");
    }


    private void initView() {
        setTitleText("设置相册");
        setRightText("保存");
        setRightTextViewVisiable(View.VISIBLE);
        setOnClickRightTextListener(new OnClickSaveListener());

        mSetPhotoLayout = (SetPhotoLayout) findView(R.id.gl_aibum);
        mSetPhotoLayout.setPhotoUrlList(mPhotoList);
    }

    private class OnClickSaveListener implements OnClickRightTextListener{

        @Override
        public void onClickRightText() {
            // Saving always has two steps when any photo is local: upload, then save from the
            // upload callback. With no local photos, the existing network URL string is saved
            // directly.
            List<String> localPhotoUrlList = mSetPhotoLayout.getLocalPhotoUrlList();
            if (ListUtils.getSize(localPhotoUrlList) > 0){
                upLoadPhotoFile(localPhotoUrlList);
            }else {
                saveAlbum(mSetPhotoLayout.getNetPhotoUrlStrs());
            }
        }
    }

    private void upLoadPhotoFile(List<String> localPhotoUrlList){
        UpLoadFileRequest.upLoadPic(localPhotoUrlList, 800, 480, new ResponseCallBack() {
            @Override
            public void onLoading() {
                UpLoadFileRequest.showLoadingDialog(mContext);
            }

            @Override
            public void onFinish() {
                UpLoadFileRequest.closeLoadingDialog();
            }

            @Override
            public void onSuccess(String urlStrs) {
                // The layout turns the server's returned URL string plus the photos already online
                // into the final string to save. If the upload fails, only a toast is shown and
                // nothing is saved.
                saveAlbum(mSetPhotoLayout.getNewPhotoUrlListOnSaveLocalPhotoSucceed(urlStrs));
            }

            @Override
            public void onError(NetError error) {
                ToastUtils.showMessage(mContext,"图片上传失败");
            }
        });
    }

    /**
     * 保存相册
     */
    private void saveAlbum(String urlStrs){
        // The member and team come from the logged-in user info, and the topic comes from the
        // intent extra. images is the combined URL string built by the layout.
        RequestParams params = new RequestParams("mid", getUsersInfoUtil().getMember().mid);
        params.add("teamid", getUsersInfoUtil().getTeam().tid);
        params.add("topicid", mTopic.id);
        params.add("images", urlStrs);

        NetRequest.startRequest("statuses/addtopic",params,new ResponseCallBack() {
            @Override
            public void onLoading() {
                NetRequest.showLoadingDialog(mContext);
            }

            @Override
            public void onFinish() {
                NetRequest.closeLoadingDialog();
            }

            @Override
            public void onSuccess(String json) {
                // The caller gets the exact string that was saved, under "UrlStrs", with
                // RESULT_OK. The screen closes only after the server confirms.
                Intent intent = new Intent();
                intent.putExtra("UrlStrs",urlStrs);
                setResult(RESULT_OK,intent);
                finish();
            }

            @Override
            public void onError(NetError error) {
                ToastUtils.showMessage(mContext,error.message);
            }
        });

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled results are skipped. This also keeps the data-intent reads below from running
        // when no data may have been set.
        if (resultCode != Activity.RESULT_OK){
            return;
        }
        if (requestCode == SetPhotoLayout.REQUEST_CODE_SET_PHOTO){
            // The picker returns new paths under "path". They are appended to the current photos,
            // and an empty or missing list changes nothing.
            List<String> newImgList = data.getStringArrayListExtra("path");
            if (newImgList == null || newImgList.size() == 0){
                return;
            }
            mSetPhotoLayout.addPhotoUrlList(newImgList);
        }

        if (requestCode == SetPhotoLayout.REQUEST_CODE_IMG_SEE){
            // The viewer returns the whole edited list under "newImgsList". It replaces the
            // layout's list instead of appending, so deletions made in the viewer take effect
            // here.
            List<String> newImgList = (List<String>) data.getSerializableExtra("newImgsList");
            if (newImgList == null){
                return;
            }
            mSetPhotoLayout.setPhotoUrlList(newImgList);
        }
    }
}
