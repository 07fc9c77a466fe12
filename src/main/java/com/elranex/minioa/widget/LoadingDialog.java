/*
 * Builds a modal progress dialog entirely in code. The constructor removes the title bar, installs
 * the panel returned by createContentView, clears the window background so only the rounded panel
 * shows, and stops touches outside from dismissing it. The panel is a vertical stack of an
 * indeterminate spinner above a text label, with every size given in dp and scaled by the screen
 * density.
 */
package com.elranex.minioa.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 网络请求时显示的加载框：屏幕中间半透明的圆角黑框，里面是转圈和“加载中...”，点外面不消失。
 */
public class LoadingDialog extends Dialog {

	public LoadingDialog(Context context) {
		super(context);
		// requestWindowFeature has to run before setContentView, because the platform rejects
		// feature requests once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(createContentView(context));
		Window window = getWindow();
		if (window != null) {
			// Without a transparent window background, the default dialog frame would show around
			// the rounded corners of the panel.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			window.setDimAmount(0.2f);
		}
		setCanceledOnTouchOutside(false);
	}

	private LinearLayout createContentView(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// Sizes are dp multiplied by density. For example, at density 3 the 20dp padding becomes
		// 60px and the 120dp minimum width becomes 360px.
		int padding = (int) (20 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		layout.setMinimumWidth((int) (120 * density));
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#99000000"));
		bg.setCornerRadius(8 * density);
		layout.setBackground(bg);

		ProgressBar progressBar = new ProgressBar(context);
		progressBar.setIndeterminate(true);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		textView.setPadding(0, (int) (10 * density), 0, 0);
		layout.addView(textView);
		return layout;
	}
}
