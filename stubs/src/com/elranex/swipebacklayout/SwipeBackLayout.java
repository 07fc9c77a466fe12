/*
 * Stand-in for the vendored SwipeBackLayout library's SwipeBackLayout. Only the unused interface
 * app.SwipeBackActivityBase names this type, so it is a plain FrameLayout with the View
 * constructors and adds no swipe behaviour.
 */
package com.elranex.swipebacklayout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {

    public SwipeBackLayout(Context context) {
        super(context);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
