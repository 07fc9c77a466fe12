/*
 * Groups a date string, a festival text and the calendar entries under them, read by fastjson from
 * "sdate", "festival" and "list".
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class CalenderItemInfo extends NetDataBaseEntity {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "sdate")
	public String sDate = "";
	@JSONField(name = "festival")
	public String festival;
	
	@JSONField(name = "list")
	public List<CalenderItemBaseInfo> calenderItemBaseInfoList;
}
