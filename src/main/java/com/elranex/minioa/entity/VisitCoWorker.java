/*
 * Visit record between a member and a target member, deserialized by fastjson, where each target_
 * field mirrors an unprefixed field describing the other side.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class VisitCoWorker extends NetDataBaseEntity {
	@JSONField(name = "status")
	public int status;
	
	@JSONField(name = "mid")
	public int mid;
	
	@JSONField(name = "uid")
	public int uid;
	
	@JSONField(name = "sid")
	public int sid;
	
	@JSONField(name = "did")
	public int did;
	
	@JSONField(name = "truename")
	public String truename;
	
	@JSONField(name = "avatar")
	public String avatar;
	
	@JSONField(name = "dname")
	public String dname;
	
	@JSONField(name = "target_uid")
	public int target_uid;
	
	@JSONField(name = "target_did")
	public int target_did;
	
	@JSONField(name = "target_truename")
	public String target_truename;
	
	@JSONField(name = "target_avatar")
	public String target_avatar;
	
	@JSONField(name = "target_status")
	public int target_status;
	
	@JSONField(name = "target_dname")
	public String target_dname;
	
	@JSONField(name = "target_mid")
	public int target_mid;
	
	/**
	 * status2 comes from its own key, separate from status and target_status.
	 */
	@JSONField(name = "status2")
	public int status2;
	
	/**
	 * Kept as a raw String, so no date pattern is applied when parsing.
	 */
	@JSONField(name = "adddate")
	public String adddate;
	
	@JSONField(name = "target_isdismiss")
	public int target_isdismiss;
	
	@JSONField(name = "isdismiss")
	public int isdismiss;
	
	/**
	 * The Java field is spelled conent while the JSON key is content, so code must refer to
	 * conent.
	 */
	@JSONField(name = "content")
	public String conent;
}
