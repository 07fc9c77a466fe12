package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.AboutMyselfActivity;
import com.elranex.minioa.ui.CreateGroupActivity;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MoreActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The main screen, its left menu and topic panel (J3), joining teams (J4) and the team's More hub (J38). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private static int accounts;
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.waitFor(AppDriver::appThreadsDone, 10000);    // the screens' loads end while they still show
        app.finish();
    }

    /** A new user, registered through the app, on the main screen. */
    private Activity signedIn(String prefix) throws Exception {
        AppDriver.server();
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)),
                prefix + (++accounts) + "_" + System.nanoTime() % 100000, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Creates a team from the left menu's settings (加微管群 → 创建) and enters it; answers its tid. */
    private int createTeam(Activity main, String name) throws Exception {
        app.click(main, R.id.settingText);
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        app.click(join, R.id.createteam);
        Activity create = app.follow();
        assertEquals(CreateGroupActivity.class, create.getClass());
        app.click(create, R.id.viptypenext);
        app.type(create, R.id.name, name);
        app.clickText(create, "Next");
        app.click(create, R.id.view_head_more);
        app.waitFor(create::isFinishing, 10000);
        Activity share = app.back(create) == join ? app.follow() : null;
        app.click(share, R.id.view_head_btn);                   // 进入该群
        app.back(share);
        app.back(join);
        app.back(settings);
        View page = main.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains(name), 10000));
        return UIHelper.getUsersInfoUtil().getTeam().tid;
    }

    /** Taps a view of the team page (the person page has views of the same ids). */
    private void tapOnTeamPage(Activity main, int id) {
        ((View) main.findViewById(R.id.teamviewpager).getParent()).findViewById(id).performClick();
        app.idle();
    }

    @Test
    public void theTeamPagesMoreOpensTheHubWhoseEntriesOpenTheirScreens() throws Exception {
        Activity main = signedIn("hub");
        createTeam(main, "市场部");
        tapOnTeamPage(main, R.id.main_tab_more);
        Activity more = app.follow();
        assertEquals(MoreActivity.class, more.getClass());
        app.waitFor(AppDriver::appThreadsDone, 10000);
        java.util.List<String> seen = AppDriver.texts(more);
        assertTrue(seen.toString(), seen.contains("市场部-更多"));
        assertTrue(seen.toString(), seen.contains("群成员") && seen.contains("群设置") && seen.contains("我的"));
        app.clickText(more, "我的");
        assertEquals(AboutMyselfActivity.class, app.follow().getClass());
    }

    @Test
    public void theLeftMenuListsBothTeamsAndARowEntersItsTeam() throws Exception {
        Activity main = signedIn("menu");
        createTeam(main, "一组");
        createTeam(main, "二组");
        tapOnTeamPage(main, R.id.menuLeft);                      // opens the left menu
        View menu = main.findViewById(R.id.listview).getRootView();
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.groupTextView).containsAll(java.util.List.of("一组", "二组")), 10000));
        app.clickText(main, "一组");
        View page = main.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("一组"), 10000));
    }
}
