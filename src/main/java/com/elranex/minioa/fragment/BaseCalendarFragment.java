/*
 * Shows a month calendar inside a ViewPager whose 2000 pages start at the middle one, and fills
 * each day with schedule items fetched from a named API. Three ViewPageItem grids are recycled by
 * position % 3. instantiateItemView moves one into the pager and calls setPosition, which derives
 * the grid's month from the shared calendar by comparing the position with currentPage, lays out
 * 42 day cells and starts a network load. OnPageSelected shifts calendar by one month and then
 * updates currentPage, so the two fields together decide which month a page shows. Loaded items
 * are drawn as up to four colored bars per day, and taps on days go to the registered listeners.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.model.CalenderMonthModel;
import com.elranex.minioa.net.NetError;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.CornerTextView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class BaseCalendarFragment extends Fragment
{
	/**
	 * Argument keys written by bundleData and read back in initData.
	 */
	protected static final String PARAM_UID = "uid";
	protected static final String PARAM_REQUESTPARAMS = "RequestParams";
	protected static final String PARAM_APINAME = "apiName";
	protected static final String PARAM_CURRENTCAL = "currentCal";

	public interface OnClickDetailOfDayListener
	{
		void onClickDetailOfDay(View view, int uid, Date date, List<CalenderItemBaseInfo> items, int position);
	}

	public interface OnClickNothingOfDayListener
	{
		void onClickNothingOfDay(View view, int uid, Date date, int position);
	}

	public interface OnGetNetDataListener
	{
		void onLoading();

		void onError(NetError error);

		CalenderMonthModel onSuccess(String content);
	}

	public interface OnCalendarChangedListener
	{
		void onCalendarChanged(int index, Calendar calendar);
	}

	public interface OnLoadCalendarDataListener
	{
		void OnFailed(String msg); // 只数据加载失败回调
	}

	public void setOnLoadCalendarDataListener(OnLoadCalendarDataListener l)
	{
		mOnLoadCalendarDataListener = l;
	}

	protected ViewPager mViewPager;
	protected CalenderPagerAdapter mAdapter;

	protected Calendar calendar;

	protected Context mContext;
	protected LayoutInflater mInflater;

	protected OnClickDetailOfDayListener mOnClickDetailOfDayListener;
	protected OnClickNothingOfDayListener mOnClickNothingDayListener;
	protected OnGetNetDataListener mOnGetNetDataListener;
	protected OnCalendarChangedListener mOnCalendarChangedListener;
	protected OnLoadCalendarDataListener mOnLoadCalendarDataListener;

	protected int mUid;
	protected RequestParams mRequestParams;
	protected String mApiName;

	/**
	 * Page count for the pager. Starting at the middle page leaves about 1000 months, over 83
	 * years, of swiping in each direction. currentPage tracks the page whose month equals
	 * calendar.
	 */
	protected int mTotalPage = 2000;
	protected int currentPage = mTotalPage / 2;
	protected boolean mIsShowProgressBar = true;

	/**
	 * Number of item bars per day cell. updatePerItemView always adds exactly this many children,
	 * with blank ones filling unused slots.
	 */
	protected int MAX_PER_CHILD_VIEW_COUNT = 4;
	protected View mMainView;
	protected List<ViewPageItem> mViewPageItemList = new ArrayList<ViewPageItem>();
	/**
	 * Shared by every instance. updatePerItemView takes the first four by slot index for newly
	 * shown items. It takes the last four as alternates when a new item would match the color of
	 * the item in the same slot on the previous day.
	 */
	protected static List<Integer> colorList = new ArrayList<Integer>();

	static
	{
		// 35c2d1
		colorList.add(Color.rgb(53, 194, 209));
		// f5c700
		colorList.add(Color.rgb(245, 199, 0));
		// ff8c9d
		colorList.add(Color.rgb(255, 140, 157));
		// 76aeaf
		colorList.add(Color.rgb(118, 174, 175));
		// 95a57c
		colorList.add(Color.rgb(149, 165, 124));
		// 2a6d82
		colorList.add(Color.rgb(42, 109, 130));
		// 405980
		colorList.add(Color.rgb(64, 89, 128));
		// bf8686
		colorList.add(Color.rgb(191, 134, 134));
	}

	protected boolean isHighlightCurrentMonth = true;
	/**
	 * Days fetched before the first grid date. loadData trims the same number of entries from the
	 * start of the response, so these days are requested but never drawn.
	 */
	protected int MORE_COUNT = 9;
	protected String mStartDateKey = "begindate";
	protected String mendDateKey = "enddate";

	public static List<Integer> getColorList()
	{
		// Returns the static list itself, so any change made through it affects every calendar.
		return colorList;
	}

	public static BaseCalendarFragment newInstance(int uid, String apiName, RequestParams rp)
	{
		BaseCalendarFragment fragment = new BaseCalendarFragment();
		// Uses the form without a starting calendar, so initData keeps the current month on the
		// middle page.
		Bundle mBundle = bundleData(uid, apiName, rp);
		fragment.setArguments(mBundle);

		return fragment;
	}

	protected static Bundle bundleData(int uid, String apiName, RequestParams rp)
	{
		Bundle mBundle = new Bundle();
		{
			mBundle.putInt(PARAM_UID, uid);
			mBundle.putString(PARAM_APINAME, apiName);
			mBundle.putSerializable(PARAM_REQUESTPARAMS, rp);
		}
		return mBundle;
	}

	protected static Bundle bundleData(int uid, String apiName, Calendar currentCal, RequestParams rp)
	{
		// Also stores the month to open on. initData then offsets currentPage from the middle page
		// by the value DateUtil.differenceDates reports between that calendar and now.
		Bundle mBundle = new Bundle();
		{
			mBundle.putInt(PARAM_UID, uid);
			mBundle.putString(PARAM_APINAME, apiName);
			mBundle.putSerializable(PARAM_REQUESTPARAMS, rp);
			mBundle.putSerializable(PARAM_CURRENTCAL, currentCal);
		}
		return mBundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// initData runs here, before onCreateView, because initView and the page items need
		// mInflater, calendar and currentPage.
		initData();
	}

	protected void initData()
	{
		// mContext and mInflater come from the hosting activity and are used later by every
		// ViewPageItem.
		mInflater = LayoutInflater.from(mContext = getActivity());
		calendar = Calendar.getInstance();
		mAdapter = new CalenderPagerAdapter();

		Bundle bundle = getArguments();
		// Without arguments, mUid, mApiName and mRequestParams keep their defaults. loadData calls
		// mRequestParams.Clone(), so the RequestParams argument has to be present.
		if (bundle != null)
		{
			mUid = bundle.getInt(PARAM_UID);
			mApiName = bundle.getString(PARAM_APINAME);
			mRequestParams = (RequestParams) bundle.getSerializable(PARAM_REQUESTPARAMS);
			Serializable cal = bundle.getSerializable(PARAM_CURRENTCAL);
			if (cal != null)
			{
				calendar = (Calendar) cal;
				Date dateBegin = new Date();
				int betweenDays = DateUtil.differenceDates(calendar.getTime(), dateBegin, false);
				// Only currentPage moves here. calendar holds the supplied month, so the first
				// page shown is that month.
				currentPage = (mTotalPage / 2) + betweenDays;
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mMainView = inflater.inflate(R.layout.fragment_base_calendar, container, false);

		// The three items must exist before initView sets the adapter, since the adapter takes
		// them from this list by position % 3.
		iniPageItem();
		initView(mMainView);
		return mMainView;
	}

	protected void iniPageItem()
	{
		// Three items are enough because, with the default offscreen limit of one, the pager keeps
		// at most the current page and its two neighbours. Consecutive positions give different
		// remainders mod 3.
		mViewPageItemList.add(new ViewPageItem(getActivity()));
		mViewPageItemList.add(new ViewPageItem(getActivity()));
		mViewPageItemList.add(new ViewPageItem(getActivity()));
	}

	protected void initView(View parentView)
	{
		// Fires the calendar listener once for the initial month, before any page is selected.
		onCalendarChanged(currentPage, calendar);

		mViewPager = FuncUtil.<ViewPager> findView(parentView, R.id.monthViewPager);
		mViewPager.addOnPageChangeListener(new OnPageChangeLis());
		mViewPager.setAdapter(mAdapter);
		// Jumping straight to currentPage makes the adapter build that page and its neighbours.
		// Each of them resolves its month against calendar in setDate.
		mViewPager.setCurrentItem(currentPage);
	}

	protected class CalenderPagerAdapter extends PagerAdapter
	{

		/**
		 * Views are never removed here. instantiateItemView detaches a recycled item from its
		 * parent before adding it again, so a view left attached is simply moved when reused.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public int getCount()
		{
			return mTotalPage;
		}

		@Override
		public boolean isViewFromObject(View view, Object obj)
		{
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return instantiateItemView(container, position);
		}
	}

	private void checkViewParent(View view)
	{
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null)
		{
			parent.removeView(view);
		}
	}

	protected void setIsShowProgressBar(boolean isShow)
	{
		mIsShowProgressBar = isShow;
	}

	protected int getCurrentPage()
	{
		return currentPage;
	}

	/**
	 * One month grid of 6 rows by 7 columns. The per-cell lists below are filled in row-major
	 * order, so cell index i is row i / 7 and column i % 7. The same index addresses mListDate and
	 * the day entries of monthModel.
	 */
	@SuppressWarnings("serial")
	protected class ViewPageItem extends FrameLayout
	{
		protected View mContentView;

		protected ProgressBar mProgressBar;
		protected LinearLayout riliLayout;

		protected Calendar thisCurentCal;
		protected CalenderMonthModel monthModel;

		protected TextView mHeaderTextView;
		protected TextView mFooterTextView;

		protected TextView mHeaderMonthTV;
		protected TextView mFooterMonthTV;

		protected View mHeaderView;
		protected View mFooterView;

		/**
		 * One date per cell. setDate overwrites all 42 before anything reads them.
		 */
		protected List<Date> mListDate = new ArrayList<Date>(Collections.nCopies(42, new Date()));

		/**
		 * Indices of day 1 and of the month's last day within the 42 cells, both set by setDate.
		 */
		protected int mCurrentMonthDateStartIndex = -1;
		protected int mCurrentMonthDateEndIndex = -1;
		/**
		 * Incremented by each loadData call. A response whose captured number no longer matches is
		 * dropped, so only the latest request for this grid is applied.
		 */
		protected int mLoadSeq = 0;

		protected List<TextView> dateTextList = new ArrayList<TextView>();
		protected List<TextView> festivalTextList = new ArrayList<TextView>();
		protected List<LinearLayout> layoutList = new ArrayList<LinearLayout>();
		protected List<LinearLayout> contentLayoutList = new ArrayList<LinearLayout>();

		private int rowCount = 6;
		private int colCount = 7;

		/**
		 * showedIds and itemColor record which item ids have already been drawn in this grid and
		 * in which color. setDataToView clears both before each pass, so colors restart on every
		 * load.
		 */
		protected List<Integer> showedIds = new ArrayList<Integer>();
		protected SparseIntArray itemColor = new SparseIntArray();

		public ViewPageItem(Context context)
		{
			super(context);
			iniView();
		}

		public ViewPageItem(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);

			iniView();
		}

		public ViewPageItem(Context context, AttributeSet attrs, int defStyle)
		{
			super(context, attrs, defStyle);

			iniView();
		}

		protected void iniView()
		{
			// The layout comes from getViewResrouce, so subclasses can supply a different grid
			// layout that uses the same ids.
			mContentView = mInflater.inflate(getViewResrouce(), null, false);
			LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			addView(mContentView, lp);

			mProgressBar = FuncUtil.<ProgressBar> findView(mContentView, R.id.pb_loading);
			riliLayout = FuncUtil.<LinearLayout> findView(mContentView, R.id.rililayout);

			mHeaderTextView = FuncUtil.<TextView> findView(mContentView, R.id.itemheader);
			mFooterTextView = FuncUtil.<TextView> findView(mContentView, R.id.itemfooter);

			mHeaderMonthTV = FuncUtil.<TextView> findView(mContentView, R.id.monthqp);
			mFooterMonthTV = FuncUtil.<TextView> findView(mContentView, R.id.monthcg);

			mHeaderView = FuncUtil.<View> findView(mContentView, R.id.itemheaderview);
			mFooterView = FuncUtil.<View> findView(mContentView, R.id.itemfooterview);
			mHeaderView.setVisibility(getQPCGVisible());
			mFooterView.setVisibility(getQPCGVisible());

			setItemViewBG(riliLayout);

			// Rows row0 to row5 are visited top to bottom, and inside each row columns col0 to
			// col6 left to right. This fixes the row-major cell order that all the lists depend
			// on.
			LinearLayout rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row0);
			iniWeekView(rowLayout);

			rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row1);
			iniWeekView(rowLayout);

			rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row2);
			iniWeekView(rowLayout);

			rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row3);
			iniWeekView(rowLayout);

			rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row4);
			iniWeekView(rowLayout);

			rowLayout = FuncUtil.<LinearLayout> findView(riliLayout, R.id.row5);
			iniWeekView(rowLayout);
		}

		private void iniWeekView(LinearLayout rowLayout)
		{
			LinearLayout dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col0);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col1);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col2);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col3);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col4);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col5);
			iniDayView(dayLayout);

			dayLayout = FuncUtil.<LinearLayout> findView(rowLayout, R.id.col6);
			iniDayView(dayLayout);
		}

		private void iniDayView(LinearLayout dayLayout)
		{
			// Each call appends one cell to all four lists, keeping them the same length and
			// index-aligned.
			layoutList.add(dayLayout);
			TextView dateView = FuncUtil.<TextView> findView(dayLayout, R.id.date);
			dateTextList.add(dateView);

			TextView festivalTv = FuncUtil.<TextView> findView(dayLayout, R.id.festival);
			festivalTextList.add(festivalTv);

			LinearLayout contentLayout = FuncUtil.<LinearLayout> findView(dayLayout, R.id.contentlayout);
			contentLayoutList.add(contentLayout);
		}

		/**
		 * Computes the month for a pager position and writes the 42 cell dates and labels. Only
		 * the sign of position minus currentPage matters, so a position is assumed to sit next to
		 * the current page. Example: with currentPage 1001 after one swipe forward, position 1002
		 * gives calendar plus one month and 1000 gives calendar minus one.
		 */
		private void setDate(int position)
		{
			Calendar cal = (Calendar) calendar.clone();

			if (position < currentPage)
			{
				cal.add(Calendar.MONTH, -1);
			}

			if (position > currentPage)
			{
				cal.add(Calendar.MONTH, 1);
			}

			thisCurentCal = (Calendar) cal.clone();

			// 存储系统当前日期
			int dateNow = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
			int monthNow = Calendar.getInstance().get(Calendar.MONTH);
			int yearNow = Calendar.getInstance().get(Calendar.YEAR);

			boolean isThisMonth = false;
			boolean isThisYear = false;

			// Together with dateNow, these flags decide whether a cell gets the today highlight
			// below; day, month and year must all match.
			if (cal.get(Calendar.MONTH) == monthNow)
			{
				isThisMonth = true;
			}

			if (cal.get(Calendar.YEAR) == yearNow)
			{
				isThisYear = true;
			}

			// 上个月的最后一天
			Calendar startDateCal = (Calendar) cal.clone();
			// Day 0 makes the lenient Calendar roll back to the last day of the previous month.
			startDateCal.set(Calendar.DAY_OF_MONTH, 0);

			// 上个月最后一天是星期几 1: 星期日 2:星期一 3:星期二....7：星期六
			int weekDayFirstDay = startDateCal.get(Calendar.DAY_OF_WEEK);

			// 这个月的天数
			int daysInThisMonth = cal.getActualMaximum(Calendar.DATE);

			// 前一个月的天数
			Calendar preparecal = (Calendar) cal.clone();
			// preparecal is moved into the previous month once; after that only its day field
			// changes, counting back from the last day.
			preparecal.add(Calendar.MONTH, -1);
			int daysInPreMonth = preparecal.getActualMaximum(Calendar.DATE);

			// 前一个月
			for (int i = weekDayFirstDay - 2; i >= 0; i--)
			{
				preparecal.set(Calendar.DAY_OF_MONTH, daysInPreMonth);
				Date dd = preparecal.getTime();
				mListDate.set(i, dd);
				// Days outside the month keep their dates and tags but show no number, in grey.
				dateTextList.get(i).setText("");
				dateTextList.get(i).setTextColor(Color.parseColor("#AAAAAA"));
				// tag_first holds the cell's Date, and tag_second holds which month the cell
				// belongs to.
				dateTextList.get(i).setTag(R.id.tag_first, dd);
				dateTextList.get(i).setTag(R.id.tag_second, "preMonth");
				// The description is a year-month-day string with unpadded month and day.
				// OnClickListenerSee parses it back with DateUtil.formatShortDate.
				dateTextList.get(i).setContentDescription(preparecal.get(Calendar.YEAR) + "-" + (preparecal.get(Calendar.MONTH) + 1) + "-" + daysInPreMonth);
				dateTextList.get(i).setBackgroundColor(Color.TRANSPARENT);
				daysInPreMonth--;
			}

			// 当前月
			Calendar tmpCal = (Calendar) cal.clone();
			// Columns start on Monday, and day 1 lands at index weekDayFirstDay - 1. Example: a
			// month whose day 1 is a Wednesday follows a Tuesday (3), so day 1 goes to index 2 and
			// cells 1 and 0 hold the previous month's last two days. A month starting on Monday
			// follows a Sunday (1) and has no previous-month cells.
			mCurrentMonthDateStartIndex = weekDayFirstDay - 1;
			// Inclusive. For a 31-day month starting on Sunday, the last day sits at 6 + 30 = 36,
			// so six rows are always enough.
			mCurrentMonthDateEndIndex = weekDayFirstDay - 1 + daysInThisMonth - 1;
			for (int i = weekDayFirstDay - 1, n = 1; i < weekDayFirstDay - 1 + daysInThisMonth; i++, n++)
			{
				tmpCal.set(Calendar.DAY_OF_MONTH, n);
				Date d = tmpCal.getTime();
				mListDate.set(i, d);
				dateTextList.get(i).setText(String.valueOf(n));
				dateTextList.get(i).setTag(R.id.tag_first, d);
				dateTextList.get(i).setTag(R.id.tag_second, "thisMonth");
				dateTextList.get(i).setContentDescription(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-" + n);

				// Only today's cell gets white text on the circle_4 background. All other in-month
				// days take getCurrentMonthDateColor.
				if (n == dateNow && isThisMonth && isThisYear)
				{
					// 当前日期突出显示
					dateTextList.get(i).setTextColor(Color.WHITE);
					dateTextList.get(i).setBackgroundResource(R.drawable.circle_4);

				}
				else
				{
					dateTextList.get(i).setTextColor(getCurrentMonthDateColor());
					dateTextList.get(i).setBackgroundColor(Color.TRANSPARENT);
				}
			}

			// 后一个月
			Calendar nextCal = (Calendar) cal.clone();
			nextCal.add(Calendar.MONTH, 1);

			// Fills every remaining cell up to index 41 with next month's days, counting k from 1.
			for (int i = weekDayFirstDay - 1 + daysInThisMonth, k = 1; i < dateTextList.size(); i++, k++)
			{
				nextCal.set(Calendar.DAY_OF_MONTH, k);
				Date dt = nextCal.getTime();
				mListDate.set(i, dt);
				dateTextList.get(i).setTag(R.id.tag_first, dt);
				dateTextList.get(i).setTag(R.id.tag_second, "nextMonth");
				dateTextList.get(i).setContentDescription(nextCal.get(Calendar.YEAR) + "-" + (nextCal.get(Calendar.MONTH) + 1) + "-" + k);

				dateTextList.get(i).setText("");
				dateTextList.get(i).setTextColor(Color.parseColor("#AAAAAA"));
				dateTextList.get(i).setBackgroundColor(Color.TRANSPARENT);
			}

			// The grid layout carries its month Calendar as a tag.
			riliLayout.setTag(cal);
		}

		/**
		 * Reloads items for the dates already in the grid, without recomputing the month.
		 */
		public void refresh()
		{
			loadData();
		}

		protected int getCurrentMonthDateColor()
		{
			return Color.parseColor("#666666");
		}

		protected int getCurrentMonth()
		{
			// One-based month of this grid. thisCurentCal is set only by setDate, so setPosition
			// must have run first.
			return thisCurentCal.get(Calendar.MONTH) + 1;
		}

		protected void resetLayout()
		{
			final int curmonth = getCurrentMonth();
			for (int i = 0; i < layoutList.size(); i++)
			{
				contentLayoutList.get(i).removeAllViews();

				// m is the row and n the column. The two steps for n give i % 7; for example, i =
				// 13 gives 14 % 7 = 0, which then becomes 6.
				int m = (int) Math.floor(i / colCount);
				int n = (i + 1) % colCount;
				// 列下标
				n = n == 0 ? colCount - 1 : n - 1;

				// Each cell's border drawable depends on its position and on which of its
				// neighbours belong to the month; see getItemCellBg.
				layoutList.get(i).setBackgroundResource(getItemCellBg(curmonth, rowCount, colCount, m, n, mListDate));
				festivalTextList.get(i).setText("");
			}

			// The header and footer labels show the month number followed by 月.
			mHeaderMonthTV.setText(curmonth + "月");
			mFooterMonthTV.setText(curmonth + "月");
		}

		/**
		 * Order matters. setDate fills thisCurentCal and mListDate, resetLayout reads both to
		 * clear cells and pick borders, and loadData reads mListDate for the request range.
		 */
		public void setPosition(int position)
		{
			setDate(position);
			resetLayout();
			loadData();
		}

		protected void loadData()
		{

			// The range runs from MORE_COUNT days before the first cell to the last cell. With 42
			// cells and MORE_COUNT 9, the request covers 51 days.
			Date startDate = mListDate.get(0);
			Date endDate = mListDate.get(mListDate.size() - 1);
			Calendar cal = Calendar.getInstance();
			cal.setTime(startDate);
			cal.add(Calendar.DAY_OF_MONTH, 0 - MORE_COUNT);
			startDate = cal.getTime();

			// The date keys are added to the result of Clone(), not to mRequestParams, and both
			// dates go through DateUtil.toShortDateString.
			final RequestParams rp = mRequestParams.Clone();
			rp.add(mStartDateKey, DateUtil.toShortDateString(startDate));
			rp.add(mendDateKey, DateUtil.toShortDateString(endDate));
			// The number is captured before the request so the callback can tell whether a newer
			// load for this grid has started since.
			final int seq = ++mLoadSeq;

			new OAHttpTask()
			{
				@Override
				protected void onPostExecute(Object param)
				{
					// A stale response returns before touching the progress bar, leaving it to the
					// newer request.
					if (seq != mLoadSeq)
					{
						return;
					}
					mProgressBar.setVisibility(View.GONE);
					OAHttpTaskParam taskParam = (OAHttpTaskParam) param;
					// Errors go to the OnLoadCalendarDataListener when one is set; only otherwise
					// is a toast shown.
					if (taskParam.code == OnOAHttpTaskListener.STATE_ERROR)
					{
						if (mOnLoadCalendarDataListener != null)
						{
							mOnLoadCalendarDataListener.OnFailed(taskParam.error);
						}
						else
						{
							ToastUtils.showMessage(getActivity(), taskParam.error);
						}
					}
					else
					{
						try
						{
							// 去掉为前一段日期多取的数据
							monthModel = (CalenderMonthModel) taskParam.obj;
							// After MORE_COUNT entries are dropped, entry i matches grid cell i,
							// as long as the response holds one entry per requested day. A shorter
							// or missing list throws and is reported by the catch below as a load
							// failure.
							monthModel.calenderItemInfoList = new ArrayList<>(monthModel.calenderItemInfoList.subList(MORE_COUNT, monthModel.calenderItemInfoList.size()));

							setDataToView();
						}
						catch (Exception e)
						{
							if (mOnLoadCalendarDataListener != null)
							{
								mOnLoadCalendarDataListener.OnFailed("数据加载失败");
							}
							else
							{
								ToastUtils.showMessage(getActivity(), "数据加载失败");
							}
						}
					}

				}

				@Override
				protected void onPreExecute()
				{
					// setIsShowProgressBar can turn the progress bar off, but the onLoading
					// callback fires either way.
					if (mIsShowProgressBar)
					{
						mProgressBar.setVisibility(View.VISIBLE);
					}
					if (mOnGetNetDataListener != null)
					{
						mOnGetNetDataListener.onLoading();
					}
				}

				@Override
				public OAHttpTaskParam run()
				{
					OAHttpTaskParam param = new OAHttpTaskParam();
					// The result travels in param.obj and is handed to monthModel in onPostExecute;
					// a null result or a result that is not isSuc() turns into an error param, so
					// the success branch only runs with a non-null model.
					CalenderMonthModel result = MiniOAAPI.startRequest(mApiName, rp, CalenderMonthModel.class);
					if (result == null)
					{
						param = OAHttpTaskParam.CreateErrorParam("网络错误");
					}
					else
					{
						if (!result.isSuc())
						{
							param = OAHttpTaskParam.CreateErrorParam(result.error);
						}
					}
					param.obj = result;

					return param;
				}
			}.exec();

		}

		/**
		 * Draws cell i from monthModel and returns true only when the cell is in this month and
		 * has at least one item. Out-of-month cells get the getNoCurrentMonthCliclListener
		 * listener. In-month cells without items keep OnClickListenerNew, and cells with items end
		 * up with OnClickListenerSee.
		 */
		@SuppressWarnings("deprecation")
		protected boolean updatePerItemView(int i)
		{
			final LinearLayout mAllItemLayout = layoutList.get(i);
			LinearLayout itemLayout = contentLayoutList.get(i);
			// Children from the previous draw are cleared first, because the same cell views are
			// reused for every month and every reload.
			itemLayout.removeAllViews();
			Date curDate = mListDate.get(i);

			if (!isCurrentMonthMonth(curDate))
			{
				// In the base class this listener is null, which removes any listener left from
				// the month this cell showed before.
				mAllItemLayout.setOnClickListener(getNoCurrentMonthCliclListener());
				return false;
			}

			// 显示节日
			String fastTV = monthModel.calenderItemInfoList.get(i).festival;
			// Null or empty festival text clears the label.
			if (StringUtils.IsNullOrEmpty(fastTV))
			{
				fastTV = "";
			}
			festivalTextList.get(i).setText(fastTV);
			mAllItemLayout.setOnClickListener(new OnClickListenerNew(i, curDate));

			List<CalenderItemBaseInfo> mCalenderItemBaseInfoList = monthModel.calenderItemInfoList.get(i).calenderItemBaseInfoList;
			if (ListUtils.getSize(mCalenderItemBaseInfoList) == 0)
				return false;

			// Every bar gets equal weight, so the four slots split the cell height evenly whether
			// or not they hold an item.
			LinearLayout.LayoutParams childLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			for (int j = 0; j < MAX_PER_CHILD_VIEW_COUNT; j++)
			{
				// 每天最多显示MAX_PER_CHILD_VIEW_COUNT条
				final CornerTextView childView = new CornerTextView(mContext);
				childView.setTextSize(10);
				childView.setSingleLine();
				childView.setTextColor(Color.WHITE);
				childView.setGravity(Gravity.CENTER_VERTICAL);
				// 可能不在当前月，但是也有数据，所以要根据数据来处理
				int id = (j < ListUtils.getSize(mCalenderItemBaseInfoList)) ? mCalenderItemBaseInfoList.get(j).id : 0;
				// Out-of-month cells returned earlier, so by this point the expression is true for
				// any id. The branch below therefore runs for each slot whose item id is not 0,
				// and id 0 marks an empty slot.
				boolean isNotInCurrentMonth = (id == 0) || (id != 0 && isCurrentMonthMonth(curDate));
				if (id != 0 && isNotInCurrentMonth)
				{
					boolean isHasShowed = isIdShowes(id, showedIds);
					int bgcolor;
					if (isHasShowed)
					{
						// An item continuing from an earlier day keeps the color it was first
						// drawn with.
						bgcolor = itemColor.get(id);
					}
					else
					{
						bgcolor = colorList.get(j % 4);
					}
					// 与前一天同位置的条目错开颜色
					if (!isHasShowed && i != 0)
					{
						List<CalenderItemBaseInfo> mCalenderItemBaseInfoList2 = monthModel.calenderItemInfoList.get(i - 1).calenderItemBaseInfoList;
						int count = ListUtils.getSize(mCalenderItemBaseInfoList2);
						if (count > 0)
						{
							if ((j < count))
							{
								int preRowID = mCalenderItemBaseInfoList2.get(j).id;
								if (preRowID != 0)
								{
									// Example for slot 1: the candidate is colorList[5]. If the
									// previous day's slot-1 item was stored with colorList[5], the
									// new item falls back to colorList[1]. An id missing from
									// itemColor reads as 0 and never matches.
									int preBgColor = itemColor.get(preRowID);
									bgcolor = colorList.get(j % 4 + 4);
									bgcolor = preBgColor == bgcolor ? colorList.get(j % 4) : bgcolor;
								}
							}
						}
					}

					CalenderItemBaseInfo mCalenderItemBaseInfo = mCalenderItemBaseInfoList.get(j);

					// 只有第一次显示的元素才有左角
					boolean left = false;
					// True on the item's last day, when ordinal equals duration. The statement
					// after the icon block also sets it when the next day falls outside this
					// month.
					boolean right = mCalenderItemBaseInfo.ordinal == mCalenderItemBaseInfo.duration;

					// 环形，分享出去，分享进来，绘制一个小标记
					if (!isHasShowed)
					{
						// The checks run in order, so a type 2 or 21 item shows only the loop icon
						// even if it is also shared. Icons appear only on an item's first drawn
						// day.
						if (mCalenderItemBaseInfo.type == 2 || mCalenderItemBaseInfo.type == 21)
						{
							Drawable childDrawable = mContext.getResources().getDrawable(R.drawable.loop);
							// / 这一步必须要做,否则不会显示.
							childDrawable.setBounds(0, 0, childDrawable.getMinimumWidth(), childDrawable.getMinimumHeight());
							childView.setCompoundDrawables(childDrawable, null, null, null);
						}
						else if (mCalenderItemBaseInfo.sharecount > 0)
						{
							Drawable childDrawable = mContext.getResources().getDrawable(R.drawable.share_out);
							// / 这一步必须要做,否则不会显示.
							childDrawable.setBounds(0, 0, childDrawable.getMinimumWidth(), childDrawable.getMinimumHeight());
							childView.setCompoundDrawables(childDrawable, null, null, null);
						}
						else if (mCalenderItemBaseInfo.orgid > 0)
						{
							Drawable childDrawable = mContext.getResources().getDrawable(R.drawable.share_other);
							// / 这一步必须要做,否则不会显示.
							childDrawable.setBounds(0, 0, childDrawable.getMinimumWidth(), childDrawable.getMinimumHeight());
							childView.setCompoundDrawables(childDrawable, null, null, null);
						}

						left = true;
					}

					right = right || !isCurrentMonthMonth(DateUtil.nextDay(curDate, 1));

					// A bar with neither end flagged gets a plain background. Otherwise
					// CornerTextView.drawCorner receives which ends to mark, the value 8 and the
					// color.
					if (left || right)
					{
						childView.drawCorner(left, right, 8, bgcolor);
					}
					else
					{
						childView.setBackgroundColor(bgcolor);
					}
					// Screen width divided by 7 approximates one column's width for the character
					// budget below.
					WindowManager wm = (WindowManager) this.getContext().getSystemService(Context.WINDOW_SERVICE);
					int width = wm.getDefaultDisplay().getWidth();

					// Average character width of the title in this view's paint. An empty title
					// gives 0, which also makes maxTitleLength 0. Example: a screen 1080 wide
					// gives columns of 154, and 30-wide characters allow 5 characters per day.
					int columnWidth = mCalenderItemBaseInfo.content.length() == 0 ? 0 : (int) childView.getPaint().measureText(mCalenderItemBaseInfo.content) / mCalenderItemBaseInfo.content.length();
					// 最多显示这些字
					int maxTitleLength = columnWidth == 0 ? 0 : width / 7 / columnWidth;

					if (!isHasShowed)
					{
						// A multi-day title at least one budget long is cut at the budget, so its
						// next characters continue on following days. Otherwise the whole title is
						// shown with an end ellipsis.
						if (mCalenderItemBaseInfo.content.length() >= maxTitleLength && mCalenderItemBaseInfo.duration > 1)
						{
							childView.setText(mCalenderItemBaseInfo.content.substring(0, maxTitleLength));
						}
						else
						{
							childView.setEllipsize(TextUtils.TruncateAt.END);
							childView.setText(mCalenderItemBaseInfo.content);
						}

						// Recording the id and color here is what sends later days of the same
						// item into the continuation branch.
						showedIds.add(id);
						itemColor.put(id, bgcolor);
					}
					else
					{
						int len = mCalenderItemBaseInfo.content.length();
						// Continuation days take the next slice of the title. With a budget of 5,
						// day 2 shows characters 5 to 9, and day 3 shows from 10 to the end,
						// ellipsized, while characters remain. From day 4 on no text is set.
						int startIndex = (int) (mCalenderItemBaseInfo.ordinal - 1) * maxTitleLength;

						if (mCalenderItemBaseInfo.ordinal == 3 || mCalenderItemBaseInfo.ordinal == mCalenderItemBaseInfo.duration)
						{
							childView.setEllipsize(TextUtils.TruncateAt.END);
						}

						int endIndex = mCalenderItemBaseInfo.ordinal < 3 ? startIndex + maxTitleLength : len;

						endIndex = endIndex > mCalenderItemBaseInfo.content.length() ? mCalenderItemBaseInfo.content.length() : endIndex;

						if (mCalenderItemBaseInfo.ordinal < 4 && startIndex < len)
						{
							childView.setText(mCalenderItemBaseInfo.content.substring(startIndex, endIndex));
						}
					}
					itemLayout.addView(childView, childLP);
				}
				else
				{
					// 空白占位
					itemLayout.addView(childView, childLP);
				}
			}

			// Replaces the OnClickListenerNew set above, so days with items report
			// onClickDetailOfDay along with their item list.
			OnClickListenerSee mOnClickListenerSee = new OnClickListenerSee(i, mCalenderItemBaseInfoList);
			mAllItemLayout.setOnClickListener(mOnClickListenerSee);

			return true;
		}

		protected void setDataToView()
		{
			// Cells are drawn in index order after clearing, which lets a later cell see the ids
			// and colors of earlier days.
			showedIds.clear();
			itemColor.clear();
			LinearLayout.LayoutParams childLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1);
			boolean hasData = false;
			for (int i = 0; i < contentLayoutList.size(); i++)
			{
				hasData = updatePerItemView(i) ? true : hasData;
			}

			// When no cell has items, one blank TextView is added to the first cell's content
			// layout.
			if (!hasData)
			{
				TextView childView = new TextView(mContext);
				childView.setTextSize(10);
				childView.setSingleLine();
				childView.setTextColor(Color.WHITE);
				childView.setGravity(Gravity.CENTER_VERTICAL);
				contentLayoutList.get(0).addView(childView, childLP);
			}
		}

		/**
		 * Picks a border drawable for the cell at row m, column n. An out-of-month cell uses _r
		 * when its right neighbour is in the month, else _t when the cell above is, else _none. An
		 * in-month cell's variant depends on whether it is in the first column, the last row or
		 * the last column. Example: in a month starting Wednesday, cell (0,1) precedes day 1, so
		 * it gets _r.
		 */
		protected int getItemCellBg(int curmonth, int rowCount, int colCount, int m, int n, List<Date> listDate)
		{
			int cellBGID = 0;
			if (!isCurrentMonthMonth(listDate.get(m * colCount + n), curmonth))
			{
				if ((n != colCount - 1) && isCurrentMonthMonth(listDate.get(m * colCount + n + 1), curmonth))
					cellBGID = R.drawable.boder_personschdule_r;
				else if ((m != 0) && isCurrentMonthMonth(listDate.get((m - 1) * colCount + n), curmonth))
					cellBGID = R.drawable.boder_personschdule_t;
				else
					cellBGID = R.drawable.boder_personschdule_none;
			}
			else
			{
				if (n == 0)
				{
					if (m == rowCount - 1)
						cellBGID = R.drawable.boder_personschdule_lbrt;
					else
						cellBGID = R.drawable.boder_personschdule_ltr;
				}
				else if (m == rowCount - 1)
				{
					if (n == colCount - 1)
						cellBGID = R.drawable.boder_personschdule_tb;
					else
						cellBGID = R.drawable.boder_personschdule_trb;
				}
				else
				{
					cellBGID = R.drawable.boder_personschdule_tr;
				}
			}

			return cellBGID;
		}

		/**
		 * Compares only the month field. Within one grid that is enough, because its 42 days span
		 * three consecutive months whose numbers all differ.
		 */
		protected boolean isCurrentMonthMonth(Date d, int currentMonth)
		{
			Calendar cal = Calendar.getInstance();
			cal.setTime(d);
			return cal.get(Calendar.MONTH) + 1 == currentMonth;
		}

		protected boolean isCurrentMonthMonth(Date d)
		{
			return isCurrentMonthMonth(d, getCurrentMonth());
		}

		protected boolean isIdShowes(int id, List<Integer> showedIds)
		{
			for (int i = 0; i < showedIds.size(); i++)
			{
				// The Integer from the list is unboxed here, so ids are compared by value.
				if (showedIds.get(i) == id)
				{
					return true;
				}
			}
			return false;
		}

		/*
		 * 非当前月份的某一天的点击事件
		 */
		protected android.view.View.OnClickListener getNoCurrentMonthCliclListener()
		{
			// Returning null leaves out-of-month days without a click listener; subclasses may
			// override this.
			return null;
		}

		protected int getViewResrouce()
		{
			return R.layout.item_plan_rili;
		}

	}

	/**
	 * onPageSelected calls this with the new calendar before it updates currentPage, so a listener
	 * reading getCurrentPage still sees the previous page.
	 */
	protected void onCalendarChanged(int dateIndex, Calendar cal)
	{
		if (mOnCalendarChangedListener != null)
		{
			mOnCalendarChangedListener.onCalendarChanged(dateIndex, cal);
		}
	}

	protected void setItemViewBG(View o)
	{
		// Background for each grid; subclasses may override it.
		o.setBackgroundColor(Color.WHITE);
	}

	public void refresh()
	{
		// Reloads all three recycled grids, including the off-screen neighbours.
		for (ViewPageItem fragment : mViewPageItemList)
		{
			fragment.refresh();
		}
	}

	public void refresh(int dateIndex)
	{
		// dateIndex selects one of the recycled grids in mViewPageItemList, not a pager position.
		// Out-of-range values are ignored.
		if (dateIndex < 0 || dateIndex >= mViewPageItemList.size())
		{
			return;
		}

		mViewPageItemList.get(dateIndex).refresh();
	}

	protected View instantiateItemView(ViewGroup container, int position)
	{
		// Position 1000 uses item 1, 1001 uses item 2 and 1002 uses item 0. The current page and
		// its two neighbours therefore always use different grids.
		ViewPageItem fragment = mViewPageItemList.get(position % 3);
		// The item may still sit in the container from an earlier position, because destroyItem
		// never removes it, so it is detached before being added again.
		if (fragment.getParent() != null)
		{
			container.removeView(fragment);
		}
		container.addView(fragment);
		// setPosition runs on every instantiation, so a reused grid gets new dates and data for
		// its new position.
		fragment.setPosition(position);
		return fragment;
	}

	protected class OnPageChangeLis implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int arg0)
		{
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2)
		{

		}

		// 页面切换后同步当前月份
		@Override
		public void onPageSelected(int arg0)
		{
			// The calendar moves one month per selection, however far the pager jumped, matching
			// setDate's assumption that neighbours are one page apart. Example: going from 1000 to
			// 1001 advances calendar one month, and then currentPage becomes 1001. A page 1002
			// built afterwards resolves to the month after that.
			if (arg0 < currentPage)
			{
				calendar.add(Calendar.MONTH, -1);
			}

			if (arg0 > currentPage)
			{
				calendar.add(Calendar.MONTH, 1);
			}

			onCalendarChanged(arg0, calendar);
			currentPage = arg0;
		}
	}

	public void setOnClickDetailOfDayListener(OnClickDetailOfDayListener l)
	{
		mOnClickDetailOfDayListener = l;
	}

	public void setOnClickNothingOfDayListener(OnClickNothingOfDayListener l)
	{
		mOnClickNothingDayListener = l;
	}

	public void setOnGetNetDataListener(OnGetNetDataListener l)
	{
		mOnGetNetDataListener = l;
	}

	public void setOnCalendarChangedListener(OnCalendarChangedListener l)
	{
		mOnCalendarChangedListener = l;
	}

	public class OnClickListenerSee implements View.OnClickListener
	{
		private int position;
		private List<CalenderItemBaseInfo> list;

		public OnClickListenerSee(int mPos, List<CalenderItemBaseInfo> mCalenderItemBaseInfos)
		{
			position = mPos;
			list = mCalenderItemBaseInfos;
		}

		@Override
		public void onClick(View arg0)
		{
			if (mOnClickDetailOfDayListener != null)
			{
				// arg0 is the day cell layout. Its date TextView carries the year-month-day
				// description written in setDate, which is parsed back into a Date here.
				CharSequence cs = FuncUtil.<TextView> findView(arg0, R.id.date).getContentDescription();
				Date date = DateUtil.formatShortDate(cs.toString());
				mOnClickDetailOfDayListener.onClickDetailOfDay(arg0, mUid, date, list, position);
			}
		}
	}

	public class OnClickListenerNew implements View.OnClickListener
	{
		private int position;
		private Date date;

		public OnClickListenerNew(int mPos, Date mDate)
		{
			position = mPos;
			date = mDate;
		}

		@Override
		public void onClick(View arg0)
		{
			// Fires for in-month days that had no items when drawn, passing the date stored when
			// the listener was created.
			if (mOnClickNothingDayListener != null)
			{
				mOnClickNothingDayListener.onClickNothingOfDay(arg0, mUid, date, position);
			}
		}
	}

	public int getCurrentIndex()
	{
		// Returns the pager position, not an index into mViewPageItemList.
		return mViewPager.getCurrentItem();
	}

	protected int getQPCGVisible()
	{
		// Visibility applied to both the header and footer views of every grid when it is built.
		return View.VISIBLE;
	}
}
