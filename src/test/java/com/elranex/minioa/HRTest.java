/*
 * Drives the app's HR screens under Robolectric: each test seeds accounts, teams, departments or
 * leaves with direct server calls, then signs in from the launcher and taps its way to the screen
 * under test. hub and hr chain sign-in, the team page's More tab and the 掌上人事 row; open and close
 * step in and out of the statistics lists; clickRow picks a list row by its name. One AppDriver is
 * shared by every helper: setUp calls AppDriver.server() before each test and tearDown finishes
 * the driver. The leave tests work in team 378 and delete every leave of their user there in a
 * finally block, because other tests count that team's leaves.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MemberListActivity;
import com.elranex.minioa.ui.hr.HRActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;


/** The team's HR hub (掌上人事) as far as this build reaches it, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HRTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** Signs in from the launcher, waits for the team page and opens the team's More hub. */
    private Activity hub(String user, String teamName) throws Exception {
        // Chains the launcher, the privacy prompt and the password sign-in; landing anywhere but
        // MainActivity fails at once.
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        View page = main.getWindow().getDecorView();
        // Waiting for the team name in groupName keeps the More tap below from reaching the page
        // before its team has loaded (up to 10 s).
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains(teamName), 10000));
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        // Either text shows the hub has drawn: a group team shows 群设置 without 掌上人事 (see
        // aGroupTeamHasNoHRHub), an enterprise team shows 掌上人事.
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("群设置") || AppDriver.texts(hub).contains("掌上人事"), 5000));
        return hub;
    }

    /** The hub's 掌上人事 row. */
    private Activity hr(String user, String teamName) throws Exception {
        Activity hub = hub(user, teamName);
        app.clickText(hub, "掌上人事");
        return app.follow();
    }

    /** A team its owner made, of a type (0 enterprise, 2 group); answers its number. */
    private String team(String ownerToken, String name, int type) throws Exception {
        // The type goes to the server as text in vipteam, so 0 becomes "0" and 2 becomes "2".
        JsonObject t = AppDriver.call("teams/createex.json", "access_token", ownerToken, "teamname", name,
                "vipteam", String.valueOf(type), "joincheck", "0");
        // teamnumber is what members join by through teams/join.json; calls that need the team
        // itself use tid instead.
        return t.get("teamnumber").getAsString();
    }

    /** A user who joins the team by its number and gives her birthday. */
    private static void member(String name, String teamNumber, String birthday) throws Exception {
        // Makes a fresh user and her token; the birthday is given as "yyyy-MM-dd", and the
        // birthday list later groups it by month.
        String token = AppDriver.account(name);
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", teamNumber);
        AppDriver.call("users/setbirthday.json", "access_token", token, "birthday", birthday);
    }

    /** Taps an HR row and answers the screen it opens once it shows this text. */
    private Activity open(Activity hr, String row, String shown) throws Exception {
        app.clickText(hr, row);
        Activity a = app.follow();
        // All three statistics rows open MemberListActivity, told apart only by the title text
        // checked next; on timeout the assertion message lists every text the screen showed.
        assertEquals(MemberListActivity.class, a.getClass());
        assertTrue(AppDriver.texts(a).toString(), app.waitFor(() -> AppDriver.texts(a).contains(shown), 10000));
        return a;
    }

    private void close(Activity a) {
        // The list is finished before app.back so the HR screen is shown again for the next open()
        // to tap on.
        a.finish();
        app.back(a);
    }

    @Test
    public void theHRHubCountsTheMembersByDepartmentSeniorityAndBirthday() throws Exception {
        // The last five digits of nanoTime give each run fresh user names on the server.
        String owner = "hr" + System.nanoTime() % 100000;
        // The owner plus the one member below make the "2人" in every count asserted afterwards.
        String number = team(AppDriver.account(owner), "人事部", 0);
        member("bea" + System.nanoTime() % 100000, number, "1990-03-08");
        Activity hr = hr(owner, "人事部");
        assertEquals(HRActivity.class, hr.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(hr).contains("人事部 - 2人"), 10000));

        Activity deps = open(hr, "部门统计", "部门统计-在群成员(2人）");
        // No department was created, so both members fall under 未分组.
        assertTrue(AppDriver.texts(deps).contains("未分组"));
        close(deps);
        close(open(hr, "工龄统计", "工龄统计-2人"));
        Activity birthdays = open(hr, "生日统计", "人事部-生日统计-2人(1+1)");
        // The member was born on 1990-03-08, so her birthday is listed under 3月.
        assertTrue(AppDriver.texts(birthdays).contains("3月"));
    }

    /** A department made on another device after she signed in is not among hers yet: its group is a plain one. */
    @Test
    public void aLongPressOnTheGroupOfADepartmentMadeElsewhereKeepsTheListOpen() throws Exception {
        String owner = "hr" + System.nanoTime() % 100000;
        String ownerToken = AppDriver.account(owner);
        JsonObject t = AppDriver.call("teams/createex.json", "access_token", ownerToken, "teamname", "人事部",
                "vipteam", "0", "joincheck", "0");
        // teams/join.json answers newid, the member's id within the team, which modifymemberstatus
        // needs to move her.
        String mid = AppDriver.call("teams/join.json", "access_token", AppDriver.account("bea" + System.nanoTime() % 100000),
                "teamnumber", t.get("teamnumber").getAsString()).get("newid").getAsString();
        Activity hr = hr(owner, "人事部");
        // Created only after hr() has signed in and opened the HR screen, which is what makes the
        // department one the app does not know yet.
        String did = AppDriver.call("teams/create_dep.json", "access_token", ownerToken, "tid", t.get("tid").getAsString(),
                "name", "研发").get("id").getAsString();
        // Moves the member into the new department, so the department list has a group for it.
        AppDriver.call("teams/modifymemberstatus.json", "access_token", ownerToken, "mid", mid, "did", did);
        Activity deps = open(hr, "部门统计", "部门统计-在群成员(2人）");
        // An unknown department's group is headed by its raw id, so the test looks for did as
        // text.
        assertTrue(app.waitFor(() -> AppDriver.texts(deps).contains(did), 10000));
        View group = AppDriver.withText(deps.getWindow().getDecorView(), did);
        // Climbs from the id's text view to the enclosing clickview, the view the long press is
        // sent to.
        while (group.getId() != R.id.clickview) {
            group = (View) group.getParent();
        }
        AppDriver.seen(group).performLongClick();
        app.idle();
        // The list screen must still be open after the long press.
        assertFalse(deps.isFinishing());
    }

    @Test
    public void aPlainMemberSeesTheStatisticsButNotTheChangeLog() throws Exception {
        String owner = "hr" + System.nanoTime() % 100000;
        String beaName = "bea" + System.nanoTime() % 100000;
        member(beaName, team(AppDriver.account(owner), "人事部", 0), "1991-05-01");
        Activity hr = hr(beaName, "人事部");                  // a plain member
        assertTrue(app.waitFor(() -> AppDriver.texts(hr).contains("人事部 - 2人"), 10000));
        // A plain member still gets all three statistics rows.
        assertTrue(AppDriver.texts(hr).containsAll(java.util.Arrays.asList("部门统计", "工龄统计", "生日统计")));
        // The change log row is left out for her; the owner sees it in
        // anAdminReadsTheChangeLogAndCommentsOnAnEntry.
        assertFalse(AppDriver.texts(hr).contains("人员变动记录"));
    }

    @Test
    public void aGroupTeamHasNoHRHub() throws Exception {
        String owner = "grp" + System.nanoTime() % 100000;
        // Type 2 makes a group team, whose hub has settings but no HR row.
        team(AppDriver.account(owner), "读书会", 2);
        Activity hub = hub(owner, "读书会");
        assertTrue(AppDriver.texts(hub).contains("群设置"));
        assertFalse(AppDriver.texts(hub).contains("掌上人事"));
    }

    /** Taps the row of the shown list whose name is this. */
    private void clickRow(Activity a, String text) {
        // Each row is built fresh from the adapter with no recycled view, so rows off the screen
        // are found too; the click goes through the ListView with that row's position and id, as a
        // tap would. With no matching name it fails with an AssertionError naming the text.
        ListView list = (ListView) a.findViewById(R.id.listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (AppDriver.texts(row, R.id.name).contains(text)) {
                list.performItemClick(row, i, list.getAdapter().getItemId(i));
                app.idle();
                return;
            }
        }
        throw new AssertionError("no row " + text);
    }

    @Test
    public void anAdminReadsTheChangeLogAndCommentsOnAnEntry() throws Exception {
        String owner = "hr" + System.nanoTime() % 100000;
        String bea = "bea" + System.nanoTime() % 100000;
        member(bea, team(AppDriver.account(owner), "人事部", 0), "1990-03-08");
        Activity hr = hr(owner, "人事部");
        app.clickText(hr, "人员变动记录");
        Activity log = app.follow();
        // The log lists each member with a status: the owner as 正式 and the member who just joined
        // as 试用.
        assertTrue(app.waitFor(() -> AppDriver.texts(log).containsAll(java.util.Arrays.asList(owner, "正式", bea, "试用")), 10000));

        clickRow(log, bea);
        Activity detail = app.follow();
        // The detail title quotes the member's name between 「 and 」.
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("「" + bea + "」人事变动操作记录"), 10000));
        app.clickText(detail, "发布");                          // nothing written: refused, nothing sent
        assertEquals("亲，还没有输入内容！", ShadowToast.getTextOfLatestToast());
        app.type(detail, R.id.edit, "试用期三个月");
        app.clickText(detail, "发布");
        // A saved comment closes the detail screen, and only then is the 保存成功 toast checked.
        assertTrue(app.waitFor(detail::isFinishing, 10000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        app.back(detail);
        // The log updates in place with "name：comment" (full-width colon) before any reload from
        // the server.
        assertTrue(AppDriver.texts(log).contains(owner + "：试用期三个月"));
        log.finish();
        app.back(log);
        app.clickText(hr, "人员变动记录");                      // read again from the server
        Activity again = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(again).contains(owner + "：试用期三个月"), 10000));
    }

    /**
     * A day's leaves in the company's team 378 (the one with an attendance group), opened from today's column
     * of the week calendar: after a swipe to the next day, a leave added there shows on that day's page.
     */
    @Test
    public void aLeaveAddedAfterSwipingToTheNextDayShowsOnThatDay() throws Exception {
        String amy = "lv" + System.nanoTime() % 100000;
        String token = AppDriver.account(amy);
        // Joins the company team by its number 37800; the leave calls below address the same team
        // as tid 378.
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", "37800");
        // users/show answers the uid the leave must name.
        String uid = AppDriver.call("users/show.json", "access_token", token).get("uid").getAsString();
        // Formatted in the default time zone, so the leave falls on the day the calendar calls
        // today.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Created before sign-in, so the week calendar's first load already holds the leave.
        AppDriver.call("timeworkleave/create.json", "access_token", token, "tid", "378", "uid", uid, "type", "3",
                "eventdate", today, "days", "1", "hours", "0", "minutes", "0", "content", "婚礼");
        try {
            Activity hub = hub(amy, "任我行");
            assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));   // the hub has her attendance groups, which the leave report needs
            app.clickText(hub, "掌上人事");
            Activity hr = app.follow();
            app.clickText(hr, "请假统计");
            Activity week = app.follow();
            android.support.v4.view.ViewPager weeks = week.findViewById(R.id.viewPager);
            // The pager gets its adapter only once the week's data has arrived.
            assertTrue(app.waitFor(() -> weeks.getAdapter() != null, 10000));
            int dayOfWeek = java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK);
            // Type 3 with the note 婚礼 is expected to show as "<name> 婚假" in the week.
            assertTrue(app.waitFor(() -> AppDriver.texts(week).contains(amy + " 婚假"), 10000));
            View container = null;
            // Picks the pager page that shows the leave; there is no break, so if several pages
            // match the last one wins. Its container is the week grid the tap goes to.
            for (int i = 0; i < weeks.getChildCount(); i++) {
                if (AppDriver.anyWithText(weeks.getChildAt(i), amy + " 婚假") != null) {
                    container = weeks.getChildAt(i).findViewById(R.id.container);
                }
            }
            // Calendar.DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so (d + 5) % 7 puts
            // Monday at column 0 and Sunday at 6, and x is that column's centre. Example: on a
            // Wednesday d = 4 gives column 2, and a 700-px container gives x = 2.5 × 100 = 250,
            // with y at half its height.
            float x = ((dayOfWeek + 5) % 7 + 0.5f) * container.getWidth() / 7, y = container.getHeight() / 2f;
            for (int action : new int[]{android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
                // A DOWN then an UP at one point with no time between them reads as a tap, not a
                // move.
                android.view.MotionEvent e = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
                container.dispatchTouchEvent(e);   // a tap on today's column
                e.recycle();
            }
            app.idle();
            Activity days = app.follow();
            // Tapping a column opens the day's leave list.
            assertEquals(com.elranex.minioa.ui.hr.TimeWorkListActivity.class, days.getClass());
            // The day screen shows the leave's note after 备注：.
            assertTrue(app.waitFor(() -> AppDriver.texts(days).contains("备注：婚礼"), 10000));

            ((android.support.v4.view.ViewPager) days.findViewById(R.id.vp_time_work)).setCurrentItem(501);   // a swipe to tomorrow
            app.idle();
            // Files a 病假 for 仅当天 with the note 补牙 through HRCompanyTest's helper, from the day
            // page now shown.
            HRCompanyTest.requestLeave(app, days, "病假", "仅当天", "补牙");
            assertTrue(app.waitFor(() -> AppDriver.texts(days).contains("备注：补牙"), 10000));
        } finally {   // HRCompanyTest's group reports count every leave of team 378
            // Fetches the user's leaves in team 378 and deletes each by id, whether the test
            // passed or failed.
            for (com.google.gson.JsonElement l : AppDriver.call("timeworkleave/getmyleavelist.json", "access_token", token,
                    "tid", "378").getAsJsonArray("list")) {
                AppDriver.call("timeworkleave/del.json", "access_token", token, "tid", "378", "id",
                        l.getAsJsonObject().get("id").getAsString());
            }
        }
    }

    /** The month calendar of leaves, paged on to next month: a refresh asked for by a day's screen keeps that month. */
    @Test
    public void theLeaveMonthPagedToStaysShownAfterADaysScreenAsksForARefresh() throws Exception {
        String amy = "lv" + System.nanoTime() % 100000;
        AppDriver.call("teams/join.json", "access_token", AppDriver.account(amy), "teamnumber", "37800");
        hub(amy, "任我行");
        // Started directly once hub() has signed in, rather than through the HR screen's rows.
        Activity month = app.start(com.elranex.minioa.ui.hr.TimeWorkCalendarActivity.class);
        android.support.v4.view.ViewPager pager = month.findViewById(R.id.monthViewPager);
        // With smooth scrolling off the page changes at once, so the title can be read right after
        // idle.
        pager.setCurrentItem(pager.getCurrentItem() + 1, false);
        app.idle();
        java.util.Calendar next = java.util.Calendar.getInstance();
        next.add(java.util.Calendar.MONTH, 1);
        // Calendar.MONTH counts from 0, hence the + 1; add(MONTH, 1) carries into the year, so in
        // December month 11 becomes month 0 of next year and the title reads "<next year>年1月".
        String title = next.get(java.util.Calendar.YEAR) + "年" + (next.get(java.util.Calendar.MONTH) + 1) + "月";
        assertTrue(AppDriver.texts(month).contains(title));
        // Calls onActivityResult directly, as if a child screen returned with IsNeedRefresh set to
        // true.
        org.robolectric.Shadows.shadowOf(month).callOnActivityResult(1, Activity.RESULT_OK,
                new android.content.Intent().putExtra("IsNeedRefresh", true));   // as the create screen answers a saved leave
        assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));
        // After the refresh's background work is done, the title must still name next month; on
        // failure the message lists the screen's texts.
        assertTrue(AppDriver.texts(month).toString(), AppDriver.texts(month).contains(title));
    }

    /**
     * The week calendar reloads after a leave was added: the leaves its columns are drawn from change on the
     * screen's own thread, when the answer is handed over, not on the thread that fetched it.
     */
    @Test
    public void aReloadedWeekTakesItsNewLeavesOnTheScreensThread() throws Exception {
        String amy = "lv" + System.nanoTime() % 100000;
        String token = AppDriver.account(amy);
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", "37800");
        String uid = AppDriver.call("users/show.json", "access_token", token).get("uid").getAsString();
        try {
            hub(amy, "任我行");
            Activity week = app.start(com.elranex.minioa.ui.hr.HRLeaveWeekCalendarActivity.class);   // as 请假统计 opens it
            // The pager gets an adapter once the first load has arrived; the thread wait after it
            // lets the rest of that load finish, so the count read below is settled.
            assertTrue(app.waitFor(() -> ((android.support.v4.view.ViewPager) week.findViewById(R.id.viewPager)).getAdapter() != null, 10000));
            assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));
            // Today's column index, Monday = 0, worked out as in the leave test above.
            int today = (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_WEEK) + 5) % 7;
            com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveWeekCalendarFragmentModel model = null;
            // Each week page is an HRLeaveWeekCalendarFragment; its private mModel is read by
            // reflection, and the page whose model marks today's column as today is kept (a later
            // match overwrites an earlier one).
            for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) week).getSupportFragmentManager().getFragments()) {
                if (f instanceof com.elranex.minioa.fragment.hrfragment.HRLeaveWeekCalendarFragment
                        && ((com.elranex.minioa.mvc.model.hrleavemodel.HRLeaveWeekCalendarFragmentModel) org.robolectric.util.ReflectionHelpers.getField(f, "mModel")).getIsToday(today)) {
                    model = org.robolectric.util.ReflectionHelpers.getField(f, "mModel");
                }
            }
            // Leaves in today's column before the server gets the new one.
            int before = model.getChildCount(today);
            AppDriver.call("timeworkleave/create.json", "access_token", token, "tid", "378", "uid", uid, "type", "3",
                    "eventdate", new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date()), "days", "1",
                    "hours", "0", "minutes", "0", "content", "婚礼");
            // Reloads the same model the screen draws from; the test checks the model's counts,
            // not the listener.
            model.loadData(new com.elranex.minioa.net.OnOAHttpTaskListener());
            java.util.concurrent.CountDownLatch answered = new java.util.concurrent.CountDownLatch(1);
            // SERIAL_EXECUTOR runs tasks one at a time in the order they were queued, so this
            // countDown can only run after the tasks queued before it.
            android.os.AsyncTask.SERIAL_EXECUTOR.execute(answered::countDown);   // runs once the reload has its answer
            assertTrue(answered.await(10, java.util.concurrent.TimeUnit.SECONDS));
            assertEquals(before, model.getChildCount(today));                     // the screen's thread has not had it yet
            // Running the main thread's pending work hands the reload's answer to the model, and
            // the column gains exactly the one new leave.
            app.idle();
            assertEquals(before + 1, model.getChildCount(today));
        } finally {   // HRCompanyTest's group reports count every leave of team 378
            for (com.google.gson.JsonElement l : AppDriver.call("timeworkleave/getmyleavelist.json", "access_token", token,
                    "tid", "378").getAsJsonArray("list")) {
                AppDriver.call("timeworkleave/del.json", "access_token", token, "tid", "378", "id",
                        l.getAsJsonObject().get("id").getAsString());
            }
        }
    }
}
