/*
 * Plain JSON-mapped record of user details (id, login name, display name, avatar URL) plus a dated
 * title, content and a raw images string.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class RelationModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "sid")
	public int sid;
	@JSONField(name = "mid")
	public int mid;
	@JSONField(name = "adddate")
	public String addDate;
	@JSONField(name = "uid")
	public int uid;
	@JSONField(name = "username")
	public String userName;
	@JSONField(name = "truename")
	public String trueName;
	/**
	 * Filled from the "avatar" key even though the Java name differs.
	 */
	@JSONField(name = "avatar")
	public String userHeadUrl;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "content")
	public String content;
	/**
	 * Kept as the raw string; nothing here splits it.
	 */
	@JSONField(name = "images")
	public String images;
}
