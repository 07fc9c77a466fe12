/*
 * Holds two member lists, read by fastjson from the users and list keys respectively.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class Members extends NetDataBaseEntity
{
	@JSONField(name = "users")
	public List<Member> users;
	@JSONField(name = "list")
	public List<Member> list;
}
