/*
 * Response entity carrying a single help text read from the help key.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

public class GjpHelper extends NetDataBaseEntity
{
	@JSONField(name = "help")
	public String help;
}
