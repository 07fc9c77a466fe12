/*
 * Callbacks a person main fragment uses to load topics, read the current view pager index, and set
 * the toolbar, title text and icon, right button and read points.
 */
package com.elranex.minioa.interfaces;

public interface OnPersonMainFragmentCallFun {
    public void loadTopic();
    public int getCurrentViewPagerIndex();
    public void setToolBarVisible(boolean visibility);
    public void setTitleText(String title);
    public void setRightBtnText(String txt);
    public void setTitleIcon(int id);
    public void setRightBtnVisible(int id);
    public void setReadPoint(int type, boolean visibility);
}
