/*
 * One evaluation record mapped by fastjson: ids, the content, author fields, status flags and
 * dates.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class TrivalEvaluation extends NetDataBaseEntity
{	
	@JSONField(name="sid")
	public int sid = 0;

	@JSONField(name="mid")
	public int mid = 0;

	@JSONField(name="tid")
	public int tid = 0;


	@JSONField(name="uid")
	public int uid = 0;

	@JSONField(name="touid")
	public int touid = 0;

	@JSONField(name="content")
	public String content;
	
	@JSONField(name="avatar")
	public String avatar;
	

	@JSONField(name="username")
	public String username;

	@JSONField(name="truename")
	public String truename;

	@JSONField(name="status")
	public int status = 0;

	@JSONField(name="isdismiss")
	public int isdismiss = 0;

	@JSONField(name="departmentlevel")
	public int departmentlevel = 0;

	/**
	 * Kept as a String, unlike the int ids above.
	 */
	@JSONField(name="did")
	public String did;

	/**
	 * Both dates stay as the server's raw strings; nothing in this class parses them.
	 */
	@JSONField(name="adddate")
	public String adddate;

	@JSONField(name="modifydate")
	public String modifydate;

	/**
	 * Taken as sent; nothing here computes it from the dates.
	 */
	@JSONField(name="diffdays")
	public int diffdays = 0;



}
