/*
 * Carries a tag attached to a bbs post: its own row id, the id of the tag it points to, and the
 * tag text.
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class LifeTankTagForBBS extends NetDataBaseEntity {

    @JSONField(name = "_id")
    public int id;
    @JSONField(name = "tagid")
    public int tagid;
    @JSONField(name = "tag")
    public String tag;

    @Override
    public boolean equals(Object o) {
        if(o == null)
            return false;

        // Equality uses tagid rather than id, so two entries naming the same tag match even with
        // different row ids.
        return ((LifeTankTagForBBS)o).tagid == this.tagid;
    }
}
