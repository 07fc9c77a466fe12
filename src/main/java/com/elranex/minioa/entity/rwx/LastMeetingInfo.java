/*
 * Holds the name, phone and start date text under a reply's lastmeeting key.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class LastMeetingInfo extends NetDataBaseEntity {

    @JSONField(name = "name")
    public String name;

    @JSONField(name = "tel")
    public String tel;

    @JSONField(name = "sdate")
    public String sdate;
}
