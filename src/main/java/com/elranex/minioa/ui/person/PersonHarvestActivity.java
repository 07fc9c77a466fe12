/*
 * Shows a list of records in a HarvestStatusLayout placed in an outer frame, with an add button
 * that opens PostActivity to create a record dated the first day of the current month. iniView
 * builds the list, attaches the scroll, header-fade and refresh listeners, then loads data. When
 * PostActivity comes back with RESULT_OK under HEAD_BACK_REFRESH, the whole list reloads; other OK
 * results go to the list layout.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.StatusList.HarvestStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

import java.util.Calendar;
import java.util.Date;

public class PersonHarvestActivity extends AddBaseActivity {

    private HarvestStatusLayout mStatusLayout;

    public PersonHarvestActivity() {

    }

    @Override
    protected void iniView() {
        super.iniView();
        // The title is set here even though the title bar is hidden next, because the overridden
        // setTitleText writes into the in-page header view.
        setTitleText("成果");
        getTitleBar().setVisibility(View.GONE);
        mAddBtn.setOnClickListener(new OnClickListenerBtn());
        mAddBtn.setVisibility(View.VISIBLE);

        mStatusLayout = new HarvestStatusLayout(this);
        mStatusLayout.setOnListViewSlidingDirectionListener(this.mOnListViewSlidingDirectionListener);
        mStatusLayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());
        mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        FrameLayout fl = (FrameLayout) findView(R.id.layout_outside);
        // Index 0 puts the list first in the frame, so it is drawn beneath the frame's existing
        // children.
        fl.addView(mStatusLayout, 0);

        // Loading starts only after all listeners are attached, so the first refresh already
        // reaches them.
        mStatusLayout.loadData();
    }

    @Override
    public void setTitleText(String strText) {
        TextView tv = (TextView) findView(R.id.view_head_title);
        tv.setText(strText);
    }



    public class OnthrowOutFirstVisibleItem implements StatusListLinerlayout.onthrowOutFirstVisibleItem {

        @Override
        public void throwOutFirstVisibleItem(CustomListView pullRefreshListView, int firstVisibleItem) {
            // The in-page header's alpha follows the list's first visible item as the list
            // scrolls.
            FuncUtil.setListViewHeaderAlpha(pullRefreshListView, firstVisibleItem, 0, mViewHeaderLayout);
        }
    }

    private void showProgressBar(boolean bVisible) {
        // The layout's placeholder image doubles as the progress indicator.
        mStatusLayout.placeImage.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }
    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {

        @Override
        public void onStartRefresh() {
            // The empty-list text is hidden first, so it does not show alongside the progress
            // image while loading.
            mStatusLayout.placeTextView.setVisibility(View.GONE);
            showProgressBar(true);
        }

        @Override
        public void onRefreshComplete() {
            showProgressBar(false);
        }

        @Override
        public void onNoNet() {

        }
    }

    class OnClickListenerBtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Builds the first day of the current month while keeping the current time of day; for
            // example 17 March becomes 1 March.
            Calendar c = Calendar.getInstance();
            c.setTime(new Date());
            c.set(Calendar.DAY_OF_MONTH, 1);
            Date mDate = c.getTime();

            // Sent as a JSON-like string with category 19 and the short date; the request code
            // marks the result as one that should reload the list.
            String parm = "{goActivity:'PostActivity',category:19," +
                    "date:" + DateUtil.toShortDateString(mDate) + "}";
            Intent intent = new Intent(PersonHarvestActivity.this, PostActivity.class);
            intent.putExtra("parm", parm);
            startActivityForResult(intent, MainActivity.HEAD_BACK_REFRESH);
        }
    }

    /**
     * 结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results are dropped here, including those meant for the list layout.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == MainActivity.HEAD_BACK_REFRESH) {
            mStatusLayout.loadData();
        } else {
            mStatusLayout.onActivityResult(requestCode, resultCode, data);
        }
    }
}
