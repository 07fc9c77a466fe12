/*
 * One enrolment entry deserialized by fastjson, where uid and ava read keys userid and userphoto.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class EnrolItem extends NetDataBaseEntity {
	@JSONField(name="userid")
	public int uid;
	
	@JSONField(name="truename")
	public String truename;
	
	@JSONField(name="userphoto")
	public String ava;
	
	@JSONField(name="comment")
	public String comment;
	
	@JSONField(name="adddate")
	public String adddate;
	
	/**
	 * Equality compares only uid, so any two entries for the same user count as equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		return ((EnrolItem)o).uid == this.uid;
	}
}
