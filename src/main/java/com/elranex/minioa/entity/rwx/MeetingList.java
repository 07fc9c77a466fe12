/*
 * Wraps a meeting reply: the meetings, any meetings in conflict, a meeting id and the last
 * meeting's contact details.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class MeetingList extends NetDataBaseEntity {
    /**
     * The JSON key meeting lands in the field list.
     */
    @JSONField(name = "meeting")
    public List<Meeting> list;

    @JSONField(name = "conflict")
    public List<Meeting> conflict;

    @JSONField(name = "meetingid")
    public int meetingid;

    @JSONField(name = "lastmeeting")
    public LastMeetingInfo lastMeetingInfo;
}
