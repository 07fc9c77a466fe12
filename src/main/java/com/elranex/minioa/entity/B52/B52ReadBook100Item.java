/*
 * One member's reading entry as fastjson maps it: identity, name, avatar, role, book counts and a
 * ranking value.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class B52ReadBook100Item extends NetDataBaseEntity {
	@JSONField(name = "mid")
	public int mid;
	
	@JSONField(name="userid")
	public int userid;
	
	@JSONField(name="todoid")
	public int todoid;
	
	/**
	 * bookscount and booksallcount come from separate keys, and neither is derived from the other
	 * here.
	 */
	@JSONField(name="bookscount")
	public int bookscount;
	
	@JSONField(name="booksallcount")
	public int booksallcount;
	
	@JSONField(name="truename")
	public String truename;
	
	@JSONField(name="role")
	public int role;

	@JSONField(name="avatar")
	public String avatar;
	
	@JSONField(name="ranking")
	public int ranking;
	
}
