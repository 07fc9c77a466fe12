/*
 * Screen for creating or editing a team calendar entry, made of a content text, a date held in the
 * header title and one of nine duration checkboxes. onCreate fills the fields either from a
 * serialized "info" extra (edit mode, which sets id) or from the "date" and "type" extras. It also
 * builds a calendar dialog that opens when the title is tapped. Save runs AsyncTaskPost, which
 * reads the checkboxes and the title off the UI thread and calls the create or the update API
 * depending on id. It then reports back on the UI thread and returns the user id and date to the
 * caller. The title text is the only place the date lives, so every step formats or parses it with
 * sdf.
 */
package com.elranex.minioa.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.util.AndroidBug5497Workaround;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.widget.calendarnew.CalendarLayoutNew;
import com.elranex.minioa.widget.calendarnew.CalendarLinearLayout;
import com.elranex.minioa.widget.resizeLayout.ResizeLayout;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class EditTeamScheduleActivity extends BaseActivity {

	
	private TextView view_head_title;
	private TextView view_head_btn;
	private EditText postEditText;
	private CalendarLinearLayout calendarLinearLayout;
	
	private List<CheckBox> checkBoxList;

	private  ResizeLayout postLinearLayout;
	private  InputHandler mHandler;
	/**
	 * Message codes sent by OnResizeListenerPost to InputHandler: BIG when the layout grew, SMALL
	 * when it shrank.
	 */
	private  int SCREEN_BIG = 1;
	private  int SCREEN_SMALL = 2;
	private  ProgressDialog progressDialog;
	/**
	 * 0 means a new entry; a non-zero value comes from the edited item, selects Schedule_Update on
	 * save and makes OnBack delete the draft.
	 */
	private int id = 0;
	private String type = "add";
	/**
	 * Checked together with a null json in onProgressUpdate and cleared after the error toast.
	 */
	private boolean isNoNetwork;
	
	/**
	 * Taken from the "type" extra only when not editing, and sent only with new posts; updates
	 * always pass 0.
	 */
	private int mSchduleType = 0;
	/**
	 * Used both to show and to parse the title, so the title must stay in yyyy-MM-dd form or parse
	 * throws ParseException.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.CHINESE);


	private Dialog mDialog;

	private LinearLayout linearLayoutExpression;

	private ImageView view_head_img;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);
		AndroidBug5497Workaround.assistActivity(this);
		view_head_title = (TextView)this.findViewById(R.id.view_head_title);
		view_head_btn = (TextView)this.findViewById(R.id.view_head_btn);
		postEditText = (EditText)this.findViewById(R.id.postEditText);
		postEditText.setHint("群日历内容");
		setProhibitEmoji(postEditText);
		postLinearLayout = (ResizeLayout)this.findViewById(R.id.postLinearLayout);
		postLinearLayout.setOnResizeListener(new OnResizeListenerPost());
		
		linearLayoutExpression = (LinearLayout)this.findViewById(R.id.linearLayoutExpression);
		
		
		view_head_title.setText(sdf.format(new Date()));
		view_head_title.setOnClickListener(new OnClickListenerTitile());
		view_head_btn.setText("保存");
		view_head_btn.setVisibility(View.VISIBLE);
		view_head_btn.setOnClickListener(new OnClickListenerSave());
		view_head_img = (ImageView)this.findViewById(R.id.view_head_img);
		view_head_img.setVisibility(View.VISIBLE);

		
		// List order fixes the meaning of a box: index i stands for duration i + 1 when posting.
		checkBoxList = new ArrayList<CheckBox>();
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox1));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox2));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox3));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox4));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox5));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox6));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox7));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox8));
		checkBoxList.add((CheckBox)this.findViewById(R.id.checkBox9));
		mHandler = new InputHandler();
		for(int i = 0;i<checkBoxList.size();i++){
			checkBoxList.get(i).setOnClickListener(new OnClickListenerCheckbox());
		}

		
		CalenderItemBaseInfo o = (CalenderItemBaseInfo)getIntent().getSerializableExtra("info");
		if(o != null){
			type = "edit";
			id = o.id;
			postEditText.setText(o.content);
			view_head_title.setText(o.duration_sd);
			// Stored duration is 1-based, and 0 is clamped to the first box; e.g. duration 3 gives
			// index 2, so checkBox3 is checked and highlighted while the other eight are reset.
			int cbPostion = (int)o.duration -1;
			if(cbPostion == -1){
				cbPostion = 0;
			}
			for (int i = 0 ;i<checkBoxList.size();i++){
				if(i == cbPostion){
					checkBoxList.get(i).setChecked(true);
					checkBoxList.get(i).setTextColor(Color.parseColor("#FFFFFF"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#F9AC3E"));
				}else {
					checkBoxList.get(i).setChecked(false);
					checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
				
			}
			
		}
		else
		{
			String datestr = getIntent().getStringExtra("date");
			// Read only in add mode; in edit mode mSchduleType stays 0.
			mSchduleType = getIntent().getIntExtra("type",0);

			if (datestr != null)
				view_head_title.setText(datestr);
		}
		mDialog = new Dialog(this,R.style.dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		// 设置diaog消失的监听
		mDialog.setOnDismissListener(new OnDismissListenerImp());
		// The calendar starts on whatever date the title holds at this point: today, the edited
		// entry's date or the "date" extra.
		try {
			calendarLinearLayout = new CalendarLinearLayout(this,
					new CalendarlayoutClickImp(), sdf.parse(view_head_title.getText()
					.toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		Window windowslog = mDialog.getWindow();
		// 设置对话框大小
		windowslog.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);

		linearLayoutExpression.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}


	/**
	 * Reacts to the keyboard resizing the layout; both branches keep the expression panel hidden.
	 */
	class InputHandler extends Handler{
		boolean mesure = false;
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == SCREEN_BIG){
				linearLayoutExpression.setVisibility(View.GONE);
			}
			if(msg.what == SCREEN_SMALL){
				// Only the first shrink sets the panel height, so later resizes never change it.
				if(!mesure){
					int height = msg.arg1;
					ViewGroup.LayoutParams layoutParams = linearLayoutExpression.getLayoutParams();
					//设置表情界面的高度
					layoutParams.height = height;
					mesure = true;
				}
				linearLayoutExpression.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	}
	

	

	class OnResizeListenerPost implements ResizeLayout.OnResizeListener{

		@Override
		public void OnResize(int w, int h, int oldw, int oldh) {
			// A taller layout means the keyboard closed; otherwise arg1 carries the shrink, e.g.
			// 1800 to 1100 sends 700.
			if(h > oldh ){
				Message msg = new Message();
				msg.what = SCREEN_BIG;
				mHandler.sendMessage(msg);
			}else{
				Message msg = new Message();
				msg.what = SCREEN_SMALL;
				msg.arg1 = oldh - h ;
				mHandler.sendMessage(msg);
			}
		}
		
	}
	
	class OnClickListenerTitile implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			mDialog.show();
		}
		
	}
	
	class OnClickListenerSave implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			// Only a fully empty text is rejected; whitespace alone passes.
			if(postEditText.getText().toString().equals("")){
				UIHelper.ToastMessage(EditTeamScheduleActivity.this, "输入为空");
				return;
			}
			// Kept in a field so that onProgressUpdate can dismiss it once the request ends.
			progressDialog = ProgressDialog.show(EditTeamScheduleActivity.this, "请等待...", "正在提交，请稍后...", true);
			new AsyncTaskPost().execute();
		}
		
	}
	
	
	class AsyncTaskPost  extends AsyncTask<Integer, Integer, String>{

		private JSON json;

		@Override
		protected String doInBackground(Integer... arg0) {
			try{
				// 选中项的序号从 1 开始，未选中为 0
				int cboPosition = 0;
				// The first checked box wins; the click listener keeps at most one checked anyway.
				for(int i = 0;i<checkBoxList.size();i++){
					if(checkBoxList.get(i).isChecked()){
						cboPosition = i + 1;
						break;
					}
				}

				// New entries go to the current team's tid with mSchduleType; existing ones are
				// updated by id with type 0.
				if(id == 0){


					json =MiniOAAPI.Schedule_Post(
							getUsersInfoUtil().getTeam().tid, postEditText.getText()
							.toString(), view_head_title.getText().toString(),cboPosition,mSchduleType);

				} else {
					json =MiniOAAPI.Schedule_Update(id, postEditText.getText()
							.toString(),view_head_title.getText().toString(),cboPosition, 0);


				}
			}catch(Exception e){
				// On any exception json stays null, which onProgressUpdate reports as a network
				// failure.
				Log.e("AsyncTaskPost", Log.getStackTraceString(e));
			}
			// The result is handled through publishProgress so that onProgressUpdate runs it on
			// the UI thread; the null return is never used.
			this.publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.dismiss();
			// On failure the screen stays open so the user can save again.
			if(isNoNetwork || json == null){
				Toast.makeText(EditTeamScheduleActivity.this, R.string.network_not_connected,
						Toast.LENGTH_SHORT).show();
				isNoNetwork = false;
				return;
			}
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);

			// The caller gets the user id and the saved date, e.g. to refresh that day.
			Intent intent = new Intent();
			intent.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
			intent.putExtra("date", view_head_title.getText().toString());
			
			setResult(RESULT_OK,intent);
			finish();
		}

	}


	class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener {

		@Override
		public void onClickEvent(String dateString) {
			// The title is set before dismiss so that OnDismissListenerImp parses the new date.
			view_head_title.setText(dateString);
			mDialog.dismiss();
		}

	}
	
	// 设置diaog消失的监听
		class OnDismissListenerImp implements DialogInterface.OnDismissListener {

			@Override
			public void onDismiss(DialogInterface dialog) {
				try {
					// Re-syncs the calendar with the title on every dismiss, including
					// touch-outside dismissals without a pick.
					calendarLinearLayout.setSelectDate(sdf.parse(view_head_title.getText().toString()));
				} catch (ParseException e) {
					e.printStackTrace();
				}
			}

		}
	
	@Override
	public void OnBack(View v) {
		// Draft slot 10 is cleared and the keyboard hidden only when the text is empty or an
		// existing entry is being edited; otherwise it simply finishes.
		if(postEditText.getText().toString().equals("") || id !=0){
			DbHelper.deleteDraft(this, 10);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
			finish();
		} else {
			finish();
		}
	}
	class OnClickListenerNo implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {
			DbHelper.deleteDraft(EditTeamScheduleActivity.this, 10);
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
			finish();
		}
	}
	class OnClickListenerYes implements DialogInterface.OnClickListener{

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Stores the zero-based index of the checked box, unlike the 1-based value posted;
			// e.g. checkBox3 is saved as "2".
			List<String> value = new ArrayList<String>();
			for(int i = 0 ;i<checkBoxList.size();i++){
				if(checkBoxList.get(i).isChecked()){
					value.add(String.valueOf(i));
					break;
				}
			}
			DbHelper.insertOrUpdateDraft(EditTeamScheduleActivity.this, postEditText.getText().toString(), 10,value,view_head_title.getText().toString());
			UIHelper.ToastMessage(EditTeamScheduleActivity.this, "已保存为草稿");
			finish();
		}
	}
	class OnClickListenerBackImageButton implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			finish();
		}
		
	}

	class OnClickListenerCheckbox implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			((CheckBox)v).setTextColor(Color.parseColor("#FFFFFF"));
			v.setBackgroundColor(Color.parseColor("#F9AC3E"));
			// Other boxes are found by view id, so the nine boxes need distinct ids for this
			// radio-like behaviour.
			for(int i = 0;i<checkBoxList.size();i++){
				if(checkBoxList.get(i).getId() != v.getId()){
					checkBoxList.get(i).setChecked(false);
					checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
		}
	}
}
