/*
 * Shows a screen with the title "广场" and no other setup beyond loading its layout and calling the
 * base activity's title setter.
 */
package com.elranex.minioa.ui.b52;

import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;

public class B52WeiboActivity extends BaseActivity2 {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_b52_weibo);
        iniView();
    }

    private void iniView() {
        setTitleText("广场");
    }
}
