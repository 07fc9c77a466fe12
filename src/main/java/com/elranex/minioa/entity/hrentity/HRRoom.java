/*
 * Holds one room that fastjson binds from roomid, roomname, limittype and creatorid.
 */
package com.elranex.minioa.entity.hrentity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class HRRoom extends NetDataBaseEntity {
    @JSONField(name = "roomid")
    public int roomid;

    @JSONField(name = "roomname")
    public String roomname;

    @JSONField(name = "limittype")
    public int limittype;

    @JSONField(name = "creatorid")
    public int creatorid;

    @Override
    public boolean equals(Object o) {
        if (o == null)
            return false;
        HRRoom hrRoom = (HRRoom) o;
        // Rooms are equal on roomid alone; roomname, limittype and creatorid are ignored.
        return hrRoom.roomid == this.roomid;
    }
}
