/*
 * Wraps an inflated search bar whose tap opens a life-tank tag search popup, and forwards the tags
 * chosen there to the listener set with setOnSearch. Setters update the bar's text view with a
 * hint, free text, or a result count appended to the current search value.
 */
package com.elranex.minioa.widget;

import android.content.Context;
import android.text.TextWatcher;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.entity.lifetank.LifeTankTag;
import com.elranex.minioa.util.FuncUtil;
import com.elranex.minioa.widget.Pop.LifeTankTagsPop;
import com.elranex.minioa.widget.Pop.SearchLifeTankTagPop;

import java.util.List;

public class SearchLifeTankView {
	private LinearLayout mSearchView;
	private Context mContext;
	private LifeTankTagsPop.OnSaveListener myOnSearch;
	private TextWatcher myTextWatcher;
	private View.OnClickListener mCancelOnClickListener;
	private TextView mSearchText;
	private String mSearchCurrentVlaue = "";
	private String mHint = "搜索";
	private PopupWindow.OnDismissListener myOnDismissListener = null;

	public SearchLifeTankView(Context context) {
		mContext = context;
		// The bar is inflated without a parent; callers attach it through getView().
		mSearchView = (LinearLayout) View.inflate(mContext,R.layout.view_search, null);
		iniView();
	}

	public LinearLayout getView() {
		return mSearchView;
	}

	public String getSearchValue() {
		return mSearchCurrentVlaue;
	}

	public void setVisivble(int vis) {
		mSearchView.setVisibility(vis);
	}

	private void iniView() {
		mSearchText = (TextView)FuncUtil.findView(mSearchView, R.id.searchtext);
		mSearchText.setText("");

		// Tapping the searview area opens the tag search popup.
		FuncUtil.findView(mSearchView, R.id.searview).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showSearchPop();
					}
				});

	}

	public void setOnPopDismissListener(PopupWindow.OnDismissListener lsn) {
		myOnDismissListener = lsn;
	}

	public void setCancelOnClickListener(View.OnClickListener lsn) {
		mCancelOnClickListener = lsn;
	}

	public void showSearchPop() {
		// Each call creates a new popup, so no selection state is kept between searches here.
		SearchLifeTankTagPop pop = new SearchLifeTankTagPop(mContext, 0);

		pop.setOnSaveListener(new LifeTankTagsPop.OnSaveListener() {

			@Override
			public void save(List<LifeTankTag> selecttags) {
				// If no listener has been set, the selected tags are dropped.
				if(myOnSearch!= null){
					myOnSearch.save(selecttags);
				}
			}
		});
		pop.show();
	}

	public void setOnSearch(LifeTankTagsPop.OnSaveListener lsn) {
		myOnSearch = lsn;
	}

	public void setHint(String value) {
		mHint = value;
		mSearchText.setHint(mHint);
	}

	public void setSearchViewText(String Text) {
		mSearchText.setText(Text);
	}
	
	public void setSearchTotal(int total){
		// For example, a total of 3 shows the current search value followed by "，找到3条".
		String sText = mSearchCurrentVlaue+"，找到"+total+"条";
		mSearchText.setText(sText);
	}
}
