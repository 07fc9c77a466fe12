/*
 * Holds a server response whose "list" array parses into FmiToDoListEntity groups.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FmiToDoListEntityList extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<FmiToDoListEntity> list=null;


}
