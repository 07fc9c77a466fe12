/*
 * Abstract base screen for pick-and-save lists. onCreate inflates the shared layout and then calls
 * iniData, iniView and loadData in that order, so subclass state is ready before the views and
 * adapter are bound, and rows are loaded only once the list exists.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.widget.CustomListView.CustomListView;

public abstract class ChooseBaseActivity extends BaseActivity2{

    protected CustomListView mListView;
    protected View mLoadingView;
    protected TextView mEmptyView;
    protected TextView mSaveBtn;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_choose_base);
        iniData();
        iniView();
        loadData();
    }

    protected void iniData() {
    }

    protected void iniView() {
        assignViews();

        // The save button is the title bar's second right-hand text view, shown and labelled "保存".
        mSaveBtn = this.getTitleBar().getRightText2View();
        mSaveBtn.setVisibility(View.VISIBLE);
        mSaveBtn.setText("保存");
    }

    protected void assignViews() {
        mListView = (CustomListView) findViewById(R.id.mListView);
        mLoadingView = findViewById(R.id.mLoadingView);
        mEmptyView = (TextView) findViewById(R.id.mEmptyView);
        // getAdapter runs here, after iniData but before loadData, so a subclass must be able to
        // build its adapter before any data has been loaded.
        mListView.setAdapter(getAdapter());
    }

    protected abstract BaseAdapter getAdapter();

    protected abstract void loadData();

}
