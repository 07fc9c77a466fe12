/*
 * Holds the tags fastjson reads from the JSON key "list"; the field stays null when that key is
 * absent.
 */
package com.elranex.minioa.entity.lifetank;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class LifeTankTagList extends NetDataBaseEntity {

    @JSONField(name="list")
    public List<LifeTankTag> list;
}
