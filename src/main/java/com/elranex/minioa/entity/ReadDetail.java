/*
 * One read record mapped from JSON: its id from key _id, a user id, a type, the add date kept as
 * raw text, and a number.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ReadDetail extends NetDataBaseEntity {

    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "adddate")
    public String adddate;
    @JSONField(name = "number")
    public int number;
}
