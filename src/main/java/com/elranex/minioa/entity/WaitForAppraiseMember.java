/*
 * One department member entry deserialized by fastjson, carrying name, department name, status and
 * several integer flags and counters.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class WaitForAppraiseMember extends NetDataBaseEntity {
	
	/**
	 * userid keeps its key name, unlike entities that map it to uid.
	 */
	@JSONField(name="userid")
	public int userid;
	
	@JSONField(name="status")
	public int status ;
	
	@JSONField(name="truename")
	public String truename;
	
	@JSONField(name="dname")
	public String dname;
	
	/**
	 * quitdiff and diff come from separate keys, and neither is computed from the other here.
	 */
	@JSONField(name="quitdiff")
	public int quitdiff;
	
	@JSONField(name="diff")
	public int diff;
	
	@JSONField(name="locked")
	public int locked;
	
	@JSONField(name="hint")
	public int hint;
	
	@JSONField(name="a1")
	public int a1;
	
	@JSONField(name="a2")
	public int a2;
	
	@JSONField(name="a3")
	public int a3;
	
	@JSONField(name="a4")
	public int a4;
	
	@JSONField(name="a5")
	public int a5;
	
	@JSONField(name="a9")
	public int a9;
	
	/**
	 * Mapped from key "recruitdate".
	 */
	@JSONField(name="recruitdate")
	public String recruitdate;
}
