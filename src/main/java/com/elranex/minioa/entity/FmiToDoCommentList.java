/*
 * Holds a server response with a "count" value and a "list" array of FmiToDoComment.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class FmiToDoCommentList extends NetDataBaseEntity {

    @JSONField(name = "count")
    public int count;

    @JSONField(name = "list")
    public List<FmiToDoComment> list=null;

}
