/*
 * Wraps the read records found under the JSON key list.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReadDetailList extends NetDataBaseEntity {
    @JSONField(name = "list")
    public List<ReadDetail> list;
}
