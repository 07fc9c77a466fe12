/*
 * Shows a status feed: it builds a MoveUpStatusLayout, puts it at the bottom of the outside frame,
 * loads its notify data at once and its main data half a second later, and shows a one-time guide
 * tip tracked by a DbHelper flag. The add button opens the post screen directly, or, for members
 * whose role is above 2, opens a pop with a share choice and a meeting choice. Results from the
 * post screen either reload the list or are passed on to the layout. The layout's refresh
 * callbacks show and hide a progress image.
 */
package com.elranex.minioa.ui.rwx;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.AddBaseActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.util.DbHelper;
import com.elranex.minioa.widget.Pop.AddPop;
import com.elranex.minioa.widget.StatusList.MoveUpStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class MoveUpActivity extends AddBaseActivity {
    private MoveUpStatusLayout mMoveUpStatusLayout;
    /**
     * Starts false so the first onStartRefresh skips reloading notify data, because iniView has
     * already requested it; every later refresh reloads it.
     */
    private boolean mReRefreshLoadNotifyData = false;

    @Override
    protected void iniView() {
        super.iniView();
        setTitleBarVisiable(View.GONE);
        mHeaderTitleTv.setText("任我行.动起来");
        mAddBtn.setOnClickListener(new OnClickListenerBtn());
        mAddBtn.setVisibility(View.VISIBLE);
        mMoveUpStatusLayout = new MoveUpStatusLayout(this);
        mMoveUpStatusLayout.setOnListViewSlidingDirectionListener(mOnListViewSlidingDirectionListener);
        mMoveUpStatusLayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());
        mMoveUpStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener());
        FrameLayout mOutSiderFrameLayout = (FrameLayout) findView(R.id.layout_outside);
        // Index 0 puts the feed behind the frame's existing children, so they are drawn above it.
        mOutSiderFrameLayout.addView(mMoveUpStatusLayout, 0);
        mMoveUpStatusLayout.loadNotifyData();
        // The main list starts loading 500 ms after the notify data request, so the two requests
        // are staggered.
        mMoveUpStatusLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                mMoveUpStatusLayout.loadData();
            }
        }, 500);
        // The flag defaults to "0" when it was never stored and is set to "1" after the tip is
        // shown, so the dialog appears only once. The early return ends iniView, so anything added
        // below runs only on that first visit.
        String writertip = DbHelper.getValue(this, "moveup_write_hint", "0");
        if (writertip.equals("1"))
            return;
        UIHelper.showGuideTipDialog(this, "点击右下角 + \n分享您的感想");
        DbHelper.setValue(this, "moveup_write_hint", "1");
    }

    private void showProgressBar(boolean visible) {
        mMoveUpStatusLayout.placeImage.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    class OnClickListenerBtn implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Members with a role above 2 choose between a share post and a meeting post; everyone
            // else goes straight to a share post.
            if (getUsersInfoUtil().getMember().role > 2)
                showAddPop();
            else
                writeWeibo(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC, Constants.REQUESTCODE_FOR_INFO);
        }
    }

    private void writeWeibo(int topicid, int code) {

        Intent intent = new Intent(this, PostActivity.class);
        // The "parm" extra is a hand-built JSON-like string with category fixed to 4 and the
        // member's mid and tid, each quoted as a string.
        intent.putExtra("parm", "{goActivity:'PostActivity',category:'" + "4"
                + "',mid:'" + String.valueOf(getUsersInfoUtil().getMember().mid) + "'"
                + ",tid:'" + String.valueOf(getUsersInfoUtil().getMember().tid) + "'" + "}");
        intent.putExtra("topicid", topicid);
        intent.putExtra("topicname", "任我行.动起来");
        startActivityForResult(intent, code);
    }

    private void showAddPop() {

        AddPop pop = new AddPop(this);
        pop.addBottomItem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeWeibo(MoveUpStatusLayout.MOVEUP_SHARE_TOPIC, Constants.REQUESTCODE_FOR_INFO);
            }
        }, R.id.id_custom_100, "发布TED分享", R.drawable.add_weibo_bg, R.drawable.writereport_1, 0x14);

        pop.addItem(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                writeWeibo(MoveUpStatusLayout.MOVEUP_NOTIFY_TOPIC, Constants.REQUEST_CODE_SHOW_MOVEUPNOTIFY);
            }
        }, R.id.id_custom_3, "发布TED会议", R.drawable.add_bg_syzqmt, R.drawable.hr_lzsm, R.id.id_custom_100);

        pop.show();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed posts change nothing.
        if (resultCode != RESULT_OK) {
            return;
        }
        // A share post reloads the whole list; any other code, such as
        // REQUEST_CODE_SHOW_MOVEUPNOTIFY from a meeting post, goes to the layout to handle.
        if (requestCode == Constants.REQUESTCODE_FOR_INFO) {
            mMoveUpStatusLayout.loadData();
        } else {
            mMoveUpStatusLayout.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void finish() {
        // The layout is told first, while the activity is still alive.
        mMoveUpStatusLayout.finish();
        super.finish();
    }

    public class OnRefreshCompleteListener implements StatusListLinerlayout.onRefreshCompleteListener {
        @Override
        public void onStartRefresh() {

            if (mReRefreshLoadNotifyData)
                mMoveUpStatusLayout.loadNotifyData();
            else
                mReRefreshLoadNotifyData = true;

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

}
