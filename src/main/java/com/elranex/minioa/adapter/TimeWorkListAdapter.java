/*
 * Draws leave entries as a timeline list. Connector lines above and below each row are hidden at
 * the list's ends. Each row also has a ring showing how far the chosen date is into the entry's
 * duration, coloured by that fraction. setChooseDate supplies the date the elapsed days are
 * counted against, so it must be set before rows are drawn. Text shows the person, leave type,
 * optional note and the creation date part of the add timestamp.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.model.TimeWorkItemInfo;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.TasksCompletedView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class TimeWorkListAdapter extends ArrayListAdapter<TimeWorkItemInfo> {

	/**
	 * Five ring/text colours picked by progress band: index 4 for the lowest fraction, down to
	 * index 0 for the highest or for zero duration.
	 */
	private List<String> colorList = new ArrayList<String >();
	private Date mChooseDate;
	public TimeWorkListAdapter(Context context) {
		super(context);
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");

	}

	public void setChooseDate(Date date){
		mChooseDate = date;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		ViewHolder holder = null;
		if (null != convertView && null != convertView.getTag()) {
			holder = (ViewHolder) convertView.getTag();
		} else {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_planlist, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		}

		TimeWorkItemInfo info = mList.get(position);
		
		// recycled views may still have the lines hidden
		holder.topLine.setVisibility(View.VISIBLE);
		holder.bottomLine.setVisibility(View.VISIBLE);
		// With 3 rows, row 0 hides its top line, row 2 hides its bottom line, and row 1 keeps
		// both; a single row hides both.
		if(position == 0){
			holder.topLine.setVisibility(View.GONE);
			if(ListUtils.getSize(mList) == 1){
				holder.bottomLine.setVisibility(View.GONE);
			}
		}else if(position == mList.size() -1){
			holder.bottomLine.setVisibility(View.GONE);
		}



		// One is added so that a difference of 0 days counts as day 1. The result is capped at the
		// duration: with a difference of 2 and a duration of 5, offset is 3; with a difference of
		// 7, it is clamped to 5.
		int offset = DateUtil.differenceDates(mChooseDate,DateUtil.formatShortDate(info.getSdate())) +1;
		if(offset > info.getDuration()){
			offset= info.getDuration();
		}
		// For offset 3 of duration 5 the fraction is 0.6, which picks colorList index 2.
		String color = getColorBySchedule(offset,info.getDuration());
		holder.bigTv.setTextColor(Color.parseColor(color));
		holder.smallTv.setTextColor(Color.parseColor(color));
		// The ring colour is written straight into the field, then initVariable is called; keep
		// that order so the ring is set up after the colour is in place.
		holder.circleProgressBar.mRingColor = Color.parseColor(color);
		holder.circleProgressBar.initVariable();


		// There are three display modes. Zero days with positive hours shows the hours and a full
		// ring. More than one day shows offset over duration on the ring. Anything else shows the
		// same-day label with a full ring.
		if(info.days == 0 && info.getHours() > 0){
			holder.bigTv.setText(String.valueOf(info.getHours()));
			holder.smallTv.setText("小时");
			holder.circleProgressBar.setText("");
			holder.circleProgressBar.setMaxProgress(1);
			holder.circleProgressBar.setProgress(1);

		}else if(info.days > 1){
			holder.bigTv.setText(String.valueOf(offset));
			holder.smallTv.setText("/" + String.valueOf(info.getDuration()) + "天");
			holder.circleProgressBar.setText("");
			holder.circleProgressBar.setMaxProgress(info.getDuration());
			holder.circleProgressBar.setProgress(offset);
		}else{
			holder.bigTv.setText("");
			holder.smallTv.setText("当天");
			holder.circleProgressBar.setText("");
			holder.circleProgressBar.setMaxProgress(1);
			holder.circleProgressBar.setProgress(1);
		}

		holder.noteTv.setText("备注：" + info.getContent());
		// The note text is always set but hidden when the content is null or empty, so recycled
		// rows don't keep an old note visible.
		holder.noteTv.setVisibility(!StringUtils.IsNullOrEmpty(info.getContent()) ? View.VISIBLE : View.GONE);
		holder.contentTv.setText(info.getTruename() + " " + "(" + info.getLeaveTypeName() + ")");
		// Keeps only the text before the first space of the add date, which is the whole string if
		// there is no space.
		holder.dateTv.setText("创建时间："+info.getAdddate().split(" ")[0]);
		return convertView;
	}



	private class ViewHolder {
		public ViewHolder(View view) {

			circleProgressBar = (TasksCompletedView) view.findViewById(R.id.planCircleProgressBar);
			bigTv =(TextView) view.findViewById(R.id.bigText);
			smallTv =(TextView) view.findViewById(R.id.smallText);
			contentTv =(TextView) view.findViewById(R.id.planlistTextView);
			noteTv =(TextView) view.findViewById(R.id.note);
			dateTv =(TextView) view.findViewById(R.id.planlistDayNumberText);
			topLine = (ImageView) view.findViewById(R.id.topLine);
			bottomLine = (ImageView) view.findViewById(R.id.bottomLine);

		}
		TasksCompletedView circleProgressBar;
		TextView bigTv;
		TextView smallTv;
		TextView contentTv;
		TextView noteTv;
		TextView dateTv;
		ImageView topLine;
		ImageView bottomLine;
	}

	/**
	 * Bands: fraction ≤0.2 gives index 4, ≤0.4 gives 3, ≤0.6 gives 2, ≤0.8 gives 1 and above 0.8
	 * gives 0. A max of 0 returns index 0 before any division.
	 */
	private String getColorBySchedule(int progress,int max){
		if(max == 0){
			return  colorList.get(0);
		}else{
			Double schedule = Double.valueOf(progress) / Double.valueOf(max);
			if(schedule >= 0 && schedule <= 0.2){
				return  colorList.get(4);
			}else if (schedule > 0.2 && schedule <= 0.4){
				return  colorList.get(3);
			}else if (schedule > 0.4 && schedule <= 0.6){
				return  colorList.get(2);
			}else if (schedule > 0.6 && schedule <= 0.8){
				return  colorList.get(1);
			}else if (schedule > 0.8){
				return  colorList.get(0);
			}
		}
		return null;
	}

	/**
	 * Parses the start string as a short date and adds the given number of calendar days to it.
	 */
	private Date getFinishDate(String startStr,int days){

		Calendar c = Calendar.getInstance();
		c.setTime(DateUtil.formatShortDate(startStr));
		c.add(Calendar.DATE, days);
		return c.getTime();
	}

	/**
	 * Returns the current date and time; adding zero days leaves the calendar unchanged.
	 */
	private Date getTodayDate(){
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 0);
		return c.getTime();
	}

}
