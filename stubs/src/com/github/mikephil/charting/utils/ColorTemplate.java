/*
 * Stand-in for MPAndroidChart's (1.x API) ColorTemplate: the holo blue used as a chart colour.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class ColorTemplate {

    public static int getHoloBlue() {
        return Color.rgb(51, 181, 229);
    }
}
