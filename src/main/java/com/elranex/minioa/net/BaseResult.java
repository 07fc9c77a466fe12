/*
 * Plain data holder that fastjson fills from the new-style reply envelope: error code, payload
 * string and error text.
 */
package com.elranex.minioa.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class BaseResult implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "errorcode")
	public int code = -1;
	@JSONField(name = "data")
	public String data;
	@JSONField(name = "error")
	public String message;
}
