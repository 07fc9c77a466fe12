/*
 * Drives the app through Robolectric against an in-process server object to check sign-in:
 * registering from the login screen, a rejected password, a cancelled WeChat reply, and a relaunch
 * that either reuses the saved login or falls back to the login screen once the server has expired
 * the tokens. Each test gets a fresh user name in setUp and reads accounts back from the server's
 * user store. The app driver runs the first launch and the again driver runs a relaunch after
 * app.closeAll(). tearDown finishes both drivers.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.elranex.minioa.ui.LoginActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.util.UsersInfoUtil;
import com.elranex.minioa.util.platformlogin.WXPlatform;
import com.elranex.minioa.wxapi.WXEntryActivity;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Signing in and staying signed in, registering, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /**
     * Static, so the count carries across every test in the class and each setUp gets a new
     * number.
     */
    private static int accounts;
    private final AppDriver app = new AppDriver();
    /** The app started again, after the first run ended. */
    private final AppDriver again = new AppDriver();
    private StubServer server;
    private String user;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        // For example, the third setUp with nanoTime ending in 04217 yields user3_4217.
        user = "user" + (++accounts) + "_" + System.nanoTime() % 100000;
    }

    @After
    public void tearDown() {
        app.finish();
        again.finish();
    }

    /** A new install: the privacy consent, then the login screen. */
    private Activity loginScreen() throws Exception {
        return app.acceptPrivacy(app.start(LoginPreActivity.class));
    }

    /**
     * Scans every stored user for the name and returns its uid. If none matches, it fails the test
     * with AssertionError instead of returning a default.
     */
    private int uidOf(String username) {
        for (JsonObject u : server.store.users.values()) {
            if (u.get("username").getAsString().equals(username)) {
                return u.get("uid").getAsInt();
            }
        }
        throw new AssertionError("no account " + username);
    }

    @Test
    public void registeringInTheAppSignsInToTheMainScreen() throws Exception {
        Activity main = app.register(loginScreen(), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        assertEquals(user, server.store.users.get(uidOf(user)).get("username").getAsString());
    }

    @Test
    public void wrongPasswordShowsTheServersErrorOnTheLoginScreen() throws Exception {
        // Creates the account directly on the server, so only the login screen's handling is under
        // test.
        AppDriver.post("register/create.json", "username=" + user + "&password=secret1");
        Activity login = loginScreen();
        Activity after = app.login(login, user, "not-the-password");
        // Getting the same activity back means the app stayed on the login screen.
        assertSame(login, after);
        assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
    }

    /** The user backs out of WeChat's sign-in: WeChat hands the app's entry screen the cancelled reply, and the screen closes. */
    @Test
    public void aWeChatSignInCancelledInWeChatClosesItsEntryScreen() throws Exception {
        loginScreen();
        SendAuth.Resp cancelled = new SendAuth.Resp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        cancelled.state = WXPlatform.REQ_STATE_LOGIN;
        WXEntryActivity entry = app.start(WXEntryActivity.class);
        entry.onResp(cancelled);
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aRestartWithTheSavedLoginGoesStraightToTheMainScreen() throws Exception {
        app.register(loginScreen(), user, "secret1");
        // closeAll ends the first run. The second driver then relaunches from the launcher screen
        // with whatever login the first run saved.
        app.closeAll();
        again.start(LoginPreActivity.class);
        Activity main = again.waitAndFollow(10000);
        assertNotNull(main);
        assertEquals(MainActivity.class, main.getClass());
    }

    @Test
    public void aNewProcessRestoresTheSavedUserFromTheUserOnlyRestore() throws Exception {
        app.register(loginScreen(), user, "secret1");
        UsersInfoUtil restarted = new UsersInfoUtil();              // a new process: no user held yet
        // reLoginUser is given only the application context, and the assert checks that it
        // restored the registered name.
        restarted.reLoginUser(RuntimeEnvironment.getApplication());
        assertEquals(user, restarted.getUserInfo().username);
    }

    @Test
    public void anExpiredTokenReturnsToTheLoginScreen() throws Exception {
        app.register(loginScreen(), user, "secret1");
        app.closeAll();
        // The tokens expire only on the server, so the app's saved login remains. The relaunch
        // therefore reaches the main screen first and is then sent back to login.
        server.store.expireTokens(uidOf(user));
        again.start(LoginPreActivity.class);
        Activity main = again.waitAndFollow(10000);
        assertEquals(MainActivity.class, main.getClass());
        Activity login = again.waitAndFollow(10000);
        assertNotNull("the app stays on " + again.top(), login);
        assertTrue(login instanceof LoginActivity);
        // The toast can come after the screen change, so the test waits for any toast before
        // comparing its text.
        again.waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 2000);
        assertEquals("登录信息过期，请重新登陆", ShadowToast.getTextOfLatestToast());
    }
}
