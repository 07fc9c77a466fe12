/*
 * fastjson-mapped record of one logged change for a member. It holds department ids and names,
 * three status values, the operator, dates kept as raw strings, and a list of comments on the
 * entry. Every field maps to the key of the same name except id, which reads _id.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MemberChangeLog extends NetDataBaseEntity
{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "_id")
	public int id;
	@JSONField(name = "mid")
	public int mid;
	@JSONField(name = "userid")
	public int userid;
	@JSONField(name = "username")
	public String username;
	@JSONField(name = "did")
	public int did;
	@JSONField(name = "dname")
	public String dname;
	/**
	 * Dates stay as the strings received; no parsing happens in this class.
	 */
	@JSONField(name = "eventdate")
	public String eventdate;
	@JSONField(name = "operatorid")
	public int operatorid;
	@JSONField(name = "operator")
	public String operator;
	/**
	 * Nested objects are bound to MemberChangeLogComment. The field has no default, so it stays
	 * null until set.
	 */
	@JSONField(name = "logcomment")
	public List<MemberChangeLogComment> logcomment;
	
	@JSONField(name = "departmentlevel")
	public int departmentlevel;
	@JSONField(name = "orgdid")
	public int orgdid;
	@JSONField(name = "orgdname")
	public String orgdname;
	@JSONField(name = "status")
	public int status;
	@JSONField(name = "orgstatus")
	public int orgstatus;
	@JSONField(name = "newstatus")
	public int newstatus;
	@JSONField(name = "comment")
	public String comment;
	@JSONField(name = "adddate")
	public String adddate;
	@JSONField(name = "cdname")
	public String cdname;
	@JSONField(name = "mobile")
	public String mobile;
	@JSONField(name = "avatar")
	public String avatar;
}
