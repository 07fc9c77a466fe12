/*
 * Holds one leave-type total bound by fastjson from leavetypeid, leavetypename and total; it is
 * Serializable rather than a NetDataBaseEntity.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class HRLeaveReportType implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "leavetypeid")
	public int leavetypeid;
	
	@JSONField(name = "leavetypename")
	public String leavetypename;
	
	@JSONField(name = "total")
	public float total;
}
