package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * The list comes from the JSON key "statuses", not "list".
 */
public class TodoDistributionList   extends NetDataBaseEntity{
	@JSONField(name="statuses")
	public List<TodoDistribution> list;
}
