/*
 * Supplies a pager with fragments and tab titles from lists the caller sets, while
 * FragmentStatePagerAdapter saves and restores page state as pages leave and return.
 */
package com.elranex.minioa.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

public class BaseFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private String[] mTitles;
    private List<Fragment> mFragmentList;

    public BaseFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // With no list set there are no pages, and getItem returns null.
        return mFragmentList == null ? null : mFragmentList.get(i);
    }

    @Override
    public int getCount() {
        return mFragmentList == null ? 0 : mFragmentList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        Fragment obj = null;
        try {
            // Any exception while the superclass creates or restores a page is logged, and that
            // page comes back as null.
            obj = (Fragment) super.instantiateItem(container, position);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return obj;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    /**
     * 此方法可用在调度导航条的文本
     */
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles wrap around through the modulo: with three titles, position 4 gets the title at
        // index 1. Titles must be set and non-empty before this is called.
        return mTitles[position % mTitles.length];
    }

    public void setPageTitles(String[] titles) {
        this.mTitles = titles;
    }

    public List<Fragment> getFragments() {
        return mFragmentList;
    }

    /**
     * Stores the list as given; the caller must call notifyDataSetChanged for a pager already on
     * screen to pick up the change.
     */
    public void setFragments(List<Fragment> fragmentList) {
        this.mFragmentList = fragmentList;
    }

}
