/*
 * Holds one quick-reply entry parsed from JSON and turns its comma-separated images string into
 * full image URLs by prefixing FuncUtil.getImageYunPath(). The full-size list and the suffixed
 * list are each built on first request and then cached, so later changes to images are not
 * reflected in either.
 */
package com.elranex.minioa.model;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class QuickReplay extends NetDataBaseEntity {
	@JSONField(name = "_id")
	public int id;
	@JSONField(name = "teamid")
	public int tid;
	@JSONField(name = "title")
	public String title;
	@JSONField(name = "sortorder")
	public int sortorder;
	@JSONField(name = "images")
	public String images;
	@JSONField(name = "content")
	public String content;
	/**
	 * Cache for getMidImages; null means it has not been built yet.
	 */
	private List<String> midImages = null;
	private List<String> orgImages = null;

	/**
	 * Example: images "a.jpg,b.jpg" yields [prefix + "a.jpg", prefix + "b.jpg"], where prefix is
	 * the value of getImageYunPath at first call.
	 */
	public List<String> getImagePath() {
		if (orgImages == null) {
			List<String> list = StringUtils.parseStringBySignToList(images, ",");
			String imagePath = FuncUtil.getImageYunPath();
			orgImages = new ArrayList<String>();
			for (String imageName : list) {
				orgImages.add(imagePath + imageName);
			}
		}
		return orgImages;
	}

	/**
	 * Same as getImagePath, but each URL also gets the "!300" suffix; the two caches are filled
	 * independently.
	 */
	@Override
	public List<String> getMidImages() {
		if (midImages == null) {
			List<String> list = StringUtils.parseStringBySignToList(images, ",");
			String imagePath = FuncUtil.getImageYunPath();
			midImages = new ArrayList<String>();
			for (String imageName : list) {
				midImages.add(imagePath + imageName + "!300");
			}
		}
		return midImages;
	}
}
