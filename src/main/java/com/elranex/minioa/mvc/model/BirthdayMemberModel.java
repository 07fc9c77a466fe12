/*
 * Groups members by birth month, with NONE_KEY for members with no birthday. The sort puts the
 * current month first and then the rest ascending, before setNoneBottom runs. getBirthday and
 * getBirthdayColor format the birthday and highlight ones close to today, and searches get the
 * subsidiary filter appended.
 */
package com.elranex.minioa.mvc.model;

import android.content.Context;
import android.graphics.Color;

import com.elranex.minioa.entity.Member;
import com.elranex.minioa.util.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Map;

public class BirthdayMemberModel extends ExpMemberBaseModel {

	public BirthdayMemberModel(Context context) {
		super(context);
		ORDER_DEP = "birthday , truenamePingying";
		NONE_KEY="未填写生日";
	}

	@Override
	protected String getMemberKey(Member m) {
		// A birthday at epoch time zero counts as unset, the same as null.
		if (m.birthday == null||m.birthday.getTime()==0) {
			return NONE_KEY;
		}

		Calendar cal =Calendar.getInstance();
		cal.setTime(m.birthday);
		return String.valueOf(cal.get(Calendar.MONTH)+1)+"月";
	}

	public String getBirthday(Member m) {
		if (m.birthday == null||m.birthday.getTime()==0) {
			return "";
		}
		Calendar cal =Calendar.getInstance();
		cal.setTime(m.birthday);
		return String.format("%02d", cal.get(Calendar.MONTH)+1)+"月"+String.format("%02d", cal.get(Calendar.DATE))+"日";
	}
	public int getBirthdayColor(Member m) {
		if (m.birthday == null){
			return Color.parseColor("#AAAAAA");
		}
		String color="#AAAAAA";
		Calendar calToday =Calendar.getInstance();
		calToday.setTime(new Date());
		
		Calendar calBirth =Calendar.getInstance();
		calBirth.setTime(m.birthday);
		// Moving the birthday into this year means only month and day affect the gap from
		// DateUtil.differenceDates; a gap of 3 or less picks orange.
		calBirth.set(Calendar.YEAR, calToday.get(Calendar.YEAR));
		
		int diff =DateUtil.differenceDates(calToday.getTime(), calBirth.getTime(), true);
		if(diff<=3){
			color="#FF7A19";
		}
		return Color.parseColor(color);
	}

	@Override
	protected String getSearhQ(String q) {
		return super.getSearhQ(q)+getFilterSubsidiary(mSubsidiary);
	}

	@Override
	protected void sort(ArrayList<Map.Entry<String, ArrayList<Member>>> entryList) {
		// Entries without a birthday first, then the current month, then by month
		Collections.sort(entryList,
		new Comparator<Map.Entry<String, ArrayList<Member>>>() {
			// Cached on the first comparison that gets past the NONE_KEY checks, so each sort
			// reads the clock once.
			private int currentMoth=0; 
			@Override
			public int compare(Map.Entry<String, ArrayList<Member>> lhs,
					Map.Entry<String, ArrayList<Member>> rhs) {
				
				String lk = lhs.getKey();
				String rk = rhs.getKey();

				if (lk.equals(NONE_KEY)) {
					return -1;
				} else if (rk.equals(NONE_KEY)) {
					return 1;
				}
				if (currentMoth == 0) {
					Calendar cal =Calendar.getInstance();
					cal.setTime(new Date());
					currentMoth = cal.get(Calendar.MONTH)+1;
				}
				// Every key other than NONE_KEY is a month number followed by 月, so stripping 月
				// gives, for example, 11 from 11月.
				int ld = Integer.valueOf(lk.replace("月", ""));
				int rd = Integer.valueOf(rk.replace("月", ""));
				if(ld==currentMoth){
					return -1;
				}else if(rd==currentMoth){
					return 1;
				}
				// With current month 5, the order is 5月, 1月, 2月, 3月, 4月, 6月 and so on up to 12月.
				return ld-rd;
			}

		});
		setNoneBottom(entryList);

	}
}
