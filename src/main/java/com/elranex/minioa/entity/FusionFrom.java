/*
 * Serializable holder for a sender's team name, logo and real name, filled by fastjson from the
 * teamname, logo and truename keys.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class FusionFrom implements Serializable
{
	@JSONField(name = "teamname")
	public String fromTeamName;
	@JSONField(name = "logo")
	public String logo;
	@JSONField(name = "truename")
	public String fromTrueName;

}
