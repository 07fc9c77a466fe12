/*
 * Wraps a JSON reply with a list of B52TaskItem entries and the object found under the currentb52
 * key.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.B52CanReplyTeam;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52TaskData extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<B52TaskItem> list;

    /**
     * The currentb52 key is bound into this field, whose name differs from the key.
     */
    @JSONField(name = "currentb52")
    public B52CanReplyTeam mB52CanReplyTeam;

}
