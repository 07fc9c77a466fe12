/*
 * Supplies the groups fetched for the team to DepMemberModel through getBuMenList, keys members by
 * groupid and labels them by role and group role.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.db.model.BUmMenListModel;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class GroupExMemberModel extends DepMemberModel {

	public GroupExMemberModel(Context ctx) {
		super(ctx);
	}

	@Override
	protected ArrayList<BuMenInfoDbModel> getBuMenList() {
		// Requests "teams/getgroups" for getTid(); any failure returns an empty list rather than
		// null.
		RequestParams params = new RequestParams();
		params.add("tid", getTid());
		// 获取群列表
		BUmMenListModel r = MiniOAAPI.startRequest(
				"teams/getgroups", params, BUmMenListModel.class);
		ArrayList<BuMenInfoDbModel> bulist = new ArrayList<BuMenInfoDbModel>();
		if (OAHttpTaskParam.get(r).isSuc()) {
			bulist = (ArrayList<BuMenInfoDbModel>) r.list;
		}
		return bulist;
	}

	@Override
	protected String getMemberKey(Member m) {
		return String.valueOf(m.groupid);
	}

	@Override
	protected boolean isAddKey(String key) {
		return true;
	}

	@Override
	public String getMemberOtherInfo(Member m) {
		// Roles are joined with "、" and wrapped in parentheses; e.g. role 4 with grouprole 3 gives
		// "(创建者、召集人)", and a member with neither gives "".
		ArrayList<String> jobs = new ArrayList<String>();
		if (m.role == 3) {
			jobs.add("群管理员");
		} else if (m.role == 4) {
			jobs.add("创建者");
		}

		if (m.grouprole == 3) {
			jobs.add("召集人");
		}

		String jobstr = StringUtils.join("、", jobs);
		String shennames = "";
		if (!StringUtils.IsNullOrEmpty(shennames)) {
			if (jobstr.isEmpty()) {
				jobstr = "  " + shennames;
			} else {
				jobstr = "(" + jobstr + ")" + "  ";
			}

		} else {
			if (!jobstr.isEmpty()) {
				jobstr = "(" + jobstr + ")";
			}
		}

		return jobstr;
	}
}
