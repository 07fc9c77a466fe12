/*
 * Signed-in user profile that can be filled either by fastjson through its JSONField names or by
 * hand from a project JSON object through the constructors. Both JSON constructors run jsonToUser,
 * which copies every listed field except password from the JSON. The two-argument form stores the
 * given password first, and jsonToUser never touches it afterwards.
 */
package com.elranex.minioa.entity;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.dao.common.JSON;

import java.io.Serializable;

public class User implements Serializable
{
	/**
	 * Fixed at 1L so serialized instances stay readable as long as this value is unchanged.
	 */
	private static final long serialVersionUID = 1L;

	@JSONField(name = "uid")
	public int uid = 0;

	@JSONField(name = "username")
	public String username = "";

	@JSONField(name = "password")
	public String password = "";

	@JSONField(name = "avatar")
	public String avatar = "";

	@JSONField(name = "mobile")
	public String mobile = "";
	
	@JSONField(name = "truename")
	public String truename="";
	
	@JSONField(name = "qq")
	public String qq="";
	
	@JSONField(name = "birthday")
	public String birthday="";
	
	@JSONField(name = "create_tm")
	public String create_tm="";
	
	@JSONField(name = "bindtype")
	public String bindtype = "";

	@JSONField(name = "gjpusertype")
	public int gjpusertype = 0 ;
	
	/**
	 * Fields from email down have no initializer, so the default constructor leaves their strings
	 * null and their ints 0.
	 */
	@JSONField(name = "email")
	public String email;

	@JSONField(name = "todoid")
	public int todoid;
	
	@JSONField(name = "b52floor")
	public int b52floor;
	
	@JSONField(name = "gjpreguser")
	public int gjpreguser;
	
	@JSONField(name = "bbsspwarningid")
	public String bbsspwarningid;
	
	@JSONField(name = "bbsspwarningmsg")
	public String bbsspwarningmsg;
	
	@JSONField(name = "iszskhcharge")
	public int iszskhcharge;
	
	@JSONField(name = "bbsspbuy")
	public String bbsspbuy;
	
	@JSONField(name = "bbssporder")
	public String bbssporder;
	
	@JSONField(name = "resetps")
	public int resetps;
	
	@JSONField(name = "productname")
	public String productname;
	
	public User()
	{}

	/**
	 * password stays at its empty-string default on this path.
	 */
	public User(JSON json)
	{
		jsonToUser(json);
	}
	
	public User(JSON json,String password)
	{
		// super() only runs Object's constructor, and field initializers have already run, so the
		// password assignment overwrites the empty-string default.
		super();
		this.password = password;
		jsonToUser(json);
	}
	
	/**
	 * Each getString or getInt result replaces the field's initializer, so what a missing key
	 * yields depends on the JSON class.
	 */
	private void jsonToUser(JSON json)
	{
		this.uid = json.getInt("uid");
		this.username =json.getString("username");
		this.avatar =json.getString("avatar");
		this.mobile = json.getString("mobile");
		this.truename = json.getString("truename");
		this.qq = json.getString("qq");
		this.birthday = json.getString("birthday");
		this.create_tm = json.getString("create_tm");
		this.bindtype = json.getString("bindingtype");
		this.gjpusertype = json.getInt("gjpusertype");
		this.email = json.getString("email");
		this.todoid = json.getInt("todoid");
		this.b52floor = json.getInt("b52floor");
		this.gjpreguser = json.getInt("gjpreguser");
		this.bbsspwarningid = json.getString("bbsspwarningid");
		this.bbsspwarningmsg = json.getString("bbsspwarningmsg");
		this.iszskhcharge = json.getInt("iszskhcharge");
		this.bbsspbuy = json.getString("bbsspbuy");
		this.bbssporder = json.getString("bbssporder");
		this.resetps = json.getInt("resetps");
		this.productname = json.getString("productname");		
	}
}
