/*
 * Comment on a public habit that fastjson fills from the same-named keys; level is kept as a plain
 * int, and its values are never checked here.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

/**
 * 公开习惯上的一条留言：标题、内容，level为1表示推荐
 */
public class PublicTodoComment extends NetDataBaseEntity {
    @JSONField(name = "title")
    public String title;
    @JSONField(name = "content")
    public String content;
    @JSONField(name = "level")
    public int level;
}
