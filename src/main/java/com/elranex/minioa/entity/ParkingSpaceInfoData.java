/*
 * Wraps the parking space entries found under the JSON key list.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ParkingSpaceInfoData extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<ParkingSpaceInfo> list;
}
