/*
 * Wrapper holding the task order entries from "list" together with a workcount value from the same
 * response.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52TaskOrder extends NetDataBaseEntity {
	@JSONField(name = "list")
	public List<B52TaskOrderItem> list;

	@JSONField(name = "workcount")
	public int workcount;
}
