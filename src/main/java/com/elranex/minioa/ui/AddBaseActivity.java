package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

/**
 * 带+按钮的基类
 */
public class AddBaseActivity extends BaseActivity2 {

    /**
     * Header views are looked up in iniView, so subclasses that override it must call super.
     */
    protected TextView mHeaderTitleTv;
    protected LinearLayout mViewHeaderLayout;

    /**
     * Hides the + button while the list scrolls up and brings it back over 200 ms when it scrolls
     * down.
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

    protected View mAddBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());

        iniView();
    }

    protected void iniView() {
        mViewHeaderLayout = (LinearLayout) findView(R.id.view_header_mainlayout);
        mHeaderTitleTv = (TextView) findView(R.id.view_head_title);
        initSystemBar(mViewHeaderLayout);

        mAddBtn = findView(R.id.add_new_style);
    }

    protected void hideAddBtn() {
        // Animations start from the current alpha and offset, so an interrupted hide/show
        // continues smoothly without a jump.
        float curAlpha = mAddBtn.getAlpha();
        // Slides the button down by getAddBtnBottomMargin() dp (30 dp by default) and fades it to
        // 0.1 rather than 0.
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(),
                DensityUtil.dip2px(this, getAddBtnBottomMargin()));
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", curAlpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, y, alpha).setDuration(200).start();
    }

    protected void showAddBtn(int animTime) {
        float curAlpha = mAddBtn.getAlpha();
        PropertyValuesHolder y = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", curAlpha, 1.f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, y, alpha).setDuration(animTime).start();
    }

    /**
     * Subclasses override this to match how far the button sits from the bottom, so hiding moves
     * it fully out of view.
     */
    protected int getAddBtnBottomMargin() {
        return 30;
    }

    protected int getLayoutID() {
        return R.layout.activity_add_base;
    }

    /**
     * Fades the header as the list's first visible item scrolls out.
     */
    public class OnthrowOutFirstVisibleItem implements StatusListLinerlayout.onthrowOutFirstVisibleItem {
        @Override
        public void throwOutFirstVisibleItem(CustomListView e, int listViewHeight) {
            FuncUtil.setListViewHeaderAlpha(e, listViewHeight,0,mViewHeaderLayout);
        }
    }
}
