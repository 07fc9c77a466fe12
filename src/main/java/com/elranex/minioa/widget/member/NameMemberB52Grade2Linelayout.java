/*
 * Member list like the B52 base, loaded through NameMemberB52Grade2Model.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.mvc.model.NameMemberB52Grade2Model;

/**
 * 二阶段名单
 */
public class NameMemberB52Grade2Linelayout extends NameMemberB52BaseLinelayout {

	public NameMemberB52Grade2Linelayout(Context ctx) {
		super(ctx);
	}

	@Override
	protected void iniModel() {
		mModel=new NameMemberB52Grade2Model(mCtx);
	}
}
