/*
 * Member list like the B52 base, loaded through NameMemberB52Read100Model, with a title text that
 * comes from that model.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.mvc.model.NameMemberB52Read100Model;

public class NameMemberB52Read100Linelayout extends NameMemberB52BaseLinelayout {


	public NameMemberB52Read100Linelayout(Context ctx) {
		super(ctx);
	}

	@Override
	protected void iniModel() {
		mModel=new NameMemberB52Read100Model(mCtx);
	}

	protected NameMemberB52Read100Model getModel(){
		return (NameMemberB52Read100Model)mModel;
	}

	@Override
	protected void setTitle() {
		if (mOnLoadMemberCompleteListener!=null) {

			String str = getModel().getTitleStr();
			mOnLoadMemberCompleteListener.OnComplete(str);
		}
	}
}
