package com.elranex.minioa.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.elranex.minioa.R;
import com.elranex.minioa.ui.todo.TodoJiShiLayout;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.PopStyleDialog;
import com.elranex.minioa.widget.StatusList.WeixiaoJishiLinerlayout;
import com.elranex.minioa.widget.TableHostBar;
import com.elranex.minioa.widget.TableHostTagView;

public class JishiActivity extends BaseActivity2 {
    private LinearLayout jishiLayout;
    private WeixiaoJishiLinerlayout weixiaoJishiLinerlayout;
    private WeixiaoJishiLinerlayout lifeJishiLinerlayout;
    private TodoJiShiLayout todoJishiLayout;
    private LinearLayout mTabLayout;
    private RecyclerView mRecyclerView;
    private MyRecyclerViewAdapter mMyRecyclerViewAdapter;
    private TableHostBar mTableHostBar;
    private ViewPager mViewPager;
    private ViewPagerAdapter mViewPagerAdapter;
    private TextView view_head_btn, view_head_title;
    private LinearLayout view_header_back_layout;
    private ImageView view_header_back_1;
    private View mAddBtn;
    private Drawable drawableUp, drawableDown;

    /**
     * Upward scrolls slide the add button away over 200 ms, and downward scrolls bring it back
     * over the same duration; only the page-0 list registers this listener.
     */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {
        @Override
        public void onListViewSlidingUp() {//上滚
            hideAddBtn();
        }

        @Override
        public void onListViewSlidingDown() {//下滚
            showAddBtn(200);
        }
    };

    /**
     * Page positions in the ViewPager, also used as tab indices in mTableHostBar and as keys for
     * getTableTagData and getInstantiateItem.
     */
    private int INDEX_PT = 0;
    private int INDEX_LIFE = 1;
    private int INDEX_TODO = 2;

    // The list starts on 普通 (3), category 10, which the notes layout is given at start.
    private int checkPos = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jishi_list);
        setTitleText("日记");
        setSearchBtnVisiable(View.GONE);
        setOnClickSearchBtnListener(new OnClickSerachBtnListener() {

            @Override
            public void onClickSearchBtn() {
                showSearchPop();
            }
        });

        drawableUp = getResources().getDrawable(R.drawable.ico_arrow_up_white);
        drawableDown = getResources().getDrawable(R.drawable.ico_arrow_down_white);

        setArrow(true);
        mTitleBarView.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

        mAddBtn = findView(R.id.add_new_style);
        mAddBtn.setOnClickListener(new OnClickListenerAdd());

        mRecyclerView = (RecyclerView) findView(R.id.hlist);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(manager);

        mMyRecyclerViewAdapter = new MyRecyclerViewAdapter();
        mRecyclerView.setAdapter(mMyRecyclerViewAdapter);

        jishiLayout = (LinearLayout) findViewById(R.id.jishiLayout);

        // Both note lists are the same class; only the filter category, 10 for page 0 and 15 for
        // page 1, tells them apart.
        weixiaoJishiLinerlayout = new WeixiaoJishiLinerlayout(this);
        weixiaoJishiLinerlayout.setFilterCategory(10);
        lifeJishiLinerlayout = new WeixiaoJishiLinerlayout(this);
        lifeJishiLinerlayout.setFilterCategory(15);
        todoJishiLayout = new TodoJiShiLayout(this);
        // Only the page-0 list gets the empty-content tip and the scroll listener, matching the
        // add button being shown only on that page.
        weixiaoJishiLinerlayout.setEmptyContentTipText("没有记事，点击右下角按钮添加");
        weixiaoJishiLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);

        mTabLayout = (LinearLayout) findView(R.id.tablayout);
        // mTabLayout must be assigned first because iniTableBar inserts the bar's view into it.
        iniTableBar();

        mViewPager = (ViewPager) findView(R.id.viewpager);
        mViewPagerAdapter = new ViewPagerAdapter();

        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPager.addOnPageChangeListener(mOnPageChangeListener);
        // The page change listener is attached before this call, so any later page switch keeps
        // the tab bar and loading in step.
        mViewPager.setCurrentItem(INDEX_PT);

        mTableHostBar.setChecked(INDEX_PT);

        // isLoadPT guards this call, so page 0 still loads only once even though instantiateItem
        // also calls loadData when the pager first builds page 0.
        loadData(INDEX_PT);
    }

    /**
     * Builds three tag views, storing each view's holder under tag_1 and its page index under
     * tag_2. A click jumps the pager to that index without smooth scrolling, then recolours all
     * tags through setCheck.
     */
    private void addTableTagView() {
        for (int i = 0; i < 3; i++) {
            View view = View.inflate(this, R.layout.item_lifestatus_header, null);
            JiShiHolder holder = new JiShiHolder(view);
            holder.life.setText(getTableTagData(i));
            view.setTag(R.id.tag_1, holder);
            view.setTag(R.id.tag_2, Integer.valueOf(i));

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag2 = (Integer) view.getTag(R.id.tag_2);
                    mViewPager.setCurrentItem(tag2, false);

                    setCheck();
                }
            });

            mTabLayout.addView(view);
        }
    }


    /**
     * Animates from the button's current offset and alpha, so a show that was interrupted
     * continues from where it stopped. At rest, (0, 1.0) moves to (40dp down, 0.1) over 200 ms,
     * leaving the button faintly visible.
     */
    private void hideAddBtn() {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pHolder1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(this, 40));
        PropertyValuesHolder pHolder2 = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1F);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pHolder1, pHolder2);
        animator.setDuration(200).start();
    }

    /**
     * The reverse of hideAddBtn: it returns the button to offset 0 and alpha 1 over dur
     * milliseconds.
     */
    private void showAddBtn(int dur) {
        float alpha = mAddBtn.getAlpha();
        PropertyValuesHolder pHolder1 = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder pHolder2 = PropertyValuesHolder.ofFloat("alpha", alpha, 1F);

        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pHolder1, pHolder2);
        animator.setDuration(dur).start();
    }

    /**
     * Expects every child of mTabLayout to carry a JiShiHolder under tag_1, with child order
     * matching page order. Only the child whose index equals the current page gets the checked
     * background and white text.
     */
    private void setCheck() {
        int currentItem = mViewPager.getCurrentItem();

        int count = mTabLayout.getChildCount();

        for (int i = 0; i < count; i++) {
            JiShiHolder holder = (JiShiHolder) mTabLayout.getChildAt(i).getTag(R.id.tag_1);
            holder.life.setBackgroundResource(i == currentItem ? R.drawable.item_lifestatus_checked : R.drawable.item_lifestatus_uncheck);
            holder.life.setTextColor(Color.parseColor(i == currentItem ? "#ffffff" : "#878787"));
        }
    }

    /**
     * 初始化“普通”，“每年有纪念”，“习惯”栏目
     */
    private void iniTableBar() {
        mTableHostBar = new TableHostBar(this);
        // The bar's check callback only moves the pager; onPageSelected then sets the check back
        // on the bar, so swipes and taps end in the same state.
        mTableHostBar.setOnCheckChangedListener(new OnCheckChangeListener());

        // An exception from addTag is caught and ignored, which leaves the bar with whatever tags
        // were added before it.
        try {
            mTableHostBar.addTag(INDEX_PT, getTableTagData(INDEX_PT));
            mTableHostBar.addTag(INDEX_LIFE, getTableTagData(INDEX_LIFE));
            mTableHostBar.addTag(INDEX_TODO, getTableTagData(INDEX_TODO));
        } catch (Exception e) {
        }

        // Index 0 places the bar ahead of any views already in mTabLayout.
        mTabLayout.addView(mTableHostBar.getView(), 0);
    }

    /**
     * Any position other than INDEX_LIFE or INDEX_TODO falls through to the default label,
     * including chip position 3 in MyRecyclerViewAdapter.
     */
    private String getTableTagData(int position) {
        if (position == INDEX_LIFE) {
            return "每年有纪念";
        } else if (position == INDEX_TODO) {
            return "习惯";
        }

        return "普通";
    }

    /**
     * Each popup item sets the title and the page-0 list's filter: 0, 15, 16 or 10 respectively.
     */
    private void showSearchPop() {
        PopStyleDialog dialog = new PopStyleDialog(this);
        dialog.addItemView("全部", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitleText("记事");
                weixiaoJishiLinerlayout.setFilterCategory(0);
            }
        });
        dialog.addItemView("年历记事", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitleText("年历记事");
                weixiaoJishiLinerlayout.setFilterCategory(15);
            }
        });
        dialog.addItemView("四定记事", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitleText("四定记事");
                weixiaoJishiLinerlayout.setFilterCategory(16);
            }
        });
        dialog.addItemView("普通记事", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                setTitleText("普通记事");
                weixiaoJishiLinerlayout.setFilterCategory(10);
            }
        });

        dialog.show();
    }

    private void setArrow(boolean isUp) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode != RESULT_OK) return;
        int currentItem = mViewPager.getCurrentItem();

        if (currentItem == INDEX_PT) {
            // HEAD_BACK_REFRESH is the request code the add button uses. Clearing isLoadFromCache
            // before loadData makes the reload skip cached content; other request codes are
            // forwarded to the list.
            if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
                weixiaoJishiLinerlayout.isLoadFromCache = false;
                weixiaoJishiLinerlayout.loadData();
            } else {
                weixiaoJishiLinerlayout.onActivityResult(requestCode, resultCode, intent);
            }
        }

        if (currentItem == INDEX_LIFE) {
            if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
                lifeJishiLinerlayout.isLoadFromCache = false;
                lifeJishiLinerlayout.loadData();
            } else {
                lifeJishiLinerlayout.onActivityResult(requestCode, resultCode, intent);
            }
        }
    }

    /**
     * Each flag is set on the first loadData for its page and never reset, so later visits reuse
     * the loaded content; refreshes come only through onActivityResult.
     */
    private boolean isLoadPT = false;
    private boolean isLoadLIFE = false;

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int i, float v, int i2) {
        }

        @Override
        public void onPageSelected(int position) {
            // Re-checks the tab so that swipes keep the bar in sync, loads the page if needed, and
            // shows the add button only on page 0. Other pages hide it with GONE rather than the
            // alpha animation.
            mTableHostBar.setChecked(position);
            loadData(position);

            mAddBtn.setVisibility(position == INDEX_PT ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onPageScrollStateChanged(int i) {
        }
    };

    private class OnCheckChangeListener implements TableHostTagView.OnCheckChangedListener {

        @Override
        public void OnCheckChanged(int position, boolean isChecked) {
            // Passing false switches pages without smooth scrolling; onPageSelected then follows.
            mViewPager.setCurrentItem(position, false);
        }
    }

    /**
     * The same instance is returned for a position every time, so pages are never recreated; the
     * default branch covers INDEX_PT.
     */
    private View getInstantiateItem(int position) {
        //如果有缓存视图，用取出进行布局则可
        if (position == INDEX_LIFE) return lifeJishiLinerlayout;
        if (position == INDEX_TODO) return todoJishiLayout;

        return weixiaoJishiLinerlayout;
    }

    /**
     * Example: the first call for page 1 sets isLoadLIFE and loads, and any later call for page 1
     * does nothing. Page 2 loads on every call. Because instantiateItem also calls this, a page
     * loads as soon as the pager builds it, which ViewPager may do for a page next to the one
     * shown.
     */
    private void loadData(int position) {
        if (INDEX_LIFE == position && !isLoadLIFE) {
            isLoadLIFE = true;
            lifeJishiLinerlayout.loadData();
        }
        if (INDEX_PT == position && !isLoadPT) {
            isLoadPT = true;
            weixiaoJishiLinerlayout.loadData();
        }
        if (INDEX_TODO == position) {
            todoJishiLayout.loadData();
        }
    }

    //自定义ViewPagerAdapter
    private class ViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Fixed at three pages, matching INDEX_PT through INDEX_TODO.
            return 3;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = getInstantiateItem(position);
            // Views are reused and destroyItem leaves them attached, so a view may still have a
            // parent. It is detached first because ViewGroup.addView throws for a child that
            // already has a parent.
            if (view.getParent() != null) {
                container.removeView(view);
            }
            container.addView(view);
            loadData(position);
            return view;
        }

        /**
         * Leaves the view in the container; the next instantiateItem for that position removes it
         * and adds it again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
        }
    }

    private class MyRecyclerViewAdapter extends RecyclerView.Adapter<JiShiHolder> {

        @Override
        public JiShiHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
            View view = View.inflate(JishiActivity.this, R.layout.item_lifestatus_header, null);
            return new JiShiHolder(view);
        }

        @Override
        public void onBindViewHolder(JiShiHolder holder, final int position) {
            // Chip 0 shows its own label. Chips 1 and 2 show the page-1 and page-2 labels, and
            // chip 3 falls through to the default label.
            String data = position == 0 ? "全部" : getTableTagData(position);
            holder.life.setText(data);

            // The chip at checkPos is highlighted; checkPos starts at 3, the chip whose category
            // (10) matches the filter the page-0 list is created with.
            holder.life.setBackgroundResource(position == checkPos ? R.drawable.item_lifestatus_checked : R.drawable.item_lifestatus_uncheck);
            holder.life.setTextColor(Color.parseColor(position == checkPos ? "#ffffff" : "#878787"));

            holder.life.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the chip already selected does nothing. Otherwise the whole strip
                    // rebinds to move the highlight, and the page-0 list is refiltered.
                    if (checkPos == position) return;
                    checkPos = position;
                    mMyRecyclerViewAdapter.notifyDataSetChanged();

                    weixiaoJishiLinerlayout.setFilterCategory(getCategory(position));
                }
            });
        }

        /**
         * Maps chip to category: 1→15, 2→16, 3→10, and any other position, chip 0 here, →0. These
         * are the same values the popup items use.
         */
        private int getCategory(int position) {
            if (position == 1) {
                return 15;
            }
            if (position == 2) {
                return 16;
            }
            if (position == 3) {
                return 10;
            }

            return 0;
        }

        @Override
        public int getItemCount() {
            // Four chips: the extra position 0 precedes the three labels from getTableTagData.
            return 4;
        }
    }

    public class JiShiHolder extends RecyclerView.ViewHolder {
        public TextView life;

        public JiShiHolder(View view) {
            super(view);

            life = (TextView) FuncUtil.findView(view, R.id.life);
        }
    }

    class OnClickListenerAdd implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Builds the parm extra with category 10 and the user's username and password. The
            // HEAD_BACK_REFRESH request code makes onActivityResult reload the page-0 list without
            // its cache, if that page is current when the result arrives.
            String parm = "{goActivity:'PostActivity',category:'10'" + ", username:'" + getUsersInfoUtil().getUserInfo().username
                    + "',password:'" + getUsersInfoUtil().getUserInfo().password + "'}";
            Intent intent = new Intent(JishiActivity.this, PostActivity.class);
            intent.putExtra("parm", parm);
            startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
        }
    }
}
