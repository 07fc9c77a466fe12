/*
 * Identifies a member class by its id and team id, with a display name mapped from "classname" by
 * fastjson.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class ClassifyMember implements Serializable {
	private static final long serialVersionUID = 4349545120374715695L;
	@JSONField(name = "_id")
	public int id = 0;
	@JSONField(name = "teamid")
	public int tid = 0;
	@JSONField(name = "classname")
	public String name = "";
	
	
	public ClassifyMember(){
		
	}

	public ClassifyMember(int id, int tid) {
		super();
		this.id = id;
		this.tid = tid;
	}

	public ClassifyMember(int id, String name, int tid) {
		super();
		this.id = id;
		this.name = name;
		this.tid = tid;
	}

	/**
	 * Both tid and id must match, and the name is ignored, so (3, "a", 9) equals (3, 9).
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null)
			return false;
		
		ClassifyMember obj = (ClassifyMember) o;		
		
		return obj.tid == this.tid && obj.id == this.id;
	}

}
