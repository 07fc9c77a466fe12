/*
 * Tree member list backed by NameMemberB52Grade1Model. Its menu for a member is told whether that
 * member may be upgraded, and upgrade2 asks for confirmation before the model upgrades the whole
 * group.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.view.View;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.NameMemberB52Grade1Model;
import com.elranex.minioa.widget.Pop.MemberMenuPop;
import com.elranex.minioa.widget.PopStyleDialog;

/**
 * 一阶段名单
 */
public class NameMemberB52Grade1Linelayout extends TreeMemberBaseLinelayout {

	public NameMemberB52Grade1Linelayout(Context ctx) {
		super(ctx);
	}

	@Override
	protected void iniModel() {
		mModel=new NameMemberB52Grade1Model(mCtx);
	}
	
	@Override
	protected void showPopMenu(int groupPosition, int childPosition) {
		// The model decides per group and child whether the upgrade option is offered in the menu.
		boolean showUpgrade2=((NameMemberB52Grade1Model)mModel).getUpgradeEnable(groupPosition, childPosition);
		
		Member member=mAdapter.getChild(groupPosition, childPosition);
		MemberMenuPop.showPop(mCtx, member, true,showUpgrade2);
	}
	
	@Override
	protected void bindChildData(HolderChild child, Member m, int groupPosition,
			int childPosition) {
		super.bindChildData(child, m, groupPosition, childPosition);
	}

	public NameMemberB52Grade1Model getModel() {
		return (NameMemberB52Grade1Model)mModel;
	}

	/**
	 * Opens a dialog whose "确定" item calls the model's upgrade2; the upgrade runs only on that
	 * tap.
	 */
	public void upgrade2() {
		PopStyleDialog styleDialog=new PopStyleDialog(getContext());
		styleDialog.addItemView("确定",new OnClickListener() {
			@Override
			public void onClick(View v) {
				getModel().upgrade2();
			}
		});
		styleDialog.setTipTitle("确定将【一阶段A类学员】全部加入到【B52二阶段】群？");
		styleDialog.show();
	}
}
