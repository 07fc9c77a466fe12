/*
 * Groups members by recruit year, with the year formatted as "yyyy" plus a year suffix, and puts
 * members without a recruit date under NONE_KEY. Year groups sort newest first, and the no-date
 * group goes to the bottom. The class also formats a recruit date or the days since it for
 * display. The search query joins an optional department filter, the base query and the subsidiary
 * filter.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DateUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class RecruitDateMemberModel extends ExpMemberBaseModel {

	public RecruitDateMemberModel(Context context) {
		super(context);
		ORDER_DEP = "recruitdate desc , truenamePingying";
		NONE_KEY = "未填写入职日期";
	}

	public RecruitDateMemberModel(Context context, Object o, JSON json) {
		super(context);
		ORDER_DEP = "recruitdate desc , truenamePingying";
		NONE_KEY = "未填写入职日期";
	}

	/**
	 * 覆盖以定义UI的Key
	 */
	@Override
	protected String getMemberKey(Member member) {
		// A null date and a date at epoch 0 both count as not filled in.
		if (member.recruitdate == null || member.recruitdate.getTime() == 0)
			return NONE_KEY;
		SimpleDateFormat format = new SimpleDateFormat("yyyy");
		return format.format(member.recruitdate) + "年";
	}

	public String getRecruitDate(Member member) {
		// Members with status 1 get a day count rather than the date.
		if(member.status == 1)
			return getRecruitDateCount(member);
		if (member.recruitdate == null)
			return "";
		if (member.recruitdate.getTime() == 0)
			return "";
		return DateUtil.toShortDateString(member.recruitdate);
	}
	
	/**
	 * 用于显示某时间到现在的天数
	 */
	@Override
	public String getRecruitOrQuitDateCount(Member member){
		if (member.recruitdate == null)
			return "";
		if (member.recruitdate.getTime() == 0)
			return "";
		// With 0, 1 and 2 days the method returns words for today, yesterday and the day before;
		// up to 365 it returns the number of days, so 40 becomes "40天"; beyond that it returns the
		// short date.
		int days = DateUtil.differenceDates(member.recruitdate, new Date());
		if(days==0)
			return "今天";
		if(days==1)
			return "昨天";
		if(days==2)
			return "前天";
		if(days<=365)
			return String.valueOf(days) + "天";
		return DateUtil.toShortDateString(member.recruitdate);
	}

	private int did = 0;
	
	public int getDid() {
		return did;
	}

	//0代表所有部门
	public void setDid(int did) {
		this.did = did;
		// The stored query is reset whenever the department changes, so one built for the old did
		// is not kept.
		mCurrentQ = "";
	}
	
	@Override
	protected String getSearhQ(String search) {
		if(did==0)
			return super.getSearhQ(search) + getFilterSubsidiary(mSubsidiary);
		return " and did = '" + did + "' " + super.getSearhQ(search) + getFilterSubsidiary(mSubsidiary);
	}

	@Override
	protected void sort(ArrayList<java.util.Map.Entry<String, ArrayList<Member>>> list) {
		Collections.sort(list, new Comparator<Map.Entry<String, ArrayList<Member>>>() {
			@Override
			public int compare(Map.Entry<String, ArrayList<Member>> lhs, Map.Entry<String, ArrayList<Member>> rhs) {
				String key1 = lhs.getKey();
				String key2 = rhs.getKey();

				// NONE_KEY is handled before parsing so Integer.valueOf never sees it;
				// setNoneBottom then moves that group to the end. Year keys lose their suffix and
				// compare numerically, larger year first.
				if (key1.equals(NONE_KEY))
					return -1;
				if (key2.equals(NONE_KEY))
					return 1;

				key1 = key1.replace("年", "");
				key2 = key2.replace("年", "");

				int key1val = Integer.valueOf(key1);
				int key2val = Integer.valueOf(key2);
				return key2val - key1val;
			}
		});
		setNoneBottom(list);
	}

}
