/*
 * Shows the current user's parking-space sharing schedule as a month calendar that pages
 * vertically. newInstance packs the user id, the API path and the start calendar into the fragment
 * arguments through BaseCalendarFragment.bundleData. initView then swaps the base month pager for
 * a VerticalViewPager backed by three ShareViewPageItem pages. Each page requests the sharing
 * records between its first and last grid dates, and on reply gives every in-month day one of two
 * icons and a click handler. Swiping moves the shared calendar one month, and tapping a day that
 * already has a record reports it through OnClickShareParkingListener.
 */
package com.elranex.minioa.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.VPagerAdapter;
import com.elranex.minioa.dao.MiniOAAPI;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.MyParkingSpaceShare;
import com.elranex.minioa.entity.MyParkingSpaceShareData;
import com.elranex.minioa.net.OAHttpTask;
import com.elranex.minioa.net.OAHttpTaskParam;
import com.elranex.minioa.net.OnOAHttpTaskListener;
import com.elranex.minioa.net.RequestParams;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ToastUtils;
import com.elranex.minioa.widget.VerticalViewPager;

import java.util.Calendar;
import java.util.Date;

public class ShareParkingSpaceFragment extends BaseCalendarFragment
{
	private PersonPagerAdapter mPersonPagerAdapter;

	private VerticalViewPager myViewPager;

	/**
	 * Receives the record of a tapped day that already has one; while it is unset, such taps do
	 * nothing.
	 */
	private OnClickShareParkingListener mOnClickDetailOfDayListener;
	public static ShareParkingSpaceFragment newInstance(Calendar cal)
	{
		// The current user's id goes into the base request parameters, so every page load carries
		// it.
		int uid = UIHelper.getUsersInfoUtil().getUserInfo().uid;
		RequestParams param = new RequestParams();
		param.add("uid", uid);
		String mApiName = "grasp/getmyparkingschedule";
		ShareParkingSpaceFragment sp = new ShareParkingSpaceFragment();
		Bundle bundle = bundleData(uid, mApiName, cal, param);
		sp.setArguments(bundle);
		return sp;
	}

	public ShareParkingSpaceFragment()
	{
		// One view per grid cell, and MORE_COUNT 0 means loadData queries from the grid's first
		// date unchanged.
		MAX_PER_CHILD_VIEW_COUNT = 1;
		MORE_COUNT = 0;
		// Parameter names under which loadData sends the start and end of each page's date range.
		mStartDateKey="startdate";
		mendDateKey="enddate";
	}

	@Override
	protected void initView(View view)
	{
		onCalendarChanged(currentPage, calendar);

		mViewPager = (ViewPager) FuncUtil
		.findView(view, R.id.monthViewPager);
		// The base layout's monthViewPager is taken out of pagercontainer, and a VerticalViewPager
		// filling the container takes its place, so months page up and down.
		LinearLayout pagercontainer = (LinearLayout) FuncUtil.findView(mMainView, R.id.pagercontainer);
		pagercontainer.removeView(mViewPager);
		myViewPager = new VerticalViewPager(getActivity());
		pagercontainer.addView(myViewPager, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		myViewPager.setOnPageChangeListener(new OnPageChangeListener());
		myViewPager.setAdapter(mPersonPagerAdapter);
		// Starts on currentPage so that onPageSelected compares later positions against it.
		myViewPager.setCurrentItem(currentPage);
	}

	@Override
	protected void initData()
	{
		// Created before super.initData() runs; mAdapter is then set to null, leaving
		// mPersonPagerAdapter, attached in initView, as the pager's adapter.
		mPersonPagerAdapter = new PersonPagerAdapter();
		super.initData();
		mAdapter=null;
	}
	@Override
	protected void iniPageItem()
	{
		// Three page views are created once and reused by the pager.
		mViewPageItemList.add(new ShareViewPageItem(getActivity()));
		mViewPageItemList.add(new ShareViewPageItem(getActivity()));
		mViewPageItemList.add(new ShareViewPageItem(getActivity()));
	}

	protected class PersonPagerAdapter extends VPagerAdapter
	{

		@Override
		public int getCount()
		{
			return mTotalPage;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			return instantiateItemView(container, position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// Compares by identity, so instantiateItemView must return the page view itself.
			return view == object;
		}

	}

	@Override
	public void refresh()
	{
		// Starts a new network load on all three pages.
		for (ViewPageItem item : mViewPageItemList)
		{
			item.refresh();
		}
	}

	protected class OnPageChangeListener implements
			VerticalViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{
		}

		@Override
		public void onPageSelected(int position)
		{

			// Moves the calendar one month toward the new page: with currentPage 5, position 6
			// adds a month and position 4 subtracts one.
			if (position < currentPage)
			{
				calendar.add(Calendar.MONTH, -1);
			}
			if (position > currentPage)
			{
				calendar.add(Calendar.MONTH, 1);
			}
			onCalendarChanged(position, calendar);
			// Updated after the shift so the next selection is compared with this page.
			currentPage = position;
		}
	}

	public interface OnClickShareParkingListener
	{
		public void onClickDetailOfDay(MyParkingSpaceShare item);
	}
	public void setOnClickShareParkingListener(
			OnClickShareParkingListener OnClickDetailOfDayListener)
	{
		mOnClickDetailOfDayListener=OnClickDetailOfDayListener;
	}

	protected class ShareViewPageItem extends ViewPageItem
	{
		/**
		 * Last successful server reply; findItem looks up day records in its list.
		 */
		private MyParkingSpaceShareData mShareData;

		public ShareViewPageItem(Context context)
		{
			super(context);
		}

		public ShareViewPageItem(Context context, AttributeSet attrs)
		{
			this(context, attrs, 0);
		}

		public ShareViewPageItem(Context context, AttributeSet attrs,
				int defStyle)
		{
			super(context, attrs, defStyle);
		}
		protected void iniView()
		{
			riliLayout = (LinearLayout) mInflater.inflate(
					R.layout.item_plan_rili, null, false);
			this.addView(riliLayout, new FrameLayout.LayoutParams(
					FrameLayout.LayoutParams.MATCH_PARENT,
					FrameLayout.LayoutParams.MATCH_PARENT));
			setItemViewBG(riliLayout);
			// 初始化加载等待进度条
			mProgressBar = (ProgressBar) FuncUtil.findView(riliLayout,
					R.id.pb_loading);
			// Walks the inflated grid: each child of riliLayout is a row, each row child is a day
			// cell whose child 0 is the date TextView and child 1 the holder for the icon. All
			// three lists get the same index per cell, and setDataToView uses that index for
			// mListDate too.
			for (int i = 0; i < riliLayout.getChildCount(); i++)
			{
				for (int j = 0; j < ((LinearLayout) riliLayout.getChildAt(i))
						.getChildCount(); j++)
				{
					LinearLayout layout = (LinearLayout) ((LinearLayout) riliLayout
							.getChildAt(i)).getChildAt(j);
					layout.setGravity(Gravity.CENTER);
					layoutList.add(layout);
					TextView tag = (TextView) layout.getChildAt(0);
					dateTextList.add(tag);
					LinearLayout tagLayout=(LinearLayout)layout.getChildAt(1);
					tagLayout.setGravity(Gravity.CENTER);
					contentLayoutList.add(tagLayout);
					
				}
			}
		}
		@Override
		protected int getCurrentMonthDateColor()
		{
			return Color.parseColor("#666666");
		}

		@Override
		public void refresh()
		{
			loadData();
		}

		protected void loadData()
		{
			// The request covers the first through the last date shown in the grid.
			Date startdate = mListDate.get(0);
			Date enddate = mListDate.get(mListDate.size() - 1);
			Calendar cal = Calendar.getInstance();
			cal.setTime(startdate);
			// Pulls the start back MORE_COUNT days; with the constructor's 0, the date stays as it
			// was.
			cal.add(Calendar.DATE, -0 - MORE_COUNT);
			startdate = cal.getTime();
			final RequestParams params = mRequestParams.Clone();
			params.add(mStartDateKey, DateUtil.toShortDateString(startdate));
			params.add(mendDateKey, DateUtil.toShortDateString(enddate));
			// Each load takes a new sequence number; onPostExecute ignores a reply whose number is
			// no longer mLoadSeq, so after two quick refreshes only the newer reply is drawn.
			final int seq = ++mLoadSeq;
			new OAHttpTask()
			{
				@Override
				public OAHttpTaskParam run()
				{
					// Runs off the UI thread. The result travels in param.obj and is handed to
					// mShareData in onPostExecute. A null result means the request itself failed,
					// and isSuc false carries the server's error text.
					MyParkingSpaceShareData result = MiniOAAPI.startRequest(mApiName, params, MyParkingSpaceShareData.class);
					if (result == null)
					{
						// A null result means no usable reply, reported with a fixed network-error
						// message.
						return OAHttpTaskParam.CreateErrorParam("网络错误");
					}
					else if (!result.isSuc())
					{
						return OAHttpTaskParam
								.CreateErrorParam(result.error);
					}
					else
					{
						OAHttpTaskParam param = new OAHttpTaskParam();
						param.obj = result;
						return param;
					}
				}

				@Override
				protected void onPostExecute(Object result)
				{
					if (seq != mLoadSeq)
					{
						return;
					}
					// Hidden only for the current load, since stale replies return above.
					mProgressBar.setVisibility(View.GONE);
					OAHttpTaskParam param = (OAHttpTaskParam) result;
					if (param.code == OnOAHttpTaskListener.STATE_ERROR)
					{
						// Errors go to mOnLoadCalendarDataListener when set, otherwise to a toast.
						if(mOnLoadCalendarDataListener != null){
							mOnLoadCalendarDataListener.OnFailed(param.error);
						}else{
							ToastUtils.showMessage(getActivity(), param.error);
						}
					}
					else
					{
						try
						{
							// The cast and the drawing share this try, so an exception in
							// setDataToView is also reported as a fixed load-failure message.
							mShareData = (MyParkingSpaceShareData) param.obj;
							setDataToView();
						}
						catch (Exception e)
						{
							if(mOnLoadCalendarDataListener != null){
								mOnLoadCalendarDataListener.OnFailed("数据加载失败");
							}else{
								ToastUtils.showMessage(getActivity(), "数据加载失败");
							}

						}
					}
				}

				@Override
				protected void onPreExecute()
				{
					// The spinner is shown only when mIsShowProgressBar is set.
					if (mIsShowProgressBar)
					{
						mProgressBar.setVisibility(View.VISIBLE);
					}
					if (mOnGetNetDataListener != null)
					{
						mOnGetNetDataListener.onLoading();
					}
				}
			}.exec();
		}

		private MyParkingSpaceShare findItem(Date date)
		{
			// Builds a probe holding only the day's short date string; List.indexOf finds the
			// first entry equal to it, so the match rests on MyParkingSpaceShare.equals. Returns
			// null when the day has no record.
			MyParkingSpaceShare item=new MyParkingSpaceShare();
			item.eventdate=DateUtil.toShortDateString(date);
			int i=mShareData.list.indexOf(item);
			if(i==-1){
				return null;
			}else{
				return mShareData.list.get(i);
			}
		}

		@Override
		protected void setDataToView()
		{
			LinearLayout.LayoutParams layoutDayParam = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
			// Calendar.MONTH is zero-based, so March gives 2 and this yields 3.
			int currentMonth = thisCurentCal.get(Calendar.MONTH) + 1;
			// Icon size of 25dp converted to pixels for the screen density.
			int deminsion=DensityUtil.dip2px(getActivity(), 25);
			LinearLayout.LayoutParams layoutDotParam = new LinearLayout.LayoutParams(
					deminsion, deminsion);
			layoutDotParam.gravity = Gravity.CENTER;
			boolean hasdate=false;
			for (int i = 0; i < contentLayoutList.size(); i++)
			{

				// tagLayout is the whole cell from layoutList and takes the click handler; layout
				// is the inner holder that shows the icon.
				LinearLayout tagLayout=layoutList.get(i);
				LinearLayout layout = contentLayoutList.get(i);
				Date temp = mListDate.get(i);
				boolean isCurrentMonth = isCurrentMonthMonth(temp, currentMonth);
				ImageView view = null;
				// Reuses the ImageView from an earlier draw; any other first child, such as the
				// placeholder TextView, is cleared.
				if (layout.getChildCount() > 0)
				{
					View child = layout.getChildAt(0);
					if (child instanceof ImageView)
					{
						view = (ImageView) child;
					}
					else
					{
						layout.removeAllViews();
					}
				}
				if (view == null)
				{
					view = new ImageView(getActivity());
				}
				if (!isCurrentMonth)
				{
					// Days outside the current month lose their click handler.
					tagLayout.setOnClickListener(null);
				}
				else
				{
					hasdate=true;
					// Default handler for in-month days; replaced below when the day already has a
					// record.
					tagLayout.setOnClickListener(new OnClickListenerNew(
							i, temp));
					MyParkingSpaceShare item =findItem(temp);
					if (item == null)
					{
						view.setImageResource(R.drawable.shareparking);
						// Added only when not yet attached, because Android throws when adding a
						// view that already has a parent.
						if (view.getParent() == null)
						{
							layout.addView(view, layoutDotParam);
						}
					}
					else
					{
						view.setImageResource(R.drawable.shareparkinged);
						if (view.getParent() == null)
						{
							layout.addView(view, layoutDotParam);
						}
						// Replaces the default handler so a tap reports the existing record.
						tagLayout.setOnClickListener(new OnMyClickListenerSee(item));
					}
				}
			}
			// When no cell falls in the current month, an empty TextView is added to the first
			// cell's holder.
			if(!hasdate){
				TextView textView = new TextView(mContext);
				textView.setTextSize(10);
				textView.setSingleLine();
				textView.setTextColor(Color.WHITE);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				contentLayoutList.get(0).addView(textView,layoutDayParam);
			}
		}
	}
	public class OnMyClickListenerSee implements View.OnClickListener
	{
		MyParkingSpaceShare info;
		public OnMyClickListenerSee(MyParkingSpaceShare info){
			this.info=info;
		}
		@Override
		public void onClick(View view)
		{
			// Without a registered listener, the tap is ignored.
			if (mOnClickDetailOfDayListener != null)
			{
				mOnClickDetailOfDayListener.onClickDetailOfDay(info);
			}
		}
	}
}
