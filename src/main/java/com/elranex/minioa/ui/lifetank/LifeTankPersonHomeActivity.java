/*
 * Shows one user's personal home page inside a LifeTankHomeLayout and replaces the standard title
 * bar with the header from this screen's layout. The User comes from the "user" extra, and its uid
 * drives the layout, which is inserted beneath the header views and then loads its data. Scrolling
 * the list changes the header's alpha, and each refresh shows the header progress view and toasts
 * any error.
 */
package com.elranex.minioa.ui.lifetank;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.User;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.CustomListView.CustomListView;
import com.elranex.minioa.widget.lifetank.LifeTankHomeLayout;
import com.elranex.minioa.widget.lifetank.LifeTankListLayout;

public class LifeTankPersonHomeActivity extends BaseActivity2 {

    private LinearLayout mHeaderView;
    private TextView mHeaderTitleTv;
    private LifeTankHomeLayout mLifeTankHomeLayout;
    private View mLoagingView;

    private User mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_tank_person_home);
        iniView();
    }

    private void iniView() {
        getTitleBar().setVisibility(View.GONE);
        mUser = (User)getIntent().getSerializableExtra("user");
        mHeaderView = (LinearLayout) findView(R.id.view_header_mainlayout);
        initSystemBar(mHeaderView);
        mHeaderTitleTv = (TextView)findView(R.id.view_head_title);
        mLoagingView=findView(R.id.view_head_progressbar);
        // Calls the overridden setTitleText, which writes to mHeaderTitleTv, so that view must
        // already be looked up.
        setTitleText("个人主页");
        mLifeTankHomeLayout = new LifeTankHomeLayout(this);
        mLifeTankHomeLayout.setOnthrowOutFirstVisibleItem(new OnthrowOutFirstVisibleItem());
        mLifeTankHomeLayout.setUser(mUser);
        // Requires a non-null "user" extra, because mUser.uid is read directly.
        mLifeTankHomeLayout.setUid(mUser.uid);
        mLifeTankHomeLayout.setOnRefreshCompleteListener(new MyOnRefreshCompleteListener());
        ((FrameLayout)findView(R.id.activity_life_tank_person_home)).addView(mLifeTankHomeLayout,0, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        mLifeTankHomeLayout.loadData();
    }

    @Override
    public void setTitleText(String text) {
        mHeaderTitleTv.setText(text);
    }

    public class OnthrowOutFirstVisibleItem implements LifeTankListLayout.onthrowOutFirstVisibleItem{

        @Override
        public void throwOutFirstVisibleItem(CustomListView lv, int h)
        {
            // Passes the list, the scroll value h and 0 to FuncUtil.setListViewHeaderAlpha, which
            // sets the overlaid header's alpha.
            FuncUtil.setListViewHeaderAlpha(lv, h, 0, mHeaderView);
        }
    }

    private class MyOnRefreshCompleteListener implements LifeTankListLayout.OnRefreshCompleteListener {
        @Override
        public void onStartRefresh() {
            mLoagingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onRefreshComplete(String error) {
            mLoagingView.setVisibility(View.GONE);
            // A null or empty error means the refresh succeeded, so nothing is shown.
            if (!StringUtils.IsNullOrEmpty(error)){
                UIHelper.ToastMessage(LifeTankPersonHomeActivity.this, error);
            }
        }
    }

}
