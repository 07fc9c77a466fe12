/*
 * Wraps the product entries read from the JSON key list.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class ProductList extends NetDataBaseEntity {
    public void search() {

    }
    @JSONField(name = "list")
    public List<ProductItem> list;
}
