/*
 * Shows a personal page with four editable text slots and three touch targets that open other
 * screens. onCreate inflates a layout holding four TextView/ScrollView pairs into the container
 * and starts AsyncTaskTouxu, which fetches the user's record and fills each slot by its 1-based
 * type. Tapping a slot, by a click or by a short touch on its scroll view, opens
 * PostSimpleActivity with the slot's text and number. The edited text comes back through
 * onActivityResult into the matching slot. setWu switches each scroll view between a transparent
 * background and a placeholder drawable, depending on whether its text is empty.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.widget.StatusList.WeixiaoJishiLinerlayout;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class WeixiaoActivity extends BaseActivity {
	
	LayoutInflater myFlater = null;
	RadioButton main_tab_jishi;
	RadioButton main_tab_guoqu;
	RadioButton main_tab_richen;
	LinearLayout containerLinerlayout;
	WeixiaoJishiLinerlayout jishi;
	FrameLayout touxu;
	TextView text1;
	TextView text2;
	TextView text3;
	TextView text4;
	
	/**
	 * Request code for the edit screen, checked in onActivityResult.
	 */
	public static int WeixiaoReturn =1000;
	/**
	 * Slot number 1..4 set by textEdit and sent to the edit screen together with text.
	 */
	int type;
	ScrollView scrollView1;
	ScrollView scrollView2;
	ScrollView scrollView3;
	ScrollView scrollView4;
	/**
	 * Touch-down position and time, shared by all four OnTouchListenerClick instances to detect a
	 * short tap.
	 */
	float x;
	float y;
	long time;
	String text;
	TextView title;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wewixiao);
        initSystemBar(findViewById(R.id.slidingLayout));	
        
        myFlater = LayoutInflater.from(this);
        
        containerLinerlayout = (LinearLayout)this.findViewById(R.id.containerLinerlayout);
        
        main_tab_jishi =  (RadioButton)this.findViewById(R.id.main_tab_jishi);
        main_tab_jishi.setOnTouchListener(new OnTouchListenerJishiImp());  
        
        main_tab_guoqu =  (RadioButton)this.findViewById(R.id.main_tab_guoqu);
        main_tab_guoqu.setOnTouchListener(new OnTouchListenerLishiImp());
        
        main_tab_richen =  (RadioButton)this.findViewById(R.id.main_tab_richen);
        main_tab_richen.setOnTouchListener(new OnTouchListenerRichen());
        
        FrameLayout.LayoutParams lp1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT);
        touxu = (FrameLayout)myFlater.inflate(R.layout.item_touxu, null,false);
        text1 =(TextView)touxu.findViewById(R.id.text1);
        text2 =(TextView)touxu.findViewById(R.id.text2);
        text3 =(TextView)touxu.findViewById(R.id.text3);
        text4 =(TextView)touxu.findViewById(R.id.text4);
        scrollView1 = (ScrollView)touxu.findViewById(R.id.scrollView1);
        scrollView2 = (ScrollView)touxu.findViewById(R.id.scrollView2);
        scrollView3 = (ScrollView)touxu.findViewById(R.id.scrollView3);
        scrollView4 = (ScrollView)touxu.findViewById(R.id.scrollView4);
        scrollView1.setOnTouchListener(new OnTouchListenerClick(text1));
        scrollView2.setOnTouchListener(new OnTouchListenerClick(text2));
        scrollView3.setOnTouchListener(new OnTouchListenerClick(text3));
        scrollView4.setOnTouchListener(new OnTouchListenerClick(text4));
        title = (TextView)touxu.findViewById(R.id.title);
        text1.setOnClickListener(new OnClickListenerText());       
        text2.setOnClickListener(new OnClickListenerText());
        text3.setOnClickListener(new OnClickListenerText());
        text4.setOnClickListener(new OnClickListenerText());
        LinearLayout backLayout= (LinearLayout)touxu.findViewById(R.id.view_header_back_layout);
        backLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
        // Runs on the thread-pool executor, so it does not wait behind other AsyncTasks on the
        // default serial executor.
        new AsyncTaskTouxu().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        title.setText(getUsersInfoUtil().getUserInfo().truename+" - 个人管理");
        containerLinerlayout.addView(touxu,lp1);
    }
    
    /**
     * Pairs each text view with its own scroll view; other ids are ignored.
     */
    private void setWu(TextView text){
		switch (text.getId()) {
		case R.id.text1:
			setWuBackground(scrollView1,text);
			break;
		case R.id.text2:
			setWuBackground(scrollView2,text);
			break;
		case R.id.text3:
			setWuBackground(scrollView3,text);
			break;
		case R.id.text4:
			setWuBackground(scrollView4,text);
			break;
		}
    }
    void setWuBackground(ScrollView scrollview,TextView text){
    	// Non-empty text gets a fully transparent background; empty text shows the wu placeholder
    	// drawable.
    	if(!text.getText().toString().equals("")){
    		scrollview.setBackgroundColor(Color.parseColor("#00000000"));
    	}else{
    		scrollview.setBackgroundResource(R.drawable.wu);
    	}
    }
    
    /**
     * 文字编辑，弹出发布文本框
     */
    private void textEdit(View view){
    	// Sets the shared type and text fields from the tapped view's id. An unknown id leaves the
    	// previous values, which are then sent again.
    	switch (view.getId()) {
		case R.id.text1:
			text = text1.getText().toString();
			type=1;
			break;
		case R.id.text2:
			text = text2.getText().toString();
			type =2;
			break;
		case R.id.text3:
			text = text3.getText().toString();
			type = 3;
			break;
		case R.id.text4:
			text = text4.getText().toString();
			type = 4;
			break;
		}
    	Intent intent = new Intent(this,PostSimpleActivity.class);
    	intent.putExtra("content", text);
    	intent.putExtra("type", type);
    	startActivityForResult(intent, WeixiaoReturn);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Only results from the edit request are handled. A missing type defaults to 1, type 0 is
    	// ignored, and values outside 1..4 change nothing.
    	if(resultCode == RESULT_OK && requestCode== WeixiaoReturn){
    		int type = data.getIntExtra("type",1);
    		String content=data.getStringExtra("content");
    		switch (type) {
			case 0:
				
				break;
			case 1:
				text1.setText(content);
				setWu(text1);
				break;
			case 2:
				text2.setText(content);
				setWu(text2);
				break;
			case 3:
				text3.setText(content);
				setWu(text3);
				break;
			case 4:
				text4.setText(content);
				setWu(text4);
				break;
			}
    	}
    }
    /**
     * Opens JishiActivity on finger up. Returning true consumes every touch event, so the button's
     * own click handling does not run.
     */
    class OnTouchListenerJishiImp implements android.view.View.OnTouchListener {

		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent(WeixiaoActivity.this,JishiActivity.class);
				startActivity(intent);
			}
			return true;
		}

		
	}
	
	class OnTouchListenerLishiImp implements android.view.View.OnTouchListener {
		
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent intent = new Intent(WeixiaoActivity.this,HistoryActivity.class);
				startActivity(intent);
				// The new screen slides in with push_up_in, and this screen has no exit animation.
				overridePendingTransition(R.anim.push_up_in, 0);
			}
			return true;
		}

		
	}
	
	class OnTouchListenerRichen implements android.view.View.OnTouchListener {
		
		/**
		 * Formats today's date in a year-month-day pattern for the "date" extra.
		 */
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日",Locale.CHINESE);	
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_UP){
				Intent intent =  new Intent(WeixiaoActivity.this,PlanListExtActivity.class);
				intent.putExtra("type",  "schedule");
				intent.putExtra("ismyself", true);
				intent.putExtra("isJishi", true);
				intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
				intent.putExtra("date", sdf.format(new Date()));
	            startActivity(intent);
			}
			return true;
		}
		
	}
	
	
	/**
	 * Starts four null slots and places each "list" entry at its type minus one (type 1 goes to
	 * index 0). The slots are then posted to the UI through publishProgress. If the request or its
	 * list is null, nothing is published and the slots keep their layout text.
	 */
	class AsyncTaskTouxu extends AsyncTask<Integer, Integer, String>{
		JSON jsonJishi;
		List<JSON> jsonList;
		List<String>  textList;
		@Override
		protected String doInBackground(Integer... voids) {
			textList = new ArrayList<String>();
			for(int i = 0;i<4;i++){
				textList.add(null);
			}
			JSON personInfoJson=MiniOAAPI.getrecord(getUsersInfoUtil().getUserInfo().uid);
			if(personInfoJson == null){
				return null;
			}
			jsonList=personInfoJson.getList("list");
			if(jsonList==null){
				return null;
			}
			for(int i = 0;i < jsonList.size();i++){
				textList.set(jsonList.get(i).getInt("type")-1,jsonList.get(i).getString("content"));
			}
			
			publishProgress();
			return null;
		}
		/**
		 * 更新界面
		 */
		@Override
		protected void onProgressUpdate(Integer... voids) {
			// Runs on the UI thread. A null entry shows as empty text, which setWu treats as
			// empty.
			text1.setText(textList.get(0));
			text2.setText(textList.get(1));
			text3.setText(textList.get(2));
			text4.setText(textList.get(3));
			
			setWu(text1);
			setWu(text2);
			setWu(text3);
			setWu(text4);
			
		}
   
	}
	
	class OnTouchListenerClick implements android.view.View.OnTouchListener{
		TextView textView;
		public OnTouchListenerClick(TextView textv){
			textView = textv;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if(event.getAction() == MotionEvent.ACTION_DOWN){
				// Stored in the outer fields, so the matching up event can be measured against
				// them.
				time = System.currentTimeMillis();
				x = event.getX();
				y = event.getY();
			}
			if(event.getAction() == MotionEvent.ACTION_UP){
				long time2 = System.currentTimeMillis();
				long timeEnd = time2 - time;
				float x2 = event.getX();
				float y2 = event.getY();
				
				System.out.println(timeEnd+","+(x2-x)+","+(y2-y));
				// Only a short tap counts: under 200 ms and less than 20 px in any direction.
				// The differences are taken as absolute values, so drags of any direction fail.
				if(timeEnd<200&&Math.abs(x2-x)<20&&Math.abs(y2-y)<20){
					textEdit(textView);
				}
			}
			
			// Returning false lets the scroll view still handle the event itself.
			return false;
		}
		
	}
	class OnClickListenerText implements View.OnClickListener {
		
		@Override
		public void onClick(View view){	 
			textEdit(view);
			
		}	
 }
	/**
	 * Sleeps about one second on a background thread, then opens HowUseWeixiaoActivity from
	 * onProgressUpdate on the UI thread.
	 */
	class AsyncTaskShuoming extends AsyncTask<Integer, Integer, String>{

		
		@Override
		protected String doInBackground(Integer... voids) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			publishProgress();
			return null;
		}
		/**
		 * 更新界面
		 */
		@Override
		protected void onProgressUpdate(Integer... voids) {
			Intent intent = new Intent(WeixiaoActivity.this,HowUseWeixiaoActivity.class);
			startActivity(intent);
		}
   
	}
	/**
	 * Color resource used for the status bar background.
	 */
	@Override
	public int getStatusBarBg() {
		return R.color.status_color;
	}
}
