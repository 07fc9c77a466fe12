/*
 * One leave type, made of an id and a display name, with defaults of 1 and "事假" when built empty
 * or when JSON omits them.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class TimeWorkLeaveTypeInfo extends NetDataBaseEntity {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "typeid")
	public int typeId = 1;
	@JSONField(name = "typename")
	public String typeName = "事假";

	public TimeWorkLeaveTypeInfo() {
	}

	public TimeWorkLeaveTypeInfo(int typeId, String typeName) {
		this.typeId = typeId;
		this.typeName = typeName;
	}

	/**
	 * Equality rests on typeId alone, so two entries with the same id but different names compare
	 * equal; null gives false.
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		return ((TimeWorkLeaveTypeInfo) o).typeId == this.typeId;
	}
}
