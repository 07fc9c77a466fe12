/*
 * Lets the user write one yearly event, pick its start year, a duration (half a year or 1 to 8
 * years, one checkbox each) and whether it starts in the first or second half of that year, then
 * sends it to the server. onCreate fills the form from an item passed in for editing, or else from
 * the stored draft under key 200. The save button runs AsyncTaskPost, which posts or updates the
 * item and returns the server's copy to the caller. Leaving a new, non-empty entry asks whether to
 * keep it as that draft.
 */
package com.elranex.minioa.ui.life;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity;
import com.elranex.minioa.util.AndroidBug5497Workaround;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Pop.NumberSetPop;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * 发布大事记的界面
 *
 */
public class LifeScheduleActivity extends BaseActivity{

	/**
	 * Root layout whose size changes reveal the soft keyboard opening or closing; see
	 * OnResizeListenerPost.
	 */
	private ResizeLayout postLinearLayout;
	/**
	 * Panel hidden in onCreate and on every keyboard message; InputHandler sizes it to the
	 * keyboard height once.
	 */
	private LinearLayout linearLayoutExpression;
	
	/**
	 * 大、小键盘标志位
	 */
	private int SCREEN_BIG = 1;
	/**
	 * SCREEN_BIG is sent when the layout grows and SCREEN_SMALL when it shrinks; InputHandler
	 * switches on these values.
	 */
	private int SCREEN_SMALL = 2;
	
	private EditText postEditText;

	private TextView view_head_btn,view_head_title;
	
	/**
	 * Exclusive pair: each one's listener sets the other to the opposite state, so exactly one
	 * stays checked. The first box means the event starts in the first half; it is sent as
	 * starthalfyear 0 and read back from offset 0.
	 */
	private CheckBox mPreHalfStart;
	private CheckBox mNextHalfStart;
	
	/**
	 * Duration choices in layout order: index 0 stands for half a year and index i for i years, so
	 * index 3 is sent as duration 3 and index 0 as 0.5.
	 */
	private List<CheckBox> checkBoxList;
	private ProgressDialog progressDialog;
	
	/**
	 * Checked in onProgressUpdate together with a null response to show the no-network toast, and
	 * reset to false there.
	 */
	private boolean isNoNetwork;
	
	private InputHandler mHandler;

	/**
	 * Item passed in under the extra "life" when editing; null means a new entry.
	 */
	private CalenderItemBaseInfo mCalenderItemBaseInfo;
	/**
	 * The caller's list position, echoed back with the result; it stays -1 for a new entry.
	 */
	private int position = -1;
	/**
	 * Stays -1 for a new entry; in AsyncTaskPost it chooses between posting and updating.
	 */
	private int id = -1;
	/**
	 * Becomes "edit" when an item is passed in; onKeyUp skips the draft prompt in that case.
	 */
	private String type = "add";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_life_schedule);
		
		AndroidBug5497Workaround.assistActivity(this);
		
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_btn = (TextView) findViewById(R.id.view_head_btn);
		
		postEditText = (EditText) findViewById(R.id.postEditText);
		setProhibitEmoji(postEditText);
		postLinearLayout = (ResizeLayout) findViewById(R.id.postLinearLayout);
		postLinearLayout.setOnResizeListener(new OnResizeListenerPost());
		
	
		linearLayoutExpression = (LinearLayout) findViewById(R.id.linearLayoutExpression);
		
		// The title's tag holds the year as an Integer. setHint, the draft save and the request
		// all read the tag, not the text, and the draft save casts it to Integer.
		Calendar c = Calendar.getInstance();
		c.setTime(new Date());
		int year =  c.get(Calendar.YEAR);
		view_head_title.setTag(year);
		view_head_title.setText(String.valueOf(year));
		view_head_title.setOnClickListener(new OnClickListenerTitile());
		view_head_btn.setText("保存");
		view_head_btn.setVisibility(View.VISIBLE);
		view_head_btn.setOnClickListener(new OnClickListenerSave());
		
		checkBoxList = new ArrayList<CheckBox>();
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox1));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox2));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox3));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox4));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox5));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox6));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox7));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox8));
		checkBoxList.add((CheckBox)findViewById(R.id.checkBox9));
		
		mPreHalfStart = (CheckBox) FuncUtil.findView(this, R.id.half1);
		mNextHalfStart = (CheckBox) FuncUtil.findView(this, R.id.half2);
		// Setting the other box fires its listener, which sets this box to the value it already
		// has, so the pair settles after one round instead of looping.
		mPreHalfStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mNextHalfStart.setChecked(!isChecked);
			}
		});
		mNextHalfStart.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mPreHalfStart.setChecked(!isChecked);
			}
		});
		mHandler = new InputHandler();
		for(int i=0 ;i<checkBoxList.size(); i++){
			checkBoxList.get(i).setOnClickListener(new OnClickListenerCheckbox());
		}

		// A non-zero "date" extra replaces the current year; an edited item or a draft below can
		// override it again.
		Intent intent = getIntent();
		int year1 = getIntent().getIntExtra("date", 0);
		if(year1 != 0){
			view_head_title.setText(year1+"年");
			view_head_title.setTag(year1);
		}
		mCalenderItemBaseInfo = (CalenderItemBaseInfo) intent.getSerializableExtra("life");
		if(mCalenderItemBaseInfo != null){

			// offset 0 means the event starts in the first half; any other value selects the
			// second half.
			float offset = mCalenderItemBaseInfo.offset;	
			setCheckStartPreHalf(offset==0);
			type = "edit";
			id = mCalenderItemBaseInfo.id;
			postEditText.setText(mCalenderItemBaseInfo.content);
			// duration_sd carries the year as a string; a non-numeric value makes parseInt throw
			// NumberFormatException, which is not caught here.
			int year2 = Integer.parseInt(mCalenderItemBaseInfo.duration_sd);
			view_head_title.setText(year2+"年");
			view_head_title.setTag(year2);
			// The cast truncates the duration before the 0.5 check, so 0.5 already becomes 0 and
			// maps to the half-year box at index 0, while 3.0 maps to index 3. The loop checks and
			// highlights that box and clears the rest.
			float checkPosition = (int)mCalenderItemBaseInfo.duration;
			checkPosition = checkPosition == 0.5f ? 0 : checkPosition;
			for(float i=0 ;i<checkBoxList.size(); i++){
				int checkPosition1 = (int)i;
				if(i == checkPosition){
					checkBoxList.get(checkPosition1).setChecked(true);
					checkBoxList.get(checkPosition1).setTextColor(Color.parseColor("#FFFFFF"));
					checkBoxList.get(checkPosition1).setBackgroundColor(Color.parseColor("#F9AC3E"));
				}else{
					checkBoxList.get(checkPosition1).setChecked(false);
					checkBoxList.get(checkPosition1).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(checkPosition1).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
			// Only set in edit mode, so a new entry returns position -1.
			position = intent.getIntExtra("position", -1);
		}else{
			setCheckStartPreHalf(true);
			// Draft key 200 is shared with the save, discard and successful-post paths; the draft
			// is used only when its text is non-empty.
			Draft draft=DbHelper.selectDraft(LifeScheduleActivity.this,200);
			if(!draft.text.equals("")){
				view_head_title.setText(draft.time+"年");
				view_head_title.setTag(Integer.parseInt(draft.time));
				postEditText.setText(draft.text);
				
				float checkPosition = 0;
				// The first picList entry holds the saved checkbox index as a string. If the draft
				// was saved with no box checked, the list is empty, get(0) throws, and the catch
				// leaves index 0, the half-year box.
				try{
					checkPosition  = Float.parseFloat(draft.picList.get(0));
				}catch (Exception e) {
					e.printStackTrace();
				}
				checkPosition = checkPosition == 0.5f ? 0 : checkPosition;
				for(float i=0 ;i<checkBoxList.size(); i++){
					int checkPosition1 = (int)i;
					if(i == checkPosition){
						checkBoxList.get(checkPosition1).setChecked(true);
						checkBoxList.get(checkPosition1).setTextColor(Color.parseColor("#FFFFFF"));
						checkBoxList.get(checkPosition1).setBackgroundColor(Color.parseColor("#F9AC3E"));
					}else{
						checkBoxList.get(checkPosition1).setChecked(false);
						checkBoxList.get(checkPosition1).setTextColor(Color.parseColor("#000000"));
						checkBoxList.get(checkPosition1).setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
				}
			}
		}
		// Runs after every source of the year has been applied, so the hint shows the year held in
		// the title's tag.
		setHint();
		linearLayoutExpression.setVisibility(View.GONE);
		
	}
	private void setHint(){
		String year = String.valueOf(view_head_title.getTag());
		postEditText.setHint(year + "年的大事儿~");
	}
	
	private void setCheckStartPreHalf(boolean startHalf){
		mPreHalfStart.setChecked(startHalf);
		mNextHalfStart.setChecked(!startHalf);
	}
	
	/**
	 * Bound to the UI thread that created it. Both message codes hide the expression panel. The
	 * first SCREEN_SMALL also stores the keyboard height from arg1 as the panel's height, and
	 * mesure keeps later resizes from changing it.
	 */
	class InputHandler extends Handler{
		boolean mesure = false;
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SCREEN_BIG){  
				linearLayoutExpression.setVisibility(View.GONE);
            } 
			if(msg.what == SCREEN_SMALL){
				if(!mesure){
					int h = msg.arg1;
					android.view.ViewGroup.LayoutParams lp = linearLayoutExpression.getLayoutParams();
					lp.height = h;
					mesure = true;
				}
				linearLayoutExpression.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		//监听返回按钮
		if(keyCode == KeyEvent.KEYCODE_BACK && !type.equals("edit") && !postEditText.getText().toString().equals("") && id == -1){
			new AlertDialog.Builder(this)
			.setTitle("确认")
			.setMessage("是否保存为草稿？")
			.setPositiveButton("是", new OnClickListenerYes())
			.setNegativeButton("否", new OnClickListenerNo())
			.show();
			return false;
		}else{
			return super.onKeyUp(keyCode, event);
		}
		
	}

	@Override
	public void OnBack(View view){
		// Unlike onKeyUp this checks only id, not type. With no prompt, the stored draft is
		// deleted before the keyboard is hidden and the activity closes.
		if(!postEditText.getText().toString().equals("") && id == -1){
			new AlertDialog.Builder(LifeScheduleActivity.this)
			.setTitle("确认")
			.setMessage("是否保存为草稿？")
			.setPositiveButton("是", new OnClickListenerYes())
			.setNegativeButton("否", new OnClickListenerNo())
			.show();
		}else{
			DbHelper.deleteDraft(LifeScheduleActivity.this,200);
			((InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(this.postEditText.getWindowToken(), 0);
			finish();
		}
	}
	
	class OnResizeListenerPost implements ResizeLayout.OnResizeListener{

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// A taller layout means the keyboard closed. A shorter one means it opened, and the
			// height lost is sent as arg1; for example 800 shrinking to 500 sends 300.
			if(h > oldh){
				//键盘关闭
				Message msg = new Message();
                msg.what=SCREEN_BIG;  
                mHandler.sendMessage(msg);
			}else{
				//键盘打开
				Message msg = new Message();
				msg.what=SCREEN_SMALL;
				msg.arg1 = oldh - h;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	class OnClickListenerCheckbox implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			((CheckBox)v).setTextColor(Color.parseColor("#FFFFFF"));
			v.setBackgroundColor(Color.parseColor("#F9AC3E"));
			for(int i=0 ;i<checkBoxList.size(); i++){
				if(checkBoxList.get(i).getId() != v.getId()){
					checkBoxList.get(i).setChecked(false);
					checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
		}
	}
	
	/**
	 * 发送
	 */
	class OnClickListenerSave implements View.OnClickListener {
		@Override
		public void onClick(View view) {

			// Empty text is rejected with a toast; otherwise the blocking progress dialog stays up
			// until onProgressUpdate dismisses it.
			if(postEditText.getText().toString().equals("")){
				UIHelper.ToastMessage(LifeScheduleActivity.this, "输入内容为空");
			}else{
				//打开ProgressDialog
				progressDialog = ProgressDialog.show(
						LifeScheduleActivity.this, 
						"请等待...",
						"正在提交，请稍后...", 
						true
				);
				//异步
				new AsyncTaskPost().execute();
			}
		}
	}
	class OnClickListenerYes implements DialogInterface.OnClickListener {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Stores only the first checked index, as a one-element list, and leaves the list
			// empty when none is checked; onCreate reads it back with picList.get(0).
			List<String> picList=new ArrayList<String>();
			int checkPosition = 0;
			for(int i=0 ;i<checkBoxList.size(); i++){
				if(checkBoxList.get(i).isChecked()){
					checkPosition = i;
					picList.add(String.valueOf(checkPosition));
					break;
				}
			}
			
			// The year is saved as the tag's Integer value in string form, matching the
			// Integer.parseInt in onCreate.
			DbHelper.insertOrUpdateDraft(LifeScheduleActivity.this, postEditText.getText()
					.toString(), 200, picList, String.valueOf((int) (Integer) view_head_title.getTag()));
			UIHelper.ToastMessage(LifeScheduleActivity.this, "已保存为草稿");
			finish();
		}
	}
	
	class OnClickListenerNo implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {	
			// Discarding deletes the draft under key 200, so the next new entry opens empty.
			DbHelper.deleteDraft(LifeScheduleActivity.this,200);
			((InputMethodManager) LifeScheduleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
			finish();
		}
	}
	
	class OnClickListenerTitile implements View.OnClickListener
	{
		@Override
		public void onClick(View view) {
			// The picker spans 20 years either side of the "date" extra, or of the current year
			// when that extra is 0 or absent, and starts there rather than at the year already
			// shown.
			Calendar c = Calendar.getInstance();
			c.setTime(new Date());
			int year =  c.get(Calendar.YEAR);
			year = getIntent().getIntExtra("date", 0)!=0?getIntent().getIntExtra("date", 0):year;
			int minValue = year - 20;
			int maxValue = year + 20;
			NumberSetPop pop = new NumberSetPop(LifeScheduleActivity.this);
			pop.setMinValue(minValue);
			pop.setMaxValue(maxValue);
			pop.setTitle("选择开始年份");
			pop.setUnit("年");
			pop.setValue(year);
			pop.setOnSaveListener(new NumberSetPop.OnSaveListener() {
				
				@Override
				public void onSave(int value) {
					// Updates both the shown text and the tag, since the tag is what the request
					// and the draft save read.
					view_head_title.setText(String.valueOf(value)+"年");
					view_head_title.setTag(value);
				}
			});
			pop.show();
		}
		
	}
	class AsyncTaskPost extends AsyncTask<Integer, Integer, String> {

		/**
		 * Server response, filled in doInBackground and read in onProgressUpdate; null is treated
		 * as no network.
		 */
		private CalenderItemBaseInfo json ;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			//隐藏键盘
			((InputMethodManager) LifeScheduleActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
		}
		
		@Override
		protected String doInBackground(Integer... params) {
			// 未选中任何时长时按 1 年提交
			int checkPosition = 1;
			// Takes the first checked box; index 0 is sent as duration 0.5 and any other index i
			// as i.
			for(int i=0 ;i<checkBoxList.size(); i++){
				if(checkBoxList.get(i).isChecked()){
					checkPosition = i;
					break;
				}
			}
			RequestParams requestParams = new RequestParams();
			requestParams.add("content",postEditText.getText().toString());
			requestParams.add("year", view_head_title.getTag());
			// starthalfyear is 0 when the first-half box is checked and 1 otherwise.
			requestParams.add("starthalfyear", mPreHalfStart.isChecked()?0:1);
			
			requestParams.add("duration", checkPosition==0?0.5f:checkPosition);
			// id -1 posts a new item; an edited item is updated and identified by its id.
			if(id == -1){
				json = MiniOAAPI.startRequest("lifeschedule/post", requestParams, CalenderItemBaseInfo.class);
			}else{
				requestParams.add("id",mCalenderItemBaseInfo.id);	
				json = MiniOAAPI.startRequest("lifeschedule/update", requestParams, CalenderItemBaseInfo.class);
			}

			// publishProgress hands control to onProgressUpdate on the UI thread, which does all
			// result handling.
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.dismiss();
			// A response with a non-empty error shows that message and keeps the form open. A
			// response without one clears the draft and returns the item under "life" with the
			// original position as RESULT_OK.
			if(!isNoNetwork && json != null){
				if(!StringUtils.IsNullOrEmpty(json.error)){
					UIHelper.ToastMessage(LifeScheduleActivity.this, json.error);
				}else{
					DbHelper.deleteDraft(LifeScheduleActivity.this,200);
					Intent intent = new Intent();
					intent.putExtra("life", json);
					intent.putExtra("position", position);
					setResult(RESULT_OK, intent);
					finish();
				}
			}else{
				UIHelper.ToastMessage(LifeScheduleActivity.this,R.string.network_not_connected);
				isNoNetwork = false;
			}
		}
	}

	class OnClickListenerBackImageButton implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			// Same draft prompt as OnBack, but with no text or in edit mode it finishes without
			// deleting the draft.
			if(!postEditText.getText().toString().equals("") && id == -1){
				new AlertDialog.Builder(LifeScheduleActivity.this)
				.setTitle("确认")
				.setMessage("是否保存为草稿？")
				.setPositiveButton("是", new OnClickListenerYes())
				.setNegativeButton("否", new OnClickListenerNo())
				.show();
			}else{
				finish();
			}
		}
	}
}
