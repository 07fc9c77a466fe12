/*
 * Holds one bookable device from JSON with id, name and a number, and gives it id-based equality.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class MeetingDevice extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "number")
    public int number;

    /**
     * Two devices are equal when their ids match, whatever their names or numbers, and null is
     * never equal. List.indexOf and contains can thus find a device by id alone.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        return ((MeetingDevice)obj).id == this.id;
    }
}
