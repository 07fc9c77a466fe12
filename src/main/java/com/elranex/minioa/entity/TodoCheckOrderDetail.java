/*
 * A day and its count, read from the short JSON keys d and c.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class TodoCheckOrderDetail extends NetDataBaseEntity
{
	@JSONField(name="d")
	public int day = 0;
	
	@JSONField(name="c")
	public int count = 0;
	
	/**
	 * Equality ignores count and compares day only.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		else
			return (((TodoCheckOrderDetail)o).day == day);
	}
	
}
