/*
 * Staff summary whose six fields, including userid and mid, are all kept as strings.
 */
package com.elranex.minioa.entity;

import com.elranex.minioa.dao.common.JSON;

public class Staff {
	public String userid;
	public String username;
	public String truename;
	public String mid;
	public String joindate;
	public String avatar;

	public Staff() {

	}

	/**
	 * Reads each field as a string by its matching JSON key.
	 */
	public Staff(JSON json) {
		this.userid = json.getString("userid");
		this.username = json.getString("username");
		this.truename = json.getString("truename");
		this.mid = json.getString("mid");
		this.joindate = json.getString("joindate");
		this.avatar = json.getString("avatar");
	}

}
