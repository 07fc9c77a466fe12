/*
 * A community member list that uses GroupExMemberModel, reports a title containing the total
 * member count, and leaves the date column of each row blank.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.GroupExMemberModel;

public class GroupExMemberLinelayout extends DepMemberLinelayout {

	public GroupExMemberLinelayout(Context ctx) {
		super(ctx);
	}

	public GroupExMemberLinelayout(Context ctx, String status) {
		super(ctx, status);
	}
	
	@Override
	protected void iniModel() {
		mModel = new GroupExMemberModel(mCtx);
	}
	
	@Override
	protected void iniModel(Object obj) {
		// obj is cast to String and set as the model's initial status, so callers must pass a
		// String.
		mModel = new GroupExMemberModel(mCtx);
		((GroupExMemberModel)mModel).setIniStatus((String) obj);	
	}
	
	protected void setTitle() {
		if(mOnLoadMemberCompleteListener != null){
			// For example, a total of 12 gives the title 社群成员(12人）. The title is only sent when a
			// listener is set.
			String title = "社群成员(" + mModel.getAllCount() + "人）";
			mOnLoadMemberCompleteListener.OnComplete(title);
		}	
	}
	
	@Override
	protected void bindChildData(HolderChild holderChild,Member m,int groupPosition,int childPostion) {
		super.bindChildData(holderChild,m, groupPosition, childPostion);
		holderChild.dateTV.setText("");
	}
}
