/*
 * Member list like the B52 base, loaded through NameMemberB52ReadyModel.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.mvc.model.NameMemberB52ReadyModel;

/**
 * 准备名单
 */
public class NameMemberB52ReadyLinelayout extends NameMemberB52BaseLinelayout {

	public NameMemberB52ReadyLinelayout(Context ctx) {
		super(ctx);
	}

	@Override
	protected void iniModel() {
		mModel=new NameMemberB52ReadyModel(mCtx);
	}
}
