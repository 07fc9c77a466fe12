/*
 * One account record whose total and comment are both strings; the defaults "0" and empty stay
 * when JSON omits them.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RecordAccountModel implements Serializable {
	@JSONField(name = "total")
	public String total="0";
	@JSONField(name = "comment")
	public String comment="";
}
