/*
 * Editor screen for writing or changing one appraisal record, built on PostBaseActivity's text and
 * image editing. iniData reads edit mode, the target member, the type and any existing record. For
 * interview types 3 to 5, iniThisView adds a supervisor picker. The save button validates the
 * text, asks for confirmation when creating, then reaches onSave, which dispatches to the create
 * or update request. A successful request stores the record and sets mNeedRefresh before
 * finishing, and onFinish hands both back to the caller as the result.
 */
package com.elranex.minioa.ui.appraise;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.model.MemberAppraiseInfo;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**创建人员评价*/
public class MemberAppraiseCreateActivity extends PostBaseActivity {

    private Member mTargetMember;
    private MemberAppraiseInfo mMemberAppraiseInfo;

    /**
     * Taken from postTransmitModel.isEdit; decides between the create and update endpoints and
     * whether the supervisor is required.
     */
    private boolean mIsModifyAppraise = false;
    private boolean mNeedRefresh = false;//是否创建或修改了

    private View mAddSupervisor;
    private TextView mSupervisorName;
    /**
     * Always non-null after iniData, so the requests can read mSupervisor.uid even when no
     * supervisor was chosen.
     */
    private Member mSupervisor;
    /**
     * Defaults to 100 when the caller sends no appraisetype extra, as the list screen does; only
     * 3, 4 and 5 trigger the supervisor logic.
     */
    private int mAppraiseType = 100;
    private int CODE_ADD_SUPERVISOR = 0x58;
    /**
     * Minimum character count for non-reply content, not a maximum: 99 characters are rejected and
     * 100 pass.
     */
    private int MAX_LENGTH = 100;
    /**
     * Set only by the confirm button; the dismiss listener reads it to tell a confirmation from a
     * cancel.
     */
    private boolean mConfirmSend = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        iniData();
        iniThisView();
    }

    private void iniData() {
        // postTransmitModel comes from the base class and is expected to be set up by
        // super.onCreate before this runs.
        mIsModifyAppraise = postTransmitModel.isEdit;
        mMemberAppraiseInfo = (MemberAppraiseInfo) getIntent().getSerializableExtra("MemberAppraiseInfo");
        mTargetMember = (Member) getIntent().getSerializableExtra("TargetMember");
        mAppraiseType = getIntent().getIntExtra("appraisetype", 100);
        mSupervisor = new Member();
        // In edit mode the supervisor is prefilled from the existing record, so a later save keeps
        // the old supervisor unless the user picks another one.
        if (mMemberAppraiseInfo != null){
            mSupervisor.uid = mMemberAppraiseInfo.s_uid;
            mSupervisor.truename = mMemberAppraiseInfo.s_truename;
        }
    }

    /**面谈记录类型需要选择面谈主管*/
    private boolean isAddSupervisor() {
        return (mAppraiseType == 3 || mAppraiseType == 4 || mAppraiseType == 5);
    }

    private void iniThisView() {
        // Non-interview types get no picker, and mSupervisorName stays null.
        if(!isAddSupervisor())
            return;
        LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.buttomWidget);
        mAddSupervisor = View.inflate(this, R.layout.view_add_appraise_supervisor, null);
        mSupervisorName = (TextView) findView(mAddSupervisor, R.id.name);
        if (!StringUtils.IsNullOrEmpty(mSupervisor.truename)) {
            mSupervisorName.setText(mSupervisor.truename);
        }

        //添加面谈主管
        findView(mAddSupervisor, R.id.clickadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BuMenInfoDbModel buMenInfoDbModel = null;
                try {
                    // A did that is missing or not numeric is ignored; the picker then opens with
                    // an empty title.
                    buMenInfoDbModel = BuMenInfoDbHelper.getBuMenInfoById(MemberAppraiseCreateActivity.this, Integer.parseInt(mTargetMember.did));
                }catch (Exception e){
                }
                Intent intent = new Intent(mContext, AtActivity.class);

                intent.putExtra("type", FilterMemberModel.TYPE_ONLY_MEMBER);
                // Members only, limited to one choice, filtered to the target member's department
                // id; onActivityResult takes the first returned member.
                intent.putExtra("MaxNum", 1);

                intent.putExtra("dids", StringUtils.IsNullOrEmpty(mTargetMember.did) ? "" : mTargetMember.did);
                intent.putExtra("title", buMenInfoDbModel != null ? buMenInfoDbModel.name + "成员" : "");
                startActivityForResult(intent, CODE_ADD_SUPERVISOR);
            }
        });
        // Inserted as the fifth child of the bottom bar, so that bar must already hold at least
        // four children or addView throws.
        bottomLayout.addView(mAddSupervisor, 4, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void initData() {
    	super.initData();
    	// Appends the visibility tip to the hint. The blank-line separator is added only when a
    	// hint already exists, for example "内容\n\n说明：…" versus "说明：…". getTipStr reads
    	// mAppraiseType as it is when this method runs.
    	mContentHintText += (StringUtils.IsNullOrEmpty(mContentHintText)?"":"\n\n") + "说明：" + getTipStr();
    }

    /***********************************************事件处理***********************************************/

    /**创建评论*/
    private void appraiseMember(final String content){

        if (StringUtils.IsNullOrEmpty(content)) {
            ToastUtils.showMessage(mContext, "输入内容为空");
            return;
        }
        int length = content.length();
        // Replies skip the length minimum; every other entry needs at least MAX_LENGTH characters.
        if (!postTransmitModel.isReply && length < MAX_LENGTH) {
            ToastUtils.showMessage(mContext, "内容不少于"+MAX_LENGTH+"字");
            return;
        }

        RequestParams params = new RequestParams();
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        params.add("creatorid", getUsersInfoUtil().getUserInfo().uid);
        // A missing target member is sent as touid 0.
        params.add("touid", mTargetMember == null ? 0 : mTargetMember.uid);
        params.add("content", content);
        params.add("images", getImagesStrs());
        params.add("supervisorid", mSupervisor.uid);
        // Replies send parent and comment ids instead of a type.
        if (postTransmitModel.isReply){
            params.add("parentid", postTransmitModel.parentId);
            params.add("commentid", postTransmitModel.commentId);
        }else {
            params.add("appraisetype", mAppraiseType);
        }

        NetRequest.startRequest("appraise/create", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String responseString) {
                hideProgressView();
                try {
                    // If parsing throws, the screen neither finishes nor sets mNeedRefresh, yet
                    // the success toast and the draft deletion below still run.
                    mMemberAppraiseInfo = JSON.parseObject(responseString, MemberAppraiseInfo.class);
                    mNeedRefresh = true;
                    MemberAppraiseCreateActivity.this.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                ToastUtils.showMessage(mContext, "保存成功");
                delDraft();
            }

            @Override
            public void onLoading() {
                showProgressMsg("正在保存...");
            }

            @Override
            public void onError(NetError error) {
                hideProgressView();
                ToastUtils.showMessage(mContext, error.message);
            }
        });
    }

    /**修改评论*/
    private void modifyAppraise(final String content){

        RequestParams params = new RequestParams();
        params.add("sid", mMemberAppraiseInfo.sid);
        params.add("tid", getUsersInfoUtil().getTeam().tid);
        params.add("content", content);
        params.add("supervisorid", mSupervisor.uid);
        params.add("images", getImagesStrs());

        NetRequest.startRequest("appraise/update", params, new ResponseCallBack() {
            @Override
            public void onSuccess(String responseString) {
                hideProgressView();

                // Mirrors the server change into the local copy, so the list screen can replace
                // its row without fetching it again.
                mMemberAppraiseInfo.content = content;
                mMemberAppraiseInfo.images = getImagesStrs();
                mMemberAppraiseInfo.s_truename = mSupervisor.truename;
                mMemberAppraiseInfo.s_uid = mSupervisor.uid;
                mNeedRefresh = true;
                MemberAppraiseCreateActivity.this.finish();

                ToastUtils.showMessage(mContext, "修改成功");
            }

            @Override
            public void onLoading() {
                showProgressMsg("正在保存...");
            }

            @Override
            public void onError(NetError error) {
                hideProgressView();
                ToastUtils.showMessage(mContext, error.message);
            }
        });
    }

    /***********************************************PostBaseActivity***********************************************/

    @Override
    protected void onClickSaveBtn() {
        HideKeyboard();
        if (StringUtils.IsNullOrEmpty(getContentStr())) {
            ToastUtils.showMessage(mContext, "输入内容为空");
            return;
        }
        int length = getContentStr().length();
        if (!postTransmitModel.isReply && length < MAX_LENGTH) {
            ToastUtils.showMessage(mContext, "内容不少于"+MAX_LENGTH+"字");
            return;
        }
        // A supervisor is required only when creating an interview-type record; edits keep
        // whatever supervisor is already set.
        if(!mIsModifyAppraise && isAddSupervisor() && StringUtils.IsNullOrEmpty(mSupervisor.truename)){
            ToastUtils.showMessage(mContext, "还没有选择面谈主管");
            return;
        }
        // Create goes through the confirmation dialog; edit saves straight away. Either way
        // images, if any, are uploaded first instead of calling onSave directly.
        if (!mIsModifyAppraise){
            showSaveTipPop();
        }else {
        	if (getImageTotalCount() > 0)
        		upLoadPics();
        	else
        		onSave();
        }
    }

    private String getTipStr(){
        // Repeats the type test in isAddSupervisor so the tip matches whether a supervisor is
        // collected.
        if (mAppraiseType == 3 || mAppraiseType == 4 || mAppraiseType == 5){
            return "面谈记录是主管和员工的共识，员工本人可以查看";
        }else {
            return "员工本人，本群主管，本群管理员可以参看本档案";
        }
    }

    private void showSaveTipPop(){
        // Reset on each showing so an earlier confirmation cannot trigger a send after a later
        // cancel.
        mConfirmSend = false;
        String strText = getTipStr();

        final GraspAlertDialog pop = new GraspAlertDialog(this);
        pop.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // The dismiss listener fires for every way the dialog closes, so only the flag set
                // by the confirm button leads to a send.
                if (mConfirmSend) {//如果对话框消失时已经确认发送
                    if (getImageTotalCount() > 0)
                        upLoadPics();
                    else
                    	onSave();
                }
            }
        });
        pop.showWaringDialog("重要提示", strText, new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // The flag is set before hideDialog so that the dismiss callback, which runs after
                // the hide, sees it.
                mConfirmSend = true;
                pop.hideDialog();
            }
        });
    }

    @Override
    protected void onSave() {
        if(mIsModifyAppraise){
            modifyAppraise(getContentStr());
        }else {
            appraiseMember(getContentStr());
        }
    }

    @Override
    protected void onFinish() {
        HideKeyboard();
        Intent data = new Intent();
        data.putExtra("MemberAppraiseInfo", mMemberAppraiseInfo);
        data.putExtra("NeedRefresh", mNeedRefresh);
        // Always RESULT_OK; the caller uses NeedRefresh to ignore returns where nothing was saved.
        setResult(RESULT_OK, data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        // Only the supervisor picker launches this code, and only when mSupervisorName exists, so
        // setting its text is valid here.
        if(requestCode == CODE_ADD_SUPERVISOR) {
            Serializable serializable = data.getSerializableExtra("Members");
            // Anything other than an ArrayList, or an empty list, leaves the current supervisor
            // unchanged.
            if (serializable instanceof ArrayList<?>) {
                List<?> members = (List<?>) serializable;
                if (members != null && members.size() > 0) {
                    mSupervisor = (Member) members.get(0);
                    mSupervisorName.setText(mSupervisor.truename);
                }
            }
        }
    }
}
