/*
 * Holds one bookkeeping record that fastjson fills from JSON, with each public field mapped to the
 * key in its annotation and the two dates parsed with their own patterns.
 */
package com.elranex.minioa.entity.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.Date;

/**
 * 记账数据实体
 */
public class AccountMoney extends NetDataBaseEntity {
	@JSONField(name = "_id")
	public int id;

	@JSONField(name = "typeid")
	public int typeid;

	@JSONField(name = "typename")
	public String typename;

	/**
	 * The yyyy-MM-dd pattern gives this date day precision only, with no time of day.
	 */
	@JSONField(name = "eventdate", format = "yyyy-MM-dd")
	public Date eventdate;

	@JSONField(name = "money")
	public double money;

	/**
	 * Unlike eventdate, this date is parsed down to hours, minutes and seconds.
	 */
	@JSONField(name = "adddate", format = "yyyy-MM-dd HH:mm:ss")
	public Date adddate;

	@JSONField(name = "noteid")
	public int noteid;

	@JSONField(name = "comment")
	public String comment;

	/**
	 * 两条记账信息是否相等（只通过信息ID判断）
	 */
	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}
		AccountMoney accountMoney = (AccountMoney) o;
		// Only id decides equality, so two records with different amounts or dates but the same id
		// compare equal.
		return id == accountMoney.id;
	}

}
