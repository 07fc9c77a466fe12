package com.elranex.minioa.widget.DockingExpandableListView;

import android.view.View;

/**
 * 停靠分组更新监听器
 */
public interface IDockingHeaderUpdateListener {
    /**
     * @param docking   the view which is displayed on the top or bottom of the list.
     * @param position  the position of the element in the data set.
     */
    void onUpdate(View docking, int position, boolean scrollY);
}
