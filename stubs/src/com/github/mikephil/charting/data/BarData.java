/*
 * Stand-in for MPAndroidChart's (1.x API) BarData: x labels and the bar series drawn over them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class BarData extends ChartData<BarDataSet> {

    public BarData(List<String> xVals, List<BarDataSet> dataSets) {
        super(xVals, dataSets);
    }
}
