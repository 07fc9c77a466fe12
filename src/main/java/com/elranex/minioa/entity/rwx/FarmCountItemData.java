/*
 * Wraps a JSON reply whose list key holds FarmCountItem entries.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class FarmCountItemData extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<FarmCountItem> list;
}
