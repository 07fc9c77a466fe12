/*
 * Uses the same setup as the group list, here with CustomListView and three items. pull turns a
 * drag into a DOWN, 20 px MOVE steps and an UP. stopAtBottom lays the list out again and reports
 * SCROLL_STATE_IDLE, which starts load more without real scrolling. Assertions read the header's
 * visibility, the text of the R.id.load_more footer view and the calls list. The short-pull test
 * runs the main looper while it waits, because the header hides itself from a worker thread.
 */
package com.elranex.minioa.widget.CustomListView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elranex.minioa.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * CustomListView (on CustomListViewNew): pull to refresh, load more at the bottom, the reload prompt after a
 * failed load, and the sliding direction the screens hide their bars by.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomListViewTest {

    private Activity activity;
    private CustomListView list;
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        list = new CustomListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"a", "b", "c"}));
        list.setOnRefreshListener(() -> calls.add("refresh"));
        list.setOnLoadListener(() -> calls.add("load"));
        activity.setContentView(list);
        layout();
    }

    private void layout() {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
    }

    private void touch(int action, int y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent ev = MotionEvent.obtain(t, t, action, 100, y, 0);
        list.dispatchTouchEvent(ev);
        ev.recycle();
    }

    /** Drags from fromY to toY in steps and lets go. */
    private void pull(int fromY, int toY) {
        touch(MotionEvent.ACTION_DOWN, fromY);
        // The step's sign follows the drag direction, and the loop test flips with it. For
        // pull(10, 400), moves run from 30 to 390 (410 would pass the target), and the UP lands at
        // 400.
        int step = toY > fromY ? 20 : -20;
        for (int y = fromY + step; step > 0 ? y <= toY : y >= toY; y += step) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_UP, toY);
    }

    private View header() {
        // Child 0 is the refresh header.
        return list.getChildAt(0);
    }

    private String footerText() {
        // The load_more view is the footer's text.
        return ((TextView) list.findViewById(R.id.load_more)).getText().toString();
    }

    private void stopAtBottom() {
        layout(); // the list reports its visible rows
        // This is the same handler the list receives as its own scroll listener.
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void longPullRefreshesOnceUntilComplete() {
        // A 390 px drag counts as a long pull.
        pull(10, 400);
        assertEquals(List.of("refresh"), calls);
        assertEquals(View.VISIBLE, header().getVisibility());

        list.onRefreshComplete();
        // After completion the header is GONE, and a second pull refreshes again, so the refresh
        // guard has been reset.
        assertEquals(View.GONE, header().getVisibility());
        pull(10, 400);
        assertEquals(List.of("refresh", "refresh"), calls);
    }

    @Test
    public void shortPullSnapsBackWithoutRefreshing() {
        // A 140 px drag stays under the refresh distance.
        pull(10, 150);
        // the header counts its bars down on a worker thread, then hides
        long end = System.currentTimeMillis() + 5000;
        // The wait is capped at 5 seconds; idle runs posted main-looper work and the sleep gives
        // the worker thread time.
        while (header().getVisibility() != View.GONE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            SystemClock.sleep(10);
        }
        assertEquals(View.GONE, header().getVisibility());
        assertFalse(calls.toString(), calls.contains("refresh"));
    }

    @Test
    public void loadMoreAtTheBottomOnceUntilComplete() {
        stopAtBottom();
        assertEquals(List.of("load"), calls);
        // While loading, the footer shows the in-progress text, and a second stop at the bottom
        // adds no load.
        assertEquals(activity.getString(R.string.p2refresh_doing_end_refresh), footerText());
        stopAtBottom();
        assertEquals(List.of("load"), calls);

        list.onLoadMoreComplete();
        assertEquals(activity.getString(R.string.p2refresh_end_load_more), footerText());
        stopAtBottom();
        assertEquals(List.of("load", "load"), calls);

        // the last page: the footer says there is no more
        list.noDate = true;
        list.onLoadMoreComplete();
        assertEquals(activity.getString(R.string.p2refresh_end_load_no_more), footerText());
    }

    @Test
    public void noLoadMoreWhileRefreshingOrWhenTurnedOff() {
        pull(10, 400);
        // Reaching the bottom during a refresh starts no load.
        stopAtBottom();
        assertEquals(List.of("refresh"), calls);

        list.onRefreshComplete();
        // The refresh has already completed, so only the setCanLoadMore(false) flag is left to
        // block this load.
        list.setCanLoadMore(false);
        stopAtBottom();
        assertEquals(List.of("refresh"), calls);
    }

    @Test
    public void afterAFailedLoadATapOnTheFooterLoadsAgain() {
        stopAtBottom();
        // setReLoadMoreVisible switches the footer to the tap-to-load text.
        list.setReLoadMoreVisible();
        assertEquals(activity.getString(R.string.p2refresh_end_click_load_more), footerText());

        ((View) list.findViewById(R.id.load_more).getParent()).performClick();
        assertEquals(List.of("load", "load"), calls);
    }

    @Test
    public void slidingDirectionIsReportedWhenItChanges() {
        list.setOnListViewSlidingDirectionListener(new CustomListView.OnListViewSlidingDirectionListener() {
            @Override
            public void onListViewSlidingUp() {
                calls.add("up");
            }

            @Override
            public void onListViewSlidingDown() {
                calls.add("down");
            }
        });
        // The finger drags up from 600 to 300 in 15 moves and then turns down to 380. The result
        // must be exactly one "up" and one "down", so the listener fires on a change of direction,
        // not on every move.
        touch(MotionEvent.ACTION_DOWN, 600);
        for (int y = 580; y >= 300; y -= 20) {
            touch(MotionEvent.ACTION_MOVE, y);
        }
        touch(MotionEvent.ACTION_MOVE, 340);
        touch(MotionEvent.ACTION_MOVE, 380);
        touch(MotionEvent.ACTION_UP, 380);
        assertEquals(List.of("up", "down"), calls);
    }
}
