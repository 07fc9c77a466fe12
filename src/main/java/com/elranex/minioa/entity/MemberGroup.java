/*
 * Wraps the MemberGroupItem list that fastjson reads from the grouplist key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class MemberGroup extends NetDataBaseEntity
{

	@JSONField(name = "grouplist")
	public List<MemberGroupItem> groupdList;
}
