/*
 * Member list layout that passes the initial status to MemberLinelayout and adds a public,
 * initially empty addList of Member objects.
 */
package com.elranex.minioa.widget.member;

import android.content.Context;

import com.elranex.minioa.entity.Member;

import java.util.ArrayList;

public class AddMemberLinelayout extends MemberLinelayout {

	public AddMemberLinelayout(Context context,String iniStatus) {
		super(context,iniStatus);
	}

	public ArrayList<Member> addList = new ArrayList<Member>();

}
