/*
 * Search screen over the notice list. A SearchView sits at the top of mainlayout and a
 * NoticeStatusLayout, with pull-to-refresh turned off, is added to searchedList. The search popup
 * opens 100 ms after creation. Each keyword sets the layout's key and then either clears the list
 * or loads it. After page 1 loads for a non-empty key, the total count is shown in the SearchView.
 * The title and empty-list text can be overridden with the "title" and "empty" extras. On finish,
 * RESULT_OK is returned when the layout reports changed data.
 */
package com.elranex.minioa.ui.person;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchPopWindow;
import com.elranex.minioa.widget.SearchView;
import com.elranex.minioa.widget.StatusList.NoticeStatusLayout;
import com.elranex.minioa.widget.StatusList.StatusListLinerlayout;

public class PersonNoticeSearchActivity extends BaseActivity2 {

    private LinearLayout SearchLinearLayout;
    private SearchView mSearchView;
    private NoticeStatusLayout noticeSearchLayout;
    /**
     * The only callback that does any work is onRefreshComplete, which reports the hit count.
     */
    private StatusListLinerlayout.onRefreshCompleteListener monRefreshCompleteListener = new StatusListLinerlayout.onRefreshCompleteListener() {

        @Override
        public void onStartRefresh() {
        }

        @Override
        public void onRefreshComplete() {
            // Only page 1 of a real search updates the total, so loading later pages leaves the
            // figure alone and a cleared list sets none.
            if (!StringUtils.IsNullOrEmpty(noticeSearchLayout.getSearchKey()) && noticeSearchLayout.getCurrentPage() == 1) {
                int count = noticeSearchLayout.getTotalCount();
                mSearchView.setSearchTotal(count);
            }
        }

        @Override
        public void onNoNet() {
        }
    };
    private boolean mIsSearched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bbssearch);
        SearchLinearLayout = (LinearLayout) findViewById(R.id.searchedList);
        LinearLayout mainLayout = (LinearLayout) findView(R.id.mainlayout);
        mSearchView = new SearchView(this);
        mainLayout.addView(mSearchView.getView(), 0);
        iniSearchView();

        setTitleText(getTitleStr());
        noticeSearchLayout = new NoticeStatusLayout(getContext());
        noticeSearchLayout.setCanRefresh(false);
        noticeSearchLayout.setOnRefreshCompleteListener(monRefreshCompleteListener);
        noticeSearchLayout.setEmptyContentTipText(getEmptyStr());
        SearchLinearLayout.addView(noticeSearchLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        addGestureExit();

        // Posted on the list container with a 100 ms delay, so the popup opens after onCreate has
        // finished building the views.
        SearchLinearLayout.postDelayed(() -> {
            mSearchView.showSearchPop();
        }, 100);
    }

    private String getTitleStr() {
        String title = getIntent().getStringExtra("title");
        // A missing or empty "title" extra falls back to the default search title.
        return StringUtils.IsNullOrEmpty(title) ? "资料搜索" : title;
    }

    private String getEmptyStr() {
        String empty = getIntent().getStringExtra("empty");
        // A missing or empty "empty" extra falls back to the default no-results tip.
        return StringUtils.IsNullOrEmpty(empty) ?
                "没有符合要求的内容\n请修改查询关键字再试" : empty;
    }

    private void iniSearchView() {
        mSearchView.setHint("请输入查询关键字");
        mSearchView.setOnSearch(new SearchPopWindow.OnSearch() {
            @Override
            public void search(String keyword) {
                // The key is stored first, so a clear and a load both see the new keyword.
                noticeSearchLayout.setKey(keyword);
                // An empty keyword clears the list instead of loading everything.
                if (keyword.isEmpty()) {
                    noticeSearchLayout.clearContent();
                } else {
                    noticeSearchLayout.loadData();
                }
            }
        });
        mSearchView.setCancelOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsSearched) {
                    finish();
                }
            }
        });
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back closes the screen through finish, which sets the result. Returning true consumes
        // the key-up event for every key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return true;
    }

    @Override
    public void finish() {
        // RESULT_OK with an empty intent is set only when the layout reports changed data;
        // otherwise the caller gets the default canceled result.
        if (noticeSearchLayout.getChangeData()) {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
        }
        super.finish();
    }

    /**
     * 结果返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK)
            return;
        // Only OK results reach the list layout.
        noticeSearchLayout.onActivityResult(requestCode, resultCode, data);
    }
}
