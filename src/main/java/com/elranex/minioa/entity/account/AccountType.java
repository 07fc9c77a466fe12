/*
 * Holds one bookkeeping type that fastjson binds from the keys _id, name and sysid.
 */
package com.elranex.minioa.entity.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

/**
 * 记账类型实体
 */
public class AccountType extends NetDataBaseEntity {
	@JSONField(name = "_id")
	public int id;

	@JSONField(name = "name")
	public String name;

	@JSONField(name = "sysid")
	public int sysid;

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		AccountType accountType = (AccountType) o;
		// Only id decides equality; name and sysid play no part in it.
		return id == accountType.id;
	}

}
