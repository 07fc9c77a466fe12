/*
 * Shows and edits whether a team checks join requests, and the admin message shown to applicants.
 * The switch starts from the cached team's cfg_joincheck, and the message is fetched from the team
 * info API on create. Each change is sent by its own background task. A switch change is written
 * to the cached team and the local database only after the server accepts it. The message is
 * edited in ApplyMessageEditActivity and sent when that screen returns RESULT_OK.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SwitchView;

/**
 * 加入身份验证设置：是否要审核新成员的加入申请，以及给申请者看的管理员留言。
 * Only the creator (role 4) of a team that is not of type 3 may change them, as on the team info
 * screen; everyone else sees the settings read-only.
 */
public class SetTeamCheckActivity extends BaseActivity2 {

	private SwitchView mSwitchView;
	private LinearLayout mMessageLayout;
	private TextView mMessageTV;
	/**
	 * An empty value means no message is set; updateMessageView then shows "未设置".
	 */
	private String mCheckMessage = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_team_check);
		iniView();
		loadCheckMessage();
	}

	private boolean canEdit() {
		return getUsersInfoUtil().getMember().role == 4 && getUsersInfoUtil().getTeam().cfg_vipteam != 3;
	}

	private void iniView() {
		setTitleText("加" + FuncUtil.getTeamTypeString(getContext()) + "验证");

		mSwitchView = (SwitchView) findView(R.id.switchview);
		mSwitchView.setOn(getUsersInfoUtil().getTeam().cfg_joincheck == 1);
		// Read-only users see the current state but cannot toggle it.
		mSwitchView.setEnabled(canEdit());
		mSwitchView.setOnCheckedChangeListener(isOn -> {
			int check = isOn ? 1 : 0;
			// A value equal to the cached one sends nothing. For example, turning the switch on
			// while cfg_joincheck is already 1 makes no request.
			if (getUsersInfoUtil().getTeam().cfg_joincheck == check)
				return;
			setJoinCheck(check);
		});

		TextView tipTV = (TextView) findView(R.id.tip);
		tipTV.setText("开启后，新成员的加入申请需要管理员审核通过");

		mMessageLayout = (LinearLayout) findView(R.id.messagelayout);
		mMessageTV = (TextView) findView(mMessageLayout, R.id.message);
		mMessageLayout.setOnClickListener(v -> {
			// Taps from users who may not edit do nothing.
			if (!canEdit())
				return;
			Intent intent = new Intent(this, ApplyMessageEditActivity.class);
			intent.putExtra("title", "管理员留言");
			// The limit of 30 matches the 30 characters named in the tip text.
			intent.putExtra("max", 30);
			intent.putExtra("tip", "给申请加群者的留言（30字）");
			intent.putExtra("message", mCheckMessage);
			startActivityForResult(intent, Constants.REQUESTCODE_FOR_MESSAGE_DIALOG);
		});
		updateMessageView();
	}

	private void updateMessageView() {
		mMessageTV.setText(StringUtils.IsNullOrEmpty(mCheckMessage) ? "未设置" : mCheckMessage);
	}

	private void loadCheckMessage() {
		new OAHttpTask() {
			// Keeps the response so onPostExecute can read fields beyond what the param carries.
			JSON json;

			@Override
			public OAHttpTaskParam run() {
				json = MiniOAAPI.Team_GetInfo(String.valueOf(getUsersInfoUtil().getTeam().teamnumber));
				return OAHttpTaskParam.get(json);
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (!param.isSuc()) {
					UIHelper.ToastMessage(SetTeamCheckActivity.this, param.error);
					return;
				}
				// The field is read only after a successful response, so json is set here.
				String message = json.getString("joincheckmessage");
				// The server answers "0" when no message was ever set.
				mCheckMessage = StringUtils.IsNullOrEmpty(message) || message.equals("0") ? "" : message;
				updateMessageView();
			}
		}.exec();
	}

	private void setJoinCheck(final int check) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				return OAHttpTaskParam.get(MiniOAAPI.setJoinCheck(getUsersInfoUtil().getTeam().tid, check));
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (!param.isSuc()) {
					// The switch goes back to the state the server still has.
					mSwitchView.setOn(getUsersInfoUtil().getTeam().cfg_joincheck == 1);
					UIHelper.ToastMessage(SetTeamCheckActivity.this, "操作失败");
					return;
				}
				// The cached team is updated first and the database second, so both hold the value
				// the server accepted.
				getUsersInfoUtil().getTeam().cfg_joincheck = check;
				DbHelper.updateJoinCheck(SetTeamCheckActivity.this, check);
				UIHelper.ToastMessage(SetTeamCheckActivity.this, "操作成功");
			}
		}.exec();
	}

	private void setCheckMessage(final String message) {
		new OAHttpTask() {
			@Override
			public OAHttpTaskParam run() {
				return OAHttpTaskParam.get(MiniOAAPI.setCheckMessage(getUsersInfoUtil().getTeam().tid, message));
			}

			@Override
			protected void onPreExecute() {
				showLoading();
			}

			@Override
			protected void onPostExecute(Object obj) {
				hideLoading();
				OAHttpTaskParam param = (OAHttpTaskParam) obj;
				if (!param.isSuc()) {
					UIHelper.ToastMessage(SetTeamCheckActivity.this, "更新失败");
					return;
				}
				// The local message changes only after the server succeeds, so a failure keeps the
				// old text on screen.
				mCheckMessage = message;
				updateMessageView();
				UIHelper.ToastMessage(SetTeamCheckActivity.this, "更新成功");
			}
		}.exec();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled edit leaves the message untouched.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == Constants.REQUESTCODE_FOR_MESSAGE_DIALOG) {
			String message = data.getStringExtra("value");
			// A missing value is sent as an empty string, which updateMessageView then shows as
			// not set.
			setCheckMessage(message == null ? "" : message);
		}
	}
}
