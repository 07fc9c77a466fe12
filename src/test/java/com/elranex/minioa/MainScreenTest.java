/*
 * Drives the app's main screen end to end under Robolectric, registering real accounts against the
 * in-process server that AppDriver reaches and walking the left menu, the join and create-team
 * screens, the team's More hub and the topic panel. Private helpers chain screens in the order a
 * user would open them: signedIn gives the main screen, joinScreen opens the settings and join
 * screens from it, and createTeam builds on joinScreen and closes every screen it opened. Each
 * test gets its own AppDriver, while the static account counter is shared across tests. tearDown
 * waits for the app's background loads and then finishes the screens.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ApplyJoinTeamActivity;
import com.elranex.minioa.ui.CreateGroupActivity;
import com.elranex.minioa.ui.HideTeamActivity;
import com.elranex.minioa.ui.JoinTeamActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.SetTeamUsuallyActivity;
import com.elranex.minioa.ui.TMTokenActivity;
import com.elranex.minioa.ui.topic.TopicListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The main screen, its left menu and topic panel, joining teams and the team's More hub. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Static, because JUnit builds a new instance per test; with the nanoTime suffix it keeps
     * usernames distinct, e.g. the third account with prefix "hub" and a nanoTime ending in 12345
     * becomes "hub3_12345".
     */
    private static int accounts;
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // The waitFor result is ignored here, so teardown never fails a test even when the threads
        // outlast the ten seconds.
        app.waitFor(AppDriver::appThreadsDone, 10000);    // the screens' loads end while they still show
        app.finish();
    }

    /** A new user, registered through the app, on the main screen. */
    private Activity signedIn(String prefix) throws Exception {
        // The server's result is dropped; the call comes before the app starts so the registration
        // below has a server to reach.
        AppDriver.server();
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)),
                prefix + (++accounts) + "_" + System.nanoTime() % 100000, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** The join screen, from the left menu's settings (加微管群); answers it and the settings under it. */
    private Activity[] joinScreen(Activity main) throws Exception {
        // The settings screen is reached only through the left menu, so the main screen must be
        // showing when this runs.
        app.tapInLeftMenu(main, R.id.settingText);
        Activity settings = app.follow();
        app.clickText(settings, "加微管群");
        Activity join = app.follow();
        assertEquals(JoinTeamActivity.class, join.getClass());
        return new Activity[]{settings, join};
    }

    /** Creates a team from the join screen and enters it; answers the number its share screen shows. */
    private int createTeam(Activity main, String name) throws Exception {
        Activity[] screens = joinScreen(main);
        Activity settings = screens[0];
        Activity join = screens[1];
        app.click(join, R.id.createteam);
        Activity create = app.follow();
        assertEquals(CreateGroupActivity.class, create.getClass());
        app.click(create, R.id.viptypenext);
        app.type(create, R.id.name, name);
        app.clickText(create, "设置头像");
        app.click(create, R.id.view_head_more);
        app.waitFor(create::isFinishing, 10000);
        // The share screen is followed only when closing the create screen lands back on the join
        // screen; otherwise share stays null and the next line fails the test with a
        // NullPointerException.
        Activity share = app.back(create) == join ? app.follow() : null;
        // Only the first text under R.id.number is used, and every non-digit is stripped, so a
        // label such as "No. 100234" becomes "100234" before parseInt.
        String number = AppDriver.texts(share.getWindow().getDecorView(), R.id.number).get(0).replaceAll("\\D", "");
        app.click(share, R.id.view_head_btn);                   // 进入该群
        // Unwinds the screens from the top down (share, join, settings), so the main screen shows
        // again for the group-name check below.
        app.back(share);
        app.back(join);
        app.back(settings);
        View page = main.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains(name), 10000));
        return Integer.parseInt(number);
    }

    /** Taps the button with this text on the dialog shown last. */
    private void tapInDialog(String text) {
        // Breadth-first search over the latest dialog's view tree; the first TextView whose whole
        // text equals the given text is clicked, and an AssertionError is thrown when none
        // matches.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        while (!views.isEmpty()) {
            View v = views.poll();
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
            // The instanceof test sits in the loop condition, so leaf views add no children and
            // the cast is never reached for them.
            for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
                views.add(((ViewGroup) v).getChildAt(i));
            }
        }
        throw new AssertionError("no \"" + text + "\" on the dialog");
    }

    /** Opens the team page's More hub. */
    private Activity hub(Activity main) throws Exception {
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity more = app.follow();
        assertEquals(MoreActivity.class, more.getClass());
        return more;
    }

    @Test
    public void theTeamPagesMoreOpensTheHubWhoseInviteEntryShowsTheTeamsNumber() throws Exception {
        Activity main = signedIn("hub");
        int number = createTeam(main, "市场部");
        Activity more = hub(main);
        // Waits for the hub's loads first; otherwise the spinner and red-point checks below could
        // read a half-loaded screen.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        java.util.List<String> seen = AppDriver.texts(more);
        assertTrue(seen.toString(), seen.contains("市场部-更多"));
        assertTrue(seen.toString(), seen.containsAll(java.util.List.of("群成员", "群设置", "我的", "邀请成员加入")));
        assertEquals(View.GONE, AppDriver.find(more, R.id.loading).getVisibility());   // no spinner left running
        assertEquals(View.GONE, redPoint(more, "群成员").getVisibility());   // no join request waits
        app.clickText(more, "邀请成员加入");
        Activity invite = app.follow();
        assertEquals(TMTokenActivity.class, invite.getClass());
        // The number was parsed to an int, so the comparison is on its integer form, e.g. a shown
        // "00123" would only match "123".
        assertEquals(java.util.List.of(String.valueOf(number)), AppDriver.texts(invite.getWindow().getDecorView(), R.id.num));
    }

    @Test
    public void theLeftMenuListsBothTeamsAndARowEntersItsTeam() throws Exception {
        Activity main = signedIn("menu");
        createTeam(main, "一组");
        createTeam(main, "二组");
        app.tapOnTeamPage(main, R.id.menuLeft);                      // opens the left menu
        // The menu's rows are read from the root view of the list, so texts outside the list
        // itself are also searched.
        View menu = main.findViewById(R.id.listview).getRootView();
        // Both teams must be listed; the menu fills after a load, hence the wait.
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.groupTextView).containsAll(java.util.List.of("一组", "二组")), 10000));
        app.clickText(main, "一组");
        View page = main.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("一组"), 10000));
    }

    @Test
    public void aSecondUserJoinsByNumberAndTheOwnersMemberListShowsBoth() throws Exception {
        Activity main = signedIn("owner");
        // The owner's username is captured before signing out, because logging back in at the end
        // needs it.
        String owner = UIHelper.getUsersInfoUtil().getUserInfo().username;
        int number = createTeam(main, "合作社");
        Activity main2 = app.register(app.signOut(main), "joiner" + (++accounts) + "_" + System.nanoTime() % 100000, "secret1");
        Activity[] screens = joinScreen(main2);
        app.type(screens[1], R.id.number, String.valueOf(number));
        app.click(screens[1], R.id.joinIn);
        // The apply screen opens only after the server answers the number, so the test waits for
        // it instead of following at once.
        Activity apply = app.waitAndFollow(10000);
        assertEquals(ApplyJoinTeamActivity.class, apply.getClass());
        app.click(apply, R.id.view_head_btn);                   // 申请: the team needs no check, so it joins
        app.waitFor(apply::isFinishing, 10000);
        app.back(apply);
        app.back(screens[1]);
        app.back(screens[0]);
        View page = main2.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("合作社"), 10000));

        Activity main3 = app.login(app.signOut(main2), owner, "secret1");
        assertTrue(app.waitFor(() -> AppDriver.texts(main3.getWindow().getDecorView(), R.id.groupName).contains("合作社"), 10000));
        app.clickText(hub(main3), "群成员");
        Activity members = app.follow();
        assertEquals(MemberActivity.class, members.getClass());
        // The member screen's title counts members, so this text proves both the owner and the
        // joiner are stored.
        assertTrue(app.waitFor(() -> AppDriver.texts(members).contains("合作社 - 2人"), 10000));
    }

    /** The user's back key on a screen: it closes and the one under it shows again. */
    private Activity goBack(Activity a) {
        // onBackPressed followed by idle lets the screen close before app.back answers the screen
        // under it.
        a.onBackPressed();
        app.idle();
        return app.back(a);
    }

    /** Flips the switch on the row of this team on a team list screen (usual teams, hidden teams); waits for its answer. */
    private void flipTeam(Activity screen, String team) {
        View list = screen.findViewById(R.id.listview);
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.name).contains(team), 10000));
        // The switch is looked up from the parent of the view that holds the team's name, i.e. on
        // that team's own row.
        AppDriver.seen(((View) AppDriver.anyWithText(list, team).getParent()).findViewById(R.id.switchview)).performClick();
        // Toasts show up among the texts with a "[toast] " prefix; waiting for this one makes the
        // server's answer arrive before the test moves on.
        assertTrue(app.waitFor(() -> AppDriver.texts(screen).contains("[toast] 设置成功"), 10000));
    }

    @Test
    public void aUsualTeamShowsInTheMenusUsualGroupUntilItIsHidden() throws Exception {
        Activity main = signedIn("usual");
        // Six teams are created because the join screen's usual-teams entry shows only past five.
        for (String team : new String[]{"甲队", "乙队", "丙队", "丁队", "戊队", "己队"}) {
            createTeam(main, team);
        }
        Activity[] screens = joinScreen(main);
        app.click(screens[1], R.id.setteam);                   // shown past five teams
        Activity usual = app.follow();
        assertEquals(SetTeamUsuallyActivity.class, usual.getClass());
        flipTeam(usual, "甲队");
        // Three backs close the usual-teams, join and settings screens in that order, returning to
        // the main screen.
        goBack(goBack(goBack(usual)));
        View menu = main.findViewById(R.id.listview).getRootView();
        // The menu must show exactly the two section headers, in this order, and the flipped team
        // must head the first section.
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.type).equals(java.util.List.of("常用群", "不常用群")), 10000));
        assertEquals("甲队", AppDriver.texts(menu, R.id.groupTextView).get(0));

        screens = joinScreen(main);
        app.click(screens[1], R.id.hideteam);                  // shown: the user created a team
        Activity hide = app.follow();
        assertEquals(HideTeamActivity.class, hide.getClass());
        flipTeam(hide, "甲队");
        goBack(goBack(goBack(hide)));
        // After hiding, the usual section disappears entirely, so only the other header remains.
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.type).equals(java.util.List.of("不常用群")), 10000));
        assertTrue(!AppDriver.texts(menu, R.id.groupTextView).contains("甲队"));
        assertTrue(AppDriver.texts(menu, R.id.groupTextView).contains("乙队"));
    }

    /** The red point of the hub's row with this title. */
    private static View redPoint(Activity hub, String title) {
        // Climbs the parents from the title's view until a view whose subtree holds
        // R.id.textPoint, i.e. the row holding the red point.
        View row = AppDriver.anyWithText(hub.getWindow().getDecorView(), title);
        while (row.findViewById(R.id.textPoint) == null) {
            row = (View) row.getParent();
        }
        return row.findViewById(R.id.textPoint);
    }

    @Test
    public void aMistypedOrUnknownTeamNumberJoinsNothing() throws Exception {
        Activity main = signedIn("lost");
        Activity join = joinScreen(main)[1];
        // Member count is taken before both attempts and compared at the end, proving neither
        // attempt stored a member.
        int members = AppDriver.server().store.members.size();
        // A three-digit number is rejected by the app before any call; the six-digit one reaches
        // the server.
        app.type(join, R.id.number, "123");
        app.click(join, R.id.joinIn);
        assertTrue(AppDriver.texts(join).contains("[toast] 群号错误"));   // checked before any call
        app.type(join, R.id.number, "999999");
        app.click(join, R.id.joinIn);
        assertTrue(app.waitFor(() -> AppDriver.texts(join).contains("群号不存在"), 10000));   // the server's answer, in the app's dialog
        // A null from follow stands for no new screen having opened after the unknown number.
        assertEquals(null, app.follow());
        assertEquals(members, AppDriver.server().store.members.size());
    }

    @Test
    public void theTopicPanelOpensFromTheTeamPageAndItsRowsOpenTheirScreens() throws Exception {
        Activity main = signedIn("topic");
        createTeam(main, "丙队");
        // menuRight opens the topic panel on the team page; its loads must end before its texts
        // are read.
        app.tapOnTeamPage(main, R.id.menuRight);
        app.waitFor(AppDriver::appThreadsDone, 10000);
        assertTrue(AppDriver.texts(main).containsAll(java.util.List.of("全部推荐", "精华", "搜索")));
        app.clickText(main, "精华");
        assertEquals(TopicListActivity.class, app.follow().getClass());
    }

    @Test
    public void withJoinCheckOnInTheHubAJoinWaitsAndNeedsAName() throws Exception {
        Activity main = signedIn("check");
        String owner = UIHelper.getUsersInfoUtil().getUserInfo().username;
        int number = createTeam(main, "审核组");
        Activity more = hub(main);
        app.waitFor(AppDriver::appThreadsDone, 10000);
        // Climbs to the row that holds the switch, the same way redPoint finds its row.
        View row = AppDriver.anyWithText(more.getWindow().getDecorView(), "成员加入需要验证");
        while (row.findViewById(R.id.switchview) == null) {
            row = (View) row.getParent();
        }
        AppDriver.seen(row.findViewById(R.id.switchview)).performClick();
        assertTrue(app.waitFor(() -> AppDriver.texts(more).contains("[toast] 操作成功"), 10000));
        goBack(more);
        // A second team is created so that, later, the owner can switch into it and see the
        // checked team marked from outside.
        createTeam(main, "另一组");

        Activity main2 = app.register(app.signOut(main), "applicant" + (++accounts) + "_" + System.nanoTime() % 100000, "secret1");
        Activity[] screens = joinScreen(main2);
        app.type(screens[1], R.id.number, String.valueOf(number));
        app.click(screens[1], R.id.joinIn);
        Activity apply = app.waitAndFollow(10000);
        app.click(apply, R.id.view_head_btn);
        // With the join check on, an empty name stops the request before sending, so the apply
        // screen stays open.
        assertTrue(AppDriver.texts(apply).contains("[toast] 姓名不能为空"));    // a checked team needs the name: nothing sent
        assertTrue(!apply.isFinishing());
        // Tapping the name field opens an input dialog; its text is set directly and confirmed
        // through tapInDialog.
        app.click(apply, R.id.editname);
        ((TextView) ShadowDialog.getLatestDialog().findViewById(R.string.input_text_id)).setText("王五");
        tapInDialog("确定");
        app.click(apply, R.id.view_head_btn);
        assertTrue(app.waitFor(() -> AppDriver.texts(apply).contains("[toast] 加群申请已提交，等待审核"), 10000));
        app.waitFor(apply::isFinishing, 10000);
        app.back(apply);                                        // no member yet: the join screen closes too
        app.back(screens[1]);
        goBack(screens[0]);
        View menu = main2.findViewById(R.id.listview).getRootView();
        // A request still waiting for approval shows in the applicant's menu as the team name with
        // a waiting suffix on a second line.
        assertTrue(app.waitFor(() -> AppDriver.texts(menu, R.id.groupTextView).contains("审核组\n(等待审核)"), 10000));

        // The owner logs back in to see the pending request from the approving side.
        Activity main3 = app.login(app.signOut(main2), owner, "secret1");   // the owner's hub marks the waiting request
        assertTrue(app.waitFor(() -> AppDriver.texts(main3.getWindow().getDecorView(), R.id.groupName).contains("审核组"), 10000));
        Activity more2 = hub(main3);
        View point = redPoint(more2, "群成员");
        // Visibility is polled because the red point is set only after the hub's loads finish.
        assertTrue(app.waitFor(() -> point.getVisibility() == View.VISIBLE, 10000));
        goBack(more2);
        app.tapOnTeamPage(main3, R.id.menuLeft);                     // in another team, the menu marks this one
        app.clickText(main3, "另一组");
        assertTrue(app.waitFor(() -> AppDriver.texts(main3.getWindow().getDecorView(), R.id.groupName).contains("另一组"), 10000));
        View menu3 = main3.findViewById(R.id.listview);
        // The null check comes first because the row may not be listed yet while the menu loads,
        // and getParent on null would throw.
        assertTrue(app.waitFor(() -> AppDriver.anyWithText(menu3, "审核组") != null
                && ((View) AppDriver.anyWithText(menu3, "审核组").getParent()).findViewById(R.id.redpoint).getVisibility() == View.VISIBLE, 10000));
        // The team currently shown carries no red point, since no request waits for it.
        assertEquals(View.GONE, ((View) AppDriver.anyWithText(menu3, "另一组").getParent()).findViewById(R.id.redpoint).getVisibility());
    }
}
