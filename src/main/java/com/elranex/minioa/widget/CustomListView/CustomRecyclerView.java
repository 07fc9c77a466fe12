/*
 * Extends RecyclerView with a switch that drops touch input. While the switch is on,
 * dispatchTouchEvent returns false without passing the event to the list or its children;
 * otherwise dispatch is unchanged.
 */
package com.elranex.minioa.widget.CustomListView;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CustomRecyclerView extends RecyclerView {

    /**
     * Set through setIsIgnoreTouvhEvent and read on every dispatched touch event.
     */
    private boolean mIgnoreTouvhEvent = false;

    public CustomRecyclerView(Context context) {
        super(context);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setIsIgnoreTouvhEvent(boolean isIgnore) {
        this.mIgnoreTouvhEvent = isIgnore;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent e) {
        if (mIgnoreTouvhEvent) {
            return false;
        }
        return super.dispatchTouchEvent(e);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }
}
