/*
 * Holds one entry of a WorkControlItem's readinfo list, bound by fastjson.
 */
package com.elranex.minioa.entity.b52workcontriol;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class Readinfo extends NetDataBaseEntity {
	/**
	 * The yyyy-MM-dd pattern keeps only the day.
	 */
	@JSONField(name = "adddate", format = "yyyy-MM-dd")
	public Date adddate;

	/**
	 * This field binds as a String, while readavg binds as a double.
	 */
	@JSONField(name = "readcount")
	public String readcount;

	@JSONField(name = "readavg")
	public double readavg;

}
