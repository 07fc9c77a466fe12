/*
 * Shows one day's schedule entries for the user's team in a list, fetched by a background request.
 * loadData stores the date, clears the old rows and starts the task; refresh reuses the stored
 * date, so it relies on an earlier loadData. The task runs the request off the main thread and
 * hands the result to onProgressUpdate, which drops entries with id 0 and replaces dataSource. The
 * adapter reads dataSource on each call and draws each row with a progress ring and a color picked
 * by how far the entry is through its duration.
 */
package com.elranex.minioa.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderItemInfo;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.Custom.TasksCompletedView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TeamSchduleListLinearLayout extends LinearLayout  {
	private Context context = null;
	private Activity activity = null;
	private  LayoutInflater	mflater = null;
	private AsyncTaskGet asyncTaskGet = null;
	public  TextView textView = null;
	private ProgressBar placeImage = null;
	public ListView listView = null;
	public PlanListViewAdapter adapter = null;
	public  CalenderItemInfo dataSource = null;
	private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
	public java.util.Date  planDate = null;
	boolean isJishi = false;
	private int mSchduleType = 0;
	/**
	 * The context must be an Activity, since it is cast to one. The five color strings added here
	 * are indexed 0 to 4 by both color methods.
	 */
	public TeamSchduleListLinearLayout(Context context,int type) {
		super(context);
		this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.context = context;
		activity = (Activity) context;
		
		this.mSchduleType = type; 
		mflater = LayoutInflater.from(context);
		colorList = new ArrayList<String>();
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");
		dataSource = new CalenderItemInfo();
		LinearLayout layout = (LinearLayout) mflater.inflate(R.layout.planlistlinearlayout_content, null, false);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		this.addView(layout);
		textView = (TextView)layout.findViewById(R.id.planTextView);
		placeImage = (ProgressBar)layout.findViewById(R.id.placeImage);
		listView = (ListView)layout.findViewById(R.id.planListView);
		listView.setSelector(R.drawable.listview_item_selector);
		adapter = new PlanListViewAdapter();
		listView.setAdapter(adapter);
	}
	
	
	/**
	 * Cancels any running load and empties the current list. The count check also guards a null
	 * list, since getCount returns 0 for one.
	 */
	public void clearData()
	{
		textView.setVisibility(GONE);
		if(asyncTaskGet != null)
		{
			asyncTaskGet.cancel(true);
		}
		if(adapter.getCount() > 0)
		{
			dataSource.calenderItemBaseInfoList.clear();
		}
		adapter.notifyDataSetChanged();
	}
	
	class AsyncTaskGet extends AsyncTask<Integer, Integer, String>
	{
		private CalenderItemInfo json;
		public AsyncTaskGet()
		{}
		
		@Override
		protected String doInBackground(Integer... params) {
			// The date comes from planDate as set by loadData, the team id from the user info held
			// by UIHelper, and type from the constructor argument.
			RequestParams aParams = new RequestParams();
			aParams.add("date", DateUtil.toShortDateString(planDate));
			aParams.add("teamid", UIHelper.getUsersInfoUtil().getTeam().tid);
			aParams.add("view_user_id", 0);
			aParams.add("type", mSchduleType);
			json =   MiniOAAPI.startRequest("schedule/oneday_somebody", aParams, CalenderItemInfo.class);
			// doInBackground returns nothing; the parsed response is kept in json and published so
			// it is handled on the main thread.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... item) {
			// The spinner is hidden before the cancel check, so a cancelled load still hides it.
			placeImage.setVisibility(GONE);
			if(isCancelled())
			{
				return;
			}
			// A null response, or one with a non-empty error string, only shows a toast and leaves
			// the current rows as they are.
			if(json != null && StringUtils.IsNullOrEmpty(json.error))
			{
				// entries with id 0 are skipped
				java.util.List<CalenderItemBaseInfo> plans = json.calenderItemBaseInfoList;
				java.util.List<CalenderItemBaseInfo> items = new ArrayList<CalenderItemBaseInfo>();
				for(CalenderItemBaseInfo aItemBaseInfo : plans){
					if(aItemBaseInfo.id == 0){
						continue;
					}
					items.add(aItemBaseInfo);
				}
				// The filtered list replaces the response's own list, and the whole response
				// becomes the new data source.
				json.calenderItemBaseInfoList = items;
				dataSource = json;
				
				adapter.notifyDataSetChanged();
				if(adapter.getCount() > 0)
				{
					textView.setVisibility(GONE);
				}
				else {
					textView.setVisibility(VISIBLE);
				}
			}
			else {
				UIHelper.ToastMessage(getContext(), "获取数据错误");
			}
		}
	}
	
	public void loadData(java.util.Date pDate)
	{
		clearData();
		textView.setVisibility(GONE);
		planDate = pDate;
		placeImage.setVisibility(VISIBLE);
		asyncTaskGet = new AsyncTaskGet();
		asyncTaskGet.execute();
	}
	
	/**
	 * Unlike loadData, this neither clears the rows nor changes the date, so the old rows stay
	 * until a new response replaces them.
	 */
	public void refresh()
	{
		textView.setVisibility(GONE);
		placeImage.setVisibility(VISIBLE);
		asyncTaskGet = new AsyncTaskGet();
		asyncTaskGet.execute();
		
	}
	
	private  UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	
	public class PlanListViewAdapter extends BaseAdapter		{

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Returns 0 when the source or its list is missing, so an empty or failed load shows no
		 * rows.
		 */
		public int getCount() {
			if(dataSource == null || dataSource.calenderItemBaseInfoList == null )
			{
				return 0;
			}
			return dataSource.calenderItemBaseInfoList.size();
		}

		public CalenderItemBaseInfo getItem(int position) {
			if(dataSource != null && dataSource.calenderItemBaseInfoList != null)
			{
				return dataSource.calenderItemBaseInfoList.get(position);
			}
			return null;
		}

		public long getItemId(int position) {
			return position;
		}

		

		public View getView(int position, View convertView, ViewGroup parent) {

			if(convertView == null)
			{
				convertView = mflater.inflate(R.layout.item_planlist, null,false);
			}
			CalenderItemBaseInfo item = getItem(position);
			if(item == null)
			{
				return convertView;
			}
			TasksCompletedView planItemCircleProgress = (TasksCompletedView)convertView.findViewById(R.id.planCircleProgressBar);
			TextView planItemTextView = (TextView)convertView.findViewById(R.id.planlistTextView);
			TextView planItemDayText = (TextView)convertView.findViewById(R.id.planlistDayNumberText);
			TextView planItemBigText = (TextView)convertView.findViewById(R.id.bigText);
			TextView planItemSmallText = (TextView)convertView.findViewById(R.id.smallText);
			
			planItemTextView.setText(item.content);
			// The row view carries its position as content description and its entry as tag.
			convertView.setContentDescription(String.valueOf(position));
			convertView.setTag(item);
			
			ImageView topLineImageView = (ImageView)convertView.findViewById(R.id.topLine);
			ImageView bottomLineImageView = (ImageView)convertView.findViewById(R.id.bottomLine);
			// The top line is hidden on the first row and the bottom line on the last. For
			// example, with three rows the middle one shows both lines and a single row shows
			// neither.
			if(position == 0){
				topLineImageView.setVisibility(GONE);
			}else{
				topLineImageView.setVisibility(VISIBLE);
			}
			if(position == getCount() - 1){
				bottomLineImageView.setVisibility(GONE);
			}else{
				bottomLineImageView.setVisibility(VISIBLE);
			}
			String textcolorString = getColorBySchedule((int) item.ordinal, (int) item.duration) ;
			planItemBigText.setTextColor(Color.parseColor(textcolorString));
			planItemSmallText.setTextColor( Color.parseColor(textcolorString));
			planItemCircleProgress.mRingColor = Color.parseColor(textcolorString);
			planItemCircleProgress.initVariable();
			// For a multi-day entry such as ordinal 3 of duration 5, the texts read 3 and /5天 and
			// the ring shows 3 of 5. Otherwise the ring is full and the label depends on whether
			// type is 21.
			if(item.duration > 1)
			{
				planItemBigText.setText(String.valueOf((int)item.ordinal));
				planItemSmallText.setText("/"+String.valueOf((int)item.duration)+"天");
				planItemCircleProgress.setText("");
				planItemCircleProgress.setMaxProgress((int)item.duration);
				planItemCircleProgress.setProgress((int)item.ordinal);
			}
			else {
				planItemBigText.setTextSize(13);
				planItemBigText.setText(item.type == 21 ? "每月":"当天");
				planItemSmallText.setText("");
				planItemCircleProgress.setText("");
				planItemCircleProgress.setMaxProgress(1);
				planItemCircleProgress.setProgress(1);
			}
			planItemDayText.setText(item.truename);
			return convertView;
		}
	}
	private List<String> colorList;
	/**
	 * deleteIndex must be a valid position in the current list, as List.remove throws otherwise.
	 */
	public void deletePlan(int deleteIndex)
	{
		dataSource.calenderItemBaseInfoList.remove(deleteIndex);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Duration 0 returns the first color. Otherwise ordinal/duration picks a color in steps of
	 * 0.2, from the fifth entry for 0 to 0.2 down to the first above 0.8. For example, 1 of 10
	 * gives 0.1 and the fifth entry, while 1 of 1 gives 1.0 and the first.
	 */
	private String getColorBySchedule(int ordinal,int duration) {
		if(duration == 0){
			return colorList.get(0);
		}
		
		Double d = Double.valueOf(ordinal)/Double.valueOf(duration);
		if (d >= 0 && d <= 0.2) {
			return colorList.get(4);
		} else if (d > 0.2 && d <= 0.4) {
			return colorList.get(3);
		} else if (d > 0.4 && d <= 0.6) {
			return colorList.get(2);
		} else if (d > 0.6 && d <= 0.8) {
			return colorList.get(1);
		} else if (d > 0.8) {
			return colorList.get(0);
		}
		return null;
	}
	
	/**
	 * Uses the same five colors in bands of 6: 0 to 6 gives the fifth entry, each later band one
	 * entry earlier, and above 24 the first.
	 */
	private String getColorByPan(int ph){
		
		if(ph >= 0 && ph <= 6){
			return colorList.get(4);
		}else if (ph > 6 && ph <= 12) {
			return colorList.get(3);
		}else if (ph > 12 && ph <= 18) {
			return colorList.get(2);
		}else if (ph > 18 && ph <= 24) {
			return colorList.get(1);
		}else if (ph > 24) {
			return colorList.get(0);
		}
		return null;
	}
	
}
