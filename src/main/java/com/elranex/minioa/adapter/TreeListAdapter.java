/*
 * An empty abstract base over BaseExpandableListAdapter; subclasses implement every group and
 * child callback.
 */
package com.elranex.minioa.adapter;

import android.widget.BaseExpandableListAdapter;

public abstract class TreeListAdapter extends BaseExpandableListAdapter {

}
