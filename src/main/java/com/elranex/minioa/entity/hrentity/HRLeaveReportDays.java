/*
 * Holds one row of a per-person report bound by fastjson. Unlike most entities here, it implements
 * Serializable directly instead of extending NetDataBaseEntity.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.math.BigInteger;

public class HRLeaveReportDays implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * As a BigInteger, uid can hold values beyond the long range.
	 */
	@JSONField(name = "uid")
	public BigInteger uid;
	
	@JSONField(name = "mid")
	public int mid;
	
	@JSONField(name = "tid")
	public int tid;
	
	@JSONField(name = "month")
	public int month;
	
	@JSONField(name = "total")
	public float total;
	
	@JSONField(name = "username")
	public String username;
	
	@JSONField(name = "truename")
	public String truename;
	
	@JSONField(name = "avatar")
	public String avatar;
}
