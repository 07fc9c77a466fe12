/*
 * Drives CropImageActivity through AppDriver with intents from cropIntent, then reads the result
 * code, result intent and latest toast from Robolectric's shadows. setUp builds the app's tables
 * before each test and tearDown finishes the driver, so every screen starts against an upgraded
 * database and nothing carries over between tests. The successful case writes a real PNG and waits
 * for the confirm view before clicking it. It then decodes the returned file to check its size and
 * shape. The two failure cases check for a cancelled result, the toast text and, where the screen
 * got that far, a hidden confirm view.
 */
package com.elranex.minioa.cropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.elranex.minioa.AppDriver;
import com.elranex.minioa.R;
import com.elranex.minioa.util.DbHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/**
 * CropImageActivity as its three starters use it: "image-path", "aspectX"/"aspectY" and "scale",
 * answering RESULT_OK with a new "image-path", or finishing without one when the image can't be had.
 */
@RunWith(RobolectricTestRunner.class)
public class CropImageActivityTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own driver and tearDown
     * finishes only what that test started.
     */
    private final AppDriver driver = new AppDriver();

    @Before
    public void setUp() {
        // the launcher (LoginPreActivity) builds the app's tables before any other screen shows
        DbHelper.upgrade(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        driver.finish();
    }

    /**
     * A null path leaves the "image-path" extra out entirely, which is how the no-path case is
     * built; "scale", "aspectX" and "aspectY" are always set.
     */
    private static Intent cropIntent(String path, int aspectX, int aspectY, boolean scale) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class);
        if (path != null) {
            intent.putExtra("image-path", path);
        }
        intent.putExtra("scale", scale);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        return intent;
    }

    @Test
    public void confirmReturnsANewFileCroppedToTheAspectAndShrunkWhenScaled() throws Exception {
        // 1200x1000 decodes unsampled; the starting 1:1 frame is 80% of the height (800 px), over
        // the 640 px the scale rule allows.
        Bitmap source = Bitmap.createBitmap(1200, 1000, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "source.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        // Aspect 2:2 asks for a square. The 1000 px height gives an 800 px frame, and scaling
        // brings it to 640 x 640, with 1 px allowed for rounding.
        CropImageActivity activity = driver.start(CropImageActivity.class,
                cropIntent(file.getAbsolutePath(), 2, 2, true));
        TextView confirm = AppDriver.<TextView>find(activity, R.id.view_title_bar_text_right);
        // The view is polled for up to 10 seconds instead of read once, because it turns visible
        // only after loading has finished.
        assertTrue("confirm shows once the image is loaded",
                driver.waitFor(() -> confirm.getVisibility() == View.VISIBLE, 10000));

        confirm.performClick();
        // The click alone does not finish the screen, so the result is read only after isFinishing
        // turns true.
        assertTrue("the crop finishes the screen", driver.waitFor(activity::isFinishing, 10000));

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertNotNull(result);
        String path = result.getStringExtra("image-path");
        assertNotNull(path);
        // Returning the source path would make callers keep the old picture, so the test requires
        // a new file.
        assertNotEquals("callers replace the picture only when the path differs", file.getAbsolutePath(), path);
        Bitmap cropped = BitmapFactory.decodeFile(path);
        assertNotNull("the result path holds a picture", cropped);
        assertEquals("scale caps the longer side at 640", 640, Math.max(cropped.getWidth(), cropped.getHeight()));
        assertTrue("1:1 crop, got " + cropped.getWidth() + "x" + cropped.getHeight(),
                Math.abs(cropped.getWidth() - cropped.getHeight()) <= 1);
    }

    @Test
    public void missingImageFileFinishesWithoutAResult() {
        // e.g. the picked picture was deleted before the crop screen read it
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "gone.jpg");
        // The file is removed even if an earlier run left one behind; the return value is ignored
        // because only its absence matters.
        file.delete();
        // Robolectric's stand-in decoder makes up a picture for any path unless told not to
        ShadowBitmapFactory.setAllowInvalidImageData(false);

        CropImageActivity activity = driver.start(CropImageActivity.class,
                cropIntent(file.getAbsolutePath(), 2, 2, true));
        // This failure is waited for, while the missing-path failure below is checked right after
        // start.
        assertTrue(driver.waitFor(activity::isFinishing, 10000));

        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("无法读取图片", ShadowToast.getTextOfLatestToast());
        // The confirm view must stay GONE because no picture was ever shown.
        assertEquals("no confirm for a picture that isn't there",
                View.GONE, AppDriver.<TextView>find(activity, R.id.view_title_bar_text_right).getVisibility());
    }

    @Test
    public void missingImagePathFinishesAtOnce() {
        CropImageActivity activity = driver.start(CropImageActivity.class, cropIntent(null, 5, 3, true));

        // No wait is needed here: the screen is already finishing when driver.start returns.
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertEquals("图片不存在", ShadowToast.getTextOfLatestToast());
    }
}
