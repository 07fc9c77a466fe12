/*
 * Holds one calendar entry as fastjson reads it, where type 0 is a schedule item, 1 a day off in
 * lieu and 2 a festival.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

/**
 * 日历日程对象|调休|节日对象
 */
public class CalenderItemBaseInfo extends NetDataBaseEntity {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "hours")
	public int hours;
	@JSONField(name = "truename")
	public String truename;
	@JSONField(name = "content")
	public String content = "";
	@JSONField(name = "userid")
	public int userid;
	@JSONField(name = "orgid")
	public int orgid;
	@JSONField(name = "ordinal")
	public float ordinal;
	@JSONField(name = "duration")
	public float duration;
	@JSONField(name = "duration_sd")
	public String duration_sd;
	@JSONField(name = "adddate")
	public String adddate;
	@JSONField(name = "id")
	public int id;
	@JSONField(name = "offset")
	public float offset;
	@JSONField(name = "type")
	public int type;  // 0 日历日程, 1 调休，2 节日
	@JSONField(name = "sharecount")
	public int sharecount;  // 关联分享数量

	/**
	 * Two entries are equal when their ids match, whatever their other fields; the argument is
	 * cast directly, so it must be a CalenderItemBaseInfo.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		return (((CalenderItemBaseInfo) o).id) == this.id;
	}

	/**
	 * Copies every mapped field into a new instance, with strings shared by reference; a field
	 * added to the class must also be copied here or clones will lose it.
	 */
	@Override
	public CalenderItemBaseInfo Clone(){
		CalenderItemBaseInfo clonedObj = new CalenderItemBaseInfo();
		clonedObj.truename = this.truename;
		clonedObj.userid = this.userid;
		clonedObj.id = this.id;
		clonedObj.hours = this.hours;
		clonedObj.content = this.content;
		clonedObj.ordinal = this.ordinal;
		clonedObj.duration = this.duration;
		clonedObj.duration_sd = this.duration_sd;
		clonedObj.adddate = this.adddate;
		clonedObj.offset = this.offset;
		clonedObj.type = this.type;
		clonedObj.orgid = this.orgid;
		clonedObj.sharecount = this.sharecount;

		return clonedObj;
	}

}
