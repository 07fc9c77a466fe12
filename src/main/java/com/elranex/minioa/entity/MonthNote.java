/*
 * Monthly note read by fastjson, with equality by id and a conversion to MonthRecordItem that
 * takes its year and month from sdate.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.person.MonthRecordItem;
import com.elranex.minioa.util.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class MonthNote extends NetDataBaseEntity
{
	@JSONField(name = "_id")
	public int id;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "eventdate")
	public String eventdate;
	@JSONField(name = "sdate")
	public String sdate;
	@JSONField(name = "hour")
	public int hour;
	@JSONField(name = "b52auto")
	public int b52auto;

	/**
	 * Only ids are compared. Any non-null obj must be a MonthNote, because it is cast directly.
	 */
	@Override
	public boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		else
			return ((MonthNote) obj).id == this.id;
	}

	/**
	 * Copies id, content and b52auto, stores the given category, and reduces sdate to a year and
	 * month; eventdate and hour are not carried over.
	 */
	public MonthRecordItem toMonthRecordItem(int category)
	{
		MonthRecordItem monthRecordItem = new MonthRecordItem();

		monthRecordItem.id = id;
		monthRecordItem.category = category;
		monthRecordItem.content = content;
		// sdate must follow this pattern for DateUtil.parse to produce the date used below.
		String format = "yyyy-MM-dd HH:mm:ss";
		Date date = DateUtil.parse(format, sdate);

		// Calendar.getInstance uses the default time zone, so year and month are read in that
		// zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Calendar.MONTH counts from 0, so a March sdate gives 2 + 1 = 3.
		monthRecordItem.month = calendar.get(Calendar.MONTH) + 1;
		monthRecordItem.year = calendar.get(Calendar.YEAR);
		monthRecordItem.b52auto = b52auto;
		return monthRecordItem;
	}

}
