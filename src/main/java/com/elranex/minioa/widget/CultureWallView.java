/*
 * Builds a looping picture carousel, or "culture wall", from a team's banner settings. It inflates
 * its own layout, and callers embed it through getView. A background task reads the banner JSON,
 * then sets up the ViewPager on the UI thread. Pages are the pictures plus a copy of the last one
 * in front and of the first one at the end, and GuidePageChangeListener jumps over these copies so
 * scrolling seems endless while keeping the indicator dots in step. mCurrentItem is shared by
 * startAutoScroll, stopAutoScroll and setVisibility so the pager can resume where it stopped. A
 * tap on the pager opens ImageActivity, and a drag is kept from the parent's scrolling.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSON;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.CultureWallPagerAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.model.response.CultureWallPicModel;
import com.elranex.minioa.ui.ImageActivity;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ScreenUtils;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

public class CultureWallView{
	private final long CULTURE_WALL_DELAY_TIME = 10000;
	/**
	 * Index of the first real picture in the padded page list, because page 0 holds a copy of the
	 * last picture.
	 */
	private static final int FIRST_ITEM = 1;
	// 界面
	private LinearLayout mWallView;
	private FrameLayout mContainerLayout;
	private LinearLayout mVpLayout;
	private LinearLayout mLayoutPoint;

	// 上下文
	private Context mContext;

	// 图片数据
	private CultureWallPicModel mWallPicModel;
	/**
	 * These fields belong to each instance, so every wall keeps its own list, views and
	 * position.
	 */
	private List<String> mWallPicList;
	private List<ImageView> mImageViewList;
	private int mCurrentItem = FIRST_ITEM;
	/**
	 * The picture URLs in pager order, with the wrap-around copies included, so a pager index can
	 * be used on it directly.
	 */
	private List<String> mAllPicList;
	/**
	 * One dot per real picture; it does not include the two copies.
	 */
	private ImageView[] mPonitImageList;

	private AutoScrollViewPager mViewPager;
	/**
	 * Height is fixed at 480/800 of the screen width; for example, a width of 1080 gives 864*...
	 * 1080*480/800 = 648.
	 */
	private int mCultureWallH = 0;

	private ImageLoader imageLoader;
	protected DisplayImageOptions mOptions;// 缓存高清图片配置参数

	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;

	public CultureWallView(Context mContext) {
		super();
		this.mContext = mContext;
		// initData has to run first because initView uses mCultureWallH and loading starts at the
		// end of initView.
		initData();
		initView();
	}

	private void initData() {
		mOptions = UIHelper.getViewPagerOption();
		imageLoader = UIHelper.getImageLoader(mContext);
		mCultureWallH = ScreenUtils.getScreemWidth() * 480 / 800;
	}

	private void initView() {
		mWallView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.view_culture_wall, null, false);

		mContainerLayout = (FrameLayout) mWallView
				.findViewById(R.id.layout_container);
		mVpLayout = (LinearLayout) mWallView.findViewById(R.id.vp_layout);
		mLayoutPoint = (LinearLayout) mWallView.findViewById(R.id.layout_points);
		mViewPager = (AutoScrollViewPager) mWallView
				.findViewById(R.id.vp_culture_wall);

		// 向ViewPager注册触摸事件监听器
		mViewPager.setOnTouchListener(new OnTouchViewPagerListener());

		android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				mCultureWallH);
		mVpLayout.setLayoutParams(params);
		
		updateViewPager();
	}
	
	public void updateViewPager()
	{
		// Starts a new load each time; the pager is rebuilt in onPostExecute, once the data has
		// been read off the UI thread.
		new AsyncTaskGetCultureWallData().execute();
	}

	private void getCultureWallData() {
		// When there is no valid team, an empty model is used.
		if (!FuncUtil.isVaildTeam()) {
			mWallPicModel = new CultureWallPicModel();
			return;
		}

		String json = UIHelper.getUsersInfoUtil().getTeam().banner;
		if(!StringUtils.IsNullOrEmpty(json))
		{
			mWallPicModel = JSON.parseObject(json, CultureWallPicModel.class);
		}
		else
		{
			// With no banner JSON, isOpen is set to 0, so initViewPager hides the wall.
			mWallPicModel = new CultureWallPicModel();
			//如果没有数据，默认值
			mWallPicModel.isOpen = 0;
			mWallPicModel.teamId = UIHelper.getUsersInfoUtil().getTeam().tid;
			mWallPicModel.netPicStrs = "";
		}
	}

	private void initViewPager() {
		if (mWallPicModel.isOpen == 1) {
			showCultureWall();

			mWallPicList = StringUtils.parseStringBySignToList(
					mWallPicModel.netPicStrs, ",");

			// 如果没有图片，则隐藏文化墙
			if (mWallPicList.size() == 0) {
				hideCultureWall();
				return;
			}

			String rootPath = FuncUtil.getImageYunPath();
			mImageViewList = new ArrayList<ImageView>();
			for (int i = 0; i < mWallPicList.size(); i++)
				if (!mWallPicList.get(i).contains("http://") && !mWallPicList.get(i).contains("https://"))
					mWallPicList.set(i, rootPath + mWallPicList.get(i));

			// 增加首尾图片
			int len = 0;
			mCurrentItem = 0;
			// For example, with pictures [A,B,C] len is 5 and the pages are [C,A,B,C,A], starting
			// on index 1 (A). A single picture gets no copies and starts at 0.
			if (mWallPicList.size() > 1) {
				len = mWallPicList.size() + 2;
				mCurrentItem = FIRST_ITEM;
			} else {
				len = mWallPicList.size();
			}
			mAllPicList = new ArrayList<String>();
			for (int j = 0; j < len; j++) {
				String url = "";
				if (j == 0) {
					url = mWallPicList.get(mWallPicList.size() - 1);
				} else if (j == len - 1) {
					url = mWallPicList.get(0);
				} else {
					url = mWallPicList.get(j - 1);
				}
				mAllPicList.add(url);
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				Log.i("culwalpic", url);
				try {
					// Each image view is added only if displayImage does not throw, and failures
					// are just logged.
					imageLoader.displayImage(url, imageView, mOptions);
					mImageViewList.add(imageView);
				} catch (IllegalStateException e) {
					Log.i("culwalpic", "err:" + e.getMessage());
				} catch (IllegalArgumentException e) {
					Log.i("culwalpic", "err:" + e.getMessage());
				} catch (Exception e) {
					Log.i("culwalpic", "err:" + e.getMessage());
				}
			}

			if (mWallPicList == null || mWallPicList.size() <= 0) {
				hideCultureWall();
				return;
			}

			mViewPager.setVisibility(View.VISIBLE);
			mLayoutPoint.setVisibility(View.VISIBLE);
			// 初始化圆点
			mPonitImageList = new ImageView[mWallPicList.size()];
			// 设置圆点大小
			android.widget.LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					13, 13);
			params.setMargins(5, 0, 5, 1);
			mViewPager.setAdapter(new CultureWallPagerAdapter(mContext,
					mImageViewList));
			// Registers the page listener that keeps the loop going and the dots in step.
			mViewPager.addOnPageChangeListener(new GuidePageChangeListener());
			mLayoutPoint.removeAllViews();
			// 添加圆点到线性布局中
			for (int i = 0; i < mWallPicList.size(); i++) {
				ImageView imageView = new ImageView(mContext);
				imageView.setLayoutParams(params);

				mPonitImageList[i] = imageView;
				if (i == 0) {
					mPonitImageList[i].setBackgroundResource(R.drawable.item_focus);
				} else {
					mPonitImageList[i]
							.setBackgroundResource(R.drawable.item_unfocus);
				}
				mLayoutPoint.addView(mPonitImageList[i]);
			}

			// 如果只有一张图片，则不显示圆点
			if (mWallPicList.size() == 1) {
				mLayoutPoint.setVisibility(View.GONE);
			}

			startAutoScroll();
		} else {
			hideCultureWall();
		}
	}

	private void gotoWatchImage() {
		Intent intent = new Intent(mContext, ImageActivity.class);
		// The pager index can be used on mAllPicList because both use the same padded order; the
		// full real list is passed as one comma-joined string.
		intent.putExtra("select", mAllPicList.get(mViewPager.getCurrentItem()));
		intent.putExtra("pic",
				StringUtils.parseStringListToString(mWallPicList, ","));
		mContext.startActivity(intent);
	}

	public LinearLayout getView() {
		return mWallView;
	}

	private void showCultureWall() {
		setCultureWallViewVisibility(View.VISIBLE);
	}

	private void hideCultureWall() {
		setCultureWallViewVisibility(View.GONE);
	}

	public void setVisibility(int visibility) {
		// Resets the resume position to the first real picture, so the next startAutoScroll begins
		// there and not where it stopped.
		mCurrentItem = FIRST_ITEM;
		setCultureWallViewVisibility(visibility);
	}

	private void setCultureWallViewVisibility(int visibility) {
		mVpLayout.setVisibility(visibility);
	}

	public void stopAutoScroll() {
		// Saves the current page so a later startAutoScroll can continue from it.
		mCurrentItem = mViewPager.getCurrentItem();
		setIsCanAutoScroll(false);
	}

	public void startAutoScroll() {
		if(mWallPicList != null)
		{
			int size = mWallPicList.size();
			if(size > 1)
			{
				// With several pictures, jumps without animation to the saved page and turns
				// auto-scroll on. A single picture is pinned to page 0 with auto-scroll off, and a
				// null list does nothing.
				mViewPager.setCurrentItem(mCurrentItem, false);
				setIsCanAutoScroll(true);
			}
			else if(size == 1)
			{
				mViewPager.setCurrentItem(0, false);
				setIsCanAutoScroll(false);
			}
		}
	}

	/**
	 * 开启或关闭自动循环
	 * @param value
	 */
	private void setIsCanAutoScroll(boolean value) {
		//开启自动循环
		if(value)
		{
			// Uses CULTURE_WALL_DELAY_TIME as the interval, and auto-scroll pauses while the pager
			// is touched.
			mViewPager.setInterval(CULTURE_WALL_DELAY_TIME);
			mViewPager.setCycle(true);
			mViewPager.setStopScrollWhenTouch(true);  
			mViewPager.setSlideBorderMode(2);  
			mViewPager.setBorderAnimation(true);
			mViewPager.startAutoScroll();
		}
		else
		{
			//关闭自动循环
			mViewPager.setBorderAnimation(false);
			mViewPager.setCycle(false);
			mViewPager.stopAutoScroll();
		}
	}

	private final class GuidePageChangeListener  implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int index, float offset, int offsetPx) {
			// With a single picture any drag is snapped back to page 0.
			if(mWallPicList.size() == 1)
			{
				mViewPager.setCurrentItem(0, false);
				return;
			}
			// 头尾无缝播放
			if(index == 0 && offset == 0)
			{
				mViewPager.setCurrentItem(mImageViewList.size() - 2, false);
			}

			if(index == (mImageViewList.size() - 1) && offset == 0)
			{
				mViewPager.setCurrentItem(FIRST_ITEM, false);
			}
		}

		@Override
		public void onPageSelected(int index) {
			int pointIndex = -1;

			// Turns a page index into a dot index: page 0, the copy of the last picture, lights
			// the last dot, the final page lights dot 0, and page i lights dot i-1; for five
			// pages, page 2 gives dot 1.
			pointIndex = index % mImageViewList.size();

			if (pointIndex == 0) {
				pointIndex = mPonitImageList.length - 1;
			} else if (pointIndex == (mImageViewList.size() - 1)) {
				pointIndex = 0;
			} else {
				pointIndex = pointIndex - 1;
			}

			// 更改圆点选中效果
			for (int i = 0; i < mPonitImageList.length; i++) {
				mPonitImageList[pointIndex]
						.setBackgroundResource(R.drawable.item_focus);
				if (pointIndex != i) {
					mPonitImageList[i]
							.setBackgroundResource(R.drawable.item_unfocus);
				}
			}
		}
	}

	class AsyncTaskGetCultureWallData extends AsyncTask<Integer, Integer, String>{

		@Override
		protected String doInBackground(Integer... params) {
			// Runs off the UI thread and only fills mWallPicModel; the views are touched only in
			// onPostExecute.
			getCultureWallData();
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			initViewPager();
		}
	} 

	private class OnTouchViewPagerListener implements View.OnTouchListener {
		@SuppressWarnings("deprecation")
		@Override
		public boolean onTouch(View v, MotionEvent event) {

			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mStartX = event.getX();
				mStartY = event.getY();
			}
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mEndX = event.getX();
				mEndY = event.getY();
				float msgX = mEndX - mStartX;
				float msgY = mEndY - mStartY;

				float textMsgX = Math.abs(msgX);
				float textMsgY = Math.abs(msgY);
				// Claims the gesture from the parent when the horizontal movement exceeds 15 px or
				// the vertical movement stays under 20 px; otherwise the parent may take it as a
				// vertical scroll.
				if (textMsgX > 15 || textMsgY < 20) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
				} else {
					// 如果上下滑动大于左右滑动的距离，让事件交给PullToRefreshListView处理
					v.getParent().requestDisallowInterceptTouchEvent(false);
				}
			}
			if (event.getAction() == MotionEvent.ACTION_UP) {
				mEndX = event.getX();
				mEndY = event.getY();
				float msgX = mEndX - mStartX;
				float msgY = mEndY - mStartY;

				float textMsgX = Math.abs(msgX);
				float textMsgY = Math.abs(msgY);
				// A press and lift within 5 px on both axes counts as a tap and opens the
				// full-size viewer.
				if (textMsgX <= 5 && textMsgY <= 5) {
					gotoWatchImage();
				}
			}
			// Returning false leaves the ViewPager's own touch handling, such as swiping,
			// unchanged.
			return false;
		}
	}
}
