/*
 * Pushed notification fields read by fastjson; time is a long while the ids are ints.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class NotifyMessage implements Serializable {
	private static final long serialVersionUID = 1L;

	@JSONField(name="messageid")
	public int messageid;

	@JSONField(name="obj")
	public String obj;

	@JSONField(name="type")
	public String type;

	@JSONField(name="summary")
	public String summary;

	@JSONField(name="mid")
	public int mid;

	@JSONField(name="time")
	public long time;
	
	@JSONField(name="tid")
	public int tid;
	
	@JSONField(name="teamname")
	public String teamname;
}
