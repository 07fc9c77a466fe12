/*
 * One time-off entry mapped from JSON, holding user, team, leave type, duration parts and dates.
 * Most fields have plain getters and setters besides being public; days, minutes, duration_sd and
 * ordinal are reachable only as fields. getPeriodType reads the days, hours and minutes split and
 * maps the entry to one of TimeWorkCreateActivity's type constants.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;

import java.io.Serializable;

public class TimeWorkItemInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "sdate")
	public String sdate;
	@JSONField(name = "did")
	public int did;
	@JSONField(name = "id")
	public int id;
	/**
	 * Read from the "userid" key and held as a long, unlike the int ids around it.
	 */
	@JSONField(name = "userid")
	public long uid;
	@JSONField(name = "truename")
	public String truename;
	@JSONField(name = "username")
	public String username;
	@JSONField(name = "days")
	public int days;
	@JSONField(name = "hours")
	public int hours;
	@JSONField(name = "minutes")
	public int minutes;
	@JSONField(name = "duration")
	public int duration;
	@JSONField(name = "duration_sd")
	public String duration_sd;
	@JSONField(name = "leavetypename")
	public String leaveTypeName;
	@JSONField(name = "leavetypeid")
	public int leaveTypeId;
	/**
	 * Filled from the "teamid" key.
	 */
	@JSONField(name = "teamid")
	public int tid;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "mid")
	public int mid;
	@JSONField(name = "avatar")
	public String avatar;
	@JSONField(name = "adddate")
	public String adddate;
	@JSONField(name = "ordinal")
	public int ordinal;

	public int getDid() {
		return did;
	}

	public void setDid(int did) {
		this.did = did;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setUid(long uid) {
		this.uid = uid;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setSdate(String sdate) {
		this.sdate = sdate;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setLeaveTypeName(String leaveTypeName) {
		this.leaveTypeName = leaveTypeName;
	}

	public void setLeaveTypeId(int leaveTypeId) {
		this.leaveTypeId = leaveTypeId;
	}

	public void setTid(int tid) {
		this.tid = tid;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setMid(int mid) {
		this.mid = mid;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public void setAdddate(String adddate) {
		this.adddate = adddate;
	}

	public int getId() {
		return id;
	}

	public long getUid() {
		return uid;
	}

	public String getTruename() {
		return truename;
	}

	public String getUsername() {
		return username;
	}

	public String getSdate() {
		return sdate;
	}

	public int getDuration() {
		return duration;
	}

	public String getLeaveTypeName() {
		return leaveTypeName;
	}

	public int getLeaveTypeId() {
		return leaveTypeId;
	}

	public int getTid() {
		return tid;
	}

	public String getContent() {
		return content;
	}

	public int getMid() {
		return mid;
	}

	public String getAvatar() {
		return avatar;
	}

	public String getAdddate() {
		return adddate;
	}

	public int getHours() {
		return hours;
	}

	public void setHours(int hours) {
		this.hours = hours;
	}

	/**
	 * Whole days (1 to 9, with no hours or minutes) give TYPE_DAY; whole hours (1 to 7, with no
	 * days or minutes) give TYPE_HOUR; everything else, including all zeros, gives TYPE_CUSTOM.
	 * Examples: days 3 gives TYPE_DAY, hours 4 gives TYPE_HOUR, and hours 8, days 10, or days 1
	 * with hours 2 each give TYPE_CUSTOM. The duration field is not consulted.
	 */
	public int getPeriodType() {
		if (days > 0 && days <= 9 && hours == 0 && minutes == 0) {
			return TimeWorkCreateActivity.TYPE_DAY;// 天
		} else if (days == 0 && hours > 0 && hours <= 7 && minutes == 0) {
			return TimeWorkCreateActivity.TYPE_HOUR;// 小时
		} else {
			return TimeWorkCreateActivity.TYPE_CUSTOM;// 自定义
		}
	}
}
