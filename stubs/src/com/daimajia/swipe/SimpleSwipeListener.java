/*
 * Stand-in for the daimajia swipe library's SimpleSwipeListener: a SwipeLayout.SwipeListener that
 * does nothing, for callers to override what they need.
 */
package com.daimajia.swipe;

public class SimpleSwipeListener implements SwipeLayout.SwipeListener {

    @Override
    public void onOpen(SwipeLayout layout) {
    }
}
