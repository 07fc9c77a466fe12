/*
 * Holds one count entry from JSON: id, quantity, price, add date as text, and a float saled
 * figure.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FarmCountItem extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "qty")
    public float qty;
    @JSONField(name = "price")
    public float price;
    @JSONField(name = "adddate")
    public String adddate;
    /**
     * A float, like qty, so it can carry fractional amounts.
     */
    @JSONField(name = "saled")
    public float saled;
}
