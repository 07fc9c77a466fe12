/*
 * Lets the user write or edit a trial-period evaluation for one person and save it to the server.
 * Starting text, ids and the person's name come from the launching Intent. A live character
 * counter tracks the text. Tapping the title bar's save text runs save(), which sends a create
 * request when mSid is 0 and an update request otherwise. On success it stores a result Intent
 * that finish() hands back to the caller.
 */
package com.elranex.minioa.ui.hr;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.WGEditText;

public class TryHireEvaluateActivity extends BaseActivity2  {

	//输入限制最大字符
	protected int MAX_LENGTH = 3000;

	/**
	 * Server id of the evaluation: 0 means none exists yet, so save() creates one, and after a
	 * successful save it holds the id the server returned.
	 */
	private int mTid;
	private int mSid;
	private int mMid;
	private int mToUid;
	private ImageView clearTextIV;
	private TextView messageCountTV;
	private WGEditText mEdit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_try_hire_evaluate);
		iniView();
	}

	private void iniView(){
		setTitleText(getIntent().getStringExtra("name")+"的试用评估");
		setRightText2("保存");
		setRightText2ViewVisiable(View.VISIBLE);
		setOnClickRightText2Listener(new OnClickRightText2Listener() {
			@Override
			public void onClickRightText2() {
				save();
			}
		});

		clearTextIV = ((ImageView)findViewById(R.id.clear));
		messageCountTV = ((TextView)findViewById(R.id.limitcount));
		clearTextIV.setOnClickListener(clearOnClickListener);
		mEdit =(WGEditText)findView(R.id.edit);
		mEdit.setText(getIntent().getStringExtra("value"));
		mEdit.addTextChangedListener(myTextWatcher);

		// Missing extras default to 0, except the team id, which falls back to the current user's
		// team.
		mMid=getIntent().getIntExtra("mid", 0);
		mSid=getIntent().getIntExtra("sid", 0);
		mToUid=getIntent().getIntExtra("touid", 0);
		mTid=getIntent().getIntExtra("tid", getUsersInfoUtil().getTeam().tid);
		// The starting count uses the trimmed length, while the watcher below counts the raw
		// length on every later change.
		final int len=mEdit.getText().toString().trim().length();
		setCount(len);
		mEdit.setSelection(len);
		// The keyboard is raised only for an empty evaluation, posted 100 ms later rather than
		// called during setup.
		if(len==0){
			mEdit.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					FuncUtil.showSoftInput(mEdit);
				}
			}, 100);
		}
	}

	private TextWatcher myTextWatcher = new TextWatcher() {

		@SuppressWarnings("deprecation")
		@Override
		public void afterTextChanged(Editable s) {
			// Counts every character, spaces included, so "ab " shows 3/3000.
			int len = s.toString().length();
			setCount(len);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {			
		}		
	};
	private View.OnClickListener  clearOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing the text fires the watcher, which resets the counter to 0/3000.
			mEdit.setText("");
		}
	};
	

	private void setCount(int len){
		messageCountTV.setText(String.valueOf(len)+"/"+MAX_LENGTH);
	}
	
	@SuppressWarnings("deprecation")
	private void save() {		
		// Read on the UI thread before the task starts, so the background run() and the result
		// Intent both use this snapshot.
		final String value = mEdit.getText().toString();
		OAHttpTask mHttpTask= new OAHttpTask(){
			@Override
			public OAHttpTaskParam run() {
				RequestParams params = new RequestParams();
				params.add("tid", mTid);
				params.add("content", value);
				params.add("images", "");
				// A new evaluation sends the creator, the target user and type 1; an existing one
				// sends only its sid.
				if(mSid==0){
					params.add("creatorid", getUsersInfoUtil().getUserInfo().uid);
					params.add("touid", mToUid);
					params.add("type", 1);
				}else{
					params.add("sid", mSid);
				}
				JSON val = MiniOAAPI.startRequest((mSid == 0 ? "appraise/create" : "appraise/update"), params);
				OAHttpTaskParam taskparam=new OAHttpTaskParam();
				// The error starts as the "not connected" message; a null response keeps it, and
				// any response sets it to the server's "error" field.
				String error=getResources().getString(R.string.network_not_connected);
				if(val!=null && StringUtils.IsNullOrEmpty(error=val.getString("error"))){
					// Keeps the new id so the result Intent, and any later save, refer to the
					// stored evaluation.
					mSid = val.getInt("sid");
				}else{
					taskparam.error=error;
					taskparam.code= OnOAHttpTaskListener.STATE_ERROR;
				}
				taskparam.data=val;
				return taskparam;		
			}
			
			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(TryHireEvaluateActivity.this, "正在保存...");
			}
			
			@Override
			protected void onPostExecute(Object val) {
				OAHttpTaskParam taskparam=(OAHttpTaskParam)val;
				// Success is judged only by the code; an error response set it to STATE_ERROR in
				// run().
				if(taskparam.code== OnOAHttpTaskListener.STATE_SUCCEED){
					UIHelper.ToastMessage(TryHireEvaluateActivity.this, "保存成功");
					// Set only on success, so finish() reports RESULT_OK with the saved text and
					// id only after a save went through.
					mRsIntent = new Intent();
					mRsIntent.putExtra("value", value);
					mRsIntent.putExtra("id", mSid);
					finish();
				}else{
					UIHelper.ToastMessage(TryHireEvaluateActivity.this, taskparam.error);
				}
			}
		};
		mHttpTask.exec();
	}

	/**
	 * Stays null until a save succeeds; leaving any other way sets no result here.
	 */
	private Intent mRsIntent = null;

	@Override
	public void finish() {
		// Sets the result before super.finish(), which then delivers it to the caller.
		if (mRsIntent != null)
			setResult(RESULT_OK, mRsIntent);
		FuncUtil.hideSoftInput(mEdit);
		super.finish();
	}
}
