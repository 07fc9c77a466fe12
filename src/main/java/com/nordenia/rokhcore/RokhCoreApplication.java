/*
 * Stores the application Context in a static field from onCreate on, so code without a Context of
 * its own can reach it through getAppContext().
 */
package com.nordenia.rokhcore;

import android.app.Application;
import android.content.Context;

/**
 * Rokh核心的Application, 保存全局的Context供RokhManager读取资源、配置和缓存目录.
 * 宿主应用的Application继承本类即可.
 */
public class RokhCoreApplication extends Application {

	private static Context appContext = null;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = getApplicationContext();
	}

	/**
	 * 全局Context, onCreate之前为null
	 * @return
	 */
	public static Context getAppContext() {
		return appContext;
	}
}
