/*
 * Picture entry read by fastjson: an id plus the imgurl and imgurlorg URL strings.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

public class PictureInfo implements Serializable
{

	private static final long serialVersionUID = 1L;

	@JSONField(name="id")
	public int id;
	
	@JSONField(name="imgurl")
	public String imgurl;

	@JSONField(name="imgurlorg")
	public String imgurlorg;


}
