/*
 * A Statuses entry of the Archives category that also carries uid, touid and up to nine image URLs
 * in three sizes as flat JSON fields. setPicList turns raw picture paths into absolute URLs and
 * builds thumbnail, middle and original variants into the inherited lists. It then copies the
 * first nine entries of each list into the numbered fields. Parceling extends the parent's format
 * by appending uid and touid, and both constructors set the category after super runs.
 */
package com.elranex.minioa.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class StatusesUpgradeToArchives extends Statuses
{
	@JSONField(name="uid")
	public int uid = 0;
	@JSONField(name="touid")
	public int touid = 0;
	
	//--------------图片尺寸--------------
	@JSONField(name="thumbnail_pic")
	public String thumbnail_pic = "";// 小图
	/**
	 * The numbered fields hold images at positions 1 to 8; the unnumbered field holds position 0.
	 */
	@JSONField(name="thumbnail_pic1")
	public String thumbnail_pic1 = "";
	@JSONField(name="thumbnail_pic2")
	public String thumbnail_pic2 = "";
	@JSONField(name="thumbnail_pic3")
	public String thumbnail_pic3 = "";
	@JSONField(name="thumbnail_pic4")
	public String thumbnail_pic4 = "";
	@JSONField(name="thumbnail_pic5")
	public String thumbnail_pic5 = "";
	@JSONField(name="thumbnail_pic6")
	public String thumbnail_pic6 = "";
	@JSONField(name="thumbnail_pic7")
	public String thumbnail_pic7 = "";
	@JSONField(name="thumbnail_pic8")
	public String thumbnail_pic8 = "";
	
	@JSONField(name="bmiddle_pic")
	public String bmiddle_pic = "";// 中等图片
    @JSONField(name="bmiddle_pic1")
	public String bmiddle_pic1 = "";
    @JSONField(name="bmiddle_pic2")
	public String bmiddle_pic2 = "";
    @JSONField(name="bmiddle_pic3")
	public String bmiddle_pic3 = "";
    @JSONField(name="bmiddle_pic4")
	public String bmiddle_pic4 = "";
    @JSONField(name="bmiddle_pic5")
	public String bmiddle_pic5 = "";
    @JSONField(name="bmiddle_pic6")
	public String bmiddle_pic6 = "";
    @JSONField(name="bmiddle_pic7")
	public String bmiddle_pic7 = "";
    @JSONField(name="bmiddle_pic8")
	public String bmiddle_pic8 = "";
 		
	@JSONField(name="original_pic")
	public String original_pic = "";// 原始图片
	@JSONField(name="original_pic1")
	public String original_pic1 = "";// 原始图片
    @JSONField(name="original_pic2")
	public String original_pic2 = "";// 原始图片
    @JSONField(name="original_pic3")
	public String original_pic3 = "";// 原始图片
    @JSONField(name="original_pic4")
	public String original_pic4 = "";// 原始图片
    @JSONField(name="original_pic5")
	public String original_pic5 = "";// 原始图片
    @JSONField(name="original_pic6")
	public String original_pic6 = "";// 原始图片
    @JSONField(name="original_pic7")
	public String original_pic7 = "";// 原始图片
    @JSONField(name="original_pic8")
	public String original_pic8 = "";// 原始图片
	//--------------图片尺寸--------------
    public StatusesUpgradeToArchives(){
    	super();
    	// Set after super() so it replaces any category the parent constructor may have assigned.
    	this.category = Category.Archives;
    }
	public StatusesUpgradeToArchives(Parcel in){
		// Must read in the same order that writeToParcel writes: the parent's fields first, then
		// uid, then touid. Any change to one side has to be mirrored in the other.
		super(in);
		uid = in.readInt();
		touid = in.readInt();
		this.category = Category.Archives;
	}
	@Override
	public void setPicList(String pics)
	{
		// Passes the string and a comma separator to StringUtils.parseStringBySignToList, then
		// delegates the resulting list to the list overload.
		setPicList(StringUtils.parseStringBySignToList(pics, ","));
	}
	@Override
	public void setPicList(List<String> pics)
	{
		// New lists are created on each call, so a second call replaces the earlier results
		// instead of appending to them.
		thumbnail_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();
		for (int i = 0; i < ListUtils.getSize(pics); i++) {
			String url = pics.get(i);
			if (!url.contains("http://") && !url.contains("https://")) {
				url = FuncUtil.getImageYunPath()+url;
				pics.set(i, url);
			}
			String afterUrl = url;
			String beforeUrl = url;
			// Without a '!' suffix, for example host/a.jpg, the thumbnail becomes host/a.jpg!140,
			// the middle becomes host/a.jpg!300 and the original stays host/a.jpg. With a suffix,
			// for example host/a.jpg!200, the thumbnail and middle both keep host/a.jpg!200 and
			// the original is cut to host/a.jpg.
			if (!url.contains("!")) {
				afterUrl = url+"!"+"140";//默认加140 [小图 中大图  原图]
				beforeUrl = url;
				url = url+"!"+"300";//大图
			}else {
				beforeUrl = url.substring(0,url.indexOf("!"));
			}
			thumbnail_pics.add(afterUrl);
			bmiddle_pics.add(url);
			original_pics.add(beforeUrl);			
		}
		updateThumbnail_pic(thumbnail_pics);
		updateBmiddle_pic(bmiddle_pics);
		updateOriginal_pic(original_pics);
	}
	/**
	 * Copies positions 0 to 8 into the numbered fields and ignores any further entries. Fields
	 * past the list's length keep whatever they held before.
	 */
	private void updateThumbnail_pic(List<String> pics)
	{
		int len = ListUtils.getSize(pics);
		if(len>0)
			thumbnail_pic = pics.get(0);
		if(len>1)
			thumbnail_pic1 = pics.get(1);
		if(len>2)
			thumbnail_pic2 = pics.get(2);
		if(len>3)
			thumbnail_pic3 = pics.get(3);
		if(len>4)
			thumbnail_pic4 = pics.get(4);
		if(len>5)
			thumbnail_pic5 = pics.get(5);
		if(len>6)
			thumbnail_pic6 = pics.get(6);
		if(len>7)
			thumbnail_pic7 = pics.get(7);
		if(len>8)
			thumbnail_pic8 = pics.get(8);
	}
	/**
	 * Uses the same position mapping as updateThumbnail_pic, applied to the middle-size URLs.
	 */
	private void updateBmiddle_pic(List<String> pics)
	{
		int len = ListUtils.getSize(pics);
		if(len>0)
			bmiddle_pic = pics.get(0);
		if(len>1)
			bmiddle_pic1 = pics.get(1);
		if(len>2)
			bmiddle_pic2 = pics.get(2);
		if(len>3)
			bmiddle_pic3 = pics.get(3);
		if(len>4)
			bmiddle_pic4 = pics.get(4);
		if(len>5)
			bmiddle_pic5 = pics.get(5);
		if(len>6)
			bmiddle_pic6 = pics.get(6);
		if(len>7)
			bmiddle_pic7 = pics.get(7);
		if(len>8)
			bmiddle_pic8 = pics.get(8);
	}
	private void updateOriginal_pic(List<String> pics)
	{
		int len = ListUtils.getSize(pics);
		if(len>0)
			original_pic = pics.get(0);
		if(len>1)
			original_pic1 = pics.get(1);
		if(len>2)
			original_pic2 = pics.get(2);
		if(len>3)
			original_pic3 = pics.get(3);
		if(len>4)
			original_pic4 = pics.get(4);
		if(len>5)
			original_pic5 = pics.get(5);
		if(len>6)
			original_pic6 = pics.get(6);
		if(len>7)
			original_pic7 = pics.get(7);
		if(len>8)
			original_pic8 = pics.get(8);
	}
	@Override
	public void writeToParcel(Parcel dest, int arg1)
	{
		// The parent's data goes first so that the Parcel constructor, which calls super(in)
		// before reading uid and touid, finds each value where it expects it.
		super.writeToParcel(dest, arg1);
		dest.writeInt(uid);
		dest.writeInt(touid);
	}
	/**
	 * The declared type is Statuses, and createFromParcel builds a StatusesUpgradeToArchives, so uid,
	 * touid and category 12 are restored through this creator.
	 */
	public static final Parcelable.Creator<Statuses> CREATOR = new Parcelable.Creator<Statuses>() {
		public StatusesUpgradeToArchives[] newArray(int size)
		{
			return new StatusesUpgradeToArchives[size];
		}
		public Statuses createFromParcel(Parcel in)
		{			
			return new StatusesUpgradeToArchives(in);
		}
	};
}
