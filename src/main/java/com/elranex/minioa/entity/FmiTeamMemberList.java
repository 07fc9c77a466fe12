/*
 * Holds a server response whose "list" array parses into FmiTeamMember rows.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FmiTeamMemberList extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<FmiTeamMember> list=null;


}
