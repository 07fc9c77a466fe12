package com.elranex.minioa.util;

import android.content.Context;

import com.elranex.minioa.dao.common.UIHelper;

/**
 * 短提示
 */
public class ToastUtils {

	public static void showMessage(Context context, String msg) {
		UIHelper.ToastMessage(context, msg);
	}

	public static void showMessage(Context context, int resId) {
		UIHelper.ToastMessage(context, resId);
	}
}
