/*
 * Shows the user's topic applications in a list layout placed inside a frame container and lets
 * them file a new one. iniView puts an ApplyTopicLinerlayout into the container, passes it the
 * activity's scroll-direction listener and starts its first load. The add button opens
 * EditApplyTopicActivity, configured through a PostTransmitModel. When that editor returns OK
 * under REQUESTCODE_APPTLYOPIC the list reloads. Other OK results are handed on to the list
 * layout.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.widget.StatusList.ApplyTopicLinerlayout;

//申请话题
public class ApplyTopicActivity extends AddBaseActivity {

    private ApplyTopicLinerlayout mApplyTopicLinerlayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }


    @Override
    protected void iniView()
    {
        setTitleText("话题申请");
        mAddBtn=findView(R.id.add_new_style);
        mAddBtn.setVisibility(View.VISIBLE);
        mAddBtn.setOnClickListener(v -> {
            addApply();
        });

        mApplyTopicLinerlayout=new ApplyTopicLinerlayout(getContext());
        FrameLayout frmcontainer=findView(R.id.frmcontainer);

        // Index 0 places the list beneath any children the layout already declares in the frame,
        // so those stay drawn on top.
        frmcontainer.addView(mApplyTopicLinerlayout,0);
        mApplyTopicLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mApplyTopicLinerlayout.loadData();

    }

    private void addApply()
    {
        Intent intent = new Intent(getContext(), EditApplyTopicActivity.class);
        PostTransmitModel param = new PostTransmitModel();
        // The editor allows photos only: the at, title and more buttons are off, and it is a new
        // post, not a reply, with text capped at 3000 characters.
        param.isUsePhotoBtn = true;
        param.isUseAtBtn = false;
        param.isUseTitleBtn = false;
        param.isUseMoreBtn = false;
        param.titleTypeName = "话题申请";
        param.isReply = false;
        param.maxLength = 3000;
        param.contentHintText = "在此提交你想推荐给大家的作业、或你想通过大家分享找到自己答案的话题。\n\n你的申请只有本群助教可看，如果通过，我们将尽量保持你的原文但匿名发出。\n\n谢谢！";
        intent.putExtra("PostTransmitModel", param);
        startActivityForResult(intent, Constants.REQUESTCODE_APPTLYOPIC);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results stop here, so the list layout never receives them either.
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUESTCODE_APPTLYOPIC) {
            mApplyTopicLinerlayout.loadData();
        } else {
            mApplyTopicLinerlayout.onActivityResult(requestCode,resultCode,data);
        }

    }

    @Override
    protected int getLayoutID() {
        return R.layout.activity_apply_topic;
    }
}
