/*
 * Holds one user's id, name and three numeric counts, parsed by fastjson.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class DriftInfo extends NetDataBaseEntity {

    @JSONField(name = "userid")
    public int userid;

    @JSONField(name = "truename")
    public String truename;

    @JSONField(name = "number0")
    public int number0;
    @JSONField(name = "number1")
    public int number1;
    @JSONField(name = "number2")
    public int number2;

}
