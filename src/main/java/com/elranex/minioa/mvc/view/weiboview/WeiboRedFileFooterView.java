/*
 * Shows a seal widget at the foot of a red-file status. setDataSrouce feeds the object into
 * WeiboRedFileFooterModel, and notifyDataSetChanged copies the model's seal data entity and
 * visibility onto the SealView found in iniView.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboRedFileFooterModel;
import com.elranex.minioa.widget.SealView;

public class WeiboRedFileFooterView extends WeiboBaseView {
	private WeiboRedFileFooterModel mModel;
	private SealView mSealView;
	
	public WeiboRedFileFooterView(Context context) {
		super(context);
	}
	

	@Override
	public void setDataSrouce(Object obj) {
		mModel.setData(obj);
		notifyDataSetChanged();
	}
	
	@Override
	public void notifyDataSetChanged() {
		mSealView.setDataEntity(mModel.getSealViewDataEntity());
		mSealView.setVisibility(mModel.getSealViewVisible());
	}

	@Override
	protected void iniView() {
		super.iniView();
		// The model is created in iniView, so it exists before any refresh reads from it.
		mModel = new WeiboRedFileFooterModel(mContext);
		mSealView = (SealView) findView(R.id.sealview);
	}

	@Override
	protected int getViewSrouceId() {
		return R.layout.view_footer_for_redfile;
	}
}
