/*
 * Shows the user's life-schedule events fetched from the server, lets one be picked (optionally
 * with a year inside its span), and hands the choice back to the calling screen. loadData parses
 * the response into mAllLifeData and fills mData with its main list, optionally led by a synthetic
 * "all" row; the extra morelist is appended only when the footer is tapped. The selected position
 * mCheckPos is shared by the adapter's check marks, the year picker and finish(). Whether finish()
 * returns the item depends on mConfirm, set by the confirm button, by a row tap in "checkconfirm"
 * mode, or by saving a year.
 */
package com.elranex.minioa.ui.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.AllLifeData;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.NumberSetPop;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AllLifeListActivity extends BaseActivity2 {
	private List<CalenderItemBaseInfo> mData = new ArrayList<CalenderItemBaseInfo>();
	private View mFooter;
	private AllLifeData mAllLifeData = null;
	private ListView mListView;
	private Adapter mAdapter;
	private View mProgressBar;
	/**
	 * Only when true (and a row is selected) does finish() put the item and date into the result;
	 * every other exit reports cancel.
	 */
	private boolean mConfirm = false;
	private TextView mTip;
	/**
	 * Replaced in iniView by the "eventdate" extra, which may be null; it is returned unchanged
	 * unless the year picker saves a value.
	 */
	private Date mChooseDate = new Date();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_life_list);
		
		iniView();
		loadData();
	}

    /**
     * -1 means nothing selected; otherwise an index into mData, where index 0 is the "all" row
     * when "addall" is set.
     */
    private int mCheckPos = -1;
	private void iniView(){
		setTitleText("选择事件");
		setRightText2("确定");
		setRightText2ViewVisiable(View.VISIBLE);
		setBackBtnVisiable(View.GONE);
		
		mChooseDate = (Date)getIntent().getSerializableExtra("eventdate");
		
		setOnClickRightText2Listener(new BaseActivity2.OnClickRightText2Listener() {
			
			@Override
			public void onClickRightText2() {
				// Confirming with no row selected keeps the screen open instead of finishing.
				if(mCheckPos==-1 ){
					UIHelper.ToastMessage(AllLifeListActivity.this, "亲，忘记选择了！");
					return;
				}
				  mConfirm = true;
				  finish();
			}
		});
		
		
		TextView cancelBtn = getTitleBar().getCancelBtn();
		cancelBtn.setVisibility(View.VISIBLE);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mConfirm = false;
				finish();
			}
		});
		
		//列表相关
        mProgressBar = findView(R.id.view_head_progressbar);
		mTip =(TextView)findView(R.id.tip);
		View footer = View.inflate(this, R.layout.xlistview_footer, null);
		mFooter = footer.findViewById(R.id.xlistview_footer_content);
		mFooter.setVisibility(View.GONE);
		mFooter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Safe to dereference because the footer is only made visible after a successful
				// load; hiding it afterwards stops morelist being appended twice.
				mData.addAll(mAllLifeData.morelist);
				mAdapter.notifyDataSetChanged();
				mFooter.setVisibility(View.GONE);
				//提示当前没有记录
				mTip.setVisibility(mAdapter.getCount()==0?View.VISIBLE:View.GONE);
			}
		});
		mAdapter = new Adapter();
		mListView = (ListView)findView(R.id.listview);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int pos, long id0) {
				mCheckPos = pos;
				mAdapter.notifyDataSetChanged();
				// Three modes: "checkconfirm" returns the tapped row at once, "chooseliftevent"
				// opens the year picker first, otherwise the row is only marked until the confirm
				// button is pressed.
				if(getIntent().getBooleanExtra("checkconfirm", false)){
				  mConfirm = true;
				  finish();
				}else{
					if(getIntent().getBooleanExtra("chooseliftevent", false))
						chooseEventDate();
				}
			}
		});
		mListView.setAdapter(mAdapter);
		mListView.addFooterView(footer);
	}
	   
	public void loadData(){
		new OAHttpTask() {
			
			@Override
			protected void start() {
				mFooter.setVisibility(View.GONE);
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			@Override
			public OAHttpTaskParam run() {
				// Failures are reported through code and error rather than exceptions, so
				// onPostExecute can show them as a toast.
				RequestParams params = new RequestParams();
				params.add("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid);
				String response = MiniOAAPI.startRequestString("lifeschedule/getall", params);
				
				OAHttpTaskParam res = new OAHttpTaskParam();
				
				if (StringUtils.IsNullOrEmpty(response)) {
					res.code = OnOAHttpTaskListener.STATE_ERROR;
					res.error = "网络错误";
					return res;
				}
				
				
				
				AllLifeData chartData = null;
				
				try {
					chartData = JSON.parseObject(response, AllLifeData.class);
				} catch (Exception e) {
					res.code = OnOAHttpTaskListener.STATE_ERROR;
					res.error = "数据错误";
					return res;
				}
				
				// Rejecting a missing list lets onPostExecute use list without a null check;
				// morelist is not checked here.
				if(chartData.list==null ){
					res.code = OnOAHttpTaskListener.STATE_ERROR;
					res.error = "数据错误";
					return res;
				}
				res.obj = chartData;
				return res;
			}
			
			@Override
			protected void onPostExecute(Object result) {
				mProgressBar.setVisibility(View.GONE);
				OAHttpTaskParam res = (OAHttpTaskParam)result;
				if(res.code == OnOAHttpTaskListener.STATE_ERROR){
					UIHelper.ToastMessage(AllLifeListActivity.this, res.error);
				}
				else{
					mAllLifeData = (AllLifeData)res.obj;
					mData.clear();
					// Prepending the synthetic row shifts every server item down by one position,
					// which mCheckPos and getItem follow automatically.
					if(getIntent().getBooleanExtra("addall", false))
					  mData.add(getAllItemInfo());
					 
					mData.addAll(mAllLifeData.list);
					mAdapter.notifyDataSetChanged();
					TextView footer_hint = (TextView)mFooter.findViewById(R.id.xlistview_footer_hint_textview);
					// The count includes the "all" row, so with "addall" the empty-list hint is
					// never shown.
					if(mAdapter.getCount()==0){
						footer_hint.setText("最近没有记录生命之轴事件，点击加载更多");
					}else{
						footer_hint.setText("点击加载更多");
					}
					
					if(mAllLifeData.morelist.size()==0){ //没有更多数据了
						mFooter.setVisibility(View.GONE);
					}else{
						mFooter.setVisibility(View.VISIBLE);
					}
					
					//提示当前没有记录
					if(mAllLifeData.list.size()==0 && mAllLifeData.morelist.size()==0){
						mTip.setVisibility(View.VISIBLE);
					}else{
						mTip.setVisibility(View.GONE);
					}
				}
			};
			
		}.exec();
	}
	
	private void chooseEventDate(){
		CalenderItemBaseInfo chooseItem = mAdapter.getItem(mCheckPos);
	    
		// Stays 0 when offset is neither 0 nor 0.5, giving the picker a maximum of 0.
		int Max =  0; 
		//填写年选择弹出窗
		if(chooseItem.offset == 0f){ //如果是上半年
			// Last calendar year touched: start 2010 with duration 2 gives 2010 + 2 - 1 = 2011.
			Max = Integer.parseInt(chooseItem.duration_sd) + (int) Math.ceil(chooseItem.duration) -1;
 		}else if(chooseItem.offset == 0.5f){ //如果是下半年
 			// The half-year start adds 0.5 before rounding up: start 2010, duration 1 gives
 			// ceil(1.5) = 2, so 2010 + 2 - 1 = 2011.
 			Max = Integer.parseInt(chooseItem.duration_sd) + (int) Math.ceil(chooseItem.duration+0.5) -1;
		}
		
	    NumberSetPop pop = new NumberSetPop(this);
	    pop.setMinValue(Integer.parseInt(chooseItem.duration_sd));
	    pop.setMaxValue(Max);
	    pop.setTitle("选择事件年份");
	    pop.setUnit("年");
	    
	    // Reads the extra again rather than mChooseDate, so the preset year is the one passed in.
	    Date ev = (Date)getIntent().getSerializableExtra("eventdate");
	    
	    // If "eventdate" was absent, ev is null and the picker keeps its own start value.
	    if(ev!=null){
	    	Calendar c = Calendar.getInstance();
	    	c.setTime(ev);
	    	pop.setValue(c.get(Calendar.YEAR));
	    }
	    
	    pop.setOnSaveListener(new NumberSetPop.OnSaveListener() {
			
			@Override
			public void onSave(int value) {
				 Calendar c = Calendar.getInstance();
				 // Month 0 day 1 is January 1 of the chosen year; Calendar.set leaves the hour,
				 // minute and second at the current time.
				 c.set(value, 0, 1);
				 mChooseDate = c.getTime();
				 mConfirm = true;
				 finish();
			}
		});
	    pop.show();
	}
	
	private class Adapter extends BaseAdapter{

		@Override
		public CalenderItemBaseInfo getItem(int arg0) {
			return mData.get(arg0);
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int pos, View v, ViewGroup arg2) {
			
			
			Holder holder = null;
			// A recycled row already carries its Holder as its tag, set in the Holder constructor.
			if(v == null){
				v = View.inflate(mContext, R.layout.item_fmifinishedtodo, null);
				holder = new Holder(v);
			}else{
				holder = (Holder)v.getTag();
			}
			
			CalenderItemBaseInfo item = getItem(pos);
			 
			holder.name.setText(item.content);
			
 			// For start "2010", offset 0.5 and duration 1.5 this yields "开始日期：2010下半年  持续时间: 1年",
 			// since the cast truncates 1.5 to 1; duration 0.5 shows "半".
 			String date = "开始日期："+String.valueOf(item.duration_sd) + (item.offset == 0f?"年":"下半年") + "  持续时间: " + (item.duration == 0.5?"半":(int)item.duration) + "年";
		    // Rows with id 0, such as the synthetic "all" row, show no date line.
		    holder.date.setText(item.id==0?"":date);
				
			if(pos == mCheckPos){
				holder.check.setImageResource(R.drawable.checked_s);
			}else{
				holder.check.setImageResource(R.drawable.checked_s_un);
			}
			
			return v;
		}
		
		class Holder{
			public TextView name;
			public TextView date;
			public ImageView check;
			public Holder(View v){
				name = (TextView) FuncUtil.findView(v, R.id.content);
				name.setTextSize(17);
				date = (TextView) FuncUtil.findView(v, R.id.finisheddate);
				check = (ImageView) FuncUtil.findView(v, R.id.finish);
				check.setVisibility(View.VISIBLE);
				v.setTag(this);
			}
		}
	}
	
	
	/**
	 * The id 0 marks this row as not being a server event, which getView uses to blank its date.
	 */
	private CalenderItemBaseInfo getAllItemInfo(){
		CalenderItemBaseInfo info = new CalenderItemBaseInfo();
		info.id =0;
		info.content="全部内容";
		return info;
	}
	
	@Override
	public void finish() {
		Intent t =new Intent();
		if(!mConfirm || mCheckPos ==-1){ //点击取消
			t.putExtra("cancel", true);
		}else{
			CalenderItemBaseInfo item = mAdapter.getItem(mCheckPos);
			t.putExtra("cancel", false);
			t.putExtra("value", item);
			t.putExtra("eventdate", mChooseDate);
		}
		
		setResult(RESULT_OK, t);
		super.finish();
	}


}
