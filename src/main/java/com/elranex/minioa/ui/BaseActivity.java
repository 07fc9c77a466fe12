/*
 * Overrides content setting so that no title bar is wrapped around the layout, and points the
 * loading hooks at an R.id.loading view in the screen's own header.
 */
package com.elranex.minioa.ui;

import android.view.View;
import android.view.ViewGroup;

import com.elranex.minioa.R;

/**
 * BaseActivity2 without the title bar: the layout is set as it is, because these screens carry
 * their own header (view_header) and pass it to initSystemBar themselves. Everything else
 * (user info, findView, gesture exit, status bar hooks, analytics) comes from BaseActivity2.
 */
public class BaseActivity extends BaseActivity2 {

	@Override
	public void setContentView(int layoutResID) {
		// Inflated against the content frame so the root keeps its own layout params.
		ViewGroup content = (ViewGroup) findViewById(android.R.id.content);
		View v = getLayoutInflater().inflate(layoutResID, content, false);
		// Passing the root's own params keeps the sizes from the layout XML; the one-argument
		// version below would force MATCH_PARENT.
		setContentView(v, v.getLayoutParams());
	}

	@Override
	public void setContentView(View view) {
		// A view set directly fills the window in both directions.
		setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/**
	 * 显示加载（页头中的R.id.loading）
	 * */
	@Override
	protected void showLoading(){
		setLoadingVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏加载
	 * */
	@Override
	protected void hideLoading(){
		setLoadingVisibility(View.GONE);
	}

	private void setLoadingVisibility(int visibility){
		// On a screen without a loading view, both hooks do nothing.
		View loading = findViewById(R.id.loading);
		if(loading != null)
			loading.setVisibility(visibility);
	}
}
