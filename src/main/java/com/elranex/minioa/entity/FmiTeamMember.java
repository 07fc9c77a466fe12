/*
 * Holds one team member's record, with the team's details alongside. fastjson fills it and keeps
 * the dates as strings.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FmiTeamMember extends NetDataBaseEntity {

    @JSONField(name = "fmimid")
    public int fmimid;

    @JSONField(name = "todoteamid")
    public int todoteamid;

    @JSONField(name = "userid")
    public int userid;

    @JSONField(name = "joindate")
    public String joindate;

    @JSONField(name = "adddate")
    public String adddate;

    @JSONField(name = "state")
    public int state;

    @JSONField(name = "startdate")
    public String startdate;

    @JSONField(name = "duration")
    public int duration;

    /**
     * The key here is "fmiteamname", while FmiTeamInfo reads "teamname" into a field of the same
     * name.
     */
    @JSONField(name = "fmiteamname")
    public String fmiteamname;
    @JSONField(name = "creatoruserid")
    public int creatoruserid;

    @JSONField(name = "creatortruename")
    public String creatortruename;

    @JSONField(name = "userphoto")
    public String userphoto;

    @JSONField(name = "role")
    public int role;

    /**
     * A String here, so it holds the raw JSON text instead of a number.
     */
    @JSONField(name = "isdismiss")
    public String isdismiss;


}
