/*
 * Shows a team's to-dos one week per page, with a comment list below them, all backed by
 * FmiWeekModel. loadFmiTeam asks the model for the user's team. If it finds one, it installs a
 * 1000-page week pager centred on page 500 and then loads the first page of comments. If the load
 * fails with code 0, the team list opens in create-only mode; its result either reloads the team
 * or closes this screen. New comments come back from EditFmiCommentActivity and are appended to
 * the model. isChange is set when a week fragment reports a finished to-do, and finish passes it
 * back as IsNeedRefresh.
 */
package com.elranex.minioa.ui.todo;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.FmiTeamMember;
import com.elranex.minioa.entity.FmiToDoComment;
import com.elranex.minioa.fragment.fmitodo.FmiTodoWeekFragment;
import com.elranex.minioa.model.param.PostTransmitModel;
import com.elranex.minioa.mvc.model.FmiWeekModel;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.CalendarUtils;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CircleImageView.CircleImageView;
import com.elranex.minioa.widget.CustomListView.CustomListView;

import java.util.Calendar;

public class FmiWeekActivity extends BaseActivity2 {

	private FmiWeekModel mModel;
	private View mProgressbar;
	private View mLoading;
	private ViewPager mViewPager;
	private FragmentAdapter mFragmentAdapter;
	/**
	 * Page count read by FragmentAdapter. It stays 0 until a team is found, so the pager shows no
	 * pages, and becomes 1000 on success.
	 */
	private int DATA_COUNT = 0;
	private View mTip;
	private ImageView mExpandComment;
	/**
	 * Request code for FmiTeamListActivity, used for both the title-bar button and the automatic
	 * create-only launch.
	 */
	private int FMI_TEAMLIT = 1;
	private View addBtn;
	private CommentAdapter mCommentAdapter;
	private CustomListView mCommentListView;

	private ImageView mRefreshComment;
	protected ImageLoader imageLoader;
	protected DisplayImageOptions options;
	private FragmentManager mFragmentManager;
	/**
	 * Set only by mOnFinishToDoListener and returned from finish.
	 */
	private boolean isChange = false;
	private View commentTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_fmi_week);
		iniView();
	}

	private void iniView() {
		setTitleText("行动队");
		addBtn = getTitleBar().getRightBtn();
		// Hidden until the team load ends, either by succeeding or by failing with code 0.
		addBtn.setVisibility(View.GONE);
		addBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(FmiWeekActivity.this,
						FmiTeamListActivity.class);
				intent.putExtra("onlycreate", false);
				startActivityForResult(intent, FMI_TEAMLIT);

			}
		});

		imageLoader = UIHelper.getImageLoader(this);
		options = UIHelper.getUserLogoOption();

		mModel = new FmiWeekModel(this);
		mViewPager = (ViewPager) findView(R.id.viewpager);
		mLoading = findView(R.id.pb_loading);
		mTip = findView(R.id.tip);

		mExpandComment = (ImageView) findView(R.id.expand);
		commentTip = findView(R.id.commenttip);
		mProgressbar = findView(R.id.progressbar);
		mRefreshComment = (ImageView) findView(R.id.refreshcomment);
		// This icon opens the comment editor through addComment; it does not reload the list.
		mRefreshComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				addComment();
			}
		});
		mExpandComment.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				expandComment();

			}
		});

		mFragmentManager = getSupportFragmentManager();

		mViewPager.addOnPageChangeListener(new OnPageChangeListenerImpl());

		mCommentListView = (CustomListView) findView(R.id.commentlistview);

		View footView = new View(this);
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT, DensityUtil.dip2px(FmiWeekActivity.this, 40));
		footView.setLayoutParams(lp);
		// Scrolling to the end of the list fetches the next page of comments; false routes the
		// completion to onLoadMoreComplete.
		mCommentListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loadComment(false);
			}
		});
		mCommentAdapter = new CommentAdapter();
		mCommentListView.setAdapter(mCommentAdapter);

		// Both the pager and the comment list stay empty until this request returns.
		loadFmiTeam();

	}

	/**
	 * Switches the comment panel between the full height of the fmilayout view and 130dp, and
	 * flips the arrow icon to match. For example, if fmilayout is 1200px high and the panel is
	 * 390px (130dp at density 3), a tap sets 1200. The next tap, since 1200 is not below 1200,
	 * sets 390.
	 */
	private void expandComment() {
		View fmiView = findView(R.id.fmilayout);
		int normalHeight = DensityUtil.dip2px(FmiWeekActivity.this, 130);

		int maxHeight = fmiView.getHeight();
		// The height is 0 before layout, and then there is nothing to expand to.
		if (maxHeight == 0) {
			return;
		}
		View view = findView(R.id.commentframelayout);
		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view
				.getLayoutParams();

		LinearLayout.LayoutParams blankLp = (LinearLayout.LayoutParams) findView(
				R.id.blank).getLayoutParams();

		if (layoutParams.height < maxHeight) {
			mExpandComment.setImageResource(R.drawable.arrow_down_3);
			layoutParams.height = maxHeight;

			view.setLayoutParams(layoutParams);
		} else {
			mExpandComment.setImageResource(R.drawable.arrow_up_3);
			layoutParams.height = normalHeight;
			view.setLayoutParams(layoutParams);
		}
	}

	private void addComment() {
		if (mModel.getFmiTeamMember() == null) {
			return;
		}

		Intent transmitIntent = new Intent(this, EditFmiCommentActivity.class);
		PostTransmitModel transmitModel = new PostTransmitModel();

		// Configures a plain text reply editor: the photo, @, title and more buttons are off, and
		// content is capped at 1000 characters.
		transmitModel.isUsePhotoBtn = false;
		transmitModel.isUseAtBtn = false;
		transmitModel.isUseTitleBtn = false;
		transmitModel.isUseMoreBtn = false;
		transmitModel.titleTypeName = "留言";
		transmitModel.isReply = true;
		transmitModel.maxLength = 1000;
		transmitModel.contentHintText = "我来说几句";

		transmitIntent.putExtra("PostTransmitModel", transmitModel);

		transmitIntent.putExtra("todotid", mModel.getFmiTeamMember().todoteamid);
		startActivityForResult(transmitIntent,
				Constants.REQUEST_CODE_FOR_FMI_COMMENT);
	}

	private void loadFmiTeam() {
		// Clears the comments left from a previous load, so a reload does not show the old team's
		// comments.
		if (mModel.getCommentCount() > 0) {
			mModel.clearComment();
			mCommentAdapter.notifyDataSetChanged();
		}
		mModel.loadFmiTeam(new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				mLoading.setVisibility(View.VISIBLE);
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				mLoading.setVisibility(View.GONE);
				// Empties the pager; getItemPosition returning POSITION_NONE makes the adapter
				// drop every page.
				DATA_COUNT = 0;
				if (mFragmentAdapter != null) {
					mFragmentAdapter.notifyDataSetChanged();
				}
				// Code 0 in param.obj opens the team list with onlycreate set; any other error is
				// shown as a toast.
				if (param.obj != null && param.obj instanceof Integer
						&& (Integer) param.obj == 0) {
					addBtn.setVisibility(View.VISIBLE);
					Intent intent = new Intent(FmiWeekActivity.this,
							FmiTeamListActivity.class);
					intent.putExtra("onlycreate", true);
					startActivityForResult(intent, FMI_TEAMLIT);
				} else {
					UIHelper.ToastMessage(FmiWeekActivity.this, param.error);
				}
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {
				addBtn.setVisibility(View.VISIBLE);
				mLoading.setVisibility(View.GONE);
				// A successful reply with no team member shows the tip and leaves the pager with
				// no pages.
				if (mModel.getFmiTeamMember() == null) {
					mTip.setVisibility(View.VISIBLE);
					DATA_COUNT = 0;
					if (mFragmentAdapter != null) {
						mFragmentAdapter.notifyDataSetChanged();
					}
					return;
				}
				mTip.setVisibility(View.GONE);

				DATA_COUNT = 1000;

				// A new adapter is built on every success, so reloading the team rebuilds all week
				// fragments with the new uid and team id.
				mFragmentAdapter = new FragmentAdapter(
						FmiWeekActivity.this.mFragmentManager);
				mViewPager.setAdapter(mFragmentAdapter);
				// Page 500 out of 1000, jumped to without animation, leaves room to swipe both
				// ways.
				int pos = DATA_COUNT / 2;
				mViewPager.setCurrentItem(pos, false);
				loadComment(true);
			}
		});
	}

	/**
	 * The refresh argument only picks which completion call the list gets. finishLoading runs on
	 * success, on error and when there is no team, so the list's loading state always ends.
	 */
	private void loadComment(final boolean refresh) {
		if (mModel.getFmiTeamMember() == null) {
			finishLoading(refresh);
			return;
		}
		mModel.loadComment(new OnOAHttpTaskListener() {

			@Override
			public void OnStart() {
				super.OnStart();
			}

			@Override
			public void onSuccess(OAHttpTaskParam param) {

				finishLoading(refresh);
				mCommentAdapter.notifyDataSetChanged();
			}

			@Override
			public void OnError(OAHttpTaskParam param) {
				super.OnError(param);
				finishLoading(refresh);
				UIHelper.ToastMessage(FmiWeekActivity.this, param.error);
			}
		});
	}

	private void finishLoading(boolean refresh) {
		if (refresh) {
			mCommentListView.onRefreshComplete();
		} else {
			mCommentListView.onLoadMoreComplete();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled results are ignored for both request codes.
		if (resultCode != RESULT_OK) {

			return;
		}
		if (requestCode == Constants.REQUEST_CODE_FOR_FMI_COMMENT) {
			boolean refresh = data
					.getBooleanExtra("NeedRefresh", false);
			if (!refresh) {

				return;
			}
			// The editor sends back the new comment itself, so it is appended locally without
			// another network request.
			FmiToDoComment comment = (FmiToDoComment) data
					.getSerializableExtra("comment");
			mModel.addComment(comment);
			mCommentAdapter.notifyDataSetChanged();
		} else if (requestCode == FMI_TEAMLIT) {
			// Refresh set by the team list resets the title and reloads everything. Otherwise,
			// type 1 closes this screen.
			if (data.getBooleanExtra("Refresh", false)) {
				setTitleText("行动队");
				loadFmiTeam();
			} else {
				int code = data.getIntExtra("type", 0);
				if (code == 1) {
					finish();
				}
			}
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		// Tells the caller whether any to-do was finished while this screen was open.
		intent.putExtra("IsNeedRefresh", isChange);
		setResult(RESULT_OK, intent);
		super.finish();
	}

	class CommentAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Reads the model's list directly, so the list stays in step with addComment,
			// clearComment and paged loads as long as notifyDataSetChanged follows them.
			return mModel.getCommentCount();
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int index, View view, ViewGroup parent) {
			CommentHolder holder = null;
			// Recycled rows keep their CommentHolder in the view tag, so findViewById runs once
			// per row view.
			if (view == null) {
				view = View.inflate(FmiWeekActivity.this,
						R.layout.item_fmi_comment, null);
				holder = new CommentHolder(view);
				view.setTag(holder);
			} else {
				holder = (CommentHolder) view.getTag();
			}
			FmiToDoComment todo = mModel.getComment(index);
			imageLoader.displayImage(todo.userphoto, holder.avatar, options);
			holder.name.setText(FuncUtil.getName(todo.truename));

			String timeText = DateUtil.formatDate2Chinese(todo.adddate);
			holder.date.setText(timeText);
			// Text with no hyphen is drawn in #FF7426 and text with one in #999999, based on the
			// format DateUtil.formatDate2Chinese returns.
			if (!timeText.contains("-")) {
				holder.date.setTextColor(Color.parseColor("#FF7426"));
			} else {
				holder.date.setTextColor(Color.parseColor("#999999"));
			}
			UIHelper.addTextSpan(holder.content, FmiWeekActivity.this,
					todo.content);

			return view;
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
			// Every data change also shows the empty tip when the count is 0 and hides it
			// otherwise.
			commentTip.setVisibility(getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	class CommentHolder {
		private CircleImageView avatar;
		private TextView name;
		private TextView date;
		private TextView content;

		private void assignViews(View v) {
			avatar = (CircleImageView) v.findViewById(R.id.avatar);
			name = (TextView) v.findViewById(R.id.name);
			date = (TextView) v.findViewById(R.id.date);
			content = (TextView) v.findViewById(R.id.content);
		}

		public CommentHolder(View view) {
			assignViews(view);
		}
	}

	class OnPageChangeListenerImpl implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int position) {
			Calendar calendar = CalendarUtils.getSelectWeekCalendar(position);
			// shift to the Thursday of the selected week; its Monday is 6 days before a Sunday, as
			// the week's pages count it
			calendar.add(Calendar.DAY_OF_MONTH, DateUtil.daysToMonday(calendar) + 3);
			// Calendar.MONTH counts from 0, so a value of 0 is written as month 1.
			String timeText = calendar.get(Calendar.YEAR) + "年"
					+ (calendar.get(Calendar.MONTH) + 1) + "月";
			;
			FmiTeamMember member = mModel.getFmiTeamMember();
			if (member != null) {
				// Adds the team name in front of the month when a team is loaded.
				timeText = member.fmiteamname + "-" + timeText;
			}

			setTitleText(timeText);

		}

	}

	public class FragmentAdapter extends FragmentStatePagerAdapter {

		public FragmentAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getItemPosition(Object object) {
			// Marks every page as changed, so notifyDataSetChanged rebuilds all pages, including
			// when DATA_COUNT falls to 0.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			FmiTodoWeekFragment fragment = (FmiTodoWeekFragment) super
					.instantiateItem(container, position);

			return fragment;
		}

		@Override
		public Fragment getItem(int position) {
			// Each page gets the week CalendarUtils maps to its position, plus the model's uid and
			// team id at build time.
			FmiTodoWeekFragment fragment = FmiTodoWeekFragment.instantiate(
					CalendarUtils.getSelectWeekCalendar(position),
					mModel.getUid(), mModel.getFmiTid());
			// Lets any week page set isChange when a to-do is finished.
			fragment.setOnFinishToDoListener(mOnFinishToDoListener);
			return fragment;
		}

		@Override
		public int getCount() {
			return DATA_COUNT;
		}
	}

	private FmiTodoWeekFragment.OnFinishToDoListener mOnFinishToDoListener = new FmiTodoWeekFragment.OnFinishToDoListener() {

		@Override
		public void onFinish() {
			isChange = true;
		}
	};

	private void joinTeamGuide() {

	}
}
