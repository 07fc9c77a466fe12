/*
 * Minimal team record mapped from JSON, holding an id, a name and two logo fields.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 属性简单的team模型
 * 
 */
public class SimpleTeam implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name = "tid")
	public int tid;
	@JSONField(name = "teamname")
	public String teamname;
	@JSONField(name = "logo")
	public String logo;
	/**
	 * Read from its own key, separate from "logo"; both are kept as received.
	 */
	@JSONField(name = "logourl")
	public String logourl;
}
