/*
 * Plain data for one image span: start and end offsets, two URL strings, an img string and a float
 * wh.
 */
package com.elranex.minioa.entity;

public class ImageClickSpanItem extends NetDataBaseEntity
{
	public int spanStart;
	public int spanEnd;
	public String url;
	public String originalUrl;
	public String img;
	public float wh;
}
