/*
 * Monthly results screen: reuses QiPanCGActivity with mFilterCategory set to Category_CG before
 * the base iniView runs, then retitles it.
 */
package com.elranex.minioa.ui.b52;

import android.os.Bundle;

import com.elranex.minioa.ui.person.QiPanCGActivity;

//月成果
public class B52CGActivity extends QiPanCGActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void iniView() {
        this.mFilterCategory = Category_CG;
        super.iniView();

        setTitleText("月成果");
    }
}
