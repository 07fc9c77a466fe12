/*
 * A popup built on MessageDialogPop that inflates the user-info layout and can load a remote
 * avatar into the inherited icon view.
 */
package com.elranex.minioa.widget.Pop;

import android.content.Context;
import android.view.View;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.elranex.minioa.R;
import com.elranex.minioa.dao.common.UIHelper;

public class UserInoPop extends MessageDialogPop {
    private ImageLoader imageLoader;
    private DisplayImageOptions optionsAvastar;
    public UserInoPop(Context context) {
        super(context);
    }

    @Override
    protected void iniView() {
        super.iniView();
        // The loader and avatar options are set here, so setIconUrl works only after iniView has
        // run.
        imageLoader = UIHelper.getImageLoader(getContext());
        optionsAvastar = UIHelper.getUserLogoOption();
    }

    @Override
    protected View getContentView() {
        return View.inflate(mContext, R.layout.view_userinfo_pop, null);
    }

    public void setIconUrl(String url){
        imageLoader.displayImage(url, mIcon, optionsAvastar);
    }


}
