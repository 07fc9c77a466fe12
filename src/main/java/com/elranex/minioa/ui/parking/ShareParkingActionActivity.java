/*
 * Picks the date on which a parking space is shared, along with a selection from the inherited day
 * list. The date comes from the launching intent, or defaults to the next weekday after today.
 * Tapping the date field opens a date-only picker. Save rejects past dates and returns "d" and
 * "date" with RESULT_OK.
 */
package com.elranex.minioa.ui.parking;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.LoopDaysActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.Calendar;
import java.util.Date;

public class ShareParkingActionActivity extends LoopDaysActivity
{
	private TextView mSartDateTV;
	/**
	 * Short date string shown in the field and returned on save. setDate in iniView relies on
	 * iniData having set it already.
	 */
	private String mDate;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	protected void iniView()
	{
		super.iniView();
	
		mSartDateTV = (TextView) findView(R.id.startdate);
		setDate(mDate);

		setTitleText("贡献车位");
		setRightText2("保存");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener()
		{
			@Override
			public void onClickRightText2()
			{
				save();
			}
		});
		
		mSartDateTV.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				chooseDate();
			}
		});
	}
	
	private void chooseDate()
	{
		final DateTimePicker startdatepicker = new DateTimePicker(this);
		java.util.Date startdate = DateUtil
				.formatShortDate(mDate);
		startdatepicker.setTitle("选择贡献车位日期");
		startdatepicker.setTimeVisible(false);
		startdatepicker.setDateTime(startdate);
		startdatepicker.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener()
		{

			@Override
			public void OnConfirmDateTime(int year, int month, int day, int hour,
					int minutes)
			{
				// Only the picked year, month and day matter here, since the time row is hidden
				// and the value is reduced to a short date string.
				java.util.Calendar cale = java.util.Calendar.getInstance();

				cale.set(year, month, day, hour, minutes);
				mDate = DateUtil.toShortDateString(cale.getTime());
				setDate(mDate);
			}
		});
		startdatepicker.show();
	}
	
	
	
	private void save()
	{
		
		Date nowdate = new Date();
		// A negative gap means the chosen date is before today; the screen stays open with a
		// toast.
		int gap = DateUtil.getGapCount(nowdate, DateUtil.formatShortDate(mDate));
		if(gap<0){
			UIHelper.ToastMessage(this, "不能选择过去的日期");
			return;
		}
		
		// The returned value is one-based: a checked index of 0 is sent as 1.
		int d = mCheckIndex+1;
		String date = mDate;
		
		Intent data = new Intent();
		data.putExtra("d", d);
		data.putExtra("date", date);
		
		setResult(Activity.RESULT_OK, data);
		finish();
	}
	
	
	private void setDate(String date)
	{
		Date startdate = DateUtil.formatShortDate(date);
		String week = DateUtil.getWeekDay(startdate);
		// Appends the weekday after a space, so the field shows the date followed by its day name.
		date += " "+week;
		mSartDateTV.setText(date);
	}
	

	
	@Override
	protected int getLayoutRes()
	{
		return R.layout.activity_share_parking_action;
	}
	
	protected void iniData() 
	{
		super.iniData();
		mDate = getIntent().getStringExtra("date");
		// A missing or empty intent date falls back to the computed default.
		if(StringUtils.IsNullOrEmpty(mDate))
			mDate = getDefaultDate();
	}
	
	/**
	 * Starts from tomorrow and skips the weekend. DAY_OF_WEEK minus one gives 0 for Sunday and 6
	 * for Saturday. For example, on a Friday tomorrow is Saturday (6), so two days are added to
	 * reach Monday.
	 */
	private String getDefaultDate()
	{
		Calendar cale = Calendar.getInstance();

		cale.setTime(new Date());
		cale.add(Calendar.DATE, 1);
		
		int day = cale.get(Calendar.DAY_OF_WEEK) - 1;

		if (day == 0) //周日
		{
			cale.add(Calendar.DATE, 1);
		}
		if (day == 6) //周六
		{
			cale.add(Calendar.DATE, 2);
		}
		return DateUtil.toShortDateString(cale.getTime());
	}
	/**
	 * Single selection: the clicked position replaces the previous one, and the adapter is
	 * refreshed to redraw the check mark.
	 */
	protected void onItemClick(int position)
	{
		mCheckIndex = position;
		mAdapter.notifyDataSetChanged();
	}
	
}
