/*
 * Fastjson-mapped count for one year and month; missing values stay at Java's default of zero.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class TodoDistribution  extends NetDataBaseEntity
{
	@JSONField(name="count")
	public int count;
	
	@JSONField(name="year")
	public int year;
	
	@JSONField(name="month")
	public int month;
}
