/*
 * Fetches farm records from "grasp/farmcount", groups them by the month of each record's adddate
 * into GroupData entries with summed totals, and shows them in an expandable list with one group
 * per month and one child per record. The task's run step builds a local group list and computes
 * totals, and onPostExecute publishes it to mListData only on success, so the adapter never reads
 * a half-built list. Tapping a child fetches that record by id from "grasp/getfarmbyid", converts
 * it to a Statuses and opens WeiboDailyDetailActivity with a one-element list. Group rows toggle
 * their own expansion through ArrorOnClickListener.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.entity.rwx.FarmCountItem;
import com.elranex.minioa.entity.rwx.FarmCountItemData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/** 农场统计 */
public class FarmCountActivity extends BaseActivity2 {
	
	private ExpandableListView mListView;
	private FarmCountAdapter mFarmCountAdapter;
	/**
	 * Month groups read by the adapter; null until the first successful load, which the adapter
	 * counts as zero groups.
	 */
	private List<GroupData> mListData;
	private View mLoadingView;
	private TextView mTipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_farm_count);
		// iniView must run before loadData because the task's callbacks use mLoadingView, mTipView
		// and the adapter it creates.
		iniView();
		loadData();
	}

	private void iniView() {
		setTitleText("开心农场统计");
		mListView = (ExpandableListView) findView(R.id.listview);
		mLoadingView = findView(R.id.pb_loading);
		mTipView = (TextView) findView(R.id.tip);
		// The built-in indicator is hidden; each group row's arrow image shows the expanded state
		// instead.
		mListView.setGroupIndicator(null);
		mFarmCountAdapter = new FarmCountAdapter();
		mListView.setAdapter(mFarmCountAdapter);
		
		mListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				FarmCountItem droidEntity = mFarmCountAdapter.getChild(groupPosition, childPosition);
				// Returning true marks the click as handled after the detail request is started.
				loadDetail(droidEntity.id);
				return true;
			}
		});
	}
	
	private void loadData(){
		new OAHttpTask() {
			
			// Built only inside this task and handed to mListData in onPostExecute.
			List<GroupData> listdata;
			FarmCountItemData rs;
			@Override
			public OAHttpTaskParam run() {
				listdata = new ArrayList<FarmCountActivity.GroupData>();
				RequestParams requestParams = new RequestParams();
				rs = MiniOAAPI.startRequest("grasp/farmcount", requestParams, FarmCountItemData.class);
				OAHttpTaskParam param = OAHttpTaskParam.get(rs);
				if(param.isSuc()){
					if(rs.list != null && rs.list.size() > 0){
						for(FarmCountItem entity : rs.list){
							String date;
							GroupData preEntity = new GroupData();
							// A yyyy/MM/dd adddate is reformatted to yyyy-MM, so all records from
							// one month share the same key.
							date = DateUtil.formatDate("yyyy-MM",DateUtil.parse("yyyy/MM/dd", entity.adddate));
							preEntity.date = date;
							// indexOf relies on GroupData.equals, which compares only date, so a
							// new GroupData finds the existing group for that month; groups keep
							// the order in which each month first appears and records keep server
							// order within a group.
							int index = listdata.indexOf(preEntity);
							if(index == -1){
								preEntity.list.add(entity);
								listdata.add(preEntity);
							}else{
								preEntity = listdata.get(index);
								preEntity.list.add(entity);
							}
						}
						// Totals are computed only after every record has been placed in its
						// group.
						for(GroupData entityGroup : listdata){
							entityGroup.countTotalSaled();
						}
					}
				}
				return param;
			}
			
			@Override
			protected void onPreExecute() {
				mLoadingView.setVisibility(View.VISIBLE);
			}
			@Override
			protected void onPostExecute(Object result) {
				mLoadingView.setVisibility(View.GONE);
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.isSuc()){
					mListData = listdata;
					mFarmCountAdapter.notifyDataSetChanged();
					// The empty tip shows when the successful response produced no groups.
					mTipView.setVisibility(mFarmCountAdapter.getGroupCount() == 0 ? View.VISIBLE : View.GONE);
				}else{
					UIHelper.ToastMessage(FarmCountActivity.this, param.error);
				}
			}
		}.execPool();
	}

	private void loadDetail(final int sid) {
		new OAHttpTask() {
			
			JSON rs;
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("id", sid);
				rs = MiniOAAPI.startRequest("grasp/getfarmbyid", params);
				return OAHttpTaskParam.get(rs);
			}
			
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(FarmCountActivity.this, "正在获取详情...");
			}
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.isSuc()){
					Statuses droidsChat = new Statuses();
					// The raw JSON response is mapped into a Statuses so the shared detail screen
					// can display it.
					droidsChat.fromFarmData(rs);
					showDetail(droidsChat);
				}else{
					UIHelper.ToastMessage(FarmCountActivity.this, param.error);
				}
			}
		}.execPool();
	}
	
	private void showDetail(Statuses droidsChat) {
		StatusesList statuses = new StatusesList();
		statuses.add(droidsChat);
		
		Bundle bundle = new Bundle();
		// The detail screen receives a list of one status and opens at position 0.
		bundle.putSerializable("list", statuses);
		bundle.putInt("pos", 0);
		
		Intent intent = new Intent(this,WeiboDailyDetailActivity.class);
		intent.putExtras(bundle);
		startActivityForResult(intent, Constants.REQUEST_CODE_FARMDETAIL);
	}
	
	/**
	 * One month of records; equality is by date string alone, which is what the grouping in
	 * loadData depends on.
	 */
	class GroupData extends NetDataBaseEntity{
		
		public GroupData(){
			
		}
		
		public String date;
		
		public float totalMoney;
		public float totalQty;
		public float totalSaled;
		
		public List<FarmCountItem> list = new ArrayList<FarmCountItem>();
		
		/**
		 * Money is saled times price per record, not qty times price: records with saled 2 at
		 * price 3.5 and saled 1 at price 4 give totalMoney 11 and totalSaled 3, while totalQty
		 * sums qty separately.
		 */
		public void countTotalSaled(){
			if(list == null){
				totalMoney = 0;
				totalQty = 0;
				totalSaled = 0;
			}else{
				float total1 = 0;
				float total2 = 0;
				float total3 = 0;
				for(FarmCountItem entity : list){
					total1 += entity.saled * entity.price;
					total2 += entity.qty;
					total3 += entity.saled;
				}
				totalMoney = total1;
				totalQty = total2;
				totalSaled = total3;
			}
		}
		
		@Override
		public boolean equals(Object o) {
			if(o == null)
				return false;
			GroupData entity = (GroupData) o;
			return entity.date.equals(this.date);
		}
	}
	
	class FarmCountAdapter extends BaseExpandableListAdapter{

		@Override
		public int getGroupCount() {//返回父节点个数
			// Returning 0 while mListData is null keeps getGroup from being called before the
			// first load.
			return mListData == null ? 0 : mListData.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {//返回指定父节点包含子节点的个数
			GroupData entity = getGroup(groupPosition);
			return entity.list == null ? 0 : entity.list.size();
		}

		@Override
		public GroupData getGroup(int groupPosition) {
			return mListData.get(groupPosition);
		}

		@Override
		public FarmCountItem getChild(int groupPosition, int childPosition) {
			return getGroup(groupPosition).list.get(childPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions, which matches hasStableIds returning false.
			return groupPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean hasStableIds() {//如果id将对象稳定的返回true，即底层数据的更改不会改变id,和getView返回的View是否稳定无关
			return false;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {//获取父节点显示的view试图
			HolderGroup holder = null;
			if(convertView == null){
				// A new row is inflated only when none is recycled; the holder stores itself as
				// the view's tag so recycled rows reuse it.
				convertView = View.inflate(FarmCountActivity.this, R.layout.item_farmtj_group, null);
				holder = new HolderGroup(convertView);
			}else{
				holder = (HolderGroup) convertView.getTag();
			}
			GroupData entity = getGroup(groupPosition);
			holder.date.setText(entity.date);
			holder.qty.setText(StringUtils.number2Str(entity.totalQty));
			holder.scaled.setText(StringUtils.number2Str(entity.totalSaled));
			holder.money.setText(StringUtils.number2Str(entity.totalMoney));
			// The arrow image is chosen from isExpanded on every bind, so it follows expand and
			// collapse without separate state.
			holder.arrow.setImageResource(isExpanded ? R.drawable.hmq1_1 : R.drawable.hmq1);
			// A new listener is attached on every bind because a recycled row may now represent a
			// different group position.
			convertView.setOnClickListener(new ArrorOnClickListener(groupPosition));
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			HolderChild holder = null;
			if(convertView == null){
				convertView = View.inflate(FarmCountActivity.this, R.layout.item_farmtj_child, null);
				holder = new HolderChild(convertView);
			}else{
				holder = (HolderChild) convertView.getTag();
			}
			FarmCountItem entity = getChild(groupPosition, childPosition);
			// Child rows show only month and day, since the group row already shows the month.
			String date = DateUtil.formatDate("MM-dd",DateUtil.parse("yyyy/MM/dd", entity.adddate));
			holder.date.setText(date);
			holder.qty.setText(StringUtils.number2Str(entity.qty));
			holder.scaled.setText(StringUtils.number2Str(entity.saled));
			// The same saled times price product that countTotalSaled sums for the group.
			float scaled = entity.price * entity.saled;
			holder.money.setText(StringUtils.number2Str(scaled));
			return convertView;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {//子元素是否可选中
			return true;
		}
		
		class HolderGroup{
			public TextView date;
			public TextView qty;
			public TextView scaled;
			public TextView money;
			public ImageButton arrow;
			public HolderGroup(View view){
				date = (TextView) FuncUtil.findView(view, R.id.date);
				qty = (TextView) FuncUtil.findView(view, R.id.qty);
				scaled = (TextView) FuncUtil.findView(view, R.id.scaled);
				money = (TextView) FuncUtil.findView(view, R.id.money);
				arrow = (ImageButton) FuncUtil.findView(view, R.id.icon);
				// The arrow only shows state; it is disabled and the whole row carries the click
				// listener set in getGroupView.
				arrow.setEnabled(false);
				view.setTag(this);
			}
		}
		
		class HolderChild{
			public TextView date;
			public TextView qty;
			public TextView scaled;
			public TextView money;
			public HolderChild(View view){
				date = (TextView) FuncUtil.findView(view, R.id.date);
				qty = (TextView) FuncUtil.findView(view, R.id.qty);
				scaled = (TextView) FuncUtil.findView(view, R.id.scaled);
				money = (TextView) FuncUtil.findView(view, R.id.money);
				view.setTag(this);
			}
		}
	}
	
	

	
	protected class ArrorOnClickListener implements View.OnClickListener {

		/**
		 * Defaults to 0, so the no-argument constructor toggles the first group.
		 */
		int pos = 0;

		public ArrorOnClickListener() {

		}

		public ArrorOnClickListener(int pos) {
			this.pos = pos;
		}

		@Override
		public void onClick(View v) {
			// Toggles the group at pos, expanding with animation.
			if (mListView.isGroupExpanded(pos))
				mListView.collapseGroup(pos);
			else
				mListView.expandGroup(pos, true);
		}
	}
}
