/*
 * Shows a 15-day grid of dates on which the user can give up their parking space, and lets them
 * share or withdraw a space for one day. onCreate builds the date list first, then the views, then
 * fetches the user's share schedule for that date range, which the adapter joins with each date to
 * colour the cells. A tap opens a confirm dialog that sends one edit through onParking, which on
 * success reloads the schedule, refreshes the share-count and rank text, and may mark the result
 * for the calling screen. The loading view is shared by the schedule and edit requests, and
 * isChange carries over to finish().
 */
package com.elranex.minioa.ui.parking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.view.ViewHelper;
import com.prd.sweetalertdialog.SweetAlertDialog;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MyParkingSpaceShare;
import com.elranex.minioa.entity.MyParkingSpaceShareData;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.ParkingSpaceShare;
import com.elranex.minioa.entity.ParkingSpaceShareCount;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.FlyBlissActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.GraspAlertDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 选择车位让出（日期列表）
 * 
 */
public class ShareParkingActionNewActivity extends BaseActivity2 {

	/**
	 * Space code taken from the "code" intent extra, 0 if absent; sent with each edit and matched
	 * against the ranking list.
	 */
	private int mParkingSpaceCode;
	private View mLoading;
	private TextView mMyShareCount;
	private GridView mListView;
	
	/**
	 * Set when an edit succeeds for today or tomorrow, so finish() can report RESULT_OK to the
	 * caller.
	 */
	private boolean isChange = false;

	/**
	 * 本页日期列表（连续15天）
	 */
	private List<Date> mDateList = new ArrayList<Date>();
	
	//让车位数据
	private List<MyParkingSpaceShare> mShareListData = new ArrayList<MyParkingSpaceShare>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_parking_action_new);

		// Must run before iniView and loadShareData, because the adapter counts mDateList and the
		// request reads its first and last dates.
		createDate();
		
		iniView();

		loadShareData();
	}

	private void iniView() {
		setTitleText("选择让车位日期");
		mParkingSpaceCode = getIntent().getIntExtra("code", 0);
		mLoading = findView(R.id.loading);
		mMyShareCount = (TextView)findView(R.id.shareorder);
		mMyShareCount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		mListView = (GridView) findView(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				onMyItemClick(position);
			}
		});
		mListView.setAdapter(mBaseAdapter);
	}

	/**
	 * 创建本页日期列表数据（13点以后从明天开始）
	 */
	private void createDate() {
		// From 13:00 onward today is skipped, e.g. at 14:30 the list starts tomorrow and runs for
		// 15 days; before 13:00 it starts today.
		Date date=new Date();
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		if(cd.get(Calendar.HOUR_OF_DAY) >=13) {
			date =  DateUtil.nextDay(date, 1);
		}
		
		while (true) {
			mDateList.add(date);
			
			// Stops after exactly 15 entries, so mDateList.get(0) and get(14) bound the schedule
			// request.
			if(mDateList.size() == 15){
				break;
			}
			
			date =  DateUtil.nextDay(date, 1);
		}
	}

	/**
	 * 加载让车位数据
	 */
	private void loadShareData() {
		new OAHttpTask() {
			MyParkingSpaceShareData mShareData;

			@Override
			public OAHttpTaskParam run() {
				Date today = new Date();
				
				// Range is inclusive of both ends of the 15-day list, in the short date format the
				// server uses.
				String startDate = DateUtil.toShortDateString(mDateList.get(0));
				String endDate = DateUtil.toShortDateString(mDateList.get(mDateList.size()-1));
				
				RequestParams paramCommon = new RequestParams();
				paramCommon.add("startdate", startDate);
				paramCommon.add("enddate", endDate);

				mShareData = MiniOAAPI.startRequest("grasp/getmyparkingschedule",
								paramCommon, MyParkingSpaceShareData.class);
				// A null result means no usable response and is reported as a network error; a
				// parsed result with isSuc false carries the server's error text.
				if (mShareData == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else if (!mShareData.isSuc()) {
					return OAHttpTaskParam.CreateErrorParam(mShareData.error);
				} else {
					return new OAHttpTaskParam();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);
				OAHttpTaskParam info = (OAHttpTaskParam) result;
				// On failure the old schedule stays in place and no message is shown; only the
				// loading view is hidden.
				if (info.code == OnOAHttpTaskListener.STATE_SUCCEED) {
					mShareListData = mShareData.list;
				}
				 // Called in every case so the grid is drawn even before any schedule has loaded.
				 mBaseAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onPreExecute() {
				mLoading.setVisibility(View.VISIBLE);
			}
		}.exec();
	}

	protected BaseAdapter mBaseAdapter = new BaseAdapter() {

		@Override
		public int getCount() {
			return mDateList.size();
		}

		@Override
		public Date getItem(int position) {
			return mDateList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			// Recycled cells get their Holder back from the view tag set in the Holder
			// constructor.
			if (convertView == null) {
				convertView = View.inflate(ShareParkingActionNewActivity.this,
						R.layout.item_share_parking_new, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}

			Date date = getItem(position);

			holder.date.setText(DateUtil.formatDate("MM-dd", date));
			holder.week.setText(DateUtil.getWeekDay(date));
			
			String log ="";
			
			// Three states: no record gives the plain background, a record with a renter (rentuid
			// above 0) gives red plus the renter's name, and a record with no renter gives green.
			MyParkingSpaceShare findItem = findShareItem(DateUtil.toShortDateString(date));
			if(findItem == null){
				holder.parkinglayout.setBackgroundResource(R.drawable.parkingspacebg_1);
			}
			else{
				if(findItem.rentuid>0) {
					log = findItem.rentusername;
					holder.parkinglayout.setBackgroundResource(R.drawable.parkingspacebg_red);
				}
				else {
					holder.parkinglayout.setBackgroundResource(R.drawable.parkingspacebg_green);
				}
			}
			
			holder.parking.setText(log);
			
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(date);
			int weekday = calendar.get(Calendar.DAY_OF_WEEK);
			// Weekend cells are shrunk to 70%; the else branch resets the scale to full size
			// because a recycled view may still carry a weekend scale.
			if(weekday == Calendar.SATURDAY || weekday == Calendar.SUNDAY){
				ViewHelper.setScaleX(holder.parkinglayout, 0.7f);
				ViewHelper.setScaleY(holder.parkinglayout, 0.7f);
			}
			else{
				ViewHelper.setScaleX(holder.parkinglayout, 1.0f);
				ViewHelper.setScaleY(holder.parkinglayout, 1.0f);
			}
			
			String temp = getLog(position);
			holder.log.setText(temp);
			// Only dates 0 to 2 days from now get a marker; others have an empty label that is
			// hidden.
			holder.log.setVisibility(StringUtils.IsNullOrEmpty(temp)?View.GONE:View.VISIBLE);

			return convertView;
		}
		
		private String getLog(int position){
			Date date = getItem(position);
			// Gap is counted from the current moment, so it changes if the screen stays open past
			// midnight.
			int gap = DateUtil.getGapCount(new Date(), date);
			if(gap ==0)
				return "今";
			else if(gap==1)
				return "明";
			else if(gap==2)
				return "后";
			else
				return "";
		}

	};
	
	/**
	 * 查找指定日期的让车位数据
	 * @param eventdate
	 * @return
	 */
	private MyParkingSpaceShare findShareItem(String eventdate) {
		// Probe object with only eventdate filled in; indexOf finds the first list entry that
		// MyParkingSpaceShare.equals treats as equal to it.
		MyParkingSpaceShare item = new MyParkingSpaceShare();
		item.eventdate = eventdate;
		
		int index = mShareListData.indexOf(item);
		if(index==-1){
			return null;
		}
		return mShareListData.get(index);
	}
	
	protected class Holder {
		public TextView date;
		public TextView week;
		public ImageView checkBox;
		public TextView log;
		private TextView parking;
		private LinearLayout parkinglayout;

		public Holder(View view) {
			this.date = FuncUtil.findView(view, R.id.date);
			this.week = FuncUtil.findView(view, R.id.week);
			this.checkBox = FuncUtil.findView(view, R.id.icon);
			this.log = FuncUtil.findView(view, R.id.log);
			this.parking = FuncUtil.findView(view, R.id.parking);
			this.parkinglayout = FuncUtil.findView(view, R.id.parkinglayout);
			// Stored on the view so getView can reuse this Holder instead of looking the children
			// up again.
			view.setTag(this);
		}
	}

	
	/** 让车位或撤销让车或使用车位或取消使用
	 * @param code
	 * @param type 1为让车位，2为使用，3为取消让车位，4为取消使用
	 * @param eventdate
	 * @param duration 要让出(占用)多长时间
	 * @param callback
	 */
	protected void onParking(final int code,final int type,final Date eventdate,final int duration,final OnOAHttpTaskListener callback) {
		new OAHttpTask() {
			
			@Override
			protected void onPreExecute() {
				mLoading.setVisibility(View.VISIBLE);
			};

			@Override
			public OAHttpTaskParam run() {
				RequestParams param = new RequestParams();
				param.add("parkingcode", String.valueOf(code));
				param.add("type", String.valueOf(type));
				param.add("eventdate", DateUtil.toShortDateString(eventdate));
				param.add("duration", String.valueOf(duration));

				NetDataBaseEntity result = MiniOAAPI.startRequest(
						"grasp/editparkingschedule", param,
						NetDataBaseEntity.class);
				if (result == null)
					return OAHttpTaskParam.CreateErrorParam("保存失败");
				if (!result.isSuc())
					return OAHttpTaskParam.CreateErrorParam(result.error);
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam info = (OAHttpTaskParam) result;
				mLoading.setVisibility(View.GONE);
				// On error only a toast appears; the callback, rank refresh and isChange update
				// are all skipped.
				if (info.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ShareParkingActionNewActivity.this, info.error);
					return;
				}
				// The callers pass a callback that reloads the schedule so the grid colours
				// reflect the edit.
				if (callback != null)
					callback.onSuccess(info); // 执行回调

				loadShareOrderData();

				if (type == 1) {
					UIHelper.ToastMessage(ShareParkingActionNewActivity.this, "让车位成功");
					// The celebration screen is started only after a successful share (type 1),
					// not after use or cancellation.
					happy(eventdate);
				}

				if (type == 2) {
					UIHelper.ToastMessage(ShareParkingActionNewActivity.this, "使用车位成功");
				}

				if (type == 3) {
					UIHelper.ToastMessage(ShareParkingActionNewActivity.this,"取消让车位成功");
				}

				if (type == 4) {
					UIHelper.ToastMessage(ShareParkingActionNewActivity.this,"取消使用车位成功");
				}

				int gap = DateUtil.getGapCount(new Date(), eventdate);
				// Only edits for today or tomorrow set isChange; later dates leave the caller's
				// result unchanged.
				if(gap==0 || gap==1){
					isChange = true;
				}
			}

		}.exec();
	}

	private void happy(final Date date) {
		//不飘周末
		Calendar cd = Calendar.getInstance();
		cd.setTime(date);
		
		int week = cd.get(Calendar.DAY_OF_WEEK);
		// No animation for a shared Saturday or Sunday.
		if(week == Calendar.SATURDAY || week==Calendar.SUNDAY )
			return;
		
		cd.setTime(new Date());
		int hour = cd.get(Calendar.HOUR_OF_DAY); // 24小时制
		
		int gap = DateUtil.getGapCount(new Date(), date);
		if(gap==0)
		{
			//今天的11点以前才飘
			if(hour <= 10)
			{
				Intent intent = new Intent(mContext, FlyBlissActivity.class);
				intent.putExtra("type", FlyBlissActivity.FLY_TYPE_FLOWER);
				mContext.startActivity(intent);
			}
		}
		else{
			Intent intent = new Intent(mContext, FlyBlissActivity.class);
			intent.putExtra("type", FlyBlissActivity.FLY_TYPE_FLOWER);
			mContext.startActivity(intent);
		}

	}

	private void onMyItemClick(int position) {
		Date date = (Date) mBaseAdapter.getItem(position);

		MyParkingSpaceShare findItem = findShareItem(DateUtil.toShortDateString(date));
		
		// A record with no renter can be withdrawn; a record with a renter cannot, and a date with
		// no record can be shared.
		if(findItem != null){
			if(findItem.rentuid==0)
				confirmCancelShare(DateUtil.toShortDateString(date));
			else{
				UIHelper.ToastMessage(this, "车位已被使用，不能取消让出", 1);
			}
		}
		else{
			confirmShare(DateUtil.toShortDateString(date));
		}
	}

	private void confirmCancelShare(final String eventdate) {
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.showWaringDialog("", "您确定要取消让车位吗？", new SweetAlertDialog.OnSweetClickListener(){

			@Override
			public void onClick(SweetAlertDialog sweetDialog) {
				dialog.hideDialog();
				
				int code = mParkingSpaceCode;

				// Type 3 withdraws the share for one day; the string date is parsed back into a
				// Date for onParking.
				onParking(code, 3,
						DateUtil.formatShortDate(eventdate), 1, new OnOAHttpTaskListener() {

							@Override
							public void onSuccess(OAHttpTaskParam param) {
							    loadShareData();
							}
						});
			}});
	}

	private void confirmShare(final String eventdate) {
		final GraspAlertDialog dialog = new GraspAlertDialog(this);
		dialog.showWaringDialog("", "您确定要让出车位吗？", new SweetAlertDialog.OnSweetClickListener(){

			@Override
			public void onClick(SweetAlertDialog sweetDialog) {
				dialog.hideDialog();
				String date =eventdate;
				int code = mParkingSpaceCode;

				// Type 1 shares the space for a duration of 1.
				onParking(code, 1,
						DateUtil.formatShortDate(date), 1, new OnOAHttpTaskListener() {

							@Override
							public void onSuccess(OAHttpTaskParam param) {
								loadShareData();
							}
						});
			}});
		
	}
	
	@Override
	public void finish() {
		// Without a change the activity finishes with whatever result was set before, so the
		// caller only sees RESULT_OK after a today or tomorrow edit.
		if(isChange){
			setResult(RESULT_OK, new Intent());
		}
		
		super.finish();
	}

	private void loadShareOrderData() {
		new OAHttpTask() {
			ParkingSpaceShare tmp;

			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();

				tmp = MiniOAAPI.startRequest(
						"grasp/freeparkingorder", params,
						ParkingSpaceShare.class);

				if (tmp == null)
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				else if (!tmp.isSuc())
					return OAHttpTaskParam.CreateErrorParam(tmp.error);
				else {
					return new OAHttpTaskParam();
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam info = (OAHttpTaskParam) result;
				if (info.code == OnOAHttpTaskListener.STATE_ERROR) {
					return;
				}

				// Red marks the count and rank and blue marks the trailing link text.
				int red= getResources().getColor(R.color.title_color);;
				int blue=Color.parseColor("#0F5A87");
				// Fallback text showing 0 shares, used when this space is not in the ranking list;
				// span 6 to 8 colours "0 " and span 10 to 15 the last five characters.
				SpannableString ss = new SpannableString("我已让车位 0 次，查看排行榜");
				ss.setSpan(new ForegroundColorSpan(red), 6, 8,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				ss.setSpan(new ForegroundColorSpan(blue), 10, 15,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// List order defines the rank: the entry at index i is rank i + 1, and the first
				// entry with this parking code wins.
				for (int i = 0; i < tmp.list.size(); i++) {
					ParkingSpaceShareCount count = tmp.list.get(i);
					if (count.parkingcode == mParkingSpaceCode) {
						int cc = count.cc;
						int rank = i + 1;

						String all = "我已让车位 " + cc + " 次，排行榜第 " + rank
								+ " 名，查看排行榜";
						String str_cc = String.valueOf(cc);
						String str_rank = String.valueOf(rank);

						ss = new SpannableString(all);
						// Red spans from index 6, where the count starts, through the space after
						// it; e.g. cc 12 colours indices 6 to 8.
						ss.setSpan(new ForegroundColorSpan(red), 6,
								6 + str_cc.length() + 1,
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						ss.setSpan(new ForegroundColorSpan(red), 6
								+ str_cc.length() + 1 + 8, 6
								+ str_cc.length() + 1 + 8 + str_rank.length()
								+ 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						// Blue always covers the last five characters, the link text at the end of
						// the sentence.
						ss.setSpan(new ForegroundColorSpan(blue),
								all.length() - 5, all.length(),
								Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
						break;
					}
				}
				mMyShareCount.setText(ss);
			}
		}.exec();
	}

}
