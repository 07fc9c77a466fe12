/*
 * Drives the personal page of a fresh user with no team under Robolectric: the notes tab with its
 * categories, filter, search, edit, delete and monthly distribution, SMS import, the life wheel
 * and the yearly life plan. Each test calls personalPage to register and sign in, then reaches
 * screens from the notes tab's title pop-up or from the More tab's list through more, which
 * scrolls that list when the item is not shown. tap, longPress and withText find views by text
 * under a given root, the latest pop-up or the latest dialog, and list rows are clicked through
 * their list so its item listeners fire. Screens opened by a click come from app.follow and are
 * closed with finish followed by app.back.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elranex.minioa.ui.JishiSearchActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.ManagerJishiCategoryActivity;
import com.elranex.minioa.ui.PostActivity;
import com.elranex.minioa.ui.SmsActivity;
import com.elranex.minioa.ui.life.LifeActivity;
import com.elranex.minioa.ui.life.LifeListActivity;
import com.elranex.minioa.ui.life.LifeScheduleActivity;
import com.elranex.minioa.ui.person.PersonWheelActivity;
import com.elranex.minioa.ui.person.PersonWheelChartActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;


/** Notes, note categories and SMS import, the life wheel and the yearly life plan, on the personal page. */
@RunWith(RobolectricTestRunner.class)
public class NotesTest {
    /**
     * One driver per test instance; tearDown finishes it after every test.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
    }

    /** A new user, signed in: with no team, the main screen shows the personal page. */
    private Activity personalPage() throws Exception {
        // Called first, since the registration below goes to the server.
        AppDriver.server();
        // The suffix is the nanosecond clock modulo 1000000, e.g. 1234567 gives p234567, so each
        // test gets a new user with no team and an empty page.
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), "p" + System.nanoTime() % 1000000, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        return main;
    }

    /** The personal page's title (the notes tab's menu). */
    private static View title(Activity main) {
        // Looks up R.id.title under the parent of the tab group rather than from the activity's
        // root.
        return ((View) main.findViewById(R.id.main_radio_button_group).getParent()).findViewById(R.id.title);
    }

    private static View popup() {
        PopupWindow p = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no pop-up was shown or the last one was dismissed, so callers can wait for one
        // to appear.
        return p == null || !p.isShowing() ? null : p.getContentView();
    }

    private static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The caller must have shown a dialog first; this returns the view tree of the latest one.
        return d.getWindow().getDecorView();
    }

    /** Taps the shown view with this text (a category with its count, "工作(1)", by its name) under root: a row through its list. */
    private void tap(View root, String text) {
        View v = withText(root, text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on screen");
        }
        // Climbs from the matched text: if a parent is an AdapterView, the row is clicked through
        // it so the list's item listener runs with the row's position and id; otherwise the first
        // clickable ancestor, or the topmost view, gets a plain click.
        while (v.getParent() instanceof View) {
            if (v.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) v.getParent();
                int pos = list.getPositionForView(v);
                list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
                app.idle();
                return;
            }
            if (v.isClickable()) {
                break;
            }
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    /** Long-presses the row of a list that shows this text. */
    private void longPress(View root, String text) {
        View v = withText(root, text);
        // Needs the text to sit inside a ListView row; the climb stops at the row whose parent is
        // the list.
        while (!(v.getParent() instanceof ListView)) {
            v = (View) v.getParent();
        }
        ListView list = (ListView) v.getParent();
        int pos = list.getPositionForView(v);
        // Calls the list's long-click listener directly with the row's position and id, the route
        // a long press would take; the listener must be set.
        list.getOnItemLongClickListener().onItemLongClick(list, v, pos, list.getItemIdAtPosition(pos));
        app.idle();
    }

    /**
     * Depth-first; any view not VISIBLE hides its whole subtree, and a TextView matches on equal
     * text or text starting with the given one plus '(', so 工作 matches 工作(1).
     */
    private static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString();
            if (t.equals(text) || t.startsWith(text + "(")) {
                return v;
            }
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = withText(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The texts the notes tab shows. */
    private static java.util.List<String> notesTab(Activity main) {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (int id : new int[]{R.id.weiboTextView, R.id.titletv}) {
            // All weiboTextView texts come first, then all titletv texts, so the result groups by
            // id rather than by row.
            out.addAll(AppDriver.texts(main.findViewById(R.id.wxjishilayout), id));
        }
        return out;
    }

    /** The page a pager shows. */
    private static View shownPage(ViewGroup pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The shown page is the child whose left edge equals the pager's scroll offset: with
            // pages 1080 wide and scrollX 1080, the second child; none matching fails the test.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i);
            }
        }
        throw new AssertionError("no page shown");
    }

    private Activity more(Activity main, String item) throws Exception {
        app.click(main, R.id.main_tab_more);
        View page = main.findViewById(R.id.viewpager);
        // When the item is not among the loaded rows, the list is found two levels above the 六大领域
        // label and set to its last row, then the item is awaited for up to 2 seconds.
        if (withText(page, item) == null) {                             // further down the list
            ListView list = (ListView) withText(page, "六大领域").getParent().getParent();
            list.setSelection(list.getCount() - 1);
            app.waitFor(() -> withText(page, item) != null, 2000);
        }
        tap(page, item);
        return app.follow();
    }

    /** Writes a note from the notes tab's add button; returns the post screen when it stays (refused). */
    private Activity write(Activity main, String text) throws Exception {
        // The add button opens PostActivity; saving with view_head_btn either finishes it or
        // leaves a 内容不能为空 toast.
        AppDriver.seen(main.findViewById(R.id.wxjishilayout).findViewById(R.id.add_new_style)).performClick();
        app.idle();
        Activity post = app.follow();
        assertEquals(PostActivity.class, post.getClass());
        app.type(post, R.id.postEditText, text);
        app.click(post, R.id.view_head_btn);
        // Waits for either outcome; which one happened is checked just below.
        app.waitFor(() -> post.isFinishing() || "内容不能为空".equals(ShadowToast.getTextOfLatestToast()), 10000);
        // A refused note keeps its screen, which is returned for the caller's checks; null means
        // the note was saved and shows on the tab.
        if (!post.isFinishing()) {
            return post;
        }
        app.back(post);
        app.waitFor(() -> notesTab(main).contains(text), 10000);
        return null;
    }

    @Test
    public void notesInTwoCategoriesAreListedFilteredFoundEditedAndDeleted() throws Exception {
        Activity main = personalPage();
        app.click(main, R.id.main_tab_jishi);
        // The title opens a pop-up menu whose 分类 item leads to the category manager.
        AppDriver.seen(title(main)).performClick();
        app.idle();
        tap(popup(), "分类");
        Activity cats = app.follow();
        assertEquals(ManagerJishiCategoryActivity.class, cats.getClass());
        for (String name : new String[]{"工作", "生活"}) {
            // For each name: the right button opens the input, the name is typed and confirmed,
            // and the list must show it before the next one is added.
            app.click(cats, R.id.view_title_bar_btn_right);
            app.type(cats, R.id.content, name);
            app.click(cats, R.id.confirm_button);
            assertTrue(app.waitFor(() -> AppDriver.texts(cats).contains(name), 5000));
        }
        // finish then back resumes the main screen with its notes tab.
        cats.finish();
        app.back(cats);

        write(main, "开会讨论预算");
        write(main, "周末去爬山");
        longPress(main.findViewById(R.id.wxjishilayout), "开会讨论预算");   // the row's menu: its category
        // The row's menu lists the categories; tapping one files the note, and the tab then shows
        // the category's name.
        tap(popup(), "工作");
        app.waitFor(() -> notesTab(main).contains("工作"), 5000);
        longPress(main.findViewById(R.id.wxjishilayout), "周末去爬山");
        tap(popup(), "生活");
        // Both categories now show with their notes in the tab.
        assertTrue(app.waitFor(() -> notesTab(main).containsAll(java.util.List.of("工作", "开会讨论预算", "生活", "周末去爬山")), 5000));

        AppDriver.seen(title(main)).performClick();                                    // filter: 工作
        app.waitFor(() -> popup() != null && withText(popup(), "工作") != null, 5000);
        // Picking a category in the title pop-up filters the tab to that category's notes only.
        tap(popup(), "工作");
        assertTrue(app.waitFor(() -> notesTab(main).equals(java.util.List.of("开会讨论预算")), 5000));

        AppDriver.seen(title(main)).performClick();                                    // search by a word
        app.idle();
        tap(popup(), "搜索");
        Activity search = app.follow();
        assertEquals(JishiSearchActivity.class, search.getClass());
        // The search screen shows its field in a pop-up, which is awaited before typing.
        app.waitFor(() -> popup() != null && popup().findViewById(R.id.searchEdit) != null, 5000);
        ((TextView) popup().findViewById(R.id.searchEdit)).setText("爬山");
        AppDriver.seen(popup().findViewById(R.id.search)).performClick();
        // The result line counts matches: one note holds 爬山, so it reads 找到1条.
        assertTrue(app.waitFor(() -> AppDriver.texts(search).contains("爬山，找到1条"), 5000));
        assertTrue(AppDriver.texts(search).contains("周末去爬山"));
        assertFalse(AppDriver.texts(search).contains("开会讨论预算"));
        search.finish();
        app.back(search);

        tap(main.findViewById(R.id.wxjishilayout), "开会讨论预算");     // edit: the note's page, its edit button
        Activity detail = app.follow();
        app.click(detail, R.id.weibo_daily_detail_edit_layout);
        Activity edit = app.follow();
        app.type(edit, R.id.postEditText, "开会讨论明年预算");
        app.click(edit, R.id.view_head_btn);
        app.waitFor(edit::isFinishing, 10000);
        app.back(edit);
        detail.finish();
        app.back(detail);
        // The tab is still filtered to 工作, so only the edited note shows.
        assertTrue(app.waitFor(() -> notesTab(main).equals(java.util.List.of("开会讨论明年预算")), 5000));

        AppDriver.seen(title(main)).performClick();                                    // all notes, then delete one
        app.idle();
        // 全部日记 lifts the filter so the other note shows again and can be deleted.
        tap(popup(), "全部日记");
        app.waitFor(() -> notesTab(main).contains("周末去爬山"), 5000);
        longPress(main.findViewById(R.id.wxjishilayout), "周末去爬山");
        tap(popup(), "删除");
        tap(popup(), "删除");                                            // 确定删除该条日记？
        assertTrue(app.waitFor(() -> !notesTab(main).contains("周末去爬山"), 5000));
        assertTrue(notesTab(main).contains("开会讨论明年预算"));
    }

    /** The device's messages, as the SMS screen queries them (content://sms/inbox and sent). */
    public static class Messages extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{"_id", "address", "person", "body", "date", "type", "thread_id"});
            if (uri.getPath().equals("/inbox")) {
                c.addRow(new Object[]{"7", "10086", null, "您的话费余额为50元", String.valueOf(System.currentTimeMillis()), "1", "3"});
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Writes change nothing: insert gives null and delete and update report no rows.
         */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void anImportedMessageBecomesANote() throws Exception {
        ShadowContentResolver.registerProviderInternal("sms", new Messages());
        Activity main = personalPage();
        // more scrolls the More list down to 短信 when it is not yet shown.
        Activity sms = more(main, "短信");
        assertEquals(SmsActivity.class, sms.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(sms).contains("您的话费余额为50元"), 5000));
        // Tapping the message opens a dialog whose 确定 copies it as a note.
        tap(sms.findViewById(R.id.pager), "您的话费余额为50元");
        tap(dialog(), "确定");                                          // 复制为记事
        assertTrue(app.waitFor(() -> AppDriver.texts(sms).contains("保存成功"), 5000));
        sms.finish();
        app.back(sms);
        app.click(main, R.id.main_tab_jishi);
        // The note holds the sender in 【】, a space, then the message body.
        assertTrue(app.waitFor(() -> notesTab(main).contains("【10086】 您的话费余额为50元"), 5000));
    }

    @Test
    public void theLifeWheelKeepsWhatEachAreaIsGivenAndOpensItsChart() throws Exception {
        Activity main = personalPage();
        Activity wheel = more(main, "六大领域");
        assertEquals(PersonWheelActivity.class, wheel.getClass());
        android.support.v4.view.ViewPager pager = wheel.findViewById(R.id.pager);
        String[] goals = {"每天跑步五公里", "每月读两本书"};
        for (int i = 0; i < goals.length; i++) {
            pager.setCurrentItem(i + 1, false);                          // 身体健康, then 社交文化
            // setCurrentItem without smoothing moves at once, but the page's content is still
            // awaited before its empty-text prompt is tapped.
            app.waitFor(() -> withText(shownPage(pager), "点击添加，尽量不留白") != null, 5000);
            tap(shownPage(pager), "点击添加，尽量不留白");
            Activity area = app.follow();
            app.type(area, R.id.postEditText, goals[i]);
            app.click(area, R.id.view_head_btn);
            app.back(area);
            assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 5000));
            // Reset so the next area's wait cannot pass on this toast.
            ShadowToast.reset();
        }
        // The right button opens the chart screen.
        app.click(wheel, R.id.rightbtn);
        assertEquals(PersonWheelChartActivity.class, app.follow().getClass());

        wheel.finish();                                                  // again: each area keeps its text
        Activity again = more(main, "六大领域");
        android.support.v4.view.ViewPager pager2 = again.findViewById(R.id.pager);
        for (int i = 0; i < goals.length; i++) {
            String goal = goals[i];
            pager2.setCurrentItem(i + 1, false);
            // Each page of the new wheel must show the goal typed for it.
            assertTrue(app.waitFor(() -> withText(shownPage(pager2), goal) != null, 5000));
        }
    }

    @Test
    public void anAreasEmptyHabitRowOpensNoHabitScreen() throws Exception {
        Activity main = personalPage();
        Activity wheel = more(main, "六大领域");
        android.support.v4.view.ViewPager pager = wheel.findViewById(R.id.pager);
        pager.setCurrentItem(1, false);                                  // 身体健康: no habits linked yet
        assertTrue(app.waitFor(() -> withText(shownPage(pager), "点击添加，尽量不留白") != null, 5000));
        // Waits for the app's background work so the area's list is complete before its rows are
        // read.
        app.waitFor(AppDriver::appThreadsDone, 5000);
        ListView list = shownPage(pager).findViewById(R.id.listview);
        View row = AppDriver.seen(list.getChildAt(1));                    // the row under the area's text: its habits, none
        list.performItemClick(row, 1, list.getItemIdAtPosition(1));
        app.idle();
        assertEquals(null, app.follow());                                // a habit screen with no habit could not show
        assertFalse(wheel.isFinishing());
    }

    @Test
    public void theDistributionCountsTheNotesOfEachMonth() throws Exception {
        Activity main = personalPage();
        app.click(main, R.id.main_tab_jishi);
        write(main, "第一篇");
        write(main, "第二篇");
        AppDriver.seen(title(main)).performClick();
        app.idle();
        tap(popup(), "分布");
        Activity dist = app.follow();
        Calendar now = Calendar.getInstance();
        // Expected texts: the year with 年 and its count, then the month with 月 and its count;
        // Calendar.MONTH counts from 0, so in the sixth month it is 5 and the row reads 6月.
        java.util.List<String> rows = java.util.List.of(now.get(Calendar.YEAR) + "年", "2", (now.get(Calendar.MONTH) + 1) + "月", "2");
        assertTrue(app.waitFor(() -> {                                  // the rows under the title row and the column's head
            java.util.List<String> seen = AppDriver.texts(dist);
            // The four texts right after the column head 日记数量 must equal rows; a missing head
            // gives indexOf -1, so first is 0 and the first > 0 check fails.
            int first = seen.indexOf("日记数量") + 1;
            return first > 0 && seen.size() >= first + 4 && seen.subList(first, first + 4).equals(rows);
        }, 5000));
    }

    @Test
    public void aLifePlanEntryIsSavedAndListedForEachYearItRuns() throws Exception {
        Activity main = personalPage();
        Activity life = more(main, "每年有纪念");
        assertEquals(LifeActivity.class, life.getClass());
        // The grid is ready once 1980 shows.
        app.waitFor(() -> AppDriver.texts(life).contains("1980"), 5000);
        java.util.List<String> years = new java.util.ArrayList<>();
        // Only four-digit texts are taken as years, in the order shown; the last two are the
        // grid's last two years.
        AppDriver.texts(life).stream().filter(t -> t.matches("\\d{4}")).forEach(years::add);
        String year = years.get(years.size() - 2);                      // the grid's last two years shown
        String next = years.get(years.size() - 1);
        tap(life.findViewById(R.id.gridview), year);
        Activity add = app.follow();
        assertEquals(LifeScheduleActivity.class, add.getClass());
        app.type(add, R.id.postEditText, "读研究生");
        app.click(add, R.id.checkBox3);                                 // 2 years (box 1 is half a year)
        app.click(add, R.id.view_head_btn);
        app.waitFor(add::isFinishing, 10000);
        app.back(add);
        assertTrue(app.waitFor(() -> AppDriver.texts(life).contains("读研究生"), 5000));
        // A two-year entry must show both in its start year's list and in the next year's.
        for (String y : new String[]{year, next}) {
            tap(life.findViewById(R.id.gridview), y);
            Activity list = app.follow();
            assertEquals(LifeListActivity.class, list.getClass());
            // Each list shows its year with 年 and the entry.
            assertTrue(app.waitFor(() -> AppDriver.texts(list).contains(y + "年") && AppDriver.texts(list).contains("读研究生"), 5000));
            list.finish();
            app.back(list);
        }
    }

    @Test
    public void aNoteWithNoTextIsRefusedByTheScreen() throws Exception {
        Activity main = personalPage();
        app.click(main, R.id.main_tab_jishi);
        // An empty note makes write return the open post screen instead of null.
        Activity post = write(main, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(post.isFinishing());
        // Nothing was saved, so the tab shows no texts.
        assertTrue(notesTab(main).isEmpty());
    }
}
