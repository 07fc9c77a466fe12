/*
 * Builds a two-segment toggle from two TextViews of equal weight in a horizontal LinearLayout.
 * Each segment's click handler calls select, which rebuilds both backgrounds and text colours, and
 * then notifies the listener. mSelectedIndex is the shared state that makes a second click on the
 * current segment do nothing.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 标题栏上的左右两段切换按钮（白色边框，选中段白底绿字），默认选中左边。
 */
public class SegmentView extends LinearLayout {

	public interface onSegmentViewClickListener {
		public void onSegmentViewClick(View v, int index);
	}

	private static final int COLOR_FRAME = Color.WHITE;
	private static final int COLOR_SELECTED_TEXT = Color.parseColor("#55b342");

	/**
	 * Index 0 is the left segment and index 1 the right one. The corner rounding in select relies
	 * on there being exactly two.
	 */
	private final TextView[] mSegments = new TextView[2];
	private int mSelectedIndex = 0;
	private onSegmentViewClickListener mListener;
	private final float mDensity;

	public SegmentView(Context context) {
		this(context, null);
	}

	public SegmentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		init(context);
	}

	private void init(Context context) {
		setOrientation(HORIZONTAL);
		int padding = (int) (5 * mDensity);
		for (int i = 0; i < mSegments.length; i++) {
			TextView tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			tv.setSingleLine(true);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			tv.setPadding(padding, padding, padding, padding);
			// Copied into a final local so that the anonymous listener captures the index of this
			// loop pass.
			final int index = i;
			tv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (index == mSelectedIndex) {
						return;
					}
					select(index);
					if (mListener != null) {
						mListener.onSegmentViewClick(v, index);
					}
				}
			});
			// A width of 0 with weight 1 splits the available width evenly between the two
			// segments.
			addView(tv, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			mSegments[i] = tv;
		}
		// Applies the initial styling without calling the listener.
		select(0);
	}

	/**
	 * 设置第index段（0左，1右）的文字
	 */
	public void setSegmentText(String text, int index) {
		if (index >= 0 && index < mSegments.length) {
			mSegments[index].setText(text);
		}
	}

	public void setOnSegmentViewClickListener(onSegmentViewClickListener listener) {
		mListener = listener;
	}

	private void select(int index) {
		mSelectedIndex = index;
		float radius = 4 * mDensity;
		// The stroke is at least 1px, with density truncated first. For example, density 1.5 gives
		// 1px and density 3 gives 3px.
		int stroke = Math.max(1, (int) mDensity);
		for (int i = 0; i < mSegments.length; i++) {
			boolean selected = i == index;
			GradientDrawable bg = new GradientDrawable();
			bg.setStroke(stroke, COLOR_FRAME);
			bg.setColor(selected ? COLOR_FRAME : Color.TRANSPARENT);
			if (i == 0) {
				// Radii are x/y pairs clockwise from top-left. The left segment rounds only its
				// outer left corners, and the right segment only its right corners.
				bg.setCornerRadii(new float[] { radius, radius, 0, 0, 0, 0, radius, radius });
			} else {
				bg.setCornerRadii(new float[] { 0, 0, radius, radius, radius, radius, 0, 0 });
			}
			mSegments[i].setBackground(bg);
			mSegments[i].setTextColor(selected ? COLOR_SELECTED_TEXT : COLOR_FRAME);
		}
	}
}
