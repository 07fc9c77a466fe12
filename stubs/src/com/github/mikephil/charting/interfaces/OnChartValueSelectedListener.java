/*
 * Stand-in for MPAndroidChart's (1.x API) OnChartValueSelectedListener: told when a tap on a chart
 * selects a value or selects nothing.
 */
package com.github.mikephil.charting.interfaces;

import com.github.mikephil.charting.data.Entry;

public interface OnChartValueSelectedListener {

    void onValueSelected(Entry e, int dataSetIndex);

    void onNothingSelected();
}
