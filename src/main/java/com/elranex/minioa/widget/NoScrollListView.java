/*
 * Adds only the three standard view constructors to CustomListViewExpandAll, so the class can be
 * inflated from XML. All of its measuring and layout behaviour comes from the parent class.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;

/**
 * 不滚动、显示全部项的列表，用在ScrollView里
 */
public class NoScrollListView extends CustomListViewExpandAll {

	public NoScrollListView(Context context) {
		super(context);
	}

	public NoScrollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
