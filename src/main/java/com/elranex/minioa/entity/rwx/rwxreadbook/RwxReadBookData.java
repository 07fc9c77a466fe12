/*
 * Holds a decoded response with the deps and mems lists, which fastjson fills from those JSON
 * keys, plus a lookup map keyed by Integer.
 */
package com.elranex.minioa.entity.rwx.rwxreadbook;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.HashMap;
import java.util.List;

public class RwxReadBookData extends NetDataBaseEntity {
    @JSONField(name = "deps")
    public List<RwxReadBookDep> deps;
    @JSONField(name = "mems")
    public List<RwxReadBookMember> members;

    /**
     * Unlike the two lists, it has no JSONField annotation; each Integer key maps to a list of
     * members.
     */
    public HashMap<Integer, List<RwxReadBookMember>> hashMapMember;
}
