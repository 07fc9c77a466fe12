/*
 * One item read from a response through fastjson; spcount and validate arrive as strings while id
 * and usecount are ints.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class MyBbsSpStatusItem extends NetDataBaseEntity {

    private static final long serialVersionUID = 1L;

    @JSONField(name="id")
    public int id;

    @JSONField(name="type")
    public String type;

    @JSONField(name="spcount")
    public String spcount;

    @JSONField(name="usecount")
    public int usecount;

    @JSONField(name="validate")
    public String validate;

}
