/*
 * Holds one entry of a WorkControlItem's worklist, bound by fastjson from the keys _id, adddate,
 * monthid, unstudycount and content.
 */
package com.elranex.minioa.entity.b52workcontriol;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class Worklist extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;

    /**
     * This date is parsed with yyyy-MM-dd, while monthid below stays a String.
     */
    @JSONField(name = "adddate", format = "yyyy-MM-dd")
    public Date adddate;

    @JSONField(name = "monthid")
    public String monthid;

    @JSONField(name = "unstudycount")
    public int unstudycount;

    @JSONField(name = "content")
    public String content;

}
