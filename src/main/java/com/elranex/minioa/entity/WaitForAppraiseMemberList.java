/*
 * Wrapper whose list field is filled from the departmentmembers array, not from a "list" key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class WaitForAppraiseMemberList extends NetDataBaseEntity{
	@JSONField(name = "departmentmembers")
	public List<WaitForAppraiseMember> list;
}
