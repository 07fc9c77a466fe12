/*
 * Serializable record mapped by fastjson from the _id, teamname, level1 and level2 keys, with _id
 * landing in tid.
 */
package com.elranex.minioa.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CustomerServiceModel implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name ="_id")
	public int tid;
	@JSONField(name ="teamname")
	public String teamName;
	@JSONField(name ="level1")
	public int level1;
	@JSONField(name ="level2")
	public int level2;
}
