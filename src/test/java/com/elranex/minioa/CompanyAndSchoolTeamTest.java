/*
 * Checks which More-hub rows a team gets: a user's own team, the company team joined by number,
 * and a school team made from a template the B52 super-admin adds. createScreen walks the
 * settings, join and create screens and hands all three back so tests can leave them in order.
 * hubRows waits until the page has switched teams, reads the hub's row texts without their counts
 * and returns to the page. The template tests add rows through addsTemplate and check them on the
 * create screen or the template list. One template test runs while the server fails the list
 * request.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ApplyJoinTeamActivity;
import com.elranex.minioa.ui.CreateGroupActivity;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.b52.TeamTemplateActivity;
import com.elranex.minioa.ui.b52.TeamTemplateEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * The server's own records (stubs/server/records.json): the company's team 378, whose More hub alone lists the
 * company's services, and the B52 super-admin, whose templates are what school teams are made from.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyAndSchoolTeamTest {
    /**
     * The company services: all four must be missing from a user's own hub and present on team
     * 378's hub.
     */
    private static final List<String> COMPANY_ROWS = List.of("找车位", "预定会议室", "加班订餐", "自用定制");
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    private Activity signIn(String user) throws Exception {
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** The create-team screen, from the left menu's settings (加微管群, 创建群组): the settings, join and create screens. */
    private Activity[] createScreen(Activity main) throws Exception {
        // The settings screen is reached from the left menu's settingText entry.
        app.tapInLeftMenu(main, R.id.settingText);
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        assertEquals(JoinTeamActivity.class, join.getClass());
        app.click(join, R.id.createteam);
        Activity create = app.follow();
        assertEquals(CreateGroupActivity.class, create.getClass());
        // All three screens are returned because callers must finish and back out of each,
        // innermost first, to reach the team page again.
        return new Activity[]{settings, join, create};
    }

    /** The team page's More hub once the team page shows this team; answers the rows it lists. */
    private List<String> hubRows(Activity main, String teamName) throws Exception {
        View page = main.getWindow().getDecorView();
        // Both the page header and UIHelper's current team must match, so the hub opens for the
        // team the whole app now treats as current.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains(teamName)
                && teamName.equals(UIHelper.getUsersInfoUtil().getTeam().teamname), 10000));   // the entry has ended
        app.waitFor(AppDriver::appThreadsDone, 10000);
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        assertEquals(MoreActivity.class, hub.getClass());
        app.waitFor(AppDriver::appThreadsDone, 10000);
        List<String> rows = new java.util.ArrayList<>();
        for (String t : AppDriver.texts(hub)) {
            // Strips a trailing count in parentheses: "找车位(0)" becomes "找车位", while "群设置" is
            // unchanged.
            rows.add(t.replaceFirst("\\(\\d+\\)$", ""));     // a row's count aside: 找车位(0)
        }
        // The hub is finished and left so the next call starts from the team page again.
        hub.finish();
        app.back(hub);
        app.waitFor(AppDriver::appThreadsDone, 10000);          // the team-list check of the page's resume ends first
        return rows;
    }

    @Test
    public void aNewUserJoinsTheCompanyTeamByItsNumberAndOnlyItsHubListsTheCompanyServices() throws Exception {
        String user = "staff" + System.nanoTime() % 100000;
        // The user's own team is made on the server with joincheck 0, so the page after sign-in
        // can show 自家小组.
        AppDriver.call("teams/createex.json", "access_token", AppDriver.account(user), "teamname", "自家小组",
                "vipteam", "0", "joincheck", "0");
        Activity main = signIn(user);
        List<String> own = hubRows(main, "自家小组");
        assertTrue(own.toString(), own.contains("群设置"));
        for (String row : COMPANY_ROWS) {
            assertFalse(own.toString(), own.contains(row));
        }

        app.tapInLeftMenu(main, R.id.settingText);
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        // The company team's number; joinIn leads to the apply screen only once the server
        // answers, hence the waiting follow.
        app.type(join, R.id.number, "37800");
        app.click(join, R.id.joinIn);
        Activity apply = app.waitAndFollow(10000);
        assertEquals(ApplyJoinTeamActivity.class, apply.getClass());
        app.click(apply, R.id.view_head_btn);                   // 申请: the company team needs no check
        app.waitFor(apply::isFinishing, 10000);
        app.back(apply);
        app.back(join);
        app.back(settings);
        // hubRows waits for 任我行 to be the current team, so the join must have switched the page.
        List<String> company = hubRows(main, "任我行");
        assertTrue(company.toString(), company.containsAll(COMPANY_ROWS));
    }

    @Test
    public void theSuperAdminsTemplateMakesASchoolTeamWithTheB52Rows() throws Exception {
        Activity main = signIn("b52admin");
        Activity[] screens = createScreen(main);
        app.clickText(screens[2], "管理模板");                     // shown to a B52 super-admin only
        Activity templates = app.follow();
        assertEquals(TeamTemplateActivity.class, templates.getClass());
        // The clock suffix keeps the template name new on every run.
        String row = addsTemplate(templates, "阅读班" + System.nanoTime() % 100000, "一百天读十本书");
        // Backs out innermost first, template list to settings, before signing out.
        for (Activity a : new Activity[]{templates, screens[2], screens[1], screens[0]}) {
            a.finish();
            app.back(a);
        }

        String teacher = "teacher" + System.nanoTime() % 100000;
        AppDriver.account(teacher);
        Activity main2 = app.login(app.signOut(main), teacher, "secret1");
        Activity[] screens2 = createScreen(main2);
        Activity create2 = screens2[2];
        ListView types = create2.findViewById(R.id.typelist);
        assertTrue(app.shows(create2, row, 10000));                          // among the team types (the list scrolled to it)
        // The manager row is absent for an ordinary user.
        assertFalse(AppDriver.texts(create2).contains("管理模板"));
        assertTrue(AppDriver.texts(types, R.id.type).contains(row));
        app.tapItem(create2, row);
        app.click(create2, R.id.viptypenext);
        app.type(create2, R.id.name, "三年二班");
        app.clickText(create2, "设置头像");
        app.click(create2, R.id.view_head_more);
        assertTrue(app.waitFor(create2::isFinishing, 10000));
        // Going back from the create screen must land on the join screen, which then starts the
        // share screen; anywhere else leaves share null.
        Activity share = app.back(create2) == screens2[1] ? app.follow() : null;
        app.click(share, R.id.view_head_btn);                   // 进入该群
        app.back(share);
        app.back(screens2[1]);
        app.back(screens2[0]);
        List<String> rows = hubRows(main2, "三年二班");
        // Rows a team made from the B52 template must list.
        assertTrue(rows.toString(), rows.containsAll(List.of("B52作业库", "B52推荐书单")));
    }

    @Test
    public void aTemplateAddedWhileTheListCouldNotLoadIsListed() throws Exception {
        Activity create = createScreen(signIn("b52admin"))[2];
        app.waitFor(AppDriver::appThreadsDone, 10000);          // the create screen's own template list is in
        java.util.concurrent.atomic.AtomicBoolean down = new java.util.concurrent.atomic.AtomicBoolean(true);
        // Runs for each request path before the server answers; throwing makes the template list's
        // request fail until down is cleared.
        AppDriver.server().beforeReply = path -> {                // the network drops the template list's reply
            if (down.get() && path.endsWith("b52/getteamtemplate.json")) {
                throw new IllegalStateException("connection lost");
            }
        };
        try {
            app.click(create, R.id.managerteamtemplate);
            Activity templates = app.follow();
            assertEquals(TeamTemplateActivity.class, templates.getClass());
            // The failed load must settle before the fault is lifted, so the add below runs
            // against a list that never loaded.
            assertTrue(app.waitFor(AppDriver::appThreadsDone, 20000));
            down.set(false);
            addsTemplate(templates, "晨读班" + System.nanoTime() % 100000, "每天读书半小时");
        } finally {
            // Restores a do-nothing hook even when an assertion fails, so later tests are not
            // served the failing hook.
            AppDriver.server().beforeReply = path -> { };
        }
    }

    /** Adds a template on the template list, its name and introduction, and waits until the list shows its row; answers the row. */
    private String addsTemplate(Activity templates, String name, String introduction) throws Exception {
        app.click(templates, R.id.add_btn);
        Activity edit = app.follow();
        assertEquals(TeamTemplateEditActivity.class, edit.getClass());
        app.type(edit, R.id.bookname, name);
        app.type(edit, R.id.postEditText, introduction);
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        String row = name + "\n" + introduction;                    // a template's row: its name over its introduction
        assertTrue("the new template is not listed", app.waitFor(() -> AppDriver.texts(templates).contains(row), 10000));
        return row;
    }

    @Test
    public void aTemplateWithNoNameIsRefusedByTheScreen() throws Exception {
        Activity create = createScreen(signIn("b52admin"))[2];
        app.click(create, R.id.managerteamtemplate);
        Activity templates = app.follow();
        app.click(templates, R.id.add_btn);
        Activity edit = app.follow();
        app.type(edit, R.id.postEditText, "没有名称的模板");
        // Counts templates on the server before saving, so the second count shows nothing was
        // stored.
        int before = AppDriver.call("b52/getteamtemplate.json", "access_token", AppDriver.token("b52admin"))
                .getAsJsonArray("list").size();
        app.click(edit, R.id.view_head_btn);
        // A toast is read among the screen's texts under a [toast] prefix.
        assertTrue(AppDriver.texts(edit).contains("[toast] 名称不能为空"));
        assertFalse(edit.isFinishing());
        // Lets background work finish so any late save would reach the server before the recount.
        app.waitFor(AppDriver::appThreadsDone, 5000);
        assertEquals(before, AppDriver.call("b52/getteamtemplate.json", "access_token", AppDriver.token("b52admin"))
                .getAsJsonArray("list").size());
    }
}
