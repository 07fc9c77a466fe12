/*
 * A recommendation record deserialized by fastjson, with several Java names differing from their
 * keys.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class B52RecommendMember extends NetDataBaseEntity{

	@JSONField(name="_id")
	public int id;
	
	/**
	 * teamid, userphoto and userid read keys tid, avatar and uid respectively.
	 */
	@JSONField(name="tid")
	public int teamid;
	
	@JSONField(name="mid")
	public int mid;
	
	@JSONField(name="truename")
	public String truename;
	
	@JSONField(name="avatar")
	public String userphoto;
	
	@JSONField(name="recommendeduid")
	public int recommendeduid;
	
	@JSONField(name="recommendedname")
	public String recommendedname;
	
	@JSONField(name="uid")
	public int userid;
	
	@JSONField(name="adddate",format="yyyy-MM-dd HH:mm:ss")
	public Date adddate;
	
	@JSONField(name="username")
	public String username;
	
	/**
	 * Equality compares only recommendeduid, so two records with different id but the same
	 * recommended user are equal.
	 */
	@Override
	public boolean equals(Object o) {
		if(o==null)
			return false;
		return ((B52RecommendMember)o).recommendeduid == this.recommendeduid;
	}
}
