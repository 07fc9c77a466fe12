/*
 * Holds a department's id, name and depconfig, built from plain values or from the app's JSON
 * wrapper.
 */
package com.elranex.minioa.entity;

import com.elranex.minioa.dao.common.JSON;

public class Department {
	
	/**
	 * Leaves depconfig null.
	 */
	public Department(int id,String name){
		
		this.id=id;
		this.name=name;
		
	}
	
	/**
	 * depconfig is read as a string here.
	 */
	public Department(JSON item){
		this.id=item.getInt("id");
		this.name=item.getString("name");
		this.depconfig=item.getString("depconfig");
	}
	
	public int id;
	public String name;
	public String depconfig;
}
