/*
 * Adds no behaviour of its own; the constructor only hands the Activity to MessageBanner.
 */
package com.elranex.minioa.util;

import android.app.Activity;

/**
 * 主界面的生日祝福：生日当天第一次进入播放祝福动画，之后显示可点击的蜡烛。
 * 行为都在MessageBanner里，主界面以帮助视图（R.id.heipview，LinearLayout）定位蜡烛。
 */
public class BirthdayCandleBanner extends MessageBanner {

	public BirthdayCandleBanner(Activity act) {
		super(act);
	}
}
