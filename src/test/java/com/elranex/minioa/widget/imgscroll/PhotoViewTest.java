/*
 * Puts a 200×100 bitmap in a PhotoView inside a 400×800 FrameLayout and checks the image matrix
 * and where taps go. matrix() reads the nine values of the current image matrix. tap sends down
 * and up 50 ms apart at the view's centre. doubleTapTo sends two taps 100 ms apart and polls the
 * scale until it reaches the expected value or two seconds pass, so the zoom steps can be checked
 * one after another.
 */
package com.elranex.minioa.widget.imgscroll;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * PhotoView (the picture viewer): the picture is placed by its scale type, a tap goes to the viewer (which
 * closes), a double tap zooms in and out, and with zooming off (a failed load) a tap reaches the click
 * listener that retries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PhotoViewTest {

    private PhotoView view;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        view = new PhotoView(activity);
        view.setImageBitmap(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        FrameLayout frame = new FrameLayout(activity);
        frame.addView(view, new FrameLayout.LayoutParams(400, 800));
        activity.setContentView(frame);
        shadowOf(Looper.getMainLooper()).idle(); // the window lays the view out
    }

    private float[] matrix() {
        // Row-major 3×3 values; the tests read MSCALE_X for the zoom and MTRANS_X and MTRANS_Y for
        // the offset.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values;
    }

    private void tap(long at) {
        // (200, 400) is the centre of the 400×800 view.
        MotionEvent down = MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 200, 400, 0);
        MotionEvent up = MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, 200, 400, 0);
        view.dispatchTouchEvent(down);
        view.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
    }

    /** Two taps, then waits (at most 2 s) for the zoom animation, which is timed by the wall clock. */
    private float doubleTapTo(float expectedScale) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        tap(t);
        // The second tap comes 100 ms after the first, close enough for the two to count as a
        // double tap.
        tap(t + 100);
        long end = System.currentTimeMillis() + 2000;
        while (Math.abs(matrix()[Matrix.MSCALE_X] - expectedScale) > 0.01f && System.currentTimeMillis() < end) {
            // The sleep lets wall-clock time pass for the animation, and idleFor then runs the
            // frames posted to the main looper; neither step alone advances the zoom.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
        return matrix()[Matrix.MSCALE_X];
    }

    @Test
    public void pictureIsPlacedByItsScaleType() {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        float[] fit = matrix();
        // FIT_CENTER scales by min(400/200, 800/100) = 2, so the picture becomes 400×200 and is
        // centred vertically at (800 − 200) / 2 = 300, with 0 at the left.
        assertEquals(2f, fit[Matrix.MSCALE_X], 0.01f);
        assertEquals(0f, fit[Matrix.MTRANS_X], 0.5f);
        assertEquals(300f, fit[Matrix.MTRANS_Y], 0.5f);

        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        float[] crop = matrix();
        // CENTER_CROP scales by max(2, 8) = 8, so the picture becomes 1600×800 and is centred
        // horizontally at (400 − 1600) / 2 = −600.
        assertEquals(8f, crop[Matrix.MSCALE_X], 0.01f);
        assertEquals(-600f, crop[Matrix.MTRANS_X], 0.5f);
        assertEquals(0f, crop[Matrix.MTRANS_Y], 0.5f);
        // The view reports MATRIX whichever type was set, because it places the picture through
        // its own image matrix.
        assertEquals(ImageView.ScaleType.MATRIX, view.getScaleType());
    }

    @Test
    public void tapGoesToTheViewer() {
        view.setOnViewTapListener((v, x, y) -> events.add("tap"));
        view.setOnClickListener(v -> events.add("click"));
        tap(SystemClock.uptimeMillis());
        // Idling for a second lets a delayed single-tap callback run, one that waits in case a
        // second tap follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The tap reaches the view-tap listener only; the click listener is not called.
        assertEquals(List.of("tap"), events);
    }

    @Test
    public void doubleTapZoomsToMiddleThenMostThenBack() throws InterruptedException {
        view.setScaleType(ImageView.ScaleType.FIT_CENTER); // 2x fits the view
        // The zoom levels are relative to the fit scale of 2: first 2 × 1.75 = 3.5, then 2 × 3 =
        // 6, and then back to 2.
        assertEquals(2f * 1.75f, doubleTapTo(2f * 1.75f), 0.01f);
        assertEquals(2f * 3f, doubleTapTo(2f * 3f), 0.01f);
        assertEquals(2f, doubleTapTo(2f), 0.01f);
    }

    @Test
    public void withZoomOffATapReachesTheClickListener() {
        view.setOnViewTapListener((v, x, y) -> events.add("tap"));
        view.setOnClickListener(v -> events.add("click"));
        view.setZoomable(false);
        tap(SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // With zooming off, the same tap goes to the click listener instead of the view-tap
        // listener.
        assertEquals(List.of("click"), events);
    }
}
