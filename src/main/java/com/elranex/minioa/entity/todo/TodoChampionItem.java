/*
 * Holds a decoded member record with user identity, mobile, avatar, status, two department-level
 * ids and two medal values. fastjson binds each field to the JSON key named in its annotation.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class TodoChampionItem extends NetDataBaseEntity {
    //#对应javabean属性名
    @JSONField(name = "mid")
    public int mid;
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "username")
    public String username;
    @JSONField(name = "mobile")
    public String mobile;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "avatar")
    public String avatar;
    /**
     * Kept as the raw int from JSON; this class attaches no meaning to its values.
     */
    @JSONField(name = "status")
    public int status;
    @JSONField(name = "cc")
    public int cc;
    @JSONField(name = "did")
    public int did;
    @JSONField(name = "departmentlevel")
    public int departmentlevel;
    @JSONField(name = "medal1")
    public int medal1;
    @JSONField(name = "medal2")
    public int medal2;
    @JSONField(name = "did2")
    public int did2;

}
