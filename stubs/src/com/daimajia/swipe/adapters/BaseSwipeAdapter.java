/*
 * Stand-in for the daimajia swipe library's BaseSwipeAdapter: a list adapter whose rows hold a
 * SwipeLayout. It makes and fills the rows through generateView and fillValues, and keeps track of
 * each row's SwipeLayout so it can close rows by position or all at once.
 */
package com.daimajia.swipe.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.daimajia.swipe.SwipeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public abstract class BaseSwipeAdapter extends BaseAdapter {

    /** Each row's SwipeLayout and the position it shows now. */
    private final Map<SwipeLayout, Integer> mSwipeLayouts = new HashMap<SwipeLayout, Integer>();

    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View generateView(int position, ViewGroup parent);

    public abstract void fillValues(int position, View convertView);

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = generateView(position, parent);
        }
        View found = v.findViewById(getSwipeLayoutResourceId(position));
        if (found instanceof SwipeLayout) {
            SwipeLayout swipeLayout = (SwipeLayout) found;
            Integer oldPosition = mSwipeLayouts.put(swipeLayout, position);
            // A recycled row that was open for another position starts closed.
            if (oldPosition != null && oldPosition != position) {
                swipeLayout.close();
            }
        }
        fillValues(position, v);
        return v;
    }

    public void closeAllExcept(SwipeLayout layout) {
        for (SwipeLayout swipeLayout : new ArrayList<SwipeLayout>(mSwipeLayouts.keySet())) {
            if (swipeLayout != layout) {
                swipeLayout.close();
            }
        }
    }

    public void closeAllItems() {
        for (SwipeLayout swipeLayout : new ArrayList<SwipeLayout>(mSwipeLayouts.keySet())) {
            swipeLayout.close();
        }
    }

    public void closeItem(int position) {
        for (Map.Entry<SwipeLayout, Integer> entry : new ArrayList<Map.Entry<SwipeLayout, Integer>>(mSwipeLayouts.entrySet())) {
            if (entry.getValue() == position) {
                entry.getKey().close();
            }
        }
    }
}
