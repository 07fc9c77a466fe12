/*
 * Adds a keyword search bar above the inherited reading list. iniSearchView puts a SearchView
 * first in the main layout; submitting a key runs mStatusLayout.search, and after each refresh
 * that belongs to a search the bar shows how many results came back. autoLoadData does the first
 * load, filtered to the user's team when a default team filter is set.
 */
package com.elranex.minioa.fragment;

import android.view.View;
import android.widget.LinearLayout;

import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchView;

public class B52ReadSearchFragment extends B52ReadFragment {

    private SearchView mSearchView;

    public B52ReadSearchFragment()
    {
    }

    protected void showWorkPageGuide() {
    }

    @Override
    protected void autoLoadData() {
        int tid = 0;
        // tid stays 0 unless a default filter type is set and the current team is valid.
        if( mDefatltFilterTidType != 0 && FuncUtil.isVaildTeam()) {
            tid = getUsersInfoUtil().getTeam().tid;
        }
        loadData(tid);
    }


    @Override
    protected void iniEventBus() {
    }
    @Override
    protected void loadReadingDistribution(int id) {}


    @Override
    protected void iniView() {
        super.iniView();
        // Results come from one search, so paging and pull-to-refresh are off.
        mStatusLayout.contentListView.setCanLoadMore(false);
        mStatusLayout.contentListView.setCanRefresh(false);
    }

    @Override
    protected void iniSearchView()
    {
        mSearchView = new SearchView(getContext());
        ((LinearLayout)mMainView).addView( mSearchView.getView(),0);

        mSearchView.setHint("请输入查询关键字");
        mSearchView.setOnSearch( key -> {
            // searched records that at least one keyword search has run.
            searched = true;
            mStatusLayout.search( key );
        } );
        mSearchView.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( searched ){}
            }
        });
        mStatusLayout.setOnRefreshCompleteListener(new OnRefreshCompleteListener() {
            @Override
            public void onRefreshComplete() {
                super.onRefreshComplete();
                String key = mStatusLayout.getSearchKey();
                int bookid = mStatusLayout.getSearchBookID();
                // A total is shown only for a keyword or book-id search, not for a plain load.
                if(!StringUtils.IsNullOrEmpty(key) || bookid > 0) {
                    int count = mStatusLayout.getTotalCount();
                    String total = "找到" + count + "条";
                    // Counts of 20 or more show the "more than 20" text instead: 19 shows the
                    // exact count, 20 shows the capped text.
                    if( count >= 20 ) {
                        total = "找到多余20条";
                    }
                    mSearchView.setSearchTotal(total);
                }
            }
        });
    }
    private boolean searched = false;
    public void showSearchPop()
    {
        // Does nothing before iniSearchView has created the search view.
        if( mSearchView == null)
            return;
        mSearchView.showSearchPop();
    }
}
