package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;

public class EditFmiCommentActivity extends PostBaseActivity {
    private boolean mNeedRefresh = false;
    /**
     * The comment being edited, replaced by the one the server returns after a save, and returned
     * in onFinish.
     */
    private FmiToDoComment mComment = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (postTransmitModel.isEdit) {
            mComment = (FmiToDoComment)getIntent().getSerializableExtra("comment");
            mPostEditText.setText(mComment.content);
        }
    }

    @Override
    protected void onSave() {
        // Both ids default to 0 when the extra is missing.
        int todotid = getIntent().getIntExtra("todotid", 0);
        int todoid=getIntent().getIntExtra("todoid",0);
        if (StringUtils.IsNullOrEmpty(getContentStr())) {
            if (todoid>0 && todotid==0) {
                mNeedRefresh = false;
                finish();
            } else {
                ToastUtils.showMessage(mContext, "输入内容为空");
            }
            return;
        }
        RequestParams params = new RequestParams();
        if (postTransmitModel.isEdit) {
            params.add("sid", mComment.id);
        }
        else
        {
            params.add("todotid", todotid);
            params.add("todoid",todoid);
        }
        params.add("content", getContentStr());
        params.add("images", getImagesStrs());
        NetRequest.startRequest(postTransmitModel.isEdit?"fmitodo/updatecomment":"fmitodo/createcomment", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String s) {
                hideProgressView();
                // A response that fails to parse is only logged: the screen stays open and
                // mNeedRefresh is unchanged, yet the success toast still shows.
                try {
                    mComment = JSON.parseObject(s, FmiToDoComment.class);
                    mNeedRefresh = true;
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showMessage(mContext, "保存成功");
            }

            @Override
            public void onLoading() {
                showProgressMsg("正在保存...");
            }

            @Override
            public void onError(NetError e) {
                hideProgressView();
                ToastUtils.showMessage(mContext, e.message);
            }
        });

    }

    @Override
    protected void onFinish() {
        HideKeyboard();
        Intent intent = new Intent();
        // In create mode this is null unless a save succeeded.
        intent.putExtra("comment", mComment);
        intent.putExtra("NeedRefresh", mNeedRefresh);
        setResult(RESULT_OK, intent);
    }
}
