/*
 * Shows a team's details from a serialized "info" extra, collects the applicant's name, optional
 * dates and message, and sends a join request. onCreate loads the layout chosen by
 * getContentViewSrouceID, then calls iniView and then iniData. Subclasses can override these three
 * methods, and they share the teamInfo, message and checkMessageList fields with this class. join
 * shows a progress popup and starts AsyncTaskJoin with an AsyncTaskExt callback. When that
 * callback receives a member id and a team id, the activity returns them as a RESULT_OK result and
 * closes.
 */
package com.elranex.minioa.ui;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.AsyncTaskJoin;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.Custom.CDatePickerDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 申请加群activity
 * 
 */
public class ApplyJoinTeamActivity extends BaseActivity
{
	private TextView title,sendTV;
	
	/**
	 * Set from the "info" extra in iniView and read by iniData and the send handler, so it must be
	 * filled before either runs.
	 */
	protected JSON teamInfo;
	/**
	 * The message text sent with the join request; the send handler resets it on each press and
	 * subclasses may set it from their own controls.
	 */
	protected String message;

	private TextView teamNameTV,teamCreatorTV,teamMemberCountTV,checkMessageTV;
	private LinearLayout checkLayout,checkMessageLayout;
    private FrameLayout messageLayout;

	private TextView editNameKeyTV,editBirthdayKeyTV,editEntryKeyTV;
	private TextView editNameTV,editBirthdayTV,editEntryTV;    
	private LinearLayout editNameLayout,editBirthdayLayout,editEntryLayout;   
    private EditText messageEdit;
    private TextView messageLengthTV;
	
	private PopupWindow popupWindow;
	
	/**
	 * This class never fills this list; only a subclass does.
	 */
	protected ArrayList<String> checkMessageList;
	/**
	 * These two values tell getDate and setDate which field receives a picked date.
	 */
	private  int DATE_TYPE_BIRTHDAY = 0;
	private  int DATE_TYPE_ENTRY = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
        // The layout id comes from an overridable method so a subclass can supply its own layout;
        // it must be set before any findViewById call.
        setContentView(getContentViewSrouceID());
        initSystemBar(findViewById(R.id.view_header_mainlayout));
    
        // iniView runs first because iniData writes into the views and reads the teamInfo that
        // iniView sets up.
        iniView();
        iniData();
	}
	
	protected void iniView()
	{
		teamInfo = Serializer.DeserializeObject(getIntent().getStringExtra("info"));
		
		title = (TextView) findViewById(R.id.view_head_title);
		title.setText("群信息");
		
		sendTV = (TextView) findViewById(R.id.view_head_btn);
		sendTV.setText("加入");
		sendTV.setVisibility(View.VISIBLE);
		sendTV.setOnClickListener(senOnClickListener);
		
		teamNameTV = (TextView) findViewById(R.id.name);
		teamCreatorTV = (TextView) findViewById(R.id.creator);
		teamMemberCountTV = (TextView) findViewById(R.id.count);
		checkMessageTV = (TextView) findViewById(R.id.checkmessage);
		checkMessageLayout = (LinearLayout) findViewById(R.id.checkmessagelayout);
		
		// When cfg_joincheck is 0, the check section is hidden, and the send handler then neither
		// requires a name nor reads the message box.
		int cfg_joincheck = teamInfo.getInt("cfg_joincheck");
		checkLayout = (LinearLayout) findViewById(R.id.checklayout);
		checkLayout.setVisibility(cfg_joincheck == 0 ? View.GONE : View.VISIBLE);
		messageLayout = (FrameLayout) findViewById(R.id.messagelayout);
		
		editNameLayout = (LinearLayout) findViewById(R.id.editname);
		editNameLayout.setOnClickListener(EditNameOnClickListener);
		editNameKeyTV = (TextView) editNameLayout.findViewById(R.id.key);
		editNameTV = (TextView) editNameLayout.findViewById(R.id.value);
		editNameKeyTV.setText("姓   名：");
		
		editBirthdayLayout = (LinearLayout) findViewById(R.id.editbirthday);
		editBirthdayLayout.setOnClickListener(EditBirthdayOnClickListener);
		editBirthdayKeyTV = (TextView) editBirthdayLayout.findViewById(R.id.key);
		editBirthdayTV = (TextView) editBirthdayLayout.findViewById(R.id.value);
		editBirthdayKeyTV.setText("生   日：");
		
		editEntryLayout = (LinearLayout) findViewById(R.id.editentry);
		editEntryLayout.setOnClickListener(EditEntryOnClickListener);
		editEntryKeyTV = (TextView) editEntryLayout.findViewById(R.id.key);
		editEntryTV = (TextView) editEntryLayout.findViewById(R.id.value);
		editEntryKeyTV.setText("入   职：");
		
		messageEdit=(EditText) findViewById(R.id.message);
		setProhibitEmoji(messageEdit);
		messageEdit.addTextChangedListener(myTextWatcher);
		messageLengthTV = (TextView) findViewById(R.id.messagelength);
	}
	protected void iniData()
	{
		teamNameTV.setText("群名称：" + teamInfo.getString("teamname"));
		teamCreatorTV.setText("创建者：" + teamInfo.getString("creatorname"));
		teamMemberCountTV.setText("群成员：" + teamInfo.getString("member") + "人");

		// The name starts as the current user's truename, so the user can send without editing it.
		editNameTV.setText(getUsersInfoUtil().getUserInfo().truename);
		editBirthdayTV.setText("");
		// The tag holds the Date that was picked; null means no date was chosen, and the send
		// handler then passes null.
		editBirthdayTV.setTag(null);

		if(teamInfo.getInt("cfg_vipteam") == 2)
			editEntryLayout.setVisibility(View.GONE);
		editEntryTV.setText("");
		editEntryTV.setTag(null);

		String joincheckmessage = teamInfo.getString("joincheckmessage");
		//无效或是0不显示
		if(StringUtils.IsNullOrEmpty(joincheckmessage) || joincheckmessage.equals("0"))
		{
			checkMessageLayout.setVisibility(View.GONE);
		}else
		{
			checkMessageTV.setText(joincheckmessage);
		}
		
		// These rows are hidden whatever was decided above, so only the team name, the name row
		// and, if present, the check message can show.
		editBirthdayLayout.setVisibility(View.GONE);
		editEntryLayout.setVisibility(View.GONE);
		messageLayout.setVisibility(View.GONE);
		teamCreatorTV.setVisibility(View.GONE);
		teamMemberCountTV.setVisibility(View.GONE);
	}
	
	
	private View.OnClickListener EditNameOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			StringUtils.inputText(ApplyJoinTeamActivity.this, "姓名", "请输入你的姓名", editNameTV.getText().toString().trim(), new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface dialog, int which) 
						{
							// Reads the dialog's EditText, found by R.string.input_text_id, and
							// shows its trimmed text as the name.
							String s = ((EditText)(((AlertDialog) dialog).findViewById(R.string.input_text_id))).getText().toString().trim();
							editNameTV.setText(s);
						}
					});
		}
	};
	
	private View.OnClickListener EditBirthdayOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Date date = (Date) editBirthdayTV.getTag();
			// With no date picked yet, the picker opens on today's date.
			if(date == null) date = new Date();
			getDate(DATE_TYPE_BIRTHDAY, date);		
		}
	};

	private View.OnClickListener EditEntryOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			Date date = (Date) editEntryTV.getTag();
			if(date == null) date = new Date();
			getDate(DATE_TYPE_ENTRY, date);		
		}
	};

	//显示剩余可输入字数
	private TextWatcher myTextWatcher = new TextWatcher() {
		// The counter shows max minus the current length; for example, 12 typed characters display
		// "18".
		int max = 30;
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}
		
		@Override
		public void afterTextChanged(Editable s) {
			messageLengthTV.setText(String.valueOf(max - s.toString().length()));
		}
	};

	private View.OnClickListener senOnClickListener=new View.OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			hideShoftInput();
			// Clearing message first means an empty message is sent whenever the join check is
			// off, whatever the box holds.
			message = "";
			String name = editNameTV.getText().toString().trim();
			if(teamInfo.getInt("cfg_joincheck") != 0)
			{
				message = messageEdit.getEditableText().toString();
				//校验姓名
				if(StringUtils.IsNullOrEmpty(name)) 
				{
					UIHelper.ToastMessage(ApplyJoinTeamActivity.this, "姓名不能为空");
					return;
				}
			}
			Date birthday = (Date)editBirthdayTV.getTag();
			Date entry = (Date)editEntryTV.getTag();
			join(teamInfo.getString("teamnumber"), name, birthday, entry, message);
		}
	};
	
	
	private void setDate(int type, Date date)
	{
		// A null date falls back to the current date.
		if(date == null) date = new Date();
		String s = DateUtil.toShortDateString(date);
		if(DATE_TYPE_BIRTHDAY == type)
		{
			// For a birthday, the first five characters of the short date string are dropped, in
			// line with the picker hiding the year for birthdays.
			editBirthdayTV.setText(s.substring(5));
			editBirthdayTV.setTag(date);
		}
		else if(DATE_TYPE_ENTRY == type)
		{
			editEntryTV.setText(s);
			editEntryTV.setTag(date);
		}
	}
	private void getDate(final int type, Date used)
	{
		Calendar calendar = Calendar.getInstance();
		// Calendar.MONTH is zero-based, the same as the picker's month argument, so the value is
		// passed on unchanged.
		calendar.setTime(used);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		  
		CDatePickerDialog builder = new CDatePickerDialog(this, new DatePickerDialog.OnDateSetListener()
		{
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth)
			{
				Calendar calendar = Calendar.getInstance();
				// set changes only the date fields, so the result keeps the current time of day.
				calendar.set(year, monthOfYear, dayOfMonth);
				Date date = calendar.getTime();
				setDate(type, date);
			}
		}, year, month, day);

		builder.setTitle("");
		if(DATE_TYPE_BIRTHDAY == type) builder.set_YearVisible(View.GONE);
		builder.show();
	}

	protected void join(String teamid, String name, Date birthday, Date entry, String message)
	{
		// The popup is kept in a field so that AsyncTaskExt can dismiss it later.
		popupWindow = UIHelper.ShowProssBarPop(this, title, "正在提交申请..." );
		// AsyncTaskExt is handed over as the callback; its execute parameters are expected to
		// carry the member id and then the team id.
		new AsyncTaskJoin(this, teamid, name, birthday, entry, message, new AsyncTaskExt()).execute();
	}
	
	private void hideShoftInput()
	{
		InputMethodManager imm = (InputMethodManager) messageEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(messageEdit.getWindowToken(), 0);
	}

	/**
	 * Returns the member id and team id to the caller as a RESULT_OK result, then closes the
	 * activity.
	 */
	private void exitSuc(int mid, int tid)
	{
		Intent intent = new Intent();
		intent.putExtra("mid", mid);
		intent.putExtra("tid", tid);
		setResult(RESULT_OK, intent);
		finish();
	}
	/**
	 * Receives the join outcome. doInBackground stores the first two parameters, and
	 * publishProgress moves the rest of the work to onProgressUpdate on the UI thread, where the
	 * popup and activity can be changed.
	 */
	class AsyncTaskExt  extends AsyncTask<Integer, Integer, String>
	{
		private int mid = -1;
		private int tid = -1;
		
		@Override
		protected String doInBackground(Integer... params)
		{
			// With fewer than two parameters, both ids stay -1.
			if(params.length >= 2)
			{
				mid = params[0];
				tid = params[1];
			}
			publishProgress();
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Integer... values)
		{
			if(popupWindow != null)
			{
				popupWindow.dismiss();
				popupWindow = null;
			}
			// If either id is still -1, only the popup is closed and the activity stays open for
			// another try.
			if(mid != -1 && tid != -1)
			{
				exitSuc(mid, tid);
			}
 		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Subclasses override this to load their own layout.
	 */
	protected int getContentViewSrouceID()
	{
		return R.layout.activity_applyjointeam;
	}
}
