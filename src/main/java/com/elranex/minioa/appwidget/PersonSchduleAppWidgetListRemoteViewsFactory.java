/*
 * Feeds the home-screen schedule widget. onDataSetChanged restores the logged-in user, reads
 * today's TYPE_SCHEDULE entries for that user's team from the local database, and keeps only the
 * entries whose userid matches. getCount and getViewAt then render that list, one text row per
 * entry, with multi-day entries marked by their length.
 */
package com.elranex.minioa.appwidget;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.UsersInfoUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 桌面小部件的日程列表：当前用户今天的日程，从本地数据库的schedule表读取（日志页同步日程时写入）。
 */
public class PersonSchduleAppWidgetListRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * schedule表中日程的类型，计划为1
	 */
	private static final int TYPE_SCHEDULE = 0;

	private Context mContext;
	/**
	 * Replaced as a whole by onDataSetChanged, so getCount and getViewAt see either the old list
	 * or the new one, never a half-filled list.
	 */
	private List<JSON> mSchedules = new ArrayList<JSON>();

	public PersonSchduleAppWidgetListRemoteViewsFactory(Context context, Intent intent) {
		mContext = context;
	}

	@Override
	public void onCreate() {
	}

	/**
	 * 在小部件的后台线程中调用，可以直接读数据库
	 */
	@Override
	public void onDataSetChanged() {
		List<JSON> list = new ArrayList<JSON>();
		UsersInfoUtil usersInfoUtil = UIHelper.getUsersInfoUtil();
		// 小部件可能在应用未打开时刷新，先从数据库恢复登录用户
		usersInfoUtil.reLogin(mContext);
		int uid = usersInfoUtil.getLoginUser().UserID;
		// A uid of zero or less means no user is logged in, and the widget then shows an empty
		// list.
		if (uid > 0) {
			SQLiteDatabase db = DbHelper.getDB(mContext);
			try {
				// The query is by team, so the loop below drops entries that belong to other
				// members.
				List<JSON> all = DbHelper.getScheduleJsonList(db, usersInfoUtil.getLoginUser().TeamID, getToday(), TYPE_SCHEDULE);
				for (JSON json : all) {
					if (json != null && json.getInt("userid") == uid) {
						list.add(json);
					}
				}
			} finally {
				// Closed in finally, so a failing query does not leave the database open.
				DbHelper.closeDB(db);
			}
		}
		mSchedules = list;
	}

	/**
	 * 今天零点，与schedule表中sdate的存法一致
	 */
	private Date getToday() {
		Calendar calendar = Calendar.getInstance();
		// Clears the time of day, so 15:42:10.500 becomes 00:00:00.000 on the same day.
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}

	@Override
	public void onDestroy() {
		mSchedules.clear();
	}

	@Override
	public int getCount() {
		return mSchedules.size();
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews views = new RemoteViews(mContext.getPackageName(), R.layout.item_personschedule_appwidget);
		// Out-of-range positions get an empty row instead of an exception.
		if (position < 0 || position >= mSchedules.size()) {
			return views;
		}
		JSON json = mSchedules.get(position);
		String content = json.getString("content", "");
		int duration = json.getInt("duration");
		// Multi-day entries show their length: content X with duration 3 becomes X（3天）.
		if (duration > 1) {
			content = content + "（" + duration + "天）";
		}
		views.setTextViewText(R.id.content, content);
		return views;
	}

	@Override
	public RemoteViews getLoadingView() {
		// null lets the widget host use its default loading view.
		return null;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they change when the list changes.
		return false;
	}
}
