/*
 * Shows one user's sign-in records for a single day as a numbered list in a ViewPager, with a
 * matching marker layer on a Baidu map, and lets the user swipe to the nearest earlier or later
 * day that has records. onCreate reads the intent extras and centres the map, then AsyncTaskExt
 * fetches both neighbouring days and builds up to three ListViews (list0, list1, list2) for
 * PagerAdapterExt; markSign then has AsyncTaskMap draw the markers. After a user swipe settles,
 * OnPageChangeListenerImp shifts listDataPre, listDataNow and listDataNext one step and blocks
 * touches through canTouch. AsyncTaskLoad then fetches the new neighbour and rebuilds the pager
 * around the current day. For the user's own list, the header button starts the shared location
 * client; BDListenerImp takes the first fix that has an address, AsyncTaskLocal posts the
 * check-in, and addSignIn merges the returned records and reloads. finish hands listFrom back to
 * the caller.
 */
package com.elranex.minioa.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.elranex.minioa.MiniOAApplication;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.ListData;
import com.elranex.minioa.entity.SignIn;
import com.elranex.minioa.interfaces.IBDCallBack;
import com.elranex.minioa.util.AnimationUtil;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DbHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SignInListActivity extends BaseActivity {
	public TextView titleTextView = null;
	LinearLayout menuLayout=null;
	/**
	 * Comes from the "ismyself" extra; it alone decides whether the header sign-in button and the
	 * long-press delete menu are enabled.
	 */
	private boolean isMySelf=false;
	/**
	 * uid and tid come from the intent, defaulting to 0, and are sent with every
	 * CheckIn_GetCheckNear request; uid is also returned by finish.
	 */
	private int uid;
	private int tid;
	/**
	 * The day this screen opened on, parsed from the "date" extra; AsyncTaskExt builds listDataNow
	 * for it and AsyncTaskLocal merges new records only when it equals today.
	 */
	private Date date;
	/**
	 * Records passed in under "data"; addSignIn appends to it and finish returns it, so it is the
	 * list the caller receives back.
	 */
	List<SignIn> listFrom;
	private ViewPager viewpager=null;
	private LayoutInflater mflater = null;  
	private MapView mMapView = null;
	private BaiduMap mBaiduMap = null;
	private LocationClient locClient = null;
	private IBDCallBack bdListener = null;
	/**
	 * The last accepted fix, written by BDListenerImp on the main thread and read by
	 * AsyncTaskLocal in the background.
	 */
	private Double lat = 0.0;
	private Double lng = 0.0;
	private BDLocation locationValue;
	/**
	 * Set by the header button and cleared by the first usable fix. The client reports every 1000
	 * ms, so without this flag each report would post another check-in.
	 */
	private Boolean isSignIning = false;
	TextView view_head_btn;
	TranslateAnimation mShowAction;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/**TranslateAnimation 使用 图片移动动画**/ 
		mShowAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0.0f);
		mShowAction.setDuration(100);
		
		// Both SDK calls run before setContentView, so the MapView in the layout is inflated with
		// the SDK already initialized.
		SDKInitializer.setAgreePrivacy(getApplicationContext(), true);
		SDKInitializer.initialize(getApplicationContext());
		mflater = getLayoutInflater(); 
		setContentView(R.layout.activity_signin);
		initSystemBar(findViewById(R.id.view_header_mainlayout));
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		
		//设置进入这个activity地图显示的位置	
		listFrom = this.getIntent().getParcelableArrayListExtra("data");
		// The map opens centred on the first passed record, so a list that arrives non-empty shows
		// its first sign-in.
		if (listFrom.size()>0) {
			LatLng cenpt = new LatLng(listFrom.get(0).lat ,listFrom.get(0).lng );  
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).build());
			mBaiduMap.setMapStatus(u); 
		}else {
			// With no records the map falls back to this fixed coordinate pair.
			LatLng cenpt = new LatLng( 30.663476 , 104.072221);  
			MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).build());
			mBaiduMap.setMapStatus(u); 
		}

		

		viewpager=(ViewPager)findViewById(R.id.viewpager);
		isMySelf = this.getIntent().getBooleanExtra("ismyself", false);
		uid = this.getIntent().getIntExtra("uid", 0);
		tid = this.getIntent().getIntExtra("tid", 0);
		date = DateUtil.formatShortDate(this.getIntent().getStringExtra("date"));
		
		titleTextView = (TextView) findViewById(R.id.view_head_title);		
		titleTextView.setText(this.getIntent().getStringExtra("truename"));	
		
		// Only the user's own list gets the visible sign-in action in the header.
		if (isMySelf) {
			view_head_btn =(TextView)findViewById(R.id.view_head_btn); 
			view_head_btn.setVisibility(View.VISIBLE);
			view_head_btn.setText("签到");

			view_head_btn.setOnClickListener(new OnClickListenerImp());
		}

		
		// First load of the pager; it runs while the location setup below continues on the main
		// thread.
		new AsyncTaskExt().execute();
		
		// The listener is registered with the application-wide location client rather than a
		// private one, so onDestroy must remove it again.
		MiniOAApplication myApplication = MiniOAApplication.getInstance();
		locClient = myApplication.getLocClient();		
		bdListener = new BDListenerImp();
		myApplication.addBDListener(bdListener);	
		initLocation();	
		
		//首次加载时间引导
		showGuideTipDialog();
	}
	
	/**
	 * The guide overlay shows at most once: the "Sign Gard" key is written as "1" before the
	 * dialog opens, so the next visit returns at the first check. A tap anywhere on the overlay,
	 * or outside it, dismisses it.
	 */
	private void showGuideTipDialog() {
		String guideValue = DbHelper.getValue(this, "Sign Gard");
		if(guideValue.equals("1"))return;
		
		final Dialog gardDialog = new Dialog(this, R.style.TANCStyle);
		gardDialog.setCancelable(true);
		gardDialog.setCanceledOnTouchOutside(true);    
		LayoutInflater mflater =  LayoutInflater.from(this); 
		RelativeLayout mMainLayout = (RelativeLayout)mflater.inflate(R.layout.item_gard, null, false);	
		mMainLayout.setOnClickListener(new View.OnClickListener() {		

			@Override
			public void onClick(View v) {
				gardDialog.dismiss();
			}

		});
		gardDialog.setContentView(mMainLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
		gardDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
		
		DbHelper.setValue(this, "Sign Gard", "1");
		
		gardDialog.show();
	}
	
	
	/**
	 * Merges by id, so duplicates are skipped; for example, with listFrom ids {5, 7} and incoming
	 * {7, 9}, only 9 is appended. This check runs in O(n·m) time.
	 */
	public void addSignIn(List<SignIn> listSignIn) {
		for (int i = 0; i < listSignIn.size(); i++) {
			boolean isAddToListFrom = false;
			for (int j = 0; j < listFrom.size(); j++) {
				if (listFrom.get(j).id == listSignIn.get(i).id) {
					isAddToListFrom = true;
					break;
				}
			}
			if (!isAddToListFrom) {
				listFrom.add(listSignIn.get(i));
			}
		}

		// Reloading rebuilds listDataNow from the merged listFrom and fetches both neighbours
		// again, which resets the pager to the current day.
		new AsyncTaskExt().execute();
	}
	
	/**
	 * Only configures the shared client; nothing starts it here. It is started by the header
	 * button and stopped by the first usable fix.
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();

		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式
		option.setCoorType("bd09ll");//返回的定位结果是百度经纬度

		// This 1000 ms interval is why BDListenerImp can see several fixes per sign-in attempt.
		option.setScanSpan(1000);//设置发起定位请求的间隔时间为1000ms
		option.setIsNeedAddress(true);//返回的定位结果包含地址信息
		
		if (locClient != null ){
			locClient.setLocOption(option);
		}
	}
	
	/**
	 * The tag set here is overwritten by getListFromLisData with the same list object.
	 */
	private ListView initListView(SignInListViewAdapter signInListViewAdapter) {
		ListView listView = (ListView) mflater.inflate(R.layout.item_sign_list, null);
		//取消单击选中Item颜色
        listView.setSelector(R.drawable.listview_item_selector);  
		listView.setTag(signInListViewAdapter.dataSource);  
		listView.setOnTouchListener(new OnTouchListenerImp());
		listView.setAdapter(signInListViewAdapter);
		return listView;
	}

	/**
	 * These three fields are the views for pages 0, 1 and 2 of PagerAdapterExt, not fixed days;
	 * which day each holds depends on which neighbours exist.
	 */
	private ListView list0; //上一天
	private ListView list1; //当天
	private ListView list2; //下一天
	
	private ListData listDataPre; //上一天
	private ListData listDataNext; //下一天
	private ListData listDataNow; //当前
	private ListData listDataTemp; //临时
	
	/**
	 * fromPosition is the page the code last placed listDataNow on; toPosition is the page the
	 * user swiped to. AsyncTaskLoad uses the pair to choose the new layout.
	 */
	private int fromPosition;
	private int toPosition;
	
	PagerAdapterExt pagerAdapterExt;

	/**
	 * Clears every overlay at once, then builds the markers off the main thread. Any exception is
	 * swallowed, leaving the map cleared.
	 */
	private void markSign(ListData listData,int select) {
		if ( mBaiduMap == null ) return;
		try {
			mBaiduMap.clear();			
			AsyncTaskMap asyncTask = new AsyncTaskMap(listData,select);
			// THREAD_POOL_EXECUTOR keeps marker building from queuing behind the other tasks,
			// which all use the serial execute().
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} catch (Exception e) {

		}
	}

	/**
	 * Rebuilds listDataNow from listFrom and asks the server for the nearest day on each side; the
	 * day's label is taken from the first returned status's check_date. publishProgress moves the
	 * pager work to the main thread.
	 */
	class AsyncTaskExt extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... key) {			
			listDataNow = new ListData(listFrom, DateUtil.toShortDateString(date)); 			
			listDataPre = null;
			listDataNext = null;
        	// Direction 0 fills listDataPre; direction 1, below, fills listDataNext. A null or
        	// empty response leaves that side null.
        	JSON json = MiniOAAPI.CheckIn_GetCheckNear(tid, date, 0, uid);
        	if(json!=null&&json.getList("statuses").size()>0)
        	{
        		listDataPre = new ListData(json, json.getList("statuses").get(0).getString("check_date")); 
        	}     		
	       	json = MiniOAAPI.CheckIn_GetCheckNear(tid, date, 1, uid);    		
	       	if(json!=null&&json.getList("statuses").size()>0)
        	{
	       		listDataNext = new ListData(json, json.getList("statuses").get(0).getString("check_date"));  
        	}
	       				
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {		
			 // The four cases are exclusive. None: 1 page holding today. Pre only: pre on page 1,
			 // today on page 2. Next only: today on page 0, next on page 1. Both: pre, today, next
			 // on pages 0 to 2. In every case fromPosition ends on today's page.
			 if ( listDataPre == null && listDataNext == null ) {
				 list0 = getListFromLisData(listDataNow);				 
				 pagerAdapterExt = new PagerAdapterExt(1); 
				 viewpager.setAdapter(pagerAdapterExt);
				 // The flag is lowered only around setCurrentItem, so a selection dispatched from
				 // inside that call is treated as code-driven and ignored.
				 isTouchByUser = false;
				 viewpager.setCurrentItem(0);	
				 isTouchByUser = true;
				 
				 fromPosition = 0;
			 }
			 
			 if ( listDataPre != null && listDataNext == null ) {
				 list1 = getListFromLisData(listDataPre);
				 list2 = getListFromLisData(listDataNow);				 
				 pagerAdapterExt = new PagerAdapterExt(3); 
				 viewpager.setAdapter(pagerAdapterExt);
				 isTouchByUser = false;
				 viewpager.setCurrentItem(2);	
				 isTouchByUser = true;
				 
				 fromPosition = 2;
			 }
			 
			 if ( listDataPre == null && listDataNext != null ) {
				 list0 = getListFromLisData(listDataNow);
				 list1 = getListFromLisData(listDataNext);				 
				 pagerAdapterExt = new PagerAdapterExt(3); 
				 viewpager.setAdapter(pagerAdapterExt);
				 isTouchByUser = false;
				 viewpager.setCurrentItem(0);	
				 isTouchByUser = true;
				 
				 fromPosition = 0;
			 }
			 
			 if (listDataPre != null && listDataNext != null) {
				 list0 = getListFromLisData(listDataPre);
				 list1 = getListFromLisData(listDataNow);
				 list2 = getListFromLisData(listDataNext);
				 
				 pagerAdapterExt = new PagerAdapterExt(3);		 
		    	 viewpager.setAdapter(pagerAdapterExt); 
		    	 isTouchByUser = false;
		    	 viewpager.setCurrentItem(1);
		    	 isTouchByUser = true;
		    	 
		    	 fromPosition = 1;
			 }
			 
			 
			 
	    	 // The listener is replaced each time this task runs, including after each sign-in
	    	 // through addSignIn, so only one listener is attached at a time.
	    	 viewpager.clearOnPageChangeListeners();
	    	 viewpager.addOnPageChangeListener(new OnPageChangeListenerImp());

	    	 // Index 0 is drawn as the selected marker, matching the adapter's default selectNum
	    	 // of 0.
	    	 markSign(listDataNow,0);
		}	
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// While canTouch is false every touch is consumed here and never reaches the pager, so no
		// second swipe can start during a rebuild.
		System.out.println("canTouch:" + canTouch);
		return canTouch ? super.dispatchTouchEvent(ev) : true;		
	}
	
	/**
	 * The adapter receives the ListData's own list object, so later removals through the adapter
	 * change that ListData as well.
	 */
	private ListView getListFromLisData(ListData mListData) {
		List<SignIn> listSignIn = mListData.listSignIn;
		SignInListViewAdapter signInListViewAdapter = new SignInListViewAdapter();
		signInListViewAdapter.dataSource = listSignIn;
		signInListViewAdapter.date = mListData.date;
		ListView listView = initListView(signInListViewAdapter);
		listView.setTag(listSignIn);  
		return listView;
	}
	
	@Override
	public void finish(){ 
		Intent data=new Intent(); 
		// getParcelableArrayListExtra returns an ArrayList, which is what makes this cast hold for
		// the list read in onCreate.
		data.putParcelableArrayListExtra("signinlist", (ArrayList<? extends Parcelable>) listFrom);
		data.putExtra("uid", uid);
		// RESULT_OK is set on every exit, including the back button, so the caller always receives
		// the current list.
		this.setResult(Activity.RESULT_OK,data); 
		super.finish(); 
	}  	
	
	/**
	 * The MapView is given the activity's pause and resume so it tracks the activity's lifecycle.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	@Override
	protected void onResume() {	
		super.onResume();
		mMapView.onResume();
	}	
	
	@Override
	protected void onDestroy() {	
		// A sign-in still waiting for a fix goes with the listener, and the shared client it
		// started is stopped. The map view is destroyed before the activity's own teardown.
		if(isSignIning && locClient != null) {
			locClient.stop();
		}
		MiniOAApplication.getInstance().removeBDListener(bdListener);
		mMapView.onDestroy();
		super.onDestroy();
	}
	
	/**
	 * Each getView call inflates a fresh row, so the per-row listeners, tags and content
	 * descriptions always match the current position.
	 */
	private class SignInListViewAdapter extends BaseAdapter{
        public List<SignIn> dataSource = null;//查看数据源
        public String date;
        @Override
        public int getCount() {  
            return dataSource == null? 0:dataSource.size();
        }
  
        @Override
        public Object getItem(int arg0) {
        	return dataSource == null? null:dataSource.get(arg0);
        }
  
        @Override
        public long getItemId(int arg0) {  
            return 0;  
        }
        
    	/**
    	 * The highlighted row; it starts at 0 to match the initial markSign call and is changed by
    	 * SignInClickListener.
    	 */
    	public int selectNum=0;

        
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// getView reads dataSource directly, so it relies on getCount having returned 0 when
			// the list is null.
			FrameLayout mMainLayout = (FrameLayout)mflater.inflate(R.layout.item_signin, null, false);			 

			SignIn signIn = dataSource.get(position);
			TextView sNum = (TextView) mMainLayout.findViewById(R.id.signin_numbertextview);
			sNum.setText(String.valueOf(position+1));
			if (position == selectNum) {

				sNum.setBackgroundResource(R.drawable.signin_count_bg1);
			}

			TextView sTime = (TextView) mMainLayout.findViewById(R.id.signin_datetextview);
			sTime.setText(date+"  "+signIn.check_time);
			TextView sAddr = (TextView)mMainLayout.findViewById(R.id.signin_addresstextview);			
			sAddr.setText(signIn.address );
			
			TextView sBox1 = (TextView) mMainLayout.findViewById(R.id.signin_box_1);
			// With a single row, position 0 is also getCount()-1, so both boxes are hidden.
			if (position == 0) {
				sBox1.setVisibility(View.GONE);
			}
			
			TextView sBox2 = (TextView) mMainLayout.findViewById(R.id.signin_box_2);
			if (position == getCount()-1) {
				sBox2.setVisibility(View.GONE);
			}

			
			//长按删除签到
			if (isMySelf) {
				mMainLayout.setOnLongClickListener(new OnLongClickListenerImp());
			}
			// The delete item lives in the row's pop-up. Its content description carries the
			// record id and its tag carries this adapter; OnClickListenerDelete reads both back.
			TextView textUnRead = (TextView) mMainLayout.findViewById(R.id.menu_item_inifo);
			textUnRead.setText("删除签到");	
			LinearLayout menuItemTitle = (LinearLayout) mMainLayout.findViewById(R.id.linearLayoutCalendarTitle);	
			menuItemTitle.setContentDescription(String.valueOf(signIn.id));
			menuItemTitle.setTag(this);
			menuItemTitle.setOnClickListener(new OnClickListenerDelete());			
			
			// SignInClickListener reads the record from the tag and its index from the content
			// description.
			mMainLayout.setTag(signIn);
			mMainLayout.setContentDescription(String.valueOf(position));
			mMainLayout.setOnClickListener(new SignInClickListener(this, position));

			return mMainLayout;
		}
        
	}
	
	/**
	 * Animates the map to the tapped record and redraws the markers with its index selected. It
	 * then moves the list highlight and redraws the rows.
	 */
	private class SignInClickListener implements View.OnClickListener{
		SignInListViewAdapter signInListViewAdapter;
		int position;

		public SignInClickListener(SignInListViewAdapter signInListViewAdapter, int position) {
			this.signInListViewAdapter = signInListViewAdapter;
			this.position = position;
		}

		@Override
		public void onClick(View v) {

			if (popFrameLayout != null) {
				popFrameLayout.setVisibility(View.GONE);
			}
			SignIn signIn = (SignIn) v.getTag();
			// The index is parsed from the row's content description, which getView set to the
			// position.
			int selectNum=Integer.parseInt(v.getContentDescription().toString());
			
			double latitude = signIn.lat;
            double longitude = signIn.lng;
            
            LatLng cenpt = new LatLng(latitude, longitude);
            
            MapStatusUpdate u = MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(cenpt).build());
            mBaiduMap.animateMapStatus(u);
            
            mBaiduMap.clear();			

            // markSign clears the overlays again before the background task adds new markers.
            markSign(listDataNow,selectNum);

            signInListViewAdapter.selectNum=position;
            signInListViewAdapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Only starts the client; the result arrives later through BDListenerImp. Without a client the
	 * failure toast replaces the progress toast at once.
	 */
	class OnClickListenerImp implements View.OnClickListener{
		@Override
		public void onClick(View v) {

			  System.out.println("OnClickListenerImp");
			  UIHelper.ToastMessage(SignInListActivity.this, "正在签到...");
		      isSignIning = true;
		      if(locClient != null) {
		    	  locClient.start();
		      }else {
		    	  UIHelper.ToastMessage(SignInListActivity.this, "签到失败");
		      }
		}
	}
	
	/**
	 * Receives every fix dispatched by the application. Fixes without an address are skipped while
	 * the request stays pending; the first one with an address ends the attempt.
	 */
	private class BDListenerImp implements IBDCallBack{

		@Override
		public void onReceiveLocation(BDLocation location) {	

			if(location==null || location.getAddrStr() == null)
	         {
	         	return;
	         }
			if(isSignIning) {
				isSignIning = false;
				if(locClient != null) {
					locClient.stop();
				}
				lat = location.getLatitude();
		        lng = location.getLongitude();
		        locationValue = location;
		        String address = location.getAddrStr();
		        // The flag is already cleared and the client stopped here, so a blank address ends
		        // the attempt with no toast; the user has to tap again.
		        if(address.trim().equals("")) {
		        	return;
		        }
		        new AsyncTaskLocal().execute();
			}	
		}		
	}
	
	/**
	 * Posts the check-in with the logged-in member's tid and the saved coordinates. When a
	 * response arrives it replaces json with today's detail, using the same date for both bounds.
	 * The UI reads that second response.
	 */
	class AsyncTaskLocal extends AsyncTask<Integer, Integer, String>
	{
		JSON json;		
		@Override
		protected String doInBackground(Integer... key) {		
			System.out.println("doInBackground");
			json = MiniOAAPI.CheckIn_CheckIn(getUsersInfoUtil().getMember().tid, lat, lng, "D6:19:F9:00",locationValue);

			if(json!=null)
			{
				json=MiniOAAPI.CheckIn_GetCheckDetail(getUsersInfoUtil().getMember().tid, new Date(), new Date());
			}
			publishProgress();
			return null;
		}		
		
		@Override
		protected void onProgressUpdate(Integer... values) {		
			System.out.println("onProgressViewUpdate");
			// A null json means either request returned nothing; an empty "list" also counts as
			// failure.
			if(json!=null)
			{
				 List<JSON> listJSON = json.getList("list");
				 if (listJSON.size()<=0) {
					 UIHelper.ToastMessage(SignInListActivity.this, "签到失败");
				}
				 else {
					 UIHelper.ToastMessage(SignInListActivity.this, "签到成功");
					 int uid = getUsersInfoUtil().getMember().uid;
					 // Each returned record is stamped with the logged-in member's uid before the
					 // merge.
					 List<SignIn> listSignIn = new ArrayList<SignIn>();
					 for (int i = 0; i < listJSON.size(); i++) {
						 JSON json = listJSON.get(i);
						 SignIn signIn = new SignIn(json);
						 signIn.userid=uid;
						 listSignIn.add(signIn);
					 }
					 // Today's records are merged only when this list is for today.
					 if (DateUtil.toShortDateString(date).equals(DateUtil.toShortDateString(new Date()))) {
						 addSignIn(listSignIn);
					 }
				}
			}
			else
			{
				UIHelper.ToastMessage(SignInListActivity.this, "签到失败");
			}
		}
	}
	
	/**
	 * Builds one marker per record. Indices 0 to 8 get their own numbered icon and 9 onward share
	 * one. The selected index uses the plain icon set, all others the "tr" set.
	 */
	class AsyncTaskMap extends AsyncTask<Integer, Integer, String> {
		ListData listData;
		int select;
		List<OverlayOptions> optionList;
		public AsyncTaskMap(ListData listData,int select) {
			this.listData = listData;
			this.select=select;
		} 
		@Override
		protected String doInBackground(Integer... key) {		
			optionList = new ArrayList<OverlayOptions>();
			for (int i = 0; i < listData.listSignIn.size(); i++) {
				LatLng latLng = new LatLng(listData.listSignIn.get(i).lat, listData.listSignIn.get(i).lng);
				BitmapDescriptor bitmap = null;
				// If select is outside the list, for example with no records, no marker gets the
				// plain icon.
				if(i==select)
				{
					switch (i) {
					case 0:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark1);
						break;
					case 1:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark2);
						break;
					case 2:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark3);
						break;
					case 3:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark4);
						break;
					case 4:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark5);
						break;
					case 5:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark6);
						break;
					case 6:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark7);
						break;
					case 7:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark8);
						break;
					case 8:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark9);
						break;						
					default:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.markx);
						break;
					}
				}
				else
				{
					switch (i) {
					case 0:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark1tr);
						break;
					case 1:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark2tr);
						break;
					case 2:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark3tr);
						break;
					case 3:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark4tr);
						break;
					case 4:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark5tr);
						break;
					case 5:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark6tr);
						break;
					case 6:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark7tr);
						break;
					case 7:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark8tr);
						break;
					case 8:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.mark9tr);
						break;						
					default:
						bitmap= BitmapDescriptorFactory.fromResource(R.drawable.markxtr);
						break;
					}
				}

		        OverlayOptions option = new MarkerOptions().position(latLng).icon(bitmap);
		        optionList.add(option);
			}
			
			// Only i == select can match, so at most one swap happens. For example, with select 3
			// the order becomes 3, 1, 2, 0, 4…, putting the selected marker first in adding order.
			for (int i = 0; i < optionList.size(); i++) {
				if(i != 0 && i == select)
				{
					OverlayOptions temp = optionList.get(i);
					optionList.set(i, optionList.get(0));
					optionList.set(0,temp);
				}
			}
			
			publishProgress();
			return null;
		}

    	/**
    	 * Runs on the main thread, where the overlays are added in optionList order.
    	 */
    	protected void onProgressUpdate(Integer... values) {
    		
    		for (int i = 0; i < optionList.size(); i++) {
				mBaiduMap.addOverlay(optionList.get(i));
			}
		} 
    }
	
	/**
	 * Deletes a record on the server and, on success, from local storage, then reports 1 or 0 to
	 * the UI step.
	 */
	class AsyncTaskDelete extends AsyncTask<Integer, Integer, String> {
		private String id;
		private SignInListViewAdapter adapter;
		public AsyncTaskDelete(String id,SignInListViewAdapter adapter) {
			this.id = id;
			this.adapter=adapter;
		} 
		private JSON json;

		@Override
		protected String doInBackground(Integer... key) {		
		    	// The id string comes from the row's content description, which getView filled
		    	// from the integer id.
		    	json = MiniOAAPI.CheckIn_Delete(Integer.parseInt(id));
		    	if (json != null) {
		    		// 删除本地记录
		        	DbHelper.deleteSignInByID(SignInListActivity.this, Integer.parseInt(id)); 
		        	
		        	publishProgress(1);
				}
		    	
		    	else {
					publishProgress(0);
				}
		    	
			return null;
		}

		protected void onProgressUpdate(Integer... values) {		
			if(values[0]!=0)
			{
				UIHelper.ToastMessage(SignInListActivity.this, "删除成功");
				// Only the first record with a matching id is removed, from the list shared with
				// the ListData that built this adapter.
				for (int i=0;i<adapter.dataSource.size();i++) {
					if (adapter.dataSource.get(i).id==Integer.parseInt(id)) {
						adapter.dataSource.remove(i);
						break;
					}
				}
				adapter.notifyDataSetChanged();
				
				// Markers are always redrawn from listDataNow with index 0 selected, which also
				// resets the map highlight.
				markSign(listDataNow,0);
			}
			else 
			{
				UIHelper.ToastMessage(SignInListActivity.this, "删除失败");
			}
		}
	}
	

	
	/**
	 * The one pop-up currently open. A long press on another row, a row tap, a delete tap or any
	 * touch on a list hides it.
	 */
	FrameLayout popFrameLayout=null;
	
	class OnClickListenerDelete implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			if (popFrameLayout != null) {
				popFrameLayout.setVisibility(View.GONE);
			}
			
			String id = v.getContentDescription().toString();

			SignInListViewAdapter signInListViewAdapter = (SignInListViewAdapter) v.getTag();
		    new AsyncTaskDelete(id,signInListViewAdapter).execute(); 
		    
		}
	}
	
	/**
	 * Returning false leaves the long press unconsumed.
	 */
	class OnLongClickListenerImp implements View.OnLongClickListener{
		@Override
		public boolean onLongClick(View arg0) {
			if (popFrameLayout != null) {
				popFrameLayout.setVisibility(View.GONE);
			}
			popFrameLayout = (FrameLayout)arg0.findViewById(R.id.popFrameLayout);
			AnimationUtil.setShowMoveAnimation(popFrameLayout, 100, "top");
			return false;
		}
	}
	
	/**
	 * Returns false so the list still scrolls and handles clicks after the pop-up is hidden.
	 */
	class OnTouchListenerImp implements View.OnTouchListener{

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (popFrameLayout != null) {
				popFrameLayout.setVisibility(View.GONE);
			}
			return false;
		}
		
	}
	
	public ListView getNext(){

		return null;
	}

	public ListView getPre(){
		
		return null;
	}

	
	/**
	 * Cleared when a user swipe settles; AsyncTaskLoad sets it back after rebuilding the pager.
	 */
	public boolean canTouch = true;
	// false while the pager is moved by code rather than by the user
	boolean isTouchByUser = true;
	/**
	 * Set when the user selects a page other than fromPosition and consumed when scrolling goes
	 * idle, so the shift runs once per swipe.
	 */
	boolean isRun = false;
	/**
	 * "Pre" or "Next". It picks the direction of the shift and the side AsyncTaskLoad fetches.
	 */
	String initForward = "";
	
	class OnPageChangeListenerImp implements ViewPager.OnPageChangeListener{

		@Override
		public void onPageSelected(int position) {
			// A selection caused by code only resets the flag and is otherwise ignored.
			if (!isTouchByUser) {
				isTouchByUser = true;
				return;
			}
			System.out.println("onPageSelected fromPosition:" + fromPosition + " toPosition:" + position);
			if (position == fromPosition) {
				isRun = false;
	    	 }
			
	    	 if (position < fromPosition) {
	    		 initForward = "Pre";
	    		 toPosition = position;
	    		 isRun = true;
	    	 }
	    	 
	    	 if (position > fromPosition) {
	    		 initForward = "Next";
	    		 toPosition = position;
	    		 isRun = true;
	    	 }
		}
		
		@Override
		public void onPageScrollStateChanged(int intState) {	
			// State 0 is ViewPager's idle state, so the shift waits until the swipe animation has
			// finished.
			if ( isRun && intState == 0 ) {
				canTouch = false;
				System.out.println("onPageScrollStateChanged isRun:" + isRun +" arg0:" + intState);				
				// For example, with Pre=A, Now=B and Next=C, this leaves Pre=B, Now=C and
				// Next=null. AsyncTaskLoad then fetches the day after C.
				if (initForward.equals("Next")){					
					listDataTemp = listDataNow;
					listDataNow = listDataNext;
					listDataNext = null;
			    	listDataPre = listDataTemp;
				}
				
				if (initForward.equals("Pre")){			
					listDataTemp = listDataNow;
					listDataNow = listDataPre;
					listDataPre = null;
			    	listDataNext = listDataTemp;			    	
				}
				isRun = false;
				// The new neighbour is fetched on the serial executor; touch stays blocked until
				// its UI step finishes.
				new AsyncTaskLoad().execute();

			}
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}		
	}

	/**
	 * Maps page indices 0 to 2 to list0 to list2. These views outlive each adapter, which is
	 * replaced after every load or swipe.
	 */
	class PagerAdapterExt extends PagerAdapter{
		public int pageCount = 0;
		PagerAdapterExt(int count){
			this.pageCount = count;
		}		

		@Override
	    public void destroyItem(ViewGroup container, int position, Object arg2) {
	        //调用方法跟instantiateItem想对应
			View view = null;

			// Indices above 2 leave view null.
			switch (position) {
			case 0:
				view = list0;
				break;
			case 1:
				view = list1;
				break;
			case 2:
				view = list2;
				break;
			default:
				break;
			}

			container.removeView(view);
	    }

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			View view = null;
			
			// A one-page adapter always shows list0, whatever position is asked for.
			if ( pageCount == 1 ) {
				view = list0;
				container.addView(list0);
				return view;
			}

			switch (position) {
			case 0:
				view = list0;
				// The same ListView can still be attached from the previous adapter, so it is
				// detached first; adding a view that already has a parent throws.
				if (list0 != null && list0.getParent() != null) {
					container.removeView(list0);
				}
				if (list0 != null) {
					container.addView(list0);
				}

				break;
			case 1:
				view = list1;
				if (list1 != null && list1.getParent() != null) {
					container.removeView(list1);
				}
				if (list1 != null) {
					container.addView(list1);
				}
                
				break;
			case 2:
				view = list2;
				if (list2 != null && list2.getParent() != null) {
					container.removeView(list2);
				}
				if (list2 != null) {
					container.addView(list2);
				}

				break;
			}
			return view;
		}
		
		/**
		 * instantiateItem returns the page view itself, so identity matches the page to its key.
		 */
		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
		

		@Override
		public int getCount()
		{

			return pageCount;
		}
	}
	
	/**
	 * Fetches only the side the shift set to null. If nothing comes back, that side stays null and
	 * the layout below drops that page.
	 */
	class AsyncTaskLoad extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {	
			JSON json;
        	
        	// indexOf(...) > -1 is a substring test, which the exact values "Pre" and "Next"
        	// satisfy.
        	if(initForward.indexOf("Pre") > -1){
        		json = MiniOAAPI.CheckIn_GetCheckNear(tid, DateUtil.formatShortDate(listDataNow.date), 0, uid);
        		if(json!=null&&json.getList("statuses").size()>0)
        		{
        			listDataPre = new ListData(json, json.getList("statuses").get(0).getString("check_date")); 
        		}     	       	
        	}


	       	if(initForward.indexOf("Next") > -1){    		
	    		json = MiniOAAPI.CheckIn_GetCheckNear(tid, DateUtil.formatShortDate(listDataNow.date), 1, uid);    		
	        	if(json!=null&&json.getList("statuses").size()>0)
	        	{
	        		listDataNext = new ListData(json, json.getList("statuses").get(0).getString("check_date")); 
	        	}  
	        }					
			
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
	    	 // Markers follow the new current day, with its first record selected.
	    	 markSign(listDataNow,0);
	    	 
	    	 if (initForward.equals("Pre")) {
	    		// For a Pre swipe from page 2 to 1 (no next day existed), the old day becomes
	    		// listDataNext. Without a further earlier day, the layout is today on 0 and next
	    		// on 1; otherwise pre, today, next on 0 to 2.
	    		if (fromPosition == 2 && toPosition == 1) {
	    			if ( listDataPre == null) {
	    				list0 = getListFromLisData(listDataNow);
	   				 	list1 = getListFromLisData(listDataNext);
	   				 	pagerAdapterExt = new PagerAdapterExt(3); 
		   				viewpager.setAdapter(pagerAdapterExt);		
	
		   				isTouchByUser = false;
		   				viewpager.setCurrentItem(0);			   				
		   				isTouchByUser = true;
			    		 
		   				fromPosition = 0;
	    			}else{
	    				list0 = getListFromLisData(listDataPre);
		   		    	list1 = getListFromLisData(listDataNow);
		   		    	list2 = getListFromLisData(listDataNext);

	    				pagerAdapterExt = new PagerAdapterExt(3); 
		   				viewpager.setAdapter(pagerAdapterExt);		
	
		   				isTouchByUser = false;
		   				viewpager.setCurrentItem(1);	
		   				isTouchByUser = true;
			    		 
		   				fromPosition = 1;
	    			}

		    	 }
		    		 
		    	 // A Pre swipe from page 1 to 0 follows the same two layouts as above.
		    	 if (fromPosition == 1 && toPosition == 0) {
		    		 if ( listDataPre == null ) {
		    			 list0 = getListFromLisData(listDataNow);
		   				 list1 = getListFromLisData(listDataNext); 
				 
		   				 pagerAdapterExt = new PagerAdapterExt(3); 
		   				 viewpager.setAdapter(pagerAdapterExt);
		   				 isTouchByUser = false;
		   				 viewpager.setCurrentItem(0);	
		   				 isTouchByUser = true;
					 
		   				fromPosition = 0;
		    		 }else{
			    		 list0 = getListFromLisData(listDataPre);
		   				 list1 = getListFromLisData(listDataNow);
		   				 list2 = getListFromLisData(listDataNext);
		    			 
		    			 
		    			 pagerAdapterExt = new PagerAdapterExt(3); 
			    		 viewpager.setAdapter(pagerAdapterExt);
						 isTouchByUser = false;
			    		 viewpager.setCurrentItem(1);	
						 isTouchByUser = true;
			    		 
			    		 fromPosition = 1;
		    		 }

		    		 
		    	 }
	    	 }

	    	 if (initForward.equals("Next")) {
	    		// For a Next swipe from page 0 to 1: with no later day, pre sits on 1 and today on
	    		// 2, shown at 2; otherwise the full three-page layout centred on 1.
	    		if (fromPosition == 0 && toPosition == 1) {
	    			if ( listDataNext == null ) {
	    				list1 = getListFromLisData(listDataPre);
	   				 	list2 = getListFromLisData(listDataNow);
	   				 
	   				 	pagerAdapterExt = new PagerAdapterExt(3); 
		   				viewpager.setAdapter(pagerAdapterExt);		
	
		   				isTouchByUser = false;
		   				viewpager.setCurrentItem(2);	
		   				isTouchByUser = true;
			    		 
		   				fromPosition = 2;
	    			}else{
	    				list0 = getListFromLisData(listDataPre);
		   				 list1 = getListFromLisData(listDataNow);
		   				 list2 = getListFromLisData(listDataNext);
	    			
	    				pagerAdapterExt = new PagerAdapterExt(3); 
		   				viewpager.setAdapter(pagerAdapterExt);		
	
		   				isTouchByUser = false;
		   				viewpager.setCurrentItem(1);	
		   				isTouchByUser = true;
			    		 
		   				fromPosition = 1;
	    			}

		    	 }
		    		 
		    	 // A Next swipe from page 1 to 2 uses the same two layouts; other from/to pairs
		    	 // leave the pager untouched.
		    	 if (fromPosition == 1 && toPosition == 2) {
		    		 if ( listDataNext == null ) {
		    			 list1 = getListFromLisData(listDataPre);
		   				 list2 = getListFromLisData(listDataNow);
				 
		   				 pagerAdapterExt = new PagerAdapterExt(3); 
		   				 viewpager.setAdapter(pagerAdapterExt);
						 isTouchByUser = false;
		   				 viewpager.setCurrentItem(2);	
						 isTouchByUser = true;
					 
		   				fromPosition = 2;
		    		 }else{
			    		 list0 = getListFromLisData(listDataPre);
		   				 list1 = getListFromLisData(listDataNow);
		   				 list2 = getListFromLisData(listDataNext);
		    			 
		    			 
		    			 pagerAdapterExt = new PagerAdapterExt(3); 
			    		 viewpager.setAdapter(pagerAdapterExt);
						 isTouchByUser = false;
			    		 viewpager.setCurrentItem(1);	
						 isTouchByUser = true;
			    		 
			    		 fromPosition = 1;
		    		 }

		    		 
		    	 }
	    	 }
	    	 
	    	 // Touch returns in every case, even when no layout branch matched.
	    	 canTouch = true;
		}	
		
		
	}
	


}
