package com.elranex.minioa.ui;

import android.os.Bundle;

public class AddMemberActivity extends AtActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Same picker as AtActivity but without forcing the used-members section, and with a
        // "recently added" label.
        memberLinelayout.setForceShowUsed(false);
        memberLinelayout.setLateMemberTip("最近添加");
    }
}
