/*
 * Collects image URL strings and ImageClickSpanItem entries in two separate lists. Each list
 * starts empty and grows only by appending through addUrl and addSpanInfo.
 */
package com.elranex.minioa.entity;

import java.util.ArrayList;

public class ImageClickSpanInfo extends NetDataBaseEntity
{
	public ArrayList<String> urls = new ArrayList<String>();
	public ArrayList<ImageClickSpanItem> infos = new ArrayList<ImageClickSpanItem>();

	public void addUrl(String value)
	{
		urls.add(value);
	}

	public void addSpanInfo(ImageClickSpanItem item)
	{
		infos.add(item);
	}
}
