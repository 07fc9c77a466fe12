/*
 * Combined record for one daily-report feed item: text, dates, author details, reply count, three
 * picture URL lists and nested sign-in and schedule lists. The full constructor copies the scalar
 * arguments and builds the picture lists from the optional JSON. The no-argument constructor
 * leaves every list null.
 */
package com.elranex.minioa.entity;

import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RibaoEntity {
	/**
	 * Type codes numbered 1 to 4; they are static but not final, so any code can reassign them.
	 */
	public static int STATUSES = 1;
	public static int PLAN = 2;
	public static int CHECK = 3;
	public static int SCHEDULE = 4;

	public RibaoEntity(int type, String id, String content, Date eventdate,
			Date modifydate, Date adddate, int duration, JSON json,
			String name, String avatar, String uid, int replycount, String mid,
			String tid) {
		super();
		this.type = type;
		this.id = id;
		this.content = content;
		this.eventdate = eventdate;
		this.modifydate = modifydate;
		this.adddate = adddate;
		this.duration = duration;

		this.name = name;
		this.avatar = avatar;
		this.uid = uid;
		this.replycount = replycount;
		this.mid = mid;
		this.tid = tid;

		// The picture lists start empty and are replaced by FuncUtil.getPicList results only when
		// json is non-null.
		thumbnail_pics = new ArrayList<String>();
		original_pics = new ArrayList<String>();
		bmiddle_pics = new ArrayList<String>();
		if (json != null) {
			this.thumbnail_pics = FuncUtil.getPicList(json, 9, "thumbnail_pic");
			this.original_pics = FuncUtil.getPicList(json, 9, "original_pic");
			this.bmiddle_pics = FuncUtil.getPicList(json, 9, "bmiddle_pic");
		}
		// The nested sign-in, plan and schedule lists start empty; no constructor argument fills
		// them.
		checkList = new ArrayList<SignIn>();
		planList = new ArrayList<Schedule>();
		scheduleList = new ArrayList<Schedule>();

	}

	public RibaoEntity() {

	}

	public String id;
	public String mid;
	public int type;
	public String name;
	public String avatar;

	public String content;

	public Date eventdate;

	public Date modifydate;

	public Date adddate;

	public int duration;

	public String tid;
	public String uid;
	public int replycount;

	public List<String> thumbnail_pics;
	public List<String> original_pics;
	public List<String> bmiddle_pics;

	public List<SignIn> checkList;
	public List<Schedule> planList;
	public List<Schedule> scheduleList;

}
