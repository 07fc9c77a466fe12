/*
 * Reuses QiPanCGActivity with its filter set to Category_QIPAN, then replaces the title the parent
 * set.
 */
package com.elranex.minioa.ui.b52;

import android.os.Bundle;

import com.elranex.minioa.ui.person.QiPanCGActivity;

public class B52QiPanActivity extends QiPanCGActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void iniView() {
        // Set before super.iniView() so the parent builds its view with this filter.
        mFilterCategory= Category_QIPAN;
        super.iniView();
        setTitleText("月期盼");
    }
}
