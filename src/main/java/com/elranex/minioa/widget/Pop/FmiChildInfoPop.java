/*
 * Bottom popup that collects a child's birthday as separate year, month and day fields plus a sex
 * choice. Confirm checks only that the three fields are non-empty, disables both buttons and sends
 * two key/value requests to fmichariot/setfmimember on a background task. On success it shows a
 * toast and hides; on failure it shows the error and re-enables the buttons. Showing the popup
 * moves keyboard focus to the year field after a short delay.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OAHttpTaskPool;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class FmiChildInfoPop extends BaseDownPop {

	private LinearLayout birthdaylayout;
	private EditText year;
	private EditText month;
	private EditText day;
	private LinearLayout sexlayout;
	private RadioGroup sexgroup;
	private RadioButton boy;
	private RadioButton girl;
	private Button confirmButton,cancelButton;
	
	
	private void assignViews(){
		birthdaylayout = (LinearLayout) findViewById(R.id.birthdaylayout);
		year = (EditText) findViewById(R.id.year);
		month = (EditText) findViewById(R.id.month);
		day = (EditText) findViewById(R.id.day);
		sexlayout = (LinearLayout) findViewById(R.id.sexlayout);
		sexgroup = (RadioGroup) findViewById(R.id.sexgroup);
		boy = (RadioButton) findViewById(R.id.boy);
		girl = (RadioButton) findViewById(R.id.girl);
		cancelButton = (Button) findViewById(R.id.cancel_button);
		confirmButton = (Button) findViewById(R.id.confirm_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hide();
			}
		});
		confirmButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSave();
			}
		});
	}
	
	/**
	 * Values are not parsed: year "2015", month "3" and day "9" are sent as "2015/3/9", exactly as
	 * typed.
	 */
	private void onSave(){		
		String sy=year.getEditableText().toString();
		String sm=month.getEditableText().toString();
		String sd=day.getText().toString();
		if(StringUtils.IsNullOrEmpty(sy) || StringUtils.IsNullOrEmpty(sm) || StringUtils.IsNullOrEmpty(sd))
		{
			UIHelper.ToastMessage(mContext , "生日输入错误");
			return;
		}
		// Disabling both buttons stops a second save or a cancel while the request runs; they are
		// re-enabled only on failure.
		cancelButton.setEnabled(false);
		confirmButton.setEnabled(false);
		final String date = sy+"/"+sm+"/"+sd;
		// Sex is 1 when boy is checked and 0 otherwise, including when neither button is checked.
		final int sex=(boy.isChecked())?1:0;
		new OAHttpTaskPool(){
			@Override
			public OAHttpTaskParam run() {
				OAHttpTaskParam res;
				RequestParams params = new RequestParams();
				params.add("key", "birthday");
				params.add("value", date);
				res = OAHttpTaskParam
						.get(MiniOAAPI.startRequest(
								"fmichariot/setfmimember", params));

				// Save the sex only after the birthday was saved
				if (res.isSuc()) {
					params = new RequestParams();
					params.add("key", "sex");
					params.add("value", sex);
					res = OAHttpTaskParam
							.get(MiniOAAPI.startRequest(
									"fmichariot/setfmimember", params));
				}
				// Holds the birthday failure, or otherwise the result of the sex request.
				return res;
			}

			@Override
			protected void onPreExecute() {
				UIHelper.ToastMessage(mContext, "正在保存...");
			}

			@Override
			protected void onPostExecute(Object result) {
				OAHttpTaskParam res = (OAHttpTaskParam) result;
				if (res.isSuc()) {
					UIHelper.ToastMessage(mContext, "保存成功");
					hide();
				}else {
					UIHelper.ToastMessage(mContext, res.error);
					cancelButton.setEnabled(true);
					confirmButton.setEnabled(true);
				}
			}
		}.exec();
	}

	@Override
	protected void iniView() {
		// Base setup runs first, then this popup's views are looked up and wired.
		super.iniView();
		assignViews();
	}

	public FmiChildInfoPop(Context context) {
		super(context);
		mTouchClosePop=false;
		mBackClosePop=false;
	}

	@Override
	protected View getContentView() {
		return View.inflate(mContext, R.layout.view_setfmichildinfo, null);
	}

	@Override
	public void show() {
		super.show();
		// Posted with a 100 ms delay, so the keyboard request for the year field runs after show()
		// has returned.
		cancelButton.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				FuncUtil.showSoftInput(year);
			}
		}, 100);
	}
}
