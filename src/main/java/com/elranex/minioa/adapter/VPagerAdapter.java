package com.elranex.minioa.adapter;

import android.support.v4.view.PagerAdapter;

/**
 * 纵向翻页（VerticalViewPager）的页面适配器基类，子类实现getCount、instantiateItem、
 * destroyItem和isViewFromObject。
 */
public abstract class VPagerAdapter extends PagerAdapter {
}
