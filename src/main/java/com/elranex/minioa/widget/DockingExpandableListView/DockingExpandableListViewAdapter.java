/*
 * Gives an expandable-list adapter a docking state for each header, using the list's expansion
 * state and the child position to choose hidden, docking or docked.
 */
package com.elranex.minioa.widget.DockingExpandableListView;

import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;

public abstract class DockingExpandableListViewAdapter extends BaseExpandableListAdapter implements IDockingController {
	
	public abstract ExpandableListView getListView();
	@Override
	public int getDockingState(int groupPosition, int childPosition) {
		// A childPosition of -1 stands for the group row itself. Example: an expanded group with 4
		// children returns DOCKING at child 3 and DOCKED at children 0 to 2.
		if (childPosition == -1
	                && !getListView().isGroupExpanded(groupPosition)) {
	            // 当前分组隐藏
	            return IDockingController.DOCKING_HEADER_HIDDEN;
	        } else if (childPosition == getChildrenCount(groupPosition) - 1) {
	            // 当前分组的最后一项处于可见状态
	            return IDockingController.DOCKING_HEADER_DOCKING;
	        } else {
	            // 当前分组的最后一项处于隐藏状态
	            return IDockingController.DOCKING_HEADER_DOCKED;
	        }
	}

}
