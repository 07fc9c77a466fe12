/*
 * Shows a post's body as a non-scrolling list whose adapter is filled from a WeiboBodyModel. Both
 * the model and the adapter are built in iniView, because the base constructor calls it before
 * this constructor body runs.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.widget.AdapterView;

import com.elranex.minioa.R;
import com.elranex.minioa.adapter.WeiboDetailContentAdapter;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboBodyModel;
import com.elranex.minioa.widget.NoScrollListView;

public class WeiboBodyView extends WeiboBaseView {

	private NoScrollListView mListView;
	private WeiboDetailContentAdapter mAdapter;
	private WeiboBodyModel mModel;

	public WeiboBodyView(Context context) {
		super(context);
	}

	@Override
	public void setDataSrouce(Object data) {
		mModel.setData(data);
		notifyDataSetChanged();
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_weibobody_layout;
	}

	public void setOnItemLongClickListener(AdapterView.OnItemLongClickListener onItemLongClickListener) {
		mListView.setOnItemLongClickListener(onItemLongClickListener);
	}

	@Override
	public void notifyDataSetChanged() {
		// The adapter gets the model's current data before the refresh, so data set after
		// construction reaches the list.
		mAdapter.setDataSrouce(mModel.mData);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	protected void iniView() {
		super.iniView();
		mModel = new WeiboBodyModel(mContext);
		// The cast relies on the layout's root view being the NoScrollListView itself.
		mListView = (NoScrollListView) mView;
		mAdapter = new WeiboDetailContentAdapter(mContext, mModel.mData);
		mListView.setAdapter(mAdapter);
	}

}
