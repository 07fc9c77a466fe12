/*
 * Holds a server response with two fastjson-parsed lists of calendar items, "list" and "morelist".
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.model.CalenderItemBaseInfo;

import java.util.List;

public class AllLifeData extends NetDataBaseEntity {


    @JSONField(name = "list")
    public List<CalenderItemBaseInfo> list=null;

    @JSONField(name = "morelist")
    public List<CalenderItemBaseInfo> morelist=null;

}
