/*
 * Drives the app under Robolectric through team 378's HR screens as two fresh users and checks
 * what the screens and the server show. setUp makes both accounts and joins them by the team
 * number. The team owner then makes the second user an admin, so every test starts with one plain
 * member on probation and one admin. hub signs a user in from the launcher, or swaps users by
 * signing out from the remembered main screen, and returns the More hub. Tests move forward with
 * app.follow and come back with leave or app.back, and HRTest reuses the static requestLeave on
 * its day list.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.hr.HRLeaveListActivity;
import com.elranex.minioa.ui.hr.TimeWorkCreateActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The HR entries of the company's team 378, which a user joins by its number: leave requests,
 * the leave calendar and report; trial evaluations, archives and onboarding interviews; against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class HRCompanyTest {
    private final AppDriver app = new AppDriver();
    /**
     * Differs per run, from 0 to 99999, so names built from it, say "a4217amy" for 4217, give new
     * accounts on each run.
     */
    private final long n = System.nanoTime() % 100000;
    /** A new member of team 378, on probation, and an admin of it. */
    private final String amy = "a" + n + "amy";
    private final String ada = "a" + n + "ada";

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        AppDriver.call("teams/join.json", "access_token", AppDriver.account(amy), "teamnumber", "37800");
        // Only the admin's join answer is kept: its newid is the member id that the owner's update
        // below passes as update_mid.
        String mid = AppDriver.call("teams/join.json", "access_token", AppDriver.account(ada), "teamnumber", "37800").get("newid").getAsString();
        // Uses the team owner's token and the team id 378, where the joins above used the team
        // number 37800.
        AppDriver.call("teams/update_isadmin.json", "access_token", AppDriver.token("rwxowner"), "tid", "378",
                "update_mid", mid, "isadmin", "1");   // the owner makes her an admin on her card
    }

    @After
    public void tearDown() {
        // Runs after every test, pass or fail.
        app.finish();
    }

    /** The main screen of the user signed in last. */
    private Activity main;

    /**
     * Signs in from the launcher (or signs the last user out first) and opens team 378's More hub once it has
     * loaded the member's attendance groups.
     */
    private Activity hub(String user) throws Exception {
        // Runs only once a user has signed in: it finishes whatever screen is on top, one at a
        // time, until the remembered main screen is on top again. On the first call main is null
        // and the loop is skipped.
        for (Activity a = app.top(); main != null && a != main; a = app.top()) {
            leave(a);   // back to the main screen
        }
        // The first sign-in of a test starts from the launcher and accepts the privacy notice. A
        // later one signs out from the kept main screen instead, and either way the new main
        // screen is remembered for the next call.
        main = app.login(main == null ? app.acceptPrivacy(app.start(LoginPreActivity.class)) : app.signOut(main), user, "secret1");
        View page = main.getWindow().getDecorView();
        // Team 378's name in the group list shows the team has loaded before its More tab is
        // tapped.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("任我行"), 10000));
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("掌上人事"), 10000));
        // Also waits for the app's background work to end; HRTest notes that the hub loads the
        // attendance groups then, which the leave report needs.
        assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));
        return hub;
    }

    /** Leaves a screen as its back key does; answers the one that shows again. */
    private Activity leave(Activity a) {
        a.finish();
        app.idle();
        return app.back(a);
    }

    /** On the leave screen: picks a type and a span, gives the reason and saves, confirming the reminder. */
    static void requestLeave(AppDriver app, Activity list, String type, String span, String reason) throws Exception {
        app.click(list, R.id.view_title_bar_btn_right);
        Activity create = app.follow();
        // A tap before the type's text shows would find nothing, so the wait comes first.
        assertTrue(app.waitFor(() -> AppDriver.texts(create).contains(type), 10000));
        app.tapItem(create, type);
        app.tapItem(create, span);
        app.type(create, R.id.othertip, reason);
        // Saving brings up a reminder that 确定 answers, and only then does the screen close, which
        // the wait below checks.
        app.clickText(create, "保存");
        app.clickText(create, "确定");
        assertTrue(app.waitFor(create::isFinishing, 10000));
        // Pops the finished create screen so the list is on top again for the next request.
        app.back(create);
    }

    /** Waits until the screen shows this text followed by that one (a report row's name and its days). */
    private boolean shows(Activity a, String key, String value) {
        // Passes only when key's first occurrence is directly followed by value, for example
        // "a4217amy" then "3天". The index check keeps get in range when key is the last text.
        return app.waitFor(() -> {
            java.util.List<String> t = AppDriver.texts(a);
            return t.contains(key) && t.indexOf(key) + 1 < t.size() && t.get(t.indexOf(key) + 1).equals(value);
        }, 10000);
    }

    /** The HR hub's leave report (请假统计, then 按年统计), on its first tab: the days of leave by member. */
    private Activity report(Activity hr) throws Exception {
        app.clickText(hr, "请假统计");
        Activity week = app.follow();
        // 按年统计 is tapped only once the week pager has its adapter.
        assertTrue(app.waitFor(() -> ((ViewPager) week.findViewById(R.id.viewPager)).getAdapter() != null, 10000));   // its rooms came
        app.clickText(week, "按年统计");
        return app.follow();
    }

    @Test
    public void aMemberRequestsTwoLeavesAndSeesThemListedOnTheWeekAndInTheReport() throws Exception {
        Activity hub = hub(amy);
        app.clickText(hub, "掌上人事");
        Activity hr = app.follow();
        app.clickText(hr, "请    假");
        Activity list = app.follow();
        assertEquals(HRLeaveListActivity.class, list.getClass());
        // One day of sick leave plus two days of personal leave make the 3 days checked in the
        // report below.
        requestLeave(app, list, "病假", "仅当天", "看病");
        requestLeave(app, list, "事假", "连续2天", "搬家");
        // Each leave shows in the list as its type, days and reason run together.
        assertTrue(app.waitFor(() -> AppDriver.texts(list).containsAll(java.util.Arrays.asList("病假 1 天看病", "事假 2 天搬家")), 10000));
        leave(list);

        app.clickText(hr, "请假统计");
        Activity week = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(week).containsAll(java.util.Arrays.asList(amy + " 病假", amy + " 事假")), 10000));
        app.clickText(week, "按年统计");
        Activity report = app.follow();
        // 1 + 2 = 3 days for amy.
        assertTrue(shows(report, amy, "3天"));
        app.click(report, R.id.rb_type);   // the whole attendance group's leaves: no other test takes these two
        assertTrue(shows(report, "事假", "2天") && shows(report, "病假", "1天"));
        app.click(report, R.id.rb_month);
        // Calendar.MONTH counts from 0, so in May this looks for "5月" with the same 3 days, as
        // both leaves fall in this month.
        assertTrue(shows(report, (Calendar.getInstance().get(Calendar.MONTH) + 1) + "月", "3天"));
    }

    @Test
    public void deletingALeaveTakesItOffTheReport() throws Exception {
        // The two leaves are made directly on the server with her token and uid before she signs
        // in, so the report has them on its first load.
        String token = AppDriver.token(amy);
        String uid = AppDriver.call("users/show.json", "access_token", token).get("uid").getAsString();
        Calendar day = Calendar.getInstance();
        // Day 5 of January, or of February when it is January now, which is inside this year's
        // report but never in the current month.
        day.set(day.get(Calendar.YEAR), day.get(Calendar.MONTH) == 0 ? 1 : 0, 5);   // this year, another month
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
        // Type "3" for one day and type "5" for two, which the report must show as 婚假 and 年假: 3
        // days together, then 2 once the first is deleted.
        for (String[] l : new String[][]{{"3", "1", "婚礼"}, {"5", "2", "旅行"}}) {   // as the leave screen sends them
            AppDriver.call("timeworkleave/create.json", "access_token", token, "tid", "378", "uid", uid, "type", l[0],
                    "eventdate", date, "days", l[1], "hours", "0", "minutes", "0", "content", l[2]);
        }
        Activity hub = hub(amy);
        app.clickText(hub, "掌上人事");
        Activity hr = app.follow();
        Activity report = report(hr);
        assertTrue(shows(report, amy, "3天"));
        app.click(report, R.id.rb_type);
        assertTrue(shows(report, "婚假", "1天"));
        // Leaves the year report and then the week screen it came from, so hr is on top again for
        // its 请    假 row, whose text carries the spaces.
        leave(leave(report));

        app.clickText(hr, "请    假");
        Activity list = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("婚假 1 天婚礼"), 10000));
        // A tap on the row opens a popup whose 删除 asks for a confirmation, which 确定 answers.
        app.tapItem(list, "婚假 1 天婚礼");
        app.tapInPopup("删除");
        app.clickText(list, "确定");
        assertTrue(app.waitFor(() -> AppDriver.texts(list).contains("删除成功"), 10000));
        // Checked right after the success toast, so the list has already dropped the row by then.
        assertFalse(AppDriver.texts(list).contains("婚假 1 天婚礼"));
        leave(list);

        // A new report screen reads the numbers again after the deletion, and only the two-day
        // leave is left.
        Activity again = report(hr);
        assertTrue(shows(again, amy, "2天"));
        app.click(again, R.id.rb_type);
        assertTrue(shows(again, "年假", "2天"));
        assertFalse(AppDriver.texts(again).contains("婚假"));
    }

    @Test
    public void aLeaveWithoutItsReasonIsRefused() throws Exception {
        Activity hub = hub(amy);
        app.clickText(hub, "掌上人事");
        Activity hr = app.follow();
        app.clickText(hr, "请    假");
        Activity list = app.follow();
        app.click(list, R.id.view_title_bar_btn_right);
        Activity create = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(create).contains("病假"), 10000));
        app.tapItem(create, "病假");
        // Saved with a type picked but no reason typed.
        app.clickText(create, "保存");
        assertEquals("请输入请假理由！", ShadowToast.getTextOfLatestToast());
        // The create screen stays on top, and the server's leave list for her is still empty.
        assertEquals(TimeWorkCreateActivity.class, app.top().getClass());
        assertTrue(AppDriver.call("timeworkleave/getmyleavelist.json", "access_token", AppDriver.token(amy), "tid", "378")
                .getAsJsonArray("list").isEmpty());   // nothing was sent
    }

    @Test
    public void anAdminWritesATrialEvaluationOnANewMembersCard() throws Exception {
        // The admin opens amy's card from the member menu.
        Activity card = app.fromMemberMenu(hub(ada), amy, "名片");
        // The card must show amy's probation status before the evaluation row is tapped.
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("状　态：试用"), 10000));
        app.clickText(card, "试用评估：");
        Activity evaluate = app.follow();
        app.type(evaluate, R.id.edit, "学得快，试用期表现良好");
        app.clickText(evaluate, "保存");
        assertTrue(app.waitFor(evaluate::isFinishing, 10000));
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        app.back(evaluate);
        // On return the card already shows the text, before any reload.
        assertTrue(AppDriver.texts(card).contains("试用评估：学得快，试用期表现良好"));
        // Closing the card shows the member list again; a card opened from it has to load the
        // evaluation saved on the server.
        Activity list = leave(card);
        app.tapItem(list, amy);
        app.tapInPopup("名片");
        Activity again = app.follow();   // read again from the server
        assertTrue(app.waitFor(() -> AppDriver.texts(again).contains("试用评估：学得快，试用期表现良好"), 10000));
    }

    @Test
    public void anAdminWritesAnAppraisalInAMembersArchiveAndSheReadsIt() throws Exception {
        Activity archive = app.fromMemberMenu(hub(ada), amy, "档案");
        assertTrue(app.waitFor(() -> AppDriver.texts(archive).contains(amy + "的档案"), 10000));
        app.click(archive, R.id.add_new_style);
        app.tapInPopup("其他记录");
        Activity write = app.waitAndFollow(5000);
        // Twelve characters repeated ten times, 120 in all, and both the archive and her own view
        // are checked for the whole text.
        String appraisal = "工作认真负责，乐于助人。".repeat(10);
        app.type(write, R.id.postEditText, appraisal);
        app.clickText(write, "保存");
        app.clickText(write, "确定");   // who may read it
        assertTrue(app.waitFor(write::isFinishing, 10000));
        app.back(write);
        assertTrue(app.waitFor(() -> AppDriver.texts(archive).contains(appraisal), 10000));

        // Signing amy in here goes through hub's sign-out path from the admin's session.
        Activity hub = hub(amy);
        app.clickText(hub, "我的");
        Activity me = app.follow();
        app.clickText(me, "我的档案");
        Activity mine = app.follow();
        // Her view lists the appraisal together with its writer's name, ada.
        assertTrue(app.waitFor(() -> AppDriver.texts(mine).containsAll(java.util.Arrays.asList("我的档案", ada, appraisal)), 10000));
    }

    @Test
    public void aPlainMemberSeesNoTrialEvaluationNorArchiveOfAColleague() throws Exception {
        // Amy, a plain member, opens the admin's card.
        Activity card = app.fromMemberMenu(hub(amy), ada, "名片");
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("姓　名：" + ada), 10000));
        // The card has loaded with the name but has no evaluation row.
        assertFalse(AppDriver.texts(card).contains("试用评估："));
        Activity list = leave(card);
        app.tapItem(list, ada);
        // The member menu is a popup window, read from the application's latest one rather than
        // from an activity.
        View menu = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(AppDriver.withText(menu, "名片") != null);
        // A plain member is offered the card but no archive.
        assertTrue(AppDriver.withText(menu, "档案") == null);
    }

    @Test
    public void aNewMemberWritesHerOnboardingInterviewWithAnAdmin() throws Exception {
        Activity hub = hub(amy);
        app.clickText(hub, "我的");
        Activity me = app.follow();
        app.clickText(me, "我的投石问路");
        Activity visits = app.follow();
        // An offered row naming the admin; it must vanish once the note is written.
        String row = "+ 点击添加与【" + ada + "】的访谈感受";
        assertTrue(app.waitFor(() -> AppDriver.texts(visits).contains(row), 10000));
        app.tapItem(visits, row);
        Activity write = app.follow();
        // Fourteen characters repeated eight times, 112 in all.
        String note = "了解了团队的分工和日常流程，".repeat(8);
        app.type(write, R.id.postEditText, note);
        app.clickText(write, "保存");
        assertTrue(app.waitFor(write::isFinishing, 10000));
        assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
        app.back(write);
        assertFalse(AppDriver.texts(visits).contains(row));
        leave(visits);
        app.clickText(me, "我的投石问路");
        Activity again = app.follow();   // read again from the server
        // Matches only the first 20 characters, so a row that shows the note cut short still
        // passes.
        assertTrue(app.waitFor(() -> AppDriver.texts(again).stream().anyMatch(t -> t.startsWith(note.substring(0, 20))), 10000));
    }
}
