/*
 * Shows a single-choice list of date-range options taken from ExpMemberBaseModel.getLateDateList.
 * The option named in the "key" extra is ticked. The chosen option is returned with a date string
 * as the activity result under "key" and "value". Picking LATE_DATE_TYPE_2 opens a date-only
 * picker, while any other option returns a computed date at once. iniView must run before iniData
 * because iniData notifies the adapter that iniView creates.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.ExpMemberBaseModel;
import com.elranex.minioa.mvc.model.LateInMemberModel;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class ChooseDateActivity extends BaseActivity2 {
	private ArrayList<DateStatusData> mDataList;
	private ListView mListView;
	private MyAdapter myAdapter;
	/**
	 * Name of the selected option, compared with each row name to place the check mark and
	 * replaced on every click.
	 */
	private String mCurrentStatis = "";
	/**
	 * Parsed from the incoming "value" extra and used only to seed the picker when
	 * LATE_DATE_TYPE_2 was already the selection.
	 */
	private Date mDate;
	
	public ChooseDateActivity() {
		mDataList = new ArrayList<ChooseDateActivity.DateStatusData>(); 
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_choose_date);
		iniView();
		iniData();
	}

	private void iniView() {
		setTitleText("选择开始日期");
		mListView = (ListView) findView(R.id.listview);
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}

	private void iniData() {
		// onClick calls equals on this value, so callers must supply the "key" extra.
		mCurrentStatis = getIntent().getStringExtra("key");
		mDate = DateUtil.formatShortDate(getIntent().getStringExtra("value"));
		
		ArrayList<String> dateList = ExpMemberBaseModel.getLateDateList();
		for(String data:dateList){
			mDataList.add(new DateStatusData(data));
		}
		
		myAdapter.notifyDataSetChanged();
	}

	private void onSave(String key,String value) {
		Intent intent = new Intent();
		intent.putExtra("key", key);
		intent.putExtra("value", value);
		setResult(Activity.RESULT_OK, intent);
		finish();
	}
	
	
	/**
	 * LATE_DATE_TYPE_1 yields today minus one year as a short date string. Any other type yields
	 * January 1 of the current year, so for year Y the result is "Y-01-01".
	 */
	private String getDate(String type){
		Calendar c = Calendar.getInstance();
		if(type.equals(LateInMemberModel.LATE_DATE_TYPE_1)){
			c.add(Calendar.YEAR, -1);
			return DateUtil.toShortDateString(c.getTime());
		}else{
			return String.valueOf(c.get(Calendar.YEAR)) + "-01-01";
		}
	}


	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public DateStatusData getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Holder mHolder = null;
			if (convertView == null) {
				mHolder = new Holder();
				convertView = View.inflate(ChooseDateActivity.this,
						R.layout.item_choose_member_status, null);
				mHolder.clickView = FuncUtil.findView(convertView, R.id.item);
				mHolder.statusTv = (TextView) FuncUtil.findView(convertView,
						R.id.status);
				mHolder.check = FuncUtil.findView(convertView, R.id.check);
				mHolder.margin = FuncUtil.findView(convertView, R.id.margin);
				mHolder.line = FuncUtil.findView(convertView, R.id.line);
				convertView.setTag(mHolder);
			} else {
				mHolder = (Holder) convertView.getTag();
			}
			DateStatusData item = getItem(position);
			String status = item.name;
			mHolder.statusTv.setText(status);
			// The top margin is shown only above the first row, and the divider below is hidden
			// only on the last row.
			mHolder.margin.setVisibility(position == 0 ? View.VISIBLE
					: View.GONE);
			mHolder.check
					.setVisibility(item.name.equals(mCurrentStatis) ? View.VISIBLE
							: View.GONE);
			mHolder.clickView.setOnClickListener(new OnItemClickListener(
					position));
			mHolder.line.setVisibility(position == getCount() - 1 ? View.GONE
					: View.VISIBLE);
			mHolder.clickView.setOnClickListener(new OnItemClickListener(
					position));
			return convertView;
		}

		class Holder {
			View line;
			View clickView;
			TextView statusTv;
			View check;
			View margin;
		}
	}
	
	private class OnItemClickListener implements View.OnClickListener {
		int pos = 0;

		public OnItemClickListener(int position) {
			pos = position;
		}

		@Override
		public void onClick(View v) {
			// The picker defaults to the first day of the current month. The incoming date is
			// reused only if the previous selection was LATE_DATE_TYPE_2, so this check must run
			// before mCurrentStatis is overwritten below.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.DAY_OF_MONTH, 1);
			Date date = c.getTime();
			if(mCurrentStatis.equals(LateInMemberModel.LATE_DATE_TYPE_2)){
				date = mDate;
			}
			mCurrentStatis = mDataList.get(pos).name;
			String text = getDate(mCurrentStatis);
			// Refreshes the rows so the tick moves to the new choice before the picker opens or
			// the activity finishes.
			myAdapter.notifyDataSetChanged();
			
			if(mCurrentStatis.equals(LateInMemberModel.LATE_DATE_TYPE_2)){
				DateTimePicker dtp = new DateTimePicker(ChooseDateActivity.this);
				dtp.setTitle("选择日期");
				dtp.setTimeVisible(false);
				dtp.setDateTime(date);
				dtp.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {
					@Override
					public void OnConfirmDateTime(int year, int month, int day,
							int hour, int minute) {
						Calendar c = Calendar.getInstance();
						// The time part is hidden in the picker, so only year, month and day
						// matter once the value is formatted as a short date.
						c.set(year, month, day, hour, minute);
						onSave(mCurrentStatis,DateUtil.toShortDateString(c.getTime()));
					}
				});
				dtp.show();
			}else{
				onSave(mCurrentStatis, text);
			}
		}
	}
	
	/**
	 * Holds one option name per row. Its name is both the displayed text and the value returned
	 * under "key".
	 */
	class DateStatusData{
		public String name;
		public DateStatusData() {}
		public DateStatusData(String n) {
			name = n;
		}
	}
}
