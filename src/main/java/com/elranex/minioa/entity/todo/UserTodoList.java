/*
 * Wraps a decoded response whose list key holds one UserTodo per user.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class UserTodoList extends NetDataBaseEntity {
    //#对应javabean属性名
    @JSONField(name = "list")
    public List<UserTodo> list;

}
