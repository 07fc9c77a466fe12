/*
 * Holds one overtime meal request from JSON: the creator, team, date, headcounts, a type, a
 * comment and the requester's name, phone and dname.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class OverTimeMeal extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;

    @JSONField(name = "creatorid")
    public int creatorid;

    /**
     * number, appendnumber and mealnumber are separate keys sent as given; no total is derived
     * from them here.
     */
    @JSONField(name = "number")
    public int number;

    @JSONField(name = "type")
    public int type;

    /**
     * Parsed with the day-only pattern yyyy-MM-dd, so no time of day is kept.
     */
    @JSONField(name = "date", format = "yyyy-MM-dd")
    public Date date;

    @JSONField(name = "teamid")
    public int teamid;

    @JSONField(name = "appendnumber")
    public int appendnumber;

    @JSONField(name = "comment")
    public String comment;

    @JSONField(name = "mealnumber")
    public int mealnumber;

    /**
     * The JSON key truename lands in the field name.
     */
    @JSONField(name = "truename")
    public String name;

    @JSONField(name = "tel")
    public String tel;

    @JSONField(name = "dname")
    public String dname;
}
