/*
 * Lays out a three-segment SegmentControlView 300 px wide, taps it at chosen x positions and
 * records every index its listener reports, to check that only a change of selection made by touch
 * is reported.
 */
package com.elranex.minioa.widget;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** SegmentControlView: a tap on another segment selects it and tells the screen, which then reloads its list. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SegmentControlViewTest {

    private static void tap(View view, float x) {
        long t = SystemClock.uptimeMillis();
        // y 20 is the vertical middle of the 40 px view; up follows down 50 ms later at the same
        // x.
        MotionEvent down = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0);
        MotionEvent up = MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 20, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    @Test
    public void tapOnAnotherSegmentReportsItsIndexOnce() {
        SegmentControlView view = new SegmentControlView(RuntimeEnvironment.getApplication());
        view.setTexts(new String[]{"本周", "本月", "全部"});
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 40);
        List<Integer> reported = new ArrayList<>();
        view.setOnSegmentChangedListener(reported::add);

        view.setSelected(1); // shows the screen's saved choice, silently
        // With three segments across 300 px, each is 100 px wide, so x 150 hits segment 1, x 250
        // segment 2 and x 10 segment 0.
        tap(view, 150);      // the selected segment again
        tap(view, 250);
        tap(view, 10);
        // Neither setSelected(1) nor the tap on the segment that is already selected is reported;
        // only 2 (from x 250) and then 0 (from x 10) appear.
        assertEquals(List.of(2, 0), reported);
    }
}
