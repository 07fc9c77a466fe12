package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class MonthRecordItem extends NetDataBaseEntity{
	// FIELD  category   NUMBER(4) 种别 1月总结,2计划,3总结,4想法
	@JSONField(name = "category")
	public int category;
	// FIELD  b52auto   NUMBER(1) 是否自动生成 0:否 1:系统自动
	@JSONField(name = "b52auto")
	public int b52auto;
	// FIELD  year  NUMBER(4) 年份
	@JSONField(name = "year")
	public int year;
	// FIELD  month NUMBER(2) 月份
	@JSONField(name = "month")
	public int month;
	// FIELD  id    NUMBER(10)
	@JSONField(name = "_id")
	public int id;
	// FIELD  content   VARCHAR2(600)
	@JSONField(name = "content")
	public String content;

	@Override
	public boolean equals(Object o) {
		if(o==null) return false;
		MonthRecordItem mr = (MonthRecordItem)o;
		return mr.id==id;
	}
	
	
	/**
	 * Matches on category, year and month, ignoring b52auto and id.
	 */
	public boolean equalsByType(MonthRecordItem o) {
		return equalsByType(o,false);
	}
	
	public boolean equalsByType(MonthRecordItem o,boolean useb52auto) {
		if(o==null) return false;
		if(useb52auto)
		{
			if(o.b52auto!=b52auto)
				return false;
		}
		return o.category==category && o.year==year && o.month==month;
	}
	
	
}
