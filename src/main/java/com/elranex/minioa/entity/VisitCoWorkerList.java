/*
 * Response wrapper holding the visit records plus SimpleMember details for both the member and the
 * target member.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class VisitCoWorkerList extends NetDataBaseEntity {
	@JSONField(name="list")
	public List<VisitCoWorker> list;
	
	@JSONField(name="memberinfo")
	public SimpleMember memberinfo;
	
	@JSONField(name="target_memberinfo")
	public SimpleMember target_memberinfo;
}
