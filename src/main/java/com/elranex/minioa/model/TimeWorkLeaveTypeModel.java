/*
 * Response wrapper that parses the "list" JSON array into leave types, each with an id and a name.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class TimeWorkLeaveTypeModel extends NetDataBaseEntity {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "list")
	public List<TimeWorkLeaveTypeInfo> timeWorkLeaveTypeInfoList;

}
