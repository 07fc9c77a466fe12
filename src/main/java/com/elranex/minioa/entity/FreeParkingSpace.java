/*
 * Holds one parking space record, with equality based on its parking code.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class FreeParkingSpace extends NetDataBaseEntity {

    @JSONField(name = "rentuid")
    public int rentuid;
    @JSONField(name = "idname")
    public String idname=null;
    @JSONField(name = "parkingcode")
    public int parkingcode;

    /**
     * Spaces with the same parkingcode count as equal, whatever their other fields; null returns
     * false.
     */
    @Override
    public boolean equals(Object o) {
        if(o==null){
            return false;
        }
        return ((FreeParkingSpace)o).parkingcode==this.parkingcode;
    }

}
