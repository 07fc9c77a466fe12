/*
 * Shows a farm product's price, quantity and left values using the view_farm_productinfo layout.
 * setDataSrouce stores the data in WeiboFarmViewModel, and notifyDataSetChanged copies the model's
 * visibility and its three strings onto the layout.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboFarmViewModel;

public class WeiboFarmView extends WeiboBaseView {
    private WeiboFarmViewModel mModel;
    private TextView mPrice;
    private TextView mLeft;

    private TextView mQty;
    public WeiboFarmView(Context context) {
        super(context);
        mModel = new WeiboFarmViewModel(context);
    }
    @Override
    protected void iniView() {
        super.iniView();
        // All three text views are looked up once here and reused on every rebind.
        mPrice = (TextView) findView(R.id.price);
        mQty = (TextView) findView(R.id.qty);
        mLeft = (TextView) findView(R.id.left);
    }
    @Override
    protected int getViewSrouceId() {
        return R.layout.view_farm_productinfo;
    }

    @Override
    public void setDataSrouce(Object data) {
        mModel.setData(data);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // The texts are written even when the model hides the layout, so the row already holds
        // current values if it is shown later.
        this.mView.setVisibility(mModel.getViewVisible());
        mPrice.setText(mModel.getPrice());
        mQty.setText(mModel.getQty());
        mLeft.setText(mModel.getLeft());
    }
}
