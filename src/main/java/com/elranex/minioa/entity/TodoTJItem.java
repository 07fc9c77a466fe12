/*
 * Daily check-in count that fastjson fills; year, month and day together identify the day that
 * count belongs to.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 按天统计的打卡数：某年某月某日的打卡次数
 */
public class TodoTJItem extends NetDataBaseEntity
{
	@JSONField(name = "year")
	public int year;

	@JSONField(name = "month")
	public int month;

	@JSONField(name = "day")
	public int day;

	@JSONField(name = "count")
	public int count;
}
