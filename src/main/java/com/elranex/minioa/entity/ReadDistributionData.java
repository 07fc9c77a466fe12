/*
 * Holds three separate distribution lists from the JSON keys list0, list1 and list2, each a series
 * of dated counts.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ReadDistributionData extends NetDataBaseEntity {

    @JSONField(name = "list0")
    public List<ReadDistribution> list0;
    @JSONField(name = "list1")
    public List<ReadDistribution> list1;
    @JSONField(name = "list2")
    public List<ReadDistribution> list2;
}
