/*
 * Stand-in for MPAndroidChart's (1.x API) DataSet: a labelled list of entries and the colours
 * they are drawn in (used in turn, starting again when they run out).
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.ColorTemplate;

import java.util.ArrayList;
import java.util.List;

public abstract class DataSet<T extends Entry> {
    private final List<T> mYVals;
    private final String mLabel;
    private List<Integer> mColors = new ArrayList<Integer>();

    protected DataSet(List<T> yVals, String label) {
        mYVals = yVals == null ? new ArrayList<T>() : yVals;
        mLabel = label;
    }

    public List<T> getYVals() {
        return mYVals;
    }

    public String getLabel() {
        return mLabel;
    }

    public void setColors(List<Integer> colors) {
        mColors = colors == null ? new ArrayList<Integer>() : colors;
    }

    public int getColor(int index) {
        if (mColors.isEmpty()) {
            return ColorTemplate.getHoloBlue();
        }
        return mColors.get(index % mColors.size());
    }

    /** The entry for the given x index, or null. */
    public T getEntryForXIndex(int xIndex) {
        for (T e : mYVals) {
            if (e.getXIndex() == xIndex) {
                return e;
            }
        }
        return null;
    }
}
