/*
 * Serializable group of photos for one day, built by ImageBiz.getDateList with the day's midnight
 * time, its month start, formatted date and week, and that day's photos.
 */
package com.elranex.minioa.widget.choosephotos;

import java.io.Serializable;
import java.util.ArrayList;

/** 按日期分组照片对象 **/
public class DateImgTO implements Serializable{

	private static final long serialVersionUID = -8618681646110575426L;

	/** 照片数量 */
	public int count;

	/** 日期 */
	public String date;

	/** 日期对应的时间 */
	public long dateTime;

	/** 一个月零点时间 */
	public long monthTime;

	/** 需要展现的星期 */
	public String week;

	/** 照片列表 */
	public ArrayList<ImgTO> imgList;

	/** 需要展现的照片数 */
	public String photoCount;

	public DateImgTO() {
		// The list starts empty so it is never null, although getDateList replaces it with the
		// grouped list.
		imgList = new ArrayList<ImgTO>();
	}

}
