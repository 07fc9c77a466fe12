package com.elranex.minioa.ui.todo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiToDoListEntity;
import com.elranex.minioa.entity.FmiToDoListItem;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TodoJiShiLayout extends FrameLayout {

	private ListView mListView;
	private ListViewAdapter mListViewAdapter;
	/**
	 * Cleared and refilled rather than reassigned, so the adapter keeps reading the same list
	 * object.
	 */
	public List<FmiToDoListItem> mData = new ArrayList<FmiToDoListItem>();
	private TextView mTipTV;
	private View mProgressBar;
	
	/**
	 * Number of streak slots per row, also sent as daycount; each item's finishdays must hold at
	 * least this many entries, and it must not exceed the fifteen check views the Holder collects.
	 */
	private int MAX_PAGE = 15;
	/**
	 * Used only by getTrueIndex; with MAX_PAGE 15 and this 1, index 0 maps to slot 14, the last
	 * one.
	 */
	private int MAX_SHOW_PAGE = 1;
	
	/**
	 * Set only in the success path of onPostExecute, so after a failed load a later loadData call
	 * tries again.
	 */
	private boolean isLoadData = false;
	
	public TodoJiShiLayout(Context context) {
		super(context);
		iniView();
	}
	public TodoJiShiLayout(Context context,AttributeSet attrs){
		super(context,attrs);
		iniView();
	}

	public TodoJiShiLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		iniView();
	}
	
	private void iniView(){
		mListView = new ListView(getContext());
		LayoutParams rlp = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		addView(mListView,rlp);
		mListViewAdapter = new ListViewAdapter();
		mListView.setAdapter(mListViewAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(getContext(),TodoCommentActivity.class);
				FmiToDoListItem item = mListViewAdapter.getItem(position).Clone();
				item.id = item.finishdays.get(getTrueIndex(0));
				intent.putExtra("todo", item);
				((Activity)getContext()).startActivityForResult(intent, 111);
			}
		});
		
		
		
		mTipTV = new TextView(getContext());
		mTipTV.setText("暂无四定");
		mTipTV.setVisibility(View.GONE);
		mTipTV.setTextColor(Color.GRAY);
		rlp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.gravity = Gravity.CENTER;
		addView(mTipTV,rlp);
		
		// Reuses the centred WRAP_CONTENT params of the tip text, so both overlay the middle of
		// the list.
		mProgressBar = View.inflate(getContext(), R.layout.view_progressbar_1, null);
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar,rlp);
		
	}
	
	public void loadData(){
		if(isLoadData) return;
		refresh();
	}
	
	
	public void refresh(){
		OAHttpTask task = new OAHttpTask(){
			@Override
			protected void start() {
				mTipTV.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			// Runs off the UI thread and reports failure through param.code: an empty response, a
			// JSON parse exception and a null list each return STATE_ERROR with a message for
			// onPostExecute to toast.
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("date",DateUtil.toShortDateString(new Date()));
				params.add("uid",UIHelper.getUsersInfoUtil().getUserInfo().uid);
				params.add("onlyfinish",0);
				params.add("daycount",MAX_PAGE);
				params.add("todocount",0);
				String result = MiniOAAPI.startRequestString("fmitodo/getcontinuoustodolist", params);
				OAHttpTaskParam param = new OAHttpTaskParam();
				if(StringUtils.IsNullOrEmpty(result)){
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "网络错误";
					return param;
				}
				
				FmiToDoListEntity entity;
				try{
					entity = JSON.parseObject(result, FmiToDoListEntity.class);
				}catch(Exception ex){
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "数据错误";
					return param;
				}
				if(entity.list == null){
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "数据错误";
					return param;
				}
				param.obj = entity;
				return param;
			}
			@Override
			protected void onPostExecute(Object obj) {
				OAHttpTaskParam param = (OAHttpTaskParam)obj;
				mProgressBar.setVisibility(View.GONE);
				if(param.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(getContext(), param.error);
					return;
				}
				// Reached only when run returned no error, so entity and entity.list are non-null
				// here.
				isLoadData = true;
				FmiToDoListEntity entity = (FmiToDoListEntity)param.obj;
				mData.clear();
				mData.addAll(entity.list);
				mListViewAdapter.notifyDataSetChanged();
				// The tip shows only after a successful load that returned no items; errors leave
				// the old list and tip as they were.
				mTipTV.setVisibility(mListViewAdapter.getCount() == 0 ? View.VISIBLE:View.GONE);
			}
		};
		task.exec();
	}
	
	public class ListViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			if(mData == null)return 0;
			return mData.size();
		}

		@Override
		public FmiToDoListItem getItem(int position) {
			if(mData == null)return null;
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Holder holder = null;
			if(convertView == null){
				// A newly inflated row gets a Holder that stores itself as the view's tag, which
				// the else branch reads back for recycled rows.
				convertView = View.inflate(getContext(), R.layout.item_fmifinishedtodo_1, null);
				holder = new Holder(convertView);
			}else{
				holder = (Holder)convertView.getTag();
			}
			FmiToDoListItem item =  getItem(position); 
			String content = item.content;
			holder.content.setText(content);
			
			holder.count.setText(String.valueOf(item.checkcount));
			//显示完成标识
			int curIndex = getTrueIndex(0);
			if (item.finishdays.get(curIndex) == 1)
				holder.imageview.setImageResource(R.drawable.todocheck_2);
			else
				holder.imageview.setImageResource(R.drawable.todocheck_1);

			//绘制连续打卡图标
			int days = DateUtil.differenceDates(item.todoadddate,new Date()) + 1;
			//天数过多，只显示最近MAX_PAGE
			if(days >= MAX_PAGE) days = MAX_PAGE;
			// Draws a bar over the last days slots. For days 3: i 12 gets the left cap, 13 the
			// middle, 14 the right cap, and 0 to 11 are hidden.
			for(int i = MAX_PAGE - 1; i >= 0;i--){
				int res1 = R.drawable.todo_checked_bg_m;
				int res2 = R.drawable.todo_unchecked_bg_m; 
				// Left cap at 15 minus days; with days 15 that is slot 0.
				if(i == MAX_PAGE + 0 - days){
					res1 = R.drawable.todo_checked_bg_left;
					res2 = R.drawable.todo_unchecked_bg_left;
				}else if(i == MAX_PAGE + days - 1 - days){
					res1 = R.drawable.todo_checked_bg_right;
					res2 = R.drawable.todo_unchecked_bg_right;
				}
				View viewCheck = holder.checks.get(i);
				viewCheck.setBackgroundResource(item.finishdays.get(i) == 0 ? res2 : res1);
				// If days is 0 or less, 15 minus days is at least 15, so every slot is hidden and
				// no cap is drawn.
				viewCheck.setVisibility(i < MAX_PAGE + 0 - days ? View.GONE : View.VISIBLE);
			}
			
			return convertView;
		}
		private class Holder{
			private View checkView;
			public TextView content;
			public ImageView imageview;
			private TextView count;
			private List<View> checks = new ArrayList<View>();
			/**
			 * Collects check1 to check15 in order as indexes 0 to 14, matching the finishdays
			 * indexes used in getView.
			 */
			public Holder(View v){
				checkView = FuncUtil.findView(v, R.id.checkView);
				content = FuncUtil.findView(v,R.id.content);
				content.setTextSize(20);
				imageview = FuncUtil.findView(v,R.id.finish);
				imageview.setVisibility(View.GONE);
				count = FuncUtil.findView(v,R.id.count);
				checks.add(FuncUtil.findView(v,R.id.check1));
				checks.add(FuncUtil.findView(v,R.id.check2));
				checks.add(FuncUtil.findView(v,R.id.check3));
				checks.add(FuncUtil.findView(v,R.id.check4));
				checks.add(FuncUtil.findView(v,R.id.check5));
				checks.add(FuncUtil.findView(v,R.id.check6));
				checks.add(FuncUtil.findView(v,R.id.check7));
				checks.add(FuncUtil.findView(v,R.id.check8));
				checks.add(FuncUtil.findView(v,R.id.check9));
				checks.add(FuncUtil.findView(v,R.id.check10));
				checks.add(FuncUtil.findView(v,R.id.check11));
				checks.add(FuncUtil.findView(v,R.id.check12));
				checks.add(FuncUtil.findView(v,R.id.check13));
				checks.add(FuncUtil.findView(v,R.id.check14));
				checks.add(FuncUtil.findView(v,R.id.check15));
				v.setTag(this);
			}
		}
	}
	
	/**
	 * Shifts a position counted back from the end onto the MAX_PAGE slots: with 15 and 1, pos 0
	 * gives 14 and pos -1 gives 13.
	 */
	private int getTrueIndex(int pos){
		return pos + MAX_PAGE - MAX_SHOW_PAGE;
	}

}
