/*
 * A vertical LinearLayout that shows a short text in red, centred, in a 40×40 box. The text
 * constructor builds the TextView, and reWriteText and getText then set and read its content.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextDrawableView extends LinearLayout{
	TextView tv = null;
	ImageView iv = null;
	public TextDrawableView(Context context) {
		super(context);
	}
	
	public TextDrawableView(Context context,String text) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
			
		tv = new TextView(context);
		tv.setText(text);
		// A setTextSize call with a single value is read in scaled pixels.
		tv.setTextSize(12);
		tv.setBackgroundColor(Color.TRANSPARENT);
		tv.setTextColor(Color.RED);
		tv.setGravity(Gravity.CENTER);
		// LayoutParams sizes are raw pixels, so the box's on-screen size changes with screen
		// density.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(40,40);
		addView(tv,layoutParams);
	}
	
	public void reWriteText(String text)
	{
		this.tv.setText(text);
	}
	
	public String getText()
	{
		return this.tv.getText().toString();
	}
}
