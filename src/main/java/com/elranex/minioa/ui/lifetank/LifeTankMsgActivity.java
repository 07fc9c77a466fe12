/*
 * Shows the new-message list passed in the "list" extra inside a LifeTankMsgLayout, which is built
 * in code and added to fill the screen's root LinearLayout.
 */
package com.elranex.minioa.ui.lifetank;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;
import com.elranex.minioa.widget.lifetank.LifeTankMsgLayout;

import java.util.ArrayList;

public class LifeTankMsgActivity extends BaseActivity2 {

    private LifeTankMsgLayout mLifeTankLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_life_tank_msg);
        iniView();
    }

    private void iniView() {
        setTitleText("新消息");
        mLifeTankLayout = new LifeTankMsgLayout(this);
        ((LinearLayout)findView(R.id.activity_life_tank_msg)).addView(mLifeTankLayout, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        // The extra is read as a raw ArrayList and handed to the layout unchecked, so its element
        // type is whatever the sender put in.
        ArrayList data = (ArrayList)getIntent().getSerializableExtra("list");
        mLifeTankLayout.setData(data);
    }

}
