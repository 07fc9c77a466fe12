/*
 * Adds only the three standard view constructors to CustomGridViewExpandAll, so the class can be
 * inflated from XML. All of its measuring and layout behaviour comes from the parent class.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.elranex.minioa.widget.Custom.CustomGridViewExpandAll;

/**
 * 不滚动、显示全部项的表格，用在ScrollView或列表项里
 */
public class NoScrollGridView extends CustomGridViewExpandAll {

	public NoScrollGridView(Context context) {
		super(context);
	}

	public NoScrollGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NoScrollGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
