/*
 * Loads members with unsettled farm bills from "grasp/getunsettled" and lists each member's name,
 * quantity and total. Tapping a row opens a menu: bill details opens MyFarmOrderActivity with the
 * member's name and uid, while settlement asks for confirmation and then posts the uid to
 * "grasp/farmsettle". After a successful settlement the item is removed from mDataList, the same
 * list object the load assigned, and the list is refreshed.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.rwx.FarmUnSettledItem;
import com.elranex.minioa.entity.rwx.FarmUnSettledItemData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.PopStyleDialog;

import java.util.List;

/** 未结算名单 */
public class FarmUnsettledActivity extends BaseActivity2 {
	
	private ListView mListView;
	private MyAdapter mMyAdapter;
	/**
	 * The response's list itself, null until the first successful load; the adapter counts null as
	 * empty.
	 */
	private List<FarmUnSettledItem> mDataList;
	private View mLoadingView;
	private TextView mTipView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_farm_unsettled);
		// iniView must come first because the load callbacks use mLoadingView, mTipView and
		// mMyAdapter.
		iniView();
		loadData();
	}
	
	public void loadData(){
		new OAHttpTask() {
			
			FarmUnSettledItemData rs;
			@Override
			public OAHttpTaskParam run() {
				RequestParams requestParams = new RequestParams();
				rs = MiniOAAPI.startRequest("grasp/getunsettled", requestParams, FarmUnSettledItemData.class);
				return OAHttpTaskParam.get(rs);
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
					// The list is used as is rather than copied, so later removals in settleBill
					// change what the adapter shows.
					mDataList = rs.list;
					mMyAdapter.notifyDataSetChanged();
					// The empty tip shows when the server returned no unsettled members.
					mTipView.setVisibility(mMyAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
				}else{
					UIHelper.ToastMessage(FarmUnsettledActivity.this, param.error);
				}
			}
		}.execPool();
	}
	
	private void iniView() {
		setTitleText("未结算成员名单");
		mLoadingView  = findView(R.id.pb_loading);
		mTipView = (TextView) findView(R.id.tip);
		mListView = (ListView) findView(R.id.listview);
		mMyAdapter = new MyAdapter();
		mListView.setAdapter(mMyAdapter);
		mListView.setOnItemClickListener(mOnItemClickListener);
	}
	
	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			showMenuPop(position);
		}
	};
	
	private void goBillDetail(final int pos){
		// The item is looked up by position when the menu entry is tapped, unlike settlement,
		// which uses the item captured when the menu opened.
		FarmUnSettledItem entity = mMyAdapter.getItem(pos);
		Intent intent = new Intent(mContext, MyFarmOrderActivity.class);
		intent.putExtra("name", entity.truename);
		// The order screen gets both the display name and the uid.
		intent.putExtra("uid", entity.uid);
		startActivity(intent);
	}
	
	private void showMenuPop(final int pos){
		// Captured once here so the settlement flow works on this exact object even if rows shift
		// later.
		final FarmUnSettledItem item = mMyAdapter.getItem(pos);
		PopStyleDialog pop = new PopStyleDialog(this);
		pop.addItemView("账单明细", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				goBillDetail(pos);
			}
		});
		pop.addItemView("结算账单", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showSettlePop(item);
			}
		});
		pop.show();
	}
	
	private void showSettlePop(final FarmUnSettledItem item){
		PopStyleDialog pop = new PopStyleDialog(this);
		// Settlement runs only from this single confirm entry, so one row tap leads to two dialogs
		// before any request is sent.
		pop.addItemView("结算", new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				settleBill(item);
			}
		});
		pop.setTipTitle("确定结算该成员账单？");
		pop.show();
	}
	
	private void settleBill(final FarmUnSettledItem farmUnSettledItem){
		new OAHttpTask() {
			
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				// The item was read from the adapter on the UI thread when its row was tapped, not
				// when the task runs.
				params.add("uid", farmUnSettledItem.uid);
				// Parsed as the base entity because only success or error matters for this call.
				NetDataBaseEntity rs = MiniOAAPI.startRequest("grasp/farmsettle", params, NetDataBaseEntity.class);
				return OAHttpTaskParam.get(rs);
			}
			
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(FarmUnsettledActivity.this, "正在结算...");
			}
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam) result;
				if(param.isSuc()){
					UIHelper.ToastMessage(FarmUnsettledActivity.this, "结算成功");
					// On success the settled item is removed, not the row at its original position.
					// If mDataList has been replaced since, nothing is removed.
					mDataList.remove(farmUnSettledItem);
					mMyAdapter.notifyDataSetChanged();
				}else{
					UIHelper.ToastMessage(FarmUnsettledActivity.this, param.error);
				}
			}
		}.execPool();
	}
	
	class MyAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			// Returning 0 while mDataList is null keeps getItem from being called before data
			// arrives.
			return mDataList == null ? 0 : mDataList.size();
		}
		
		@Override
		public FarmUnSettledItem getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,
				ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				// Rows are inflated only when none is recycled; Holder tags itself onto the view
				// for reuse.
				convertView = View.inflate(FarmUnsettledActivity.this, R.layout.item_farmunsettled, null);
				holder = new Holder(convertView);
			}else{
				holder = (Holder) convertView.getTag();
			}
			FarmUnSettledItem entity = getItem(position);
			holder.name.setText(entity.truename);
			holder.qty.setText(StringUtils.number2Str(entity.qty));
			holder.total.setText(StringUtils.number2Str(entity.total));
			return convertView;
		}
	}
	
	/**
	 * Uses the activity's findView overload that searches inside the given row view, and stores
	 * itself as that view's tag.
	 */
	class Holder {
		TextView name;
		TextView qty;
		TextView total;
		public Holder(View view){
			name = (TextView) findView(view, R.id.name);
			qty = (TextView) findView(view, R.id.qty);
			total = (TextView) findView(view, R.id.total);
			view.setTag(this);
		}
	}
}
