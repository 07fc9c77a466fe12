/*
 * Shows a full-screen guide dialog holding a swipeable pager of three pages, each with an icon, a
 * title and a text, plus a row of dots that marks the current page. iniView builds the item data,
 * one dot per item and three reusable PageView instances, then hands the pager an Adapter. The
 * Adapter fills a PageView from the item at each position. Each time the pager finishes an adapter
 * update, finishUpdate refreshes the dots from the current item. The back key is consumed, so the
 * exit button is the way to close it.
 */
package com.elranex.minioa.widget.Pop.guide;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.ListUtils;
import com.elranex.minioa.widget.Pop.BaseDialog;

import java.util.ArrayList;
import java.util.List;

public class B52WXPagerGuidePop extends BaseDialog {

    private LinearLayout mPro;
    private ViewPager mViewPager;

    private Adapter mAdapter;
    private List<ItemData> mItemData;
    private List<PageView> mPageViews;

    public B52WXPagerGuidePop(Context context) {
        super(context);
    }

    @Override
    protected void create() {
        mPopupWindow = new Dialog(mContext, R.style.dialog3);
        mPopupWindow.setContentView(mContent,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mPopupWindow.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mPopupWindow.getWindow().setWindowAnimations(R.style.popupwindow_fade_1);
        mPopupWindow.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Every back press is consumed; hide runs only if mBackClosePop is true, which
                    // iniView clears.
                    if (mBackClosePop && mPopupWindow != null && mPopupWindow.isShowing()) {
                        hide();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    protected void iniView() {
        super.iniView();
        mTouchClosePop = false;
        mBackClosePop = false;

        int status_h= FuncUtil.getStatusBarHeight(getContext());
        // Pads the whole content below the status bar plus 40dp, so the exit button and pager sit
        // under it.
        mContent.setPadding(0, status_h+ DensityUtil.dip2px(getContext(),40),0,0);
        findView(R.id.exit).setOnClickListener(view -> hide());

        mViewPager = (ViewPager) findView(R.id.pager);
        mPro = (LinearLayout) findView(R.id.pro);

        mItemData = new ArrayList<>();
        mItemData.add(new ItemData(R.drawable.about_myread,"读书",R.string.aboutbmyread));
        mItemData.add(new ItemData(R.drawable.about_todo,"庄稼",R.string.aboutbmytodo));
        mItemData.add(new ItemData(R.drawable.about_four,"四定",R.string.aboutbmyfour));


        // Dot size and margins are raw pixels, not dp, and all dots share this one params object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(40, 40);
        params.leftMargin = 10;
        params.rightMargin = 10;
        mPro.removeAllViews();
        for (int i = 0; i < mItemData.size();i++) {
            if (mItemData.size() > 0) {
                ImageView point = new ImageView(getContext());
                // Only the first dot starts highlighted, matching the pager's initial item 0.
                if (i == 0) {
                    point.setImageResource(R.drawable.point1_w);
                } else {
                    point.setImageResource(R.drawable.point2_w);
                }
                mPro.addView(point, params);
            }
        }

        // The adapter reuses these views through getIndex instead of inflating one view per
        // position.
        mPageViews = new ArrayList<>();
        mPageViews.add(new PageView(getContext()));
        mPageViews.add(new PageView(getContext()));
        mPageViews.add(new PageView(getContext()));

        mAdapter = new Adapter();
        mViewPager.setAdapter(mAdapter);
    }

    /**
     * Wraps a pager position into the range of mPageViews with modulo; with three views, position
     * 2 gives 2 and position 4 would give 1.
     */
    protected int getIndex(int position) {
        return position % ListUtils.getSize(mPageViews);
    }

    /**
     * Highlights the dot whose child index equals the pager's current item and dims the rest. For
     * example, with item 1 current, dot 1 gets point1_w and dots 0 and 2 get point2_w. This relies
     * on one dot per page in the same order.
     */
    private void updateViewPagerProgressbox() {
        int viewCount = mPro.getChildCount();
        for (int i = 0; i < viewCount; i++) {
            ImageView image = (ImageView) mPro.getChildAt(i);
            if (i == mViewPager.getCurrentItem()) {
                image.setImageResource(R.drawable.point1_w);
            } else {
                image.setImageResource(R.drawable.point2_w);
            }
        }
    }

    @Override
    protected View getContentView() {
        return View.inflate(getContext(), R.layout.view_guide_wxpage, null);
    }

    class Adapter extends PagerAdapter {

        @Override
        public int getCount() {
            // The page count follows mItemData, while the views come from mPageViews.
            return ListUtils.getSize(mItemData);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The view is picked from the reused pool via getIndex, but its content comes from
            // mItemData at the raw position.
            int index = getIndex(position);
            PageView pageView = mPageViews.get(index);

            // Because destroyItem leaves views in the container, a PageView can still be attached
            // when its position is instantiated again. It is detached first, since adding a view
            // that already has a parent throws.
            if (pageView.getParent() != null) {
                container.removeView(pageView);
            }

            pageView.update(mItemData.get(position));
            container.addView(pageView);
            return pageView;
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
            // Runs after each batch of page changes, so the dots follow swipes without a separate
            // page listener.
            updateViewPagerProgressbox();
        }

        /**
         * Does nothing, so pages stay attached to the pager until instantiateItem removes and
         * re-adds them.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the PageView itself as the page key, so an identity check is
            // enough.
            return view == object;
        }

    }

    /**
     * Inflates the item layout once into this frame and keeps its icon, title and content views
     * for repeated update calls.
     */
    class PageView extends FrameLayout {

        private View mainView;
        private ImageView icon;
        private TextView title,content;

        public PageView(Context context) {
            super(context);
            iniView();
        }

        private void iniView() {
            mainView = View.inflate(getContext(), R.layout.view_guide_wxpageitem, null);
            addView(mainView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            icon = findView(mainView,R.id.icon);
            title = findView(mainView,R.id.title);
            content = findView(mainView,R.id.content);
        }

        /**
         * icon and contentRes are resource ids, while title is set as a literal string.
         */
        public void update(ItemData item){
            icon.setImageResource(item.icon);
            title.setText(item.title);
            content.setText(item.contentRes);
        }
    }

    /**
     * Holds one page's drawable id, title text and content string resource id.
     */
    class ItemData{
        int icon;
        String title;
        int contentRes;

        public ItemData() {
        }

        public ItemData(int icon, String title, int contentRes) {
            this.icon = icon;
            this.title = title;
            this.contentRes = contentRes;
        }
    }
}
