/*
 * Error details parsed from a reply body or built locally to pass to onError.
 */
package com.elranex.minioa.net;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NetError implements Serializable {
	@JSONField(name = "errorcode")
	public int code;
	@JSONField(name = "error")
	public String message;
	@JSONField(name = "request")
	public String request;
}
