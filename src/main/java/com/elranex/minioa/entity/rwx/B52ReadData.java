/*
 * Wraps a JSON reply whose list key holds B52ReadItem entries, bound by fastjson.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class B52ReadData extends NetDataBaseEntity {

    @JSONField(name = "list")
    public List<B52ReadItem> list;

}
