/*
 * Per-team reading entry deserialized by fastjson, with book counts at three levels.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class ReadCTJItem extends NetDataBaseEntity {

	@JSONField(name="_id")
	public int teamid;
	
	@JSONField(name="teamname")
	public String teamname;
	
	@JSONField(name="membercount")
	public int membercount;
	
	@JSONField(name="bookscount100")
	public int bookscount100;
	
	@JSONField(name="bookscount50")
	public int bookscount50;
	
	@JSONField(name="bookscount20")
	public int bookscount20;
	
	/**
	 * Reads key adddate with the date-only pattern yyyy-MM-dd, just as teamid reads key _id.
	 */
	@JSONField(name="adddate",format = "yyyy-MM-dd")
	public Date teamadddate;
}
