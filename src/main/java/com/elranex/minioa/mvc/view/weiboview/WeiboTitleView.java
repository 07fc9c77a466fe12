/*
 * Shows a single title line whose text, gravity and visibility all come from WeiboTitleModel;
 * setDataSrouce loads the model and then refreshes the view.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboTitleModel;

/**
 * 标题视图
 */
public class WeiboTitleView extends WeiboBaseView {
	private WeiboTitleModel			mModel;
	private TextView				mTitleTV;

	public WeiboTitleView(Context context) {
		super(context);
		mModel = new WeiboTitleModel(context);
	}

	@Override
	public void setDataSrouce(Object obj) {
		mModel.setData(obj);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		mTitleTV.setText(mModel.getTitleStr());
		mTitleTV.setGravity(mModel.getTitleGravity());
		mTitleTV.setVisibility(mModel.getTitleVisible());
	}
	
	@Override
	protected void iniView() {
		super.iniView();
		// The layout root is the TextView itself, so mView is cast rather than searched.
		mTitleTV = (TextView) mView;
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_weibotitle_layout;
	}
}
