/*
 * Meeting composer built on the mail writer, with draft saving and receiver checking turned off.
 * send posts the form to the verify endpoints. Once the server answers, the screen closes with a
 * result that asks the caller to refresh.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;

import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.elranex.minioa.util.ToastUtils;

import java.util.HashMap;

public class MeetingWriteActivity extends MailWriteActivity {

	@Override
	protected void initData() {
		super.initData();
		mTitleTypeStr = "写会议";
		mIsSaveDraft = false;

		mIsCheckReceiver = false;
	}

	@Override
	protected void reply() {

	}

	@Override
	protected void send() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("tid", getUsersInfoUtil().getTeam().tid + "");
		params.put("title", getTitleStr());
		params.put("content", getContentStr());
		params.put("images", getImagesStrs());
		params.put("approver", getReceiverStr());
		params.put("itemStatus", "0");
		// These values are fixed: new records get itemStatus 0 and verifyType 3, and the selected
		// receivers are sent as approver.
		params.put("verifyType", "3");

		String url = "verify/create";

		// When editing, the existing item id is added and the update endpoint is used instead of
		// create; all other fields stay the same.
		if (mIsEdit) {
			params.put("id", mMailPostModel.itemId + "");
			url = "verify/update";
		}

		NetRequest.startRequest(url, params, new ResponseCallBack() {

			@Override
			public void onSuccess(String result) {
				NetRequest.closeLoadingDialog();
				Intent i = new Intent();
				i.putExtra("needRefresh", true);
				MeetingWriteActivity.this.setResult(RESULT_OK, i);
				MeetingWriteActivity.this.finish();
			}

			@Override
			public void onLoading() {
				NetRequest.showLoadingDialog(MeetingWriteActivity.this.mContext);
			}

			@Override
			public void onError(NetError error) {
				// On failure the dialog closes and the screen stays open with the server's message
				// shown, so the user can send again.
				NetRequest.closeLoadingDialog();
				ToastUtils.showMessage(MeetingWriteActivity.this.mContext, error.message);
			}
		});
	}

	@Override
	public void finish() {
		super.finish();
	}
}
