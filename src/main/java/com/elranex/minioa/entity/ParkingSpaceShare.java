/*
 * Wraps the per-space share entries found under the JSON key list.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ParkingSpaceShare extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<ParkingSpaceShareCount> list;
}
