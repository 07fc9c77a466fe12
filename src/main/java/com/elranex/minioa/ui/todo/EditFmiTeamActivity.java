/*
 * Shows one screen that creates, joins or edits an action team, chosen by the intent extra "type"
 * (0 create, 1 join, 2 edit). onCreate binds views, then sets up title, fields and the save button
 * for the mode, then loads data: join mode fetches the team from the server into mFmiTeamInfo, and
 * edit mode fills the fields from the "team" extra. The save button sends create and edit to
 * onSave and join to join. Each server call is an OAHttpTask whose run builds an OAHttpTaskParam
 * off the UI thread. onPostExecute either toasts the error or returns a FmiTeamMember under "team"
 * with RESULT_OK and finishes.
 */
package com.elranex.minioa.ui.todo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiTeamInfo;
import com.elranex.minioa.entity.FmiTeamMember;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.DateTimePicker;

import java.util.Calendar;
import java.util.Date;

public class EditFmiTeamActivity extends BaseActivity2 {
	/**
	 * Read from the intent in iniView and fixed after that; it picks the title, the visible fields
	 * and the save path.
	 */
	private int ACTION_TYPE = 0;// 0:创建，1:加入，2:修改

	private EditText mNameEdit;
	private TextView mDateEdit;
	private EditText mDayEdit;
	private TextView mSaveBtn;

	/**
	 * Set only when loadTeamById succeeds; join refuses to run while it is null.
	 */
	private FmiTeamInfo mFmiTeamInfo = null;

	// 加入的时候需要显示的输入框
	private TextView numberTip;
	private TextView mNumber;
	private TextView creatoerTip;
	private TextView mcreatoer;

	private TextView mDateTip;
	private TextView mDayTip;
	private TextView mNameTip;
	private View mLoading;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_fmi_team);
		iniView();
		iniViewByAction();
		iniDataByAction();
	}

	private void iniView() {
		// Must be read here, before iniViewByAction and iniDataByAction, because both branch on
		// it.
		ACTION_TYPE = getIntent().getIntExtra("type", 0);
		mSaveBtn = getTitleBar().getRightTextView();
		mSaveBtn.setVisibility(View.VISIBLE);

		mLoading = findView(R.id.pb_loading);
		mNameEdit = (EditText) findViewById(R.id.mNameEdit);
		mDateEdit = (TextView) findViewById(R.id.mDateEdit);
		mDayEdit = (EditText) findViewById(R.id.mDayEdit);
		numberTip = (TextView) findViewById(R.id.numberTip);
		mNumber = (TextView) findViewById(R.id.mNumber);
		creatoerTip = (TextView) findViewById(R.id.creatoerTip);
		mcreatoer = (TextView) findViewById(R.id.mcreatoer);

		mDateTip = (TextView) findView(R.id.mDateTip);
		mDayTip = (TextView) findView(R.id.mDayTip);
		mNameTip = (TextView) findView(R.id.mNameTip);

		// Defaults the start date to today; edit mode overwrites it with the team's own start
		// date.
		mDateEdit.setText(DateUtil.toShortDateString(new Date()));

	}

	private void iniViewByAction() {
		mSaveBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A type other than 0, 1 or 2 leaves the button with no effect.
				if (ACTION_TYPE == 0 || ACTION_TYPE == 2) {
					onSave();
				} else if (ACTION_TYPE == 1) {
					join();
				}
			}
		});



		if (ACTION_TYPE == 0 || ACTION_TYPE == 2) {
			setTitleText("创建行动队");

			if (ACTION_TYPE == 2) {
				// For edit the title is set twice and this second call wins.
				setTitleText("修改行动队");
			}

			mNameTip.setVisibility(View.VISIBLE);
			mNameEdit.setVisibility(View.VISIBLE);

			mDateEdit.setVisibility(View.VISIBLE);
			mDateTip.setVisibility(View.VISIBLE);

			mDayEdit.setVisibility(View.VISIBLE);
			mDayTip.setVisibility(View.VISIBLE);

			mDateEdit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					chooseDate();

				}
			});
		}else if (ACTION_TYPE == 1) {
			// Join mode leaves the input fields at their layout defaults until bindTeamInfo2View
			// shows them read-only.
			setTitleText("加入行动队");
			mSaveBtn.setText("确定");
		}
		
	}

	private void iniDataByAction() {
		if (ACTION_TYPE == 1) {
			String id = getIntent().getStringExtra("fmitid");

			loadTeamById(id);
		} else if(ACTION_TYPE == 2) {

			// Without a "team" extra the fields keep their defaults, and onSave then sends id 0,
			// the same as a create.
			FmiTeamMember team = (FmiTeamMember)getIntent().getSerializableExtra("team");
			if (team == null) {
				return;
			}
			
			mNameEdit.setText(team.fmiteamname);
			mNameEdit.setSelection(team.fmiteamname.length());
			
			String s = team.startdate;
			// The literal text "null" from the team data is shown as an empty date instead of the
			// word.
			if ("null".equals(s)) {
				s ="";
			}
			mDateEdit.setText(s !=null ? s :"");
			mDayEdit.setText(String.valueOf(team.duration));
		}
	}

	/**
	 * Runs only after a successful load, and shows the team read-only. Date and days appear only
	 * when duration > 0, so a team with duration 0 shows neither.
	 */
	private void bindTeamInfo2View() {
		mNameTip.setVisibility(View.VISIBLE);
		mNameEdit.setVisibility(View.VISIBLE);
		mNameEdit.setText(mFmiTeamInfo.fmiteamname);
		mNameEdit.setEnabled(false);

		if (mFmiTeamInfo.duration > 0) {
			mDateEdit.setVisibility(View.VISIBLE);
			mDateTip.setVisibility(View.VISIBLE);
			mDateEdit.setEnabled(false);
			mDateEdit.setText(mFmiTeamInfo.startdate);

			mDayEdit.setVisibility(View.VISIBLE);
			mDayTip.setVisibility(View.VISIBLE);
			mDayEdit.setEnabled(false);
			mDayEdit.setText(String.valueOf(mFmiTeamInfo.duration));
		}

		numberTip.setVisibility(View.VISIBLE);
		mNumber.setVisibility(View.VISIBLE);
		mNumber.setText(String.valueOf(mFmiTeamInfo.todoteamid));

		creatoerTip.setVisibility(View.VISIBLE);
		mcreatoer.setVisibility(View.VISIBLE);
		mcreatoer.setText(mFmiTeamInfo.creatorusername);

	}

	/**
	 * 通过id获取 team 资料
	 * 
	 * @param id
	 *            目标团队id
	 */
	private void loadTeamById(final String id) {
		OAHttpTask task = new OAHttpTask() {

			@Override
			protected void onPreExecute() {
				mLoading.setVisibility(View.VISIBLE);
				// Save stays disabled unless the load succeeds, so after a failed load the join
				// cannot be tried.
				mSaveBtn.setEnabled(false);
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);

				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;

					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.ToastMessage(EditFmiTeamActivity.this,
								param.error);
						return;
					}
					mSaveBtn.setEnabled(true);
					// 获取成功
					mFmiTeamInfo = (FmiTeamInfo) param.obj;
					bindTeamInfo2View();
				}

			}

			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();
				// The id comes straight from the "fmitid" extra.
				params.add("fmitid", id);

				String json = MiniOAAPI.startRequestString(
						"fmitodo/getfmiteaminfo", params);

				OAHttpTaskParam param = new OAHttpTaskParam();
				if (StringUtils.IsNullOrEmpty(json)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "获取数据失败";
					return param;
				}

				FmiTeamInfo model = JSON.parseObject(json, FmiTeamInfo.class);

				String error = "获取数据失败";
				// Success needs a parsed model with an empty error field. A non-empty error is
				// shown as the server sent it, and a null parse result falls back to the generic
				// message.
				if (model != null) {
					error = model.error;

					if (StringUtils.IsNullOrEmpty(error)) {
						param.obj = model;
						return param;
					}
				}

				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;

				return param;
			}
		};
		task.exec();
	}

	/**
	 * 选择开始日期
	 * 
	 */
	private void chooseDate() {

		DateTimePicker picker = new DateTimePicker(this);
		picker.setTitle("设置开始日期");

		picker.setTimeVisible(false);
		picker.setOnConfirmDateTimeListener(new DateTimePicker.OnConfirmDateTimeListener() {

			@Override
			public void OnConfirmDateTime(int year, int month, int day,
					int hour, int minutes) {
				Calendar c = Calendar.getInstance();
				// The month is passed unchanged to Calendar, which counts January as 0. Only the
				// date is replaced, so the current time of day is kept, and only the short date
				// string is displayed.
				c.set(year, month, day);

				mDateEdit.setText(DateUtil.toShortDateString(c.getTime()));
			}
		});

		picker.show();

	}

	/**
	 * 加入团队
	 */
	private void join() {

		if (mFmiTeamInfo == null) {
			UIHelper.ToastMessage(this, "行动队信息加载失败");
			return;
		}

		// Only state 0 may be joined. State 1 gets the deleted message and any other value gets
		// the expired one.
		if (mFmiTeamInfo.state != 0) {
			String msg = "行动队已过期";
			if (mFmiTeamInfo.state == 1) {
				msg = "行动队已删除";
			}
			UIHelper.ToastMessage(this, msg);
			return;
		}

		// 这个判断加上，不让重复加入
		if (mFmiTeamInfo.fmimid > 0 && mFmiTeamInfo.isdismiss == 0) {
			UIHelper.ToastMessage(this, "已经是该行动队成员");
			return;
		}

		OAHttpTask task = new OAHttpTask() {

			@Override
			protected void onPreExecute() {
				mSaveBtn.setEnabled(false);
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);

				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;

					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.ToastMessage(EditFmiTeamActivity.this,
								param.error);
						// The button is re-enabled only on failure so the user can retry; success
						// finishes the screen.
						mSaveBtn.setEnabled(true);
						return;
					}

					UIHelper.ToastMessage(EditFmiTeamActivity.this, "加入成功");

					Intent intent = new Intent();
					intent.putExtra("team", (FmiTeamMember) param.obj);
					EditFmiTeamActivity.this.setResult(Activity.RESULT_OK,
							intent);
					EditFmiTeamActivity.this.finish();
				}

			}

			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();
				params.add("fmitid", mFmiTeamInfo.todoteamid);

				String json = MiniOAAPI.startRequestString(
						"fmitodo/joinfmiteam", params);

				OAHttpTaskParam param = new OAHttpTaskParam();

				if (StringUtils.IsNullOrEmpty(json)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "加入失败";

					return param;
				}

				FmiTeamMember m = JSON
						.parseObject(json, FmiTeamMember.class);
				String error = "加入失败";
				if (m != null) {
					error = m.error;
					if (StringUtils.IsNullOrEmpty(error)) {
						param.obj = m;
						return param;

					}
				}

				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;

				return param;
			}
		};

		task.exec();
	}

	private void onSave() {

		final String teamName = mNameEdit.getText().toString().trim();
		final String start = mDateEdit.getText().toString().trim();
		// Kept as text because it is sent as a string parameter.
		String _dur = mDayEdit.getText().toString().trim();

		if (teamName.isEmpty()) {
			UIHelper.ToastMessage(this, "行动队名称不能为空");
			return;
		}

		// A blank or non-numeric duration becomes "0". For example "abc" gives "0", and "7" stays
		// "7". "-3" parses and is kept, and because it is not > 0 it needs no start date.
		try {
			Integer.parseInt(_dur);
		} catch (Exception e) {
			_dur = "0";
		}
		final String dur = _dur;

		// A start date is required only when the duration is positive.
		if (Integer.parseInt(dur) > 0 && StringUtils.IsNullOrEmpty(start)) {
			UIHelper.ToastMessage(this, "开始日期不能为空");
			return;
		}

		FmiTeamMember team = (FmiTeamMember)getIntent().getSerializableExtra("team");
		final int tid = team !=null ? team.todoteamid:0;
		
		OAHttpTask task = new OAHttpTask() {

			@Override
			protected void onPreExecute() {
				mSaveBtn.setEnabled(false);
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			protected void onPostExecute(Object result) {
				mLoading.setVisibility(View.GONE);

				if (result instanceof OAHttpTaskParam) {
					OAHttpTaskParam param = (OAHttpTaskParam) result;

					if (param.code == OnOAHttpTaskListener.STATE_ERROR) {
						UIHelper.ToastMessage(EditFmiTeamActivity.this,
								param.error);
						mSaveBtn.setEnabled(true);
						return;
					}

					UIHelper.ToastMessage(EditFmiTeamActivity.this, "保存成功");

					Intent intent = new Intent();
					intent.putExtra("team", (FmiTeamMember) param.obj);
					// The mode is returned so the caller can tell a new team from an edited one.
					intent.putExtra("type", ACTION_TYPE);
					EditFmiTeamActivity.this.setResult(Activity.RESULT_OK,
							intent);
					EditFmiTeamActivity.this.finish();
				}

			}

			@Override
			public OAHttpTaskParam run() {

				RequestParams params = new RequestParams();
				params.add("name", teamName);
				// A blank start date is left out of the request instead of being sent empty.
				if (!StringUtils.IsNullOrEmpty(start))
					params.add("startdate", start);
				params.add("duration", dur);
				params.add("id", tid);
				
				String json = MiniOAAPI.startRequestString(
						"fmitodo/createfmiteam", params);

				OAHttpTaskParam param = new OAHttpTaskParam();

				if (StringUtils.IsNullOrEmpty(json)) {
					param.code = OnOAHttpTaskListener.STATE_ERROR;
					param.error = "保存失败";

					return param;
				}

				FmiTeamMember m = JSON
						.parseObject(json, FmiTeamMember.class);
				String error = "保存失败";
				if (m != null) {
					error = m.error;
					if (StringUtils.IsNullOrEmpty(error)) {
						param.obj = m;
						return param;

					}
				}

				param.code = OnOAHttpTaskListener.STATE_ERROR;
				param.error = error;

				return param;
			}
		};

		task.exec();
	}
}
