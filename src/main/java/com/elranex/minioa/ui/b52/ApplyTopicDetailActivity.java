/*
 * Detail pager for topic applications, built on WeiboDailyDetailActivity, which keeps the loaded
 * items in mDataList and the shown one at mFromPos. ini runs the base setup steps in a fixed
 * sequence and then loads the preceding item. The footer offers edit to the author only, copy to
 * everyone, and delete depending on role and authorship. Comments and BBS records are switched
 * off. Editing opens EditApplyTopicActivity prefilled from the current item. An OK result swaps
 * the returned Statuses into the list, redraws its page and records its sid in returnChangeSIDs.
 */
package com.elranex.minioa.ui.b52;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.FuncUtil;

//申请话题详情
public class ApplyTopicDetailActivity extends WeiboDailyDetailActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void ini() {

        iniData();
        iniView();
        setData();
        setUserState();

        loadPreDailyData();
    }

    @Override
    protected void setTitle() {
        mTitleTV.setText("话题申请");
    }

    @Override
    protected void iniFooterBtn() {
        mDetailEditLayout = (LinearLayout) findViewById(R.id.weibo_daily_detail_edit_layout);
        mDetailEditLayout.setOnClickListener(v -> {
            edit();
        });

        mDelLayout = (LinearLayout) FuncUtil.findView(this, R.id.weibo_daily_detail_del_layout);
        mDelLayout.setOnClickListener(new OnClickDetailDel());
    }


    /**
     * Opens the editor in edit mode for the item at mFromPos, copying its text and images into the
     * PostTransmitModel so the user starts from the saved version.
     */
    private void edit() {
        int frompos = this.mFromPos;
        Statuses statuses = this.mDataList.get(frompos);

        Intent intent = new Intent(getContext(), EditApplyTopicActivity.class);
        PostTransmitModel param = new PostTransmitModel();
        param.isUsePhotoBtn = true;
        param.isUseAtBtn = false;
        param.isUseTitleBtn = false;
        param.isUseMoreBtn = false;
        param.titleTypeName = "话题申请";
        param.isReply = false;
        param.isEdit=true;
        param.maxLength = 3000;

        param.content=statuses.content;
        param.setPicList(statuses.images);

        param.contentHintText = "在此提交你想推荐给大家的作业、或你想通过大家分享找到自己答案的话题。\n\n你的申请只有本群助教可看，如果通过，我们将尽量保持你的原文但匿名发出。\n\n谢谢！";
        intent.putExtra("PostTransmitModel", param);
        // The sid extra tells the editor which existing application to update rather than creating
        // a new one.
        intent.putExtra("sid", statuses.sid);
        startActivityForResult(intent, Constants.REQUESTCODE_APPTLYOPIC);
    }

    @Override
    protected void setMoreLayoutVisible() {
        //没有更多内容
        mDetailMoreLayout.setVisibility(View.GONE);
        mDetailFooterView.setVisibility(View.VISIBLE);

    }

    @Override
    protected void setUserStateNomal() {
        // The edit button is visible only when the current user wrote the item, as getEditEnable
        // decides.
        boolean edit = this.getEditEnable();
        mDetailEditLayout.setVisibility(edit ? View.VISIBLE : View.GONE);

        mDetailCopyLayout = (LinearLayout) FuncUtil.findView(this, R.id.weibo_daily_detail_copy_layout);
        mDetailCopyLayout.setVisibility(View.VISIBLE);
        mDetailCopyLayout.setOnClickListener(v -> copyData());

        // Delete is hidden only for a non-author whose role is 2 or lower. For example, a
        // non-author with role 3 sees it, an author with role 1 sees it, and a non-author with
        // role 2 does not.
        boolean visible = !(getUsersInfoUtil().getMember().role <= 2 && !edit);
        mDelLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }


    @Override
    protected boolean getEditEnable() {
        int frompos = this.mFromPos;
        Statuses statuses = this.mDataList.get(frompos);
        // Authorship is a plain uid comparison between the logged-in user and the member who
        // posted the item at mFromPos.
        return (getUsersInfoUtil().getUserInfo().uid == statuses.getMember().getUid());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }

        if (requestCode == Constants.REQUESTCODE_APPTLYOPIC) {
            //刷新当前item
            Statuses newContent = (Statuses) data.getSerializableExtra("value");
            // The editor returns the updated Statuses in the value extra. It replaces the list
            // entry at mFromPos, and the page view at getIndex(mFromPos) is redrawn from it.
            mDataList.set(mFromPos, newContent);
            mWeiboDailyDetailViewList.get(getIndex(mFromPos)).updateData(mDataList.get(mFromPos));
            mRefresh = true;

            int sid = mDataList.get(mFromPos).getSid();
            // Each changed sid is recorded once, however many times the same item is edited.
            if (!returnChangeSIDs.contains(sid)) {
                returnChangeSIDs.add(sid);
            }
        }
    }


    /**
     * Applications are private to the assistants, so the comment area is disabled.
     */
    @Override
    protected boolean getCommentEnable() {
        return false;
    }

    @Override
    protected int getMainViewRes() {
        return R.layout.activity_apply_topic_detail;
    }

    @Override
    protected boolean getPutBBsRecordEnable() {
        return false;
    }


}
