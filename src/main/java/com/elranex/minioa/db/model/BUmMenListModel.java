/*
 * Holds a server response whose "list" JSON array fastjson parses into department records.
 */
package com.elranex.minioa.db.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class BUmMenListModel extends NetDataBaseEntity {



    @JSONField(name = "list")
    public List<BuMenInfoDbModel> list=null;

}
