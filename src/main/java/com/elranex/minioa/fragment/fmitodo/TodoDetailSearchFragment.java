package com.elranex.minioa.fragment.fmitodo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.util.StringUtils;
import com.elranex.minioa.widget.SearchView;

public class TodoDetailSearchFragment extends TodoDetailFragment{
    private SearchView mSearchView;
    private String mSearchKey;
    /**
     * Set true on any submission, even an empty one; from then on cancel no longer closes the
     * activity.
     */
    private boolean mIsSearched = false;
    @Override
    protected String getSearchKey() {
        return mSearchKey;
    }

    @Override
    protected void loadTodo() {
        //空实现，不需要加载Todo
    }
    @Override
    protected void autoLoadData() {
        // Runs only once per instance, because mAutoLoad stays true after the first call.
        if (mAutoLoad) return;
        mAutoLoad = true;
        iniData();
        // The search popup is posted to the comment list's queue 100 ms after iniData has run.
        mCommentListView.postDelayed(() -> mSearchView.showSearchPop(), 100);
    }

    @Override
    protected void iniView() {
        super.iniView();
        iniSearchView();
        mAddBtn.setVisibility(View.GONE);
        mMainLayout.setVisibility(View.VISIBLE);
    }
    @Override
    protected void iniHeaderView() {
        //空实现，不需要Header
    }

    @Override
    protected void setTodoData() {
        //空实现，不需要设置Todo数据
    }

    protected void iniSearchView(){
        mSearchView = new SearchView(getContext());
        LinearLayout contentLayout = (LinearLayout) findView(R.id.contentlayout);
        // Index 0 places the search box above the layout's existing children.
        contentLayout.addView(mSearchView.getView(),0, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        mSearchView.setHint("请输入查询关键字");
        // The lambda parameter shadows the field, so the field is written through this.mSearchKey.
        mSearchView.setOnSearch(mSearchKey -> {
            mIsSearched = true;
            // An empty key only shows a toast and keeps the previous key and results.
            if (mSearchKey.isEmpty()) {
                UIHelper.ToastMessage(getContext(), "搜索不能为空");
            } else {
                this.mSearchKey = mSearchKey;
                mModel.reSetPageIndex();
                loadComment(true);
            }
        });
        mSearchView.setCancelOnClickListener(view -> {
            if (!mIsSearched){
                getActivity().finish();
            }
        });
    }


    @Override
    protected void loadComment(boolean isRefresh){
        // Before the first valid search the key is null, so any comment load the base class starts
        // does nothing.
        if (StringUtils.IsNullOrEmpty(mSearchKey)) return;
        super.loadComment(isRefresh);
    }

    @Override
    protected void onLoadCommentSuccess() {
        super.onLoadCommentSuccess();
        if(!StringUtils.IsNullOrEmpty(getSearchKey())){
            int tCount = mCommentAdapter.getCount();
            String text = "找到" + tCount + "条";
            // With 7 comments the text reports 7. Any count of 20 or more shows the fixed "more
            // than 20" text instead of the number.
            if(tCount >=  20){
                text = "找到多余20条";
            }
            mSearchView.setSearchTotal(text);
        }
    }
}
