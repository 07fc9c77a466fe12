/*
 * Extends WGPopMenu so it remembers the RecyclerView adapter it was given. Callers can then attach
 * an item click listener through the menu instead of through the adapter.
 */
package com.elranex.minioa.widget.PowerPopMenu;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.elranex.minioa.adapter.BaseRecyclerViewAdapter;
import com.elranex.minioa.widget.wgpopmenu.WGPopMenu;

/**
 * 用BaseRecyclerViewAdapter作为内容的WGPopMenu：
 * 弹出方式同WGPopMenu（orientation与upOrDown），项的点击通过BaseRecyclerViewAdapter回调。
 */
public class PowerPopMenu extends WGPopMenu {

	private RecyclerView.Adapter mPowerAdapter;

	public PowerPopMenu(Activity activity, int orientation, int upOrDown) {
		super(activity, orientation, upOrDown);
	}

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		// The adapter is kept here because setOnItemClickListener needs it later.
		mPowerAdapter = adapter;
		super.setAdapter(adapter);
	}

	/**
	 * 适配器要先用setAdapter设置，并且是BaseRecyclerViewAdapter
	 */
	public void setOnItemClickListener(BaseRecyclerViewAdapter.OnItemClickListener listener) {
		// If no adapter has been set, or the adapter is not a BaseRecyclerViewAdapter, the
		// listener is dropped without any error. Call setAdapter first.
		if (mPowerAdapter instanceof BaseRecyclerViewAdapter) {
			((BaseRecyclerViewAdapter) mPowerAdapter).setOnItemClickListener(listener);
		}
	}
}
