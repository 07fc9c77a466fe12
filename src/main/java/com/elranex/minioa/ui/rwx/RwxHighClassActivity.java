/*
 * Hosts the high-class topic feed with its own header and a floating add button. iniView hides the
 * standard title bar and shows the add button. It inserts an RWXHighClassLayout as the frame's
 * first child, wires its scroll, first-visible-item and refresh listeners, and then loads it. The
 * add button opens PostActivity for a result: a successful return with REQUESTCODE_FOR_INFO
 * reloads the feed, and any other successful result is passed to the layout. Refresh start and
 * finish toggle the layout's placeImage as a loading indicator.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.widget.StatusList.RWXHighClassLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class RwxHighClassActivity extends AddBaseActivity{

    private RWXHighClassLayout mRwxHighClassLayout;
    private boolean mReRefreshLoadNotifyData = false;


    @Override
    protected void iniView() {
        super.iniView();
        setTitleBarVisiable(View.GONE);
        mHeaderTitleTv.setText("任我行.中高班");

        mAddBtn.setOnClickListener(new OnClickListenerBtn());
        mAddBtn.setVisibility(View.VISIBLE);

        mRwxHighClassLayout = new RWXHighClassLayout(this);
        mRwxHighClassLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mRwxHighClassLayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());
        mRwxHighClassLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        FrameLayout mainFl = (FrameLayout) findView(R.id.layout_outside);
        // Index 0 places the feed beneath any children already in the frame.
        mainFl.addView(mRwxHighClassLayout, 0);
        mRwxHighClassLayout.loadData();   //注意加载数据
    }

    /**
     * The layout's placeImage serves as the loading indicator: visible while a refresh runs, gone
     * otherwise.
     */
    private void showProgressBar(boolean show) {
        mRwxHighClassLayout.placeImage.setVisibility(show ? View.VISIBLE : View.GONE);
    }


    class OnClickListenerBtn implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            writeWeibo(RWXHighClassLayout.HIGHCLASS_TOPIC, Constants.REQUESTCODE_FOR_INFO);
        }
    }

    /**
     * The "parm" extra is a hand-built object literal with category 4 and the current member's mid
     * and tid. The topic id and topic name tell PostActivity which topic the new post belongs to.
     * The request code decides how onActivityResult handles the return.
     */
    private void writeWeibo(int topid, int requestCode) {
        Intent intent = new Intent(this, PostActivity.class);
        String parm = "{goActivity:'PostActivity',category:'4',mid:'" + getUsersInfoUtil().getMember().mid + "',tid:'" + getUsersInfoUtil().getMember().tid + "'}";
        intent.putExtra("parm", parm);
        intent.putExtra("topicid", topid);
        intent.putExtra("topicname", "任我行.中高班");
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any non-OK result is dropped here, including results for requests the layout itself
        // started.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Constants.REQUESTCODE_FOR_INFO) {
            mRwxHighClassLayout.loadData();

        }
        else {
            // Every other request code is treated as the layout's own, so the result is handed to
            // it unchanged.
            mRwxHighClassLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // Lets the layout release its work before the activity actually finishes.
        mRwxHighClassLayout.finish();
        super.finish();
    }

    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {

        @Override
        public void onStartRefresh() {
            showProgressBar(true);

        }

        @Override
        public void onRefreshComplete() {
            showProgressBar(false);

        }

        /**
         * No-network reports leave placeImage in whatever state the last start or complete call
         * set.
         */
        @Override
        public void onNoNet() {


        }
    }

}
