/*
 * Drives the app's team screens end to end under Robolectric: each test registers a fresh admin
 * and member, builds a team the member joins, then signs in and walks from the main screen's More
 * tab through the hub to the member list, member cards, zones and departments. The helpers chain:
 * mainScreen feeds moreHub, which feeds memberScreen and memberList, and card opens from a list
 * row through the member pop-up menu. Each screen a click starts is taken with app.follow, and
 * leave closes a screen and returns the one under it, so navigation must go down and back in
 * order. The shared driver is finished after every test.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import com.elranex.minioa.dao.common.Config;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.ZoneActivity;
import com.elranex.minioa.widget.TitleBarView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Members, member cards and zones, and departments, through the team's More hub, against the stand-in
 * server. Member categories (ClassifyMemberActivity) are not reached in this build.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * One driver per test instance; JUnit builds a new instance for each test, so no screens carry
     * over between tests.
     */
    private final AppDriver app = new AppDriver();
    /**
     * User names are made per test in setUp, so repeated runs against the same server register new
     * users rather than existing ones.
     */
    private String admin;
    private String member;

    @After
    public void tearDown() {
        // Closes what the driver opened so the next test starts with no screens left over.
        app.finish();
    }

    /** A user's token, signing in as the app does. */
    private static String token(String user) throws Exception {
        // Posts the password grant with the app's key and secret, the same form the app sends;
        // every user in these tests has the password secret1.
        String r = AppDriver.post("oauth2/access_token", "client_id=" + Config.getAppKey() + "&client_secret="
                + Config.getAppSecret() + "&grant_type=password&username=" + user + "&password=secret1");
        // Reads access_token from the JSON reply; a reply without that field makes get return null
        // and this line throw.
        return JsonParser.parseString(r).getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * The admin's team with a second member who joined it by its number (the calls the app makes), then the admin
     * signed in on the app's main screen, showing the team.
     */
    @Before
    public void setUp() throws Exception {
        // Called first, since every post below goes to the server.
        AppDriver.server();
        // The nanosecond clock modulo 100000 gives the suffix, e.g. 1234567890123 gives 90123, so
        // the users become boss90123 and mary90123.
        long n = System.nanoTime() % 100000;
        admin = "boss" + n;
        member = "mary" + n;
        AppDriver.post("register/create.json", "username=" + admin + "&password=secret1&truename=Boss");
        AppDriver.post("register/create.json", "username=" + member + "&password=secret1&truename=Mary");
        // The reply of teams/createex.json carries the team's number, which the member needs in
        // order to join.
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=Team" + n + "&vipteam=0&access_token=" + token(admin))).getAsJsonObject();
        // Joining with the member's own token puts her in the team before the admin signs in, so
        // the list already holds two members.
        AppDriver.post("teams/join.json", "teamnumber=" + team.get("teamnumber").getAsInt()
                + "&access_token=" + token(member));
    }

    private Activity mainScreen() throws Exception {
        return mainScreen(admin);
    }

    private Activity mainScreen(String user) throws Exception {
        // Start screen, privacy prompt accepted, then sign-in; a user with a team lands on
        // MainActivity, which the assert checks.
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Taps the item with this text in the pop-up window shown last (the member menu). */
    private void tapInPopup(String text) {
        // Robolectric keeps the last pop-up window the application showed; a dismissed one is
        // treated as none, so the assert below fails.
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop == null || !pop.isShowing() ? null : withText(pop.getContentView(), text);
        assertTrue("no \"" + text + "\" in a pop-up", v != null);
        // The matched text is often a plain label inside a clickable row, so the walk climbs
        // parents until one takes clicks; the assert above guarantees v is not null here.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        // Lets the click's effects run before the caller goes on to follow the next screen.
        app.idle();
    }

    /**
     * Depth-first search for the first shown TextView whose text equals the given one exactly;
     * views under a hidden parent never match, because isShown also checks every ancestor.
     */
    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
        // The loop condition guards the cast, so a leaf view ends the loop at once and the method
        // returns null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The team's More hub (MoreActivity), from the team page's 更多 tab. */
    private Activity moreHub() throws Exception {
        return moreHub(admin);
    }

    private Activity moreHub(String user) throws Exception {
        return moreHub(mainScreen(user));
    }

    private Activity moreHub(Activity main) throws Exception {
        // The tab exists only after the main screen has loaded, hence the wait before the click.
        app.waitFor(() -> AppDriver.find(main, R.id.main_tab_more) != null, 10000);
        app.click(main, R.id.main_tab_more);
        Activity more = app.follow();
        assertEquals(MoreActivity.class, more.getClass());
        return more;
    }

    /** The hub's 群成员 row: the members screen. */
    private Activity memberScreen(Activity more) throws Exception {
        // The hub fills its rows after loading, so the row's text is awaited before the tap.
        app.waitFor(() -> AppDriver.texts(more).contains("群成员"), 10000);
        app.clickText(more, "群成员");
        Activity members = app.follow();
        assertEquals(MemberActivity.class, members.getClass());
        return members;
    }

    /** The member list of the team (团队成员), all its groups unfolded. */
    private Activity memberList() throws Exception {
        return memberList(moreHub());
    }

    private Activity memberList(Activity more) throws Exception {
        Activity members = memberScreen(more);
        app.clickText(members, "团队成员");
        Activity list = app.follow();
        app.waitFor(() -> AppDriver.texts(list).contains("未分组"), 10000);   // the members are in
        // The button text 展 开 holds a space; unfolding the groups shows the member rows so they
        // can be tapped.
        app.clickText(list, "展 开");
        return list;
    }

    /** A member's card, from her row on the list and the member menu's 名片. */
    private Activity card(Activity list, String name) throws Exception {
        // Tapping a row opens the member pop-up menu rather than a screen; the card comes from the
        // menu's 名片 item.
        app.tapItem(list, name);
        tapInPopup("名片");
        Activity card = app.follow();
        // The card's name line puts a full-width space between its two characters; waiting on it
        // with the name means this member's card has loaded.
        app.waitFor(() -> AppDriver.texts(card).contains("姓　名：" + name), 10000);
        return card;
    }

    /**
     * Leaves a screen as the back key does on a screen that is not its task's root (under Robolectric each
     * screen is a root, whose back key would only move the task back); returns the one that shows again.
     */
    private Activity leave(Activity a) {
        a.finish();
        app.idle();
        // Returning the screen that shows again lets calls nest, as leave(leave(card)) steps down
        // two screens.
        return app.back(a);
    }

    @Test
    public void theMemberListShowsBothMembers() throws Exception {
        Activity list = memberList();
        // Mary's row arrives from the server, so it is awaited; Boss and the count are then
        // checked on the same loaded list.
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("Mary"), 10000));
        assertTrue(AppDriver.texts(list).contains("Boss"));
        // The count line sums both members; its closing parenthesis is full-width, so the text
        // must match as written.
        assertTrue(AppDriver.texts(list).contains("部门统计-在群成员(2人）"));
    }

    @Test
    public void aMembersZoneOpensFromHerRow() throws Exception {
        Activity main = mainScreen(member);   // she sets her number on 我的名片
        app.clickText(mine(moreHub(main)), "我的名片");
        Activity card = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("手　机："), 10000));
        // Tapping the phone line opens an input dialog; here its field is found by R.id.edit,
        // unlike the card edits in answerInput.
        app.clickText(card, "手　机：");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.edit)).setText("13900139000");
        AppDriver.seen(input.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        // Waiting for the toast ensures the number is saved before she signs out.
        assertTrue(app.waitFor(() -> "操作成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Signs her out and the admin in on the same main screen, then reaches the list again
        // through a new hub.
        Activity list = memberList(moreHub(app.login(app.signOut(main), admin, "secret1")));
        app.tapItem(list, "Mary");
        tapInPopup("个人空间");
        Activity zone = app.follow();
        assertEquals(ZoneActivity.class, zone.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(zone).contains("Mary"), 10000));   // her name over her posts
        assertEquals(Arrays.asList("邮件", "电话", "资料"), zoneMenu(zone));   // she has a number; 请假 stays hidden
    }

    @Test
    public void onesOwnZoneMenuShowsOnlyHerInfo() throws Exception {
        app.clickText(mine(moreHub()), "我的空间");
        Activity zone = app.follow();
        assertEquals(ZoneActivity.class, zone.getClass());
        // The admin's name is awaited so the menu is read only once the space has loaded.
        assertTrue(app.waitFor(() -> AppDriver.texts(zone).contains("Boss"), 10000));
        assertEquals(Arrays.asList("资料"), zoneMenu(zone));   // no number, no mail to oneself, no 请假
    }

    /** 我的, the row of the More hub that opens one's own page. */
    private Activity mine(Activity more) throws Exception {
        // The 我的 row is awaited because the hub fills after loading.
        app.waitFor(() -> AppDriver.texts(more).contains("我的"), 10000);
        app.clickText(more, "我的");
        return app.follow();
    }

    /** The words of the space's bottom menu (ZoneActivity.updateMenu) a user sees. */
    private static List<String> zoneMenu(Activity zone) {
        // Only direct children of R.id.menu count, and only shown TextViews, so hidden items are
        // left out and the order follows the layout.
        List<String> out = new java.util.ArrayList<>();
        ViewGroup menu = AppDriver.find(zone, R.id.menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (menu.getChildAt(i) instanceof TextView && menu.getChildAt(i).isShown()) {
                out.add(((TextView) menu.getChildAt(i)).getText().toString());
            }
        }
        return out;
    }

    /** Types into the input dialog the screen shows last and confirms it; waits for the update's toast. */
    private void answerInput(String text) {
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.string.input_text_id)).setText(text);
        AppDriver.seen(input.getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        assertTrue(app.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Reset so the next wait for 更新成功 cannot pass on this toast.
        ShadowToast.reset();
    }

    @Test
    public void anAdminChangesHerNameAndPostOnHerCardAndTheListShowsThem() throws Exception {
        Activity more = moreHub();
        Activity me = mine(more);
        app.clickText(me, "我的名片");
        Activity card = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("姓　名：Boss"), 10000));
        app.clickText(card, "姓　名：Boss");
        answerInput("老板");
        app.clickText(card, "岗　位：");
        answerInput("经理");
        // Both edits show on the open card without reopening it.
        assertTrue(AppDriver.texts(card).containsAll(java.util.Arrays.asList("姓　名：老板", "岗　位：经理")));
        // Two leaves return to the hub held in more; the steps below reach the list again from it
        // without signing in again.
        leave(card);
        leave(me);

        app.clickText(more, "群成员");
        Activity members = app.follow();
        app.clickText(members, "团队成员");
        Activity list = app.follow();
        app.waitFor(() -> AppDriver.texts(list).contains("未分组"), 10000);
        app.clickText(list, "展 开");
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("老板"), 10000));
        // Reopening the card from the renamed row shows both that the list has the new name and
        // that the post was saved.
        assertTrue(AppDriver.texts(card(list, "老板")).contains("岗　位：经理"));
    }

    @Test
    public void anAdminSetsAMembersPostAndMakesHerAnAdminOnHerCard() throws Exception {
        Activity list = memberList();
        Activity card = card(list, "Mary");
        app.clickText(card, "岗　位：");
        answerInput("设计师");
        // The 管理员 label shares a parent with its switch, so the switch is found through that
        // parent.
        View admin = withText(card.getWindow().getDecorView(), "管理员");
        AppDriver.seen(((View) admin.getParent()).findViewById(R.id.switchview)).performClick();
        // answerInput reset the toast, so this wait sees only the switch's own update.
        assertTrue(app.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        leave(card);
        // Once the card closes, the list marks her row as a team admin.
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("(群管理员)"), 10000));
        Activity again = card(list, "Mary");
        assertTrue(AppDriver.texts(again).contains("岗　位：设计师"));
    }

    @Test
    public void aPlainMemberCanNeitherRemoveNorPromoteOthersNorEditDepartments() throws Exception {
        Activity more = moreHub(member);
        app.waitFor(() -> AppDriver.texts(more).contains("群成员"), 10000);
        app.clickText(more, "群成员");
        Activity members = app.follow();
        app.clickText(members, "团队成员");
        Activity list = app.follow();
        app.waitFor(() -> AppDriver.texts(list).contains("未分组"), 10000);
        app.clickText(list, "展 开");
        // The plain member opens the admin's card, where admin-only rows must be absent.
        Activity card = card(list, "Boss");
        List<String> seen = AppDriver.texts(card);
        assertFalse(seen.contains("删除成员"));
        assertFalse(seen.contains("管理员"));
        // Holding the last dialog before the tap lets the check below show that no new dialog
        // appeared.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        app.clickText(card, "岗　位：");   // not hers to change: no input shows
        assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
        leave(card);
        // Three leaves go back down to the hub held in more.
        leave(list);
        leave(members);
        app.clickText(more, "掌上人事");
        Activity hr = app.follow();
        app.clickText(hr, "部门统计");
        Activity deps = app.follow();
        app.waitFor(() -> AppDriver.texts(deps).contains("未分组"), 10000);
        assertFalse(AppDriver.texts(deps).contains("部门"));   // no button to the departments
    }

    @Test
    public void anAdminResetsAMembersPasswordOnHerCardAndSheSignsInWith111111() throws Exception {
        Activity card = card(memberList(), "Mary");
        app.clickText(card, "重置密码");
        AppDriver.seen(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)).performClick();   // 确定重置密码？
        // The toast states the new password, which she then signs in with.
        assertTrue(app.waitFor(() -> "密码已经被重置为：111111".equals(ShadowToast.getTextOfLatestToast()), 10000));
        Activity main = leave(leave(leave(leave(card))));           // the list, the members screen, the hub, the main screen
        // Signing out returns the login screen; reaching MainActivity with 111111 shows the reset
        // took effect.
        Activity login = app.signOut(main);
        assertEquals(MainActivity.class, app.login(login, member, "111111").getClass());
    }

    @Test
    public void anAdminRemovesAMemberAndTheListNoLongerShowsHer() throws Exception {
        Activity list = memberList();
        Activity card = card(list, "Mary");
        app.clickText(card, "删除成员");
        // Confirms the removal dialog; the card then finishes itself, which the wait checks.
        AppDriver.seen(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE)).performClick();
        assertTrue(app.waitFor(card::isFinishing, 10000));
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        // back returns to the list, which reloads; its count goes from 2 to 1.
        app.back(card);
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("部门统计-在群成员(1人）"), 10000));
        assertFalse(AppDriver.texts(list).contains("Mary"));
    }

    /** The department list (部门统计) of the hub's 掌上人事, all its groups unfolded. */
    private Activity departmentList() throws Exception {
        Activity more = moreHub();
        app.waitFor(() -> AppDriver.texts(more).contains("掌上人事"), 10000);
        app.clickText(more, "掌上人事");
        Activity hr = app.follow();
        app.clickText(hr, "部门统计");
        Activity list = app.follow();
        // The list is ready once its 未分组 group shows.
        app.waitFor(() -> AppDriver.texts(list).contains("未分组"), 10000);
        return list;
    }

    /** The title bar of a screen that has one (BaseActivity2). */
    private static TitleBarView titleBar(View v) {
        // Depth-first search that stops descending once v is itself a TitleBarView; returns the
        // first bar in child order, or null when there is none.
        for (int i = 0; !(v instanceof TitleBarView) && v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TitleBarView bar = titleBar(((ViewGroup) v).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return v instanceof TitleBarView ? (TitleBarView) v : null;
    }

    /** The department screen (EditBuMenActivity) from the list's 部门 button, and its create screen from the add button. */
    private Activity createDepartmentScreen(Activity list) throws Exception {
        app.clickText(list, "部门");
        Activity edit = app.follow();
        // The title bar's right button is the add button; the screen it starts is the create
        // screen returned below.
        AppDriver.seen(titleBar(edit.getWindow().getDecorView()).getRightBtn()).performClick();   // 添加
        app.idle();
        return app.follow();
    }

    @Test
    public void anAdminCreatesADepartmentAndPutsAMemberInIt() throws Exception {
        Activity list = departmentList();
        Activity create = createDepartmentScreen(list);
        app.type(create, R.id.et_name, "研发");
        app.type(create, R.id.et_description, "研发部");
        app.clickText(create, "保存");
        // Saving finishes the create screen; back then returns the department screen, which must
        // list the new name.
        assertTrue(app.waitFor(create::isFinishing, 10000));
        Activity edit = app.back(create);
        assertTrue(app.waitFor(() -> AppDriver.texts(edit).contains("研发"), 10000));
        // The title bar's back button closes the department screen; app.back then returns to the
        // list.
        AppDriver.seen(titleBar(edit.getWindow().getDecorView()).getBackBtn()).performClick();
        app.idle();
        app.back(edit);
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("研发"), 10000));   // the new, empty department

        // The groups are unfolded only after the new department shows, so member rows appear under
        // it.
        app.clickText(list, "展 开");
        Activity card = card(list, "Mary");
        // The department line opens a chooser; picking 研发 finishes it and the card then shows the
        // department.
        app.clickText(card, "部　门：");
        Activity choose = app.follow();
        app.waitFor(() -> AppDriver.texts(choose).contains("研发"), 10000);
        app.tapItem(choose, "研发");
        assertTrue(app.waitFor(choose::isFinishing, 10000));
        app.back(choose);
        assertTrue(AppDriver.texts(card).contains("部　门：研发"));
        leave(card);
        // Mary's text must sit two places after 研发 in the list's texts, meaning she is listed
        // under it: with 研发 at 5, Mary is at 7.
        assertTrue(app.waitFor(() -> AppDriver.texts(list).indexOf("Mary") == AppDriver.texts(list).indexOf("研发") + 2, 10000));
        assertTrue(AppDriver.texts(list).indexOf("未分组") > AppDriver.texts(list).indexOf("Mary"));   // Boss stays in none
    }

    @Test
    public void aDepartmentWithAnEmptyNameIsRefused() throws Exception {
        Activity create = createDepartmentScreen(departmentList());
        // Only the description is typed, so the name stays empty.
        app.type(create, R.id.et_description, "研发部");
        app.clickText(create, "保存");
        assertEquals("请输入名称", ShadowToast.getTextOfLatestToast());
        // A refused save leaves the create screen open.
        assertFalse(create.isFinishing());
        leave(create);
        assertTrue(AppDriver.texts(app.back(create)).contains("没有部门"));   // nothing was saved
    }
}
