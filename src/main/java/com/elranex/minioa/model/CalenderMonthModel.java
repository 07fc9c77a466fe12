/*
 * Top-level calendar data: per-date CalenderItemInfo groups from "list" plus two MonthNote lists
 * from "monthnote" and "monthnote2".
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.MonthNote;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

/**
 * 日历数据对象Model
 */
public class CalenderMonthModel extends NetDataBaseEntity{
	private static final long serialVersionUID = 1L;
	
	@JSONField(name = "list")
	public List<CalenderItemInfo> calenderItemInfoList;
	@JSONField(name = "monthnote")
	public List<MonthNote> monthnote;
	@JSONField(name = "monthnote2")
	public List<MonthNote> monthnote2;
}
