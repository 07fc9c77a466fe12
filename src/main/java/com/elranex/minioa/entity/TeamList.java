package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

/**
 * Server response carrying the team list under the key "list".
 */
public class TeamList  extends NetDataBaseEntity{
	@JSONField(name="list")
	public List<Team> list;

}
