/*
 * Shows a ranked list of parking-space counts fetched from one of two endpoints, which a segment
 * control in the title bar switches between. onCreate builds the views, then the switcher, then
 * starts loading. In loadData, the task's run() stores the response in the field tmp, and
 * onPostExecute copies tmp.list into mList, refreshes MyAdapter and writes a highlighted summary
 * for the user's own parking code. The date dialog path (showSharePop, CreateDateView,
 * findShareItem) reads mShareListData, which loadShareData fills, and posts changes through
 * onParking. A successful change or a RESULT_OK from the share screen sets isChange, so finish()
 * returns RESULT_OK.
 */
package com.elranex.minioa.ui.parking;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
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
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.SegmentView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ShareParkingOrderActivity extends BaseActivity2 {

	/**
	 * MyAdapter and the summary in loadData both read this list, so its order is the displayed
	 * ranking.
	 */
	public List<ParkingSpaceShareCount> mList = new ArrayList<ParkingSpaceShareCount>();
	private MyAdapter mMyAdapter;
	private ProgressBar placeImage;
	protected TextView planTextView;
	private ImageView expandBtn;
	private CustomListView listview;
	private TextView mMyShareCount;
	private SegmentView mSegmentView;
	protected TextView mSubTitleRight;//让出次数  违规次数
	/**
	 * Read from the "code" extra, defaulting to 0; it selects the user's own row and is sent to
	 * the share screen and to onParking.
	 */
	private int mParkingSpaceCode;
	/**
	 * Endpoint path that loadData requests; the segment listener swaps it between the two
	 * statistics.
	 */
	private String mApi = "grasp/freeparkingorder";
	private View mShareBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share_parking_order);
		// iniView must run first, because the switcher listener and loadData use mSubTitleRight,
		// planTextView, mMyAdapter and placeImage, which it assigns.
		iniView();
		iniSwitcherView();
		loadData();
	}
	protected void iniSwitcherView()
	{
		LinearLayout centerLayout = getTitleBar().getCenterLayout();
		// The plain title is hidden and the segment view takes its place at index 0 of the center
		// layout.
		setTitleVisiable(View.GONE);
		mSegmentView = new SegmentView(this);
		mSegmentView.setSegmentText("让车位统计", 0);
		mSegmentView.setSegmentText("违规统计", 1);
		mSegmentView.setOnSegmentViewClickListener(new SegmentView.onSegmentViewClickListener() {
			@Override
			public void onSegmentViewClick(View v, int index) {
				// Only indexes 0 and 1 change the labels and endpoint; any other index still
				// clears and reloads with the previous endpoint.
				if (index == 0)
				{
					mSubTitleRight.setText("让出次数");
					planTextView.setText("暂无人让车位");
					mApi="grasp/freeparkingorder";
				}
				else if (1 == index)
				{
					mSubTitleRight.setText("违规次数");
					planTextView.setText("暂无停车违规现象");
					mApi="grasp/getparkingillegal";
				}
				// Old rows from the other statistic are cleared before the request, so they never
				// show under the new heading; the placeholder stays hidden until the result
				// decides.
				planTextView.setVisibility(View.GONE);
				mList.clear();
				mMyAdapter.notifyDataSetChanged();
				loadData();
			}
		});
		// Fixed width of 160 dp, converted to pixels for the layout params.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 160), ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER;
		centerLayout.addView(mSegmentView,0,lp);


	}

	/**
	 * Read inside run(), so the request uses whatever endpoint is set when the task actually
	 * executes.
	 */
	protected String getApiUrl()
	{
		return mApi;
	}
	private void loadData() {
		new OAHttpTask() {

			// Holds the response so onPostExecute can read the list that run() fetched.
			ParkingSpaceShare tmp = null;
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				ParkingSpaceShare ps = MiniOAAPI
						.startRequest(getApiUrl(),
								params, ParkingSpaceShare.class);
				tmp = ps;
				// A null response gets a generic network-error message; a reply that is not
				// successful passes on its own error text.
				if (ps == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				if (!ps.isSuc())
					return OAHttpTaskParam.CreateErrorParam(tmp.error);
				return new OAHttpTaskParam();
			}

			@Override
			protected void onPreExecute() {
				placeImage.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object arg0) {
				placeImage.setVisibility(View.GONE);

				OAHttpTaskParam param = (OAHttpTaskParam) arg0;
				// On error mList keeps its current contents, which are empty right after a segment
				// switch.
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ShareParkingOrderActivity.this,
							param.error);
				} else {
					mList.clear();
					mList.addAll(tmp.list);
				}
				mMyAdapter.notifyDataSetChanged();
				// The empty-state text is shown whenever the adapter has no rows, after either
				// outcome.
				planTextView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE
						: View.GONE);
				// The personal summary is only rebuilt while its view is visible.
				if (mMyShareCount.getVisibility() == View.GONE) {
					return;
				}

				int color = getResources().getColor(R.color.title_color);

				// Default text when the user's code is not found; the span from 6 to 8 colours the
				// "0" and the space after it.
				String value = "我已让车位 " + 0 + " 次";
				SpannableString ss = new SpannableString(value);

				ss.setSpan(new ForegroundColorSpan(color), 6, 8,
						Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

				// The first row whose parkingcode matches gives the rank as its position plus one.
				for (int i = 0; i < mList.size(); i++) {
					ParkingSpaceShareCount item = mList.get(i);
					if (item.parkingcode != mParkingSpaceCode) {
						continue;
					}

					int order = i + 1;
					int count = item.cc;
					value = "我已让车位 " + count + " 次，排行榜第 " + order + " 名";
					String countstr = String.valueOf(count);
					String orderstr = String.valueOf(order);
					ss = new SpannableString(value);
					// First span covers the count and its trailing space: for a count of 12 it
					// runs from 6 to 6+2+1=9.
					ss.setSpan(new ForegroundColorSpan(color), 6,
							6 + countstr.length() + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					ss.setSpan(new ForegroundColorSpan(color), 6
							+ countstr.length() + 1 + 8,
							6 + countstr.length() + 1 + 8 + orderstr.length()
							+ 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
					// Stops at the first match, so a duplicate code later in the list is ignored.
					break;
				}

				// If no row matched, the zero-count text built above is shown.
				mMyShareCount.setText(ss);
			}

		}.exec();
	}
	
	
	
	
	protected void iniView() {
		setTitleText("让车位统计");
		mParkingSpaceCode = getIntent().getIntExtra("code", 0);
		mSubTitleRight=(TextView) findView(R.id.titleright);
		mMyShareCount = (TextView) findView(R.id.mysharecount);
		listview = (CustomListView) findView(R.id.listview);
		placeImage = (ProgressBar) findViewById(R.id.placeImage);
		planTextView = (TextView) findViewById(R.id.planTextView);
		orderTitle = (FrameLayout) findView(R.id.ordertitle);
		expandBtn = (ImageView) findView(R.id.expand);
		// Tapping the header toggles the detail section via expandOrder.
		orderTitle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				expandOrder();
			}
		});

		orderSubTitle = (LinearLayout) findView(R.id.ordersubtitle);
		mShareBtn = findView(R.id.shareBtn);
		mShareBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent(ShareParkingOrderActivity.this,ShareParkingActionNewActivity.class);
				intent.putExtra("code", mParkingSpaceCode);
				// The outcome comes back to onActivityResult under REQUEST_CODE_SHAREPARKING.
				startActivityForResult(intent,Constants.REQUEST_CODE_SHAREPARKING);
			}
		});
		mMyAdapter = new MyAdapter();
		listview.setAdapter(mMyAdapter);
	}

	private FrameLayout orderTitle;


	private LinearLayout orderSubTitle;
	private List<MyParkingSpaceShare> mShareListData = new ArrayList<MyParkingSpaceShare>();

	/**
	 * 订单统计，展开，合并事件
	 */
	private void expandOrder() {

		// The subtitle row and the list are shown or hidden together, and the arrow drawable
		// reflects the new state.
		boolean visible = orderSubTitle.getVisibility() == View.VISIBLE;
		orderSubTitle.setVisibility(visible ? View.GONE : View.VISIBLE);
		listview.setVisibility(visible ? View.GONE : View.VISIBLE);
		expandBtn
		.setImageResource(visible ? R.drawable.arrow_down_7
				: R.drawable.arrow_down_8);
	}
	/**
	 * Caches the row's child views and stores itself as the view tag so recycled rows skip the
	 * lookups.
	 */
	private class Holder {
		public TextView count;
		public TextView name;
		public CircleImageView avatarImageView;
		public TextView order;

		public Holder(View view) {
			assignViews(view);
			view.setTag(this);
		}

		private void assignViews(View view) {
			avatarImageView = (CircleImageView) view
					.findViewById(R.id.avatarImageView);
			name = (TextView) view.findViewById(R.id.name);
			count = (TextView) view.findViewById(R.id.count);
			order = (TextView) view.findViewById(R.id.order);
		}

	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Treats a null list as empty.
			return mList == null ? 0 : mList.size();
		}

		@Override
		public ParkingSpaceShareCount getItem(int arg0) {
			return mList.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View view = null;
			Holder holder = null;
			// A recycled row already carries its Holder in the tag; only new rows are inflated.
			if (arg1 == null) {
				view = View.inflate(ShareParkingOrderActivity.this,
						R.layout.item_shareparkingspace_order, null);
				holder = new Holder(view);
			} else {
				view = arg1;
				holder = (Holder) view.getTag();
			}

			ParkingSpaceShareCount item = getItem(arg0);
			// The top three positions get a red count and the rest grey.
			String color = arg0 < 3 ? "#FF6A6A" : "#C2C2C2";

			holder.order.setText(String.valueOf(arg0 + 1));
			holder.name.setText(item.getName());
			holder.count.setText(String.valueOf(item.cc));
			holder.count.setTextColor(Color.parseColor(color));

			return view;
		}
	}


	/**
	 * Fetches the user's schedule from today to eight days ahead, the same nine days the date
	 * dialog lists, and stores its list in mShareListData for findShareItem.
	 */
	private void loadShareData() {
		new OAHttpTask() {
			private MyParkingSpaceShareData mShareData;

			@Override
			public OAHttpTaskParam run() {
				Date date = new Date();
				String start = DateUtil.toShortDateString(date);
				String end = DateUtil.toShortDateString(DateUtil.nextDay(date,
						8));

				RequestParams params = new RequestParams();
				params.add("startdate", start);
				params.add("enddate", end);
				MyParkingSpaceShareData data = MiniOAAPI
						.startRequest("grasp/getmyparkingschedule", params,
								MyParkingSpaceShareData.class);
				mShareData = data;
				if (data == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				}
				if (!data.isSuc())
					return OAHttpTaskParam.CreateErrorParam(mShareData.error);

				return new OAHttpTaskParam();
			}

			@Override
			protected void onPostExecute(Object arg0) {

				// The list is taken whenever a response object exists, including replies that were
				// not successful.
				if (mShareData != null)
					mShareListData = mShareData.list;
			}

		}.exec();
	}

	/**
	 * Builds a probe with only eventdate set; indexOf compares using MyParkingSpaceShare.equals,
	 * and the method returns null when nothing matches.
	 */
	private MyParkingSpaceShare findShareItem(String eventdate) {
		MyParkingSpaceShare temp = new MyParkingSpaceShare();
		temp.eventdate = eventdate;
		int i = mShareListData.indexOf(temp);
		if (i == -1)
			return null;
		return mShareListData.get(i);
	}

	private PopStyleDialog mSharePop;
	private void showSharePop() {
		mSharePop = new PopStyleDialog(this);
		Date date = new Date();
		// Nine rows, today through today plus eight days; the last row gets the bottom-rounded
		// background.
		for (int i = 0; i < 9; i++) {
			View view = CreateDateView(DateUtil.nextDay(date, i));
			if (i == 8) {
				view.setBackgroundResource(R.drawable.dialog_item_selector_bg_cccccc_bottom);
			}
			mSharePop.addItemView(view);
		}
		mSharePop.setTitle("选择让车位日期");
		mSharePop.show();
	}
	private View CreateDateView(Date date) {
		String str = DateUtil.toShortDateString(date);
		String week = DateUtil.getWeekDay(date);
		// A date counts as already shared when the schedule list holds an entry for it.
		boolean check = findShareItem(str) != null;
		View view = View.inflate(ShareParkingOrderActivity.this,
				R.layout.view_dialog_item_icon, null);
		view.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Uses the date and state captured when the row was built: an unchecked row sends
				// type 1 (share), a checked one type 3 (cancel share), each with a duration of 1.
				ItemHolder holder = (ItemHolder) arg0.getTag();
				boolean c = holder.check;
				holder.icon
				.setImageResource(!c ? R.drawable.checked_3
						: R.drawable.checked_2);
				onParking(mParkingSpaceCode, c ? 3 : 1,
						DateUtil.formatShortDate(holder.date), 1,
						new OnOAHttpTaskListener() {

					@Override
					public void onSuccess(OAHttpTaskParam param) {
						// After a successful change, both the ranking and the schedule used for
						// the checkmarks are reloaded.
						isChange = true;
						loadData();
						loadShareData();
					}
				});
				// The dialog closes straight after the tap, without waiting for the request to
				// finish.
				if(mSharePop != null)
				{
					mSharePop.hide();
					mSharePop = null;
				}
			}
		});
		ItemHolder holder = new ItemHolder(view);
		holder.date = str;
		holder.check = check;
		holder.icon.setImageResource(check ? R.drawable.checked_3
				: R.drawable.checked_2);
		holder.text.setText(str + " " + week);
		return view;
	}

	/**
	 * Holds the row's views together with the date string and checked state it was built with; it
	 * is stored in the view tag for the click handler.
	 */
	private class ItemHolder {
		public TextView text;
		public ImageView icon;
		public boolean check;
		public String date;

		public ItemHolder(View view) {
			text = (TextView) findView(view, R.id.text);
			icon = (ImageView) findView(view, R.id.check);
			view.setTag(this);
		}
	}

	/**
	 * 让出、使用或取消车位（type 1-4）
	 */
	protected void onParking(final int parkingcode,
			final int type, final Date returndate,final int duration, final OnOAHttpTaskListener callback) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("parkingcode", String.valueOf(parkingcode));
				params.add("type", String.valueOf(type));
				params.add("eventdate", DateUtil.toShortDateString(returndate));
				params.add("duration", String.valueOf(duration));
				NetDataBaseEntity data = MiniOAAPI
						.startRequest("grasp/editparkingschedule",
								params, NetDataBaseEntity.class);
				// A null response reports a save failure; otherwise the reply's success flag
				// chooses an empty success param or its error text.
				return data == null ? OAHttpTaskParam.CreateErrorParam("保存失败")
						: data.isSuc() ? new OAHttpTaskParam()
				: OAHttpTaskParam.CreateErrorParam(data.error);
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(ShareParkingOrderActivity.this, "正在保存...");
			}

			@Override
			protected void onPostExecute(Object arg0) {
				OAHttpTaskParam param = (OAHttpTaskParam) arg0;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ShareParkingOrderActivity.this,
							param.error);
				} else {
					// The caller's callback runs before the toast; type 1 also launches the flower
					// animation screen.
					if (callback != null)
						callback.onSuccess(param);
					if (type == 1)
					{
						UIHelper.ToastMessage(ShareParkingOrderActivity.this, "让车位成功");
						happy();
					}
					if (type == 2)
						UIHelper.ToastMessage(ShareParkingOrderActivity.this, "使用车位成功");
					if (type == 3)
						UIHelper.ToastMessage(ShareParkingOrderActivity.this, "取消让车位成功");
					if (type == 4)
						UIHelper.ToastMessage(ShareParkingOrderActivity.this,
								"取消使用车位成功");
					isChange=true;

				}

			}

		}.exec();
	}
	private void happy() {
		Intent intent = new Intent(this,FlyBlissActivity.class);
		intent.putExtra("type", FlyBlissActivity.FLY_TYPE_FLOWER);
		mContext.startActivity(intent);
	}

	/**
	 * Set by any successful change so that finish() reports it to the caller.
	 */
	boolean isChange=false;
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode,Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored.
		if(resultCode != RESULT_OK)return;
		switch(requestCode)
		{
		case Constants.REQUEST_CODE_SHAREPARKING://车位让出并且成功执行
			isChange=true;
			loadData();
			break;
		}
	}
	
	@Override
	public void finish()
	{
		// Only after a change does the caller receive RESULT_OK with an empty intent; otherwise no
		// result is set here.
		if(isChange)
		{
			setResult(RESULT_OK,new Intent());
		}
		super.finish();
	}
}
