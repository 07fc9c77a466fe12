/*
 * Tree member list base whose title is the current team's name and member count. Long-pressing a
 * group does nothing.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.dao.common.UIHelper;

public class TreeMemberBaseLinelayout extends TreeMemberLinelayout {

	
	public TreeMemberBaseLinelayout(Context ctx) {
		super(ctx);
	}
	
	public TreeMemberBaseLinelayout(Context ctx, String type) {
		super(ctx, type);
	}
	
	protected void setTitle() {
		if (mOnLoadMemberCompleteListener!=null) {
			// For team A with 12 members the title is "A-12人"; nothing is sent when no listener is
			// set.
			String str = UIHelper.getUsersInfoUtil().getTeam().teamname+ "-" + mModel.getAllCount() + "人";
			mOnLoadMemberCompleteListener.OnComplete(str);
		}
	}
	
	@Override
	protected boolean onGroupViewLongClick(int groupPosition) {
		// Returns false for every group, so no long-press action runs here.
		return false;
	}


}
