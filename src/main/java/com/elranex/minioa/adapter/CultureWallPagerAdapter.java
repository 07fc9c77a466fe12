/*
 * Pager adapter whose pages are prebuilt ImageViews taken from the list by position; pages are
 * added to and removed from the pager container directly.
 */
package com.elranex.minioa.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 文化墙/相册轮播的页面适配器，每页是列表中已经加载好图片的一个ImageView。
 */
public class CultureWallPagerAdapter extends PagerAdapter {

	private List<ImageView> mImageViewList;

	public CultureWallPagerAdapter(Context context, List<ImageView> imageViewList) {
		mImageViewList = imageViewList;
	}

	@Override
	public int getCount() {
		return mImageViewList == null ? 0 : mImageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Each page object is the view itself, so identity is enough.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = mImageViewList.get(position);
		// 同一个ImageView可能还挂在上一次的容器里，先取下再加入
		if (imageView.getParent() != null) {
			((ViewGroup) imageView.getParent()).removeView(imageView);
		}
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The view stays in the list after removal, which is why instantiateItem may later add it
		// again.
		container.removeView((View) object);
	}
}
