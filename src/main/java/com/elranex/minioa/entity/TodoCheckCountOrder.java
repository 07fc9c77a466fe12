package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TodoCheckCountOrder extends NetDataBaseEntity
{
	@JSONField(name="userid")
	public int userid = 0;
	@JSONField(name="avatar")
	public String avatar;
	@JSONField(name="truename")
	public String truename;
	
	@JSONField(name="username")
	public String username;
	
	@JSONField(name="mid")
	public int mid = 0;
	
	@JSONField(name="cc")
	public int cc = 0;
	
	
	@JSONField(name="todocount")
	public int todocount = 0;
	
	@JSONField(name="medal")
	public int medal = 0;

	@JSONField(name="role")
	public int role = 0; //0 普通成员   1超管   2副超管
	
	/**
	 * Per-day entries, each pairing a day with a count; entries compare equal by day alone.
	 */
	@JSONField(name="detail")
	public List<TodoCheckOrderDetail> detail;

}
