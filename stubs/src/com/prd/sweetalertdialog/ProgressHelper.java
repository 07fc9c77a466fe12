/*
 * Stand-in for the sweet-alert dialog library's ProgressHelper: holds the colour of the progress
 * arc that SweetAlertDialog draws for its progress type.
 */
package com.prd.sweetalertdialog;

import android.view.View;

public class ProgressHelper {
    private final View mProgressView;
    private int mBarColor = 0xFFA5DC86;

    ProgressHelper(View progressView) {
        mProgressView = progressView;
    }

    public void setBarColor(int barColor) {
        mBarColor = barColor;
        mProgressView.invalidate();
    }

    int getBarColor() {
        return mBarColor;
    }
}
