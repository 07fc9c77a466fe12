package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SettingsActivity;
import com.elranex.minioa.util.FileUtil;
import com.elranex.minioa.util.FuncUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

/** Profile and settings (J37), the upgrade check (N1), the crash handler (N5), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static int accounts;
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        user = "set" + (++accounts) + "_" + System.nanoTime() % 100000;
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** A new user, registered through the app, on the main screen. */
    private Activity signedIn() throws Exception {
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    private Activity settings(Activity main) throws Exception {
        app.click(main, R.id.settingText);                      // the left menu's settings
        Activity settings = app.follow();
        assertEquals(SettingsActivity.class, settings.getClass());
        return settings;
    }

    @Test
    public void theUpgradeCheckOffersANewerVersionAndDownloadsIt() throws Exception {
        Activity settings = settings(signedIn());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String current = settings.getString(R.string.app_version);

        server.update.publish(current, "当前版本", "same".getBytes(StandardCharsets.UTF_8));
        app.clickText(settings, "检查更新");
        assertTrue(app.waitFor(() -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()), 10000));

        int dot = current.lastIndexOf('.') + 1;      // the check compares as many parts as the app's version has
        String newer = current.substring(0, dot) + (Integer.parseInt(current.substring(dot)) + 1);
        server.update.publish(newer, "修复问题", "new package".getBytes(StandardCharsets.UTF_8));
        app.clickText(settings, "检查更新");
        assertTrue(app.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing(), 10000));
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("发现新版本", shadowOf(offer).getTitle().toString());
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // 立即升级
        File apk = new File(FileUtil.GetDownDir() + "/minioa/downloads/" + FuncUtil.getAPPNameEn() + newer + ".apk");
        assertTrue(app.waitFor(apk::exists, 10000));
        assertEquals("new package", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void anUncaughtExceptionIsRecordedInTheCrashLog() throws Exception {
        signedIn();
        File log = new File(FileUtil.GetStorageDir() + "/weiguan/crash/crash.log");
        log.delete();
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Looper.getMainLooper().getThread(),
                new IllegalStateException("boom on the main thread"));
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text, text.contains("IllegalStateException: boom on the main thread"));
    }
}
