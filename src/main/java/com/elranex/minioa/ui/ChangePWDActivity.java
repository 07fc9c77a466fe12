/*
 * Changes the login password: the submit listener checks that the old password, new password and
 * confirmation are filled and that the last two match, then AsyncTaskReg calls
 * MiniOAAPI.User_ResetPwd off the UI thread. The background step reports its result through
 * publishProgress, 0 for success and 1 for failure, and onProgressUpdate handles it on the UI
 * thread. On success the cached user info and the stored password are set to the new value before
 * the screen closes. The fields userName and password carry the typed values from the listener to
 * the task.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.StringUtils;

import java.util.Timer;
import java.util.TimerTask;

public class ChangePWDActivity extends BaseActivity {
	private ImageView BackImageButton;
	private EditText ed_user_name;
	private EditText ed_password;
	private EditText ed_password_1;
	private Button RegButton;
	private Button DisplayPassword;
	private Button DisplayPassword_1;
	private boolean isDisplayedPwd = false;
	/**
	 * Holds the old password from ed_user_name, passed as the first argument of User_ResetPwd.
	 */
	private String userName;
	private String password;
	TextView title = null;
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changeps);
		this.initSystemBar(this.findViewById(R.id.mainlayout));
		
		BackImageButton = (ImageView) findViewById(R.id.regBackImageButton);
		BackImageButton.setOnClickListener(new OnClickListenerBackImageButton());

		RegButton = (Button) findViewById(R.id.regButton);
		RegButton.setOnClickListener(new OnClickListenerRegButton());

		title = (TextView) findViewById(R.id.weibo_daily_detail_head_title);
		ed_user_name = (EditText) findViewById(R.id.user_name);
		ed_password = (EditText) findViewById(R.id.password);
		ed_password_1 = (EditText) findViewById(R.id.password1);
		DisplayPassword = (Button) findViewById(R.id.displayPassword);
		DisplayPassword.setOnClickListener(new OnClickListenerDisplayButton(ed_password));
		DisplayPassword_1 = (Button) findViewById(R.id.displayPassword1);
		DisplayPassword_1.setOnClickListener(new OnClickListenerDisplayButton(ed_password_1));

		setProhibitEmoji(ed_password);
		setProhibitEmoji(ed_password_1);
		setProhibitEmoji(ed_user_name);
		
		showSoftInput();
	
	}
	 
	 /**
	  * Requests the keyboard for the old-password field once, 500 ms after onCreate.
	  */
	 private void showSoftInput()
	    {
	        Timer timer = new Timer();
	        timer.schedule(new TimerTask() {

	            public void run()
	            {
	                InputMethodManager inputManager = (InputMethodManager)ed_user_name.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	                inputManager.showSoftInput(ed_user_name, 0);
	            }
	        }, 500);
	    }
	 
	class OnClickListenerBackImageButton implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			finish();
		}
	}

	/**
	 * Label 显示 means the field is masked; each click flips the label and the input type together,
	 * so label and state stay in step.
	 */
	class OnClickListenerDisplayButton implements OnClickListener {
		private EditText et;

	    public OnClickListenerDisplayButton(EditText et) {
	    	this.et = et;
        }
	    
		@Override
		public void onClick(View paramView) {
			Button btn = (Button) paramView;
			if(btn.getText().toString().equals("显示"))
			{
				 ////显示密码
				btn.setText("隐藏");
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			}else
			{
				  ////隐藏密码
				btn.setText("显示");
				et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
		}
	}

	class OnClickListenerRegButton implements OnClickListener {

		@Override
		public void onClick(View paramView) {
			userName = ed_user_name.getText().toString();
			password = ed_password.getText().toString();
			String confirmPassword = ed_password_1.getText().toString();
			// No length or character rules are applied here; any non-empty new password that
			// matches its confirmation is sent.
			if (userName.isEmpty()) {
				UIHelper.ToastMessage(ChangePWDActivity.this, "旧密码不能为空");
				return;
			}
			if (password.isEmpty()) {
				UIHelper.ToastMessage(ChangePWDActivity.this, "密码不能为空");
				return;
			}
			if (!password.equals(confirmPassword)) {
				UIHelper.ToastMessage(ChangePWDActivity.this, "两次密码输入不一致");
				return;
			}
			
			new AsyncTaskReg().execute();
		}
	}

	class AsyncTaskReg extends AsyncTask<Integer, Integer, String> {
		/**
		 * Starts as the network-error text and keeps it when no reply arrives; otherwise it is
		 * overwritten with the server's error field.
		 */
		String err = "网络错误";

		@Override
		protected String doInBackground(Integer... params) {
			JSON json = MiniOAAPI.User_ResetPwd(userName, password);
			// 网络错误
			if (json == null) {
				publishProgress(1);
				return null;
			}

			// An absent or empty error field counts as success; any other text is both stored in
			// err and later shown as the failure message.
			if (!StringUtils.IsNullOrEmpty(err = json.getString("error"))) {
				// 显示错误
				publishProgress(1);
			} else {
				publishProgress(0);
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			int x = values[0];
			switch (x) {
			case 0:
				// Updates the cached user info and the database copy so both hold the new password
				// before the screen closes.
				getUsersInfoUtil().getUserInfo().password = password;
				DbHelper.updatePassword(ChangePWDActivity.this, password);
				UIHelper.ToastMessage(ChangePWDActivity.this, "修改成功");
				finish();
				break;
			case 1:
				UIHelper.ToastMessage(ChangePWDActivity.this, err);
				break;
			}

		}
	}
	@Override
	public int getStatusBarBg() {
		return R.color.register_title_color;
	}

}
