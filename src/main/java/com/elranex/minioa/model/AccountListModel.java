/*
 * Wraps the list of account entries that fastjson maps from the "list" key.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.List;

public class AccountListModel implements Serializable
{

    @JSONField(name = "list")
    public List<AccountModel> accountList;
}
