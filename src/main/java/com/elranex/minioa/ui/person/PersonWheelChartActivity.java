/*
 * Only shows the activity_person_wheel_chart layout, with no further setup beyond the
 * BaseActivity2 base.
 */
package com.elranex.minioa.ui.person;

import android.os.Bundle;

import com.elranex.minioa.R;
import com.elranex.minioa.ui.BaseActivity2;

public class PersonWheelChartActivity extends BaseActivity2 {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_wheel_chart);
    }
}
