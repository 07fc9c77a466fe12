/*
 * Registers a new user, goes from the main screen's left menu through settings into creating a
 * team, and enters it. The test then checks that the main screen ends up showing that team. The
 * server's beforeReply hook is shared, static state: the test uses it to hold back one team-list
 * reply until after the team is entered, and tearDown clears it. The latch `release` ties that
 * held reply to the moment the new team is already shown, so the late "no team" answer arrives
 * last.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.CreateGroupActivity;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SettingsActivity;
import com.elranex.minioa.ui.ShareTeamNumberActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Creating a team and entering it, from the main screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TeamTest {
    /**
     * A fresh driver for each test instance, released in tearDown through finish().
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() throws Exception {
        // AppDriver.server() returns the same server for every test, so a hook left set here would
        // stall a later test's team-list request for up to 30 seconds.
        AppDriver.server().beforeReply = path -> { };          // no reply is held for a later test
        app.finish();
    }

    @Test
    public void aTeamCreatedFromTheMainScreenIsTheOneTheMainScreenShows() throws Exception {
        StubServer server = AppDriver.server();
        // The nanoTime suffix keeps repeated runs from reusing a name: nanoTime ending in 1234567
        // gives "creator34567".
        String user = "creator" + System.nanoTime() % 100000;
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());

        app.tapInLeftMenu(main, R.id.settingText);              // back from settings: the main screen checks its team list,
        Activity settings = app.follow();
        java.util.concurrent.CountDownLatch release = new java.util.concurrent.CountDownLatch(1);
        // Runs before each reply is sent. Only the first ownteamlist.json request is held, and its
        // reply thread waits on the latch for at most 30 seconds.
        server.beforeReply = path -> {                          // whose reply (no team yet) comes once the team is entered
            if (path.endsWith("teams/ownteamlist.json")) {
                // The hook clears itself before blocking, so team-list requests made after the
                // team is entered are answered at once.
                server.beforeReply = p -> { };
                try {
                    release.await(30, java.util.concurrent.TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // Keeps the interrupt flag set, so the reply thread's caller can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        };
        // Finishing settings and going back is what makes the main screen request its team list,
        // and that request is now held by the hook.
        settings.finish();
        app.back(settings);
        app.tapInLeftMenu(main, R.id.settingText);              // the left menu's settings
        settings = app.follow();
        assertEquals(SettingsActivity.class, settings.getClass());
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        assertEquals(JoinTeamActivity.class, join.getClass());
        app.click(join, R.id.createteam);
        Activity create = app.follow();
        assertEquals(CreateGroupActivity.class, create.getClass());
        app.click(create, R.id.viptypenext);
        app.type(create, R.id.name, "研发部");
        app.clickText(create, "设置头像");                          // OnNext: the logo step
        app.click(create, R.id.view_head_more);                 // save
        app.waitFor(create::isFinishing, 10000);

        // Only a back from the create screen that lands on the join screen follows on to the share
        // screen. Any other result leaves share null, and the next line's getClass() then fails
        // the test.
        Activity share = app.back(create) == join ? app.follow() : null;
        assertEquals(ShareTeamNumberActivity.class, share.getClass());
        app.click(share, R.id.view_head_btn);                   // 进入该群
        app.back(share);
        app.back(join);
        app.back(settings);

        JsonObject team = null;
        // Looks up the new team in the server's store by name. If several teams share the name,
        // the last one iterated wins; if none does, team stays null and the tid lookup fails.
        for (JsonObject t : server.store.teams.values()) {
            if (t.get("teamname").getAsString().equals("研发部")) {
                team = t;
            }
        }
        int tid = team.get("tid").getAsInt();
        assertEquals(0, team.get("cfg_vipteam").getAsInt());    // the edition the app gives a new team
        // Confirms that the app has entered the new team before the held reply is released.
        assertTrue(app.waitFor(() -> UIHelper.getUsersInfoUtil().getTeam().tid == tid, 10000));
        View page = main.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("研发部"), 10000));   // the team page's title
        // From here on, the list fetched before the team existed can reach the app, and the
        // asserts below check that it does not replace the new team.
        release.countDown();                                    // the check's list, from before the team
        // Waits for the app's background threads and then idles, so whatever the late reply posted
        // is applied before the final checks.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        app.idle();                                             // what the check published on its way out
        assertEquals(tid, UIHelper.getUsersInfoUtil().getTeam().tid);
        assertTrue(AppDriver.texts(page, R.id.groupName).contains("研发部"));
    }
}
