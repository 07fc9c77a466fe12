/*
 * Plays a birthday greeting when today matches the logged-in user's birthday. DbHelper stores the
 * date of the last greeting under one key. After a two-second Timer delay, a Handler does the
 * chosen action: the first call on a given day opens FlyBlissActivity, and later calls that day
 * only show a candle popup. Tapping the candle closes it and plays the animation again.
 * setCandlePop can also be called directly, and it builds at most one popup at a time.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.FlyBlissActivity;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class MessageBanner {
	private Activity activity;

	public MessageBanner(Activity act) {
		activity = act;
	}

	/**
	 * 祝你生日快乐
	 */
	public void happyBirthDay(final LinearLayout containerLinerlayout) {
		String birthy = getUsersInfoUtil().getLoginUser().birthday;
		if (birthy == null || birthy.length() == 0) {
			return;
		}
		Date date = new Date();
		String dateStr = DateUtil.toShortDateString(date);
		// Both strings are compared from their fifth character on, so the first four characters
		// are ignored. A birthday shorter than four characters throws here.
		String date1 = birthy.substring(4);
		String date2 = dateStr.substring(4);

		String key = "birthyday_candle";
		if (date1.equals(date2)) {
			final int play;
			String value = DbHelper.getValue(activity, key);
			// 同一天只点生句蜡烛
			if (value.equals(dateStr)) {
				play = 1;
			} else {
				play = 0;
			}
			// Today is stored after being read, so any later call on the same day sees a match and
			// gets play 1.
			DbHelper.setValue(activity, key, dateStr);
			// The Handler is tied to the calling thread's looper. It brings the Timer's background
			// callback back onto that thread to start activities and show the popup.
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					if (play == 0) {
						playBirthyDayAni();
					} else if (play == 1) {
						setCandlePop(containerLinerlayout);
					}
				}
			};
			Timer timer = new Timer();
			TimerTask task = new TimerTask() {
				@Override
				public void run() {
					Message message = new Message();
					handler.sendMessage(message);
				}
			};
			timer.schedule(task, 2 * 1000);
		}
	}

	private static UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}

	private void playBirthyDayAni() {
		Intent intent = new Intent(activity, FlyBlissActivity.class);
		intent.putExtra("type", FlyBlissActivity.FLY_TYPE_BIRTHDAY);
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
		activity.startActivity(intent);
	}

	private PopupWindow candlePopupWindow = null;

	public void setCandlePop(final LinearLayout containerLinerlayout) {
		// Only one popup is built while a popup exists. It is reset to null when dismissed, which
		// lets a later call show it again.
		if (candlePopupWindow == null) {
			LinearLayout view = new LinearLayout(activity);
			view.setBackgroundResource(R.color.transparent);

			view.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (candlePopupWindow != null) {
						candlePopupWindow.dismiss();
						candlePopupWindow = null;
					}
					playBirthyDayAni();
				}
			});
			Bitmap bitmap = BitmapFactory.decodeResource(
					activity.getResources(), R.drawable.candle_out);
			int candleWidth = FlyBlissActivity.CANDLE_WIDTH;
			int candleHeight = FlyBlissActivity.CANDLE_HEIGHT;
			float scale = FlyBlissActivity.CANDLE_SCALE;
			int w = (int) (DensityUtil.dip2px(activity, candleWidth) * scale);
			int h = (int) (DensityUtil.dip2px(activity, candleHeight) * scale);
			Bitmap newBitmap = ThumbnailUtils.extractThumbnail(bitmap, w, h);
			// The full-size decoded bitmap is freed once the scaled copy exists.
			bitmap.recycle();

			ImageView img = new ImageView(activity);
			img.setImageBitmap(newBitmap);
			view.addView(img);
			candlePopupWindow = new PopupWindow(view, LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT, true);
			candlePopupWindow.setFocusable(false);

			int sw = activity.getWindowManager().getDefaultDisplay().getWidth();
			int location[] = new int[2];
			containerLinerlayout.getLocationOnScreen(location);
			// The candle sits 50dp in from the right edge. For example, with a 1080px screen, w of
			// 120 and a density of 3, x = 1080 - 120 - 150 = 810.
			int x = sw - w - DensityUtil.dip2px(activity, 50);
			int statusBarHeightOffset = 0;
			// On KitKat and later, the status bar height is added to the y position.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				statusBarHeightOffset = FuncUtil.getStatusBarHeight(activity);
			}
			int offsetY = DensityUtil.dip2px(activity, 10);
			// The popup is drawn 10dp above the container's top on screen.
			int y = location[1] - offsetY + statusBarHeightOffset;
			candlePopupWindow.showAtLocation(containerLinerlayout,
					Gravity.NO_GRAVITY, x, y);
		}
	}
}
