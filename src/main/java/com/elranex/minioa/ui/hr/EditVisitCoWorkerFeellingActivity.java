/*
 * Edits the text content of a VisitCoWorker record received in the "VisitCoWorker" extra. On save
 * it posts sid and content to "grasp/settestingwaterscontent". Only after the server accepts does
 * it copy the text into the local object and close. onFinish hides the keyboard and hands the
 * object back under the same key with RESULT_OK.
 */
package com.elranex.minioa.ui.hr;

import android.app.Activity;
import android.content.Intent;

import com.elranex.minioa.entity.VisitCoWorker;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.NetRequest;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.net.ResponseCallBack;
import com.elranex.minioa.ui.PostBaseActivity;
import com.elranex.minioa.util.ToastUtils;

public class EditVisitCoWorkerFeellingActivity extends PostBaseActivity {

	private VisitCoWorker mVisitCoWorker;
	/**
	 * Minimum content length in chars, enforced only when postTransmitModel.isReply is false.
	 */
	private final int MAX_LENGTH = 100;

	@Override
	protected void initData() {
		super.initData();
		mVisitCoWorker = (VisitCoWorker) getIntent().getSerializableExtra("VisitCoWorker");
	}

	private void modifyFeelling(final String content) {
		int length = content.length();
		// For example, 99 chars are rejected with a toast and 100 are accepted; when isReply is
		// true, any length passes, including empty text.
		if (!postTransmitModel.isReply && length < MAX_LENGTH) {
			ToastUtils.showMessage(mContext, "内容不少于" + MAX_LENGTH + "字");
			return;
		}

		RequestParams requestParams = new RequestParams();
		requestParams.add("sid", mVisitCoWorker.sid);
		requestParams.add("content", content);

		NetRequest.startRequest("grasp/settestingwaterscontent",
				requestParams, new ResponseCallBack() {
					@Override
					public void onSuccess(String data) {
						hideProgressView();
						// The local record is changed only after the server call succeeds, so on
						// failure the caller receives the old content.
						mVisitCoWorker.conent = content;
						EditVisitCoWorkerFeellingActivity.this.finish();
						ToastUtils.showMessage(mContext, "更新成功");
					}

					@Override
					public void onLoading() {
						showProgressMsg("正在保存...");
					}

					@Override
					public void onError(NetError error) {
							// On failure the screen stays open with the text intact, so the user
							// can retry.
							hideProgressView();
							ToastUtils.showMessage(mContext, error.message);
					}
				});
	}

	@Override
	protected void onSave() {
		String content = getContentStr();
		modifyFeelling(content);
	}

	@Override
	protected void onFinish() {
		HideKeyboard();
		Intent intent = new Intent();
		intent.putExtra("VisitCoWorker", mVisitCoWorker);
		setResult(Activity.RESULT_OK, intent);
	}
}
