/*
 * Holds a team's details as fastjson maps them, with dates kept as unparsed strings.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FmiTeamInfo extends NetDataBaseEntity {

    @JSONField(name = "fmimid")
    public int fmimid;

    @JSONField(name = "todoteamid")
    public int todoteamid;

    @JSONField(name = "adddate")
    public String adddate;

    @JSONField(name = "state")
    public int state;

    @JSONField(name = "startdate")
    public String startdate;

    @JSONField(name = "duration")
    public int duration;

    /**
     * The JSON "teamname" fills fmiteamname.
     */
    @JSONField(name = "teamname")
    public String fmiteamname;
    @JSONField(name = "creatoruserid")
    public int creatoruserid;

    /**
     * The JSON "truename" fills creatorusername.
     */
    @JSONField(name = "truename")
    public String creatorusername;

    @JSONField(name = "userphoto")
    public String userphoto;

    @JSONField(name = "role")
    public int role;

    /**
     * isdismiss is an int here but a String in FmiTeamMember.
     */
    @JSONField(name = "isdismiss")
    public int isdismiss;


}
