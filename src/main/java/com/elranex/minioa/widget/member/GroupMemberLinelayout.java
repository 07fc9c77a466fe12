/*
 * A group member list that keeps the parent's model, reports a title with the member count, and
 * blanks the date text on each row.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.entity.Member;

public class GroupMemberLinelayout extends DepMemberLinelayout {

	public GroupMemberLinelayout(Context ctx) {
		super(ctx);
	}

	public GroupMemberLinelayout(Context ctx, String status) {
		super(ctx, status);
	}
	
	protected void setTitle() {
		if(mOnLoadMemberCompleteListener != null){
			// The title is only reported when a listener is set. For example, a count of 8 gives
			// 群成员(8人）.
			String title = "群成员(" + mModel.getAllCount() + "人）";
			mOnLoadMemberCompleteListener.OnComplete(title);
		}	
	}
	
	@Override
	protected void bindChildData(HolderChild holderChild, Member m, int groupPosition, int childPostion) {
		super.bindChildData(holderChild, m, groupPosition, childPostion);
		holderChild.dateTV.setText("");
	}
}
