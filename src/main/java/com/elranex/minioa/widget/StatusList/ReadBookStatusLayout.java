/*
 * A pull-to-zoom status list for topic 306 that loads its posts through
 * MiniOAAPI.Statuses_BlogList and adds two list headers: a button row and three rows of 30 bars
 * each for donated, borrowed and returned book counts. The buttons open popup menus, which lead to
 * a number dialog (showReadBookPop), a posting screen or a detail screen. A saved number goes to
 * onSaveReadBook, and a successful save calls loadReadInfo, which fetches the per-day distribution
 * and lets bindDetail resize the bars. The bar holders are built in the constructor, so
 * loadReadInfo depends on construction having finished, and onActivityResult reloads the bars when
 * the detail screen returns.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.entity.DriftInfo;
import com.elranex.minioa.entity.NetDataBaseEntity;
import com.elranex.minioa.entity.ReadDistribution;
import com.elranex.minioa.entity.ReadDistributionData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.rwx.ReadBookDetailActivity;
import com.elranex.minioa.ui.rwx.ReadBookTJActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Pop.AboutReadBookDialog;
import com.elranex.minioa.widget.Pop.MultifunDialog;
import com.elranex.minioa.widget.wgpopmenu.WGPopAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class ReadBookStatusLayout  extends PullZoomWallStyleStatusLayout {

	/**
	 * One topic id drives three things: the header images, the list query and the topicid passed
	 * to the posting screen.
	 */
	public static int READ_BOOK_TOPIC = 306;
	
	private View mHeaderView;
	private TextView mMeTV;
	private TextView mPostTV;
	private TextView mAboutTV;
	private TextView mTJTV;
	
	private View mHeaderView2;
	private TextView mDonateTV;
	private TextView mBorrowTV;
	private TextView mReturnBookTV;
	
	private LinearLayout mDonateTJLayout;
	private LinearLayout mBorrowTJLayout;
	private LinearLayout mReturnTJLayout;
	
	private DriftInfo mDriftInfo;
	
	/**
	 * The button header is attached before the bar header, so it comes first in the list.
	 */
	public ReadBookStatusLayout(Context context) {
		super(context);
		
		setEmptyContentTipText("");
		addPullHeaderView();
		addTJVIew();
	}


	@Override
	protected int getHeaderImagesTopic() {
		return READ_BOOK_TOPIC;
	}
	
	@Override
	protected com.elranex.minioa.dao.common.JSON invokeMethod() {
		// Fetches only statuses of READ_BOOK_TOPIC, with top and level filters set to all;
		// category, page and pageCount come from the superclass state.
		return MiniOAAPI.Statuses_BlogList(category, "", page, pageCount, 0,
				context, isLoadFromCache, READ_BOOK_TOPIC,0,0, "", "",
				Category.TopStatus.all, Category.LevelStatus.all,0,null);
	}
	
	@Override
	protected int getDefaultHeaderImageID() {
		return R.drawable.show2;
	}
	
	private void addPullHeaderView() {
		//添加头部view
		mHeaderView = inflate(getContext(), R.layout.view_readbool_header, null);
		
		mMeTV = (TextView)FuncUtil.findView(mHeaderView, R.id.me);
		mPostTV = (TextView)FuncUtil.findView(mHeaderView, R.id.post);
		mAboutTV = (TextView)FuncUtil.findView(mHeaderView, R.id.about);
		mTJTV = (TextView)FuncUtil.findView(mHeaderView, R.id.tj);
		
		mMeTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMe(v);
			}
		});
		
		mPostTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				postWeibo();
			}
		});
		
		mAboutTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showAbout(v);
			}
		});
		
		mTJTV.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent i = new Intent(getContext(), ReadBookTJActivity.class);
				getContext().startActivity(i);
			}
		});
		
		// Attached as an overlay on the zoomable header rather than as a normal list header.
		contentListView.addPullZoomHeaderAttachView(mHeaderView);
	}
	
	/**
	 * Builds a JSON-like string holding category 4 and the member's mid and tid. The result comes
	 * back under REQUESTCODE_FOR_INFO, which onActivityResult passes to the superclass.
	 */
	private void postWeibo(){
		Intent i = new Intent(getContext(), PostActivity.class);
		int mid = getUsersInfoUtil().getMember().mid;
		int tid = getUsersInfoUtil().getMember().tid;
		StringBuilder builder = new StringBuilder();
		builder.append("{goActivity:'PostActivity',category:'");
		builder.append(4);
		builder.append("',mid:'");
		builder.append(mid);
		builder.append("',tid:'");
		builder.append(tid);
		builder.append("'}");
		i.putExtra("parm", builder.toString());
		i.putExtra("topicid", READ_BOOK_TOPIC);
		i.putExtra("topicname", "任我行.漂流");
		((Activity)getContext()).startActivityForResult(i, Constants.REQUESTCODE_FOR_INFO);
	}
	
    // sub me btn
    private void showMe(View v) {
		
    	ArrayList<String> dataList = new ArrayList<>();
		dataList.add("捐    书");
		dataList.add("借    书");
		dataList.add("还    书");
		dataList.add("撤    销");
		dataList.add("发    贴");
		
    	int padding= DensityUtil.dip2px(getContext(), 5);
		final WGPopMenu menu = new WGPopMenu(getContext(), 1,1,false);
		menu.setIsAddBgMask(true);
		menu.setResource(dataList);
		menu.setPadding(padding, 0, padding, 0);
		// Positions follow the order of dataList: 0 to 2 open the number dialog for donate, borrow
		// and return, 3 opens the detail screen, and 4 opens the posting screen.
		menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
			
			@Override
			public void onItemClick(View clickView, int position) {
				menu.dismiss();
				if(position == 0){
					showReadBookPop(READ_BOOK_DONATE);
				}
				
				if(position == 1){
					showReadBookPop(READ_BOOK_BORROW);
				}
				
				if(position == 2){
					showReadBookPop(READ_BOOK_RETURN);
				}
				
				if(position == 3){
					goMyReadDetail();
				}
				
				if(position == 4){
					postWeibo();
				}
			}
		});
		menu.show(v);
    }
    
    private void goMyReadDetail() {
    	Intent i = new Intent(getContext(), ReadBookDetailActivity.class);
    	((Activity)getContext()).startActivityForResult(i, Constants.REQUEST_CODE_READBOOK_DETAIL);
    }
    
    // about btn
    private void showAbout(View v) {
    	
    	
    	// Only members with a role above 2 get the second menu item, so position 1 can only be
    	// clicked by them.
    	boolean hasStat = getUsersInfoUtil().getMember().role > 2;
    	
    	ArrayList<String> dataList = new ArrayList<>();
		dataList.add("漂    流");
		if (hasStat)
			dataList.add("统    计");
		
		int padding= DensityUtil.dip2px(getContext(), 5);
		final WGPopMenu menu = new WGPopMenu(getContext(), 1,1,false);
		menu.setIsAddBgMask(true);
		menu.setResource(dataList);
		menu.setPadding(padding, 0, padding, 0);
		menu.setOnItemClickListener(new WGPopAdapter.RecyclerViewOnItemClickListener() {
			
			@Override
			public void onItemClick(View clickView, int position) {
				menu.dismiss();
				if(position == 0){
					new AboutReadBookDialog(getContext()).show();
				}
				
				if(position == 1){
					Intent i = new Intent(getContext(), ReadBookTJActivity.class);
			    	getContext().startActivity(i);
				}
			}
		});
		menu.show(v);
    }
    
    /**
     * These values are also sent to the server as the "type" parameter, so their order must match
     * what the server expects.
     */
    private final int READ_BOOK_DONATE = 0;
    private final int READ_BOOK_BORROW = 1;
    private final int READ_BOOK_RETURN = 2;
    
    private DisHolder mDonateHolder;
    private DisHolder mBorrowHolder;
    private DisHolder mReturnHolder;
    
    
    /**
     * Holds one row of MAX_DAY bars. Each bar is 8dp wide in total: a 3dp-wide view with 2.5dp
     * margins on each side. It starts 1px tall, and bindDetail resizes it later.
     */
    private class DisHolder{
    	public List<TextView> list = new ArrayList<>();
    	
    	public int margin = 0;
    	
    	public DisHolder(LinearLayout container) {
    		// MAX_DAY is an instance-field initializer, so it is already 30 when the outer
    		// constructor builds holders. The bar count must equal the MAX_DAY used by
    		// bindDetail's indexing.
    		int size = MAX_DAY;
    		int totalwidth = DensityUtil.dip2px(getContext(), 8);
    		margin = DensityUtil.dip2px(getContext(), 2.5f);
    		
    		for (int i = 0; i < size; i++) {
				TextView tv = new TextView(getContext());
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(totalwidth - margin - margin, 1);
				lp.setMargins(margin, 0, margin, 0);
				container.addView(tv, lp);
				list.add(tv);
			}
    	}
    }
    
    
    private class OnReadBookListener implements View.OnClickListener{
    	 private int type;
    	 public OnReadBookListener(int _type) {
			type = _type;
		}
		@Override
		public void onClick(View v) {
			 showReadBookPop(type);		
		}
    }
    
	private void addTJVIew() {
		mHeaderView2 = View.inflate(getContext(), R.layout.view_header_readbook_action, null);

		mDonateTV = (TextView) FuncUtil.findView(mHeaderView2, R.id.donate);
		mReturnBookTV = (TextView) FuncUtil.findView(mHeaderView2, R.id.returnbook);
		mBorrowTV = (TextView) FuncUtil.findView(mHeaderView2, R.id.borrow);
		
		mDonateTJLayout = (LinearLayout)FuncUtil.findView(mHeaderView2, R.id.donatetj);
		mDonateHolder = new DisHolder(mDonateTJLayout);
		
		mBorrowTJLayout = (LinearLayout)FuncUtil.findView(mHeaderView2, R.id.borrowtj);
		mBorrowHolder = new DisHolder(mBorrowTJLayout);
		
		mReturnTJLayout = (LinearLayout)FuncUtil.findView(mHeaderView2, R.id.returntj);
		mReturnHolder = new DisHolder(mReturnTJLayout);
		
		contentListView.addHeaderView(mHeaderView2);
		
	}
	
	
	/**
	 * Types other than the three constants leave the title empty.
	 */
	private void showReadBookPop(final int type) {
		String title = "";
		if (type == READ_BOOK_DONATE)
			title = "输入捐书数量";
		
		if (type == READ_BOOK_BORROW)
			title = "输入借书数量";
		
		if (type == READ_BOOK_RETURN)
			title = "输入还书数量";
		
		final MultifunDialog pop = MultifunDialog.getInstance(getContext());
		pop.setOnComfirmInputListener(new MultifunDialog.OnComfirmListener() {
			
			@Override
			public void OnComfirm(MultifunDialog dlg, String text, String text2) {
				dlg.dismiss();
				String number = text;
				// Blank input is treated as 0 and rejected with a toast, so the server is never
				// asked to save zero books.
				if (number.isEmpty()) {
					number="0";
				}
				int total = Integer.valueOf(number);
				if (total == 0) {
					UIHelper.ToastMessage(getContext(), "操作失败，输入数量不能为 0");
					return;
				}
				
				onSaveReadBook(type, total);
			}
		});
		pop.showTextDialog(title, "", "");
		// Number mode is switched on after the dialog is shown.
		pop.setNumberModel();
	}
	
	private void onSaveReadBook(int type, int number){
		new OAHttpTask() {
        	
			@Override
         	protected void onPreExecute() {
         		UIHelper.ToastMessage(getContext(), "正在保存...");
         	}
         	
     		@Override
         	public OAHttpTaskParam run() {
     			
     			// All three types post to the same path; only the "type" parameter tells them
     			// apart.
     			String path = "";
     			
     			if (type == READ_BOOK_DONATE)
     				path = "grasp/drift";

     			if (type == READ_BOOK_BORROW)
     				path = "grasp/drift";
     			
     			if (type == READ_BOOK_RETURN)
     				path = "grasp/drift";
     			
     			RequestParams params = new RequestParams();
     			
     			params.add("type", type);
     			params.add("number", number);
     			
     			NetDataBaseEntity en = MiniOAAPI.startRequest(path, params, NetDataBaseEntity.class);
     		
     			// A null response is reported as a network error; a response that is not
     			// successful passes the server's own error text to the toast.
     			if (en == null) {
     				return OAHttpTaskParam.CreateErrorParam("网络错误");
     			}
     				
     			if (!en.isSuc())
     				return OAHttpTaskParam.CreateErrorParam(en.error);
     			
     			return new OAHttpTaskParam();
         	}

         	@Override
         	protected void onPostExecute(Object data) {
         		OAHttpTaskParam param = (OAHttpTaskParam)data;
         		if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
         			UIHelper.ToastMessage(getContext(), param.error);
         		}else{
         			
         			String optionName = "";
         			
         			if (type == READ_BOOK_DONATE)
         				optionName = "捐书成功";

         			if (type == READ_BOOK_BORROW)
         				optionName = "借书成功";
         			
         			if (type == READ_BOOK_RETURN)
         				optionName = "还书成功";
         			
         			UIHelper.ToastMessage(getContext(), optionName);
         			// Reloads the distribution so the bars show the count just saved.
         			loadReadInfo();
         		}
         	}

         }.exec();
	}
	
	private void updateReadInfo() {
	}
	
	
	/**
	 * Builds two lines: data1 at 15dp and, below it, data2 at 10dp. The second span starts at
	 * data1.length(), so it covers the newline and all of data2. For example, "12" and "books"
	 * give a 15dp span over 0 to 2 and a 10dp span over 2 to 8.
	 */
	private void setReadInfo(TextView tv, String data1, String data2) {
		SpannableString ss = new SpannableString(data1 + "\n" + data2);
		
		ss.setSpan(new AbsoluteSizeSpan(15, true), 0, data1.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		ss.setSpan(new AbsoluteSizeSpan(10, true), data1.length() , data1.length() + data2.length() + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		
		tv.setText(ss);
	}
	
	 public void loadReadInfo() {
		 new OAHttpTask() {
	        	
         	// run stores the response here so that onPostExecute can read the three lists after
         	// the request.
         	ReadDistributionData rd;
         	
     		@Override
         	public OAHttpTaskParam run() {
     			
     			RequestParams params = new RequestParams();
     			
     			params.add("userid", getUsersInfoUtil().getUserInfo().uid);
     			
     			rd = MiniOAAPI.startRequest("grasp/driftdistribution", params, ReadDistributionData.class);
     			
     			if (rd == null)
     				return OAHttpTaskParam.CreateErrorParam("网络错误");
     				
     			if (!rd.isSuc())
     				return OAHttpTaskParam.CreateErrorParam(rd.error);
     			
     			return new OAHttpTaskParam();
         	}

         	@Override
         	protected void onPostExecute(Object data) {
         		OAHttpTaskParam param = (OAHttpTaskParam)data;
         		// On error the bars are left as they were, with no message shown.
         		if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
         			return;
         		}
         			
         		bindDetail(mDonateHolder, rd.list0);
         		bindDetail(mBorrowHolder, rd.list1);
         		bindDetail(mReturnHolder, rd.list2);
         	}

         }.exec();
	 }
	 /**
	  * Number of days shown in each row, counting today. It sets both the number of bars created
	  * and the number of days bindDetail walks.
	  */
	 private int MAX_DAY = 30; 
	 
	 // the last bar is today, earlier days fill the bars to its left
	 private void bindDetail(DisHolder holder, List<ReadDistribution> list) {
		 // With a density of 2, totalHeight is 20px. A day whose entry value is 10 gets 10 × 20/25
		 // = 8px, with a top margin of 20 − 8 = 12 so bars line up at the bottom. A value of 40 is
		 // capped at 25 and fills all 20px.
		 float totalHeight = DensityUtil.dip2px(getContext(), 10);
    	 
    	Calendar startCalendar = Calendar.getInstance();
 		startCalendar.setTime(new Date());
    	 int holderIndex = MAX_DAY - 1;
    	 float maxHeight = 25;
    	 for (int i = 0; i < MAX_DAY; i++) {
    		 // The calendar is reset to now on every pass, so day i is exactly i days back from
    		 // today and not a running sum of steps.
    		 startCalendar.setTime(new Date());
    		 startCalendar.add(Calendar.DATE, 0 - i);
    		 
    		 // The probe carries only that day's short date string. indexOf returns the list entry
    		 // equal to it, or −1 if no entry matches.
    		 ReadDistribution r = new ReadDistribution();
    		 r.date = DateUtil.toShortDateString(startCalendar.getTime());
    		 int indexofObject = list.indexOf(r);
    		 // Days with no entry keep a 1px height and get a fully transparent colour ("#00"
    		 // alpha), so they take up space but don't show.
    		 float realHeight = 1;
    		 if (indexofObject >= 0) {
    			 float size = list.get(indexofObject).c;
    			 maxHeight  =  (size > 25 ? 25 : size);
    			 realHeight = maxHeight * (totalHeight / 25);
    		 }
    		      		 
    		// i = 0 (today) writes bar 29 and i = 29 writes bar 0, so time runs from left to
    		// right.
    		TextView tv = holder.list.get(holderIndex);
    		tv.setBackgroundColor(Color.parseColor(indexofObject == -1 ? "#00C4C4C4" : "#C4C4C4"));
     		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)tv.getLayoutParams();
     		lp.height = (int)realHeight;
     		lp.setMargins(holder.margin, (int)totalHeight - lp.height, holder.margin, 0);
     		tv.setLayoutParams(lp);
     		
     		holderIndex--;
		}
    	
    	
     }
	 
	 @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		 // Only the detail screen's result is handled here; every other request code, including
		 // the posting screen's, goes to the superclass.
		 if(requestCode == Constants.REQUEST_CODE_READBOOK_DETAIL) {
			 loadReadInfo();
		 }
		else
			super.onActivityResult(requestCode, resultCode, data);
	}
}
