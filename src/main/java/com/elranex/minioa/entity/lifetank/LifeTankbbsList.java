/*
 * Carries two lists of posts from one response, read by fastjson from the JSON keys "list" and
 * "unreadlist".
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class LifeTankbbsList extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<LifeTankbbs> list;
    @JSONField(name = "unreadlist")
    public List<LifeTankbbs> unreadlist;
}
