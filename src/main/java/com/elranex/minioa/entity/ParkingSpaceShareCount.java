/*
 * One parking space share entry with its code, cc and up to two holder names, which getName
 * combines for display.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.StringUtils;

public class ParkingSpaceShareCount extends NetDataBaseEntity {

    @JSONField(name = "parkingcode")
    public int parkingcode;
    @JSONField(name = "cc")
    public int cc;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "truename2")
    public String truename2;

    /**
     * With names A and B it returns "A/B"; with only one non-empty name, that name; with neither,
     * a fixed Chinese label meaning temporary space.
     */
    public String getName() {
        if (!StringUtils.IsNullOrEmpty(truename)) {
            if (!StringUtils.IsNullOrEmpty(truename2)) {
                return truename + "/" + truename2;
            } else {
                return truename;
            }
        } else if (!StringUtils.IsNullOrEmpty(truename2)) {
            return truename2;
        } else {
            return "临时车位";
        }
    }
}
