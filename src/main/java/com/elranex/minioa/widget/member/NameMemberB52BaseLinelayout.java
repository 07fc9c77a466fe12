/*
 * Member list that shows each child's model name in black, or in red for dismissed members.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.graphics.Color;

import com.elranex.minioa.entity.Member;

public class NameMemberB52BaseLinelayout extends ExpMemberBaseLinelayout {

	public NameMemberB52BaseLinelayout(Context ctx) {
		super(ctx);
	}

	@Override
	protected void bindChildData(HolderChild child, Member m, int groupPosition,
			int childPosition) {
		super.bindChildData(child, m, groupPosition, childPosition);
		String name=mModel.getMemberName(m);
		child.memberName.setText(name);
		// isdismiss of 0 gives black; any other value gives red.
		child.memberName.setTextColor(Color.parseColor(m.isdismiss==0?"#000000":"#FF0000"));
	}
}
