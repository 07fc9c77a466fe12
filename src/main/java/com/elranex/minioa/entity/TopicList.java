/*
 * Fastjson wrapper that maps the list key to Topic entries.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TopicList extends NetDataBaseEntity{
	@JSONField(name="list")
	public List<Topic> list;

}
