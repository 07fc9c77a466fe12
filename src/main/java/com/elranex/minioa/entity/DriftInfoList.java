/*
 * Holds a server response whose "list" array parses into DriftInfo rows.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class DriftInfoList extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<DriftInfo> list=null;


}
