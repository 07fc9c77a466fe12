package com.elranex.minioa.widget.Custom;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.widget.DatePicker;

/**
 * 滚轮样式的日期选择框，可以单独隐藏年、月、日的滚轮（如只选月日的生日）。
 */
public class CDatePickerDialog extends DatePickerDialog {

	public CDatePickerDialog(Context context, OnDateSetListener listener, int year, int month, int dayOfMonth) {
		// Holo主题下DatePicker是年月日三个滚轮
		super(context, android.R.style.Theme_Holo_Light_Dialog, listener, year, month, dayOfMonth);
		getDatePicker().setCalendarViewShown(false);
	}

	/**
	 * @param visibility View.VISIBLE / View.GONE
	 */
	public void set_YearVisible(int visibility) {
		setSpinnerVisible("year", visibility);
	}

	public void set_MonthVisible(int visibility) {
		setSpinnerVisible("month", visibility);
	}

	public void set_DayVisible(int visibility) {
		setSpinnerVisible("day", visibility);
	}

	private void setSpinnerVisible(String name, int visibility) {
		DatePicker picker = getDatePicker();
		int id = Resources.getSystem().getIdentifier(name, "id", "android");
		if (id == 0) {
			return;
		}
		View spinner = picker.findViewById(id);
		if (spinner != null) {
			spinner.setVisibility(visibility);
		}
	}
}
