/*
 * Holds one bulletin's title, content and id, parsed by fastjson.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class BulletinBoard extends NetDataBaseEntity {

    @JSONField(name = "title")
    public String title=null;
    @JSONField(name = "content")
    public String content=null;

    /**
     * The id comes from the JSON key "_id".
     */
    @JSONField(name = "_id")
    public int id;
}
