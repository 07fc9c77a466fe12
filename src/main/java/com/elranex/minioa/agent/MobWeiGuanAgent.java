/*
 * Turns on uncaught-exception catching in the MobclickAgent analytics library, whatever arguments
 * are passed.
 */
package com.elranex.minioa.agent;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

public class MobWeiGuanAgent {

	public static void setDebugMode(Context context, boolean isLive) {
		MobclickAgent.setCatchUncaughtExceptions(true);
	}
}
