/*
 * Drives the app through AppDriver to exercise team 378's More-hub tools and team 9342's farm
 * posts. Each scenario is seeded with direct server calls and then checked on the screens.
 * teamPage signs a user in and keeps the main screen in the field main, so later calls switch
 * users on it. hub and open walk to a More-hub row. write, buy, newEntry and fill each perform one
 * user action and wait for its visible result, usually a toast or a finishing screen. User names
 * and post texts all end in the suffix n, so runs against the same server records do not collide.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.elranex.minioa.ui.ContentEditActivity;
import com.elranex.minioa.ui.GraspMenuActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.rwx.EditIcebergActivity;
import com.elranex.minioa.ui.rwx.IcebergActivity;
import com.elranex.minioa.ui.rwx.MoveUpActivity;
import com.elranex.minioa.ui.rwx.PostFarmActivity;
import com.elranex.minioa.ui.rwx.RwxHighClassActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * Team 378's community tools on the More hub: 任我行.动起来, 任我行.中高班 and 冰山模型, and the farm
 * of team 9342, whose posts are produce its members buy; against the stand-in server and the server's own
 * records (teams 378 and 9342 with their owner rwxowner, the special topics and the topic limits).
 */
@RunWith(RobolectricTestRunner.class)
public class CommunityToolsTest {
    /**
     * One driver per test instance; tearDown hands it back after every test.
     */
    private final AppDriver app = new AppDriver();
    /**
     * JUnit builds a new instance for each test, so each test reads its own suffix of up to five
     * digits from the clock: a nanoTime ending in 12345 gives n = "12345" and users such as
     * "mu12345".
     */
    private final String n = String.valueOf(System.nanoTime() % 100000);

    @Before
    public void setUp() throws Exception {
        // Called for its effect before every test; the returned server is not kept here.
        AppDriver.server();
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail, so the driver's finish step is never skipped.
        app.finish();
    }

    /** A new user who joins a team by its number; answers its member id there. */
    private static int member(String name, String number) throws Exception {
        // Signs up a fresh account, joins it by team number and reads newid from the join reply.
        // The number (e.g. "37800") is what the join screen takes; other calls use the team id
        // ("378"). The returned member id feeds calls such as update_isadmin.
        return AppDriver.call("teams/join.json", "access_token", AppDriver.account(name), "teamnumber", number)
                .get("newid").getAsInt();
    }

    /** The main screen of the user signed in last. */
    private Activity main;

    /** Signs in from the launcher (or signs the last user out first); answers the team page once its feed has loaded. */
    private Activity teamPage(String user) throws Exception {
        // The first sign-in goes launcher, privacy screen, login. Every later one signs the
        // current user out and logs the next one in; all users share the password secret1.
        main = app.login(main == null ? app.acceptPrivacy(app.start(LoginPreActivity.class)) : app.signOut(main), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        // Waits for the app's background threads so the team feed is in before callers look for
        // rows or posts. The wait's result is not asserted, so a slow load only shows up in a
        // later assertion.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        return main;
    }

    /** The team page's More hub, once it shows this row. */
    private Activity hub(Activity main, String row) throws Exception {
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        // The message prints every text on the hub, so a missing row shows what was there instead.
        assertTrue(AppDriver.texts(hub).toString(), app.waitFor(() -> AppDriver.texts(hub).contains(row), 10000));
        return hub;
    }

    /** The screen a row of the More hub opens. */
    private Activity open(Activity main, String row) throws Exception {
        Activity hub = hub(main, row);
        // The row is tapped by its text, so the answer is whatever screen that row starts.
        app.clickText(hub, row);
        return app.follow();
    }

    private boolean showsSoon(Activity a, String text) {
        // The ten-second limit for every text check in this class.
        return app.shows(a, text, 10000);
    }

    /** Writes a post from the page's + button and comes back to the page. */
    private void write(Activity page, String text) throws Exception {
        // A finishing editor is taken as the post having been sent; the page is then brought back
        // for the caller.
        app.click(page, R.id.add_new_style);
        Activity post = app.follow();
        app.type(post, R.id.postEditText, text);
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
    }

    @Test
    public void twoPostsInMoveUpAreListedNewestFirst() throws Exception {
        member("mu" + n, "37800");
        Activity moveUp = open(teamPage("mu" + n), "任我行.动起来");
        assertEquals(MoveUpActivity.class, moveUp.getClass());
        write(moveUp, "晨跑五公里" + n);
        long written = System.currentTimeMillis() / 1000;   // the list orders posts by the second they were written:
        app.waitFor(() -> System.currentTimeMillis() / 1000 > written, 2000);   // a person writes the next one later
        write(moveUp, "夜跑十公里" + n);
        assertTrue(showsSoon(moveUp, "夜跑十公里" + n));
        assertTrue(showsSoon(moveUp, "晨跑五公里" + n));
        List<String> shown = AppDriver.texts(moveUp);
        // Positions in the screen's text list, top to bottom: the later post must come first. Both
        // texts were found just above, so neither index is -1.
        assertTrue(shown.toString(), shown.indexOf("夜跑十公里" + n) < shown.indexOf("晨跑五公里" + n));
    }

    @Test
    public void theHighClassPageListsItsTopicsPostForAMemberTheOwnerMarked() throws Exception {
        member("hc" + n, "37800");
        // The owner's token serves both the member-id lookup and the direct post below.
        String owner = AppDriver.token("rwxowner");
        // the owner turns on 隔级关注 on the member's card (群成员, 团队成员, all groups unfolded, her 名片)
        Activity card = app.fromMemberMenu(hub(teamPage("rwxowner"), "群成员"), "hc" + n, "名片");
        // Waits for the card to load before reaching for its switch.
        assertTrue(showsSoon(card, "隔级关注"));
        // The switch is looked up inside the parent of the 隔级关注 label, so it is that row's switch
        // and not another switchview on the card.
        AppDriver.seen(((View) AppDriver.withText(card.getWindow().getDecorView(), "隔级关注").getParent()).findViewById(R.id.switchview)).performClick();
        // This toast is the only sign the change reached the server before the member signs in.
        assertTrue(app.waitFor(() -> "更新成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // and her post in the 中高班 topic
        String ownerMid = AppDriver.call("teams/getmemberteaminfo.json", "access_token", owner, "teamid", "378").get("mid").getAsString();
        AppDriver.call("statuses/post.json", "access_token", owner, "mid", ownerMid, "pid", "0", "category", "4",
                "topicid", "317", "content", "本月共读《经营十二条》" + n);
        // teamPage now signs the owner out and the marked member in on the same main screen.
        Activity highClass = open(teamPage("hc" + n), "任我行.中高班");
        assertEquals(RwxHighClassActivity.class, highClass.getClass());
        assertTrue(showsSoon(highClass, "本月共读《经营十二条》" + n));
    }

    @Test
    public void aMemberTheOwnerHasNotMarkedHasNoHighClassRow() throws Exception {
        member("pm" + n, "37800");
        Activity hub = hub(teamPage("pm" + n), "任我行.动起来");
        // The wait was for 任我行.动起来, so the hub has loaded when the missing 中高班 row is checked.
        assertFalse(AppDriver.texts(hub).contains("任我行.中高班"));
    }

    /** The address the app asked the phone's browser to open last. */
    private static String browsed() {
        // Robolectric records started activities instead of opening them. Each call takes the
        // oldest intent not yet taken, and the action check fails if the tap started something
        // other than a view request.
        android.content.Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(android.content.Intent.ACTION_VIEW, page.getAction());
        return page.getDataString();
    }

    @Test
    public void theCustomMenusRowsOpenTheirPagesInTheBrowser() throws Exception {
        member("gm" + n, "37800");
        Activity menu = open(teamPage("gm" + n), "自用定制");
        assertEquals(GraspMenuActivity.class, menu.getClass());
        app.clickText(menu, "排  名");
        String ranking = browsed();
        // Only the path is fixed, with at least one more character after it.
        assertTrue(ranking, ranking.matches("http://add\\.oa-service\\.example/b2b/stat/.+"));   // the member's own page
        app.clickText(menu, "掌上客服");
        String service = browsed();
        assertTrue(service, service.matches("http://add\\.oa-service\\.example/kf/report\\?p=.+"));
    }

    /** The + button's type of entry on the iceberg page; answers the entry's editor. */
    private Activity newEntry(Activity iceberg, String type) throws Exception {
        // The + button opens a popup of entry types; the chosen type decides the new entry.
        app.click(iceberg, R.id.rightbtn);
        app.tapInPopup(type);
        Activity edit = app.follow();
        assertEquals(EditIcebergActivity.class, edit.getClass());
        return edit;
    }

    /** Taps a section of the entry and types its text; answers the text editor. */
    private Activity section(Activity edit, String section, String text) throws Exception {
        // Sections are tapped by their label text in the editor's list.
        app.tapItem(edit, section);
        Activity content = app.follow();
        assertEquals(ContentEditActivity.class, content.getClass());
        app.type(content, R.id.postEditText, text);
        app.click(content, R.id.view_head_btn);
        // Answers without waiting for the text editor to close, so callers can check a refusal or
        // go back themselves.
        return content;
    }

    /** Fills a section; waits until the entry has been saved. */
    private void fill(Activity edit, String name, String text) throws Exception {
        // Cleared first so a 保存成功 from an earlier section cannot satisfy the wait below.
        ShadowToast.reset();
        app.back(section(edit, name, text));
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void anIcebergEntryIsSavedAndShownAgainWhenReopened() throws Exception {
        member("ice" + n, "37800");
        Activity iceberg = open(teamPage("ice" + n), "冰山模型");
        assertEquals(IcebergActivity.class, iceberg.getClass());
        Activity edit = newEntry(iceberg, "成果总结");
        fill(edit, "标题", "一季度复盘" + n);
        fill(edit, "摘要", "新客户十二家");
        fill(edit, "产品", "新品两款");
        // The entry editor is finished and left, so the iceberg list must show the saved title.
        edit.finish();
        app.back(edit);
        assertTrue(showsSoon(iceberg, "一季度复盘" + n));
        app.tapItem(iceberg, "一季度复盘" + n);
        Activity again = app.follow();
        assertEquals(EditIcebergActivity.class, again.getClass());
        // The reopened editor must show all three sections, so they were stored and read back, not
        // just kept on the screen.
        assertTrue(showsSoon(again, "一季度复盘" + n));
        assertTrue(AppDriver.texts(again).contains("新客户十二家"));
        assertTrue(AppDriver.texts(again).contains("新品两款"));
    }

    @Test
    public void anEmptySectionOfANewEntryIsRefusedByTheScreen() throws Exception {
        member("ie" + n, "37800");
        Activity iceberg = open(teamPage("ie" + n), "冰山模型");
        // An empty 标题 must be refused by the screen itself: the toast shows and the text editor
        // stays open.
        Activity content = section(newEntry(iceberg, "目标计划"), "标题", "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(content.isFinishing());
    }

    @Test
    public void anotherMembersPrivateEntryIsNotListedAndAPublicOneOpensReadOnly() throws Exception {
        member("ia" + n, "37800");
        String other = AppDriver.account("ib" + n);
        AppDriver.call("teams/join.json", "access_token", other, "teamnumber", "37800");
        // Two entries for the other member go straight to the server, one with ispublic 0 and one
        // with 1, so the list's filtering is tested without that member signing in.
        AppDriver.call("grasp/posticeberg.json", "access_token", other, "type", "2", "id", "0", "ispublic", "0", "title", "私下的不足" + n);
        AppDriver.call("grasp/posticeberg.json", "access_token", other, "type", "2", "id", "0", "ispublic", "1", "title", "公开的不足" + n);
        Activity iceberg = open(teamPage("ia" + n), "冰山模型");
        // Waiting for the public entry first means the list has loaded before the private one's
        // absence is asserted.
        assertTrue(showsSoon(iceberg, "公开的不足" + n));
        assertFalse(AppDriver.texts(iceberg).contains("私下的不足" + n));
        app.tapItem(iceberg, "公开的不足" + n);
        Activity edit = app.follow();
        assertTrue(showsSoon(edit, "公开的不足" + n));
        app.tapItem(edit, "标题");
        // The title section of someone else's entry starts no screen.
        assertNull(app.follow());   // not the member's own: no editor opens
    }

    /** A post of the farm team by a member (sid), and its price and quantity as its author's app sets them. */
    private static String produce(String token, int mid, String text, String qty) throws Exception {
        // A plain category-4 post gives the sid. postfarm then attaches price 4 and the quantity
        // to that sid, so one sid names both the post and its farm entry.
        String sid = AppDriver.call("statuses/post.json", "access_token", token, "mid", String.valueOf(mid), "pid", "0",
                "category", "4", "content", text).get("sid").getAsString();
        AppDriver.call("grasp/postfarm.json", "access_token", token, "id", sid, "pid", "0", "content", text, "images", "",
                "price", "4", "qty", qty);
        return sid;
    }

    /** Taps 购 买, types the kilograms and confirms. */
    private void buy(Activity detail, String kg) {
        // Waits for the detail to load; the buy button only appears then.
        assertTrue(showsSoon(detail, "购 买"));
        app.clickText(detail, "购 买");
        app.type(detail, R.id.number, kg);
        app.click(detail, R.id.confirm_button);
        // The popup's 购买 confirms the order. Nothing is awaited here; callers wait for the order
        // row or a toast.
        app.tapInPopup("购买");
    }

    @Test
    public void aMembersOrderIsListedOnTheFarmPostAndTheAdminClosesIt() throws Exception {
        String seller = AppDriver.account("fs" + n);
        // The seller joins the farm team directly so its mid can go into the farm post.
        int sellerMid = AppDriver.call("teams/join.json", "access_token", seller, "teamnumber", "93420").get("newid").getAsInt();
        produce(seller, sellerMid, "有机番茄" + n, "10");
        int buyerMid = member("fb" + n, "93420");
        // the owner makes the buyer an admin of the farm team (the team settings' job)
        AppDriver.call("teams/update_isadmin.json", "access_token", AppDriver.token("rwxowner"), "tid", "9342",
                "update_mid", String.valueOf(buyerMid), "isadmin", "1");
        // The buyer is now an admin, so the same user can order and then end the selling.
        Activity main = teamPage("fb" + n);
        Activity detail = app.openPost(main, "有机番茄" + n);
        buy(detail, "3");
        assertTrue(showsSoon(detail, "fb" + n));                  // the order's row: who bought, and how much
        assertTrue(AppDriver.texts(detail).containsAll(java.util.Arrays.asList("3", "12")));   // 3 kg at 4 yuan

        app.click(detail, R.id.searchbtn);                         // the admin ends the selling
        app.tapInPopup("结束");
        // The second 结束 answers the confirmation popup.
        app.tapInPopup("结束");
        assertTrue(app.waitFor(detail::isFinishing, 10000));
        assertEquals("已经结束", ShadowToast.getTextOfLatestToast());
        app.back(detail);
        // 10 kg offered minus the 3 kg bought leaves 7, shown on the team page's post row after
        // closing.
        assertTrue(showsSoon(main, "剩余：7 kg"));
        Activity closed = app.openPost(main, "有机番茄" + n);
        // A closed post no longer offers 购 买; waiting for the text to vanish allows for the detail
        // loading after it opens.
        assertTrue(app.waitFor(() -> !AppDriver.texts(closed).contains("购 买"), 10000));
    }

    @Test
    public void theAuthorSetsThePriceAndQuantityOfItsFarmPost() throws Exception {
        member("fa" + n, "93420");
        Activity main = teamPage("fa" + n);
        // Farm-team posts are written from the team page's own + button.
        write(main, "新米五十斤" + n);
        Activity detail = app.openPost(main, "新米五十斤" + n);
        // The same menu button serves the admin's end action in the test above and the author's
        // edit action here.
        app.click(detail, R.id.searchbtn);
        app.tapInPopup("编辑");
        Activity edit = app.follow();
        assertEquals(PostFarmActivity.class, edit.getClass());
        app.type(edit, R.id.price, "6.5");
        app.type(edit, R.id.qty, "25");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 15000));
        app.back(edit);
        // The detail is finished before going back so the team page's post row is what gets
        // checked.
        detail.finish();
        app.back(detail);
        // The typed 6.5 and 25 must come back on the team page's post row as unit price and
        // remaining stock.
        assertTrue(showsSoon(main, "单价：6.5 元/kg"));
        assertTrue(AppDriver.texts(main).contains("剩余：25 kg"));
    }

    @Test
    public void aBuyOnAFarmPostEndedMeanwhileIsRefused() throws Exception {
        String seller = AppDriver.account("fe" + n);
        int sellerMid = AppDriver.call("teams/join.json", "access_token", seller, "teamnumber", "93420").get("newid").getAsInt();
        String sid = produce(seller, sellerMid, "土鸡蛋" + n, "5");
        member("fc" + n, "93420");
        Activity detail = app.openPost(teamPage("fc" + n), "土鸡蛋" + n);
        // Ends the selling on the server after the buyer's detail has loaded, so the screen still
        // offers 购 买 and the refusal must come from the buy request.
        AppDriver.call("grasp/overfarm.json", "access_token", AppDriver.token("rwxowner"), "id", sid);   // the owner ends it
        buy(detail, "2");
        assertTrue(app.waitFor(() -> "已经结束，不能购买".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Opens the TED会议 post from 任我行.动起来's header; answers its detail once its sign-in state has come. */
    private Activity meeting(Activity main, String text) throws Exception {
        Activity moveUp = open(main, "任我行.动起来");
        Activity detail = app.openPost(moveUp, text);
        // The sign-in button's state arrives in the background, so its menu is only right after
        // this wait.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        return detail;
    }

    @Test
    public void theAuthorOfAMeetingStartsSigningAMemberSignsAndTheAuthorSeesHerAndStopsIt() throws Exception {
        int authorMid = member("ted" + n, "37800");
        AppDriver.call("teams/update_isadmin.json", "access_token", AppDriver.token("rwxowner"), "tid", "378",   // TED会议 is the admins'
                "update_mid", String.valueOf(authorMid), "isadmin", "1");
        AppDriver.call("statuses/post.json", "access_token", AppDriver.token("ted" + n), "mid", String.valueOf(authorMid), "pid", "0",
                "category", "4", "topicid", "308", "content", "周五晨会" + n);
        AppDriver.call("statuses/post.json", "access_token", AppDriver.token("ted" + n), "mid", String.valueOf(authorMid), "pid", "0",
                "category", "4", "topicid", "308", "content", "周六茶话" + n);   // the newer notice: 周五晨会 is opened as the header's second
        member("sig" + n, "37800");
        // The author, now an admin, is offered 开始签到 on her own notice.
        Activity detail = meeting(teamPage("ted" + n), "周五晨会" + n);
        assertTrue(showsSoon(detail, "开始签到"));
        app.click(detail, R.id.weibo_daily_detail_sign_layout);
        app.tapInPopup("开始签到");
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The author is signed out and the member signed in on the same main screen.
        Activity member = meeting(teamPage("sig" + n), "周五晨会" + n);
        assertTrue(showsSoon(member, "签  到"));
        app.click(member, R.id.weibo_daily_detail_sign_layout);
        assertTrue(app.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertTrue(showsSoon(member, "已签到"));

        // Back as the author: her menu now offers statistics and stopping.
        Activity again = meeting(teamPage("ted" + n), "周五晨会" + n);
        app.click(again, R.id.weibo_daily_detail_sign_layout);
        app.tapInPopup("签到统计");
        Activity signers = app.follow();
        assertTrue(AppDriver.texts(signers).toString(), showsSoon(signers, "sig" + n));
        signers.finish();
        app.back(signers);
        // Cleared so the 保存成功 from starting cannot satisfy the wait after stopping.
        ShadowToast.reset();
        app.click(again, R.id.weibo_daily_detail_sign_layout);
        app.tapInPopup("停止签到");
        app.tapInPopup("停止签到");                                  // confirmed
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        app.click(again, R.id.weibo_daily_detail_sign_layout);      // stopped: only the statistics are left
        // The popup this tap just showed: after stopping it must offer the statistics but no
        // second stop.
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertNull(AppDriver.withText(menu, "停止签到"));
        assertTrue(AppDriver.withText(menu, "签到统计") != null);
    }
}
