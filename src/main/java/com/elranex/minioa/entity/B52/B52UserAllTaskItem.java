/*
 * One task entry deserialized by fastjson, with its own content alongside the org-prefixed content
 * and images and the team details.
 */
package com.elranex.minioa.entity.B52;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class B52UserAllTaskItem extends NetDataBaseEntity {

	/**
	 * pid, sid and tid read keys parentid, _id and teamid respectively.
	 */
	@JSONField(name = "parentid")
	public int pid;

	@JSONField(name = "_id")
	public int sid;

	@JSONField(name = "content")
	public String content;
	
	@JSONField(name = "orgcontent")
	public String orgcontent;
	
	@JSONField(name = "orgimages")
	public String orgimages;

	@JSONField(name = "teamid")
	public int tid;

	@JSONField(name = "teamname")
	public String teamname;

	@JSONField(name = "adddate", format = "yyyy-MM-dd HH:mm:ss")
	public Date adddate;

}
