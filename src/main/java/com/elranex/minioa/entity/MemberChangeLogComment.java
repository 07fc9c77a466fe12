/*
 * One comment on a member change log entry: author user ID and real name, text, and add date as a
 * raw string.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class MemberChangeLogComment extends NetDataBaseEntity
{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "userid")
	public int userid;
	@JSONField(name = "truename")
	public String truename;
	@JSONField(name = "content")
	public String content;
	@JSONField(name = "adddate")
	public String adddate;
	
}
