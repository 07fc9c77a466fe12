package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class UserTodo extends NetDataBaseEntity {

    //#对应javabean属性名
    @JSONField(name = "userid")
    public int userid;
    @JSONField(name = "truename")
    public String truename;
    @JSONField(name = "todolist")
    public List<Todo> todolist;

}
