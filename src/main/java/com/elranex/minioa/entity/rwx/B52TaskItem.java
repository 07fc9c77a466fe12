/*
 * Holds one task entry from JSON: id, title, content and the date it was added.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class B52TaskItem extends NetDataBaseEntity {

    /**
     * The JSON key _id lands in the field sid.
     */
    @JSONField(name = "_id")
    public int sid;
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "content")
    public String content;
    /**
     * Parsed with the pattern yyyy-MM-dd HH:mm:ss, so the time of day is kept.
     */
    @JSONField(name = "adddate", format = "yyyy-MM-dd HH:mm:ss")
    public Date adddate;
}
