/*
 * Shows a list of topic posts inside a TopicListLinerlayout, set up from Intent extras, in one of
 * two modes chosen by the "onlyimportant" extra. Mode 1 uses the important layout and adds an
 * expand/collapse switch and an empty-data view. Any other value uses the info layout and fades
 * the header as the list scrolls. onCreate wires two listeners into the list before the first
 * loadData, and the refresh listener drives the progress bar and the empty view. Returning from a
 * post screen or an item screen with RESULT_OK reloads the list or forwards the result to it.
 */
package com.elranex.minioa.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;
import com.elranex.minioa.widget.StatusList.TopicListLinerlayout;

public class TopicListActivity extends BaseActivity {

	private TopicListLinerlayout infoListActivity;
	private LinearLayout infoLinearLayout;
	private TextView view_head_title;
	private ImageView view_head_more;
	private ProgressBar mProgressBar;
	private ImageView view_header_back_1;
	private LinearLayout headerLayout;
	private View emptyView;// 空数据时显示的背景

	/**
	 * When this is 1, finish plays the push_up_out animation as the screen closes.
	 */
	int isFromTop;

	private int onlyimportant = 0;// 是否只显示我的收藏

	private int isbest = 0;// 是否只显示精华贴

	private boolean isCanWrite;// true表示可以发帖 false表示不可以

	private int topicid = 0;

	private String topicname = "";

	private int ordertop;

	private Category.TopStatus topstatus;

	private StatusListLinerlayout.onRefreshCompleteListener myonRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {

		@Override
		public void onStartRefresh() {
			// The spinner only shows in normal mode, but onRefreshComplete hides it in both modes.
			if (onlyimportant == 0) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onRefreshComplete() {
			mProgressBar.setVisibility(View.GONE);
			// Lets the user pull to refresh again once the current load has finished.
			infoListActivity.contentListView.setCanRefresh(true);
			// emptyView is only created in important mode, so this branch runs only there.
			if (emptyView != null) {
				infoListActivity.placeImage.setVisibility(View.GONE);
				// The list counts as empty when the adapter holds two rows or fewer. For example,
				// a count of 2 gives 0 and shows the empty view, while a count of 3 gives 1 and
				// hides it.
				emptyView.setVisibility(infoListActivity.contentListView.getAdapter().getCount() - 2 <= 0 ? View.VISIBLE
						: View.GONE);
			}
		}

		@Override
		public void onNoNet() {
		}
	};
	private int currantAlpha = 0;
	private StatusListLinerlayout.onthrowOutFirstVisibleItem myonthrowOutFirstVisibleItem = new StatusListLinerlayout.onthrowOutFirstVisibleItem() {

		@Override
		public void throwOutFirstVisibleItem(CustomListView view,
				int firstVisibleItem) {
			// Header fading only applies in normal mode. The header row is taken to be at index 0.
			if (onlyimportant == 0) {
				int titleHeaderIndex = 0;
				currantAlpha = FuncUtil.setListViewHeaderAlpha(view,
						firstVisibleItem, titleHeaderIndex, headerLayout);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		onlyimportant = getIntent().getIntExtra("onlyimportant", 0);
		topstatus = (Category.TopStatus) getIntent().getSerializableExtra("topstatus");
		// A missing extra falls back to showing all top statuses.
		if (topstatus == null) {
			topstatus = Category.TopStatus.all;
		}
		// The layout must be set before any findViewById below, and both layouts must provide the
		// same view ids.
		setContentView(onlyimportant == 1 ? R.layout.activity_important
				: R.layout.activity_info);
		headerLayout = (LinearLayout) findViewById(R.id.view_header_mainlayout);
		initSystemBar(headerLayout);

		isFromTop = getIntent().getIntExtra("isFromTop", 0);
		isbest = getIntent().getIntExtra("isbest", 0);
		topicid = getIntent().getIntExtra("topicid", 0);
		topicname = getIntent().getStringExtra("topicname");
		// If the caller passes nothing, posting is allowed.
		isCanWrite = getIntent().getBooleanExtra("isCanWrite", true);
		ordertop = getIntent().getIntExtra("ordertop", 0);

		mProgressBar = (ProgressBar) this
				.findViewById(R.id.view_head_progressbar);
		infoLinearLayout = (LinearLayout) this
				.findViewById(R.id.infoLinearLayout);
		view_head_title = (TextView) findViewById(R.id.view_head_title);
		view_head_more = (ImageView) findViewById(R.id.view_head_more);
		if (!isCanWrite) {
			view_head_more.setVisibility(View.GONE);
		}

		view_head_title.setText(topicname);

		// Tapping the title reloads the list.
		view_head_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				infoListActivity.loadData();
			}
		});

		view_head_more.setBackgroundResource(R.drawable.add);
		view_head_more.setOnClickListener(new OnClickListenerBtn());
		// This line sets the add button's visibility last, so it overrides the hide done when
		// isCanWrite is false.
		view_head_more.setVisibility(getAddBtnVisible()?View.VISIBLE:View.GONE);
		// In important mode, the right side of the header keeps only the summary switch.
		if (onlyimportant == 1) {
			LinearLayout rightLayout = (LinearLayout) findViewById(R.id.rightlayout);
			rightLayout.removeAllViews();
			rightLayout.addView(getSwitchShowView());
		}
		// The 4 here is the same value sent as category in the post parameters built by
		// OnClickListenerBtn.
		infoListActivity = new TopicListLinerlayout(this, 4,
				"", topicid, topicname, isbest, onlyimportant, topstatus);

		infoLinearLayout.addView(infoListActivity);
		if (onlyimportant == 1) {
			infoListActivity.setEmptyContentTipText(getEmptyContentTipText());
			emptyView = View.inflate(this, R.layout.view_recommend_empty, null);
			emptyView.setVisibility(View.GONE);
			infoListActivity.weiboFrameLayout.addView(emptyView);
		}

		// Both listeners are attached before loadData, so the first refresh already reaches them.
		infoListActivity
				.setOnthrowOutFirstVisibleItem(myonthrowOutFirstVisibleItem);

		addGestureExit();
		infoListActivity
				.setOnRefreshCompleteListener(myonRefreshCompleteListener);

		infoListActivity.loadData();
	}

	private View getSwitchShowView() {
		ImageView view = new ImageView(this);
		int w = DensityUtil.dip2px(this, 30);
		int h = DensityUtil.dip2px(this, 30);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, h);
		lp.gravity = Gravity.CENTER_VERTICAL;
		lp.rightMargin = DensityUtil.dip2px(this, 15);
		view.setLayoutParams(lp);

		// The view's tag holds the Boolean expanded state, starting as collapsed.
		view.setTag(false);
		view.setImageResource(R.drawable.expand);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap flips the state, swaps the icon and toggles summaries in the list.
				boolean expanded = !(Boolean) v.getTag();
				v.setTag(expanded);
				((ImageView) v).setImageResource(expanded?R.drawable.pull_back:R.drawable.expand);
				infoListActivity.switchShowSummary();
			}
		});
		return view;
	}

	private boolean getAddBtnVisible() {
		return false;
	}

	private String getEmptyContentTipText() {
		return "";
	}

	/**
	 * Sets RESULT_OK before leaving, so the caller's onActivityResult can react.
	 */
	@Override
	public void OnBack(View v) {
		Intent intent = new Intent();
		setResult(RESULT_OK, intent);
		super.OnBack(v);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// 这里作为返回键的判断，同时可以写更多的按键，如音量+-等
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// After a successful post, the list is reloaded from the start.
			if (requestCode == Constants.REQUESTCODE_FOR_INFO) {
				infoListActivity.loadData();
			}
			// Item refresh results are passed on for the list itself to handle.
			if (requestCode == MainActivity.ITEM_REFRESH) {
				infoListActivity.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Opens PostActivity with a brace-delimited string of single-quoted fields: category, the
	 * member's mid and tid, and the login user name and password. It also passes the topic id and
	 * name, and waits for REQUESTCODE_FOR_INFO.
	 */
	class OnClickListenerBtn implements View.OnClickListener {
		public void onClick(View v) {
			Intent intent = new Intent(TopicListActivity.this,
					PostActivity.class);
			StringBuilder parmStr = new StringBuilder();
			parmStr.append("{goActivity:'PostActivity'");
			parmStr.append(",category:'").append(4).append("'");
			parmStr.append(",")
					.append("mid:'")
					.append(getUsersInfoUtil().getMember().mid)
					.append("'");
			parmStr.append(",").append("tid:'")
					.append(getUsersInfoUtil().getMember().tid).append("'");
			parmStr.append(",")
					.append("username:'")
					.append(getUsersInfoUtil().getUserInfo().username)
					.append("'");
			parmStr.append(",")
					.append("password:'")
					.append(getUsersInfoUtil().getUserInfo().password)
					.append("'");
			parmStr.append("}");

			intent.putExtra("parm", parmStr.toString());
			intent.putExtra("topicid", topicid);
			intent.putExtra("topicname", topicname);

			startActivityForResult(intent, Constants.REQUESTCODE_FOR_INFO);
		}
	}

	@Override
	public void finish() {
		super.finish();
		// The exit animation is set after super.finish, so it replaces the default one.
		if (isFromTop == 1) {
			overridePendingTransition(0, R.anim.push_up_out);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
