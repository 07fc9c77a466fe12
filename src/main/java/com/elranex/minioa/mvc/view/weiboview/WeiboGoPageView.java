/*
 * Shows a clickable title line whose text and visibility come from WeiboGoPageModel. Clicking the
 * title opens the personal to-do screen when the model's function type calls for it.
 */
package com.elranex.minioa.mvc.view.weiboview;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.elranex.minioa.R;
import com.elranex.minioa.mvc.model.weiboviewmodel.WeiboGoPageModel;
import com.elranex.minioa.ui.person.PersonToDoActivity;

public class WeiboGoPageView extends WeiboBaseView {
    private WeiboGoPageModel mModel;
    private TextView title;
    public WeiboGoPageView(Context context) {
        super(context);
        mModel = new WeiboGoPageModel(context);
    }

    @Override
    protected int getViewSrouceId() {
        return R.layout.view_weibogopage;
    }
    @Override
    protected void iniView() {
        super.iniView();
        title = (TextView) findView(R.id.title);
        // The listener is set once and reads the model's function type at click time. It therefore
        // acts on the data from the latest bind, not the data current when the listener was made.
        title.setOnClickListener(v -> {
            // function type 1 opens the personal to-do page
            if(mModel.getFnType() == 1) {
                getContext().startActivity(new Intent(getContext(),PersonToDoActivity.class));
            }
        });
    }

    @Override
    public void setDataSrouce(Object data) {
        mModel.setData(data);
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        // Visibility and text are both taken from the model on each rebind.
        mView.setVisibility(mModel.getViewVisible());
        title.setText(mModel.getTextStr());
    }
}
