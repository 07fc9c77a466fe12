/*
 * Wraps the AccountType objects under the JSON key "list" so fastjson can bind the whole array
 * into one object.
 */
package com.elranex.minioa.entity.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class AccountTypeData extends NetDataBaseEntity {
	@JSONField(name = "list")
	public List<AccountType> list;
}
