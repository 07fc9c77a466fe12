/*
 * Binds one day cell of a week calendar: a date label and an expand-all list of entries, both fed
 * by a per-day view model that is created with a fixed data index. setDate sets the day label and
 * today highlight through the model. setData loads month data into the model and refreshes the
 * inner adapter, which reads each row's count, text and background color from that same model.
 */
package com.elranex.minioa.mvc.view;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveWeekCalendarItemViewModel;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListViewExpandAll;

import java.util.Date;

public class HRLeaveWeekCalendarItemView {

	private TextView mDateTv;
	private CustomListViewExpandAll mListView;
	private HRLeaveWeekCalendarItemViewModel mModel;
	private ItemAdapter mAdapter;
	private Context mCtx;

	public HRLeaveWeekCalendarItemView(Context ctx, int index, TextView textview, CustomListViewExpandAll listview) {
		mCtx = ctx;
		mDateTv = textview;
		mListView = listview;
		// The model gets its index before the adapter is attached, so the first getCount call
		// already reads this day's slot.
		mModel = new HRLeaveWeekCalendarItemViewModel(mCtx);
		mModel.setCurrentDataIndex(index);
		mAdapter = new ItemAdapter();
		mListView.setAdapter(mAdapter);
	}

	class Holder {
		public TextView textView;

		public Holder(View v) {
			textView = FuncUtil.findView(v, R.id.content);
		}
	}

	private class ItemAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mModel.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mModel.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// A new row is inflated and its Holder is cached in the tag. Recycled rows reuse the
			// cached Holder and skip findView.
			if (convertView == null) {
				convertView = View.inflate(mCtx, R.layout.item_calendar, null);
				holder = new Holder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			holder.textView.setText(mModel.getContent(position));
			int color = mModel.getColor(position);
			holder.textView.setBackgroundColor(color);
			return convertView;
		}

	}

	public void setDate(Date date) {
		mModel.setDate(date);
		mDateTv.setText(mModel.getDay());
		boolean todayFlag = mModel.getIsToday();
		// Today gets white text on the circle drawable. Other days get black text, and resource 0
		// clears any circle left from earlier.
		mDateTv.setTextColor(Color.parseColor(todayFlag ? "#ffffff" : "#000000"));
		mDateTv.setBackgroundResource(todayFlag ? R.drawable.circle_2 : 0);
	}
	
	public void setGetColorStartIndex(int getColorStartIndex){
		mModel.setGetColorStartIndex(getColorStartIndex);
	}

	public void setData(CalenderMonthModel data) {
		mModel.setData(data);
		// The list only re-reads counts and colors from the model after this call.
		mAdapter.notifyDataSetChanged();
	}

}
