package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Response with a count and the list of ranking rows.
 */
public class TodoCheckCountOrderList  extends NetDataBaseEntity
{
	@JSONField(name="count")
	public int count = 0;

	@JSONField(name="list")
	public List<TodoCheckCountOrder> list;

}
