/*
 * Holds one share comment decoded by fastjson. Its id comes from the JSON key _id, and adddate is
 * parsed from text in the pattern set on its annotation.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

public class PublicTodoShareCommentItem extends NetDataBaseEntity {

    //#对应javabean属性名
    @JSONField(name="_id")
    public int id;
    @JSONField(name="userid")
    public int userid;
    @JSONField(name="truename")
    public String truename;
    @JSONField(name="avatar")
    public String avatar;
    @JSONField(format="yyyy-MM-dd HH:mm:ss",name="adddate")
    public Date adddate;
    @JSONField(name="content")
    public String content;

}
