/*
 * Team information deserialized by fastjson, with id read from key _id.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class B52PreTeamInfo extends NetDataBaseEntity {
	@JSONField(name="teamnumber")
	public int teamnumber;
	
	@JSONField(name="membercount")
	public int membercount;
	
	@JSONField(name="_id")
	public int id;
	
	@JSONField(name="teamname")
	public String teamname;
	
	@JSONField(name="comment")
	public String comment;
	
	@JSONField(name="content")
	public String content;
	
	@JSONField(name="logourl")
	public String logourl;
	
	@JSONField(name="bookdays")
	public int bookdays;
	
	@JSONField(name="duration")
	public int duration;
	
	/**
	 * Kept as a raw String, unlike the Date-typed adddate fields elsewhere, so no date pattern is
	 * applied when parsing.
	 */
	@JSONField(name="adddate")
	public String adddate;
	

}
