/*
 * Topic entity that can be read from two server shapes. For fastjson, each field takes its primary
 * key or its alternate key. The JSON constructor reads the same pairs by hand: the statuses key is
 * asked for first, and the person key is passed as the second argument. images is read under one
 * key in both paths.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;

import java.io.Serializable;

/**
 * 话题（分类）：id、名称、所属团队tid，以及话题墙的图片images（逗号分隔的图片名）。
 * statuses/gettopic 返回 _id、topicname、teamid，person/gettopic 返回 id、name，两种都能解析。
 */
public class Topic implements Serializable
{
	private static final long serialVersionUID = 1L;

	@JSONField(name = "_id", alternateNames = {"id"})
	public int id;

	@JSONField(name = "topicname", alternateNames = {"name"})
	public String name;

	@JSONField(name = "teamid", alternateNames = {"tid"})
	public int tid;

	@JSONField(name = "images")
	public String images;

	public Topic()
	{
	}

	public Topic(int id, String name, int tid)
	{
		this.id = id;
		this.name = name;
		this.tid = tid;
	}

	public Topic(JSON json)
	{
		id = json.getInt("_id", json.getInt("id"));
		name = json.getString("topicname", json.getString("name"));
		tid = json.getInt("teamid", json.getInt("tid"));
		images = json.getString("images");
	}
}
