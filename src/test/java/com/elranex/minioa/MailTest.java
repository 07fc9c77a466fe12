/*
 * Drives the app's internal mail and meeting screens end to end under Robolectric. Each test first
 * calls team(), which creates two new accounts and a team over HTTP. It then signs in through the
 * launcher and walks More → 我的 → 我的微邮件 to reach the mail screen. Helpers write mails, switch tabs
 * and tap views by text, id or list row, searching visible view trees and, for pop-ups, the
 * windows from the topmost down. The tests share state through fields: n makes every name new, and
 * main holds the last signed-in main screen so the next sign-in can sign it out.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.elranex.minioa.ui.AboutMyselfActivity;
import com.elranex.minioa.ui.AtActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MessageCenterActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.PhotosWallActivity;
import com.elranex.minioa.fragment.MailDraftFragment;
import com.elranex.minioa.fragment.MailInboxFragment;
import com.elranex.minioa.fragment.MailOutboxFragment;
import com.elranex.minioa.ui.mail.MailDetailActivity2;
import com.elranex.minioa.ui.mail.MailMainActivity;
import com.elranex.minioa.ui.mail.MailWriteActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

/**
 * Internal mail (微邮件), from the team's More hub (更多 → 我的 → 我的微邮件), against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class MailTest {
    /**
     * One driver per test instance, finished by tearDown after each test.
     */
    private final AppDriver app = new AppDriver();
    /**
     * Set by team() to the nanosecond clock modulo 100000, e.g. "12345", and appended to every
     * user and team name so each run makes accounts the server has not seen.
     */
    private String n;
    /**
     * The team id the server returned from createex, used in direct queries and meeting posts.
     */
    private int tid;
    /**
     * The first account's token, kept for server calls made outside the screens.
     */
    private String annToken;

    /**
     * Runs after every test, failed ones included, so one test's activities do not carry into the
     * next.
     */
    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * Posts a form-encoded body to the given path and parses the reply; a reply that is not a JSON
     * object makes getAsJsonObject throw and fails the test.
     */
    private static JsonObject call(String path, String form) throws Exception {
        return JsonParser.parseString(AppDriver.post(path, form)).getAsJsonObject();
    }

    /**
     * Password grant: trades a user name and the shared password for an access token; every
     * account made here uses secret1.
     */
    private static String token(String user) throws Exception {
        return call("oauth2/access_token", "client_id=minioa_android&client_secret=7fe225ab756e08f5&grant_type=password&username="
                + user + "&password=secret1").get("access_token").getAsString();
    }

    /** Ann's enterprise team (made as her app makes it), which Ben joined. */
    private void team() throws Exception {
        AppDriver.server();
        // With the suffix 12345 the accounts become ann12345 and ben12345 and the team Mail12345.
        n = String.valueOf(System.nanoTime() % 100000);
        call("register/create.json", "username=ann" + n + "&password=secret1&truename=Ann" + n);
        call("register/create.json", "username=ben" + n + "&password=secret1&truename=Ben" + n);
        annToken = token("ann" + n);
        // vipteam=0 asks for an ordinary team; the reply carries both tid, kept for later, and the
        // teamnumber others join by.
        JsonObject team = call("teams/createex.json", "teamname=Mail" + n + "&vipteam=0&access_token=" + annToken);
        tid = team.get("tid").getAsInt();
        // Ben joins by team number with his own token, so both accounts are members before any
        // screen opens.
        call("teams/join.json", "teamnumber=" + team.get("teamnumber").getAsInt() + "&access_token=" + token("ben" + n));
    }

    /** From the launcher, signs in (after whoever was signed in signs out) and opens the mail screen from the More hub. */
    private Activity mail(String who, Activity signedIn) throws Exception {
        Activity login;
        // The first sign-in of a test starts at the launcher and accepts privacy; later ones sign
        // out the given screen, which leads back to login.
        if (signedIn == null) {
            login = app.acceptPrivacy(app.start(LoginPreActivity.class));
        } else {
            login = app.signOut(signedIn);
        }
        Activity main = app.login(login, who + n, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        // Waits up to 10 s until groupName shows this run's team, so the More tab below acts on
        // that team.
        assertTrue(app.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView(), R.id.groupName).contains("Mail" + n), 10000));
        // Kept so the next mail() call, or a direct login, can sign this user out.
        this.main = main;
        // Idling lets the tap's start run, so follow() finds the screen it started.
        app.tapOnTeamPage(main, R.id.main_tab_more);
        app.idle();
        Activity more = app.follow();
        assertEquals(MoreActivity.class, more.getClass());
        app.clickText(more, "我的");
        Activity me = app.follow();
        assertEquals(AboutMyselfActivity.class, me.getClass());
        app.waitFor(AppDriver::appThreadsDone, 10000);      // its unread count, which the mail screen starts with
        app.clickText(me, "我的微邮件");
        Activity mail = app.follow();
        assertEquals(MailMainActivity.class, mail.getClass());
        return mail;
    }

    private Activity main;

    /** Writes a mail from the mail screen: to Ben when asked, with this text and, when asked, a picture. */
    private Activity write(Activity mail, String text, boolean toBen, boolean picture) throws Exception {
        // Each call opens a new write screen; callers send it, or leave it as a draft.
        app.clickText(mail, "写邮件");
        Activity write = app.follow();
        assertEquals(MailWriteActivity.class, write.getClass());
        // The member list loads on its own, so Ben's row is awaited before the tap; the head
        // button confirms the pick and back returns to the write screen.
        if (toBen) {
            app.click(write, R.id.iv_edit_receive);
            Activity at = app.follow();
            assertEquals(AtActivity.class, at.getClass());
            assertTrue(showsSoon(at, "Ben" + n));
            tapRow(at.getWindow().getDecorView(), "Ben" + n);
            app.click(at, R.id.view_head_btn);
            app.back(at);
        }
        app.type(write, R.id.postEditText, text);
        if (picture) {
            // The wall waits for at least two cells because the cell at position 1 is the one
            // picked.
            AppDriver.pictureOnThePhone();
            app.click(write, R.id.imgSelectButton);
            Activity wall = app.follow();
            assertEquals(PhotosWallActivity.class, wall.getClass());
            GridView grid = AppDriver.find(wall, R.id.photo_wall);
            assertTrue(app.waitFor(() -> grid.getCount() > 1, 10000));
            // Builds the view for position 1 and passes it with id 1, as a tap on that cell would.
            grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
            app.clickText(wall, "确定");
            app.back(wall);
        }
        return write;
    }

    /** Shows the page of this tab (收件箱, 发件箱, 草稿箱) and answers it. */
    private View page(Activity mail, int tab, Class<?> fragment) {
        // After the tab click, returns the root view of the first fragment of the given class;
        // throws if none is attached.
        app.click(mail, tab);
        for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) mail).getSupportFragmentManager().getFragments()) {
            if (fragment.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError("no page " + fragment);
    }

    private boolean showsSoon(Activity a, String text) {
        return showsSoon(a.getWindow().getDecorView(), text);
    }

    private boolean showsSoon(View v, String text) {
        // Polls for up to 10 s, since lists fill after their requests return.
        return app.waitFor(() -> shown(v, text) != null, 10000);
    }

    @Test
    public void aMailWithAPictureToBenIsInAnnsOutboxAndBensInboxUnreadThenReadAndReplied() throws Exception {
        team();
        Activity mail = mail("ann", null);
        Activity write = write(mail, "Budget draft attached", true, true);
        // The head button opens a send menu; tapText searches its pop-up window before the
        // activity.
        app.click(write, R.id.view_head_btn);
        tapText(write, "现在发送");
        // The failure message lists every text the write screen shows, so a send that never
        // finishes shows what appeared instead.
        assertTrue(AppDriver.texts(write).toString(), app.waitFor(write::isFinishing, 15000));
        app.back(write);
        write = write(mail, "周五下班前交周报", true, false);          // a second one, straight after
        app.click(write, R.id.view_head_btn);
        tapText(write, "现在发送");
        assertTrue(app.waitFor(write::isFinishing, 15000));
        app.back(write);
        // Both mails and the receiver's name must reach the outbox page.
        View outbox = page(mail, R.id.mail_tab_outbox, MailOutboxFragment.class);
        assertTrue(showsSoon(outbox, "Budget draft attached"));
        assertTrue(showsSoon(outbox, "Ben" + n));
        assertTrue(showsSoon(outbox, "周五下班前交周报"));

        // Signing Ben in signs Ann out through the saved main screen.
        Activity benMail = mail("ben", main);
        assertTrue(AppDriver.texts(benMail).contains("收件箱(2)"));      // two unread mails
        View inbox = page(benMail, R.id.mail_tab_inbox, MailInboxFragment.class);
        assertTrue(showsSoon(inbox, "周五下班前交周报"));
        assertTrue(showsSoon(inbox, "Budget draft attached"));
        View row = row(shown(inbox, "Budget draft attached"));
        View avatar = ((ViewGroup) row.findViewById(R.id.ngv_user_head)).getChildAt(0);     // Ann's, bound on the list's first screen
        // A non-zero size shows the avatar was laid out, not only added.
        assertTrue(avatar.getWidth() > 0 && avatar.getHeight() > 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.textPoint).getVisibility());    // unread
        // No 已读 mark before the mail is opened.
        assertNull(shown(row, "已读"));
        tapRow(inbox, "Budget draft attached");
        Activity detail = app.follow();
        assertEquals(MailDetailActivity2.class, detail.getClass());
        assertTrue(showsSoon(detail, "Budget draft attached"));
        ViewGroup pictures = AppDriver.find(detail, R.id.gl_mail_detail);
        // One child in the picture grid, matching the one picture attached.
        assertEquals(1, pictures.getChildCount());
        app.click(detail, R.id.ll_reply);
        Activity reply = app.follow();
        app.type(reply, R.id.postEditText, "Looks fine to me");
        app.click(reply, R.id.view_head_btn);
        assertTrue(app.waitFor(reply::isFinishing, 15000));
        app.back(reply);
        assertTrue(showsSoon(detail, "Looks fine to me"));
        // Once back on the inbox, the opened mail's row must turn 已读.
        detail.finish();
        app.back(detail);
        assertTrue(showsSoon(inbox, "已读"));

        // Ann signs back in and must see Ben's reply under her sent mail.
        Activity annMail = mail("ann", main);
        View annOutbox = page(annMail, R.id.mail_tab_outbox, MailOutboxFragment.class);
        assertTrue(showsSoon(annOutbox, "Budget draft attached"));
        tapRow(annOutbox, "Budget draft attached");
        Activity annDetail = app.follow();
        assertTrue(showsSoon(annDetail, "Looks fine to me"));
        // The three spaces match the text as the detail screen shows it.
        assertTrue(showsSoon(annDetail, "留言   共1条"));
    }

    @Test
    public void aDraftSavedOnLeavingIsInTheDraftPageAndLeavesItOnceSent() throws Exception {
        team();
        Activity mail = mail("ann", null);
        Activity write = write(mail, "Offsite agenda", true, false);
        // Sends Back straight to onKeyDown; the write screen answers with a save-as-draft prompt.
        write.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        app.clickText(write, "是");                               // 是否保存为草稿？
        assertTrue(app.waitFor(write::isFinishing, 15000));
        app.back(write);
        View drafts = page(mail, R.id.mail_tab_draft, MailDraftFragment.class);
        assertTrue(showsSoon(drafts, "Offsite agenda"));
        tapRow(drafts, "Offsite agenda");
        Activity detail = app.follow();
        assertTrue(showsSoon(detail, "Offsite agenda"));
        app.clickText(detail, "发送");
        assertTrue(app.waitFor(detail::isFinishing, 15000));
        app.back(detail);
        // The draft page must drop the sent draft without being reopened.
        assertTrue(app.waitFor(() -> shown(drafts, "Offsite agenda") == null, 10000));
        // The mail screen is closed and reopened from 我的, so the outbox below loads anew.
        mail.finish();
        app.back(mail);
        app.clickText(app.top(), "我的微邮件");
        assertTrue(showsSoon(page(app.follow(), R.id.mail_tab_outbox, MailOutboxFragment.class), "Offsite agenda"));
    }

    /** Two drafts: opened on the newest, swiped on to the other (already preloaded), which 发送 sends. */
    @Test
    public void aDraftSwipedToInItsDetailIsTheOneSent() throws Exception {
        team();
        Activity mail = mail("ann", null);
        // Older is saved first, so Newer is the newest and opens first.
        for (String text : new String[]{"Older draft", "Newer draft"}) {
            Activity write = write(mail, text, true, false);
            write.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
            app.clickText(write, "是");
            assertTrue(app.waitFor(write::isFinishing, 15000));
            app.back(write);
        }
        View drafts = page(mail, R.id.mail_tab_draft, MailDraftFragment.class);
        assertTrue(showsSoon(drafts, "Older draft"));
        assertTrue(showsSoon(drafts, "Newer draft"));
        tapRow(drafts, "Newer draft");
        Activity detail = app.follow();
        assertTrue(showsSoon(detail, "Newer draft"));
        // The detail holds the drafts in a pager; with the newest open, page 1 is the older draft.
        android.support.v4.view.ViewPager pages = AppDriver.find(detail, R.id.vp_mail_detail);
        pages.setCurrentItem(1);                                 // a swipe to the next draft
        app.idle();
        assertTrue(showsSoon(detail, "Older draft"));
        // 发送 sends the page shown, which the outbox check below confirms.
        app.clickText(detail, "发送");
        assertTrue(app.waitFor(detail::isFinishing, 15000));
        app.back(detail);
        mail.finish();
        app.back(mail);
        app.clickText(app.top(), "我的微邮件");
        View outbox = page(app.follow(), R.id.mail_tab_outbox, MailOutboxFragment.class);
        assertTrue(showsSoon(outbox, "Older draft"));
        // Checked without waiting: Older has already appeared, so the page has loaded.
        assertNull(shown(outbox, "Newer draft"));
    }

    @Test
    public void aMailWithNoReceiverIsRefusedByTheScreen() throws Exception {
        team();
        Activity mail = mail("ann", null);
        Activity write = write(mail, "To nobody", false, false);
        app.click(write, R.id.view_head_btn);
        // The screen refuses with this exact toast before any request.
        assertEquals("不能没有收件人", ShadowToast.getTextOfLatestToast());
        // Gives any work the click started time to end, so the checks below are not early.
        app.waitFor(AppDriver::appThreadsDone, 5000);
        assertFalse(write.isFinishing());
        // The server lists nothing from Ann in this team across the listed statuses, so nothing
        // was posted.
        assertEquals(0, call("verify/query.json", "tid=" + tid + "&show_myapply=1&myapply_status=0,1,-1,100&access_token=" + annToken)
                .get("recordcount").getAsInt());
    }

    /** The left menu's name opens the message center, whose 收件箱 holds the mails of all of Ben's teams. */
    @Test
    public void aMailFromEachOfBensTwoTeamsIsInTheMessageCentersInboxAndOpens() throws Exception {
        team();
        String cat = AppDriver.account("cat" + n), ben = AppDriver.token("ben" + n);       // Cat's team, which Ben joined too
        // AppDriver.call takes alternating keys and values.
        JsonObject other = AppDriver.call("teams/createex.json", "access_token", cat, "teamname", "Other" + n, "vipteam", "0");
        AppDriver.call("teams/join.json", "access_token", ben, "teamnumber", other.get("teamnumber").getAsString());
        // A mail to Ben from Cat's team, posted as verifytype 0 with Ben's uid as approver.
        AppDriver.call("verify/create.json", "access_token", cat, "tid", other.get("tid").getAsString(), "title", "",   // as Cat's write screen sends it
                "content", "Cat's note", "approver", AppDriver.call("users/show.json", "access_token", ben).get("uid").getAsString(),
                "images", "", "itemStatus", "0", "verifytype", "0");
        Activity write = write(mail("ann", null), "Ann's note", true, false);
        app.click(write, R.id.view_head_btn);
        tapText(write, "现在发送");
        assertTrue(app.waitFor(write::isFinishing, 15000));
        app.back(write);

        // Ben signs in without passing through mail(), so main still points at Ann's screen.
        Activity benMain = app.login(app.signOut(main), "ben" + n, "secret1");
        app.tapInLeftMenu(benMain, R.id.nameTextView);          // the left menu's name: the message center
        Activity center = app.follow();
        assertEquals(MessageCenterActivity.class, center.getClass());
        app.clickText(center, "收件箱");
        assertTrue(showsSoon(center, "Ann's note"));
        assertTrue(showsSoon(center, "Cat's note"));
        // Opening the other team's mail shows it uses the same detail screen.
        tapRow(center.getWindow().getDecorView(), "Cat's note");
        Activity detail = app.follow();
        assertEquals(MailDetailActivity2.class, detail.getClass());
        assertTrue(showsSoon(detail, "Cat's note"));
    }

    /**
     * Meetings. Unreached: TopicMeetingActivity's only starter is the topic panel's
     * OnClickMeetingListener (business/Topic), which no row of the panel carries; the screen is
     * started here as that listener starts it, by a user signed in through the app.
     */
    @Test
    public void aMeetingAnnCreatesIsInBensMeetingListOnceHeJoinsByItsIdAndItsDetailOpens() throws Exception {
        team();
        mail("ann", null);
        // The meetings screen is started directly, as its class comment explains.
        Activity meetings = app.start(com.elranex.minioa.ui.topic.TopicMeetingActivity.class);
        // The title-bar button opens a pop-up; tapId finds the create button in that window.
        app.click(meetings, R.id.view_title_bar_btn_right);
        tapId(meetings, R.id.btn_creat_meeting);
        Activity write = app.follow();
        app.type(write, R.id.postEditText, "Weekly sync");
        app.click(write, R.id.view_head_btn);
        assertTrue(app.waitFor(write::isFinishing, 15000));
        app.back(write);
        assertTrue(showsSoon(meetings, "Weekly sync"));
        // Keeps the digits after 会议ID:, e.g. "会议ID:4821" gives "4821"; text without that marker
        // comes back unchanged.
        String code = ((TextView) shown(meetings.getWindow().getDecorView(), "会议ID:")).getText().toString().replaceAll(".*会议ID:(\\d+).*", "$1");

        meetings.finish();
        app.back(meetings);
        mail("ben", main);
        Activity benMeetings = app.start(com.elranex.minioa.ui.topic.TopicMeetingActivity.class);
        // A new ID joins and opens the meeting's detail, awaited for up to 10 s.
        joinMeeting(benMeetings, code);
        Activity detail = app.waitAndFollow(10000);
        assertEquals(com.elranex.minioa.ui.topic.MeetingDetailActivity.class, detail.getClass());
        assertTrue(showsSoon(detail, "Weekly sync"));
        assertTrue(showsSoon(detail, "会议详情（ID:" + code + "）"));
        detail.finish();
        app.back(detail);
        assertTrue(showsSoon(benMeetings, "Weekly sync"));
        // Joining again and joining an unknown ID each give their own toast and no new screen.
        joinMeeting(benMeetings, code);
        assertTrue(app.waitFor(() -> "已经加入，请不要重复加入".equals(ShadowToast.getTextOfLatestToast()), 10000));
        joinMeeting(benMeetings, "99999999");
        assertTrue(app.waitFor(() -> "该会议ID不存在".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    /** Meetings: a list reopened after 上拉加载更多 shows its first page again, not the page loaded last. */
    @Test
    public void theMeetingListReopenedAfterLoadingMoreStartsAgainWithTheNewest() throws Exception {
        team();
        // Zero-padding keeps names unique under substring matching: "Meeting-1" would also match
        // Meeting-10 to Meeting-19, while "Meeting-01" matches one. verifyType=3 makes each a
        // meeting.
        for (int i = 1; i <= 21; i++) {
            call("verify/create.json", "tid=" + tid + "&verifyType=3&itemStatus=0&content=Meeting-" + (i < 10 ? "0" : "") + i
                    + "&access_token=" + annToken);
        }
        mail("ann", null);
        Activity meetings = app.start(com.elranex.minioa.ui.topic.TopicMeetingActivity.class);
        // Newest first: Meeting-21 is on the first page, Meeting-01 only after loading more.
        assertTrue(showsSoon(meetings, "Meeting-21"));
        app.clickText(meetings, "上拉加载更多");                   // the footer, under the first 20
        assertTrue(app.shows(meetings, "Meeting-01", 10000));
        meetings.finish();
        app.back(meetings);
        Activity again = app.start(com.elranex.minioa.ui.topic.TopicMeetingActivity.class);
        // A new screen must show the newest again, not the last page loaded.
        assertTrue(showsSoon(again, "Meeting-21"));
    }

    /** Types a meeting ID into 加入会议's dialog and confirms it. */
    private void joinMeeting(Activity meetings, String code) {
        // Cleared first, so the toast waits after this call see only this attempt's toast.
        ShadowToast.reset();
        app.click(meetings, R.id.view_title_bar_btn_right);
        tapId(meetings, R.id.btn_add_meeting);
        // The dialog just opened by the button is the latest one.
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        findEdit(dialog.getWindow().getDecorView()).setText(code);
        AppDriver.seen(dialog.getButton(android.app.AlertDialog.BUTTON_POSITIVE)).performClick();
        app.idle();
    }

    /**
     * Depth-first search for the first EditText under v; null if there is none.
     */
    private static TextView findEdit(View v) {
        if (v instanceof android.widget.EditText) {
            return (TextView) v;
        }
        // The instanceof check in the condition stops the loop at once for views that are not
        // groups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = findEdit(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the shown view of this id in the topmost window that has one (a pop-up menu first). */
    private void tapId(Activity activity, int id) {
        // Robolectric's list of root views, in the order they were added.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        // Walked backwards so a pop-up added after the activity is searched first.
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = windows.get(i).findViewById(id);
            // isShown also requires every ancestor to be visible, so hidden copies of the id are
            // skipped.
            if (v != null && v.isShown()) {
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no view " + id + " on " + activity);
    }

    /** Taps the view showing this text in the topmost window that shows it (a pop-up menu first). */
    private void tapText(Activity activity, String text) {
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(activity.getWindowManager())).getViews();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View v = shown(windows.get(i), text);
            if (v != null) {
                // Climbs to the nearest clickable ancestor, since a menu item's text view is often
                // not clickable itself; stops at the root if none is.
                while (!v.isClickable() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no \"" + text + "\" on " + activity);
    }

    /** Taps the list row that shows this text. */
    private void tapRow(View root, String text) {
        View v = shown(root, text);
        assertNotNull("no row \"" + text + "\"", v);
        v = row(v);
        // row() guarantees the parent is an AdapterView; the position comes from the view, so
        // recycled rows still map right.
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        // Fires the list's item listener as a tap would, with the adapter's id for that position.
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        app.idle();
    }

    private static View row(View v) {
        // v must sit inside an AdapterView; the climb stops at the row whose parent is the list.
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The shown text view holding this text. */
    private static View shown(View v, String text) {
        // A hidden or gone view cuts off its whole subtree, so ancestors' visibility counts too.
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A contains match, and the first hit depth-first wins, so a text that is a prefix of
        // another may find the other.
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = shown(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

}
