/*
 * Shows a list of member statuses with how many members match each, and returns the tapped one to
 * the caller. onCreate builds the views first, then iniStatus reads the launch extras, picks the
 * status list for the source type and starts a background task that runs one count query per
 * status. The task fills its own list, which onPostExecute copies into mDataList for MyAdapter to
 * draw. A tap on a row stores that status in mCurrentStatus, and onSave sends it back under
 * "value" with RESULT_OK and ends the activity.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.db.MemberDbHelper;
import com.elranex.minioa.mvc.model.DepMemberModel;
import com.elranex.minioa.mvc.model.LateInMemberModel;
import com.elranex.minioa.mvc.model.LateOutMemberModel;
import com.elranex.minioa.net.OATask;
import com.elranex.minioa.util.FuncUtil;

import java.util.ArrayList;

public class ChooseMemberStatusActivity extends BaseActivity2{
	
	/**
	 * One row of the list: the status label, its member count, and whether to draw a gap above it
	 * and a divider under it.
	 */
	class MemberStatusData {
		public String name;
		public int total;
		public boolean showTopMargin;
		public boolean showLine;
	}
	
	private String mCurrentStatus = "";
	private String mCurrentDepLevel   = "";
	/**
	 * Subsidiary id from the "sub" extra; it stays -1 when the caller passes none and is handed as
	 * is to DepMemberModel.getFilterSubsidiary.
	 */
	private int   mSubsidiary = -1;
	private ListView mListView;
	private MyAdapter myAdapter;
	private ProgressBar mProgressBar;
	private ArrayList<MemberStatusData> mDataList = new ArrayList<MemberStatusData>();
	
	private ArrayList<TextView> mStatTusTVList;
	private ArrayList<LinearLayout> mLinerLayoutTVList;
	private ArrayList<ImageView> mImageViewList;
	
	private ArrayList<String> mStatusList;
	
	private String mSrouceType;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_member_status);
		iniView();
		iniStatus();
	}
	
	/**
	 * Only the three known source types assign mStatusList; the order of the returned keys becomes
	 * the row order.
	 */
	private void iniStatusList(){
		if( mSrouceType.equals("部门顺序") ){
			mStatusList = DepMemberModel.getSysSearchKey();
		}
		
		if( mSrouceType.equals("最近一年入职") ){
			mStatusList = LateInMemberModel.getSysSearchKey();
		}
		
		if( mSrouceType.equals("最近一年离职") ){
			mStatusList = LateOutMemberModel.getSysSearchKey();
		}
	}
	
	private void iniStatus(){
		
		mSrouceType = getIntent().getStringExtra("type");
		mCurrentStatus = getIntent().getStringExtra("value");
		mCurrentDepLevel	   = getIntent().getStringExtra("deplevel");
		mSubsidiary     = getIntent().getIntExtra("sub", -1);
		
		// Must run before the task starts, because run() walks mStatusList and its order is used
		// both for the rows and for the click lookup.
		iniStatusList();
		
		//加载数据库查询数据
		OATask task = new OATask(){

			//成员状态列表
			private ArrayList<MemberStatusData> dataList = new ArrayList<ChooseMemberStatusActivity.MemberStatusData>();
			
			//根据类型获取相应SQL语句
			private String getSQL(String value){
				// Department-order queries join three pieces: the department-level filter, the
				// restriction from getDidWhere and the status condition; the other two types use
				// only the status condition, and an unknown type yields "".
				if( mSrouceType.equals("部门顺序") ){
					return DepMemberModel.getFilterDepLevel(value, mCurrentDepLevel) + getDidWhere(value)+ DepMemberModel.getWhereSQLByStatus(value);
				}
				
				if( mSrouceType.equals("最近一年入职") ){
					return LateInMemberModel.getWhereSQLByStatus(value);
				}
				
				if( mSrouceType.equals("最近一年离职") ){
					return LateOutMemberModel.getWhereSQLByStatus(value);
				}
				
				return "";
			}
			
			@Override
			public Object run() {
				// Runs off the UI thread: for each status it puts the subsidiary filter before the
				// type-specific condition and counts matching members of the current team, so n
				// statuses cost n queries.
				int tid = getUsersInfoUtil().getTeam().tid;
				for (int i=0; i<mStatusList.size();++i) {
					String status = mStatusList.get(i);
					
					String  sql = DepMemberModel.getFilterSubsidiary(mSubsidiary) + getSQL(status);
					
					MemberStatusData data = new MemberStatusData();
					data.name = status;
					data.total = MemberDbHelper.getMemberCount(ChooseMemberStatusActivity.this ,tid, sql);
					//判断是否显示隔行线、分割线
					if( mSrouceType.equals("部门顺序") ){
						 // For department order the rows form blocks: a gap shows above rows 0, 5,
						 // 9 and 10, and the divider is dropped under rows 4, 8 and 10, so rows
						 // 0–4, 5–8, 9 and 10 each read as a separate group.
						 data.showTopMargin = ( i == 0 || i == 5 || i == 9 || i ==10);
						 data.showLine      = !( i == 4 || i == 8 || i == 10);
					}
					
					if( mSrouceType.equals("最近一年入职")){
						// The other types have one block: a gap above the first row and a divider
						// under every row but the last; with 4 statuses, rows 0–2 get a line and
						// row 3 does not.
						data.showTopMargin = (i == 0) ;
						data.showLine      = (i != mStatusList.size() - 1);
					}
					
					if( mSrouceType.equals("最近一年离职")){
						data.showTopMargin = (i == 0) ;
						data.showLine      = (i != mStatusList.size() - 1);
					}
					
					dataList.add(data);
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				mProgressBar.setVisibility(View.GONE);
				// Gives mDataList a shallow copy, so it and the task's list are separate objects;
				// the adapter sees rows only once every count is done.
				ArrayList<MemberStatusData> list =  (ArrayList<MemberStatusData>)dataList.clone();
				mDataList = list;
				myAdapter.notifyDataSetChanged();
			}
			
			
			@Override
			protected void onPreExecute(){
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
		};
		
		task.exec();
	
	}
	
	
	/**
	 * Returns an extra condition limiting the count to the current member's department. It adds
	 * nothing when the member's role is above 2, or when value equals Strquery_rk, which is
	 * SEARCH_QBZZ when the member's tid equals Constants.RWX_TEAM_ID and SEARCH_ZQCY otherwise; in
	 * every other case it appends " and did = '<did>'".
	 */
	protected String getDidWhere(String value) {
		String Strquery_rk = getUsersInfoUtil().getMember().tid == Constants.RWX_TEAM_ID ? DepMemberModel.SEARCH_QBZZ :DepMemberModel.SEARCH_ZQCY;
		
		if(getUsersInfoUtil().getMember().role > 2)
			return ""; //不考虑
		
		if(value.equals(Strquery_rk))
			return "";
		else
			return " and did = '"+getUsersInfoUtil().getMember().did+"'  ";
	}


	private void iniView() {
		setTitleText("选择成员状态");
		mStatTusTVList = new ArrayList<TextView>();
		mLinerLayoutTVList = new ArrayList<LinearLayout>();
		mImageViewList     = new ArrayList<ImageView>();
		
		mProgressBar = (ProgressBar) findView(R.id.progressimg);
		mListView = (ListView) findView(R.id.listview);
		
		// The confirm text on the right is wired to onSave but hidden, so the choice is normally
		// made by tapping a row.
		setRightText("确定");
		setRightTextViewVisiable(View.GONE);
		setOnClickRightTextListener(OnSaveClickListener);
		
		myAdapter = new MyAdapter();
		mListView.setAdapter(myAdapter);
	}
	
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mDataList.size();
		}

		@Override
		public MemberStatusData getItem(int position) {
			return mDataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				holder = new Holder();
				convertView = View.inflate(ChooseMemberStatusActivity.this,R.layout.item_choose_member_status,null);
				holder.clickView    = FuncUtil.findView(convertView, R.id.item);
				holder.statusTv = (TextView) FuncUtil.findView(convertView,R.id.status);
				holder.check	= FuncUtil.findView(convertView,R.id.check);
				holder.margin   = FuncUtil.findView(convertView,R.id.margin);
				holder.line     = FuncUtil.findView(convertView,R.id.line);
				
				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}
			
			MemberStatusData memberstatus = getItem(position);
			// A zero count shows the bare name; otherwise the count is appended, e.g. a total of
			// 12 gives "name(12)".
			String strTotal = memberstatus.total == 0 ? "" : "("+memberstatus.total+")";
			holder.statusTv.setText(memberstatus.name + strTotal);
			holder.margin.setVisibility( memberstatus.showTopMargin ? View.VISIBLE : View.GONE);
			holder.line.setVisibility(memberstatus.showLine ? View.VISIBLE : View.GONE);
			
			// The check mark appears only on the row whose name equals mCurrentStatus, which
			// starts as the "value" extra.
			int Visiable = View.GONE;
			if( memberstatus.name.equals(mCurrentStatus) )
				Visiable = View.VISIBLE;
			
			holder.check.setVisibility(Visiable);
			// A new listener is attached on every bind, since a recycled view may now show a
			// different position.
			holder.clickView.setOnClickListener(new OnItemClickListener(position));
			return convertView;
		}
		
		class Holder {
			View clickView ;
			TextView statusTv;
			View check;
			View margin;
			View line;
		}
		
	}
	
	private class OnItemClickListener implements View.OnClickListener{
		
		int pos = 0 ;
		
		public OnItemClickListener( int position ) {
			pos = position;
		}

		@Override
		public void onClick(View v) {
			// Reads mStatusList at the row's position; this matches the tapped row because run()
			// built the rows in mStatusList order.
			mCurrentStatus = mStatusList.get(pos);
			myAdapter.notifyDataSetChanged();
			onSave();
		}
		
	}
	
	/**
	 * Returns the chosen status under "value" with RESULT_OK and closes, so the caller receives it
	 * in onActivityResult.
	 */
	private void onSave(){
		Intent intent = new Intent();
		intent.putExtra("value", mCurrentStatus);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	private OnClickRightTextListener OnSaveClickListener = new OnClickRightTextListener() {
		
		@Override
		public void onClickRightText() {
			onSave();
		}
	};
}
