package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class Todo extends NetDataBaseEntity {

    //#对应javabean属性名
    @JSONField(name = "id")
    public int id;
    @JSONField(name = "content")
    public String content;

}
