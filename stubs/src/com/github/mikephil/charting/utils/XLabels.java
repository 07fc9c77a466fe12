/*
 * Stand-in for MPAndroidChart's (1.x API) XLabels: how a bar chart writes its x labels.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

    public enum XLabelPosition {
        BOTTOM
    }

    /**
     * BOTTOM is the only position here and the default; the library's XLabels defaults to TOP and
     * has several more positions.
     */
    private XLabelPosition mPosition = XLabelPosition.BOTTOM;
    private boolean mCenterXLabelText = false;
    private int mSpaceBetweenLabels = 4;

    public void setPosition(XLabelPosition position) {
        mPosition = position;
    }

    public XLabelPosition getPosition() {
        return mPosition;
    }

    /** Whether a label is centred under its bar group rather than starting at its left edge. */
    public void setCenterXLabelText(boolean center) {
        mCenterXLabelText = center;
    }

    public boolean isCenterXLabelText() {
        return mCenterXLabelText;
    }

    /** The least space between two labels, in characters; labels that would crowd are skipped. */
    public void setSpaceBetweenLabels(int characters) {
        mSpaceBetweenLabels = characters;
    }

    public int getSpaceBetweenLabels() {
        return mSpaceBetweenLabels;
    }
}
