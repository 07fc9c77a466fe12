/*
 * Holds one entry of HRLeaveList's countlist.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class HRLeaveCount extends NetDataBaseEntity {
	/**
	 * The JSON key eventdate goes into a field named date, kept as a String.
	 */
	@JSONField(name = "eventdate")
	public String date;

	@JSONField(name = "content")
	public String content;
}
