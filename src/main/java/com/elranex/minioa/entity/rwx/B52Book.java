/*
 * Holds one book entry bound from JSON by fastjson: an integer id and its text content.
 */
package com.elranex.minioa.entity.rwx;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class B52Book extends NetDataBaseEntity {
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "content")
    public String content;
}
