/*
 * Drives a DockingExpandableListView under Robolectric with a fixed adapter and checks which group
 * title is docked and what a tap at the top of the list does. The docked title is read from the
 * shared TextView given to setDockingHeader. setUp installs the header before the adapter, expands
 * every group and lays the list out at 480 by 800. scrollIntoGroup2 and tapAt then move and touch
 * the list, and the list is laid out again after each change, because the test itself performs
 * every layout.
 */
package com.elranex.minioa.widget.DockingExpandableListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * DockingExpandableListView (the reading list): the title of the group at the top stays docked there as the
 * rows scroll, and a tap on it collapses that group.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DockingExpandableListViewTest {

    private Activity activity;
    private DockingExpandableListView list;
    /**
     * The header view that is shared with the list; the header callback rewrites its text through
     * the adapter, so its text is the title the list has docked.
     */
    private TextView docked;

    /** Five groups of four rows; group titles 60 px, rows 80 px. */
    private class Adapter extends DockingExpandableListViewAdapter {
        public ExpandableListView getListView() { return list; }
        public int getGroupCount() { return 5; }
        public int getChildrenCount(int g) { return 4; }
        public Object getGroup(int g) { return g; }
        public Object getChild(int g, int c) { return c; }
        public long getGroupId(int g) { return g; }
        public long getChildId(int g, int c) { return c; }
        public boolean hasStableIds() { return false; }
        public boolean isChildSelectable(int g, int c) { return true; }
        public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
            // Reuses the view it is given when that view is a TextView, so the docked header
            // passed in as convertView is rewritten in place and keeps being the view the test
            // reads.
            TextView t = convertView instanceof TextView ? (TextView) convertView : new TextView(activity);
            t.setText("group " + g);
            t.setHeight(60);
            return t;
        }
        public View getChildView(int g, int c, boolean last, View convertView, ViewGroup parent) {
            TextView t = new TextView(activity);
            t.setText("row " + g + "." + c);
            t.setHeight(80);
            return t;
        }
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DockingExpandableListView(activity);
        final Adapter adapter = new Adapter();
        docked = new TextView(activity);
        // as the screen does: the adapter redraws the shared title view
        list.setDockingHeader(docked, (header, group, expanded) -> adapter.getGroupView(group, expanded, header, null));
        list.setAdapter(adapter);
        // With every group expanded, the flat list has 5 × (1 title + 4 rows) = 25 items, and each
        // group spans 60 + 4 × 80 = 380 px.
        for (int g = 0; g < 5; g++) {
            list.expandGroup(g);
        }
        activity.setContentView(list);
        // Measures and lays the list out directly, so its children exist before any assertion.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    /** Scrolls so that row 1 of group 2 is at the top, half hidden. */
    private void scrollIntoGroup2() {
        // Groups 0 and 1 take five flat items each, then group 2's title is at 10, so row 1 of
        // group 2 is flat index 12; the −40 offset puts its top 40 px above the list, hiding half
        // of its 80 px.
        list.setSelectionFromTop(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 1)), -40);
        layout();
    }

    private void tapAt(int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, y, 0);
        // Up comes 50 ms after down at the same point, so the list sees a short tap rather than a
        // long press or a move.
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, y, 0);
        list.dispatchTouchEvent(down);
        list.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void titleOfTheGroupAtTheTopIsDocked() {
        // Before any scroll the first group is at the top.
        assertEquals("group 0", docked.getText().toString());
        scrollIntoGroup2();
        assertEquals("group 2", docked.getText().toString());
    }

    @Test
    public void tapOnTheDockedTitleCollapsesItsGroup() {
        scrollIntoGroup2();
        // y 10 falls inside the 60 px title docked at the top, not on the half-hidden row beneath
        // it.
        tapAt(10);
        assertFalse(list.isGroupExpanded(2));
        // Only the docked group collapses; group 1 above it stays expanded.
        assertTrue(list.isGroupExpanded(1));
        layout();
        // After the collapse the list starts at group 2's title, flat index 10, because groups 0
        // and 1 are still expanded.
        assertEquals(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(2)), list.getFirstVisiblePosition());
    }
}
