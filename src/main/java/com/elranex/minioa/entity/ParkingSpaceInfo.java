/*
 * One parking space entry mapped from JSON: its code, type, cc, two occupant ids and names, and a
 * plate number.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ParkingSpaceInfo extends NetDataBaseEntity {

    @JSONField(name = "parkingcode")
    public int parkingcode;
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "type")
    public int type;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "cc")
    public int cc;
    @JSONField(name = "userid2")
    public int userid2;
    @JSONField(name = "truename2")
    public String truename2;
    @JSONField(name = "plate_number")
    public String plate_number;// 车牌号 或 备注信息

    /**
     * Two entries are equal whenever parkingcode matches, whatever the occupants, so list lookups
     * find a space by its code alone.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;

        ParkingSpaceInfo psi = (ParkingSpaceInfo) o;

        return psi.parkingcode == parkingcode;
    }
}
