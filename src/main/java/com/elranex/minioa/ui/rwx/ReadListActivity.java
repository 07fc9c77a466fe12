/*
 * Shows a reading list whose add button gets out of the way while the user scrolls. onCreate
 * builds a ReadListLinerlayout, inserts it into the outer frame and starts its data load. The list
 * reports its scroll direction through a listener: scrolling up slides the add button down and
 * fades it, and scrolling down brings it back. Both animations start from the button's current
 * translation and alpha rather than from fixed values.
 */
package com.elranex.minioa.ui.rwx;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.ReadListLinerlayout;

public class ReadListActivity extends BaseActivity2 {

    private ReadListLinerlayout mReadListLinerlayout;
    protected View mAddBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_list);
        iniView();
    }

    private void iniView() {
        setTitleText("读书清单");
        mAddBtn = findView(R.id.add_new_style);

        mReadListLinerlayout = new ReadListLinerlayout(this);
        mReadListLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);

        FrameLayout mainFl = (FrameLayout) findView(R.id.layout_outside);
        // Index 0 makes the list the frame's first child, so children already in the frame draw
        // above it.
        mainFl.addView(mReadListLinerlayout, 0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mReadListLinerlayout.loadData();   //注意加载数据
    }

    /**
     * Maps scroll direction to the button: scrolling up hides it, and scrolling down shows it over
     * 200 ms, the same length as the hide animation.
     */
    protected CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {

        @Override
        public void onListViewSlidingUp() {
            hideAddBtn();

        }

        @Override
        public void onListViewSlidingDown() {
            showAddBtn(200);
        }
    };

    /**
     * Moves the button down by the bottom margin converted from dp to pixels and fades it to 0.1
     * alpha over 200 ms, so it stays faintly visible and keeps its place in the layout. For
     * example, 30 dp on a density-2 screen ends 60 px below its resting spot.
     */
    protected void hideAddBtn() {
        float startAlpha = mAddBtn.getAlpha();

        PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(ReadListActivity.this, getAddBtnBottomMargin()));
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, ty, alpha).setDuration(200).start();
    }

    /**
     * Undoes hideAddBtn by animating translationY back to 0 and alpha to 1 over the given number
     * of milliseconds.
     */
    protected void showAddBtn(int duration) {
        float startAlpha = mAddBtn.getAlpha();

        PropertyValuesHolder ty = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", startAlpha, 1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, ty, alpha).setDuration(duration).start();
    }


    /**
     * Distance in dp that the hidden button is pushed down; subclasses can override it to change
     * how far hideAddBtn moves it.
     */
    protected int getAddBtnBottomMargin() {
        return 30;
    }
}
