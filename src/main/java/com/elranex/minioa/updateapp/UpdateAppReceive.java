/*
 * Starts an APK download when a broadcast carries url, path and name extras, passing all three
 * unchanged to DownLoadAPKService.downLoad_n.
 */
package com.elranex.minioa.updateapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elranex.minioa.Service.DownLoadAPKService;
import com.elranex.minioa.util.StringUtils;

/**
 * 收到升级下载请求（与Upgrade发出的下载Intent相同的url、path、name）后开始下载新版本，
 * 下载完成由DownLoadAPKService打开安装界面。
 */
public class UpdateAppReceive extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String url = intent.getStringExtra("url");
		String path = intent.getStringExtra("path");
		String name = intent.getStringExtra("name");
		// A missing or empty extra drops the broadcast silently; nothing is downloaded or
		// reported.
		if (StringUtils.IsNullOrEmpty(url) || StringUtils.IsNullOrEmpty(path) || StringUtils.IsNullOrEmpty(name)) {
			return;
		}
		new DownLoadAPKService(context).downLoad_n(url, path, name);
	}
}
