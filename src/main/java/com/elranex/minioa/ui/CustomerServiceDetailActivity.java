/*
 * Report detail screen for one date range: a KeFuReportStatusListLinerlayout is built for the
 * current level and placed inside infoLinearLayout. Switching the radio group replaces that child
 * with a new instance for the chosen level and loads it. Tapping the title reloads whichever
 * instance the field holds at that moment.
 */
package com.elranex.minioa.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.Category;
import com.elranex.minioa.widget.StatusList.KeFuReportStatusListLinerlayout;

/**
 * 作用：报表详情
 */
public class CustomerServiceDetailActivity extends BaseActivity2 {
    private Context mContext;
    /**
     * Both dates are taken from intent extras as given; the report screen in this document sends
     * an EndDate already moved forward one day.
     */
    private String mStartDateStr;
    private String mEndDateStr;

    private RadioGroup mRadioGroup;

    /**
     * 列表的父布局
     */
    private LinearLayout mListViewLinearLayout;
    /**
     * 当前等级的报表列表
     */
    private KeFuReportStatusListLinerlayout mKeFuReportStatusListLinerlayout;

    /**
     * 等级（默认显示满意，切换时从服务器重新取数据）
     */
    private Category.LevelStatus mLevel = Category.LevelStatus.Level1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_service_detail);
        initData();
        initView();
    }

    private void initData() {
        mContext = this;
        mStartDateStr = getIntent().getStringExtra("StartDate");
        mEndDateStr = getIntent().getStringExtra("EndDate");
    }

    private void initView() {
        setTitleText("报表详情");
        mRadioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        mListViewLinearLayout = (LinearLayout) findViewById(R.id.infoLinearLayout);
        // The first list uses the default level, Level1.
        mKeFuReportStatusListLinerlayout = new KeFuReportStatusListLinerlayout(mContext, mStartDateStr, mEndDateStr, mLevel);
        mListViewLinearLayout.addView(mKeFuReportStatusListLinerlayout);
        mKeFuReportStatusListLinerlayout.loadData();

        mRadioGroup.setOnCheckedChangeListener(mChangeListener);
        // The field is reassigned on each radio switch, so a title tap reloads the list for the
        // level shown now, not the first one.
        setOnClickTitleViewListener(new OnClickTitleViewListener() {
            @Override
            public void onClickTitleView() {
                mKeFuReportStatusListLinerlayout.loadData();
            }
        });

    }

    /**
     * Each handled branch clears the container, builds a fresh list with the new level and loads
     * it; checked ids other than the two buttons change nothing.
     */
    private android.widget.RadioGroup.OnCheckedChangeListener mChangeListener = new android.widget.RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            //如果选是满意
            if (i == R.id.btn_manyi) {
                mLevel = Category.LevelStatus.Level1;
                mListViewLinearLayout.removeAllViews();
                mKeFuReportStatusListLinerlayout = new KeFuReportStatusListLinerlayout(mContext, mStartDateStr, mEndDateStr, mLevel);
                mListViewLinearLayout.addView(mKeFuReportStatusListLinerlayout);
                mKeFuReportStatusListLinerlayout.loadData();
            }
            //如果选择不满意
            else if (i == R.id.btn_un_manyi) {
                // Unsatisfied maps to Leve5, spelled as declared in Category.LevelStatus.
                mLevel = Category.LevelStatus.Leve5;
                mListViewLinearLayout.removeAllViews();
                mKeFuReportStatusListLinerlayout = new KeFuReportStatusListLinerlayout(mContext, mStartDateStr, mEndDateStr, mLevel);
                mListViewLinearLayout.addView(mKeFuReportStatusListLinerlayout);
                mKeFuReportStatusListLinerlayout.loadData();
            }
        }
    };


}
