/*
 * Shows a single screen whose whole content comes from the swipelayoutdemo layout, with no
 * behavior added in code.
 */
package com.elranex.minioa.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.elranex.minioa.R;

public class SwipeLayoutDemoActivity extends FragmentActivity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.swipelayoutdemo);
    }
}
