/*
 * Carries a list of AccountMoney records together with three totals named for week, month and
 * year, all bound by fastjson from the matching keys.
 */
package com.elranex.minioa.entity.account;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;

import java.util.List;

public class AccountMoneyData extends NetDataBaseEntity {
	/**
	 * The totals are float, while each AccountMoney amount is a double.
	 */
	@JSONField(name = "weektotal")
	public float weektotal;

	@JSONField(name = "monthtotal")
	public float monthtotal;

	@JSONField(name = "yeartotal")
	public float yeartotal;

	@JSONField(name = "list")
	public List<AccountMoney> list;
	
}
