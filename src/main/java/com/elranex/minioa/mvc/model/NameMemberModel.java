/*
 * Groups team members by role for an expandable list, using the role number as the group key.
 * Roles 2 and below share the key "2", while roles 3 and 4 keep their own number. sort orders the
 * groups by numeric key, highest first, so the creator comes before admins and members.
 * getGroupData turns a key back into a label. The admin-only flag limits the search query to role
 * above 2 and hides the ratio display.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

public class NameMemberModel extends ExpMemberBaseModel {

	public NameMemberModel(Context context) {
		super(context);
		// Field initializers run before this constructor body, so this assignment replaces the
		// default admin label.
		ORDER_DEP = "role desc , truenamePingying";
		KEY_ADMIN = FuncUtil.isSchoolTeamOfCurrentTeam() ? "助教" : "管理员";
	}

	private boolean mOnlyAddAdmin = false;
	
	private String KEY_CREATOR = "创建者";
	private String KEY_ADMIN = "管理员";
	private String KEY_MEMBER = "成员";
	
	/**
	 * 覆盖以定义UI的Key
	 */
	@Override
	protected String getMemberKey(Member member) {

		// 普通成员
		if (member.role <= 2)
			return "2";
		return String.valueOf(member.role);
	}

	public void setOnlyAddAdmin(boolean val) {
		mOnlyAddAdmin = val;
	}

	public boolean getOnlyAddAdmin() {
		return mOnlyAddAdmin;
	}

	@Override
	protected String getSearhQ(String search) {
		String admin_q = "";
		if (mOnlyAddAdmin)
			admin_q += " and role > 2 ";

		// Spaces are removed, the text is lowercased and single quotes are doubled for the SQL
		// literal, then it is wrapped in % so it matches anywhere in name, pinyin or initials: "Li
		// Ming" becomes '%liming%'.
		search = search.replaceAll(" ", "");
		if (!search.isEmpty()) {
			search = "'%" + search.toLowerCase().replace("'", "''") + "%'";
			admin_q += " and ( truename like " + search + " or truenamePingying like " + search + " or shenmu like " + search + " ) ";
		}

		// A cfg_vipteam of 0 or 1 limits results to department levels 0 and 1; any other value
		// adds no level filter.
		int vipteam = getUsersInfoUtil().getTeam().cfg_vipteam;
		
		return " and isdismiss = 0 "
				+ ((vipteam == 1 || vipteam == 0) ? 
						" and departmentlevel in(0,1) " : " ") + admin_q;
	}

	@Override
	public Object getGroupData(int groupPosition) {
		String data = (String) super.getGroupData(groupPosition);
		// This relies on every key being a numeric string as built by getMemberKey;
		// Integer.valueOf throws on anything else.
		int role = Integer.valueOf(data);

		if (role == 4)
			return KEY_CREATOR;
		if (role == 3)
			return KEY_ADMIN;
		return KEY_MEMBER;

	}

	@Override
	protected void sort(ArrayList<Map.Entry<String, ArrayList<Member>>> list) {
		Collections.sort(list, new Comparator<Map.Entry<String, ArrayList<Member>>>() {
			@Override
			public int compare(Map.Entry<String, ArrayList<Member>> lhs, Map.Entry<String, ArrayList<Member>> rhs) {
				String key1 = lhs.getKey();
				String key2 = rhs.getKey();

				int key1val = Integer.valueOf(key1);
				int key2val = Integer.valueOf(key2);
				return key2val - key1val;
			}
		});
	}

	@Override
	public String getMemberOtherInfo(Member member) {
		String otherInfo = getUpperAttentionStr(member);
		if(otherInfo.isEmpty())
			return "";
		return "(" + otherInfo + ")";
	}
	
	@Override
	public boolean getRatioVisible(){
		return !mOnlyAddAdmin;
	}
}
