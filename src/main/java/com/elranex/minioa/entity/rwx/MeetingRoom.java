/*
 * Holds one meeting room from JSON and the bookings gathered for it on the client side. Rooms
 * compare equal by id, which MeetingRoomList.getRoomById relies on. Callers feed each Meeting to
 * addMeetingBook, which keeps only those with this room's id. They then call sortMeeting to put
 * the kept bookings in start-time order.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MeetingRoom extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "exclusive")
    public int exclusive;

    @JSONField(name = "comment")
    public String comment;

    @JSONField(name = "location")
    public String location;

    @JSONField(name = "hint")
    public String hint;

    /**
     * Has no JSON key; it stays null until addMeetingBook keeps its first booking.
     */
    public List<Meeting> booklist;

    public MeetingRoom() {}

    /**
     * Lets a caller build a room that carries only an id, for example to look one up by equality.
     */
    public MeetingRoom(int _id) {
        this.id = _id;
    }

    /**
     * Keeps book only when book.roomid equals this room's id. A meeting with roomid 5 is added to
     * room 5 and silently skipped for room 3. The list is created on the first kept booking, so it
     * stays null while no meeting matches.
     */
    public void addMeetingBook(Meeting book) {
        if (book.roomid == this.id) {
            if (this.booklist == null) {
                booklist = new ArrayList<>();
            }
            booklist.add(book);
        }
    }

    /**
     * Sorts the kept bookings in place by sdate, earliest first, and does nothing while no booking
     * has been kept.
     */
    public void sortMeeting() {
        if (booklist == null) {
            return;
        }
        Collections.sort(booklist, new Comparator<Meeting>() {
            @Override
            public int compare(Meeting meeting, Meeting t1) {
                return meeting.sdate.compareTo(t1.sdate);
            }
        });
    }

    /**
     * Rooms are equal when their ids match, whatever their names or other fields, and null is
     * never equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        return ((MeetingRoom)obj).id == this.id;
    }
}
