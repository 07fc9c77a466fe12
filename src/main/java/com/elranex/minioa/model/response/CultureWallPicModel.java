/*
 * Serializable holder that fastjson fills from the teamid, displaybanner and banners keys; isOpen
 * and netPicStrs default to 0 and empty.
 */
package com.elranex.minioa.model.response;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class CultureWallPicModel implements Serializable{
	private static final long serialVersionUID = 1L;
	@JSONField(name ="teamid")
	public int teamId;
	@JSONField(name ="displaybanner")
	public int isOpen = 0;
	@JSONField(name ="banners")
	public String netPicStrs="";
}
