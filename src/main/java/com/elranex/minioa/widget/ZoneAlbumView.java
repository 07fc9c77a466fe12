/*
 * Builds a looping, auto-scrolling photo pager from a list of image URLs and exposes its container
 * through getView. The constructor reads the image options and loader, inflates the layout and
 * wires the pager click, then builds the pages. Relative URLs get a path prefix. For more than one
 * photo, the page list is padded with a copy of the last photo in front and a copy of the first at
 * the end, so GuidePageChangeListener can jump silently between the copies and the real pages.
 * Clicks map the visible page back to an index in the real photo list for
 * OnClickAlbumViewListener, and updateZoneAlbum rebuilds the pages from a new list.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.adapter.CultureWallPagerAdapter;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.autoscrollviewpager.AutoScrollViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * 公司圈相册
 *
 */
public class ZoneAlbumView {

	/**
	 * Pager position of the first real photo when the list is padded; position 0 holds the copy of
	 * the last photo.
	 */
	private static final int FIRST_ITEM = 1;

	private ImageLoader imageLoader;

	private ImageView mDefaultPicIv; // 默认的图片
	private AutoScrollViewPager mViewPager; // 文化墙
	/**
	 * Position shown when auto scroll starts: 0 for a single photo and FIRST_ITEM for several,
	 * updated to the scrolled position while paging.
	 */
	private int mCurrentItem = FIRST_ITEM;

	/** 用来显示数据的View */
	private List<ImageView> mImageViewList;
	private FrameLayout mVpLayout;
	private View mParentView;
	private DisplayImageOptions mOptions;
	private Context mContext;
	private List<String> mPhotoList; // 相册

	/**
	 * URLs in pager order, padded like the pages, so a pager position indexes it directly.
	 */
	private List<String> mNewPhotoList; // 相册

	public ZoneAlbumView(Context Context, List<String> photoList) {
		this.mContext = Context;
		this.mPhotoList = photoList;
		initData();
		initView();
		setListener();
		initAlbumViewPager();
	}

	private OnVerticalScrollListener mOnVerticalScrollListener;

	public void setOnVerticalScrollListener(
			OnVerticalScrollListener listener) {
		this.mOnVerticalScrollListener = listener;
	}

	public interface OnVerticalScrollListener {
		public void onStartVerticalScroll();

		public void onStopVerticalScroll();

	}
	
	private OnClickAlbumViewListener mOnClickAlbumViewListener;

	public void setOnClickAlbumViewListener(
			OnClickAlbumViewListener listener) {
		this.mOnClickAlbumViewListener = listener;
	}

	public interface OnClickAlbumViewListener {
		public void onClickAlbumView(int index, List<String> photoList);
	}


	private void initData() {
		mOptions = UIHelper.getViewPagerOption();
		imageLoader = UIHelper.getImageLoader(mContext);
	}

	private void initView() {
		// getView returns the vp_layout child found in this inflated root, not the root itself.
		mParentView = LayoutInflater.from(mContext).inflate(R.layout.view_zone_album, null);
		mVpLayout = (FrameLayout) mParentView.findViewById(R.id.vp_layout);
		mDefaultPicIv = (ImageView) mParentView.findViewById(R.id.iv_wall_default_pic);
		mViewPager = (AutoScrollViewPager) mParentView.findViewById(R.id.vp_culture_wall);
	}

	private void setListener() {
		mViewPager.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mOnClickAlbumViewListener!=null){
					// The padded URL at the current position is looked up in the real list; for
					// photos [A, B, C] the padded order is [C, A, B, C, A], so position 0 shows C
					// and maps to index 2.
					String cuttentItemUrl = getCuttentItemUrl();
					int indexOf = mPhotoList.indexOf(cuttentItemUrl);
					mOnClickAlbumViewListener.onClickAlbumView(indexOf, mPhotoList);
				}
			}
		});
	}

	/**
	 * 初始化相册
	 */
	private void initAlbumViewPager(){
		// An empty list hides the pager and leaves any earlier pages and adapter in place.
		if (ListUtils.getSize(mPhotoList) > 0) {
			mViewPager.setVisibility(View.VISIBLE);
			mImageViewList = getPhotoImageViewList(mPhotoList);
			if (ListUtils.getSize(mPhotoList) > 0) {
				mViewPager.setVisibility(View.VISIBLE); // 有
				mViewPager.setAdapter(new CultureWallPagerAdapter(mContext, mImageViewList));
				mViewPager.addOnPageChangeListener(new GuidePageChangeListener());
				startAutoScroll();
			}
		} else {
			mViewPager.setVisibility(View.GONE); // 没有则隐藏
		}
	}

	public void startAutoScroll(){
		int pageCount = ListUtils.getSize(mPhotoList);
		// Several photos start on FIRST_ITEM with cycling auto scroll; a single photo sits at
		// position 0 with auto scroll off; an empty list changes nothing.
		if (pageCount > 1) {
			mViewPager.setCurrentItem(mCurrentItem, false); 
			setIsCanAutoScroll(true);
		} else if (pageCount == 1) {
			mViewPager.setCurrentItem(0, false); 
			setIsCanAutoScroll(false);
		} 
	}
	
	public void stopAutoScroll(){
		setIsCanAutoScroll(false);
	}
	
	private final long BANNER_DELAY_TIME = 10000;

	/**
	 * 设置是否可以自动滚动
	 * @param isCanAutoScroll
	 */
	private void setIsCanAutoScroll(boolean isCanAutoScroll) {
		// Turning auto scroll on sets a 10-second interval, cycling, a stop on touch and animated
		// border handling before starting; turning it off stops scrolling and disables cycling and
		// border animation.
		if (isCanAutoScroll) {
			mViewPager.setInterval(BANNER_DELAY_TIME);
			mViewPager.setCycle(true);
			mViewPager.setStopScrollWhenTouch(true);
			mViewPager.setSlideBorderMode(2);
			mViewPager.setBorderAnimation(true);
			mViewPager.startAutoScroll();
		} else {
			mViewPager.setBorderAnimation(false);
			mViewPager.setCycle(false);
			mViewPager.stopAutoScroll();
		}
	}

	/**
	 * 获取文化墙图片列表
	 * @param photoUrlList
	 * @return
	 */
	private List<ImageView> getPhotoImageViewList(List<String> photoUrlList) {
		// addUrlHead rewrites the caller's list in place, and mPhotoList now refers to that
		// prefixed list, which is what the click handlers search.
		mPhotoList = addUrlHead(photoUrlList);
		int pageCount = ListUtils.getSize(mPhotoList);
		mCurrentItem = 0;
		// Example: 3 photos become 5 pages. A single photo stays 1 page, and for i == 0 it takes
		// the last element, which is that same photo.
		if (pageCount > 1) {// 多张图片,需要循环滑动
			pageCount += 2;
			mCurrentItem = FIRST_ITEM;
		}
		List<ImageView> photoImageViewList = new ArrayList<ImageView>();
		mNewPhotoList  = new ArrayList<String>();
		// Page 0 takes the last photo, the final page takes the first, and any other page i takes
		// photo i - 1.
		for (int i = 0; i < pageCount; i++) {
			String photoUrl;
			if (i == 0) {
				photoUrl = mPhotoList.get(mPhotoList.size() - 1);
			} else if (i == (pageCount - 1)) {
				photoUrl = mPhotoList.get(0);
			} else {
				photoUrl = mPhotoList.get(i - 1);
			}
			mNewPhotoList.add(photoUrl);
			ImageView imageView = new ImageView(mContext);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// 设置图片显示属性
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mOnClickAlbumViewListener!=null)
					mOnClickAlbumViewListener.onClickAlbumView(mPhotoList.indexOf(getCuttentItemUrl()), mPhotoList);
				}
			});
			// Loading starts right away for each page, including both padding copies.
			imageLoader.displayImage(photoUrl, imageView, mOptions);
			photoImageViewList.add(imageView);
		}
		return photoImageViewList;
	}

	/**
	 * 添加Url前缀地址
	 * @param mNoticePhotoList
	 * @return
	 */
	private List<String> addUrlHead(List<String> mNoticePhotoList) {
		String mPhotoUrl;
		String headUrl = FuncUtil.getImageYunPath();
		for (int index = 0; index < ListUtils.getSize(mNoticePhotoList); index++) {
			mPhotoUrl = mNoticePhotoList.get(index);
			if (!mPhotoUrl.contains("http://") && !mPhotoUrl.contains("https://")) {
				mPhotoUrl = headUrl + mPhotoUrl;
				mNoticePhotoList.set(index, mPhotoUrl);
			}
		}
		return mNoticePhotoList;
	}

	public View getView() {
		return mVpLayout;
	}

	/**
	 * 更新相册
	 * @param photoList 图片链接列表
	 */
	public void updateZoneAlbum(List<String> photoList) {
		this.mPhotoList = photoList;
		initAlbumViewPager();
	}
	
	/**
	 * 返回当前View资源
	 * @return
	 */
	public ImageView getCurrentItemView() {
		// The index is the raw pager position, so it addresses the padded view list.
		if(ListUtils.getSize(mImageViewList)>0) {
			return mImageViewList.get(mViewPager.getCurrentItem());
		} else {
			return null;
		}
	}

	/**
	 * 返回当前图片的URL
	 * @return
	 */
	public String getCuttentItemUrl() {
		if(ListUtils.getSize(mNewPhotoList)>0) {
			return mNewPhotoList.get(mViewPager.getCurrentItem());
		} else {
			return null;
		}
	}


	/**
	 * 文化墙滑动监听
	 */
	private final class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			// With one photo the pager is pinned to position 0 and no wrap logic runs.
			if (mPhotoList.size() == 1) {
				mViewPager.setCurrentItem(0, false); 
				return;
			}

			mCurrentItem = position;
			// Once the scroll settles on a padding page, the pager jumps without animation to the
			// matching real page: position 0 goes to size - 2 (the real last photo), and the final
			// position goes to FIRST_ITEM. With 5 pages, settling on 0 jumps to 3 and settling on
			// 4 jumps to 1.
			if (position == 0 && positionOffset == 0.0) {
				mViewPager.setCurrentItem(mImageViewList.size() - 2, false); 
			}
			if (position == (mImageViewList.size() - 1) && positionOffset == 0.0) {
				mViewPager.setCurrentItem(FIRST_ITEM, false);
			}

		}

		@Override
		public void onPageSelected(int position) {
		}
	}


	private float mStartX;
	private float mStartY;
	private float mEndX;
	private float mEndY;

	private class OnTouchViewPagerListener implements View.OnTouchListener{
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				mStartX = event.getX();
				mStartY = event.getY();
			}
			// 当点击拖动时，触摸滑动
			if (event.getAction() == MotionEvent.ACTION_MOVE) {
				mEndX = event.getX();
				mEndY = event.getY();

				float dragX = mEndX - mStartX;
				float dragY = mEndY - mStartY;

				if (Math.abs(dragX) > 15.0f || Math.abs(dragY) < 20.0f) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					
					 if (mOnVerticalScrollListener != null) {
						mOnVerticalScrollListener.onStopVerticalScroll();
					}

				} else {
					v.getParent().requestDisallowInterceptTouchEvent(false);

					if (mOnVerticalScrollListener != null) {
						mOnVerticalScrollListener.onStartVerticalScroll();
					}
				}
			}
			return false;
		}
		
	}
}
