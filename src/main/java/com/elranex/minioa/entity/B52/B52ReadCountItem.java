/*
 * Per-user activity counts deserialized by fastjson, plus a check for a user whose read, login and
 * task-reply counts sum to zero.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class B52ReadCountItem extends NetDataBaseEntity {
	
	@JSONField(name = "userid")
	public int userid;
	
	@JSONField(name = "b52count")
	public int b52count;
	
	@JSONField(name = "taskreplycount")
	public int taskreplycount;
	
	@JSONField(name = "readcount")
	public int readcount;
	
	@JSONField(name = "bookscount")
	public int bookscount;
	
	@JSONField(name = "bookscount100")
	public int bookscount100;
	
	/**
	 * The Java names level and grade differ from their keys b52level and b52grade.
	 */
	@JSONField(name = "b52level")
	public int level;
	
	@JSONField(name = "b52grade")
	public float grade;
	
	@JSONField(name = "login")
	public int login;
	
	@JSONField(name = "diff")
	public int diff;
	
	@JSONField(name = "orgdismiss")
	public int orgdismiss;
	
	@JSONField(name = "reading")
	public int reading;
	
	/**
	 * Sums readcount, login and taskreplycount and tests for zero: 0, 0, 0 gives true and 0, 1, 0
	 * gives false, while mixed signs could also cancel to zero.
	 */
	public boolean isThreeeNoneMember(){
		int i = readcount+login+taskreplycount;
		return  i == 0;
	}

}
