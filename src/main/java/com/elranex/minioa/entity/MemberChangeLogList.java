/*
 * Wraps the MemberChangeLog entries that fastjson reads from the list key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MemberChangeLogList extends NetDataBaseEntity
{
	@JSONField(name = "list")
	public List<MemberChangeLog> list;
	
}
