package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TodoTJData  extends NetDataBaseEntity
{
	@JSONField(name="list")
	public List<TodoTJItem> list;
}
