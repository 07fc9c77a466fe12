/*
 * Team settings returned by the server, filled either by fastjson through the @JSONField names or
 * by the JSON-wrapper constructor.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;

public class TeamSetting  extends NetDataBaseEntity
{

	@JSONField(name="truename")
	public String truename = "";
	
	@JSONField(name="product")
	public String product = "";
	
	@JSONField(name="productver")
	public String productver = "";
	
	
	@JSONField(name="appraise1")
	public int appraise1 = 0; // 0:开放  1：关闭

	@JSONField(name="appraise2")
	public int appraise2 = 0;

	@JSONField(name="notify")
	public int notify = 0;

	@JSONField(name="usually")
	public int usually = 0;

	@JSONField(name="testingwaterstype")
	public int testingwaterstype = 0;

	@JSONField(name="wateredcount")
	public int wateredcount = 0;	
	
	
	public TeamSetting(JSON json)
	{
		// A null wrapper leaves every field at its initializer, so callers get zeros and empty
		// strings rather than an exception.
		if(json == null)return;
		
		this.appraise1 = json.getInt("appraise1");
		this.appraise2 = json.getInt("appraise2");
		this.notify = json.getInt("notify");
		this.usually = json.getInt("usually");
		this.testingwaterstype = json.getInt("testingwaterstype");
		this.wateredcount = json.getInt("wateredcount");
		
		// These are the only strings read here, each with an empty fallback; truename is not read
		// on this path and stays empty.
		this.product = json.getString("product","");
		this.productver = json.getString("productver","");
	}
	
	public TeamSetting()
	{
		
	}
}
