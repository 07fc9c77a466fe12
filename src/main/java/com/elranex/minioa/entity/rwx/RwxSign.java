/*
 * Holds one sign record from JSON: the check date and the person's name.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class RwxSign extends NetDataBaseEntity {
    /**
     * No format is given, so fastjson parses this key with its default date handling.
     */
    @JSONField(name = "checkdate")
    public Date checkdate;

    @JSONField(name = "truename")
    public String truename;
}
