/*
 * Holds one bill line from JSON with quantity, price, the creator's id and name, a settled flag
 * and the id of the farm the line belongs to.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FarmBillItem extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;
    /**
     * Kept as raw text rather than parsed into a Date.
     */
    @JSONField(name = "adddate")
    public String adddate;
    @JSONField(name = "qty")
    public float qty;
    @JSONField(name = "price")
    public float price;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "creatorid")
    public int creatorid;
    /**
     * An int as sent; no meaning of its values is checked here.
     */
    @JSONField(name = "settled")
    public int settled;
    /**
     * The JSON key pid lands in the field farmid.
     */
    @JSONField(name = "pid")
    public int farmid;
}
