/*
 * Reuses ShareParkingOrderActivity's list screen for parking violations. It sets its own title,
 * column label and empty text, and reads from "grasp/getparkingillegal".
 */
package com.elranex.minioa.ui.parking;

import android.os.Bundle;

public class ILLegalUseParkingOrderActivity extends ShareParkingOrderActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void iniView() {
        super.iniView();
        setTitleText("车位使用违规统计");
        mSubTitleRight.setText("违规次数");
        planTextView.setText("暂无停车违规现象");
    }
    @Override
    protected void iniSwitcherView() {
        // Only the violations, under its own title: no switcher.
    }
    @Override
    protected String getApiUrl(){
        // This endpoint replaces the parent's request URL, so the inherited loading and list code
        // fetch violations.
        return "grasp/getparkingillegal";
    }
}
