/*
 * Holds one decoded list entry: the JSON key departmentid fills did, alongside a name, an integer
 * rate and two counts.
 */
package com.elranex.minioa.entity.todo;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

public class ToDoTJByDidItem extends NetDataBaseEntity {
    //#对应javabean属性名
    @JSONField(name = "departmentid")
    public int did;
    @JSONField(name = "name")
    public String name;
    @JSONField(name = "rate")
    public int rate;
    @JSONField(name = "membercount")
    public int membercount;
    @JSONField(name = "deptcount")
    public int deptcount;

}
