/*
 * Serializable record that fastjson fills from the category, teamname and truename keys into the
 * from-prefixed fields.
 */
package com.elranex.minioa.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ShareFrom implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name ="category")
	public int fromCategory;
	@JSONField(name ="teamname")
	public String fromTeamName;
	@JSONField(name ="truename")
	public String fromTrueName;
}
