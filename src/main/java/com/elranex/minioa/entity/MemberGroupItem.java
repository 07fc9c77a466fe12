/*
 * Mail recipient group that fastjson fills from the id, name and reclists keys named in the
 * JSONField annotations.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

/**
 * 邮件收件组：组id、组名，reclists是组内成员的uid（逗号分隔）
 */
public class MemberGroupItem extends NetDataBaseEntity
{
	@JSONField(name = "id")
	public int id;

	@JSONField(name = "name")
	public String name;

	@JSONField(name = "reclists")
	public String reclists;
}
