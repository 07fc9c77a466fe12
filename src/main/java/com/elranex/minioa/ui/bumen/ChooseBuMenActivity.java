/*
 * Lets the user pick a department, or a group when the "category" extra is GROUP, from a grid. The
 * pick is either handed back to the caller as a model or saved on the server for one member.
 * onCreate reads the intent extras in initData, builds the grid in initView, then loads the list.
 * Groups always come from the network. Departments come from the local database, with one network
 * fetch that fills the database and reloads when it is empty. mBuMenListModel holds the full list,
 * the adapter shows it or a search-filtered subset, and both back paths return the refresh flag,
 * name and picture of the chosen item.
 */
package com.elranex.minioa.ui.bumen;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.BuMenListAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.db.BuMenInfoDbHelper;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.db.model.BUmMenListModel;
import com.elranex.minioa.db.model.BuMenInfoDbModel;
import com.elranex.minioa.model.BuMenListModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.LogUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.LoadingDialog;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ChooseBuMenActivity extends BaseActivity2 {
	
	private String TAG = "HMY";
	private GridView mListView;
	private BuMenListAdapter mAdapter;
	private Context mContext;
	private BuMenListModel mBuMenListModel;
	/**
	 * Index into the adapter's current list, which may be a filtered subset, set when an item is
	 * clicked.
	 */
	private int mThisPosition = -1;
	/**
	 * Selected id as a string, where "0" means none chosen; initData overwrites it from the "Did"
	 * extra or the current member.
	 */
	private String mDid = "0";
	private boolean mIsNeedRefresh = false;
	private boolean mIsChoose = false;
	/**
	 * Member whose department or group is being set; -1 when the caller passes no "Mid" extra.
	 */
	private int mMid ;
	/**
	 * When true, a successful save also updates the cached current member in getUsersInfoUtil(),
	 * not only the member table.
	 */
	private boolean mIsSetBuMenToMySelf = false;
	private int mTid ;
	private LoadingDialog mLoadingDialog;
	private boolean mGetBumen = false;  //true是获取bumen对象{@link BuMenInfoDbModel}并返回
	private LinearLayout mMainLayout;
	private SearchView mSearchView;
	private TextView mEmptyTv;
	private boolean mAddAllItem = false;//true是会在bumen列表第一项加入“全部”对象用于选择，
	private boolean mShowShortName = false;// 是否显示部门的简称
	private String mDepPreName = "部门";//默认  “部门”
	private int category = 0;
	/**
	 * Passed through to BuMenInfoDbHelper.getBuMenInfoList; -1 when the "sub" extra is absent.
	 */
	protected int mSubsidiary = -1;
	/**
	 * Stops an endless fetch cycle: after one network fetch getBuMenDataFromDB runs again, and if
	 * the database is still empty it does not fetch again.
	 */
	private boolean mFetchedFromNet = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_bu_men);
		// initData must run first, because initView reads mAdapter, mDid and mDepPreName, and
		// loading fills the adapter that initView attached.
		initData();
		initView();
		getBuMenDataFromDB();
	}
	
	private void initData() {
		mContext = this;
		category = getIntent().getIntExtra("category", EditBuMenActivity.DEP);
		mSubsidiary = getIntent().getIntExtra("sub", -1);
		mSearchView = new SearchView(mContext);
		mAdapter = new BuMenListAdapter(mContext);
		mBuMenListModel = new BuMenListModel();
		mBuMenListModel.setList(new ArrayList<BuMenInfoDbModel>());
		mGetBumen = getIntent().getBooleanExtra("getbumen", false);
		mAddAllItem = getIntent().getBooleanExtra("addall", false);
		mShowShortName = getIntent().getBooleanExtra("showshortname", false);
		mAdapter.setShowShortName(mShowShortName);
		mMid = getIntent().getIntExtra("Mid", -1);
		mDid = getIntent().getStringExtra("Did");
		
		// When no model is to be returned and the target is missing or is the current user, the
		// current member's mid and did replace the intent values.
		if(!mGetBumen&&(mMid == -1 ||mMid == getUsersInfoUtil().getMember().mid)){
			mIsSetBuMenToMySelf = true;
			mMid = getUsersInfoUtil().getMember().mid;
			mDid = getUsersInfoUtil().getMember().did;
		}
		
		if(mDid.equals("0"))
			mIsChoose = false;
		
		mTid = getUsersInfoUtil().getTeam().tid;
		if(FuncUtil.isLuLakeTeamOfCurrentTeam()){
			mDepPreName = "组团";
		}
		// Checked after the team check so that GROUP wins when both apply.
		if(category == EditBuMenActivity.GROUP){
			mDepPreName = "社群";
		}
	}
	
	private void initView() {
		final String title = getIntent().getStringExtra("activitytitle");
		setTitleText(StringUtils.IsNullOrEmpty(title) ? "设置"+mDepPreName : title );
		mMainLayout = (LinearLayout) findView(R.id.mainlayout);
		mListView = (GridView) findView(R.id.listview);
		mListView.setNumColumns( FuncUtil.isLuLakeTeamOfCurrentTeam() ? 3 : 2);
		mAdapter.setRightBorderVisible(true);
		mEmptyTv = (TextView) findView(R.id.tv_empty);
		mEmptyTv.setText("没有" + mDepPreName);
		// The adapter highlights the item whose did equals this value.
		mAdapter.setDid(mDid);
		mAdapter.setList(mBuMenListModel.getList());
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new OnBuMenItemClickLis());
		mListView.setEmptyView(mEmptyTv);
		iniSearchView();
	}
	
	private void iniSearchView() {
		mSearchView.setHint("请输入" + mDepPreName + "名称");
		mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
			
			@Override
			public void search(String searchText) {
				searchBuMen(searchText);
			}
		});
	}
	
	private class OnClickSaveTextListener implements OnClickRightTextListener{
		
		@Override
		public void onClickRightText() {
			if(!mIsChoose){
				ToastUtils.showMessage(mContext,  "请选择"+ mDepPreName);
				return;
			}
			saveBuMenToNet();
		}
		
	};
	
	private class OnBuMenItemClickLis implements AdapterView.OnItemClickListener{

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			mIsChoose = true;
			mThisPosition = position;
			// Read from the adapter's list, not mBuMenListModel, because the grid may be showing
			// search results whose positions differ from the full list.
			mDid = mAdapter.getList().get(position).did;
			mAdapter.setDid(mDid);
			mAdapter.notifyDataSetChanged();
			// In return mode the model goes back to the caller with no network call.
			if(mGetBumen){
				BuMenInfoDbModel model = mAdapter.getList().get(position);
				Intent intent = new Intent();
				intent.putExtra("bumen", model);
				setResult(RESULT_OK, intent);
				finish();
			}else{
				saveBuMenToNet();
			}
		}
	}
	
	private void saveBuMenToNet() {
		HashMap<String, String> par = new HashMap<String, String>();
		// Groups are saved through "teams/teamsetting" as a key/value pair, and departments
		// through "teams/modifymemberstatus" with a did field.
		if(category == EditBuMenActivity.GROUP){
			par.put("key", "groupid");
			par.put("value", mDid);
			par.put("mid", mMid+"");
		}else{
			par.put("did", mDid);
			par.put("mid", mMid+"");
		}
		NetRequest.startRequest(category == EditBuMenActivity.GROUP? "teams/teamsetting" : "teams/modifymemberstatus", par,new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {
				LogUtils.i(TAG, "设置部门成功result = " + result);
				if(category == EditBuMenActivity.DEP){
					if(mIsSetBuMenToMySelf){
						DbHelper.updateDid(mContext, mDid, mTid);
						getUsersInfoUtil().getMember().did = mDid;
					}
					MemberDbHelper.updateMemberInfo(mContext,mMid,"did",mDid);
				}else{
					// getBuMenName searches the adapter's current list, so the name is "" if the
					// chosen id is not in it.
					String groupname = getBuMenName();
					if(mIsSetBuMenToMySelf){
						// Group ids are parsed as int, so a non-numeric mDid throws
						// NumberFormatException here.
						getUsersInfoUtil().getMember().groupid = Integer.parseInt(mDid);
						getUsersInfoUtil().getMember().groupname = groupname;
					}
					MemberDbHelper.updateMemberInfo(mContext,mMid,"groupid",mDid);
					MemberDbHelper.updateMemberInfo(mContext,mMid,"groupname",groupname);
				}
				mLoadingDialog.cancel();
				// Set before onLeftBackClick so the result intent carries IsNeedRefresh = true;
				// onLeftBackClick also finishes the activity.
				mIsNeedRefresh = true;
				onLeftBackClick();
				ToastUtils.showMessage(mContext, "设置成功");
			}
			
			@Override
			public void onLoading() {
				mLoadingDialog = new LoadingDialog(mContext);
				mLoadingDialog.show();
			}
			
			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
				LogUtils.i(TAG, "error.message = " + error.message);
				ToastUtils.showMessage(mContext, "设置失败");
			}
		});
	}
	
	private void searchBuMen(final String search){
		// An empty full list means there is nothing to filter, so only the empty text is shown.
		if(ListUtils.getSize(mBuMenListModel.getList()) == 0){
			showNothing();
			return;
		}
		// Resets the adapter to the full list, but filtering still follows, and an empty search
		// matches every name because contains("") is true.
		if(StringUtils.IsNullOrEmpty(search)){
			mAdapter.setList(mBuMenListModel.getList());
			updataAdapter();
		}
		// Case-sensitive substring match. For example, with names "Sales", "Sales Support" and
		// "Dev", the search "Sales" keeps the first two.
		List<BuMenInfoDbModel> buMenInfoDbModels = new ArrayList<BuMenInfoDbModel>();
		List<BuMenInfoDbModel> tmpInfoDbModels = mBuMenListModel.getList();
		for (int i = 0; i < ListUtils.getSize(tmpInfoDbModels); i++) {
			if(tmpInfoDbModels.get(i).name.contains(search)){
				buMenInfoDbModels.add(tmpInfoDbModels.get(i));
			}
		}
		if(ListUtils.getSize(buMenInfoDbModels) == 0){
			showNothing();
		}else{
			mAdapter.setList(buMenInfoDbModels);
			updataAdapter();
		}
	}

	/**
	 * Hides the grid so the empty text shows; updataAdapter reverses this.
	 */
	private void showNothing() {
		mEmptyTv.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}
	
	private void loadGroups(){
		new OAHttpTaskPool(){
			// Filled on the worker thread in run and read in onPostExecute, which runs after run
			// has returned.
			BUmMenListModel re;
			@Override
			public OAHttpTaskParam run() {
				RequestParams rp = new RequestParams();
				rp.add("tid", getUsersInfoUtil().getTeam().tid);
				re = MiniOAAPI.startRequest("teams/getgroups", rp,
						BUmMenListModel.class);
				return OAHttpTaskParam.get(re);
			}
			@Override
			protected void onPreExecute() {
				showLoading();
			}
			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam param = (OAHttpTaskParam)result;
				if (param.isSuc()) {
					// The group list is shown as returned, with no "all" item even when
					// mAddAllItem is set.
					mBuMenListModel.setList(re.list);
					mAdapter.setList(mBuMenListModel.getList());
					updataAdapter();
				} else {
					UIHelper.ToastMessage(getContext(), param.error);
				}
				hideLoading();
			}
		}.execPool();
	}
	
	private void getBuMenDataFromDB() {
		if( category == EditBuMenActivity.GROUP){
			loadGroups();
			return;
		}
		// Queried with the current user's mid and mTid, not with mMid.
		ArrayList<BuMenInfoDbModel> buMenInfoDbModels = BuMenInfoDbHelper.getBuMenInfoList(mContext,getUsersInfoUtil().getMember().mid,
				mTid, 0, "",mSubsidiary);
		if(ListUtils.getSize(buMenInfoDbModels) == 0){
			// An empty local table triggers at most one network fetch.
			if(!mFetchedFromNet){
				getBuMenDataFromNet();
			}
		}else{
			if(mAddAllItem){
				// The synthetic item goes at index 0, so it appears first and uses the did "-1".
				buMenInfoDbModels.add(0, createAllBumenItem());
			}
			mBuMenListModel.setList(buMenInfoDbModels);
			mAdapter.setList(mBuMenListModel.getList());
			updataAdapter();
		}
	}
	
	/**
	 * @return  一个名称为‘全部’加名称前缀、id为-1 的部门
	 */
	private BuMenInfoDbModel createAllBumenItem() {
		BuMenInfoDbModel m = new BuMenInfoDbModel();
		m.did = -1 + "";
		m.name = "全部" + mDepPreName;//全部部门
		return m;
	}
	
	private void getBuMenDataFromNet() {
		HashMap<String, String> par = new HashMap<String, String>();
		par.put("tid", getUsersInfoUtil().getTeam().tid+"");
		NetRequest.startRequest("teams/getalldep", par,new ResponseCallBack() {
			
			@Override
			public void onSuccess(String result) {
				try {
					// Replaces the whole model with the parsed response and stores it for this
					// team. It then reloads from the database so that the subsidiary filter and
					// the "all" item apply. If parsing or storing throws, the trace is printed and
					// the dialog is still cancelled.
					mBuMenListModel = JSON.parseObject(result, BuMenListModel.class);
					BuMenInfoDbHelper.insertBuMenInfos(mContext,mBuMenListModel.getList(),getUsersInfoUtil().getTeam().tid+"");
					mFetchedFromNet = true;
					// Reloads only when the server returned items; otherwise the grid stays empty.
					if(mBuMenListModel.getList().size()>0){
						getBuMenDataFromDB();
					}
				} catch (Exception e) {
				e.printStackTrace();
				}
				mLoadingDialog.cancel();
			}
			
			@Override
			public void onLoading() {
				mLoadingDialog = new LoadingDialog(mContext);
				mLoadingDialog.show();
			}
			
			@Override
			public void onError(NetError error) {
				mLoadingDialog.cancel();
			}
		});
	}
	
	private void updataAdapter() {
		mEmptyTv.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Setting the adapter again makes the grid rebuild every cell from the adapter's current
		// list.
		mListView.setAdapter(mAdapter);
	}
	
	@Override
	public void onLeftBackClick() {
		Intent intent = new Intent();
		intent.putExtra("IsNeedRefresh", mIsNeedRefresh);
		intent.putExtra("BuMenName",getBuMenName() );
		// Picture URL of the adapter's chosen position, or "" when nothing is chosen.
		intent.putExtra("BuMenPic", mAdapter.getChoosedPosition() >= 0 ? mAdapter.getList().get(mAdapter.getChoosedPosition()).remarkPicUrl : "");
		setResult(RESULT_OK, intent);
		super.onLeftBackClick();
	}

	/**
	 * Linear search by id; returns the first match, or "" when no item matches.
	 */
	private String getBuMenName() {
		List<BuMenInfoDbModel> list = mAdapter.getList();
		for (int i = 0; i < ListUtils.getSize(list); i++) {
			if(mDid.equals(list.get(i).did)){
				return list.get(i).name;
			}
		}
		return "";
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key is routed through onLeftBackClick so the caller gets the same
		// result data as from the title-bar back button.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			onLeftBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
