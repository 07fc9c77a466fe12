/*
 * Scroll callback reporting a view's new and old x and y offsets.
 */
package com.elranex.minioa.interfaces;

import android.view.View;

public interface ScrollViewListener {
    public void onScrollChanged(View scrollView, int x, int y, int oldx, int oldy);
}
