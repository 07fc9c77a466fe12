/*
 * A product entry carrying only the name read from the JSON key name.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class ProductItem extends NetDataBaseEntity {
    @JSONField(name = "name")
    public String name;
}
