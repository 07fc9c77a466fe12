/*
 * Drives the personal schedule screens under Robolectric through one AppDriver per test. Each test
 * calls AppDriver.server(), registers or signs in a user, and opens the calendar tab. It then
 * adds, edits, deletes, shares, searches or repeats entries by tapping cells, list rows and pop-up
 * items, and checks what the calendar cells, day lists, widget list and logs show. The static
 * helpers find views by walking the view tree, so nothing depends on fixed child positions. Each
 * step that opens an activity must be followed by app.follow(), and results are read through
 * waitFor, because the app's server replies arrive on other threads.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.appwidget.PersonSchduleAppWidget;
import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.ui.ChooseSearchUserActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.LoopDaysActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.PlanListActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.ScheduleActivity;
import com.elranex.minioa.ui.SearchSchduleActivity;
import com.elranex.minioa.ui.person.EditQiPanCGActivity;
import com.elranex.minioa.ui.person.QiPanCGActivity;
import com.elranex.minioa.util.DateUtil;
import com.elranex.minioa.widget.PlanListLinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.function.Supplier;

/** The personal schedule, its calendar and monthly expectations, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets its own driver, and
     * tearDown closes only that test's activities.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        // Runs after every test, including failed ones, so a test that stops early does not leave
        // screens for the next one.
        app.finish();
    }

    /** A new user, signed in: the main screen shows the personal page; its schedule tab is opened. */
    private Activity scheduleTab() throws Exception {
        AppDriver.server();
        // The user name is the prefix plus the remainder of nanoTime modulo 100000, at most five
        // digits, so repeated runs against the same server normally get a name not yet registered.
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)),
                "sched" + System.nanoTime() % 100000, "secret1");
        // Registration must end on the main screen, because the tab click below is made on this
        // activity.
        assertEquals(MainActivity.class, main.getClass());
        app.click(main, R.id.main_tab_richen);
        Calendar today = Calendar.getInstance();
        // the month's cells take taps once its data has loaded
        assertTrue(app.waitFor(() -> cell(main, today) != null && cell(main, today).hasOnClickListeners(), 10000));
        return main;
    }

    /** The calendar's cell of a day, on the page of that day's month; null until that page shows. */
    private static View cell(Activity main, Calendar day) {
        // Calendar months are zero-based, hence the +1. The label is unpadded, so the seventh day
        // of the fourth month ends in "-4-7". It must match the content description the app gives
        // each date view.
        String label = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        // Each month page has the id rililayout and carries its month as a Calendar tag. A
        // ViewPager keeps neighbouring pages in the tree, so isShown and the month field pick the
        // visible page. Only the month field is compared, not the year.
        for (View page : views(main.getWindow().getDecorView(), R.id.rililayout)) {
            Calendar month = (Calendar) page.getTag();
            if (page.isShown() && month != null && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                for (View date : views(page, R.id.date)) {
                    if (label.equals(date.getContentDescription())) {
                        // The cell is the date view's parent, which also holds the contentlayout
                        // that entries() reads.
                        return (View) date.getParent();
                    }
                }
            }
        }
        // Null while the month page is not yet shown, or when the day is on another page. Callers
        // poll for it with waitFor.
        return null;
    }

    /** The texts of the entries a calendar cell shows. */
    private static List<String> entries(View cell) {
        // Each child of contentlayout is cast to TextView. Blank texts are dropped, so the list
        // holds only the entries written for that day.
        List<String> out = new ArrayList<>();
        ViewGroup content = cell.findViewById(R.id.contentlayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            String t = ((TextView) content.getChildAt(i)).getText().toString();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    /** The views with this id under root; all of them for View.NO_ID. */
    private static List<View> views(View root, int id) {
        // Depth-first walk that puts a view before its children. Callers take the first match, so
        // for nested candidates the outermost one wins. With View.NO_ID every view in the tree is
        // returned.
        List<View> out = new ArrayList<>();
        if (root.getId() == id || id == View.NO_ID) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The page of the day list (PlanListActivity) that shows a day; the whole screen until it is made. */
    private static View dayPage(Activity plan, Calendar day) {
        // Looks for the PlanListLinearLayout whose planDate is zero days from the given day. The
        // pager builds these pages lazily, so the day may not exist yet.
        for (View v : views(plan.getWindow().getDecorView(), View.NO_ID)) {
            if (v instanceof PlanListLinearLayout && ((PlanListLinearLayout) v).planDate != null
                    && DateUtil.differenceDates(((PlanListLinearLayout) v).planDate, day.getTime(), false) == 0) {
                return v;
            }
        }
        // Falling back to the whole screen lets tapRow still search everything, while dayRows can
        // tell by type that no page for the day exists.
        return plan.getWindow().getDecorView();
    }

    /** The rows of the day list (PlanListActivity) of a day. */
    private static List<String> dayRows(Activity plan, Calendar day) {
        View page = dayPage(plan, day);
        // The fallback decor view yields an empty list, so a waitFor on the rows keeps polling
        // instead of reading another day's rows.
        return page instanceof PlanListLinearLayout ? AppDriver.texts(page, R.id.planlistTextView) : new ArrayList<>();
    }

    /** Taps the row of a list under root that shows this text. */
    private void tapRow(View root, String text) {
        for (View v : views(root, View.NO_ID)) {
            if (!(v instanceof ListView) || !v.isShown()) {
                continue;
            }
            // Hidden lists were skipped above, so lists on off-screen pager pages or behind the
            // current screen are never tapped.
            ListView list = (ListView) v;
            for (int i = 0; i < list.getCount(); i++) {
                // Each row is built fresh from the adapter instead of read from the list's
                // children. This finds rows even when the list has not been laid out or the row is
                // scrolled away.
                View row = list.getAdapter().getView(i, null, list);
                for (View t : views(row, View.NO_ID)) {
                    if (t instanceof TextView && text.equals(((TextView) t).getText().toString())) {
                        // performItemClick with the row, its position and its id fires the list's
                        // OnItemClickListener, which is what opens the app's pop-up menus.
                        list.performItemClick(row, i, list.getItemIdAtPosition(i));
                        // Idling the main looper lets what the click posted, such as showing a
                        // pop-up or starting an activity, happen before the next step reads it.
                        app.idle();
                        return;
                    }
                }
            }
        }
        // Fails the test with the missing text, so a wrong label shows at once instead of as a
        // later time-out.
        throw new AssertionError("no row " + text);
    }

    /** Taps the item with this text (or the row holding it) in the pop-up the screen shows last. */
    private void tapInPopup(String text) {
        // The pop-up is the latest PopupWindow Robolectric recorded for the application, so the
        // caller must tap only after the pop-up was shown.
        View content = shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        // The content is measured 480 wide exactly and at most 800 high. Without a measure and
        // layout, a ListView in the pop-up has no row views to search.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
        content.layout(0, 0, 480, content.getMeasuredHeight());   // a list in it makes its rows
        for (View v : views(content, View.NO_ID)) {
            if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                // Climbs from the matching text to the nearest ancestor with a click listener,
                // which is where the app attaches the action when the text view itself has none.
                while (!v.hasOnClickListeners() && v.getParent() instanceof View) {
                    v = (View) v.getParent();
                }
                AppDriver.seen(v).performClick();
                app.idle();
                return;
            }
        }
        throw new AssertionError("no " + text + " in the pop-up");
    }

    /** Writes a schedule entry on the edit screen the app just opened, saves it and goes back. */
    private void writeEntry(String text) throws Exception {
        // follow returns the activity the app started last, so this must come right after the tap
        // that opens the edit screen.
        Activity edit = app.follow();
        assertEquals(ScheduleActivity.class, edit.getClass());
        app.type(edit, R.id.postEditText, text);
        app.click(edit, R.id.view_head_btn);
        // Waiting until the edit screen finishes means the save went through before the caller
        // looks at the calendar or list.
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
    }

    @Test
    public void entriesAddedEditedAndDeletedShowInTheCalendarAndTheDayList() throws Exception {
        Activity main = scheduleTab();
        // tomorrow and nextWeek come from Calendar.add, which rolls into the next month or year.
        // Adding 7 days to the 28th of a 30-day month gives the 5th of the next month, which is
        // why month comparisons below decide what can be checked on the current page.
        Calendar today = Calendar.getInstance();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);

        AppDriver.seen(cell(main, today)).performClick();                     // an empty day: the edit screen
        writeEntry("开会");
        // The calendar cell only gains the entry once the month's data reloads after the save,
        // hence the polling.
        assertTrue(app.waitFor(() -> entries(cell(main, today)).contains("开会"), 10000));

        AppDriver.seen(cell(main, today)).performClick();                     // a day with entries: its list
        Activity plan = app.follow();
        assertEquals(PlanListActivity.class, plan.getClass());
        assertTrue(app.waitFor(() -> dayRows(plan, today).contains("开会"), 10000));
        app.click(plan, R.id.view_head_edit);                 // add
        writeEntry("写周报");
        // Checked without polling: writeEntry has already waited for the save, and the new entry
        // must come after the earlier one.
        assertEquals(Arrays.asList("开会", "写周报"), dayRows(plan, today));

        ViewPager days = AppDriver.find(plan, R.id.planListViewPager);
        // Moving the day pager one page forward shows tomorrow, the day used by dayPage(plan,
        // tomorrow) below.
        days.setCurrentItem(days.getCurrentItem() + 1);        // the next day
        app.idle();
        app.click(plan, R.id.view_head_edit);
        writeEntry("出差");
        tapRow(dayPage(plan, tomorrow), "出差");
        tapInPopup("连续多天");
        Activity loop = app.follow();
        assertEquals(LoopDaysActivity.class, loop.getClass());
        GridView grid = AppDriver.find(loop, R.id.listview);
        // The grid is clicked with a null view at position and id 6, the seventh item.
        grid.performItemClick(null, 6, 6);                    // 7天: to the same day next week
        app.back(loop);
        // The toast after leaving the loop screen confirms the repeat was saved before the list is
        // left.
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        days.setCurrentItem(days.getCurrentItem() - 1);
        app.idle();
        plan.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        app.back(plan);

        assertTrue(app.waitFor(() -> entries(cell(main, today)).containsAll(Arrays.asList("开会", "写周报")), 10000));
        // Tomorrow's cell only exists on the current month page, so it is checked only when
        // tomorrow falls in the same month.
        if (tomorrow.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
            assertTrue(app.waitFor(() -> entries(cell(main, tomorrow)).contains("出差"), 10000));
        }
        if (nextWeek.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            // When next week is in the following month, the month pager is moved one page on so
            // its cell can be found.
            ViewPager months = AppDriver.find(main, R.id.monthViewPager);
            months.setCurrentItem(months.getCurrentItem() + 1);
            assertTrue(app.waitFor(() -> cell(main, nextWeek) != null, 10000));
        }
        // A day that already holds entries opens its day list instead of the edit screen.
        AppDriver.seen(cell(main, nextWeek)).performClick();                  // marked: it opens the day's list
        Activity week = app.follow();
        assertEquals(PlanListActivity.class, week.getClass());
        assertTrue(app.waitFor(() -> dayRows(week, nextWeek).equals(Arrays.asList("出差")), 10000));
        week.finish();
        app.back(week);

        // The today button is needed only if the month pager was moved away above.
        if (nextWeek.get(Calendar.MONTH) != today.get(Calendar.MONTH)) {
            app.click(main, R.id.gotoday);
        }
        assertTrue(app.waitFor(() -> cell(main, today) != null, 10000));
        AppDriver.seen(cell(main, today)).performClick();
        Activity list = app.follow();
        // Both entries must be listed before a row is tapped, or tapRow could fail on a list still
        // loading.
        assertTrue(app.waitFor(() -> dayRows(list, today).size() == 2, 10000));
        tapRow(dayPage(list, today), "开会");
        tapInPopup("编辑日程");
        Activity edit = app.follow();
        // The edit screen must open with the entry's current text before it is replaced.
        assertEquals("开会", ((TextView) AppDriver.find(edit, R.id.postEditText)).getText().toString());
        app.type(edit, R.id.postEditText, "开周会");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        tapRow(dayPage(list, today), "写周报");
        tapInPopup("删除日程");
        // Deleting takes two pop-up taps, the second confirming, each read from the latest pop-up.
        tapInPopup("确定删除");
        // After the edit and the delete, exactly one row remains, carrying the edited text.
        assertTrue(app.waitFor(() -> dayRows(list, today).equals(Arrays.asList("开周会")), 10000));
    }

    @Test
    public void aPlanWithAnApostropheOpensInItsEditor() throws Exception {
        AppDriver.server();
        String name = "pln" + System.nanoTime() % 100000;
        // Creates a team for the new account through the server API. calendar() waits for the team
        // page, which a user without a team would not reach.
        AppDriver.call("teams/createex.json", "access_token", AppDriver.account(name), "teamname", "计划组");
        calendar(app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), name, "secret1"));
        Calendar today = Calendar.getInstance();
        // The extras open the day list in plan mode for the signed-in user's own uid, dated today
        // in the app's display format.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), PlanListActivity.class)   // as the daily page's 写计划
                .putExtra("type", "plan").putExtra("ismyself", true)
                .putExtra("uid", UIHelper.getUsersInfoUtil().getUserInfo().uid)
                .putExtra("date", DateUtil.formatDate("yyyy年MM月dd日", new Date()));
        Activity plan = app.start(PlanListActivity.class, open);
        app.click(plan, R.id.view_head_edit);                 // add
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        app.type(post, R.id.postEditText, "给Tom's团队发报价");
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 10000));
        app.back(post);
        // The text with an apostrophe must come back from the server and show as a row.
        assertTrue(app.waitFor(() -> dayRows(plan, today).contains("给Tom's团队发报价"), 10000));
        tapRow(dayPage(plan, today), "给Tom's团队发报价");
        tapInPopup("编辑计划");
        Activity edit = app.follow();
        // The editor must receive the full text, apostrophe included, unchanged.
        assertEquals("给Tom's团队发报价", ((TextView) AppDriver.find(edit, R.id.postEditText)).getText().toString());
    }

    @Test
    public void theSearchFindsAnEntryByAWordItsYearlyReminderListsItAndAnEmptyEntryIsRefused() throws Exception {
        Activity main = scheduleTab();
        Calendar today = Calendar.getInstance();
        AppDriver.seen(cell(main, today)).performClick();
        Activity edit = app.follow();
        // Saving with an empty text box must be refused.
        app.click(edit, R.id.view_head_btn);                  // nothing written
        // The refusal is a toast, read at once because no server call is involved.
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());                       // it stays, nothing sent
        app.type(edit, R.id.postEditText, "去机场接客户");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);

        app.click(main, R.id.rightBtn1);                      // 管理
        tapInPopup("查　　找");
        Activity search = app.follow();
        assertEquals(SearchSchduleActivity.class, search.getClass());
        // The supplier reads the latest pop-up on each call. The search box appears after a delay,
        // so a view captured earlier could belong to another pop-up.
        Supplier<View> box = () -> shadowOf(
                RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertTrue(app.waitFor(() -> box.get().findViewById(R.id.searchEdit) != null, 5000));   // it opens a moment later
        ((TextView) box.get().findViewById(R.id.searchEdit)).setText("机场");
        AppDriver.seen(box.get().findViewById(R.id.search)).performClick();
        app.idle();
        assertTrue(app.waitFor(() -> AppDriver.texts(search.getWindow().getDecorView(), R.id.planlistTextView)
                .equals(Arrays.asList("去机场接客户")), 10000));

        // The search result row is tapped directly on the search screen's whole window.
        tapRow(search.getWindow().getDecorView(), "去机场接客户");    // a yearly reminder: it repeats every year
        tapInPopup("每年提醒");
        // The repeat choice needs a confirming tap in a second pop-up.
        tapInPopup("确定");
        // Once made yearly, the row's day text becomes today's month and day in the app's format.
        assertTrue(app.waitFor(() -> AppDriver.texts(search.getWindow().getDecorView(), R.id.planlistDayNumberText)
                .equals(Arrays.asList(DateUtil.formatDate("MM月dd日", new Date()))), 10000));
        search.finish();
        app.back(search);
        app.click(main, R.id.rightBtn1);
        tapInPopup("每年循环");
        Activity yearly = app.follow();
        // The yearly list must report one repeating entry for this user.
        assertTrue(app.waitFor(() -> AppDriver.texts(yearly).contains("循环日程-1条"), 10000));
    }

    /** The view with this id on the calendar's page of today's month. */
    private static View onThisMonth(Activity main, int id) {
        Calendar today = Calendar.getInstance();
        for (View page : views(main.getWindow().getDecorView(), R.id.rililayout)) {
            Calendar month = (Calendar) page.getTag();
            if (month != null && month.get(Calendar.MONTH) == today.get(Calendar.MONTH)) {
                View v = page;
                while (v.findViewById(id) == null) {
                    v = (View) v.getParent();
                }
                return v.findViewById(id);
            }
        }
        return null;
    }

    @Test
    public void aMonthlyExpectationShowsOnItsMonth() throws Exception {
        Activity main = scheduleTab();
        // Polls until the header shows the placeholder text the app uses before an expectation is
        // written.
        assertTrue(app.waitFor(() -> "点击添加期盼".equals(((TextView) onThisMonth(main, R.id.itemheader)).getText().toString()), 10000));
        AppDriver.seen(onThisMonth(main, R.id.itemheaderview)).performClick();
        Activity edit = app.follow();
        assertEquals(EditQiPanCGActivity.class, edit.getClass());
        app.type(edit, R.id.postEditText, "读完三本书");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        // The header is reread through onThisMonth on each poll, because the month page can be
        // rebuilt after the save.
        assertTrue(app.waitFor(() -> ((TextView) onThisMonth(main, R.id.itemheader)).getText().toString().contains("读完三本书"), 10000));

        app.click(main, R.id.main_tab_more);                  // and in the list of expectations and results
        // The more tab lists the records screen as a row with this label.
        tapRow(main.getWindow().getDecorView(), "月期盼.月成果");
        Activity records = app.follow();
        assertEquals(QiPanCGActivity.class, records.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(records).contains("读完三本书"), 10000));
    }

    @Test
    public void theWidgetsAddButtonOpensTheEditScreenForToday() throws Exception {
        Activity main = scheduleTab();
        Context c = RuntimeEnvironment.getApplication();
        // An explicit class makes the broadcast go only to the widget provider, as a tap on the
        // widget's add button would.
        c.sendBroadcast(new Intent(PersonSchduleAppWidget.APPWIDGET_ADD).setClass(c, PersonSchduleAppWidget.class));
        app.idle();
        Activity edit = app.follow();
        assertEquals(ScheduleActivity.class, edit.getClass());
        // The edit screen's title must be today's date in the app's display format, showing the
        // widget opened it for today.
        assertEquals(DateUtil.formatDate("yyyy年MM月dd日", new Date()),
                ((TextView) AppDriver.find(edit, R.id.view_head_title)).getText().toString());
        app.type(edit, R.id.postEditText, "交电费");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);

        ViewPager months = AppDriver.find(main, R.id.monthViewPager);
        // Moving to another month and back with the today button makes the calendar show today's
        // month again, so the new entry must appear there after the reload.
        months.setCurrentItem(months.getCurrentItem() + 1);   // another month, then back to today's
        app.idle();
        app.click(main, R.id.gotoday);
        assertTrue(app.waitFor(() -> cell(main, Calendar.getInstance()) != null
                && entries(cell(main, Calendar.getInstance())).contains("交电费"), 10000));
    }

    @Test
    public void theWidgetsListShowsTodaysEntryOnceTheDailyPageHasLoadedIt() throws Exception {
        AppDriver.server();
        String name = "wid" + System.nanoTime() % 100000;
        // Registers and gets a token straight from the server's endpoints, with the same password
        // grant, app key and secret the app uses, so the entry below exists before the app signs
        // in.
        AppDriver.post("register/create.json", "username=" + name + "&password=secret1");
        String token = com.google.gson.JsonParser.parseString(AppDriver.post("oauth2/access_token",
                "grant_type=password&username=" + name + "&password=secret1&client_id="
                        + com.elranex.minioa.dao.common.Config.getAppKey() + "&client_secret="
                        + com.elranex.minioa.dao.common.Config.getAppSecret())).getAsJsonObject().get("access_token").getAsString();
        AppDriver.post("teams/createex.json", "teamname=日程组&access_token=" + token);
        // today's entry, written on the phone (the tests above write entries through the app)
        AppDriver.post("person/insertschedule.json", "content=交周报&eventdate="
                + DateUtil.formatDate("yyyy-MM-dd", new Date()) + "&access_token=" + token);
        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), name, "secret1");
        View page = main.getWindow().getDecorView();
        // Waits for the team page to name the team before switching tabs.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.groupName).contains("日程组"), 10000));
        app.click(main, R.id.main_tab_daily);
        // The widget list reads what the daily page loaded, so the classic page must be opened and
        // allowed to finish loading.
        AppDriver.seen(main.findViewById(R.id.classicBtn)).performClick();      // the classic daily page keeps the team's day
        app.idle();
        // The wait's result is not asserted. It only gives the app's worker threads time to
        // finish.
        app.waitFor(AppDriver::appThreadsDone, 10000);

        // Robolectric creates the widget's list service directly, and the factory is taken from it
        // with an empty intent.
        android.widget.RemoteViewsService.RemoteViewsFactory list = org.robolectric.Robolectric
                .setupService(com.elranex.minioa.appwidget.PersonSchduleAppWidgetListService.class)
                .onGetViewFactory(new Intent());
        // onDataSetChanged loads the rows, as the widget host would ask before reading the count.
        list.onDataSetChanged();
        assertEquals(1, list.getCount());
        // Applying the RemoteViews inflates the row into a FrameLayout parent so its TextView can
        // be read.
        View row = list.getViewAt(0).apply(RuntimeEnvironment.getApplication(), new android.widget.FrameLayout(RuntimeEnvironment.getApplication()));
        assertEquals("交周报", ((TextView) row.findViewById(R.id.content)).getText().toString());
    }

    @Test
    public void anEntrySharedWithATeamMateFoundByNameShowsInHerCalendarAndInTheSharersLog() throws Exception {
        AppDriver.server();
        // One suffix is shared by both user names and the team name, so the accounts and team of
        // one run belong together.
        String n = String.valueOf(System.nanoTime() % 100000);
        String sharer = "shr" + n;
        String mate = "mate" + n;
        // The sharer creates the team and its number lets the mate join, so both are in one team
        // before the app signs in.
        String number = AppDriver.call("teams/createex.json", "access_token", AppDriver.account(sharer),
                "teamname", "共享组" + n).get("teamnumber").getAsString();
        AppDriver.call("teams/join.json", "access_token", AppDriver.account(mate), "teamnumber", number);
        Calendar today = Calendar.getInstance();
        Activity main = calendar(app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), sharer, "secret1"));
        AppDriver.seen(cell(main, today)).performClick();
        writeEntry("项目评审");
        assertTrue(app.waitFor(() -> entries(cell(main, today)).contains("项目评审"), 10000));
        AppDriver.seen(cell(main, today)).performClick();
        Activity plan = app.follow();
        assertTrue(app.waitFor(() -> dayRows(plan, today).contains("项目评审"), 10000));

        tapRow(dayPage(plan, today), "项目评审");
        tapInPopup("共享日程");
        Activity left = app.follow();                          // the chooser, left by its back arrow: a new phone has no picks saved
        assertEquals(ChooseSearchUserActivity.class, left.getClass());
        // Leaving the chooser by its back arrow must close it without sharing.
        app.click(left, R.id.view_title_bar_back);
        assertTrue(left.isFinishing());
        app.back(left);

        tapRow(dayPage(plan, today), "项目评审");
        tapInPopup("共享日程");
        Activity choose = app.follow();
        // The mate is picked by name in the chooser the second share opened.
        app.pickInChooser(choose, mate);
        assertTrue(app.waitFor(() -> "共享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        plan.finish();
        app.back(plan);

        app.click(main, R.id.rightBtn1);                      // 管理 → 共享日程: the share log
        tapInPopup("共享日程");
        Activity log = app.follow();
        // The log's line for the entry is today's yyyy-MM-dd, a full-width colon and the entry
        // text.
        assertTrue(app.waitFor(() -> AppDriver.texts(log).contains(DateUtil.formatDate("yyyy-MM-dd", new Date()) + "：项目评审"), 10000));
        // Another line must end with the share to the mate's name in square brackets.
        assertTrue(AppDriver.texts(log).stream().anyMatch(t -> t.endsWith("：将日程共享给[" + mate + "]")));
        log.finish();
        app.back(log);

        // After signing out, the mate signs in and opens her own calendar, where the shared entry
        // must appear on today's cell.
        Activity mates = calendar(app.login(app.signOut(main), mate, "secret1"));
        assertTrue(app.waitFor(() -> entries(cell(mates, today)).contains("项目评审"), 10000));
    }

    /** Swipes the pager by dx as a finger would: down, a few moves, up. */
    private void swipe(ViewPager pager, int dx) {
        // The swipe starts 10 px from the edge it moves away from. With a width of 480 and dx of
        // -360, the finger goes down at x 470, moves in five steps of -72 to 110, and lifts there.
        int y = pager.getHeight() / 2, x = dx < 0 ? pager.getWidth() - 10 : 10;
        long t = android.os.SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 5; i++) {
            // Events are spaced 100 ms apart, so the pager's velocity tracker sees a real drag
            // speed.
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, x + dx * i / 5, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 600, MotionEvent.ACTION_UP, x + dx, y, 0));
        View window = pager.getRootView();
        android.graphics.Canvas screen = new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
                window.getWidth(), window.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
        // Fifty 20 ms steps advance the main looper by one second. Each is drawn to a
        // bitmap-backed canvas, because drawing is what runs the pager's settle scroll to its
        // final page.
        for (int i = 0; i < 50; i++) {                          // the screen's frames, as the pager settles
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            window.draw(screen);
        }
    }

    @Test
    public void theDatePickersMonthStaysPutWhenADragSnapsBackAfterASwipe() throws Exception {
        Activity main = scheduleTab();
        AppDriver.seen(cell(main, Calendar.getInstance())).performClick();
        Activity edit = app.follow();
        app.click(edit, R.id.view_head_title);                // the date picker
        TextView header = AppDriver.find(edit, R.id.yearText);
        // The date picker's month pager is the first child of contentLayout.
        ViewPager months = (ViewPager) AppDriver.seen(((ViewGroup) AppDriver.find(edit, R.id.contentLayout)).getChildAt(0));
        Calendar next = Calendar.getInstance();
        next.add(Calendar.MONTH, 1);
        // Three quarters of the width is far enough to move to the next month, whose year and
        // month the header must show.
        swipe(months, -months.getWidth() * 3 / 4);              // to the next month
        assertEquals(DateUtil.formatDate("yyyy年MM月", next.getTime()), header.getText().toString());
        // A fifth of the width is too short to turn the page, so the header must still show the
        // next month.
        swipe(months, -months.getWidth() / 5);                  // a short drag: it snaps back
        assertEquals(DateUtil.formatDate("yyyy年MM月", next.getTime()), header.getText().toString());
    }

    /** From the team page the user signed in to, the personal page (the left menu's avatar) and its calendar. */
    private Activity calendar(Activity main) {
        assertEquals(MainActivity.class, main.getClass());
        // A non-empty team name shows the team page has loaded before the left menu is used.
        assertTrue(app.waitFor(() -> !AppDriver.texts(main.getWindow().getDecorView(), R.id.groupName).isEmpty(), 10000));
        // The avatar in the left menu opens the personal page, which holds the calendar tab.
        app.tapInLeftMenu(main, R.id.avastarImg);
        app.click(main, R.id.main_tab_richen);
        Calendar today = Calendar.getInstance();
        // Returns only once today's cell takes taps, as scheduleTab does.
        assertTrue(app.waitFor(() -> cell(main, today) != null && cell(main, today).hasOnClickListeners(), 10000));
        return main;
    }
}
