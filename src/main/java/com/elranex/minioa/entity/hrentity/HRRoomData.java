/*
 * Wraps the HRRoom objects under the JSON key "list" so fastjson can bind the whole array into one
 * object.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class HRRoomData extends NetDataBaseEntity {
    @JSONField(name = "list")
    public List<HRRoom> list;
}
