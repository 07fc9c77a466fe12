/*
 * Expandable member list backed by BirthdayMemberModel that shows each member's birthday. The JSON
 * form of iniModel builds the model and then sets its subsidiary from "sub". addHeaderView
 * attaches a birthday chart header once. updateHeaderView fills that header from the model's
 * members, so it needs addHeaderView to have run first, or mHeaderView is null. Child rows show
 * the name, coloured by dismissal, and a birthday line that hides when empty.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.mvc.model.BirthdayMemberModel;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.ChartLinerlayout;

import java.util.ArrayList;

public class BirthdayMemberLinelayout extends ExpMemberBaseLinelayout {

	public BirthdayMemberLinelayout(Context context, Object intiValue, JSON json) {
		super(context, intiValue, json);
	}

	public BirthdayMemberLinelayout(Context context) {
		super(context);
	}
	
	
	private ChartLinerlayout mHeaderView;

	@Override
	protected void iniModel() {
		mModel = new BirthdayMemberModel(mCtx);
	}
	
	@Override
	protected void iniModel(Object intiValue , JSON json){
		iniModel();
		// A JSON object without "sub" yields -1, which is passed to the model unchanged.
		int sub = json.getInt("sub", -1);
		mModel.setSubsidiary(sub);
	}
	
	protected void addHeaderView(){
		// The null check keeps repeated calls from adding a second header to the list.
		if(mHeaderView == null){
			mHeaderView = new ChartLinerlayout(getContext(),ChartLinerlayout.TYPE_BIRTHDAY);
			mListView.addHeaderView(mHeaderView.getRootLayout());
		}
	}
	
	protected void updateHeaderView(){
		ArrayList<Member> all = mModel.getAllMembers();
		// ArrayList.clone is shallow: the header gets its own list but shares the Member objects
		// with the model.
		mHeaderView.setMemberData((ArrayList<Member>) all.clone());
	}
	
	@Override
	protected void bindChildData(HolderChild holder, Member m, int groupPosition, int childPosition) {
		
		super.bindChildData(holder, m, groupPosition, childPosition);
		
 		String name = mModel.getMemberName(m);
		holder.memberName.setText(name);
		// isdismiss 0 gives black text; any other value gives red.
		holder.memberName.setTextColor(Color.parseColor(m.isdismiss==0 ? "#000000" : "#FF0000"));
		
		String birthday = ((BirthdayMemberModel)mModel).getBirthday(m);
		holder.dateTV.setText(birthday);
		holder.dateTV.setTextColor(((BirthdayMemberModel)mModel).getBirthdayColor(m));
		// A null or empty birthday hides the date view so it takes no space.
		holder.dateTV.setVisibility(StringUtils.IsNullOrEmpty(birthday) ? View.GONE : View.VISIBLE);
	}

}
