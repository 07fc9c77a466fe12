/*
 * Lists people who left since January 1 of the current year, grouped by department, and splits
 * them by how long they stayed. getWhereSQLByStatus turns the chosen search key into SQL over the
 * millisecond quitdate and recruitdate columns, and getSearhQ adds the subsidiary and name
 * filters. Department headers can show a quit rate: the group's child count over the full
 * department count loaded in iniGroupData. Rows show tenure as days or stars.
 */
package com.elranex.minioa.mvc.model;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class LateOutMemberModel extends DepMemberModel {

	public LateOutMemberModel(Context ctx) {
		super(ctx);
		mIniStatus = SEARCH_ALLOUT_ONE_YEAR;
		mCurrentStatus = mIniStatus;
		// Department first, then latest quit, role, department role and pinyin name.
		ORDER_DEP = " CAST(did AS integer) desc, CAST(quitdate AS integer) desc, role desc , departmentrole desc , truenamePingying  ";
		// 本年1月1日
		Calendar t = Calendar.getInstance();
		t.setTime(new Date());
		mCurrentDate = DateUtil.formatDate("yyyy-MM-dd HH:mm:ss",
				t.get(Calendar.YEAR) + "-01-01 00:00:00");
	}

	@Override
	public void setIniStatus(String value) {
		if (StringUtils.IsNullOrEmpty(value)) {
			return;
		}

		// A non-JSON value goes to the base class as is; a JSON one only with a non-empty
		// "status", and its "sub" sets the subsidiary filter.
		JSON js = Serializer.DeserializeObject(value);
		if (js == null) {
			super.setIniStatus(value);
		} else {
			String status = js.getString("status", "");
			if (!StringUtils.IsNullOrEmpty(status)) {
				super.setIniStatus(value);
			}
			mSubsidiary = js.getInt("sub", -1);
		}
	}

	@Override
	protected String getSearhQ(String q) {
		String statusWhere = getWhereSQLByStatus(mCurrentStatus);

		q = q.replaceAll(" ", "");
		String qSQL = "";
		if (!q.isEmpty()) {
			// Spaces are removed, the text lowercased and single quotes doubled so it stays inside
			// the SQL literal.
			String ql = "'%" + q.toLowerCase().replace("'", "''") + "%'";
			qSQL = " and ( truename like " + ql + " or truenamePingying like "
					+ ql + " or shenmu like " + ql + " ) ";
		}

		// The department-level clause comes from getWhereSQLByStatus.
		return getFilterSubsidiary(mSubsidiary) + statusWhere + qSQL;
	}

	@Override
	public boolean getSearchViewVisible() {
		return false;
	}

	public static String SEARCH_ALLOUT_ONE_YEAR = "全部最近离职";
	public static String SEARCH_IN90_ONE_YEAR = "入职90天内离职";
	public static String SEARCH_MOREIN90_ONE_YEAR = "入职90天到一年离职";
	public static String SEARCH_MORE_ONE_YEAR = "入职一年后离职";

	public static ArrayList<String> getSysSearchKey() {
		ArrayList<String> searchs = new ArrayList<String>();
		searchs.add(SEARCH_ALLOUT_ONE_YEAR);
		searchs.add(SEARCH_IN90_ONE_YEAR);
		searchs.add(SEARCH_MOREIN90_ONE_YEAR);
		searchs.add(SEARCH_MORE_ONE_YEAR);
		return searchs;
	}

	public static String getWhereSQLByStatus(String status) {

		String sql = " and departmentlevel in(0,1) ";

		Long mCurrentDateLong = new Date().getTime();
		Calendar t = Calendar.getInstance();
		t.setTime(mCurrentDate);
		t.set(Calendar.HOUR_OF_DAY, 0);
		t.set(Calendar.MINUTE, 0);
		t.set(Calendar.SECOND, 0);
		String currentDateStringForCompare = DateUtil.formatDate(
				"yyyy-MM-dd HH:mm:ss", t.getTime());

		Long timestamp1year = mCurrentDateLong - t.getTime().getTime(); // 从本年1月1日至今的毫秒数

		String in90day = "";
		// Every bucket requires status 3, both dates set and a quit time within the window from
		// mCurrentDate to now.
		String newsql = "  and status = 3  and isdismiss != 4"
				+ " and  recruitdate != '' and recruitdate IS NOT NULL and "
				+ " quitdate    != '' and quitdate    IS NOT NULL "
				+ " and  ( "
				+ mCurrentDateLong
				+ " - CAST(quitdate AS integer) ) <= "
				+ timestamp1year
				+ "  ";
		LogUtils.i("2060", newsql);

		sql += newsql;

		// Unknown keys add nothing, like the all-quits key.
		if (status.equals(SEARCH_ALLOUT_ONE_YEAR)) {
			// 没有新条件
		} else if (status.equals(SEARCH_IN90_ONE_YEAR)) {
			// 60L keeps the product in long arithmetic: 90 days is 7,776,000,000 ms, beyond the
			// int range.
			in90day = "  and  "
					+ "( CAST(quitdate AS integer) - "
					+ "CAST(recruitdate AS integer) ) <= " + 60L * 60 * 24
					* 90 * 1000 + "  ";
			sql += in90day;
		} else if (status.equals(SEARCH_MOREIN90_ONE_YEAR)) {
			// Tenure over 90 days up to 365 days (31,536,000,000 ms); with the neighbouring
			// buckets the ranges neither overlap nor leave gaps.
			in90day = "  and  "
					+ "( CAST(quitdate AS integer) - "
					+ "CAST(recruitdate AS integer) ) <= "
					+ 60L
					* 60
					* 24
					* 365
					* 1000
					+ "  "
					+ "and  ( CAST(quitdate AS integer) - "
					+ "CAST(recruitdate AS integer) ) > " + 60L * 60 * 24 * 90
					* 1000 + "  ";
			sql += in90day;

		} else if (status.equals(SEARCH_MORE_ONE_YEAR)) {
			in90day = "  and  (CAST(quitdate AS integer) - "
					+ "CAST(recruitdate AS integer) ) > "
					+ 60L * 60 * 24 * 365 * 1000 + "   ";
			sql += in90day;
		}
		return sql;
	}

	@Override
	public String getRecruitOrQuitDateCount(Member m) {
		// Both dates must be set and non-zero; otherwise the row shows nothing.
		if (m.recruitdate == null) {
			return "";
		}

		if (m.recruitdate.getTime() == 0) {
			return "";
		}

		if (m.quitdate == null) {
			return "";
		}

		if (m.quitdate.getTime() == 0) {
			return "";
		}

		int days = DateUtil.differenceDates(m.quitdate,
				m.recruitdate);
		// Example: 800 days gives year 2 and "★★"; 2200 days gives year 6, five stars and "...";
		// 300 days gives "300天".
		if (days > 365) {
			int year = (int) (days / 365f);
			String res = "";
			for (int i = 0; i < year && i < 5; i++) {
				res += "★";
			}
			if (year > 5) {
				res += "...";
			}
			return res;
		} else {
			return days + "天";
		}
	}

	@Override
	public int getRecruitOrQuitDateCountColor(Member m) {

		if (m.recruitdate != null) {
			if (m.recruitdate.getTime() != 0) {
				if (m.quitdate != null) {
					if (m.quitdate.getTime() != 0) {
						int days = DateUtil.differenceDates(
								m.quitdate, m.recruitdate);
						int year = (int) (days / 365f);
						// Red once year exceeds 2, from 1095 days; other rows, including those
						// with a missing date, take the base colour.
						if (year > 2) {
							return Color.parseColor("#FF0000");
						}
					}
				}
			}
		}
		return super.getRecruitOrQuitDateCountColor(m);
	}

	/**
	 * Team member counts per department id, the quit rate's denominator.
	 */
	protected HashMap<Integer, Integer> mMemberCountGroupByDid = new HashMap<Integer, Integer>();

	@Override
	protected void iniGroupData() {

		super.iniGroupData();
		// 获取每个部门的数量
		int tid = this.getUsersInfoUtil().getMember().tid;
		// Refreshed after the base group data is built.
		mMemberCountGroupByDid = MemberDbHelper.getMemberCountGroupByDid(ctx,
				tid);
	}

	@Override
	public boolean getGroupLogoVisible(int groupPostion) {
		return false;
	}

	public String getOutRateStr(int groupPostion) {
		return getOutRate(groupPostion) + "%";
	}

	private int getOutRate(int groupPostion) {
		Object Object = getGroupData(groupPostion);
		if (Object instanceof BuMenInfoDbModel) {
			BuMenInfoDbModel bm = (BuMenInfoDbModel) Object;
			int deptId = Integer.valueOf(bm.did);
			int count = mMemberCountGroupByDid.get(deptId);
			int childCount = getChildCount(groupPostion);
			// Example: 3 quitters shown in a department of 40 gives 7.5, rounded to 8, shown as
			// "8%".
			return Math.round(childCount * 100f / count);
		}
		return 0;
	}

	public boolean getOutRateVisible(int groupPostion) {
		Object Object = getGroupData(groupPostion);
		if (Object instanceof BuMenInfoDbModel) {
			BuMenInfoDbModel bm = (BuMenInfoDbModel) Object;
			int deptId = Integer.valueOf(bm.did);
			int count = mMemberCountGroupByDid.get(deptId);

			// Shown only for departments with more than 20 members.
			if (count > 20) {
				return true;
			}
		}
		return false;
	}

	public int getOutRateColor(int groupPostion) {
		int outRate = getOutRate(groupPostion);
		// A rate of 15% or more is red, less is green.
		return Color.parseColor(outRate >= 15 ? "#FF0000" : "#55b342");
	}

	@Override
	protected boolean isAddEmpty() {
		return false;
	}

	@Override
	protected int getChildCountRatioMaxWidth() {
		// ctx is cast to Activity, so this model needs an Activity context.
		DisplayMetrics dm = new DisplayMetrics();
		((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int margin25 = DensityUtil.dip2px(ctx, 25);
		int drawableWidth = DensityUtil.dip2px(ctx, 35);
		int pieWidth = DensityUtil.dip2px(ctx, 40);
		// Half the width left after a 25dp margin, less 35dp and 40dp; e.g. 1080 px with those as
		// 75, 105 and 120 px gives (1080-75)/2 = 502, then 277.
		return (screenWidth - margin25) / 2 - drawableWidth
				- pieWidth;
	}

	@Override
	protected String getDidWhere() {
		return " and departmentlevel in(0,1) ";
	}

	@Override
	public boolean getIsIniExpand() {
		return false;
	}
}
