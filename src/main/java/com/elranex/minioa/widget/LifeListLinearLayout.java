/*
 * A panel that loads one year's life-schedule entries from the server and lists them with coloured
 * progress rings. setYear stores the year, cancels any fetch in flight, empties the list, and
 * starts AsyncTaskGet. That task calls "lifeschedule/oneyear_schedule" off the UI thread and hands
 * the response back through onProgressUpdate, where it becomes dataSource. The adapter reads
 * dataSource directly, and every notify shows or hides the "no content" text by item count. The
 * constructor casts its context to Activity.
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
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.widget.Custom.TasksCompletedView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LifeListLinearLayout extends LinearLayout {

	private Context context = null;
	
	private Activity activity = null;
	
	private LayoutInflater mflater = null;
	
	private AsyncTaskGet asyncTaskGet = null;
	//文本提示
	public TextView textView = null;
	//进度图标
	private ProgressBar placeImage = null;
	
	public ListView listView = null;
	
	public PlanListViewAdapter adapter = null;
	
	public CalenderItemInfo dataSource = null;
	
	private int uid = -1;
	
	private SimpleDateFormat sdf_from = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);
	
	/**
	 * Sent as the "year" request parameter by each fetch.
	 */
	public int planDate = 0;
	
	private List<String> colorList;
	
	public LifeListLinearLayout(Context context) {
		super(context);
		
		this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
		
		this.context = context;
		// Throws ClassCastException unless the context is an Activity.
		this.activity = (Activity)context;
		
		mflater = LayoutInflater.from(context);
		// Five colours used by the colour helpers: index 4 marks the lowest band and index 0 the
		// highest.
		colorList = new ArrayList<String>();
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");
		
		// Inflated with no root, so its layout params are set by hand on the next line.
		LinearLayout layout = (LinearLayout) mflater.inflate(
				R.layout.planlistlinearlayout_content, null, false);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		
		this.addView(layout);
		
		textView = (TextView) layout.findViewById(R.id.planTextView);
		textView.setText("没有内容");
		placeImage = (ProgressBar) layout.findViewById(R.id.placeImage);
		
		
		// 得到第一个布局， 得到ListView
		listView = (ListView) layout.findViewById(R.id.planListView);
		
		listView.setSelector(R.drawable.listview_item_selector);
		
		adapter = new PlanListViewAdapter();
		
		listView.setAdapter(adapter);
		

	}

	/*
	 * 清除数据
	 */
	public void clearData() {
		if(asyncTaskGet != null){
			// Cancelling does not stop a request already running; onProgressUpdate checks
			// isCancelled so a late result is dropped.
			asyncTaskGet.cancel(true);
		}
		
		if(dataSource != null){
			// Empties the list held by the last response in place, so the adapter's count drops to
			// zero.
			dataSource.calenderItemBaseInfoList.clear();
		}
		
		adapter.notifyDataSetChanged();
	}
	
	/*
	 * 加载数据,重新加载数据的
	 */
	public void setYear(int year) {
		this.planDate = year;
		
		clearData();
		// clearData's notify just showed the empty text because the count is zero; it is hidden
		// again until results arrive.
		textView.setVisibility(View.GONE);
		
		loadData();
	}
	
	/*
	 * 加载数据
	 */
	public void loadData() {
		// The spinner stays up until onProgressUpdate hides it.
		placeImage.setVisibility(View.VISIBLE);
		asyncTaskGet = new AsyncTaskGet();
		asyncTaskGet.execute();
	}
	
	
	private UsersInfoUtil getUsersInfoUtil() {
		return UIHelper.getUsersInfoUtil();
	}
	
	/**
	 * 删除指定行
	 * @param index
	 */
	public void deletePlan(int index){
		
		// Needs loaded data and an index inside the list; otherwise this throws.
		dataSource.calenderItemBaseInfoList.remove(index);
		
		adapter.notifyDataSetChanged();

	}
	/**
	 * 
	 * @param ordinal
	 * @param years
	 * @return
	 */
	private String getColorBySchedule(int ordinal,int years){
		
		if(years == 0)
			return colorList.get(0);
		
		Double v = Double.valueOf(ordinal) / Double.valueOf(years);
		if(v >= 0 && v <= 0.2)
			return colorList.get(4);
		else if (v > 0.2 && v <=0.4)
			return colorList.get(3);
		else if (v > 0.4 && v <=0.6)
			return colorList.get(2);
		else if (v > 0.6 && v <=0.8)
			return colorList.get(1);
		else if (v > 0.8)
			return colorList.get(0);
		return null;
	}
	
	
	/**
	 * Same five bands applied to a raw value in steps of 6: 0 to 6 gives index 4, and above 24
	 * gives index 0.
	 */
	private String getColorByPan(int valueSrc){
		if(valueSrc >= 0 && valueSrc <= 6)
			return colorList.get(4);
		else if (valueSrc > 6 && valueSrc <=12)
			return colorList.get(3);
		else if (valueSrc > 12 && valueSrc <=18)
			return colorList.get(2);
		else if (valueSrc > 18 && valueSrc <=24)
			return colorList.get(1);
		else if (valueSrc > 24)
			return colorList.get(0);
		return null;
	}

	
	/*
	 * 从服务器去取数据
	 */
	class AsyncTaskGet extends AsyncTask<Integer, Integer, String> {

		private CalenderItemInfo json;

		@Override
		protected String doInBackground(Integer... params) {
			// 获取数据
			RequestParams requestParams = new RequestParams();
			
			requestParams.add("year", planDate);
			
			// Runs on the worker thread; the result is kept in json for onProgressUpdate to read
			// on the UI thread.
			json = MiniOAAPI.startRequest("lifeschedule/oneyear_schedule",requestParams, CalenderItemInfo.class);

			
			// 更新其他控件
			publishProgress();

			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			
			// Hidden before the cancel check, so a cancelled fetch also clears the spinner.
			placeImage.setVisibility(View.GONE);
			
			// 如果Task被取消，直接返回
			if (this.isCancelled())
				return;

			if (json != null) {
				// A response with a non-empty error shows a toast and leaves dataSource as it was.
				if (StringUtils.IsNullOrEmpty(json.error)) {
					dataSource= json;
					adapter.notifyDataSetChanged();
				} else {
					
					UIHelper.ToastMessage(getContext(), "获取数据错误");
				}

			} else {
				UIHelper.ToastMessage(getContext(), "获取数据错误");
			}

		}

	}
	
	public class PlanListViewAdapter extends BaseAdapter {
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			
			// Every refresh of the list also decides whether the "no content" text shows.
			if(this.getCount() > 0){
				textView.setVisibility(View.GONE);
			}
			else{
				textView.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public int getCount() {
			return (dataSource != null && dataSource.calenderItemBaseInfoList != null ) ? dataSource.calenderItemBaseInfoList
					.size() : 0;
		}
		
		@Override
		public CalenderItemBaseInfo getItem(int position) {
			return (dataSource != null && dataSource.calenderItemBaseInfoList != null) ? dataSource.calenderItemBaseInfoList
					.get(position) : null;
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			
			// Reuses the recycled row view when the list passes one in.
			if(view == null){
				view = mflater.inflate(R.layout.item_planlist, null,false);
			}
			
			CalenderItemBaseInfo calenderItemBaseInfo = getItem(position);
			
			// Without data the view is returned unbound.
			if(calenderItemBaseInfo == null)
				return view;
			
			
			TasksCompletedView planCircleProgressBar = (TasksCompletedView) view.findViewById(R.id.planCircleProgressBar);
			
			TextView planlistTextView = (TextView) view.findViewById(R.id.planlistTextView);
			TextView planlistDayNumberText = (TextView) view.findViewById(R.id.planlistDayNumberText);
			
			TextView bigText = (TextView) view.findViewById(R.id.bigText);
			TextView smallText = (TextView) view.findViewById(R.id.smallText);
			
			planlistTextView.setText(calenderItemBaseInfo.content);
			// The row keeps its position and its entry, so code holding the row view can recover
			// both.
			view.setContentDescription(String.valueOf(position));
			view.setTag(calenderItemBaseInfo);
			
			
			ImageView topLine = (ImageView) view.findViewById(R.id.topLine);
			ImageView bottomLine = (ImageView) view.findViewById(R.id.bottomLine);
			// The connector lines are cut at both ends of the list, so a single row shows neither.
			if(position == 0){
				topLine.setVisibility(View.GONE);
			}else{
				topLine.setVisibility(View.VISIBLE);
			}
			
			if(position == this.getCount() - 1){
				bottomLine.setVisibility(View.GONE);
			}else{
				bottomLine.setVisibility(View.VISIBLE);
			}
			
			// Both values are cast to int first. A half-year entry (duration 0.5) therefore passes
			// years 0 and gets colorList[0].
			String color = getColorBySchedule((int)calenderItemBaseInfo.ordinal, (int)calenderItemBaseInfo.duration);
			bigText.setTextColor(Color.parseColor(color));
			smallText.setTextColor(Color.parseColor(color));
			planCircleProgressBar.mRingColor = Color.parseColor(color);
			planCircleProgressBar.initVariable();
			
			// Half-year entry: offset 0 is the first half and any other offset the second, with
			// the ring full.
			if(calenderItemBaseInfo.duration == 0.5f){
				
				bigText.setTextSize(DensityUtil.dip2px(context, 6));
				
				
				bigText.setText(calenderItemBaseInfo.offset == 0 ? "上半年":"下半年");
				smallText.setText("");
				planCircleProgressBar.setText("");
				planCircleProgressBar.setMaxProgress(1);
				planCircleProgressBar.setProgress(1);

			}else if (calenderItemBaseInfo.duration == 1 && calenderItemBaseInfo.offset == 0){
				bigText.setTextSize(DensityUtil.dip2px(context, 8));
				bigText.setText("当年");
				smallText.setText("");
				planCircleProgressBar.setText("");
				planCircleProgressBar.setMaxProgress(1);
				planCircleProgressBar.setProgress(1);
				
			}else {
				bigText.setTextSize(DensityUtil.dip2px(context, 6));
				
				// Whole ordinals show as integers, 0.5 shows as a half year, and other fractions
				// such as 1.5 show as written.
				String ordinalStr = calenderItemBaseInfo.ordinal == 0.5f ? "半年":String.valueOf(calenderItemBaseInfo.ordinal);
				
				bigText.setText(Math.floor(calenderItemBaseInfo.ordinal) == calenderItemBaseInfo.ordinal ? String.valueOf((int)calenderItemBaseInfo.ordinal):ordinalStr);
				smallText.setText("/" + String.valueOf((int)calenderItemBaseInfo.duration) + "年");
				planCircleProgressBar.setText("");
				// The ring counts half years. For example, ordinal 1.5 of duration 3 gives
				// progress 3 of 6, with "/3年" beside it.
				planCircleProgressBar.setMaxProgress((int)(calenderItemBaseInfo.duration * 2));
				planCircleProgressBar.setProgress((int)(calenderItemBaseInfo.ordinal * 2));
			}
			
			// Keeps the first ten characters of adddate; a shorter or null string throws.
			planlistDayNumberText.setText("创建日期:"+calenderItemBaseInfo.adddate.substring(0,10));
			
			return view;
		}
	}
	
	
}
