/*
 * A count c for one date, read from the keys c and adddate.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ReadDistribution extends NetDataBaseEntity {

    @JSONField(name = "c")
    public int c;
    @JSONField(name = "adddate")
    public String date;

    /**
     * Equality depends only on the date string, so two entries with the same date text match
     * whatever their counts.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null) {
            return false;
        }
        ReadDistribution temp = (ReadDistribution) o;
        return temp.date.equals(this.date);
    }
}
