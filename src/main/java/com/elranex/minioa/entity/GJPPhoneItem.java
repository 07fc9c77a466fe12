/*
 * Response entity carrying one phone number, read from the phonenum key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class GJPPhoneItem extends NetDataBaseEntity
{
	@JSONField(name = "phonenum")
	public String phone;

}
