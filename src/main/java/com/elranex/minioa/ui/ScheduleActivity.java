/*
 * Lets the user write a schedule entry, pick its date from a calendar dialog and a duration from
 * nine check boxes that act as one choice, then sends it to the server or keeps it as a local
 * draft. onCreate fills the form either from a Schedule passed in for editing or from draft slot
 * 10 plus an optional date extra, then builds the calendar dialog from the date the title shows.
 * The title text is the selected date: the dialog, the draft and the server request all read or
 * write it in sdf's pattern. Saving runs AsyncTaskPost, which inserts when position is -1 and
 * updates otherwise, then broadcasts a change, returns the saved schedule as the activity result
 * and finishes. Leaving with unsaved new text offers to store it as a draft instead.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Draft;
import com.elranex.minioa.entity.Schedule;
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

public class ScheduleActivity extends BaseActivity {
	
	private EditText postEditText;
	private LinearLayout linearLayoutExpression;
	private ResizeLayout postLinearLayout;
	private TextView view_head_btn;
	private TextView view_head_title;
	/**
	 * Formats and parses the title date; calendar results, draft times and the date extra must use
	 * this same pattern, or sdf.parse throws ParseException.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.CHINESE);
	private CalendarLinearLayout calendarLinearLayout;
	private Dialog mDialog;
	private ImageView view_head_img;
	private TextView mLoopDaysTV;
	/**
	 * The index in this list is the duration choice: drafts store the 0-based index, while the
	 * server gets index + 1.
	 */
	private List<CheckBox> checkBoxList;
	private ProgressDialog progressDialog;
	private boolean isNoNetwork;
	private InputHandler mHandler;
	/**
	 * Message codes that OnResizeListenerPost sends to InputHandler.
	 */
	private int SCREEN_BIG = 1;
	private int SCREEN_SMALL = 2;
	/**
	 * -1 means a new schedule: saving then inserts rather than updates, and leaving may offer a
	 * draft; any other value is handed back in the result intent.
	 */
	private int position = -1;//修改传过来的位置
	/**
	 * Becomes "edit" when a schedule is passed in; onKeyUp then always falls through to the
	 * default back handling.
	 */
	private String type = "add";
	/**
	 * Server id of the schedule being edited, sent only with updates.
	 */
	private int id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_schedule);

		AndroidBug5497Workaround.assistActivity(this);

		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_btn = (TextView) findViewById(R.id.view_head_btn);
		postEditText = (EditText) findViewById(R.id.postEditText);
		setProhibitEmoji(postEditText);
		postLinearLayout = (ResizeLayout) findViewById(R.id.postLinearLayout);
		postLinearLayout.setOnResizeListener(new OnResizeListenerPost());
		linearLayoutExpression = (LinearLayout) findViewById(R.id.linearLayoutExpression);
		// Starts as today. Below, an edited schedule's date replaces it; for a new entry, a
		// draft's time and then the date extra replace it, each overriding the one before.
		view_head_title.setText(sdf.format(new Date()));
		view_head_title.setOnClickListener(new OnClickListenerTitile());

		view_head_btn.setText("保存");
		view_head_btn.setVisibility(View.VISIBLE);
		view_head_btn.setOnClickListener(new OnClickListenerSave());

		view_head_img = (ImageView) findViewById(R.id.view_head_img);
		view_head_img.setVisibility(View.VISIBLE);

		mLoopDaysTV = (TextView)findView(R.id.loopdays);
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

		mHandler	= new InputHandler();
		for(int i=0;i<checkBoxList.size();i++){
			checkBoxList.get(i).setOnClickListener(new OnClickListenerCheckbox());
		}

		Intent intent = getIntent();
		ArrayList<Schedule> data = intent.getParcelableArrayListExtra("schedulelist");
		// A non-empty list means edit mode and only its first schedule is used; the caller's
		// "position" extra is kept (default -1), so saving updates only when that extra was given.
		if(data!=null&&data.size()>0){//传过来的数据编辑数据
			type = "edit";
			Schedule schedule = data.get(0);
			id = schedule.id;
			postEditText.setText(schedule.content);
			view_head_title.setText(sdf.format(schedule.sdate));
			// The server duration is 1-based, so duration 3 selects the third box (index 2);
			// duration 0 would give -1, so it is clamped to the first box.
			int position = schedule.duration-1;
			if(position==-1){
				position=0;
			}
			for(int i=0;i<checkBoxList.size();i++){
				if(i==position){
					checkBoxList.get(i).setChecked(true);
					checkBoxList.get(i).setTextColor(Color.parseColor("#FFFFFF"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#F9AC3E"));
				}else{
					checkBoxList.get(i).setChecked(false);
					checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
			//传回来的位置
			this.position = intent.getIntExtra("position",-1);
		}else{
			// Slot 10 is the key that every draft read, write and delete here uses; a draft is
			// restored only when its text is non-empty.
			Draft draft = DbHelper.selectDraft(this, 10);
			if(!draft.text.equals("")){
				view_head_title.setText(draft.time);
				postEditText.setText(draft.text);
				int position = 0;
				try{
					// The draft keeps the 0-based box index as its first list entry; an empty list
					// or a non-numeric entry throws, the exception is swallowed, and the first box
					// is selected.
					position = Integer.parseInt(draft.picList.get(0));
				}catch (Exception e){
					e.printStackTrace();
				}
				for(int i=0;i<checkBoxList.size();i++){
					if(i==position){
						checkBoxList.get(i).setChecked(true);
						checkBoxList.get(i).setTextColor(Color.parseColor("#FFFFFF"));
						checkBoxList.get(i).setBackgroundColor(Color.parseColor("#F9AC3E"));
					}else{
						checkBoxList.get(i).setChecked(false);
						checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
						checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
					}
				}
			}
			// A date supplied by the caller overrides any draft date.
			String date = getIntent().getStringExtra("date");
			if(date!=null){
				view_head_title.setText(date);
			}
		}

		mDialog = new Dialog(this,R.style.dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.setOnDismissListener(new OnDismissListenerImp());
		try {
			// The calendar opens on the title's date, so it must be built after the title has its
			// final value above.
			calendarLinearLayout = new CalendarLinearLayout(this, new CalendarlayoutClickImp(), sdf.parse(view_head_title.getText().toString()));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		mDialog.setContentView(calendarLinearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mDialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The panel starts hidden; InputHandler only sizes it and hides it again.
		linearLayoutExpression.setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back prompts for a draft only in add mode, with typed text and no list position.
		// Returning false without calling super stops the default back handling from closing the
		// activity behind the dialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(!type.equals("edit")){
				if (postEditText.getText().toString().equals("") || position!=-1) {
					return super.onKeyUp(keyCode, event);
				}
				new AlertDialog.Builder(this).setTitle("确认")
						.setMessage("是否保存为草稿？")
						.setPositiveButton("是", new OnClickListenerYes())
						.setNegativeButton("否", new OnClickListenerNo())
						.show();
				return false;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void OnBack(View paramView) {
		// Unlike the back key, this path can also prompt in edit mode, unless a list position was
		// given. A direct exit drops draft slot 10 and hides the keyboard first.
		if (postEditText.getText().toString().equals("") || position!=-1) {
			DbHelper.deleteDraft(this, 10);
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
			finish();
			return;
		}

		new AlertDialog.Builder(this).setTitle("确认")
				.setMessage("是否保存为草稿？")
				.setPositiveButton("是", new OnClickListenerYes())
				.setNegativeButton("否", new OnClickListenerNo())
				.show();
	}

	/**
	 * Created in onCreate, so it runs on the main thread and can touch the expression panel.
	 */
	class InputHandler
			extends Handler
	{
		/**
		 * Set after the first shrink, so the panel height comes only from the first measured
		 * keyboard gap.
		 */
		boolean mesure	= false;

		public void handleMessage(Message msg)
		{
			// Both codes end with the panel hidden; only SCREEN_SMALL can also size it.
			if (msg.what == SCREEN_BIG) {
				linearLayoutExpression.setVisibility(View.GONE);
			}
			if (msg.what == SCREEN_SMALL) {
				if(!mesure){
					int keyLen	= msg.arg1;
					linearLayoutExpression.getLayoutParams().height= keyLen ;
					mesure	= true;
				}
				linearLayoutExpression.setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	}

	class OnResizeListenerPost implements ResizeLayout.OnResizeListener{
		@Override
		public void OnResize(int w, int h, int oldw,
							 int oldh) {
			// A taller layout means the keyboard went away. Otherwise arg1 carries the shrink:
			// oldh 1800 and h 1100 give 700. Equal heights also count as a shrink, with 0.
			if (h > oldh) {
				Message msg = new Message();
				msg.what = SCREEN_BIG;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = SCREEN_SMALL;
				msg.arg1 = oldh-h;
				mHandler.sendMessage(msg);
			}
		}
	}

	//监听标题切换日期
	class OnClickListenerTitile implements View.OnClickListener{
		/**
		 * Opens the calendar dialog built in onCreate; picking a day writes it into the title.
		 */
		@Override
		public void onClick(View v) {
			mDialog.show();
		}
	}

	class OnClickListenerSave implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Empty text is refused before any dialog or task starts;
			// AsyncTaskPost.onProgressUpdate dismisses progressDialog again.
			if(postEditText.getText().toString().equals("")){
				UIHelper.ToastMessage(ScheduleActivity.this, "内容不能为空");
				return;
			}
			progressDialog = ProgressDialog.show(ScheduleActivity.this, "请等待...",
					"正在提交，请稍后...", true);
			new AsyncTaskPost().execute();
		}
	}

	class OnClickListenerCheckbox implements View.OnClickListener{
		/**
		 * A CheckBox toggles itself before this listener runs. The clicked box is then painted
		 * highlighted, and every other box is unchecked and reset, so at most one stays checked.
		 */
		@Override
		public void onClick(View v) {
			((CheckBox)v).setTextColor(Color.parseColor("#FFFFFF"));
			v.setBackgroundColor(Color.parseColor("#F9AC3E"));
			for(int i=0;i<checkBoxList.size();i++){
				if(checkBoxList.get(i).getId()!=v.getId()){
					checkBoxList.get(i).setChecked(false);
					checkBoxList.get(i).setTextColor(Color.parseColor("#000000"));
					checkBoxList.get(i).setBackgroundColor(Color.parseColor("#FFFFFF"));
				}
			}
		}
	}

	class OnDismissListenerImp implements DialogInterface.OnDismissListener{
		@Override
		public void onDismiss(DialogInterface arg0) {
			// Re-syncs the calendar to the title on every dismiss, so the next opening shows the
			// date the title holds.
			try {
				calendarLinearLayout.setSelectDate(sdf.parse(view_head_title.getText().toString()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
	}

	class CalendarlayoutClickImp implements CalendarLayoutNew.CalendarlayoutClickListener{
		@Override
		public void onClickEvent(String result) {
			// result must be in sdf's pattern, because the title it becomes is parsed later and
			// sent with requests.
			view_head_title.setText(result);
			mDialog.dismiss();
		}
	}

	class OnClickListenerYes implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Keeps the 0-based index of the first checked box, or an empty list when none is
			// checked; onCreate reads an empty list back as the first box.
			List<String> list = new ArrayList<String>();
			int position = -1;
			for(int i=0;i<checkBoxList.size();i++){
				if(checkBoxList.get(i).isChecked()){
					position = i;
					list.add(String.valueOf(position));
					break;
				}
			}
			DbHelper.insertOrUpdateDraft(ScheduleActivity.this, postEditText.getText().toString(), 10, list, view_head_title.getText().toString());
			UIHelper.ToastMessage(ScheduleActivity.this, "已保存为草稿");
			finish();
		}
	}

	class OnClickListenerNo implements DialogInterface.OnClickListener{
		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Choosing "否" discards draft slot 10 together with the typed text.
			DbHelper.deleteDraft(ScheduleActivity.this, 10);
			// 隐藏软键盘
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
			finish();
		}
	}

	class AsyncTaskPost extends AsyncTask<Integer, Integer, String>{

		/**
		 * Written on the worker thread and read in onProgressUpdate; it stays null when the
		 * request throws.
		 */
		private JSON json;

		@Override
		protected String doInBackground(Integer... params) {
			try {
				// The duration sent is the 1-based box index, so the fourth box gives 4; it is 0
				// when no box is checked.
				int position = 0;
				for(int i=0;i<checkBoxList.size();i++){
					if(checkBoxList.get(i).isChecked()){
						position = i;
						position = position+1;
						break;
					}
				}
				// Insert versus update is chosen by position, not by type.
				if(ScheduleActivity.this.position==-1){//添加新的日程
					json = MiniOAAPI.insertschedule(getUsersInfoUtil().getUserInfo().uid, postEditText.getText().toString(), view_head_title.getText().toString(), position);
				}else{//是修改日程
					json = MiniOAAPI.updateschedule(ScheduleActivity.this.id, postEditText.getText().toString(), view_head_title.getText().toString(), position);
				}
			} catch (Exception e) {
				Log.e("AsyncTaskPost",Log.getStackTraceString(e));
			}
			// The outcome is handled in onProgressUpdate on the main thread rather than in
			// onPostExecute; the return value is always null.
			publishProgress();
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			progressDialog.dismiss();
			// Any exception in doInBackground leaves json null and lands here as a network toast;
			// the form stays open for another try.
			if (isNoNetwork || json == null) {
				UIHelper.ToastMessage(ScheduleActivity.this, R.string.network_not_connected);
				isNoNetwork = false;
			} else {
				DbHelper.deleteDraft(ScheduleActivity.this, 10);
				// 隐藏软键盘
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(postEditText.getWindowToken(), 0);
				// The returned schedule is built from the server's reply, not from the form.
				Schedule schedule = new Schedule(json);
				ArrayList<Schedule> schedules = new ArrayList<Schedule>();
				schedules.add(schedule);
				Intent intent = new Intent("com.elranex.minioa.RECEIVED_SCHDULE_UPDATE");
				sendBroadcast(intent);

				Intent data = new Intent();
				data.putParcelableArrayListExtra("schedulelist", schedules);
				data.putExtra("uid", getUsersInfoUtil().getUserInfo().uid);
				// This is the activity's position field (-1 for a new schedule), so the caller can
				// tell an insert from an update.
				data.putExtra("position", position);
				data.putExtra("date", view_head_title.getText().toString());

				setResult(RESULT_OK,data);

				finish();
			}
		}
	}

	class OnClickListenerBackImageButton implements View.OnClickListener{
		@Override
		public void onClick(View v) {
			// Same rule as OnBack, but a direct exit here leaves draft slot 10 and the keyboard
			// alone.
			if (postEditText.getText().toString().equals("") || position!=-1) {
				finish();
				return;
			}

			new AlertDialog.Builder(ScheduleActivity.this).setTitle("确认")
					.setMessage("是否保存为草稿？")
					.setPositiveButton("是", new OnClickListenerYes())
					.setNegativeButton("否", new OnClickListenerNo())
					.show();
		}
	}
}
