package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.dao.common.Config;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MemberActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.ZoneActivity;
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

import stubserver.StubServer;

/** Members, member cards and zones (job J7), departments and member categories (J8), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "h2000dp")   // a tall screen: every row of the lists is laid out
public class MemberTest {
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private String admin;
    private String member;

    @After
    public void tearDown() {
        app.finish();
    }

    /** A user's token, signing in as the app does. */
    private static String token(String user) throws Exception {
        String r = AppDriver.post("oauth2/access_token", "client_id=" + Config.getAppKey() + "&client_secret="
                + Config.getAppSecret() + "&grant_type=password&username=" + user + "&password=secret1");
        return JsonParser.parseString(r).getAsJsonObject().get("access_token").getAsString();
    }

    /**
     * The admin's team with a second member who joined it by its number (the calls the app makes), then the admin
     * signed in on the app's main screen, showing the team.
     */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        long n = System.nanoTime() % 100000;
        admin = "boss" + n;
        member = "mary" + n;
        AppDriver.post("register/create.json", "username=" + admin + "&password=secret1&truename=Boss");
        AppDriver.post("register/create.json", "username=" + member + "&password=secret1&truename=Mary");
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json",
                "teamname=Team" + n + "&vipteam=0&access_token=" + token(admin))).getAsJsonObject();
        AppDriver.post("teams/join.json", "teamnumber=" + team.get("teamnumber").getAsInt()
                + "&access_token=" + token(member));
    }

    private Activity mainScreen() throws Exception {
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), admin, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Taps the row of a list (ListView, ExpandableListView) that shows this text. */
    private void tapRow(Activity a, String text) {
        View v = withText(a.getWindow().getDecorView(), text);
        assertTrue("no row \"" + text + "\" on " + a, v != null);
        while (!(v.getParent() instanceof AdapterView)) {
            v = (View) v.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) v.getParent();
        int pos = list.getPositionForView(v);
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        app.idle();
    }

    /** Taps the item with this text in the pop-up window shown last (the member menu). */
    private void tapInPopup(String text) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop == null || !pop.isShowing() ? null : withText(pop.getContentView(), text);
        assertTrue("no \"" + text + "\" in a pop-up", v != null);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        v.performClick();
        app.idle();
    }

    private static View withText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
            return v;
        }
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
        Activity main = mainScreen();
        app.waitFor(() -> AppDriver.find(main, R.id.main_tab_more) != null, 10000);
        app.click(main, R.id.main_tab_more);
        Activity more = app.follow();
        assertEquals(MoreActivity.class, more.getClass());
        return more;
    }

    /** The hub's 群成员 row: the members screen. */
    private Activity memberScreen() throws Exception {
        Activity more = moreHub();
        app.waitFor(() -> AppDriver.texts(more).contains("群成员"), 10000);
        app.clickText(more, "群成员");
        Activity members = app.follow();
        assertEquals(MemberActivity.class, members.getClass());
        return members;
    }

    /** The member list of the team (团队成员), all its groups unfolded. */
    private Activity memberList() throws Exception {
        Activity members = memberScreen();
        app.clickText(members, "团队成员");
        Activity list = app.follow();
        app.waitFor(() -> AppDriver.texts(list).contains("未分组"), 10000);   // the members are in
        app.clickText(list, "展 开");
        return list;
    }

    /** A member's card, from her row on the list and the member menu's 名片. */
    private Activity card(Activity list, String name) throws Exception {
        tapRow(list, name);
        tapInPopup("名片");
        Activity card = app.follow();
        app.waitFor(() -> AppDriver.texts(card).contains("姓　名：" + name), 10000);
        return card;
    }

    /** Leaves a screen with the back key; returns the one that shows again. */
    private Activity leave(Activity a) {
        a.onBackPressed();
        app.idle();
        return app.back(a);
    }

    @Test
    public void theMemberListShowsBothMembers() throws Exception {
        Activity list = memberList();
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("Mary"), 10000));
        assertTrue(AppDriver.texts(list).contains("Boss"));
        assertTrue(AppDriver.texts(list).contains("部门统计-在群成员(2人）"));
    }

    @Test
    public void aMembersZoneOpensFromHerRow() throws Exception {
        Activity list = memberList();
        tapRow(list, "Mary");
        tapInPopup("个人空间");
        Activity zone = app.follow();
        assertEquals(ZoneActivity.class, zone.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(zone).contains("Mary"), 10000));   // her name over her posts
    }

    @Test
    public void anAdminSetsAMembersPostOnHerCard() throws Exception {
        Activity list = memberList();
        Activity card = card(list, "Mary");
        app.clickText(card, "岗　位：");
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.string.input_text_id)).setText("设计师");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        leave(card);
        Activity again = card(list, "Mary");
        assertTrue(AppDriver.texts(again).contains("岗　位：设计师"));
    }

    @Test
    public void anAdminRemovesAMemberAndTheListNoLongerShowsHer() throws Exception {
        Activity list = memberList();
        Activity card = card(list, "Mary");
        app.clickText(card, "删除成员");
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(app.waitFor(card::isFinishing, 10000));
        assertEquals("移出成功", ShadowToast.getTextOfLatestToast());
        app.back(card);
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("部门统计-在群成员(1人）"), 10000));
        assertFalse(AppDriver.texts(list).contains("Mary"));
    }
}
