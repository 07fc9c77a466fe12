/*
 * Shows the name-and-date footer under a farm post, using the view_farm_productfooter layout.
 * Bound data goes into WeiboFarmFooterViewModel, and notifyDataSetChanged applies the model's
 * visibility to the whole layout before writing its name-and-date text.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboFarmFooterViewModel;

public class WeiboFarmFooterView extends WeiboBaseView {
    private WeiboFarmFooterViewModel mModel;
    private TextView mLeft;

    private TextView mQty;
    private TextView namedate;
    public WeiboFarmFooterView(Context context) {
        super(context);
        mModel = new WeiboFarmFooterViewModel(context);
    }
    @Override
    protected void iniView() {
        super.iniView();
        // The name-and-date text view is looked up once here and reused on every rebind.
        namedate = (TextView) findView(R.id.namedate);
    }
    @Override
    protected int getViewSrouceId() {
        return R.layout.view_farm_productfooter;
    }

    @Override
    public void setDataSrouce(Object data) {
        mModel.setData(data);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Visibility is applied to the entire layout root, not only the text view.
        this.mView.setVisibility(mModel.getViewVisible());
        namedate.setText(mModel.getNameDate());
    }
}
