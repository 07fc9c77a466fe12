/*
 * Reuses WeixiaoJishiLinerlayout unchanged and only passes the context through.
 */
package com.elranex.minioa.widget.StatusList;

import android.content.Context;

public class ReadListLinerlayout extends WeixiaoJishiLinerlayout  {

	public ReadListLinerlayout(Context context) {
		super(context);
	}
}
