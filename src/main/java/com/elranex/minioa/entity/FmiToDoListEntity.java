package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FmiToDoListEntity extends NetDataBaseEntity {



    /**
     * The JSON "sdate" fills date.
     */
    @JSONField(name = "sdate")
    public String date=null;

    @JSONField(name = "list")
    public List<FmiToDoListItem> list=null;

}
