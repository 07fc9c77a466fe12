/*
 * A timeline list of status entries tied to one schedule id, built on WeixiaoJishiLinerlayout. The
 * constructor turns off scroll speed-up, sets a single zoom-style pull-to-refresh with a header
 * image, and sets the empty-list tip. invokeMethod asks for 20 entries per page for the current
 * user and mLifeScheduleId. LifeAdapter hides the avatar and the name/date row. It labels each
 * entry with its event year, shown only where the year differs from the entry before, and draws a
 * divider where the year differs from the entry after. Tapping an entry opens the detail screen
 * for that entry alone.
 */
package com.elranex.minioa.widget.StatusList;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.JSON;
import com.elranex.minioa.entity.Statuses;
import com.elranex.minioa.entity.StatusesList;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.WeiboDailyDetailActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.Custom.TasksCompletedView;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 生活圈
 */
public class LifeStatusLinerlayout extends WeixiaoJishiLinerlayout {

	private TasksCompletedView mCircleProgressBar;
	private TextView mConentView;
	private TextView mDateView;

	public LifeStatusLinerlayout(Context context) {
		super(context);
		openScrollSpeedUp = false;
		setRefreshType();
		setEmptyContentTipText("没有内容\n点右下角按钮添加");
	}

	protected void setRefreshType() {
		// 设置下拉刷新的样式（两种）
		contentListView.setPullRefreshType(CustomListView.PULL_MODE_SINGLE, CustomListView.PULL_TYPE_ZOOM);

		// 设置下拉刷新的图片资源
		contentListView.setPullZoomImage(R.drawable.show4);
	}

	@Override
	public void showWeiboDetail(int position) {
		// A negative position is ignored. The chosen entry is wrapped in a one-item list, so the
		// detail screen is always opened at index 0.
		if (position < 0)
			return;

		StatusesList list = new StatusesList();
		list.add(listViewAdapter.statuseslist.get(position));

		Bundle b = new Bundle();
		b.putParcelable("list", list);
		b.putInt("pos", 0);

		// The context is cast to Activity, so this layout must be created with an Activity. The
		// result comes back under MainActivity.ITEM_REFRESH.
		Intent intent = new Intent(context, WeiboDailyDetailActivity.class);
		intent.putExtras(b);
		((Activity) context).startActivityForResult(intent, MainActivity.ITEM_REFRESH);
	}

	/**
	 * Maps the ratio complete/total onto five colours; the higher the ratio, the lower the index.
	 * A total of 0 returns the first colour.
	 */
	private String getColorBySchedule(int complete, int total) {
		List<String> colorList = new ArrayList<String>();
		colorList.add("#F07777");
		colorList.add("#FA932F");
		colorList.add("#55B342");
		colorList.add("#46C7D3");
		colorList.add("#5BAFDB");

		if (0 == total) {
			return colorList.get(0);
		}
		// Example: complete 3 and total 10 give 0.3, which falls in (0.2, 0.4] and returns index
		// 3, "#46C7D3". Ratios of exactly 0.2, 0.4, 0.6 or 0.8 fall in the lower band.
		Double schedule = Double.valueOf(complete) / Double.valueOf(total);

		if (schedule >= 0 && schedule <= 0.2) {
			return colorList.get(4);

		} else if (schedule > 0.2 && schedule <= 0.4) {
			return colorList.get(3);

		} else if (schedule > 0.4 && schedule <= 0.6) {

			return colorList.get(2);

		} else if (schedule > 0.6 && schedule <= 0.8) {
			return colorList.get(1);

		} else if (schedule > 0.8) {
			return colorList.get(0);
		}
		// Reached only when the ratio is negative, for example a negative complete with a positive
		// total.
		return null;
	}

	/**
	 * Inflates the header and keeps its progress, content and date views in fields. It sets the
	 * ring colour to the first palette colour, loads the current user's avatar, and attaches the
	 * header to the zoom header.
	 */
	private void addHeadBannerContentView() {
		View view = View.inflate(getContext(), R.layout.view_life_comment_header, null);
		mCircleProgressBar = (TasksCompletedView) FuncUtil.findView(view, R.id.CircleProgressBar);
		mConentView = (TextView) FuncUtil.findView(view, R.id.content);
		mDateView = (TextView) FuncUtil.findView(view, R.id.date);
		mCircleProgressBar.mRingColor = Color.parseColor("#F07777");

		CircleImageView iv = (CircleImageView) view.findViewById(R.id.iv_head);
		iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

			}
		});
		// 显示用户头像
		imageLoader.displayImage(getUsersInfoUtil().getUserInfo().avatar, iv, optionsAvastar);
		contentListView.addPullZoomHeaderAttachView(view);
	}

	@Override
	protected JSON invokeMethod() {
		// The schedule id is sent as a string, and it is still -1 if setLifeScheduleId was never
		// called.
		return MiniOAAPI.getlifeComment(getUsersInfoUtil().getUserInfo().uid, page, String.valueOf(mLifeScheduleId), 20);
	}

	protected int mLifeScheduleId = -1;

	public void setLifeScheduleId(int lifeScheduleId) {
		mLifeScheduleId = lifeScheduleId;
	}

	@Override
	public void setCustomListViewAdapter() {
		// The adapter starts with an empty list, which later pages are added to.
		listViewAdapter = new LifeAdapter();
		listViewAdapter.statuseslist = new ArrayList<Statuses>();
		contentListView.setAdapter(listViewAdapter);
	}

	public class LifeAdapter extends ListViewAdapter {

		@Override
		protected void loadAvatarImage(int position, StatusesItemViewCollection statusView) {
			// The avatar view may be absent from the row, hence the null check; when present it is
			// always hidden.
			if (statusView.userAvatar != null) {
				statusView.userAvatar.setVisibility(View.GONE);
			}
		}

		@Override
		protected void afterGetView(int position, StatusesItemViewCollection statusView) {
			if (statusView.linearDateLayoutView != null) {
				statusView.linearDateLayoutView.setVisibility(View.VISIBLE);
			}
			statusView.firstText.getPaint().setFakeBoldText(true);
			// The year is written on every row, and only its colour changes. Rows that are not the
			// first of their year get a fully transparent colour, so the text takes up space but
			// cannot be seen.
			statusView.firstText.setText(String.valueOf(DateUtil.getYear(statuseslist.get(position).eventdate)));
			statusView.secondText.setText("年");
			// Example: with adjacent years A, A, B, positions 0 and 2 show the label and position
			// 1 is transparent.
			if (isFirstTime2(position)) {
				statusView.firstText.setTextColor(Color.parseColor("#000000"));
				statusView.secondText.setTextColor(Color.parseColor("#000000"));
			} else {
				statusView.firstText.setTextColor(Color.parseColor("#00000000"));
				statusView.secondText.setTextColor(Color.parseColor("#00000000"));
			}
			// With years A, A, B the line is shown at positions 1 and 2: the end of each year run,
			// plus the last row.
			if (isFirstTimeLine(position)) {
				statusView.line.setVisibility(View.VISIBLE);
			} else {
				statusView.line.setVisibility(View.GONE);
			}

			if (statusView.nameDateLinearLayout != null) {
				statusView.nameDateLinearLayout.setVisibility(View.GONE);
			}

		}

		/**
		 * Position 0 is always first. Any other row compares its year with the row above.
		 */
		protected boolean isFirstTime2(int position) {
			if (position == 0) {
				return true;
			}
			Statuses current = statuseslist.get(position);
			Statuses categoryBefore = statuseslist.get(position - 1);
			return DateUtil.getYear(current.eventdate) != DateUtil.getYear(categoryBefore.eventdate);
		}

		/**
		 * The last row always returns true. Any other row compares its year with the row below it,
		 * not above.
		 */
		protected boolean isFirstTimeLine(int position) {
			if (position == statuseslist.size() - 1) {
				return true;
			}
			Statuses current = statuseslist.get(position);
			Statuses categoryBefore = statuseslist.get(position + 1);
			return DateUtil.getYear(current.eventdate) != DateUtil.getYear(categoryBefore.eventdate);
		}

	}

	public void setCircleProgressBarValue(int value, int max) {

	}

	public void setContent(String str) {

	}

	public void setDate(String date) {

	}

}
