/*
 * Carries one tag with its id, parent id and text as read by fastjson, and treats two tags as
 * equal when their ids match.
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class LifeTankTag extends NetDataBaseEntity {

    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "pid")
    public int pid;
    @JSONField(name = "tag")
    public String tag;

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        return ((LifeTankTag)o).id == this.id;
    }
}
