/*
 * Holds a member's role flag, age group and post, reply and unread counters as int fields, each
 * filled by fastjson from the JSON key named in its annotation.
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FmiMember extends NetDataBaseEntity {

	@JSONField(name="admin")
	public int admin;
    @JSONField(name="agegroup")
    public int agegroup;
    @JSONField(name="bbscount")
    public int bbscount;
    @JSONField(name="replycount")
    public int replycount;
    @JSONField(name="unreadreply")
    public int unreadreply;

}
