/*
 * Lists people recruited since January 1 of the current year, filtered by status, on top of
 * DepMemberModel. The status picked from getSysSearchKey is turned into SQL by
 * getWhereSQLByStatus, and getSearhQ joins it with the subsidiary, department-level and name
 * filters. Rows show a recent recruit's date, a day count, or the quit figure for those who left.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LateInMemberModel extends DepMemberModel {

	public LateInMemberModel(Context ctx) {
		super(ctx);
		mIniStatus = SEARCH_ALLIN_ONE_YEAR;
		mCurrentStatus = mIniStatus;
		// Department first, then newest recruit, role, department role and pinyin name.
		ORDER_DEP = " CAST(did AS integer) desc,  CAST(recruitdate AS integer) desc, role desc , departmentrole desc , truenamePingying ";
		// 本年1月1日
		Calendar t = Calendar.getInstance();
		t.setTime(new Date());
		// The static getWhereSQLByStatus reads mCurrentDate as the start of the recruit window.
		mCurrentDate = DateUtil.formatDate("yyyy-MM-dd HH:mm:ss",
				t.get(Calendar.YEAR) + "-01-01 00:00:00");
	}

	@Override
	public void setIniStatus(String value) {
		if (StringUtils.IsNullOrEmpty(value)) {
			return;
		}

		// A non-JSON value goes to the base class as is; a JSON one is passed on only with a
		// non-empty "status", and its "sub" sets the subsidiary filter, with -1 as the default.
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

	public static String SEARCH_ALLIN_ONE_YEAR = "全部最近入职";
	public static String SEARCH_ZZ_ONE_YEAR = "尚在职";
	public static String SEARCH_YLZ_ONE_YEAR = "已离职";
	public static String SEARCH_WFP = "未分配";

	public static ArrayList<String> getSysSearchKey() {
		ArrayList<String> searchs = new ArrayList<String>();
		searchs.add(SEARCH_ALLIN_ONE_YEAR);
		searchs.add(SEARCH_ZZ_ONE_YEAR);
		searchs.add(SEARCH_YLZ_ONE_YEAR);
		searchs.add(SEARCH_WFP);
		return searchs;
	}

	@Override
	protected String getSearhQ(String q) {
		String statusWhere = getWhereSQLByStatus(mCurrentStatus);

		// Spaces are removed, the text lowercased and single quotes doubled for the SQL literal,
		// so "O Neil's" becomes '%oneil''s%'.
		q = q.replaceAll(" ", "");
		String qSQL = "";
		if (!q.isEmpty()) {
			String ql = "'%" + q.toLowerCase().replace("'", "''") + "%'";
			qSQL = " and ( truename like " + ql + " or truenamePingying like "
					+ ql + " or shenmu like " + ql + " ) ";
		}

		return getFilterSubsidiary(mSubsidiary) + getDidWhere() + statusWhere + qSQL;
	}

	public static String getWhereSQLByStatus(String status) {

		Long mCurrentDateLong = new Date().getTime();
		Calendar t = Calendar.getInstance();
		t.setTime(mCurrentDate);
		t.set(Calendar.HOUR_OF_DAY, 0);
		t.set(Calendar.MINUTE, 0);
		t.set(Calendar.SECOND, 0);
		// 从本年1月1日至今的毫秒数
		Long timestamp1year = mCurrentDateLong - t.getTime().getTime();

		// Dates are stored as milliseconds; at noon on 1 March of a non-leap year the window is
		// 59.5 days, so anyone recruited since 1 January passes.
		String sql = " and isdismiss != 4  and  recruitdate != '' and recruitdate IS NOT NULL and  "
				+ " (" + mCurrentDateLong + " - CAST(recruitdate AS integer) ) <= "
				+ timestamp1year + "  ";

		// A status not in the list adds no condition, the same as the all-recruits key.
		if (status.equals(SEARCH_ALLIN_ONE_YEAR)) {
			// 没有新条件
		} else if (status.equals(SEARCH_ZZ_ONE_YEAR)) {
			sql = " and status in(1,2,4)    " + sql;
		} else if (status.equals(SEARCH_YLZ_ONE_YEAR)) {
			sql = " and status = 3    " + sql;
		} else if (status.equals(SEARCH_WFP)) {
			sql = " and status = 0    " + sql;
		}

		sql = " and departmentlevel in(0,1) " + sql;
		return sql;
	}

	@Override
	public boolean getSearchViewVisible() {
		return false;
	}

	@Override
	public String getRecruitOrQuitDateCount(Member m) {
		if (m.status == 3) {
			return getQuitDateCount(m);
		}
		if (m.recruitdate == null) {
			return "";
		}

		// A zero (epoch) date counts as no recruit date.
		if (m.recruitdate.getTime() == 0) {
			return "";
		}

		Date cDate = new Date();

		Calendar t = Calendar.getInstance();
		t.setTime(cDate);
		int cY = t.get(Calendar.YEAR);
		int cM = t.get(Calendar.MONTH);

		t.setTime(m.recruitdate);
		int rY = t.get(Calendar.YEAR);
		int rM = t.get(Calendar.MONTH);

		// Recruits of the current month show "MM月dd日"; others show a day count from
		// DateUtil.differenceDates followed by "天".
		if (cY == rY && cM == rM) {
			return DateUtil.formatDate("MM月dd日", m.recruitdate);
		}

		int days = DateUtil.differenceDates(m.recruitdate, new Date());
		return days + "天";
	}

	@Override
	public int getRecruitOrQuitDateCountColor(Member member) {
		// Quit members are drawn red, others grey.
		if (member.status == 3) {
			return Color.parseColor("#FF0000");
		}
		return Color.parseColor("#AAAAAA");
	}

	@Override
	protected String getDidWhere() {
		return " and departmentlevel in(0,1) ";
	}

	@Override
	protected boolean isAddKey(String key) {
		return true;
	}

	@Override
	public boolean getGroupLogoVisible(int groupPostion) {
		return false;
	}

	@Override
	protected boolean isAddEmpty() {
		return false;
	}

	@Override
	public boolean getIsIniExpand() {
		return false;
	}

	@Override
	public boolean getStatusVisible() {
		return true;
	}
}
