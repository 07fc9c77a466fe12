/*
 * Holds one HRLeave record that fastjson fills from JSON. Unlike the dated entities in the other
 * packages here, eventdate and adddate stay raw strings and are not parsed into Date objects.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class HRLeave extends NetDataBaseEntity {
	@JSONField(name = "_id")
	public int id;

	@JSONField(name = "userid")
	public int userid;
	
	@JSONField(name = "content")
	public String content;
 
	@JSONField(name = "truename")
	public String truename;
	
	@JSONField(name = "name")
	public String name;
	
	/**
	 * duration and the separate days, hours and minutes are each bound on their own, and no field
	 * is computed from another.
	 */
	@JSONField(name = "duration")
	public int duration;

	@JSONField(name = "leavetypeid")
	public int leavetypeid;

	@JSONField(name = "eventdate")
	public String eventdate;

	@JSONField(name = "adddate")
	public String adddate;

	@JSONField(name = "days")
	public  int days;

	@JSONField(name = "hours")
	public int  hours;

	@JSONField(name = "minutes")
	public int minutes;

}
