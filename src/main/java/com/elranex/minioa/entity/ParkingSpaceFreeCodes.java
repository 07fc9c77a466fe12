/*
 * Holds free parking space codes as one comma-separated string under key free_codes, parsed into
 * integers each time getCodes is called.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;

public class ParkingSpaceFreeCodes extends NetDataBaseEntity {

    @JSONField(name = "free_codes")
    public String codes;

    public ArrayList<Integer> getCodes() {

        return StringUtils.parseStringBySignToIntList(codes, ",");
    }
}
