/*
 * Hosts a CustomGroupListView in a bare Activity with a two-group adapter, lays it out by hand at
 * 480x800 and drives it with synthetic touches and direct onScrollStateChanged calls. The refresh
 * and load listeners append to calls, so assertions read which callbacks fired and in what order.
 * Header state is judged by the height of child 0 after a fresh layout, which is 0 while the
 * header is hidden.
 */
package com.elranex.minioa.widget.CustomListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** CustomGroupListView (the leave list): the header stays out of sight at rest, pull to refresh, load more. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomGroupListViewTest {

    private CustomGroupListView list;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it can accept a content
        // view.
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new CustomGroupListView(activity);
        list.setOnRefreshListener(() -> calls.add("refresh"));
        list.setOnLoadListener(() -> calls.add("load"));
        // The rows only need to exist; each view is built fresh and convertView is ignored.
        list.setAdapter(new BaseExpandableListAdapter() {
            public int getGroupCount() { return 2; }
            public int getChildrenCount(int g) { return 2; }
            public Object getGroup(int g) { return g; }
            public Object getChild(int g, int c) { return c; }
            public long getGroupId(int g) { return g; }
            public long getChildId(int g, int c) { return c; }
            public boolean hasStableIds() { return false; }
            public boolean isChildSelectable(int g, int c) { return true; }
            public View getGroupView(int g, boolean expanded, View convertView, ViewGroup parent) {
                TextView t = new TextView(activity);
                t.setText("group " + g);
                return t;
            }
            public View getChildView(int g, int c, boolean last, View convertView, ViewGroup parent) {
                TextView t = new TextView(activity);
                t.setText("child " + c);
                return t;
            }
        });
        activity.setContentView(list);
        // Without an explicit measure and layout, the list would have no size and no child views
        // to inspect.
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void touch(int action, int y) {
        // Each event has the same down time and event time at x = 100; only the action and y
        // change between calls.
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, 100, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /**
     * A fresh layout comes first, because changes made while handling touches show in child
     * heights only after layout.
     */
    private int headerHeight() {
        layout();
        return list.getChildAt(0).getHeight();
    }

    @Test
    public void pullPastTheHeaderRefreshesAndCompleteHidesIt() {
        assertEquals(0, headerHeight());

        touch(MotionEvent.ACTION_DOWN, 10);
        // Thirty moves in 20 px steps take the drag 600 px from where it started, far past the
        // header.
        for (int y = 30; y <= 610; y += 20) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, 610);
        assertEquals(List.of("refresh"), calls);
        // The header stays open while the refresh is in progress.
        assertTrue(headerHeight() > 0);

        list.onRefreshComplete();
        assertEquals(0, headerHeight());

        // a short pull is let go without a refresh
        touch(MotionEvent.ACTION_DOWN, 10);
        touch(MotionEvent.ACTION_MOVE, 30);
        touch(MotionEvent.ACTION_MOVE, 50);
        touch(MotionEvent.ACTION_UP, 50);
        // The 40 px pull adds no second "refresh"; only the earlier long pull counts.
        assertEquals(1, calls.stream().filter("refresh"::equals).count());
        assertEquals(0, headerHeight());
    }

    @Test
    public void loadMoreAtTheBottomOnceUntilComplete() {
        // The second IDLE call adds nothing, because a load is already in progress until
        // onLoadMoreComplete is called.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(List.of("load"), calls);

        list.onLoadMoreComplete();
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // After completion, the next IDLE call loads again.
        assertEquals(List.of("load", "load"), calls);
    }
}
