/*
 * Holds one month and total pair bound by fastjson; it implements Serializable rather than
 * extending NetDataBaseEntity.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HRLeaveReportMonth implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(name = "month")
	public int month;

	@JSONField(name = "total")
	public float total;

}
