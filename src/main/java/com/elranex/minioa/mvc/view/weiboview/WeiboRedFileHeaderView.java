/*
 * Shows a red-file title. The model, created in the constructor, turns the object given to
 * setDataSrouce into a title string, and notifyDataSetChanged writes that string into the TextView
 * found in iniView.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboRedFileHeaderModel;

public class WeiboRedFileHeaderView extends WeiboBaseView {
	private WeiboRedFileHeaderModel mModel;
	private TextView					mTitleTV;

	public WeiboRedFileHeaderView(Context context) {
		super(context);
		mModel = new WeiboRedFileHeaderModel(context);
	}

	@Override
	public void setDataSrouce(Object obj) {
		mModel.setData(obj);
		notifyDataSetChanged();
	}

	/**
	 * The no-argument form redraws the title from whatever the model already holds, without
	 * replacing its data.
	 */
	public void setDataSrouce() {
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		mTitleTV.setText(mModel.getTitleStr());
	}

	@Override
	protected void iniView() {
		super.iniView();
		mTitleTV = (TextView) findView(R.id.redfiletitle);
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_weiboredfileheader_layout;
	}
}
