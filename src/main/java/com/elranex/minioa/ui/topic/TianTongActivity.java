/*
 * Shows a pull-to-refresh list of items fetched from MiniOAAPI.Get_Rwxoa for the logged-in member,
 * with date labels grouping the rows by day. loadData clears the list and shows the spinner, then
 * getTTOAData runs the request on a plain thread and posts the JSON to TTHandle. TTHandle runs on
 * the main thread, stores the "rwxoa" list, refreshes TTAdapter and re-enables refreshing.
 * TTAdapter uses isFirstTime to show day labels only on the first row of each day, and builds
 * those labels with getSecondText and getFirstText. Tapping a row opens TTDetailActivity with that
 * row's category and id.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.ui.TTDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.CustomListView.CustomListView.OnRefreshListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class TianTongActivity extends BaseActivity {

	private LayoutInflater inflater = null;
	/**
	 * Message.what code that TTHandle checks to recognise the result posted by getTTOAData.
	 */
	private static final int LOAD_TT_DATA     = 0X101;
	/**
	 * Read by the adapter and click listener at call time, so replacing this field in the handler
	 * is enough to change what they see.
	 */
	private List<JSON> ttDataList;
	private TTAdapter ttAdapter;
	private CustomListView ttListView;
	private ProgressBar mProgressBar;
	private TTHandle ttHanlde;
	/**
	 * Limit passed to StringUtils.Left for each row's content preview.
	 */
	private int MaxContextLength = 90;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tiantong);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		inflater = LayoutInflater.from(TianTongActivity.this);
		// iniData must run first because the adapter reads ttDataList once attached, and loadData
		// uses the progress bar, adapter and handler that iniView creates.
		iniData();
		iniView();
		loadData(false);
	}
	
	private void iniData(){
		ttDataList=new ArrayList<JSON>();
	}
	
	private void iniView(){
		((TextView)findViewById(R.id.view_head_title)).setText("天通OA");
		ttListView=(CustomListView)findViewById(R.id.mListView);
		mProgressBar=(ProgressBar)findViewById(R.id.mProgressBar);
		ttAdapter=new TTAdapter();
		ttListView.setAdapter(ttAdapter);		
		// Created here on the main thread, so its handleMessage runs on the main thread and may
		// update views.
		ttHanlde=new TTHandle();
		ttListView.setOnItemClickListener(new OnTTItemClick());
		ttListView.setOnRefreshListener(new OnRefreshTTListener());
	}
	
	public void loadData(boolean append){
		// A full reload empties the list and shows the spinner; a pull-to-refresh keeps the old
		// rows visible until the handler swaps them.
		if(!append){
			ttDataList.clear();
			ttAdapter.notifyDataSetChanged();
			mProgressBar.setVisibility(View.VISIBLE);
		}
		// Blocks further pull-to-refresh until TTHandle re-enables it, so requests do not overlap.
		ttListView.setCanRefresh(false);
		getTTOAData();		
	}
	
	void getTTOAData() {
		new Thread(new Runnable() {
			@Override
			public void run() {

				JSON result = new JSON();
				try {
					// If the call throws, result stays the empty JSON created above and is still
					// posted, so the handler always hides the spinner and ends the refresh.
					result = MiniOAAPI.Get_Rwxoa(getUsersInfoUtil().getLoginUser().MemberID, 3, 0);

				} catch (Exception e) {
				}

				Message msg = ttHanlde.obtainMessage();
				msg.obj = result;
				msg.what = LOAD_TT_DATA;
				msg.sendToTarget();
			}
		}).start();
	}
	
	private class TTHandle extends Handler{

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_TT_DATA) {
				JSON result = (JSON) msg.obj;
				mProgressBar.setVisibility(View.GONE);
				if (result != null) {
					// The whole list is replaced, not appended, for both kinds of load.
					ttDataList = result.getList("rwxoa");
					ttAdapter.notifyDataSetChanged();
				}

				// Runs even when result is null so the list view always leaves its refreshing
				// state.
				ttListView.setCanRefresh(true);					
				ttListView.onRefreshComplete();
			}
		}
	}
	
	class OnRefreshTTListener implements OnRefreshListener {

		@Override
		public void onRefresh() {
			loadData(true);
		}

	}
	
	
	private class OnTTItemClick implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View item, int position,
				long id) {
			// the list view's header takes position 0
			final int allIndex = position - 1;

			// Ignores taps on the header and on any position beyond the data.
			if (allIndex >= 0 && allIndex < ttDataList.size()) {
				JSON json = ttDataList.get(allIndex);
				Intent intent = new Intent(TianTongActivity.this,
						TTDetailActivity.class);
				intent.putExtra("category", json.getString("category"));
				intent.putExtra("sid", json.getInt("id"));
				startActivity(intent);
			}

		}
	}
	
	// true when the item at position is the first one of its day
	private boolean isFirstTime(int position)
	{
		// Scans from the top for the first row sharing position's short date; the row is first of
		// its day only if that match is position itself. With days 1,1,2, position 1 matches index
		// 0 and returns false, while position 2 returns true. Each call is one pass over the list.
		for(int i=0;i<ttDataList.size();i++)
		{
			if(DateUtil.toShortDateString(DateUtil.formatUtcDate(ttDataList.get(position).getString("adddate"))).equals(DateUtil.toShortDateString(DateUtil.formatUtcDate(ttDataList.get(i).getString("adddate"))))){
				return position == i;
			}
		}
		return false;
	}
	
	/**
	 * Builds the bold label: day differences -1, 1, 0 and -2 get a fixed word, and any other
	 * difference gets the month number plus 月, e.g. "3月" for a March date.
	 */
	public String getSecondText(Date date) {
		int dayDiff = DateUtil.differenceDates(new Date(), date, false);
		String result = "";
		switch (dayDiff) {
		case -1:
			result = "昨天";
			break;
		case 1:
			result = "明天";
			break;
		case 0:
			result = "今天";
			break;
		case -2:
			result = "前天";
			break;
		default:
			SimpleDateFormat sdf2 = new SimpleDateFormat("M月", Locale.ENGLISH);
			result = sdf2.format(date);
		}

		return result;

	}
	
	/**
	 * Builds the smaller label: empty for the four differences getSecondText names, otherwise the
	 * two-digit day, e.g. "05", so a far date shows "3月" above "05".
	 */
	public String getFirstText(Date date) {
		int dayDiff = DateUtil.differenceDates(new Date(), date, false);
		String result = "";
		switch (dayDiff) {
		case -1:
			result = "";
			break;
		case 1:
			result = "";
			break;
		case 0:
			result = "";
			break;
		case -2:
			result = "";
			break;
		default:
			SimpleDateFormat sdf2 = new SimpleDateFormat("dd", Locale.ENGLISH);
			result = sdf2.format(date);
		}

		return result;

	}
	
	class TTAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return ttDataList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View item = convertView;

			try {

				ListItemView list;
				// Recycled rows carry their ListItemView holder in the view tag, so findViewById
				// runs only when a row is inflated.
				if (item != null) {
					list = (ListItemView) item.getTag();
				}

				else {
					item = inflater.inflate(R.layout.item_tt, null);
					list = new ListItemView();
                    
					list.first_date=(TextView)item.findViewById(R.id.first_date);
					list.second_date=(TextView)item.findViewById(R.id.second_date);
					list.title = (TextView) item.findViewById(R.id.tt_title);
					list.content = (TextView) item.findViewById(R.id.tt_content);
					list.info= (TextView) item.findViewById(R.id.tt_info);
					
					
					item.setTag(list);
				}

				JSON jsonTT = ttDataList.get(position);
				Date date=DateUtil.formatUtcDate(jsonTT.getString("adddate"));
				
				 String dateStr =  "";
				 // Keeps the second space-separated part of the Chinese date text, or the whole
				 // text if it has no space; the info line then reads author|category|that part.
				 String strArr[] = DateUtil.formatDate2Chinese(date, true).split(" "); 
				 if(strArr.length>1)
					 dateStr="|"+strArr[1];
				 else
					 dateStr="|"+strArr[0];
				 String titleStr=jsonTT.getString("title");
				 String contentStr=StringUtils.Left(jsonTT.getString("content"), MaxContextLength);
				 
				 String infoStr=jsonTT.getString("author")+"|"+jsonTT.getString("category")+dateStr;
				 
				list.first_date.getPaint().setFakeBoldText(true);
				list.first_date.setText(getSecondText(date));
				list.second_date.setText(getFirstText(date));
				
				// Only the first row of each day shows the labels; the four relative words are
				// orange and other dates black.
				if(isFirstTime(position)){	
					list.first_date.setVisibility(View.VISIBLE);
					list.second_date.setVisibility(View.VISIBLE);
					if(list.first_date.getText().equals("昨天")||list.first_date.getText().equals("今天")||list.first_date.getText().equals("明天")||list.first_date.getText().equals("前天")){
						list.first_date.setTextColor(Color.parseColor("#FF7426"));
						list.first_date.setTextColor(Color.parseColor("#FF7426"));
					}
					else{
						list.first_date.setTextColor(Color.parseColor("#000000"));
						list.second_date.setTextColor(Color.parseColor("#000000"));
						
					}
				}else{
					// INVISIBLE rather than GONE keeps the labels' space in the row layout.
					list.first_date.setVisibility(View.INVISIBLE);
					list.second_date.setVisibility(View.INVISIBLE);
				}
				list.title.setText(titleStr);
				UIHelper.addTextSpan(list.content, TianTongActivity.this,
						contentStr);						
				list.info.setText(infoStr);
				return item;

			} catch (Exception e) {
				return item;
			}			
		}
		
		class ListItemView {
			public TextView  first_date;
			public TextView  second_date;
			public TextView  title;
			public TextView  content;
			public TextView  info;
		}
	}

}
