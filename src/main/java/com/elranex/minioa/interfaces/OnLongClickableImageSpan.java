/*
 * Long-click callback for a ClickableImageSpan, given its TextView, the current location array and
 * a start index.
 */
package com.elranex.minioa.interfaces;

import android.widget.TextView;

import com.elranex.minioa.widget.StringSpan.ClickableImageSpan;

public interface OnLongClickableImageSpan {
    void onLongClick(TextView view, int[] curLocation, ClickableImageSpan span, int startIndex);
}
