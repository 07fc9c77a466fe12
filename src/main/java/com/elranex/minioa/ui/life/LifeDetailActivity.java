/*
 * Shows the record screen for one life-calendar item passed as the "item" extra. It builds a
 * LifeStatusLinerlayout in code and fills it with the item's header title, a circular progress
 * bar, content and a date line before telling it to load records for the item's id. A floating add
 * button opens PostActivity for that item. The button slides down and fades out while the list
 * scrolls up, then comes back when it scrolls down, and the header's alpha follows the first
 * visible list item. A successful post sets mChangeData and reloads the list, and finish reports
 * RESULT_OK with a boolean extra when this screen or the list layout has changed data.
 */
package com.elranex.minioa.ui.life;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.PropertyValuesHolder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.elranex.minioa.R;
import com.elranex.minioa.model.CalenderItemBaseInfo;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DensityUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.LifeStatusLinerlayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class LifeDetailActivity extends BaseActivity2 {

    /**
     * Created in iniView rather than inflated, then placed into layout_base.
     */
    private LifeStatusLinerlayout mLifeStatusLinerlayout;

    private LinearLayout mViewHeaderLayout;
    private TextView mHeaderTitleTv;
    private View mAddBtn;
    private TextView mEmptyView;
    private ImageButton mRightBtn;
    private ProgressBar mProgressBar;
    /**
     * The item read from the intent; it is also forwarded to PostActivity when adding a post.
     */
    private CalenderItemBaseInfo mCalenderItemBaseInfo;

    private DisplayImageOptions mOptions;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_detail);
                // iniView must run before iniData because iniData configures
                // mLifeStatusLinerlayout, and loadData runs last so the request uses the id set by
                // setLifeScheduleId.
                iniView();
        iniData();
        mLifeStatusLinerlayout.loadData();
    }

    private void iniView() {
        // The base title bar is hidden; mViewHeaderLayout serves as the header instead.
        setTitleBarVisiable(View.GONE);

        mAddBtn = findViewById(R.id.add_new_style);
        mEmptyView = (TextView) findView(R.id.tv_empty);
        mRightBtn = (ImageButton) findView(R.id.searchbtn);

        mViewHeaderLayout = (LinearLayout) findView(R.id.view_header_mainlayout);
        initSystemBar(mViewHeaderLayout);
        mHeaderTitleTv = (TextView) findView(R.id.view_head_title);

        mProgressBar = (ProgressBar) findView(R.id.view_head_progressbar);
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //发布
                Intent intent = new Intent(LifeDetailActivity.this, PostActivity.class);
                intent.putExtra("parm", "{goActivity:'PostActivity',category:'15'}");
                intent.putExtra("life", mCalenderItemBaseInfo);
                // HEAD_BACK_REFRESH is the code onActivityResult checks before reloading the list.
                startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
            }
        });


        mLifeStatusLinerlayout = new LifeStatusLinerlayout(this);
        FrameLayout contentLay = (FrameLayout) findView(R.id.layout_base);
        // Index 0 places the list beneath the other children of the FrameLayout, so the header and
        // add button are drawn over it.
        contentLay.addView(mLifeStatusLinerlayout, 0);
        mLifeStatusLinerlayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mLifeStatusLinerlayout.setOnthrowOutFirstVisibleItem(myonthrowOutFirstVisibleItem);
        mLifeStatusLinerlayout.setOnRefreshCompleteListener(new StatusListLinerlayout.onRefreshCompleteListener() {
            @Override
            public void onStartRefresh() {
                // The header progress bar shows only while a refresh is in progress.
                mProgressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRefreshComplete() {
                mProgressBar.setVisibility(View.GONE);
            }

            @Override
            public void onNoNet() {

            }
        });

    }

    /*
     * 上下滑listview回调
     * */
    private CustomListView.OnListViewSlidingDirectionListener mOnListViewSlidingDirectionListener = new CustomListView.OnListViewSlidingDirectionListener() {
        @Override
        public void onListViewSlidingUp() {
            hideAddBtn();
        }

        @Override
        public void onListViewSlidingDown() {
            showAddBtn(200);
        }
    };

    // 隐藏按钮
    private void hideAddBtn() {

        float alpha = mAddBtn.getAlpha();
        // Starts from the button's current offset and alpha, so a show animation cut short
        // reverses from where it stopped. It ends 40dp lower at alpha 0.1 after 200ms, leaving the
        // button faintly visible.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), DensityUtil.dip2px(this, 40));
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", alpha, 0.1f);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvh, pvh2).setDuration(200).start();

    }

    // 显示按钮
    private void showAddBtn(int duration) {
        float alpha = mAddBtn.getAlpha();
        // Returns the button to its resting offset of 0 and full opacity over the given duration.
        PropertyValuesHolder pvh = PropertyValuesHolder.ofFloat("translationY", mAddBtn.getTranslationY(), 0);
        PropertyValuesHolder pvh2 = PropertyValuesHolder.ofFloat("alpha", alpha, 1);
        ObjectAnimator.ofPropertyValuesHolder(mAddBtn, pvh, pvh2).setDuration(duration).start();

    }

    /*
     * 头部透明度跟随listview滑动变化
     * */
    private StatusListLinerlayout.onthrowOutFirstVisibleItem myonthrowOutFirstVisibleItem = new StatusListLinerlayout.onthrowOutFirstVisibleItem() {

        @Override
        public void throwOutFirstVisibleItem(CustomListView listView, int position) {

            // FuncUtil derives the header alpha from the list and the first visible position, with
            // an offset of 0.
            FuncUtil.setListViewHeaderAlpha(listView, position, 0, mViewHeaderLayout);
        }
    };

    private void iniData() {
        // Callers must supply "item"; without it the next line dereferences null.
        mCalenderItemBaseInfo = (CalenderItemBaseInfo) getIntent().getSerializableExtra("item");

        mLifeStatusLinerlayout.setLifeScheduleId(mCalenderItemBaseInfo.id);

        // parseInt throws NumberFormatException when duration_sd is not integer text, and
        // Math.ceil rounds ordinal up to a whole year.
        int chijixunianshu = Integer.parseInt(mCalenderItemBaseInfo.duration_sd);//起始年
        double qishinianxue = Math.ceil(mCalenderItemBaseInfo.ordinal);//第几年

        mHeaderTitleTv.setText(mCalenderItemBaseInfo.content + "/" + "记事");

        // duration and ordinal are doubled so half-year steps become whole ints: duration 2.5
        // gives max 5, and ordinal 1.5 gives progress 3.
        int max = (int) (mCalenderItemBaseInfo.duration * 2);

        int progress = (int) (mCalenderItemBaseInfo.ordinal * 2);
        mLifeStatusLinerlayout.setCircleProgressBarValue(max, progress);
        mLifeStatusLinerlayout.setContent(mCalenderItemBaseInfo.content);
        // An offset of exactly 0 appends "年"; any other offset appends "下半年". A duration of
        // exactly 0.5 prints "半", and any other duration is truncated to an int, so 2.5 prints
        // "2".
        String date = new StringBuilder().append("开始日期：").append(String.valueOf(mCalenderItemBaseInfo.duration_sd)).append((mCalenderItemBaseInfo.offset == 0.0f) ? "年" : "下半年").append("  持续时间: ").toString();
        date = new StringBuilder().append(date).append((mCalenderItemBaseInfo.duration == 0.5f) ? "半" : String.valueOf((int) mCalenderItemBaseInfo.duration)).append("年").toString();
        mLifeStatusLinerlayout.setDate(date);
    }

    /**
     * Set after a post returns RESULT_OK; finish reads it.
     */
    private boolean mChangeData = false;
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
            mChangeData = true;
            mLifeStatusLinerlayout.loadData();
        }
        // Forwarded for every RESULT_OK, including the HEAD_BACK_REFRESH case handled above.
        mLifeStatusLinerlayout.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void finish() {
        // A result is set only when data changed; otherwise the caller receives whatever result
        // was set before, if any. The extra key "chnage" is used as written.
        if(mChangeData || mLifeStatusLinerlayout.mChangeData){
            Intent intent = new Intent();
            intent.putExtra("chnage", true);
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }
}
