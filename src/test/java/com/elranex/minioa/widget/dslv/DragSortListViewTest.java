/*
 * Drives a DragSortListView with synthetic touch sequences over five 100 px rows and records in
 * one list when the float view is made and destroyed, when a drag starts and which drop is
 * reported. setUp installs the adapter, the float-view manager and the start-drag listener. Each
 * test then sets a drop target, either a DropListener or a DragSortListener, calls drag, and
 * compares both the order of the events and the data left by reorder.
 */
package com.elranex.minioa.widget.dslv;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.graphics.Point;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elranex.minioa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * DragSortListView: a row dragged by its handle is dropped where the finger lets go, and the screens' "remove
 * from, add at to" gives the order the user sees; without the handle, or with dragging off, nothing moves.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DragSortListViewTest {

    /** Rows are 100 px high; the handle is the 80 px at the right (x 400..480). */
    private static final int HANDLE_X = 440;
    /**
     * x 100 lies on the 400 px text part of a row, outside the handle.
     */
    private static final int TEXT_X = 100;

    private Activity activity;
    private DragSortListView list;
    /**
     * The adapter reads this list on every call, so the order that reorder leaves here is the
     * order the rows show.
     */
    private final List<String> data = new ArrayList<>(Arrays.asList("a", "b", "c", "d", "e"));
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new DragSortListView(activity);
        list.setAdapter(new BaseAdapter() {
            public int getCount() { return data.size(); }
            public Object getItem(int p) { return data.get(p); }
            public long getItemId(int p) { return p; }
            public View getView(int p, View convertView, ViewGroup parent) {
                LinearLayout row = new LinearLayout(activity);
                TextView text = new TextView(activity);
                text.setText(data.get(p));
                row.addView(text, new LinearLayout.LayoutParams(400, 100));
                View handle = new View(activity);
                // The handle is the child that carries this id; the tests expect a drag to start
                // only from a touch on it.
                handle.setId(R.id.drag_handle);
                row.addView(handle, new LinearLayout.LayoutParams(80, 100));
                return row;
            }
        });
        list.setFloatViewManager(new DragSortListView.FloatViewManager() {
            public View onCreateFloatView(int position) {
                events.add("float " + position);
                // A bare TextView is enough because onDragFloatView does nothing; the tests only
                // record when the float view is made and destroyed.
                return new TextView(activity);
            }
            public void onDragFloatView(View floatView, Point floatPoint, Point touchPoint) {
            }
            public void onDestroyFloatView(View floatView) {
                events.add("destroy");
            }
        });
        list.setStartDragListener(position -> events.add("start " + position));
        activity.setContentView(list);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void touch(int action, int x, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, x, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    private void drag(int x, int fromY, int toY) {
        touch(MotionEvent.ACTION_DOWN, x, fromY);
        // Moves go in 25 px steps toward toY: from 50 to 250 that is 75, 100, …, 250, eight moves,
        // and then up at 250. The loop test flips with the direction, so an upward drag such as
        // 350 to 150 also gives eight moves.
        int step = toY > fromY ? 25 : -25;
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            touch(MotionEvent.ACTION_MOVE, x, y);
        }
        touch(MotionEvent.ACTION_UP, x, toY);
    }

    /** What the screens do on a drop. */
    private final DragSortListView.DropListener reorder = (from, to) -> {
        events.add("drop " + from + " " + to);
        // Remove then insert: drop 0 2 on [a, b, c, d, e] removes a, giving [b, c, d, e], then
        // inserts it at 2, giving [b, c, a, d, e].
        data.add(to, data.remove(from));
    };

    @Test
    public void rowDraggedByItsHandleDropsUnderTheFinger() {
        list.setDropListener(reorder);
        drag(HANDLE_X, 50, 250); // row 0 let go over row 2
        // The float view is made before the start listener runs, and it is destroyed before the
        // drop is reported.
        assertEquals(Arrays.asList("float 0", "start 0", "destroy", "drop 0 2"), events);
        assertEquals(Arrays.asList("b", "c", "a", "d", "e"), data);
    }

    @Test
    public void dragSortListenerAloneGetsTheDrop() {
        list.setDragSortListener(new DragSortListView.DragSortListener() {
            public void drag(int from, int to) {
            }
            public void drop(int from, int to) {
                reorder.drop(from, to);
            }
            public void remove(int which) {
            }
        });
        drag(HANDLE_X, 350, 150); // row 3 let go over row 1
        // Only the last event is checked here; the drop must be the final thing reported.
        assertEquals("drop 3 1", events.get(events.size() - 1));
        // drop 3 1 removes d, giving [a, b, c, e], then inserts it at 1, giving [a, d, b, c, e].
        assertEquals(Arrays.asList("a", "d", "b", "c", "e"), data);
    }

    @Test
    public void nothingMovesOffTheHandleOrWithDraggingOff() {
        list.setDropListener(reorder);
        drag(TEXT_X, 50, 250);
        // The first drag starts on the text. The second starts on the handle with dragging
        // disabled. Neither one creates a float view or reports anything.
        list.setDragEnabled(false);
        drag(HANDLE_X, 50, 250);
        assertEquals(List.of(), events);
        assertEquals(Arrays.asList("a", "b", "c", "d", "e"), data);
    }
}
