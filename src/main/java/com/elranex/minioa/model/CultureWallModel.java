/*
 * Holds one culture wall album, with its year, comment count and description kept as strings and
 * its image URLs kept as a list.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 文化墙model
 * 
 */
public class CultureWallModel implements Serializable {
	private static final long serialVersionUID = 1L;
	@JSONField(name = "albumYear")
	public String albumYear;
	@JSONField(name = "albumCommentCount")
	public String albumCommentCount;
	@JSONField(name = "albumDescribe")
	public String albumDescribe;
	@JSONField(name = "albumImgUrls")
	public ArrayList<String> albumImgUrls;
}
