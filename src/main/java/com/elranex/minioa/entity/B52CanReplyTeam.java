/*
 * Holds a team id and name parsed by fastjson from "teamid" and "teamname".
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class B52CanReplyTeam extends NetDataBaseEntity {

    @JSONField(name = "teamid")
    public  int tid;
    @JSONField(name = "teamname")
    public String teamname=null;

}
