/*
 * Shows a compact search bar that, when tapped, opens a new SearchPopWindow prefilled with the
 * current value and hides itself until the popup closes. A submitted search stores the value, puts
 * it on the bar (or the default label when it is empty) and forwards it to the outside OnSearch
 * callback. The hint, text watcher and cancel and dismiss listeners set here are copied onto each
 * new popup. The setSearchTotal methods append a result count or note to the current value.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.util.StringUtils;

public class SearchView {
    private SearchPopWindow.OnSearch myOnSearch;
    private TextWatcher myTextWatcher;
    private Context mContext;
    /**
     * The last submitted value; it starts empty and prefills every new popup.
     */
    private String mSearchCurrentVlaue = "";
    private TextView mSearchText;
    private LinearLayout mSearchView;
    private String mHint = "搜索";
    private PopupWindow.OnDismissListener myOnDismissListener = null;

    public SearchView(Context context) {
        mContext = context;
        mSearchView = (LinearLayout) View.inflate(mContext, R.layout.view_search, null);
        iniView();

    }

    public LinearLayout getView() {
        return mSearchView;
    }

    public String getSearchValue() {
        return mSearchCurrentVlaue;
    }

    public void setVisivble(int visiable) {
        mSearchView.setVisibility(visiable);
    }

    private void iniView() {
        mSearchText = (TextView) FuncUtil.findView(mSearchView, R.id.searchtext);

        View searchView = FuncUtil.findView(mSearchView, R.id.searview);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSearchPop();
            }
        });
    }


    public void setOnPopDismissListener(PopupWindow.OnDismissListener listener) {
        myOnDismissListener = listener;
    }

    private LinearLayout.OnClickListener mCancelOnClickListener;

    public void setCancelOnClickListener(LinearLayout.OnClickListener cancelOnClickListener) {
        this.mCancelOnClickListener = cancelOnClickListener;
    }

    /**
     * A fresh popup is built on each call, so it reads the current fields here, and its show()
     * reloads the stored history.
     */
    public void showSearchPop() {
        SearchPopWindow ps = new SearchPopWindow(mContext);
        ps.setSearchHint(mHint);
        ps.setCurrentSearchValue(mSearchCurrentVlaue);
        ps.setTextWatcherListener(myTextWatcher);
        ps.setOnPopDismissListener(myOnDismissListener);
        ps.setCancelOnClickListener(mCancelOnClickListener);
        ps.setOnSearch(new SearchPopWindow.OnSearch() {

            @Override
            public void search(String value) {

                mSearchCurrentVlaue = value;
                if (value.isEmpty()) {
                    mSearchText.setText("搜索");
                } else {
                    mSearchText.setText(value);
                }

                if (myOnSearch != null) {
                    myOnSearch.search(value);
                }
            }
        });
        // This replaces the dismiss listener set a few lines above, so the bar is shown again
        // whenever the popup closes. myOnDismissListener is then called from here.
        final PopupWindow.OnDismissListener dismissListener = myOnDismissListener;
        ps.setOnPopDismissListener(() -> {
            mSearchView.setVisibility(View.VISIBLE);
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });
        ps.show();
        // Hidden right after show() is called; the dismiss listener installed above makes the bar
        // visible again.
        mSearchView.setVisibility(View.GONE);

    }


    public void setOnSearch(SearchPopWindow.OnSearch onSearch) {
        this.myOnSearch = onSearch;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        myTextWatcher = textWatcher;
    }


    public void setHint(String hint) {
        mHint = hint;
    }

    /**
     * Falls back to the default label for null or empty text and leaves mSearchCurrentVlaue
     * unchanged.
     */
    public void setSearchViewText(String text) {
        if (StringUtils.IsNullOrEmpty(text)) {
            text = "搜索";
        }
        mSearchText.setText(text);
    }

    /**
     * Unlike setSearchViewText, this updates the stored value too, and an empty value leaves the
     * bar blank with no default label.
     */
    public void setSearchValue(String value) {
        mSearchCurrentVlaue = value;
        mSearchText.setText(value);
    }


    /**
     * 拼接模糊搜索值，和搜索结果slu字符个数
     */
    public void setSearchTotal(int total) {
        // Example: with value abc and total 5, the bar shows abc followed by the separator, the
        // found-count text and 5.
        String text = mSearchCurrentVlaue + "，" + "找到" + total + "条";
        mSearchText.setText(text);
    }

    /**
     * 拼接模糊搜索值，和搜索结果slu字符
     */
    public void setSearchTotal(String total) {
        String text = mSearchCurrentVlaue + "， " + total;
        mSearchText.setText(text);
    }

}
