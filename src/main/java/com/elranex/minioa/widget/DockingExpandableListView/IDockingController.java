package com.elranex.minioa.widget.DockingExpandableListView;

/**
 * 分组停靠方式控制器接口
 */
public interface IDockingController {
    /**
     * 停靠分组处于隐藏状态，即该分组不可见。
     */
    int DOCKING_HEADER_HIDDEN = 1;

    /**
     * 停靠分组处于可见状态，即接近顶部或底部边缘的状态。
     */
    int DOCKING_HEADER_DOCKING = 2;

    /**
     * 停靠分组处于可见状态，并已完全嵌入顶部或底部边缘的状态。
     */
    int DOCKING_HEADER_DOCKED = 3;

    /**
     * @param groupIndex
     * @param childIndex
     * @return 当前要求的状态
     */
    int getDockingState(int groupIndex, int childIndex);
}
