/*
 * Drives the app end to end under Robolectric against the server that AppDriver.server() provides.
 * Each test registers fresh accounts and a team over HTTP with the static helpers, signs in
 * through the launcher and login screens, and then taps through the daily page, the report editor,
 * the message center, team chat and the check-in list. It asserts on shown text, toasts, adapter
 * contents and server queries. The single AppDriver field carries the started screens between
 * helper calls. tearDown finishes them and clears the static signed-in user, so each test starts
 * signed out. withText, showsOn and clickInDialog look only at shown views, so they match what a
 * user could see.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.DailyFragment;
import com.elranex.minioa.fragment.WgTeamMainFragment;
import com.elranex.minioa.ui.ChatFreeWGActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MessageCenterActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.SignInListActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.util.List;

/** Daily reports and check-in, the message center, badges and team chat. */
@RunWith(RobolectricTestRunner.class)
public class DailyMessageTest {
    /**
     * JUnit 4 makes a new test-class instance for each test, so each test gets its own driver;
     * only static state, cleared in tearDown, could carry over.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // Closes every screen the driver started before the signed-in user is dropped.
        app.finish();
        UIHelper.getUsersInfoUtil().clear();                     // the process ends: no one is signed in for the next test
    }

    /** A test's own account (registered at the server) with its token: {username, token}. */
    private static String[] account(String truename) throws Exception {
        // Called only so the server is up before the first post; its return value is not needed
        // here.
        AppDriver.server();
        // The remainder keeps at most six digits, so names stay short and differ between runs
        // against the same server; for example a nanoTime of 12345678901 gives "u678901".
        String user = "u" + System.nanoTime() % 1000000;
        // The truename is URL-encoded because the Chinese names go into a form body; the fixed
        // password is the one signIn later types into the login screen.
        AppDriver.post("register/create.json", "username=" + user + "&password=secret1&truename="
                + URLEncoder.encode(truename, "UTF-8"));
        // Uses a password grant with the client key and secret from Config, the same ones the app
        // sends, and keeps only access_token from the JSON reply.
        JsonObject t = JsonParser.parseString(AppDriver.post("oauth2/access_token", "grant_type=password&username="
                + user + "&password=secret1&client_id=" + com.elranex.minioa.dao.common.Config.getAppKey()
                + "&client_secret=" + com.elranex.minioa.dao.common.Config.getAppSecret())).getAsJsonObject();
        // Callers use [0] as the login name and [1] as the token for server calls.
        return new String[]{user, t.get("access_token").getAsString()};
    }

    /** A team of the accounts: the first creates it, the others join by its number; answers their mids. */
    private static int[] team(String[]... accounts) throws Exception {
        // The first account creates the team; the reply carries both the member list and the team
        // number the others need in order to join.
        JsonObject team = JsonParser.parseString(AppDriver.post("teams/createex.json", "access_token=" + accounts[0][1]
                + "&teamname=" + URLEncoder.encode("日志组", "UTF-8"))).getAsJsonObject();
        int[] mids = new int[accounts.length];
        // The creator is the first entry in the new team's members, and that entry's mid is its
        // member id in this team.
        mids[0] = team.getAsJsonArray("members").get(0).getAsJsonObject().get("mid").getAsInt();
        // Each further account joins by the team number, and the join reply's newid is its mid, so
        // mids[i] always belongs to accounts[i].
        for (int i = 1; i < accounts.length; i++) {
            mids[i] = JsonParser.parseString(AppDriver.post("teams/join.json", "access_token=" + accounts[i][1]
                    + "&teamnumber=" + team.get("teamnumber").getAsInt())).getAsJsonObject().get("newid").getAsInt();
        }
        // With one account the loop does nothing and only the creator's mid is returned.
        return mids;
    }

    /** A post (pid 0) or comment written by a member at the server, with the fields the app sends; answers its sid. */
    private static int write(String[] account, int mid, int pid, String content) throws Exception {
        // pid 0 sends category 4 (a post); any other pid sends category 0 (a comment under that
        // sid). For example, write(a, mids[0], own, ...) comments on the post whose sid is own.
        return JsonParser.parseString(AppDriver.post("statuses/post.json", "access_token=" + account[1] + "&mid=" + mid
                + "&pid=" + pid + "&category=" + (pid == 0 ? 4 : 0) + "&topicid=0&content=" + URLEncoder.encode(content, "UTF-8")))
                .getAsJsonObject().get("sid").getAsInt();
    }

    /** A view of the left menu (its layout's root holds the read point). */
    private static View menuView(Activity main, int id) {
        // Starts at the read-point badge and climbs parent by parent until an ancestor's subtree
        // holds the wanted id; that ancestor is the menu layout root for any id in the same
        // layout.
        View v = AppDriver.find(main, R.id.readpoint);
        while (v.findViewById(id) == null) {
            v = (View) v.getParent();
        }
        return v.findViewById(id);
    }

    /** Signs in through the app from the launcher (the consent only on the first start); answers the main screen. */
    private Activity signIn(String[] account) throws Exception {
        // The launcher screen, from which both the consent and the login screens open.
        Activity start = app.start(LoginPreActivity.class);
        // The consent box R.id.check appears only on the first start in the process. If it shows
        // within 3 s the privacy terms are accepted; otherwise the launcher is left to move on to
        // the login screen by itself.
        Activity login = app.waitFor(() -> AppDriver.find(start, R.id.check) != null, 3000)
                ? app.acceptPrivacy(start) : app.waitAndFollow(10000);
        Activity main = app.login(login, account[0], "secret1");
        // A sign-in that fails would stay on another screen, so the test stops here instead of
        // failing later.
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** Signs out from the left menu's settings, as a user hands the phone on; the app's screens close. */
    private void signOut(Activity main) throws Exception {
        // The settings screen opens from the left menu; its sign-out button asks for confirmation
        // in a dialog.
        app.tapInLeftMenu(main, R.id.settingText);
        Activity settings = app.follow();
        app.clickText(settings, "退出登录");
        clickInDialog("是");
        // The settings screen finishes only after sign-out has run. Going back and closing all
        // screens leaves none open, so the next signIn starts from the launcher.
        app.waitFor(settings::isFinishing, 10000);
        app.back(settings);
        app.closeAll();
    }

    private void clickInDialog(String text) {
        // The shadow keeps dismissed dialogs in its list too, so only the ones still showing are
        // searched; the first dialog that shows the exact text wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            View v = d.isShowing() ? withText(d.getWindow().getDecorView(), text) : null;
            if (v != null) {
                AppDriver.seen(v).performClick();
                // Runs the main-thread work the click posted, so its effects are in place when
                // this returns.
                app.idle();
                return;
            }
        }
        throw new AssertionError("no dialog shows \"" + text + "\"");
    }

    private static View withText(View v, String text) {
        // Prunes hidden subtrees, so text inside a gone or invisible view never matches.
        if (!v.isShown()) {
            return null;
        }
        // Matches the whole text exactly, not a part of it.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        // Searches depth-first in child order, returning the first match; a view that is not a
        // ViewGroup ends the loop at once.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = withText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Waits until the page shows this text, its list scrolled to it as a user does. */
    private boolean showsOn(Activity a, View page, String text) {
        // Each poll scrolls toward the text before looking, because a list only builds rows near
        // its visible part; after 10 s without a match it returns false.
        return app.waitFor(() -> {
            app.scrollTo(a, text);
            return withText(page, text) != null;
        }, 10000);
    }

    /** The team page's daily tab (DailyFragment), shown. */
    private DailyFragment dailyPage(Activity main) {
        // The daily tab's page is a child fragment of WgTeamMainFragment, so both fragment
        // managers are searched in turn.
        app.click(main, R.id.main_tab_daily);
        for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
            if (f instanceof WgTeamMainFragment) {
                for (Fragment page : f.getChildFragmentManager().getFragments()) {
                    if (page instanceof DailyFragment) {
                        return (DailyFragment) page;
                    }
                }
            }
        }
        throw new AssertionError("no daily page on " + main);
    }

    /** The daily page's add button: the report editor. */
    private Activity writeReport(DailyFragment daily) throws Exception {
        // On the daily page the add button opens the report editor directly.
        AppDriver.seen(daily.getView().findViewById(R.id.add_new_style)).performClick();
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        return post;
    }

    /**
     * Two accounts in one team: a report written by the first shows for its writer and, after a
     * change of user, for the second on both the default and the classic page.
     */
    @Test
    public void aDailyReportIsListedOnTheDailyPageForItsWriterAndTheTeam() throws Exception {
        String[] a = account("张三");
        String[] b = account("李四");
        team(a, b);
        Activity main = signIn(a);
        Activity post = writeReport(dailyPage(main));
        app.type(post, R.id.postEditText, "今天完成了接口联调");
        app.click(post, R.id.view_head_btn);                     // 保存
        // The editor finishes only once the save has succeeded; going back returns to the main
        // screen.
        app.waitFor(post::isFinishing, 10000);
        app.back(post);
        View page = dailyPage(main).getView();
        // First the writer's own daily page must list the report.
        assertTrue(app.waitFor(() -> withText(page, "今天完成了接口联调") != null, 10000));
        post = writeReport(dailyPage(main));
        app.type(post, R.id.postEditText, "明天联调登录");
        app.click(post, R.id.view_head_btn);
        app.waitFor(post::isFinishing, 10000);
        app.back(post);

        // The user hands the phone on: the second member signs in on the same app process.
        signOut(main);
        Activity signedIn = signIn(b);
        View pageOfB = dailyPage(signedIn).getView();
        assertTrue(showsOn(signedIn, pageOfB, "今天完成了接口联调"));
        AppDriver.seen(pageOfB.findViewById(R.id.classicBtn)).performClick();    // the classic page: today's reports
        for (String report : java.util.Arrays.asList("今天完成了接口联调", "明天联调登录")) {      // each, the list scrolled to it
            assertTrue(showsOn(signedIn, pageOfB, report));
        }
    }

    /** A report edited in its detail: the classic page's list takes the new report on the page's thread, not the fetching one. */
    @Test
    public void aReportEditedInItsDetailChangesTheClassicPagesListOnItsThread() throws Exception {
        // The edit is made at the server first, so the detail's fetch returns the new text.
        String[] a = account("周七");
        team(a);
        Activity main = signIn(a);
        Activity post = writeReport(dailyPage(main));
        app.type(post, R.id.postEditText, "上午写文档");
        app.click(post, R.id.view_head_btn);
        app.waitFor(post::isFinishing, 10000);
        app.back(post);
        View page = dailyPage(main).getView();
        // The classic page lists the day's reports through a ReportListLinerlayout.
        AppDriver.seen(page.findViewById(R.id.classicBtn)).performClick();
        assertTrue(showsOn(main, page, "上午写文档"));
        View v = withText(page, "上午写文档");
        // Climbs from the report's text to the ReportListLinerlayout that owns the list adapter.
        while (!(v instanceof com.elranex.minioa.widget.StatusList.ReportListLinerlayout)) {
            v = (View) v.getParent();
        }
        // The adapter's first group of reports; this is the adapter's own list, so later reads of
        // it see exactly what the page holds.
        List<com.elranex.minioa.entity.Statuses> reports = ((com.elranex.minioa.widget.StatusList.ReportListLinerlayout) v).listViewAdapter.statuseslist.get(0);
        int sid = reports.get(0).sid;
        // Changes the report at the server, so the fetch started by editItemReport gets "下午改代码".
        AppDriver.post("statuses/update.json", "access_token=" + a[1] + "&sid=" + sid + "&title=&content=" + URLEncoder.encode("下午改代码", "UTF-8"));
        ReflectionHelpers.setField(v, "position", 0);                         // as tapping the report before its detail does
        ((com.elranex.minioa.widget.StatusList.ReportListLinerlayout) v).editItemReport(new java.util.ArrayList<>(java.util.Arrays.asList(sid)));
        // The latch is counted down by a task that runs only after the edit's background fetch is
        // done.
        java.util.concurrent.CountDownLatch fetched = new java.util.concurrent.CountDownLatch(1);
        // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so this task
        // runs after the AsyncTask work queued before it.
        android.os.AsyncTask.SERIAL_EXECUTOR.execute(fetched::countDown);    // runs once the edit's fetch is done
        assertTrue(fetched.await(10, java.util.concurrent.TimeUnit.SECONDS));
        assertEquals("上午写文档", reports.get(0).content);                   // the page's thread has not had it yet
        // Running the main looper's posted work is what puts the fetched text into the list.
        app.idle();
        assertEquals("下午改代码", reports.get(0).content);
    }

    /**
     * A mention and a reply to the second member's post raise the top badge and the left menu's
     * read point until the message center has listed them.
     */
    @Test
    public void aMentionAndAReplyRaiseTheBadgesUntilTheMessageCenterListsThem() throws Exception {
        String[] a = account("赵六");
        String[] b = account("钱七");
        int[] mids = team(a, b);
        // The second member's own post; its sid is the parent of the reply below.
        int own = write(b, mids[1], 0, "钱七的周计划");
        write(a, mids[0], 0, "@钱七 请看一下需求");
        // A comment under that post, sent with pid = own, so it counts as a reply to its author.
        write(a, mids[0], own, "计划已阅");
        Activity main = signIn(b);
        View tip = AppDriver.find(main, R.id.newmessagetip);
        // The badge on the main screen shows once the app has asked the server for new messages.
        assertTrue(app.waitFor(() -> tip.getVisibility() == View.VISIBLE, 10000));
        assertEquals(View.VISIBLE, menuView(main, R.id.readpoint).getVisibility());

        app.tapInLeftMenu(main, R.id.nameTextView);              // the left menu's name: the message center
        Activity center = app.follow();
        assertEquals(MessageCenterActivity.class, center.getClass());
        View root = center.getWindow().getDecorView();
        // Replies show on the center's first tab as "name:content".
        assertTrue(app.waitFor(() -> withText(root, "赵六:计划已阅") != null, 10000));       // 回复
        app.clickText(center, "AT我的");
        assertTrue(app.waitFor(() -> withText(root, "赵六:@钱七 请看一下需求") != null, 10000));
        // Finishing the center and going back resumes the main screen, which then clears both
        // marks.
        center.finish();
        app.back(center);
        assertTrue(app.waitFor(() -> tip.getVisibility() == View.GONE, 10000));
        assertEquals(View.GONE, menuView(main, R.id.readpoint).getVisibility());
    }

    /** The team chat from the topic panel (the team page's right button). */
    private Activity openChat(Activity main) throws Exception {
        // The right button opens the topic panel; its "神聊" row appears once the panel is filled.
        app.click(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> withText(main.getWindow().getDecorView(), "神聊") != null, 10000));
        app.clickText(main, "神聊");
        Activity chat = app.follow();
        assertEquals(ChatFreeWGActivity.class, chat.getClass());
        return chat;
    }

    private void say(Activity chat, String text) {
        app.type(chat, R.id.chatcontent, text);
        app.click(chat, R.id.chatsend);
        // Waits for the app's threads so the message reached the server before the test goes on.
        app.waitFor(AppDriver::appThreadsDone, 10000);          // sent
    }

    /**
     * Messages sent by each member reach the other, across sign-outs on the same process.
     */
    @Test
    public void twoMembersExchangeTeamChatMessages() throws Exception {
        String[] a = account("孙八");
        String[] b = account("周九");
        team(a, b);
        Activity main = signIn(a);
        Activity chatOfA = openChat(main);
        say(chatOfA, "下午三点开会");
        // Reads the chat view's thread pool by reflection while the screen is open, to check
        // afterwards that it stops.
        java.util.concurrent.ExecutorService chatThreads = ReflectionHelpers.getField(ReflectionHelpers.getField(chatOfA, "chatLayout"), "chatThreadPool");
        chatOfA.finish();
        app.back(chatOfA);
        signOut(main);
        assertTrue(app.waitFor(chatThreads::isTerminated, 10000));     // its threads end with the closed screen

        main = signIn(b);
        Activity chat = openChat(main);
        View root = chat.getWindow().getDecorView();
        // The second member sees the first member's message among the message-content views.
        assertTrue(app.waitFor(() -> AppDriver.texts(root, R.id.msg_content).contains("下午三点开会"), 10000));
        say(chat, "收到");
        chat.finish();
        app.back(chat);
        signOut(main);

        // The first member signs in again, opens the chat and sees the reply.
        View rootOfA = openChat(signIn(a)).getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(rootOfA, R.id.msg_content).contains("收到"), 10000));
    }

    /** A view of a shown pop-up window (a PopupWindow, not a dialog). */
    @SuppressWarnings("unchecked")
    private static View popupView(int id) throws Exception {
        // WindowManagerGlobal keeps the root view of every added window, pop-up windows included,
        // which the dialog shadow does not list.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<View> roots = (List<View>) ReflectionHelpers.getField(global, "mViews");
        // Searches from the last added window, the topmost, down to the first.
        for (int i = roots.size() - 1; i >= 0; i--) {
            View v = roots.get(i).findViewById(id);
            if (v != null && v.isShown()) {
                return v;
            }
        }
        throw new AssertionError("no pop-up shows " + id);
    }

    /**
     * A check-in with a known phone location is listed with its coordinates and removed by the
     * long-press menu.
     */
    @Test
    public void aCheckInOnTheDailyPageIsListedOnTheCheckInListUntilDeleted() throws Exception {
        String[] a = account("吴十");
        team(a);
        // the phone's place, and the app allowed to read it
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        // The list later shows these coordinates as "30.660000,104.070000", each with six
        // decimals.
        here.setLatitude(30.66);
        here.setLongitude(104.07);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The location is known before sign-in, so it is ready when the check-in asks for it.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        Activity main = signIn(a);
        View page = dailyPage(main).getView();
        AppDriver.seen(page.findViewById(R.id.classicBtn)).performClick();       // the classic page: a day at a time
        app.idle();
        // On the classic page the add button opens a pop-up window, not the editor; its check-in
        // item is found with popupView.
        AppDriver.seen(page.findViewById(R.id.add_new_style)).performClick();
        app.idle();
        AppDriver.seen(popupView(R.id.add_sign)).performClick();                 // 签到
        assertTrue(app.waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Waits for the row with the member's name and at least one check-in text on the page.
        assertTrue(app.waitFor(() -> withText(page, "吴十") != null && !AppDriver.texts(page, R.id.ribao_SignInText).isEmpty(), 10000));
        // Taps the view that shows the first check-in text, which opens that member's check-in
        // list.
        AppDriver.seen(withText(page, AppDriver.texts(page, R.id.ribao_SignInText).get(0))).performClick();
        Activity list = app.follow();
        assertEquals(SignInListActivity.class, list.getClass());
        View root = list.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(root, R.id.signin_addresstextview).contains("30.660000,104.070000"), 10000));

        ((View) withText(root, "30.660000,104.070000").getParent()).performLongClick();   // its menu
        app.clickText(list, "删除签到");
        assertTrue(app.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // After the delete's toast, no address rows are left.
        assertTrue(AppDriver.texts(root, R.id.signin_addresstextview).isEmpty());
    }

    /**
     * The check-in asked for with no location known yet is dropped when its screen is destroyed,
     * even if a location appears later.
     */
    @Test
    public void aCheckInLeftByClosingTheCheckInListBeforeThePhoneKnowsItsPlaceIsNotSentLater() throws Exception {
        String[] a = account("郑十一");
        team(a);
        // The provider is on, but no last location is set yet.
        LocationManager lm = locationAllowed();
        Activity main = signIn(a);
        // The signed-in member's uid and tid, which the list's extras and the server query both
        // need.
        com.elranex.minioa.entity.Member me = UIHelper.getUsersInfoUtil().getMember();
        // Today in yyyy-MM-dd, the form used for the list's date and for the query's start and end
        // dates.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // the member page's check-in list of her own (its starter's extras)
        android.content.Intent intent = new android.content.Intent(main, SignInListActivity.class)
                .putParcelableArrayListExtra("data", new java.util.ArrayList<android.os.Parcelable>()).putExtra("date", today)
                .putExtra("truename", "郑十一").putExtra("ismyself", true).putExtra("uid", me.uid).putExtra("tid", me.tid);
        // Built through a controller so the test can take the screen to destroyed itself.
        org.robolectric.android.controller.ActivityController<SignInListActivity> list =
                org.robolectric.Robolectric.buildActivity(SignInListActivity.class, intent).setup();
        app.idle();
        AppDriver.seen(list.get().findViewById(R.id.view_head_btn)).performClick();       // 签到, the phone knowing no place yet
        app.idle();
        list.pause().stop().destroy();                                                   // she leaves the list
        // Only now does a location appear and pending work get time to run.
        thePhoneFindsItsPlaceLater(lm);
        // The server lists no check-in for today, so nothing was sent after the screen closed.
        assertEquals(0, AppDriver.call("checkin/getcheckdetail.json", "access_token", a[1], "tid", String.valueOf(me.tid),
                "startdate", today, "enddate", today).getAsJsonArray("list").size());
    }

    /** The app may read the phone's place, which the phone doesn't know yet. */
    private static LocationManager locationAllowed() {
        // Grants the location permission and enables the GPS provider without giving it a
        // location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        return lm;
    }

    /** Later the phone finds its place, and what waited for it has time to run. */
    private void thePhoneFindsItsPlaceLater(LocationManager lm) {
        // The same coordinates as the listed check-in test.
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(30.66);
        here.setLongitude(104.07);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The condition is never true, so this just lets 3 s pass while the app's work runs; the
        // result is ignored.
        app.waitFor(() -> false, 3000);
        // Then waits for the app's threads to finish anything the location started.
        app.waitFor(AppDriver::appThreadsDone, 10000);
    }

    /**
     * The same rule for the report screen: a sign request left without a location is not sent
     * after the screen is destroyed.
     */
    @Test
    public void aSignInLeftByClosingTheLogScreenBeforeThePhoneKnowsItsPlaceIsNotSentLater() throws Exception {
        String[] a = account("王十二");
        team(a);
        LocationManager lm = locationAllowed();
        Activity main = signIn(a);
        int tid = UIHelper.getUsersInfoUtil().getMember().tid;
        // Built directly through a controller so its lifecycle can be driven to destroyed.
        org.robolectric.android.controller.ActivityController<com.elranex.minioa.ui.RibaoActivity> ribao = org.robolectric.Robolectric
                .buildActivity(com.elranex.minioa.ui.RibaoActivity.class, new android.content.Intent(main, com.elranex.minioa.ui.RibaoActivity.class)).setup();
        app.idle();
        AppDriver.seen(ribao.get().findViewById(R.id.classicBtn)).performClick();        // the classic page: a day at a time
        app.idle();
        ribao.get().writeSign();                                   // 签到 as its add pop-up sends it, the phone knowing no place yet
        app.idle();
        ribao.pause().stop().destroy();                                                  // she leaves the screen
        thePhoneFindsItsPlaceLater(lm);
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        assertEquals(0, AppDriver.call("checkin/getcheckdetail.json", "access_token", a[1], "tid", String.valueOf(tid),
                "startdate", today, "enddate", today).getAsJsonArray("list").size());
    }

    /**
     * Saving with no text shows "内容不能为空", and the editor stays open.
     */
    @Test
    public void anEmptyReportIsRefusedByTheEditor() throws Exception {
        String[] a = account("王五");
        team(a);
        Activity post = writeReport(dailyPage(signIn(a)));
        // Saves with the editor's text field never typed in.
        app.click(post, R.id.view_head_btn);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());                         // nothing sent: the editor stays
    }

    /** A daily report a member wrote (as the report editor sends it) for the day some days ago; answers its sid. */
    private static int report(String[] account, int mid, int daysAgo, String content) throws Exception {
        // Goes back daysAgo whole days in milliseconds; the long constant keeps the product from
        // overflowing int. For example, daysAgo 1 gives yesterday's date and 0 gives today's.
        String day = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(System.currentTimeMillis() - daysAgo * 86400000L));
        // Category 2 with an eventdate is how the report editor posts a daily report for a given
        // day.
        return JsonParser.parseString(AppDriver.post("statuses/post.json", "access_token=" + account[1] + "&mid=" + mid
                + "&pid=0&category=2&topicid=0&eventdate=" + day + "&content=" + URLEncoder.encode(content, "UTF-8")))
                .getAsJsonObject().get("sid").getAsInt();
    }

    /**
     * Following one author from a report's detail makes the followed filter show only that
     * author's reports.
     */
    @Test
    public void followingAReportsAuthorPutsHerUnderTheDailyPagesFollowedFilter() throws Exception {
        String[] a = account("郑一");
        String[] b = account("冯二");
        String[] c = account("陈三");
        int[] mids = team(a, b, c);
        // Reports by the second and third members for today.
        report(b, mids[1], 0, "冯二的日报");
        report(c, mids[2], 0, "陈三的日报");
        Activity main = signIn(a);
        View page = dailyPage(main).getView();
        for (String report : java.util.Arrays.asList("冯二的日报", "陈三的日报")) {      // each, the list scrolled to it
            assertTrue(showsOn(main, page, report));
        }
        app.tapRow(main, "冯二的日报");
        Activity detail = app.follow();
        // The follow button in the report detail; it hides once the follow has been accepted.
        View follow = AppDriver.find(detail, R.id.weibo_daily_detail_attention_layout);
        assertTrue(app.waitFor(() -> follow.isShown() && AppDriver.texts(detail).contains("阅读1次"), 10000));   // 关 注, once the detail is in
        AppDriver.seen(follow).performClick();
        assertTrue(app.waitFor(() -> !follow.isShown(), 10000));
        detail.finish();
        app.back(detail);
        AppDriver.seen(page.findViewById(R.id.ribaoAttentionImage)).performClick();      // the followed filter
        // With the filter on, only the followed member's report is left on the page.
        assertTrue(app.waitFor(() -> withText(page, "陈三的日报") == null && withText(page, "冯二的日报") != null, 10000));
    }

    /**
     * Swiping back in a report's detail shows the same author's report from the day before.
     */
    @Test
    public void aReportsDetailSwipesToItsAuthorsPreviousReport() throws Exception {
        String[] a = account("褚四");
        String[] b = account("卫五");
        int[] mids = team(a, b);
        // Yesterday's report by the second member, yesterday's by the first, and today's by the
        // second again; only the second member's reports should page in her detail.
        report(b, mids[1], 1, "卫五昨天的日报");
        report(a, mids[0], 1, "褚四昨天的日报");
        report(b, mids[1], 0, "卫五今天的日报");
        Activity main = signIn(a);
        View page = dailyPage(main).getView();
        assertTrue(app.waitFor(() -> withText(page, "卫五今天的日报") != null, 10000));
        app.tapRow(main, "卫五今天的日报");
        Activity detail = app.follow();
        android.support.v4.view.ViewPager pages = AppDriver.find(detail, R.id.weibo_daily_detail_viewpager);
        // Two pages means this report and her earlier one; the other member's report from
        // yesterday is not among them.
        assertTrue(app.waitFor(() -> pages.getAdapter().getCount() == 2, 10000));   // her report before this one, fetched
        pages.setCurrentItem(pages.getCurrentItem() - 1);                           // a swipe back
        app.idle();
        // After the swipe the title reads "昨天".
        assertEquals("昨天", ((TextView) AppDriver.find(detail, R.id.view_head_title)).getText().toString());
        assertTrue(AppDriver.anyWithText(detail.getWindow().getDecorView(), "卫五昨天的日报") != null);
    }
}
