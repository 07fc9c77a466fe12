/*
 * Holds one unsettled total from JSON per user: the user id, quantity, total amount and name.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class FarmUnSettledItem extends NetDataBaseEntity {
    @JSONField(name = "uid")
    public int uid;
    @JSONField(name = "qty")
    public float qty;
    @JSONField(name = "total")
    public float total;
    @JSONField(name = "truename")
    public String truename;
}
