/*
 * Response wrapper that parses the "list" JSON array into TimeWorkListModel groups, each tied to
 * one date value.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class TimeWorkLeave extends NetDataBaseEntity {

	
	@JSONField(name = "list")
	public List<TimeWorkListModel> list;
}
