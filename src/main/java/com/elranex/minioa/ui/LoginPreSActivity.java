package com.elranex.minioa.ui;

import com.elranex.minioa.R;

/**
 * Same startup flow, using the s layout.
 */
public class LoginPreSActivity extends LoginPreActivity {  // 继承自 LoginPreActivity
    @Override
    protected int getResId() {  // 重写 getResId 方法，返回布局资源ID
        return R.layout.activity_login_pre_s;  // 设置布局资源
    }
}
