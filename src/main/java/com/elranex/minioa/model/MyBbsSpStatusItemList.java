/*
 * Response holding MyBbsSpStatusItem entries under "list"; the list starts empty, so a response
 * without that key leaves an empty list.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.ArrayList;

public class MyBbsSpStatusItemList extends NetDataBaseEntity {

    private static final long serialVersionUID = 1L;

    @JSONField(name="list")
    public ArrayList<MyBbsSpStatusItem> list = new ArrayList<MyBbsSpStatusItem>();
}
