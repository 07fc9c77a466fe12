/*
 * One vote option with its title, parent vote id, date and vote count.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class VoteModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "_id")
	public int id;
	@JSONField(name = "itemtitle")
	public String itemtitle;
	@JSONField(name = "voteid")
	public int voteid;
	@JSONField(name = "votedate")
	public long votedate;
	@JSONField(name = "votenumber")
	public int votenumber;

	/**
	 * Has no JSON annotation and starts at 0; nothing here sets it.
	 */
	public int ratioWidth = 0;
}
