/*
 * Edits one parking space that the caller passes as the serialized "info" extra. The screen shows
 * the space's code, its two assigned members, the plate and a VIP switch. Either member slot can
 * be picked through AtActivity or cleared. Tapping the right-hand save text posts the changes to
 * "grasp/editparking". Every edit lands in the single mParkingInfo object: the picker results, the
 * clear buttons and the switch write to it, and the save task reads it. On success that same
 * object goes back to the caller as "info" with RESULT_OK, and the screen closes.
 */
package com.elranex.minioa.ui.parking;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.ParkingSpaceInfo;
import com.elranex.minioa.mvc.model.FilterMemberModel;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.GraspAlertDialog;
import com.elranex.minioa.widget.SwitchView;

import java.util.ArrayList;
import java.util.List;

public class EditParkingSpaceActivity extends BaseActivity2 {
    private ParkingSpaceInfo mParkingInfo;
    private TextView mCodeTV, mUser1TV, mUser2TV;
    private EditText mPalteET;
    private ImageView mDelUser1, mDelUser2, mDelPlate;
    private SwitchView mVIPSwitch;
    /**
     * Request codes tell onActivityResult which member slot a picker result fills, so the two
     * values must stay different.
     */
    private int CODE_USER1=1, CODE_USER2=2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_parking_space);
        iniView();
    }

    private void iniView() {
        // The caller must supply "info". If it is missing, mParkingInfo is null and the first
        // field read below throws a NullPointerException.
        mParkingInfo=(ParkingSpaceInfo) getIntent().getSerializableExtra("info");
        setTitleText("编辑车位信息");
        mCodeTV=(TextView) findView(R.id.code);
        mUser1TV=(TextView) findView(R.id.user1);
        mDelUser1=(ImageView) findView(R.id.clearuser1);
        mUser2TV=(TextView) findView(R.id.user2);
        mDelUser2=(ImageView) findView(R.id.clearuser2);
        mPalteET=(EditText) findView(R.id.plate);
        mDelPlate=(ImageView) findView(R.id.clearplate);
        mVIPSwitch=(SwitchView)findView(R.id.switchview);

        mCodeTV.setText(String.valueOf(mParkingInfo.parkingcode));
        mUser1TV.setText(mParkingInfo.truename);
        mUser2TV.setText(mParkingInfo.truename2);
        mPalteET.setText(mParkingInfo.plate_number);
        // A type of 1 turns the switch on. The listener writes back only 1 or 0, so any other
        // stored type becomes 0 once toggled.
        mVIPSwitch.setOn(mParkingInfo.type==1);
        mVIPSwitch.setOnCheckedChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean state) {
                // This changes only the local object. The new type reaches the caller through the
                // "info" extra returned after a successful save.
                mParkingInfo.type=state?1:0;
            }
        });


        setRightText2ViewVisiable(View.VISIBLE);
        setRightText2("保存");
        setOnClickRightText2Listener(new OnClickRightText2Listener() {
            @Override
            public void onClickRightText2() {
                saveParkingSpaceInfo();
            }
        });
        mUser1TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditParkingSpaceActivity.this, AtActivity.class);
                intent.putExtra("type", FilterMemberModel.TYPE_AT);
                intent.putExtra("tid",getTid());
                intent.putExtra("mid",getMid());
                // MaxNum 1 limits the picker to one member, matching onActivityResult, which reads
                // only the first entry of the returned list.
                intent.putExtra("MaxNum",1);
                startActivityForResult(intent, CODE_USER1);
            }
        });
        mDelUser1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUser1TV.setText("");
                // A cleared slot keeps userid 0 and an empty name, and 0 is what the save request
                // then sends as uid1.
                mParkingInfo.userid=0;
                mParkingInfo.truename="";
            }
        });
        mUser2TV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(EditParkingSpaceActivity.this, AtActivity.class);
                intent.putExtra("type", FilterMemberModel.TYPE_AT);
                intent.putExtra("tid",getTid());
                intent.putExtra("mid",getMid());
                intent.putExtra("MaxNum",1);
                startActivityForResult(intent, CODE_USER2);
            }
        });
        mDelUser2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mUser2TV.setText("");
                mParkingInfo.userid2=0;
                mParkingInfo.truename2="";
            }
        });
        mDelPlate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the field is enough for the save, because saveParkingSpaceInfo re-reads
                // the EditText before building the request.
                mParkingInfo.plate_number="";
                mPalteET.setText("");
            }
        });
    }
    /**
     * The dialog is created in onPreExecute and reused in onPostExecute to swap the progress view
     * for the result view.
     */
    private GraspAlertDialog dialog;
    private void saveParkingSpaceInfo() {
        // Typing is not tracked as it happens, so the plate is copied from the EditText here,
        // before the background request reads it.
        mParkingInfo.plate_number=mPalteET.getText().toString();
        new OAHttpTask(){
            @Override
            public OAHttpTaskParam run() {
                RequestParams params=new RequestParams();
                params.add("parkingcode", mParkingInfo.parkingcode);
                params.add("uid1", mParkingInfo.userid);
                params.add("uid2", mParkingInfo.userid2);
                params.add("plate_number", mParkingInfo.plate_number);
                NetDataBaseEntity entity=MiniOAAPI.startRequest("grasp/editparking", params, NetDataBaseEntity.class);
                // A null entity is reported as a network error. A response that is not successful
                // carries the server's own error text instead.
                if(entity==null){
                    return OAHttpTaskParam.CreateErrorParam("网络错误");
                }else if(!entity.isSuc())
                    return OAHttpTaskParam.CreateErrorParam(entity.error);
                return new OAHttpTaskParam();
            }
            @Override
            protected void onPreExecute() {
                dialog=new GraspAlertDialog(EditParkingSpaceActivity.this);
                dialog.showProgressDialog("正在保存");
            }
            @Override
            protected void onPostExecute(Object result) {
                OAHttpTaskParam param=(OAHttpTaskParam)result;
                // On failure the screen stays open with the edits intact, so the user can retry
                // the save.
                if(param.code== OnOAHttpTaskListener.STATE_ERROR){
                    dialog.showErrorDialog("保存失败",param.error);
                }else{
                    dialog.showSuccessDialog("保存成功");
                    Intent intent=new Intent();
                    // The caller receives the edited object, including the VIP type, the member
                    // ids and names, and the plate.
                    intent.putExtra("info",mParkingInfo);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        }.exec();
    }
    /**
     * The current team id and member id are handed to the member picker.
     */
    private int getTid(){
        return getUsersInfoUtil().getTeam().tid;
    }
    private int getMid(){
        return getUsersInfoUtil().getMember().mid;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker returns early and leaves both slots unchanged.
        if(resultCode != RESULT_OK) {
            return;
        }
        if(requestCode==CODE_USER1){
            // The picker returns a "Members" list. A null or empty list leaves the slot untouched;
            // otherwise the first member's uid and truename fill slot 1. For example, picking uid
            // 7 sets userid to 7.
            List<Member> list=(ArrayList<Member>)data.getSerializableExtra("Members");
            if(list!=null&&list.size()>0){
                mParkingInfo.userid=list.get(0).uid;
                mParkingInfo.truename=list.get(0).truename;
                mUser1TV.setText(list.get(0).truename);
            }
        }
        if(requestCode==CODE_USER2){
            List<Member> list=(ArrayList<Member>)data.getSerializableExtra("Members");
            if(list!=null&&list.size()>0){
                // The same handling applies to slot 2, writing userid2 and truename2.
                mParkingInfo.userid2=list.get(0).uid;
                mParkingInfo.truename2=list.get(0).truename;
                mUser2TV.setText(list.get(0).truename);
            }
        }
    }
}
