/*
 * Member list backed by NameMemberModel that shows each member's name, extra info and mobile
 * number. An optional constructor argument switches the model to admin-only mode, and in that mode
 * groups also start expanded.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.NameMemberModel;
import com.elranex.minioa.util.StringUtils;

public class NameMemberLinelayout extends ExpMemberBaseLinelayout {
	
	public NameMemberLinelayout(Context ctx) {
		super(ctx);
	}
	
	public NameMemberLinelayout(Context ctx,Object o) {
		super(ctx, o);
	}

	protected void iniModel() {
		mModel=new NameMemberModel(mCtx);
	}
	
	/**
	 * Only a Boolean argument sets the admin-only flag; any other value leaves the model's
	 * default.
	 */
	protected void	iniModel(Object o){
		mModel=new NameMemberModel(mCtx);
		if(o instanceof Boolean)
			((NameMemberModel)mModel).setOnlyAddAdmin((Boolean)o);
	}
	
	@Override
	protected boolean getIsIniExpand() {
		return ((NameMemberModel)mModel).getOnlyAddAdmin();
	}
	
	@Override
	protected void bindChildData(HolderChild child, Member m, int groupPosition,
			int childPosition) {
		super.bindChildData(child, m, groupPosition, childPosition);
		String name=mModel.getMemberName(m);
		String info=mModel.getMemberOtherInfo(m);
		
		child.memberName.setText(name);
		child.memberName.setTextColor(Color.parseColor(m.isdismiss==0?"#000000":"#FF0000"));
		child.info.setText(info);
		// The info line is hidden when the model returns null or empty for it.
		child.info.setVisibility(StringUtils.IsNullOrEmpty(info)?View.GONE:View.VISIBLE);
		
		String other=m.mobile;
		// The mobile line is shown only when the member has a mobile number; otherwise it is
		// hidden.
		if(!StringUtils.IsNullOrEmpty(other)){
			child.other.setText(other);
			child.other.setVisibility(View.VISIBLE);
		}
		else
			child.other.setVisibility(View.GONE);
	}
}
