/*
 * Refresh callbacks: onStartRefresh when a refresh begins, then onRefreshComplete with a state
 * string.
 */
package com.elranex.minioa.interfaces;

public interface OnRefreshCompleteListener {
    public void onRefreshComplete(String state);
    public void onStartRefresh();
}
