/*
 * Wraps the MonthNote list read by fastjson from the list key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MonthNoteData extends NetDataBaseEntity
{
	@JSONField(name = "list")
	public List<MonthNote> list;
}
