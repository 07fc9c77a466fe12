/*
 * Holds one department entry decoded by fastjson, with read and pass counts, float rates and a
 * begin date kept as raw text.
 */
package com.elranex.minioa.entity.rwx.rwxreadbook;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class RwxReadBookDep extends NetDataBaseEntity {
    /**
     * Kept as a String, so fastjson applies no date pattern and the text arrives exactly as sent.
     */
    @JSONField(name = "beginreaddate")
    public String beginreaddate;
    @JSONField(name = "depid")
    public int depid;
    @JSONField(name = "depname")
    public String depname;
    @JSONField(name = "passcount")
    public int passcount;

    /**
     * Decoded as a float straight from JSON; it is not derived here from passcount or totalmember.
     */
    @JSONField(name = "passrate")
    public float passrate;
    @JSONField(name = "readavg")
    public float readavg;
    @JSONField(name = "readcount")
    public int readcount;
    @JSONField(name = "tid")
    public int tid;
    @JSONField(name = "totalmember")
    public int totalmember;

    @JSONField(name = "passtotalmember")
    public int passtotalmember;
}
