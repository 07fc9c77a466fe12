/*
 * A 24-hour TimePicker that reaches its inner hour and minute NumberPickers through reflection on
 * the platform's internal id class. It uses them to replace the minute listener, narrow the hour
 * range, and show custom minute labels. Each reflective lookup sits in a try block that swallows
 * failures, leaving the stock behaviour in place. getCurrentMinute turns the minute picker's value
 * back into a number through the custom labels.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.accessibility.AccessibilityEvent;
import android.widget.NumberPicker;
import android.widget.TimePicker;

public class MyTimePicker extends TimePicker {

	/**
	 * 待显示的值
	 */
	private String[] mMyValues = null;
	/**
	 * Minimum of the minute picker, subtracted in getCurrentMinute to index the labels.
	 */
	private int mMyMinValue = 0;
	/**
	 * Kept so the replacement minute listener can forward changes to the caller's listener.
	 */
	private OnTimeChangedListener myOnTimeChangedListener;

	public MyTimePicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ini();
	}

	public MyTimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		ini();
	}

	public MyTimePicker(Context context) {
		super(context);
		ini();
	}

	private void ini() {
		setIs24HourView(true);
		cancelHourChangebyMinute();
	}

	// 替换分钟选择器的监听，分钟变化时不再带动小时变化
	private void cancelHourChangebyMinute() {

		try {

			NumberPicker min = (NumberPicker) findViewById(Class.forName(
					"com.android.internal.R$id").getField("minute").getInt(
					null));

			NumberPicker.OnValueChangeListener onChangeListener = new NumberPicker.OnValueChangeListener() {
				@Override
				public void onValueChange(NumberPicker picker, int oldVal,
						int newVal) {
					
					sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED);
					if (myOnTimeChangedListener != null) {
						// The field is read when the change happens, so a listener set after
						// construction is still called.
						myOnTimeChangedListener.onTimeChanged(MyTimePicker.this, getCurrentHour(), getCurrentMinute());
					}
				}
			};

			min.setOnValueChangedListener(onChangeListener);
		} catch (Exception e) {
		}
	}

	@Override
	public void setOnTimeChangedListener(OnTimeChangedListener onTimeChangedListener) {
		super.setOnTimeChangedListener(onTimeChangedListener);
		this.myOnTimeChangedListener = onTimeChangedListener;
	}

	/**
	 * 设置最小和最大，进行特殊处理
	 * 
	 * @param min
	 * @param max
	 * @param myValues
	 */
	public void setTimePickerMinuteVaues(int min, int max, String[] myValues) {
		
		try {
			    // NumberPicker expects at least max - min + 1 labels. For example, 0..3 with
			    // {"0","15","30","45"} shows four quarter-hour choices.
			    NumberPicker min_picker = (NumberPicker) findViewById(Class.forName("com.android.internal.R$id").getField("minute").getInt(null));
				min_picker.setMinValue(min);
				min_picker.setMaxValue(max);
				min_picker.setDisplayedValues(myValues);
				mMyValues = myValues;
				mMyMinValue = min;
		} catch (Exception e) {
			// On failure the labels are dropped, so getCurrentMinute returns the raw picker value.
			this.mMyValues = null;
		}
	}

	/**
	 * 传入要设置的内容集合，进行修改
	 * @param myValues
	 */
	public void setTimePickerMinuteVaues(String[] myValues) {
		// Label i is shown for picker value i.
		setTimePickerMinuteVaues(0, myValues.length - 1, myValues);
	}

	/**
	 * 设置可选小时最大值
	 * 
	 * @param max
	 */
	public void setMaxHour(int max) {
		
		try {
			NumberPicker hour = (NumberPicker) findViewById(Class.forName(
					"com.android.internal.R$id").getField("hour").getInt(
					null));
			hour.setMaxValue(max);

		} catch (Exception e) {
		}
	}

	/**
	 * 设置可选的小时最小值
	 * 
	 * @param min
	 */
	public void setMinHour(int min) {
		try {
			NumberPicker hour = (NumberPicker) findViewById(Class.forName(
					"com.android.internal.R$id").getField("hour").getInt(
					null));
			hour.setMinValue(min);

		} catch (Exception e) {
		}
	}

	/**
	 * 返回当前的分钟
	 * 
	 * @return
	 */
	@Override
	public Integer getCurrentMinute() {
		// When custom values are set, the picker value minus its minimum selects an entry, and
		// that entry must parse as an integer.
		int min = super.getCurrentMinute();
		if (mMyValues != null && mMyValues.length > 0) {
			// Example: minimum 0 with labels {"0","15","30","45"} and picker value 2 returns 30. A
			// label that does not parse as an integer throws NumberFormatException.
			return Integer.valueOf(mMyValues[min - mMyMinValue]);
		}
		return min;
	}

}
