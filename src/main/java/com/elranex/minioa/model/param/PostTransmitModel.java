/*
 * Carries the state of a post or reply being composed: flags for which editor buttons to offer,
 * limits, title, content and up to nine image URLs. Only title, content and the nine thumbnail
 * fields carry JSON names. Images go in through either setPicList overload, which keeps picList
 * and the thumbnail fields in step. picList itself is cleared and refilled rather than replaced.
 */
package com.elranex.minioa.model.param;

import com.alibaba.fastjson.annotation.JSONField;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostTransmitModel implements Serializable {
	private static final long serialVersionUID = 1L;
	
	public boolean isUsePhotoBtn = true;
	public boolean isUseExpressionBtn = true;
	public boolean isUseTitleBtn = false;
	public boolean isUseMoreBtn = false;
	public boolean isUseAtBtn = false;
	public boolean isReply = false;
	public boolean isEdit = false;
	public int parentId = 0;
	public int commentId = 0;
	public String saveDraftKey = "";
	/**
	 * Nine matches the nine thumbnail fields, thumbnail_pic through thumbnail_pic8.
	 */
	public int imageMaxCount = 9;
	public int category = 0;
	@JSONField(name = "title")
	public String title = "";
	@JSONField(name = "content")
	public String content = "";
	public String titleTypeName = "发帖";
	public String contentHintText = "内容";
	public int maxLength = 3000;
	/**
	 * The same list instance lasts for the object's life; getPicList returns it directly, so edits
	 * made through it leave the thumbnail fields unchanged.
	 */
	private List<String> picList = new ArrayList<String>();
	@JSONField(name = "thumbnail_pic")
	private String thumbnail_pic = "";
	@JSONField(name = "thumbnail_pic1")
	private String thumbnail_pic1 = "";
	@JSONField(name = "thumbnail_pic2")
	private String thumbnail_pic2 = "";
	@JSONField(name = "thumbnail_pic3")
	private String thumbnail_pic3 = "";
	@JSONField(name = "thumbnail_pic4")
	private String thumbnail_pic4 = "";
	@JSONField(name = "thumbnail_pic5")
	private String thumbnail_pic5 = "";
	@JSONField(name = "thumbnail_pic6")
	private String thumbnail_pic6 = "";
	@JSONField(name = "thumbnail_pic7")
	private String thumbnail_pic7 = "";
	@JSONField(name = "thumbnail_pic8")
	private String thumbnail_pic8 = "";

	public void setContent(String content) {
		this.content = content;
	}

	public void setPicList(String images) {
		// Null is treated as an empty string before parsing.
		images = images == null ? "" : images;
		List<String> list = StringUtils.parseStringBySignToList(images, ",");
		for (int i = 0; i < ListUtils.getSize(list); i++) {
			String str = list.get(i);
			if(!str.startsWith("http://") && !str.startsWith("https://")){
				list.set(i,FuncUtil.getImageYunPath() + str);
			}
		}
		this.setPicList(list);
	}

	/**
	 * Fills slots in list order: index 0 goes to thumbnail_pic and index 8 to thumbnail_pic8.
	 * Slots past the new size are reset to empty, so a shorter list leaves no stale thumbnails
	 * behind.
	 */
	public void setPicList(List<String> picList) {
		// Copying the entries rather than keeping the caller's list means later changes to that
		// list don't reach this object.
		this.picList.clear();
		this.picList.addAll(picList);
		// Entries past index 8 stay in picList but get no thumbnail field.
		int size = ListUtils.getSize(picList);
		setThumbnail_pic(size > 0 ? picList.get(0) : "");
		setThumbnail_pic1(size > 1 ? picList.get(1) : "");
		setThumbnail_pic2(size > 2 ? picList.get(2) : "");
		setThumbnail_pic3(size > 3 ? picList.get(3) : "");
		setThumbnail_pic4(size > 4 ? picList.get(4) : "");
		setThumbnail_pic5(size > 5 ? picList.get(5) : "");
		setThumbnail_pic6(size > 6 ? picList.get(6) : "");
		setThumbnail_pic7(size > 7 ? picList.get(7) : "");
		setThumbnail_pic8(size > 8 ? picList.get(8) : "");
	}

	/**
	 * These setters are private, so the thumbnails change only through setPicList.
	 */
	private void setThumbnail_pic(String thumbnail_pic) {
		this.thumbnail_pic = thumbnail_pic;
	}

	private void setThumbnail_pic1(String thumbnail_pic1) {
		this.thumbnail_pic1 = thumbnail_pic1;
	}

	private void setThumbnail_pic2(String thumbnail_pic2) {
		this.thumbnail_pic2 = thumbnail_pic2;
	}

	private void setThumbnail_pic3(String thumbnail_pic3) {
		this.thumbnail_pic3 = thumbnail_pic3;
	}

	private void setThumbnail_pic4(String thumbnail_pic4) {
		this.thumbnail_pic4 = thumbnail_pic4;
	}

	private void setThumbnail_pic5(String thumbnail_pic5) {
		this.thumbnail_pic5 = thumbnail_pic5;
	}

	private void setThumbnail_pic6(String thumbnail_pic6) {
		this.thumbnail_pic6 = thumbnail_pic6;
	}

	private void setThumbnail_pic7(String thumbnail_pic7) {
		this.thumbnail_pic7 = thumbnail_pic7;
	}

	private void setThumbnail_pic8(String thumbnail_pic8) {
		this.thumbnail_pic8 = thumbnail_pic8;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public List<String> getPicList() {
		return picList;
	}

	public String getThumbnail_pic() {
		return thumbnail_pic;
	}

	public String getThumbnail_pic1() {
		return thumbnail_pic1;
	}

	public String getThumbnail_pic2() {
		return thumbnail_pic2;
	}

	public String getThumbnail_pic3() {
		return thumbnail_pic3;
	}

	public String getThumbnail_pic4() {
		return thumbnail_pic4;
	}

	public String getThumbnail_pic5() {
		return thumbnail_pic5;
	}

	public String getThumbnail_pic6() {
		return thumbnail_pic6;
	}

	public String getThumbnail_pic7() {
		return thumbnail_pic7;
	}

	public String getThumbnail_pic8() {
		return thumbnail_pic8;
	}

	public String getTitle() {
		return title;
	}

}
