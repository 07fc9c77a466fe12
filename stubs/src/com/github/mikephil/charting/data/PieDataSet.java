/*
 * Stand-in for MPAndroidChart's (1.x API) PieDataSet: the slices of a pie and the gap left
 * between them.
 */
package com.github.mikephil.charting.data;

import java.util.List;

public class PieDataSet extends DataSet<Entry> {
    private float mSliceSpace = 0f;

    public PieDataSet(List<Entry> yVals, String label) {
        super(yVals, label);
    }

    /** The gap between two slices, in degrees. */
    public void setSliceSpace(float degrees) {
        mSliceSpace = Math.max(0f, Math.min(45f, degrees));
    }

    public float getSliceSpace() {
        return mSliceSpace;
    }
}
