/*
 * Stand-in for MPAndroidChart's (1.x API) BarEntry: the value of one bar and the index of its x
 * label.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    public BarEntry(float val, int xIndex) {
        super(val, xIndex);
    }
}
