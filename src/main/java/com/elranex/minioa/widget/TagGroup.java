/*
 * Shows a list of strings as clickable tags laid out by FlowLayout. setTags clears the children
 * and adds one TagView per string. TagView is an inner class, so its click handler reads the
 * group's mOnTagClickListener at click time and reports the tag string. A tag's style is rebuilt
 * from its two boolean flags whenever either flag changes.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.widget.flowlayout.FlowLayout;

import java.util.List;

/**
 * 标签组：每个字符串显示为一个圆角边框的标签，流式排列，点击标签回调它的文字。
 * 标签可以标为checked（绿色边框和文字）或choosed（绿底白字）。
 */
public class TagGroup extends FlowLayout {

	public interface OnTagClickListener {
		public void onTagClick(String tag);
	}

	private static final int COLOR_NORMAL = Color.parseColor("#666666");
	private static final int COLOR_NORMAL_BORDER = Color.parseColor("#dbdbdb");
	private static final int COLOR_CHECKED = Color.parseColor("#55b342");

	private OnTagClickListener mOnTagClickListener;

	public TagGroup(Context context) {
		super(context);
	}

	public TagGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 用这些文字替换现有的标签
	 */
	public void setTags(List<String> tags) {
		// The old tags are always removed, so passing null simply clears the group.
		removeAllViews();
		if (tags == null) {
			return;
		}
		for (String tag : tags) {
			addView(new TagView(getContext(), tag));
		}
	}

	public TagView getTagAt(int index) {
		// The cast assumes every child was added by setTags. index is passed straight to
		// getChildAt.
		return (TagView) getChildAt(index);
	}

	public void setOnTagClickListener(OnTagClickListener listener) {
		mOnTagClickListener = listener;
	}

	/**
	 * 一个标签
	 */
	public class TagView extends TextView {

		private final String mTag;
		private boolean mIsChecked = false;
		private boolean mIsChoosed = false;

		public TagView(Context context, String tag) {
			super(context);
			// The string is kept separately from the displayed text, so the click callback reports
			// exactly what setTags was given.
			mTag = tag;
			float density = context.getResources().getDisplayMetrics().density;
			int h = (int) (12 * density);
			int v = (int) (4 * density);
			setPadding(h, v, h, v);
			setGravity(Gravity.CENTER);
			setSingleLine(true);
			setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			setText(tag);
			setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The listener is looked up on every click, so a listener set after setTags
					// still works.
					if (mOnTagClickListener != null) {
						mOnTagClickListener.onTagClick(mTag);
					}
				}
			});
			updateStyle();
		}

		public void setChecked(boolean checked) {
			mIsChecked = checked;
			updateStyle();
		}

		public void setChoosed(boolean choosed) {
			mIsChoosed = choosed;
			updateStyle();
		}

		private void updateStyle() {
			float density = getResources().getDisplayMetrics().density;
			GradientDrawable bg = new GradientDrawable();
			bg.setCornerRadius(4 * density);
			// The stroke is at least 1px, with density truncated first, for example 1px at density
			// 1.5.
			int stroke = Math.max(1, (int) density);
			// Choosed takes precedence over checked, so a tag with both flags set shows the filled
			// style.
			if (mIsChoosed) {
				bg.setColor(COLOR_CHECKED);
				bg.setStroke(stroke, COLOR_CHECKED);
				setTextColor(Color.WHITE);
			} else if (mIsChecked) {
				bg.setColor(Color.WHITE);
				bg.setStroke(stroke, COLOR_CHECKED);
				setTextColor(COLOR_CHECKED);
			} else {
				bg.setColor(Color.WHITE);
				bg.setStroke(stroke, COLOR_NORMAL_BORDER);
				setTextColor(COLOR_NORMAL);
			}
			setBackground(bg);
		}
	}
}
