/*
 * Shows a full-screen status list inside the inherited add-button screen, and the add button opens
 * the post editor. iniView builds the list and starts its first load. A successful return from the
 * editor reloads the list, and any other successful result is passed on to the list itself.
 */
package com.elranex.minioa.ui.topic;

import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.widget.StatusList.JumpPagerBBSLayout;

public class JumpPagerBbsActivity extends AddBaseActivity {
	private JumpPagerBBSLayout mStatusLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void iniView() {
		super.iniView();
		setTitleText("庄稼贴");
		mAddBtn.setOnClickListener(v -> add());
		mStatusLayout = new JumpPagerBBSLayout(getContext());

		FrameLayout content = (FrameLayout) findView(R.id.layout_outside);
		// Index 0 makes the list the first child of the container, so views already in the layout
		// are drawn over it.
		content.addView(mStatusLayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		mStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
		mStatusLayout.loadData();
	}

	private void add() {
		int tid = getUsersInfoUtil().getMember().tid;
		// The member's mid and tid go into the parameter string that the post screen reads;
		// category is fixed at 4 here.
		String parmString = "{goActivity:'PostActivity',category:4,mid:" + getUsersInfoUtil().getMember().mid + ",tid:"
				+ tid + "}";
		Intent postIntent = new Intent(getContext(), PostActivity.class);
		postIntent.putExtra("parm", parmString);
		postIntent.putExtra("fntype", 1);
		startActivityForResult(postIntent, MainActivity.HEAD_BACK_REFRESH);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing; only the editor's request code triggers a full reload.
		if (resultCode != RESULT_OK)
			return;
		if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
			mStatusLayout.loadData();
		} else {
			mStatusLayout.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected int getLayoutID() {
		return R.layout.activity_jump_pager_bbs;
	}

}
