/*
 * Checks under Robolectric that the packaged manifest and resources load and that the app's
 * compiled classes run. One test reads the package name, label and launcher activity through the
 * package manager; the other calls the Pinyin converter directly.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;

import com.elranex.minioa.util.Pinyin;
import com.elranex.minioa.util.PropertiesUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's pieces: manifest and resources made by aapt load under Robolectric, and compiled classes work. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {

    @Test
    public void manifestAndResourcesLoad() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("com.elranex.minioa", context.getPackageName());
        // The label is compared with the app_name string resource, so the manifest's label and the
        // resources must agree.
        assertEquals(context.getString(R.string.app_name), context.getApplicationInfo().loadLabel(context.getPackageManager()).toString());
        Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.elranex.minioa");
        assertEquals("com.elranex.minioa.ui.LoginPreActivity", launch.getComponent().getClassName());
    }

    @Test
    public void namesSortByPinyin() {
        assertEquals("zhangsan", Pinyin.HanyuToPinyin("张三"));
    }
}
