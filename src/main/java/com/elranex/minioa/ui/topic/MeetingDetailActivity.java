/*
 * Meeting-detail pager built on the mail detail screen. It sets mail type 4, shows the join code
 * in the title and builds one meeting fragment per list item. On close it always reports success
 * along with the refresh flag it was started with.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.elranex.minioa.fragment.MeetingDetailFragment;
import com.elranex.minioa.ui.mail.MailDetailActivity2;

// 会议
public class MeetingDetailActivity extends MailDetailActivity2 {

	private boolean mIsNeedRefresh = false;
	private String mJoinCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initData() {
		super.initData();
		mailType = 4;
		mIsNeedRefresh = getIntent().getBooleanExtra("needRefresh", false);
		mJoinCode = getIntent().getStringExtra("joinCode");
	}

	@Override
	public void setMailTitle() {
		setTitleText("会议详情（ID:" + mJoinCode + "）");
	}

	@Override
	protected Fragment getPagerItem(int position) {
		// Each page is keyed by the _id of the item at the same position in mailItemInfoList.
		return MeetingDetailFragment.newInstance(mContext, verifyType, mailItemInfoList.get(position)._id, 4);
	}

	@Override
	public void finish() {
		Intent i = new Intent();
		i.putExtra("needRefresh", mIsNeedRefresh);
		setResult(RESULT_OK, i);
		super.finish();
	}
}
