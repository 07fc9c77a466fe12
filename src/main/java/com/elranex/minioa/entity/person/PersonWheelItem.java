/*
 * One entry whose two text fields, values and dreams, are read and written by key.
 */
package com.elranex.minioa.entity.person;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.StringUtils;

public class PersonWheelItem extends NetDataBaseEntity{
	public static String VALUES_KEY = "values";
	public static String DREAMS_KEY = "dreams";
	@JSONField(name = "values")
	public String values;
	@JSONField(name = "type")//人生计划类别 1：健康与安全 2：内心世界 3：家庭 4：人际关系 5：成长\学习 6：个人能量 7：休闲 8：工作  9:财富 10:环境
	public int type;
	@JSONField(name = "dreams")
	public String dreams;
	@JSONField(name = "_id")
	public int id;
	/**
	 * A key other than VALUES_KEY or DREAMS_KEY, or an empty field, yields an empty string; a null
	 * key throws from key.equals.
	 */
	public String getContent(String key) {
		String value  = "";
		if(key.equals(VALUES_KEY))
			value = values;
		if(key.equals(DREAMS_KEY))
			value = dreams;
		return StringUtils.IsNullOrEmpty(value) ? "" : value; 
	}
	
	/**
	 * Unknown keys are ignored.
	 */
	public void updateContent(String key,String value)
	{
		if(key.equals(VALUES_KEY))
			this.values = value;
		if(key.equals(DREAMS_KEY))
			this.dreams = value;
	}
}
