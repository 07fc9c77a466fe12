/*
 * One row of the photo index with its sync mark; getNonSyncCount fills imageId, mark and src, and
 * syncImage writes MARK_SYNCED.
 */
package com.elranex.minioa.widget.choosephotos;

import java.io.Serializable;

/** 照片同步信息  **/
public class ImageVO implements Serializable{
	

	private static final long serialVersionUID = 8014748045947558818L;

	/** 未同步照片 **/
	public static final int MARK_NONE_SYNC=0;
	
	/** 已首传照片 **/
	public static final int MARK_SYNCED=1;

	/** 照片方向 **/
	public int ori;

	/** 照片地址 **/
	public String src;

	/** 日期/一天零点时间 **/
	public long time;

	/** 照片自增Id **/
	public long imageId;
	
	/** 照片是否同步 **/
	public int mark;
	
	public int year;

	public int month;

	public int day;
}
