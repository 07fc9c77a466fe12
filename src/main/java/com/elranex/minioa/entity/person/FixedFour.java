package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FixedFour extends NetDataBaseEntity{
	// FIELD  timearea  NUMBER(1) 日程时间0上午 1下午 2晚上
	@JSONField(name = "timearea")
	public int timearea;
	// FIELD  week   NUMBER(2) 日程周0至6
	@JSONField(name = "week")
	public int week;
	// FIELD  _id NUMBER(10) 日程表主键
	@JSONField(name = "_id")
	public int id;
	// FIELD  content VARCHAR2(200)
	@JSONField(name = "content")
	public String content;
	// FIELD  time VARCHAR2(10) 时间日程
	@JSONField(name = "time")
	public String time;
	// FIELD  ord   NUMBER(2)
	@JSONField(name = "ord")
	public int ord;
	
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		// Equality is by id alone, so list lookups such as indexOf treat two entries with the same
		// id as the same slot even if content or time differ.
		FixedFour ff = (FixedFour)o;
		return ff.id==id;
	}
	
}
