/*
 * Home-screen widget provider for a personal schedule list. onUpdate and the schedule-update
 * broadcast build the same RemoteViews: an add button wired to a broadcast back to this provider,
 * and a list backed by PersonSchduleAppWidgetListService. When the add broadcast arrives,
 * onReceive opens the schedule screen for today's date. The other lifecycle callbacks only call
 * the base class.
 */
package com.elranex.minioa.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.util.DateUtil;

import java.util.Date;

public class PersonSchduleAppWidget extends AppWidgetProvider {

	/**
	 * Action carried by the add button's PendingIntent and matched again in onReceive.
	 */
	public static final String APPWIDGET_ADD = "com.weiguan.addpersonsdule";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		RemoteViews views = new RemoteViews(context.getPackageName(),
				R.layout.view_personschedule_appwidget);
		views.setOnClickPendingIntent(R.id.add,
				getPendingIntent(context, APPWIDGET_ADD));

		Intent intent = new Intent(context, PersonSchduleAppWidgetListService.class);
		views.setRemoteAdapter(R.id.schdule, intent);
		// The same layout is applied to every id passed in.
		appWidgetManager.updateAppWidget(appWidgetIds, views);

	}

	/**
	 * An explicit broadcast to this provider. FLAG_INCLUDE_STOPPED_PACKAGES lets it reach the app
	 * even while the app is stopped. Request code 0 and no flags mean that calls with the same
	 * action match the same PendingIntent.
	 */
	private PendingIntent getPendingIntent(Context context, String str) {
		Intent intent = new Intent(context, PersonSchduleAppWidget.class);
		intent.setAction(str);
		intent.setFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
		return PendingIntent.getBroadcast(context, 0, intent, 0);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (APPWIDGET_ADD.equals(intent.getAction())) {
			Intent i = new Intent();
			// The target is named by package and class strings, which must match the real
			// activity.
			i.setComponent(new ComponentName("com.elranex.minioa",
					"com.elranex.minioa.ui.ScheduleActivity"));
			i.putExtra("date",
					DateUtil.formatDate("yyyy年MM月dd日", new Date()));
			// NEW_TASK is required because a receiver's context is not an activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		} else if(Constants.RECEIVED_SCHDULE_UPDATE.equals(intent.getAction())) {
			RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.view_personschedule_appwidget);
			views.setOnClickPendingIntent(R.id.add, getPendingIntent(context, APPWIDGET_ADD));
			Intent intent1 = new Intent(context, PersonSchduleAppWidgetListService.class);
			views.setRemoteAdapter(R.id.schdule,intent1);
			
			AppWidgetManager awm = AppWidgetManager.getInstance(context);
			ComponentName componentName = new ComponentName(context, PersonSchduleAppWidget.class);
			// Pushes the new views to every instance of this provider, then tells each list to
			// refetch its data from the factory.
			awm.updateAppWidget(componentName, views);
			awm.notifyAppWidgetViewDataChanged(awm.getAppWidgetIds(componentName), R.id.schdule);
			
		}
		// Runs for every action, so the base class still routes the standard widget broadcasts to
		// the callbacks below.
		super.onReceive(context, intent);
	}

	@Override
	public void onDeleted(Context context, int[] appWidgetIds) {
		super.onDeleted(context, appWidgetIds);
	}

	@Override
	public void onDisabled(Context context) {
		super.onDisabled(context);
	}

	@Override
	public void onEnabled(Context context) {
		super.onEnabled(context);
	}

	@Override
	public void onAppWidgetOptionsChanged(Context context,
			AppWidgetManager appWidgetManager, int appWidgetId,
			Bundle newOptions) {
		super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId,
				newOptions);
	}

	@Override
	public void onRestored(Context context, int[] oldWidgetIds,
			int[] newWidgetIds) {
		super.onRestored(context, oldWidgetIds, newWidgetIds);
	}
}
