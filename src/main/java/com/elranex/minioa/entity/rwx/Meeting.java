/*
 * Holds one meeting booking from JSON: start and end times, room id and name, creator, a list of
 * devices, a contact phone and free text. MeetingRoom.addMeetingBook files a booking under a room
 * by comparing roomid, and MeetingRoom.sortMeeting orders bookings by sdate.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;
import java.util.Date;

public class Meeting extends NetDataBaseEntity {
    @JSONField(name = "_id")
    public int id;

    /**
     * sdate, edate and adddate are all parsed with yyyy-MM-dd HH:mm:ss, so bookings keep minute
     * and second precision.
     */
    @JSONField(name = "sdate", format = "yyyy-MM-dd HH:mm:ss")
    public Date sdate;

    @JSONField(name = "edate", format = "yyyy-MM-dd HH:mm:ss")
    public Date edate;

    @JSONField(name = "roomid")
    public int roomid;

    @JSONField(name = "creatorid")
    public int creatorid;

    /**
     * The JSON key truename lands in creatorname.
     */
    @JSONField(name = "truename")
    public String creatorname;

    @JSONField(name = "adddate", format = "yyyy-MM-dd HH:mm:ss")
    public Date adddate;

    /**
     * Declared as ArrayList, so fastjson builds that concrete type for the devicelist key.
     */
    @JSONField(name = "devicelist")
    public ArrayList<MeetingDevice> devicelist;

    @JSONField(name = "tel")
    public String tel;

    @JSONField(name = "comment")
    public String comment;

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "roomname")
    public String roomname;

    @JSONField(name = "idname")
    public String idname;

    /**
     * An int as sent; no link to another meeting is resolved in this class.
     */
    @JSONField(name = "parentid")
    public int parentid;
}
