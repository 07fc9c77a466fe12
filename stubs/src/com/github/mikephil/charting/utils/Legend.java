/*
 * Stand-in for MPAndroidChart's (1.x API) Legend: where a chart puts its legend and how the legend
 * is spaced. The chart fills in the entries (colour and label) from its data.
 */
package com.github.mikephil.charting.utils;

public class Legend {

    public enum LegendPosition {
        /**
         * Only two positions exist here; the library's LegendPosition also has centred,
         * right-aligned and inside-chart positions.
         */
        RIGHT_OF_CHART, BELOW_CHART_LEFT
    }

    private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
    private float mXEntrySpace = 6f;
    private float mYEntrySpace = 5f;
    private float mFormSize = 8f;

    public void setPosition(LegendPosition position) {
        mPosition = position;
    }

    public LegendPosition getPosition() {
        return mPosition;
    }

    /** Space after an entry, in dp. */
    public void setXEntrySpace(float space) {
        mXEntrySpace = space;
    }

    public float getXEntrySpace() {
        return mXEntrySpace;
    }

    /** Space between two rows of entries, in dp. */
    public void setYEntrySpace(float space) {
        mYEntrySpace = space;
    }

    public float getYEntrySpace() {
        return mYEntrySpace;
    }

    /** Size of the colour square, in dp. */
    public void setFormSize(float size) {
        mFormSize = size;
    }

    public float getFormSize() {
        return mFormSize;
    }
}
