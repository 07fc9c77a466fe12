/*
 * Converts between dp and px using the display density of the given Context.
 */
package com.elranex.minioa.util;

import android.content.Context;

/**
 * dp与px互相转换
 */
public class DensityUtil {

	/**
	 * dp转px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive values: 11dp at density 1.5 gives 16.5 +
		// 0.5, so 17px.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * px转dp（四舍五入）
	 */
	public static int px2dip(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
