/*
 * Service-length list of members, filtered by department and subsidiary. The subsidiary comes from
 * the construction extras, and the department is picked in ChooseBuMenActivity through the add
 * button. The picked department id is stored in the model, its short name goes to the callback,
 * and the list refreshes. The title counts all loaded members.
 */
package com.elranex.minioa.widget.member;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.RecruitDateMemberModel;
import com.elranex.minioa.ui.bumen.ChooseBuMenActivity;
import com.elranex.minioa.util.StringUtils;

public class RecruitDateMemberLinelayout extends ExpMemberBaseLinelayout {

	public RecruitDateMemberLinelayout(Context ctx) {
		super(ctx);
	}

	public RecruitDateMemberLinelayout(Context ctx,Object o,JSON extra) {
		super(ctx,o, extra);
	}

	@Override
	protected void iniModel() {
		mModel=new RecruitDateMemberModel(mCtx);
	}

	@Override
	protected void iniModel(Object obj, JSON extra) {
		iniModel();
		int sub=extra.getInt("sub",-1);
		mModel.setSubsidiary(sub);
	}

	@Override
	protected void bindChildData(HolderChild child, Member m, int groupPosition,
			int childPosition) {
		super.bindChildData(child, m, groupPosition, childPosition);
		String name=mModel.getMemberName(m);
		child.memberName.setText(name);
		child.memberName.setTextColor(Color.parseColor(m.isdismiss==0?"#000000":"#FF0000"));

		// The recruit or quit date text is hidden when empty.
		String dateStr=mModel.getRecruitOrQuitDateCount(m);
		child.dateTV.setText(dateStr);
		child.dateTV.setVisibility(StringUtils.IsNullOrEmpty(dateStr)?View.GONE:View.VISIBLE);
	}

	@Override
	protected void setTitle() {
		if (mOnLoadMemberCompleteListener!=null) {
			// The count is the size of all members, so 8 members give "工龄统计-8人".
			int memberCount=mModel.getAllMembers().size();
			String str = "工龄统计-" + memberCount + "人";
			mOnLoadMemberCompleteListener.OnComplete(str);
		}
	}

	@Override
	protected void onLoadDataFinish() {
		setTitle();
	}

	@Override
	public void onAddBtnClickListener() {
		// The model keeps 0 where the chooser uses -1, so 0 is sent as -1 and onActivityResult
		// maps -1 back to 0.
		int did=((RecruitDateMemberModel)mModel).getDid();
		int did1=did==0?-1:did;
		Intent intent=new Intent(mCtx, ChooseBuMenActivity.class);
		intent.putExtra("getbumen", true);
		intent.putExtra("addall", true);
		intent.putExtra("Did", String.valueOf(did1));
		intent.putExtra("activitytitle","选择部门");
		intent.putExtra("showshortname", true);
		intent.putExtra("sub",mModel.getSubsidiary());
		((Activity)mCtx).startActivityForResult(intent, Constants.REQUESTCODE_FOR_CHOOSE_BUMEN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super sees every result first; this class acts only on RESULT_OK for the department
		// request.
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode!=Activity.RESULT_OK)
			return;
		if(requestCode==Constants.REQUESTCODE_FOR_CHOOSE_BUMEN){
			BuMenInfoDbModel bumen=(BuMenInfoDbModel)data.getSerializableExtra("bumen");
			if(bumen==null)
				return;
			// The short description is preferred for the label, falling back to the full name when
			// it is empty.
			String str=bumen.shortDescription;
			str=StringUtils.IsNullOrEmpty(str)?bumen.name:str;
			int did=Integer.valueOf(bumen.did);
			did=did==-1?0:did;
			((RecruitDateMemberModel)mModel).setDid(did);
			if (mOnAddBtnClickListenerCallBack!=null) {
				mOnAddBtnClickListenerCallBack.callBack(str);
			}
			// Refresh reloads the list with the new department id already stored in the model.
			this.refresh();
		}
	}


}
