/*
 * Wraps a JSON reply with a list of meeting rooms and a booktip text, and finds a room by id
 * within that list.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class MeetingRoomList extends NetDataBaseEntity {
    @JSONField(name = "list")
    public List<MeetingRoom> list;

    @JSONField(name = "booktip")
    public String booktip;

    /**
     * Builds a probe room holding only roomId. It then lets List.indexOf compare it to each room
     * through MeetingRoom.equals, which checks ids only. The first room with that id is returned,
     * or null when the list is null or has no such id.
     */
    MeetingRoom getRoomById(int roomId) {
        MeetingRoom item = new MeetingRoom();
        item.id = roomId;
        if (this.list == null)
            return null;
        int index = this.list.indexOf(item);
        if (index == -1) {
            return null;
        }
        return this.list.get(index);
    }

}
