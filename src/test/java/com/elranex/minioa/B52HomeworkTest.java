/*
 * Robolectric UI tests of a school class's B52 homework and recommendation features: the homework
 * pool, publishing, hand-ins, statistics, scores, the ranking and student recommendations. Each
 * test first builds its accounts, class, homework and hand-ins through direct server calls
 * (`AppDriver.account`, `schoolTeam`, `member`, `published`). It then drives the screens with the
 * driver and asserts on visible texts, toasts and pop-ups. The helpers `hub`, `topic`, `pool` and
 * `recommend` tap a control, call `follow()` and return the screen that opened. Each must
 * therefore be called on the activity that is currently in front.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.dao.common.Serializer;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.b52.B52TaskCountOrderActivity;
import com.elranex.minioa.ui.rwx.MyLearnTaskActivity;
import com.elranex.minioa.widget.Pop.B52WorkWaringPop;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** B52 homework and recommendations in a school team, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class B52HomeworkTest {
    /**
     * JUnit creates a new instance for every test method, so each test gets its own driver and its
     * own suffix `n`.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The suffix is appended to every account and class name a test creates. The remainder keeps
     * it to at most five digits; for example, a nanoTime of 1234567891 gives "67891".
     */
    private final String n = String.valueOf(System.nanoTime() % 100000);

    @Before
    public void setUp() throws Exception {
        // Called only for its effect of making the server available before any `AppDriver.call`;
        // its return value is not used here.
        AppDriver.server();
    }

    @After
    public void tearDown() {
        // `@After` runs even when the test failed, so the driver's screens are finished after
        // every test.
        app.finish();
    }

    /** A user who joins the class by its number; answers her token, mid and uid. */
    private static String[] member(String name, String number) throws Exception {
        // Creates the account and answers its access token, which authorises the join call below.
        String token = AppDriver.account(name);
        // The join answers the new membership's id in "newid". This is the `mid` that later
        // hand-ins post under.
        String mid = AppDriver.call("teams/join.json", "access_token", token, "teamnumber", number).get("newid").getAsString();
        // The user id is not in the join reply, so it is read from the server's member store keyed
        // by the numeric `mid`. The array order token, mid, uid is what callers rely on as `[0]`,
        // `[1]` and `[2]`.
        return new String[]{token, mid, AppDriver.server().store.members.get(Integer.parseInt(mid)).get("uid").getAsString()};
    }

    /** The class page's More hub. */
    private Activity hub(Activity main) throws Exception {
        // Opens the More tab from the class page; `follow()` then answers the activity that the
        // tap launched.
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        // "我的名片" is used as the sign that the hub has rendered its rows.
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("我的名片"), 10000));
        // The result is not asserted: if the background loads take longer than 10 s, the test goes
        // on with whatever the hub shows.
        app.waitFor(AppDriver::appThreadsDone, 10000);     // its recommendation lists have loaded
        return hub;
    }

    /** A row of the topic panel. */
    private Activity topic(Activity main, String row) throws Exception {
        // The topic panel opens inside the class page itself, so the row is waited for in `main`
        // rather than in a new activity.
        app.tapOnTeamPage(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains(row), 10000));
        app.clickText(main, row);
        return app.follow();
    }

    /** Waits until the screen shows this text (a list scrolled to it). */
    private boolean shows(Activity a, String text) {
        // Answers a boolean instead of asserting, so callers wrap it in `assertTrue` with the
        // screen's texts as the failure message.
        return app.shows(a, text, 10000);
    }

    /** The content of the pop-up shown last (a PopupWindow). */
    private static View popup() {
        // Reads the most recently shown `PopupWindow` at each call. After a second pop-up opens,
        // this answers the new one, not the first.
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /** Taps the item with this text in the pop-up shown last. */
    private void tapInPopup(String text) {
        // The matched view is usually a text label inside a row. The loop climbs to the nearest
        // clickable ancestor, which is the view that owns the click listener.
        View v = AppDriver.anyWithText(popup(), text);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        // `idle()` runs the work the click posted to the main looper, such as opening the next
        // pop-up or screen.
        AppDriver.seen(v).performClick();
        app.idle();
    }

    /** A homework the class's admin put in the pool and published to the class; answers its post's sid. */
    private static int published(String adminToken, String content) throws Exception {
        // Takes the first open (isclosed 0) team the admin owns, so it expects the admin to own
        // exactly the class just created.
        JsonObject team = AppDriver.call("teams/ownteamlist.json", "access_token", adminToken, "isclosed", "0")
                .getAsJsonArray("teams").get(0).getAsJsonObject();
        // Puts the homework in the pool of the team's template and keeps the pool entry's `_id`.
        int work = AppDriver.call("b52/post.json", "access_token", adminToken, "category", "2", "content", content,
                "teamtemplateid", team.get("templateid").getAsString(), "tid", team.get("tid").getAsString()).get("_id").getAsInt();
        // Posts it to the class with the fixed topic and category values used here. The work id is
        // linked through jsondata; for example, work 7 gives {"b52workid":7}. The answered `sid`
        // is what members' hand-ins pass as `pid`.
        return AppDriver.call("statuses/post.json", "access_token", adminToken, "mid", team.get("mid").getAsString(), "topicid", "434",
                "category", "4", "content", content, "jsondata", "{\"b52workid\":" + work + "}").get("sid").getAsInt();
    }

    /** The super-admin's class (it alone may fill a pool, FuncUtil.isBossMember): its More hub's B52作业库. */
    private Activity pool() throws Exception {
        // Uses the preexisting b52admin account through `token` rather than creating one, since
        // its class is the one whose hub offers the pool.
        AppDriver.schoolTeam(AppDriver.token("b52admin"), "一班" + n);
        Activity hub = hub(app.teamPage("b52admin", "一班" + n));
        app.clickText(hub, "B52作业库");
        return app.follow();
    }

    @Test
    public void theClassAdminPutsAHomeworkInThePoolAndPublishesItToTheClass() throws Exception {
        // Starts on the pool screen; the pool is still empty for this fresh class.
        Activity pool = pool();
        app.click(pool, R.id.add_new_style);
        Activity post = app.follow();
        assertTrue(AppDriver.texts(post).contains("添加作业"));
        app.type(post, R.id.postEditText, "读一本书写感想");
        app.click(post, R.id.view_head_btn);
        // Saving is asynchronous, so success is judged by the editor finishing itself within 10 s.
        assertTrue(app.waitFor(post::isFinishing, 10000));
        app.back(post);
        // The header "(1)" counts the pool's entries, so exactly the one homework just added is
        // expected.
        assertTrue(AppDriver.texts(pool).toString(), AppDriver.texts(pool).containsAll(java.util.Arrays.asList("B52作业库(1)", "读一本书写感想")));
        app.tapItem(pool, "读一本书写感想");
        tapInPopup("发布");
        // Tapping 发布 replaces the first pop-up with the class chooser. `popup()` is re-read on
        // each poll until the new one is up.
        assertTrue(app.waitFor(() -> AppDriver.anyWithText(popup(), "发布到...") != null, 10000));
        assertTrue(AppDriver.anyWithText(popup(), "一班" + n) != null);
        tapInPopup("确定");                                     // to its class, checked already
        assertTrue(app.waitFor(() -> "发布成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
    }

    @Test
    public void anEmptyHomeworkIsRefusedByTheScreen() throws Exception {
        Activity pool = pool();
        app.click(pool, R.id.add_new_style);
        Activity post = app.follow();
        app.click(post, R.id.view_head_btn);
        // The empty-content check happens on the click itself, so the toast is already there
        // without waiting.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        app.waitFor(AppDriver::appThreadsDone, 10000);
        // Finds the class's template id in the server store by its unique suffixed name. `get()`
        // throws if no team has that name.
        int template = AppDriver.server().store.teams.values().stream().filter(t -> t.get("teamname").getAsString()
                .equals("一班" + n)).findFirst().get().get("templateid").getAsInt();
        // The pool list for that template is queried after the app's threads have settled. It must
        // be empty, which shows the refused click made no call.
        assertEquals(0, AppDriver.call("b52/worklist.json", "access_token", AppDriver.token("b52admin"),
                "teamtemplateid", String.valueOf(template)).getAsJsonArray("list").size());    // nothing was sent
    }

    @Test
    public void aMemberHandsInAHomeworkAndHerTasksShowIt() throws Exception {
        String adminToken = AppDriver.account("teacher" + n);
        String number = AppDriver.schoolTeam(adminToken, "一班" + n);
        // Published before the member joins, yet it must still reach her task list.
        published(adminToken, "读一本书写感想");
        member("amy" + n, number);
        Activity main = app.teamPage("amy" + n, "一班" + n);
        Activity tasks = topic(main, "我的作业");
        assertEquals(MyLearnTaskActivity.class, tasks.getClass());
        // `shows` scrolls the list, since the homework may be below the visible rows.
        assertTrue(AppDriver.texts(tasks).toString(), shows(tasks, "读一本书写感想"));
        app.tapItem(tasks, "读一本书写感想");
        Activity post = app.follow();
        app.type(post, R.id.postEditText, "我读了小王子");
        app.click(post, R.id.view_head_btn);
        // A hand-in gets a longer 15 s wait than the other saves.
        assertTrue(app.waitFor(post::isFinishing, 15000));
        app.back(post);
        // Back on the task list, her hand-in text must appear under the homework.
        assertTrue(AppDriver.texts(tasks).toString(), shows(tasks, "我读了小王子"));
    }

    @Test
    public void theHomeworkWarningShowsEachMembersTaskCount() throws Exception {
        // `LoginPreActivity` only serves as a host for the pop-up, so it needs no login or server
        // data.
        B52WorkWaringPop pop = new B52WorkWaringPop(app.start(LoginPreActivity.class));
        // A single member row whose "cc" of 3 is rendered with the suffix 道 as "3道".
        pop.setDataList(Arrays.asList(Serializer.DeserializeObject("{\"userid\":1,\"truename\":\"amy\",\"cc\":3}")));
        pop.show();
        ListView members = popup().findViewById(R.id.memberlist);
        // Builds row 0 straight from the adapter, so the assertion does not depend on the
        // `ListView` having been laid out.
        View row = members.getAdapter().getView(0, null, members);
        assertEquals("3道", ((TextView) row.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void theScoresAndTheHomeworkStatisticsShowWhoHandedIn() throws Exception {
        String adminToken = AppDriver.account("teacher" + n);
        String number = AppDriver.schoolTeam(adminToken, "二班" + n);
        int sid = published(adminToken, "背诵一首诗");
        String[] amy = member("amy" + n, number);
        member("ben" + n, number);
        // Only amy hands in, with `pid` set to the published post's sid. This leaves ben as the
        // one member who has not.
        AppDriver.call("statuses/post.json", "access_token", amy[0], "mid", amy[1], "pid", String.valueOf(sid), "category", "0", "content", "静夜思");
        Activity main = app.teamPage("teacher" + n, "二班" + n);
        Activity stats = topic(main, "作业统计");
        // "（1）" counts the members who have not handed in; ben must be the one listed.
        assertTrue(AppDriver.texts(stats).toString(), shows(stats, "未完成人员（1）："));
        assertTrue(AppDriver.texts(stats).contains("ben" + n));
        // The statistics screen is finished explicitly before `back`, so the driver returns to the
        // class page.
        stats.finish();
        app.back(stats);
        Activity hub = hub(main);
        app.clickText(hub, "作业得分");
        Activity scores = app.follow();
        assertTrue(AppDriver.texts(scores).toString(), shows(scores, "amy" + n));
        View list = scores.getWindow().getDecorView();
        // Three rows with scores: amy's 100 first, then the two members who handed nothing in,
        // with 0.
        assertEquals("[100, 0, 0]", AppDriver.texts(list, R.id.sn).toString());
        app.tapItem(scores, "amy" + n);
        tapInPopup("TA的作业");
        Activity tasks = app.follow();
        assertTrue(AppDriver.texts(tasks).toString(), shows(tasks, "静夜思"));
        // Tapping the homework under her name opens that hand-in together with its comments.
        app.tapItem(tasks, "背诵一首诗");                          // her hand-in and its comments
        Activity comments = app.follow();
        assertEquals(com.elranex.minioa.ui.TaskCommentActivity.class, comments.getClass());
        assertTrue(AppDriver.texts(comments).toString(), shows(comments, "静夜思"));
    }

    /** The group of the expandable list that the row showing this text is in. */
    private static int group(ExpandableListView list, String text) {
        // Climbs from the matched text to the list's direct child. `getPositionForView` answers a
        // position only for a view inside the list.
        View row = AppDriver.withText(list, text);
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        // Converts the flat position to a packed position and takes its group index, which is 0
        // for the first group.
        return ExpandableListView.getPackedPositionGroup(list.getExpandableListPosition(list.getPositionForView(row)));
    }

    @Test
    public void theClassPagesHomeworkRankingGroupsTheMembersByTheHomeworkTheyHandedIn() throws Exception {
        String adminToken = AppDriver.account("teacher" + n);
        String number = AppDriver.schoolTeam(adminToken, "七班" + n);
        // Three homework posts, whose sids are kept in publication order.
        int[] sids = {published(adminToken, "背诵一首诗"), published(adminToken, "抄写生字"), published(adminToken, "读一本书写感想")};
        String[] amy = member("amy" + n, number);
        String[] ben = member("ben" + n, number);
        for (int i = 0; i < 3; i++) {                            // amy hands in two of the three, ben one
            // Iterations 0 and 1 are amy's and iteration 2 is ben's. `i % 2` picks sids[0],
            // sids[1], then sids[0] again. So amy has 2 hand-ins, ben has 1 and the teacher has
            // none, and sids[2] gets no hand-in.
            String[] who = i < 2 ? amy : ben;
            AppDriver.call("statuses/post.json", "access_token", who[0], "mid", who[1], "pid", String.valueOf(sids[i % 2]),
                    "category", "0", "content", "交了");
        }
        Activity main = app.teamPage("teacher" + n, "七班" + n);
        app.tapOnTeamPage(main, R.id.workscore);
        Activity ranking = app.follow();
        assertEquals(B52TaskCountOrderActivity.class, ranking.getClass());
        // Three members (the teacher counted) and three homework posts.
        assertTrue(AppDriver.texts(ranking).toString(), shows(ranking, "共3人，3道作业"));
        // The leading space is part of the group header's text. Tapping it expands the folded
        // group, so its member row becomes visible.
        app.clickText(ranking, " 1人");                          // the folded group of those with none
        ExpandableListView list = AppDriver.find(ranking, R.id.mListView);
        assertTrue(AppDriver.texts(ranking).toString(), shows(ranking, "teacher" + n));
        // The counts appear in group order: amy 2, ben 1, teacher 0.
        assertEquals("[2, 1, 0]", AppDriver.texts(list, R.id.sn).toString());
        // With 3 homework posts, amy's 2 is at least half (1.5) while ben's 1 is below it. This is
        // why the two fall into different groups.
        assertEquals(0, group(list, "amy" + n));                  // half of the homework or more
        assertEquals(1, group(list, "ben" + n));                  // fewer
        assertEquals(2, group(list, "teacher" + n));              // none
    }

    /** The More hub's 我推荐的学员: picks a student in the recommendation screen and confirms; answers that screen. */
    private Activity recommend(Activity hub, String student) throws Exception {
        app.clickText(hub, "我推荐的学员");
        Activity mine = app.follow();
        // The add button on her recommendations list opens the student picker.
        app.click(mine, R.id.add_new_style);
        Activity pick = app.follow();
        assertTrue(AppDriver.texts(pick).toString(), shows(pick, student));
        app.tapItem(pick, student);
        // Confirms the picked student through the title bar's right-hand button. The picker is
        // answered so callers can wait for it to finish or check that it stays open.
        app.click(pick, R.id.view_title_bar_text_right);
        return pick;
    }

    @Test
    public void aMemberRecommendsAnotherAndHerListAndItsCountShowIt() throws Exception {
        String number = AppDriver.schoolTeam(AppDriver.account("teacher" + n), "三班" + n);
        member("amy" + n, number);
        member("ben" + n, number);
        Activity hub = hub(app.teamPage("amy" + n, "三班" + n));
        // amy is an ordinary member, so these admin rows must be absent from her hub.
        assertFalse(AppDriver.texts(hub).contains("B52作业库"));         // the pool and the scores are the admins'
        assertFalse(AppDriver.texts(hub).contains("作业得分"));
        Activity pick = recommend(hub, "ben" + n);
        // Success is judged by the picker closing itself.
        assertTrue(app.waitFor(pick::isFinishing, 10000));
        Activity mine = app.back(pick);
        assertTrue(AppDriver.texts(mine).toString(), AppDriver.texts(mine).contains("ben" + n));
        // Finishing the list first makes `back` land on the hub, whose recommendation count must
        // then read one.
        mine.finish();
        app.back(mine);
        assertTrue(AppDriver.texts(hub).toString(), shows(hub, "1位"));
    }

    @Test
    public void theRecommenderOpensTheHomeworkHerStudentHandedIn() throws Exception {
        String adminToken = AppDriver.account("teacher" + n);
        String number = AppDriver.schoolTeam(adminToken, "四班" + n);
        int sid = published(adminToken, "背诵一首诗");
        String[] amy = member("amy" + n, number);
        String[] ben = member("ben" + n, number);
        // Records the recommendation directly by user ids (`[2]`), bypassing the screens.
        AppDriver.call("b52/adduserrecommend.json", "access_token", amy[0], "recommendeduserid", ben[2], "userid", amy[2]);
        AppDriver.call("statuses/post.json", "access_token", ben[0], "mid", ben[1], "pid", String.valueOf(sid), "category", "0", "content", "静夜思");
        Activity hub = hub(app.teamPage("amy" + n, "四班" + n));
        // The hub's count already includes the recommendation made through the server.
        assertTrue(AppDriver.texts(hub).contains("1位"));
        app.clickText(hub, "我推荐的学员");
        Activity mine = app.follow();
        View row = AppDriver.withText(mine.getWindow().getDecorView(), "ben" + n);
        // The homework button is a sibling of the name label in the same row, so it is looked up
        // from the label's parent.
        AppDriver.seen(((View) row.getParent()).findViewById(R.id.task)).performClick();    // the student's homework
        Activity tasks = app.follow();
        assertTrue(AppDriver.texts(tasks).toString(), shows(tasks, "静夜思"));
        // The task screen must be titled with ben's name and show the class and the homework he
        // answered.
        assertTrue(AppDriver.texts(tasks).containsAll(java.util.Arrays.asList("ben" + n + "的作业", "来自：四班" + n, "背诵一首诗")));
    }

    @Test
    public void aStudentWhoHasARecommenderIsNotRecommendedAgain() throws Exception {
        String number = AppDriver.schoolTeam(AppDriver.account("teacher" + n), "五班" + n);
        String[] amy = member("amy" + n, number);
        String[] ben = member("ben" + n, number);
        member("cara" + n, number);
        // ben already has amy as his recommender before cara tries to recommend him.
        AppDriver.call("b52/adduserrecommend.json", "access_token", amy[0], "recommendeduserid", ben[2], "userid", amy[2]);
        Activity pick = recommend(hub(app.teamPage("cara" + n, "五班" + n)), "ben" + n);
        // The refusal arrives as a toast after the server answers, hence the wait.
        assertTrue(app.waitFor(() -> "该学员已有推荐人".equals(ShadowToast.getTextOfLatestToast()), 10000));
        assertFalse(pick.isFinishing());
        assertTrue(AppDriver.find(pick, R.id.view_title_bar_text_right).isEnabled());   // it may be confirmed again
    }

    @Test
    public void theClassAdminLinksAHomeworkPostToATaskOfThePoolAndItsDetailShowsTheLinkWhenReopened() throws Exception {
        String adminToken = AppDriver.account("teacher" + n);
        AppDriver.schoolTeam(adminToken, "六班" + n);
        published(adminToken, "抄写生字");
        Activity main = app.teamPage("teacher" + n, "六班" + n);
        Activity detail = app.openPost(main, "抄写生字");
        // The detail's more button appears only once the post has loaded.
        assertTrue(app.waitFor(() -> AppDriver.find(detail, R.id.weibo_daily_detail_more_layout).getVisibility() == View.VISIBLE, 10000));
        app.waitFor(AppDriver::appThreadsDone, 10000);   // the post's state, which permits the link, has loaded too
        // Runs any callbacks the finished threads posted before the button is tapped.
        app.idle();
        app.click(detail, R.id.weibo_daily_detail_more_layout);
        tapInPopup("关联作业库");
        Activity pool = app.follow();
        assertTrue(AppDriver.texts(pool).toString(), shows(pool, "抄写生字"));
        app.tapItem(pool, "抄写生字");                              // the pool's task, chosen
        // Picking a task closes the pool screen right away; the link is confirmed afterwards by
        // toast.
        assertTrue(pool.isFinishing());
        app.back(pool);
        assertTrue(app.waitFor(() -> "关联成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        detail.finish();
        app.back(detail);
        // Reopens the post from the class page so the detail reads the link from the server again.
        Activity again = app.openPost(main, "抄写生字");
        assertTrue(AppDriver.texts(again).toString(), shows(again, "手动作业"));
    }
}
