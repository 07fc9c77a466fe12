/*
 * Gives the widget's list a PersonSchduleAppWidgetListRemoteViewsFactory built from the
 * application context and the requesting intent.
 */
package com.elranex.minioa.appwidget;

import android.content.Intent;
import android.widget.RemoteViewsService;

public class PersonSchduleAppWidgetListService extends RemoteViewsService {

	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		return new PersonSchduleAppWidgetListRemoteViewsFactory(
				getApplicationContext(), intent);
	}
}
