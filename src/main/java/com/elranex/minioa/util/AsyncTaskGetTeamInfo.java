/*
 * Looks up a team by the number typed into an EditText and routes the user according to the
 * server's answer. The constructor captures the trimmed text and shows a progress popup.
 * doInBackground fetches the join info and signals through publishProgress, so every UI decision
 * runs in onProgressUpdate on the main thread. Depending on the reply, it reports no network,
 * rejects unsupported team types in B52 builds, reports existing membership, opens the pending
 * application, or opens the application form.
 */
package com.elranex.minioa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ApplyJoinTeamActivity;
import com.elranex.minioa.ui.ApplyJoinTeamDetailActivity;

public class AsyncTaskGetTeamInfo extends AsyncTask<Integer, Integer, String> {

	Activity activity;
	JSON json = null;
	Boolean isnonetwork;
	String numberStr;
	EditText number;
	PopupWindow pop;

	public AsyncTaskGetTeamInfo(Activity activity,EditText number) {
		this.activity = activity;
		this.number = number;
		// The text is read once here, so later edits to the field do not change the lookup.
		this.numberStr = number.getText().toString().trim();
		pop = UIHelper.ShowProssBarPop(number.getContext(), number,"正在获取群信息...");
	}

	@Override
	protected String doInBackground(Integer... params) {

		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		json = MiniOAAPI.Team_GetJoinInfo(numberStr,uid);
		// A null reply is treated as no network. The flag is set before publishProgress so that
		// onProgressUpdate sees it.
		isnonetwork = (json == null);
		publishProgress();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		if (pop != null) {
			pop.dismiss();
			pop = null;
		}
		if (isnonetwork) {
			Toast.makeText(activity, R.string.network_not_connected,
					Toast.LENGTH_SHORT).show();
			return;
		}
		//在B52客户端，只能加入类型为5或6的群
		if (FuncUtil.isB52APP()) {
			// In B52 builds only cfg_vipteam values 5 and 6 pass; any other value stops here with
			// a toast.
			if (json.getInt("cfg_vipteam") != 5 && json.getInt("cfg_vipteam") !=6) {
				Toast.makeText(activity, "暂不支持加入非B52类型群", Toast.LENGTH_LONG).show();
				return;
			}
		}

		// json is non-null here because the no-network case has already returned.
		int mid = json.getInt("mid");
		int dismiss = json.getInt("dismiss");
		if (json != null && json.getString("errorcode") == null) {
			// A positive mid together with dismiss 0 means the user is already a member, so only a
			// notice is shown.
			if (mid > 0 && dismiss == 0) {
				String text = "["+UIHelper.getUsersInfoUtil().getMember().truename+"]已经是["+json.getString("teamname")+"]的群成员";
				new AlertDialog.Builder(activity)
						.setTitle("提示").setMessage(text)
						.setNegativeButton("确认", null).show();
				return;
			}
			// A positive applyid means an application already exists, so its detail screen opens
			// instead of a new form.
			if (json.getInt("applyid") > 0) {
				lookMyApplyState();
				return;
			}
			applyJoinTeam(json);
		}
		else
		{
			String text = json.getString("error");
			new AlertDialog.Builder(activity)
					.setTitle("错误").setMessage(text)
					.setNegativeButton("确认", null).show();
		}
	}

	private void applyJoinTeam(JSON json) {
		// The typed team number is added to the reply before serialization, so the form receives
		// it along with the server fields.
		json.addString("teamnumber", numberStr);
		Intent it = new Intent(activity, ApplyJoinTeamActivity.class);
		it.putExtra("info", Serializer.SerializeObject(json));
		activity.startActivityForResult(it,
				Constants.REQUESTCODE_FOR_GROUP_JOIN_APPLY);
	}

	private void lookMyApplyState() {
		int tid = json.getInt("teamid");
		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		Intent it = new Intent(activity, ApplyJoinTeamDetailActivity.class);
		it.putExtra("tid", tid);
		it.putExtra("uid", uid);
		activity.startActivityForResult(it,
				Constants.REQUESTCODE_FOR_APPLY_JOIN_TEAM);
		activity.finish();
	}
}
