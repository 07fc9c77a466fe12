/*
 * One task order entry deserialized by fastjson, carrying member, role, name, photo and creator
 * identifiers.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class B52TaskOrderItem extends NetDataBaseEntity {

	@JSONField(name = "mid")
	public int mid;

	@JSONField(name = "role")
	public int role;

	@JSONField(name = "truename")
	public String truename;

	/**
	 * Field uid reads key userid, unlike other entities here that keep the name userid.
	 */
	@JSONField(name = "userid")
	public int uid;

	@JSONField(name = "userphoto")
	public String userphoto;
	
	@JSONField(name = "cc")
	public int cc;
	
	@JSONField(name = "sn")
	public int sn;
	
	@JSONField(name = "creatorid")
	public int creatorid;
}
