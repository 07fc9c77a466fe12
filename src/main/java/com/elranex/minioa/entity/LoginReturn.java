/*
 * Holds a login outcome: uid, member and user JSON, extra module JSON, and an error string that
 * starts empty.
 */
package com.elranex.minioa.entity;

import com.elranex.minioa.dao.common.JSON;

public class LoginReturn
{
	public int uid = 0;
	public JSON memberJson =null;
	public JSON userJson = null;
	
	public String error = "";

    /**
     * 其他功能模块
     * */
    public JSON extras=null;
}
