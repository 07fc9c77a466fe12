/*
 * Holds one member entry decoded by fastjson, with identity, department and reading figures; each
 * public field binds to the JSON key named in its annotation.
 */
package com.elranex.minioa.entity.rwx.rwxreadbook;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class RwxReadBookMember extends NetDataBaseEntity {
    //#对应javabean属性名
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "avatar")
    public String avatar;
    @JSONField(name = "passcount")
    public int passcount;
    @JSONField(name = "depid")
    public int depid;
    /**
     * Decoded as a plain int; this class gives its values no meaning.
     */
    @JSONField(name = "pass")
    public int pass;

    /**
     * Comes as a float from JSON; readcount and passcount are separate ints, and this class
     * computes no rate from them.
     */
    @JSONField(name = "passrate")
    public float passrate;
    @JSONField(name = "readcount")
    public int readcount;
    @JSONField(name = "todoid")
    public int todoid;

    @JSONField(name = "uid")
    public int uid;
    @JSONField(name = "mid")
    public int mid;
    @JSONField(name = "tid")
    public int tid;
    @JSONField(name = "depname")
    public String depname;
}
