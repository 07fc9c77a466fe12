/*
 * Shows drift statistics: loadData requests grasp/driftinfo with userid 0, keeps the returned
 * per-person list in mAllList and sums its counts. On success, updateReadInfo points the adapter's
 * list at mAllList and updateTJ writes a one-line summary above the list. iniSwitcherView builds a
 * three-segment control whose selection is stored in showType and then refreshes the list. Each
 * row shows a person's name and their three counts, with zeros left blank.
 */
package com.elranex.minioa.ui.rwx;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.DriftInfo;
import com.elranex.minioa.entity.DriftInfoList;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.SegmentControlView;

import java.util.ArrayList;
import java.util.List;

public class ReadBookTJActivity extends BaseActivity2 {

	private SegmentControlView mSegmentView;
	private MyAdapter mMyAdapter;
	protected TextView planTextView;
	private CustomListView mListView;
	private ProgressBar placeImage;
	private List<DriftInfo> mList = new ArrayList<DriftInfo>();
	private List<DriftInfo> mAllList = new ArrayList<DriftInfo>();
	/**
	 * Segment index 0, 1 or 2 as last chosen in the switcher; starts at 0.
	 */
	private int showType=0;
	private TextView mTJConentTV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_book_tj);
		iniView();
		loadData();
	}

	private void iniView() {
		setTitleText("漂流统计");
		mTJConentTV=(TextView) findView(R.id.tj);
		placeImage = (ProgressBar) findViewById(R.id.placeImage);
		planTextView = (TextView) findViewById(R.id.tip);
		mListView = (CustomListView) findView(R.id.listview);
		mMyAdapter=new MyAdapter();
		mListView.setAdapter(mMyAdapter);

	}
	private void iniSwitcherView(){
		// The plain title is hidden, and the segment control is inserted first in the title bar's
		// center layout, centred and 180 dp wide.
		setTitleVisiable(View.GONE);
		LinearLayout centerLayout= getTitleBar().getCenterLayout();
		mSegmentView = new SegmentControlView(this);
		String[] texts = new String[]{"捐书", "借书", "还书"};
		mSegmentView.setFrameCornerRadius(5);
		mSegmentView.setFrameColor(Color.WHITE);
		mSegmentView.setTextSize(DensityUtil.dip2px(this, 16));
		mSegmentView.setTextColor(Color.WHITE, Color.parseColor("#55b342"));
		mSegmentView.setBackgroundColor(Color.TRANSPARENT, Color.WHITE);
		mSegmentView.setTexts(texts);
		mSegmentView.setOnSegmentChangedListener(new SegmentControlView.OnSegmentChangedListener() {

			@Override
			public void onSegmentChanged(int segmentIndex) {
				if (segmentIndex == 0) {
					showType=0;
				} else if (1 == segmentIndex) {
					showType=1;
				} else if (2 == segmentIndex) {
					showType=2;
				}
				updateReadInfo();
			}
		});
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				DensityUtil.dip2px(this, 180), LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.gravity=Gravity.CENTER;
		centerLayout.addView(mSegmentView, 0, layoutParams);
	}
	private void loadData() {
		new OAHttpTask() {
			// The totals live on the task so run can compute them and onPostExecute can hand them
			// to updateTJ.
			int userCount;
			int totalNumber0 = 0;
			int borrowingUserCount = 0;
			int totalNumber1 = 0;
			int totalNumber2 = 0;

			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				requestParams.add("userid", 0);
				DriftInfoList rs = MiniOAAPI.startRequest(
						"grasp/driftinfo", requestParams,
						DriftInfoList.class);
				if (rs == null) {
					return OAHttpTaskParam.CreateErrorParam("网络错误");
				} else {
					if (!rs.isSuc()) {
						return OAHttpTaskParam.CreateErrorParam(rs.error);
					} else {
						mAllList = rs.list;
						userCount = mAllList.size();
						// Example: people with counts (3,1,0) and (2,0,0) give userCount 2,
						// totalNumber0 5, borrowingUserCount 1, totalNumber1 1 and totalNumber2 0.
						// Only people with number1 above 0 count as borrowers.
						for (DriftInfo readInfo : mAllList) {
							totalNumber0 += readInfo.number0;
							if (readInfo.number1 > 0) {
								borrowingUserCount++;
							}
							totalNumber1 += readInfo.number1;
							totalNumber2 += readInfo.number2;
						}
						return new OAHttpTaskParam();
					}
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				placeImage.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
					UIHelper.ToastMessage(ReadBookTJActivity.this, param.error);
				} else {
					// The list and the summary are refreshed only on success, so after an error
					// the list keeps its empty default and the summary stays as the layout set it.
					updateReadInfo();
					updateTJ(userCount, totalNumber0, borrowingUserCount, totalNumber1, totalNumber2);
				}
			}

			@Override
			protected void onPreExecute() {
				placeImage.setVisibility(View.VISIBLE);
			};
		}.exec();
	}
	
	/**
	 * Example: 5 donated, 1 borrowed and 0 returned gives a remaining figure of 5 - 1 + 0 = 4.
	 */
	private void updateTJ(int userCount, int totalNumber0,
			int borrowingUserCount, int totalNumber1, int totalNumber2) {
		// remaining = donated - borrowed + returned
		String result="共有"+userCount+"人捐书"+totalNumber0+"本，"+borrowingUserCount+"人借出"+totalNumber1+"本，剩余"+(totalNumber0-totalNumber1+totalNumber2)+"本";
		mTJConentTV.setText(result);
		mTJConentTV.setVisibility(View.VISIBLE);
	}
	/**
	 * The list shares the same instance as mAllList, and the tip view appears only when that list
	 * is empty.
	 */
	private void updateReadInfo(){
		mList = mAllList;
		mMyAdapter.notifyDataSetChanged();
		planTextView
				.setVisibility((mMyAdapter.getCount() == 0) ? View.VISIBLE
						: View.GONE);
	}
	private class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public DriftInfo getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = View.inflate(ReadBookTJActivity.this, R.layout.item_readbook_order, null);
				holder = new Holder(convertView);
			} else {
				holder = (Holder) convertView.getTag();
			}
			final DriftInfo order = getItem(position);
		    int count=0;
			if(showType==0){
				count=order.number0;
			}else if(showType==1){
				count=order.number1;
			}else if(showType==2){
				count=order.number2;
			}
			holder.name.setText(order.truename);
			// A zero count is shown as an empty cell rather than "0", so only non-zero activity
			// stands out in the row.
			if(order.number0==0){
				holder.count0.setText("");
			}else{
				holder.count0.setText(String.valueOf(order.number0));
			}
			if(order.number1==0){
				holder.count1.setText("");
			}else{
				holder.count1.setText(String.valueOf(order.number1));
			}
			if(order.number2==0){
				holder.count2.setText("");
			}else{
				holder.count2.setText(String.valueOf(order.number2));

			}
			return convertView;
		}
	}
	private class Holder {

		public TextView name;
		public TextView count0;
		public TextView count1;
		public TextView count2;
		public TextView order;
		public CircleImageView avatarImageView;

		public Holder(View view) {
			assignViews(view);
			view.setTag(this);
		}

		private void assignViews(View view) {
			avatarImageView = (CircleImageView) view.findViewById(R.id.avatarImageView);
			name = (TextView) view.findViewById(R.id.name);
			count0 = (TextView) view.findViewById(R.id.count0);
			count1 = (TextView) view.findViewById(R.id.count1);
			count2 = (TextView) view.findViewById(R.id.count2);
			order = (TextView) view.findViewById(R.id.order);
			// The row layout includes an avatar, but this screen always hides it.
			avatarImageView.setVisibility(View.GONE);
		}

	}
	
}
