/*
 * Holds one entry of a WorkControl list. fastjson binds its scalar fields and also fills three
 * nested lists, of LevelList, Worklist and Readinfo objects, from the keys levelList, worklist and
 * readinfo.
 */
package com.elranex.minioa.entity.b52workcontriol;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;
import java.util.List;

public class WorkControlItem extends NetDataBaseEntity {
	/**
	 * The JSON key _id goes into a field named tid, not id.
	 */
	@JSONField(name = "_id")
	public int tid;

	@JSONField(name = "teamname")
	public String teamname;

	@JSONField(name = "mid")
	public int mid;

	@JSONField(name = "adddate", format = "yyyy-MM-dd")
	public Date adddate;

	@JSONField(name = "membercount")
	public int membercount;

	/**
	 * datediff and threshold arrive as strings, not numbers, so any arithmetic on them needs
	 * parsing first.
	 */
	@JSONField(name = "datediff")
	public String datediff;

	@JSONField(name = "threshold")
	public String threshold;

	@JSONField(name = "admin")
	public String admin;

	@JSONField(name = "redcardcount")
	public int redcardcount;

	@JSONField(name = "readtotal")
	public int readtotal;

	@JSONField(name = "levelList")
	public List<LevelList> levelList;

	@JSONField(name = "worklist")
	public List<Worklist> worklist;
	
	@JSONField(name = "readinfo")
	public List<Readinfo> readinfo;
}
