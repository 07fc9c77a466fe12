package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.dao.httprequests.AccessToken;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.rwx.CheckTodoShare2Activity;
import com.elranex.minioa.ui.todo.TodoWeekActivity;
import com.elranex.minioa.ui.todo.WeekTodoListActivity;
import com.elranex.minioa.widget.weekview.TodoWeekView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/** The team's todo ranking, "种庄稼", and the weekly habits, "四定", against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class HabitShareTest {
    private final AppDriver app = new AppDriver();

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** A call to the stand-in server as the app makes it (what a user did on another phone). */
    private static JsonObject call(String path, String... fields) throws Exception {
        // Fields alternate name and value, and each value is URL-encoded as UTF-8: ("a", "x y",
        // "b", "1") gives "a=x+y&b=1". An odd count of fields runs past the end of the array and
        // throws.
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        // The answer body must be a JSON object; anything else makes the parse throw.
        return JsonParser.parseString(AppDriver.post(path, form.toString())).getAsJsonObject();
    }

    private static String account(String name) throws Exception {
        // Registers the user, then signs her in with a password grant made with the app's key and
        // secret from Config and answers the access token.
        call("register/create.json", "username", name, "password", "secret1", "truename", name);
        return call("oauth2/access_token", "client_id", com.elranex.minioa.dao.common.Config.getAppKey(), "client_secret", com.elranex.minioa.dao.common.Config.getAppSecret(),
                "grant_type", "password", "username", name, "password", "secret1").get("access_token").getAsString();
    }

    /** A todo of the user, ticked on the first of this month and on these days of last month; the ranking counts last month. */
    private static void ticks(String token, String todo, int... days) throws Exception {
        String id = call("fmitodo/create.json", "access_token", token, "content", todo).get("id").getAsString();
        Calendar c = Calendar.getInstance();
        // The tick on the 1st of this month is one the ranking does not count; the month is then
        // stepped back once and each given day of that month ticked.
        c.set(Calendar.DATE, 1);
        call("fmitodo/checktodo.json", "access_token", token, "todoid", id, "type", "1",
                "date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        c.add(Calendar.MONTH, -1);
        for (int day : days) {
            c.set(Calendar.DATE, day);
            call("fmitodo/checktodo.json", "access_token", token, "todoid", id, "type", "1",
                    "date", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
        }
    }

    @Test
    public void theTeamsRankingListsTheMemberWithMoreTicksFirst() throws Exception {
        String owner = "own" + System.nanoTime() % 100000;
        String member = "mem" + System.nanoTime() % 100000;
        String ownerToken = account(owner);
        String number = call("teams/createex.json", "access_token", ownerToken, "teamname", "打卡组",
                "vipteam", "0", "joincheck", "0").get("teamnumber").getAsString();
        String memberToken = account(member);
        call("teams/join.json", "access_token", memberToken, "teamnumber", number, "applytruename", member);
        // The owner ticks one day of last month and the member three (the 2nd, 3rd and 4th), so
        // the member must rank first with counts "3" and "1".
        ticks(ownerToken, "读书", 3);
        ticks(memberToken, "跑步", 2, 3, 4);

        Activity main = app.login(app.acceptPrivacy(app.start(LoginPreActivity.class)), owner, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView(), R.id.groupName).contains("打卡组"), 10000));
        // the team page's More tab (the personal page has one of the same id)
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(hub).contains("种庄稼"), 10000));
        app.clickText(hub, "种庄稼");
        Activity board = app.follow();
        assertEquals(CheckTodoShare2Activity.class, board.getClass());
        View list = AppDriver.find(board, R.id.listview);
        // Scrolls again on each poll, since the ranking's rows sit under a header and are only
        // laid out once scrolled to; the wait ends when both names are there.
        assertTrue(app.waitFor(() -> {
            app.scrollTo(board, member);                                       // the ranking's rows, under its header
            return AppDriver.texts(list, R.id.name).size() == 2;
        }, 10000));
        assertEquals(Arrays.asList(member, owner), AppDriver.texts(list, R.id.name));
        assertEquals(Arrays.asList("3", "1"), AppDriver.texts(list, R.id.todocount));
        // The header counts both members of the team.
        assertTrue(AppDriver.texts(board).contains("种庄稼(2人)"));
    }

    /** A new user, signed in, on the personal page's More tab, then its "每天有四定" row. */
    private Activity weekHabits() throws Exception {
        // Six digits here, against five for the ranking's users.
        String user = "wk" + System.nanoTime() % 1000000;
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        // A plain click on main_tab_more reaches the personal page's More tab, unlike
        // tapOnTeamPage in the ranking test.
        app.click(main, R.id.main_tab_more);
        app.tapItem(main, "每天有四定");
        Activity week = app.follow();
        assertEquals(TodoWeekActivity.class, week.getClass());
        return week;
    }

    private static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        // Only the text view's own visibility is checked: ViewGroups are walked whatever their
        // visibility, so text inside a hidden group still counts.
        if (v instanceof TextView && v.getVisibility() == View.VISIBLE) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** The texts of the first cell of the week grid (Monday morning), as the grid draws it. */
    private static List<String> firstCell(Activity week) {
        return cell(week, 0);
    }

    /** The texts of a cell of the week grid (0-6 the mornings from Monday, 7-13 the afternoons, ...). */
    private static List<String> cell(Activity week, int position) {
        GridView grid = AppDriver.find(week, R.id.gridview);
        // The cell is built fresh by the adapter with no recycled view, so it shows the adapter's
        // current data even for cells off the screen.
        List<String> out = texts(grid.getAdapter().getView(position, null, grid));
        // Blank texts are dropped, so an empty cell reads as an empty list.
        out.removeIf(String::isEmpty);
        return out;
    }

    /** Taps the first cell of the week grid as a user does (the cell she sees), then the pop-up's item when the cell holds habits already. */
    private void tapFirstCell(Activity week, String menuItem) {
        GridView grid = AppDriver.find(week, R.id.gridview);
        // Unlike cell(), the tap goes to the view actually on the screen.
        View cell = AppDriver.seen(grid.getChildAt(0));            // Monday morning, shown on the screen
        grid.performItemClick(cell, 0, grid.getItemIdAtPosition(0));
        app.idle();
        if (menuItem != null) {
            tapInPopup(menuItem);
        }
    }

    /** Taps the item with this text in the pop-up menu last shown. */
    private void tapInPopup(String text) {
        View v = AppDriver.anyWithText(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), text);
        // Climbs from the text to its nearest clickable ancestor, since the text view itself may
        // not take clicks.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    private void addHabit(Activity week, String menuItem, String text) throws Exception {
        // The first habit goes in with no menu item, the empty cell opening the editor directly;
        // later ones go through 添加四定 in the cell's pop-up.
        tapFirstCell(week, menuItem);
        Activity edit = app.follow();
        app.type(edit, R.id.edit, text);
        app.click(edit, R.id.view_title_bar_text_right);          // 保存
        // Saving must close the editor at once; the grid is then polled until its first cell shows
        // the new text.
        assertTrue(edit.isFinishing());
        app.back(edit);
        assertTrue(app.waitFor(() -> firstCell(week).contains(text), 10000));
    }

    @Test
    public void twoWeeklyHabitsAreListedAndOneDeletedLeavesTheList() throws Exception {
        Activity week = weekHabits();
        addHabit(week, null, "晨跑");
        addHabit(week, "添加四定", "读英语");
        // Habits in a cell keep the order they were added in.
        assertEquals(Arrays.asList("晨跑", "读英语"), firstCell(week));

        tapFirstCell(week, "查看列表");
        Activity list = app.follow();
        assertEquals(WeekTodoListActivity.class, list.getClass());
        View rows = AppDriver.find(list, R.id.listview);
        assertTrue(app.waitFor(() -> AppDriver.texts(rows, R.id.content).equals(Arrays.asList("晨跑", "读英语")), 10000));
        // The first clickview in the list is the first habit's row; tapping it opens the pop-up
        // with 删除 and 编辑.
        AppDriver.seen(AppDriver.find(list, R.id.clickview)).performClick();        // the first habit's row
        tapInPopup("删除");
        tapInPopup("删除");                                          // 确定删除？
        assertTrue(app.waitFor(() -> AppDriver.texts(rows, R.id.content).equals(Arrays.asList("读英语")), 10000));
        list.finish();
        app.back(list);
        // Closing the list makes the week reload, leaving only the habit that was kept.
        assertTrue(app.waitFor(() -> firstCell(week).equals(Arrays.asList("读英语")), 10000));
    }

    /** Drags a row of a list by its drag handle onto another row's place. */
    private void drag(ListView list, int from, int to) {
        // from and to are indexes among the list's on-screen children, not adapter positions.
        View source = list.getChildAt(from);
        View handle = source.findViewById(R.id.drag_handle);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        // Keeps the handle's offset within its row: the handle rect is in list coordinates, so
        // centerY - source.getTop() is its offset, added to the target row's top. Example: source
        // top 200 and handle centre 230 give offset 30; a target top of 100 gives y = 130.
        int y = list.getChildAt(to).getTop() + r.centerY() - source.getTop();
        long t = SystemClock.uptimeMillis();
        // DOWN on the handle, MOVE to the target height, then UP there, 100 ms apart, as a finger
        // drag would be.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), y, 0));
        app.idle();
    }

    @Test
    public void habitsReorderedInTheDaysListKeepTheirNewOrderOnTheWeek() throws Exception {
        Activity week = weekHabits();
        addHabit(week, null, "晨跑");
        addHabit(week, "添加四定", "读英语");
        tapFirstCell(week, "查看列表");
        Activity list = app.follow();
        ListView rows = AppDriver.find(list, R.id.listview);
        drag(rows, 2, 1);                                           // under 上午: the second onto the first
        // The list shows the new order right after the drag.
        assertEquals(Arrays.asList("读英语", "晨跑"), AppDriver.texts(rows, R.id.content));
        // Lets the app's background work, including saving the new order, finish before the list
        // closes.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        list.finish();
        app.back(list);
        assertTrue(app.waitFor(() -> firstCell(week).equals(Arrays.asList("读英语", "晨跑")), 10000));
    }

    @Test
    public void aHabitEditedInTheDaysListMovesToTheAfternoon() throws Exception {
        Activity week = weekHabits();
        addHabit(week, null, "晨跑");
        tapFirstCell(week, "查看列表");
        Activity list = app.follow();
        AppDriver.seen(AppDriver.find(list, R.id.clickview)).performClick();
        tapInPopup("编辑");
        Activity edit = app.follow();
        app.type(edit, R.id.edit, "午跑");
        app.click(edit, R.id.a);                                    // 下午
        app.click(edit, R.id.view_title_bar_text_right);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        // Clearing earlier toasts makes the wait below see only the one that comes after going
        // back to the list.
        ShadowToast.reset();
        app.back(edit);                                             // the list saves it: then it tells the week to reload
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(Arrays.asList("午跑"), AppDriver.texts(AppDriver.find(list, R.id.listview), R.id.content));
        list.finish();
        app.back(list);
        // Position 7 is Monday afternoon, where the edited habit now sits, leaving Monday morning
        // empty.
        assertTrue(app.waitFor(() -> cell(week, 7).equals(Arrays.asList("午跑")), 20000));
        assertEquals(Arrays.asList(), firstCell(week));
    }

    @Test
    public void theWeeksNoteIsWrittenShownAndChanged() throws Exception {
        Activity week = weekHabits();
        // The empty tip shows only once the week has loaded with no note.
        assertTrue(app.waitFor(() -> AppDriver.find(week, R.id.emptytip).isShown(), 10000));   // the week's load is in
        app.click(week, R.id.emptytip);                            // no note yet: the tip opens the editor
        Activity edit = app.follow();
        app.type(edit, R.id.postEditText, "本周早睡早起");
        app.click(edit, R.id.view_head_btn);                        // 保存
        assertTrue(edit.isFinishing());
        app.back(edit);
        TextView note = AppDriver.find(week, R.id.content);
        assertTrue(app.waitFor(() -> note.getText().toString().equals("本周早睡早起"), 10000));
        // Once a note exists the empty tip is gone.
        assertEquals(View.GONE, AppDriver.find(week, R.id.emptytip).getVisibility());

        app.click(week, R.id.content);                              // the note opens in the editor again
        Activity again = app.follow();
        // The editor opens holding the current note.
        assertEquals("本周早睡早起", ((TextView) AppDriver.find(again, R.id.postEditText)).getText().toString());
        app.type(again, R.id.postEditText, "本周十点睡");
        app.click(again, R.id.view_head_btn);
        app.back(again);
        assertTrue(app.waitFor(() -> note.getText().toString().equals("本周十点睡"), 10000));
    }

    @Test
    public void aNoteOfTheWeekBeforeIsNotShownOnTheWeek() throws Exception {
        Activity week = weekHabits();
        assertTrue(app.waitFor(() -> AppDriver.find(week, R.id.emptytip).isShown(), 10000));
        Calendar before = Calendar.getInstance();
        // The first pager page's start date is the shown week's start, and seven days before it
        // lies in the week before.
        before.setTime(((TodoWeekView) ((ViewGroup) AppDriver.find(week, R.id.viewpager)).getChildAt(0)).getStartDate());
        before.add(Calendar.DATE, -7);
        // Posts the note directly with the app's own current token, as if written on another
        // phone.
        call("person/insertnote.json", "access_token", AccessToken.current.token, "category", "18",
                "content", "上周早睡", "eventdate", new SimpleDateFormat("yyyy-MM-dd").format(before.getTime()));
        // Leaving and reopening the week makes it load again from the server.
        week.finish();
        Activity more = app.back(week);
        app.tapItem(more, "每天有四定");                           // the same week again
        Activity again = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.find(again, R.id.emptytip).isShown(), 10000));
        // The week must show no note text at all, not last week's.
        assertEquals("", ((TextView) AppDriver.find(again, R.id.content)).getText().toString());
    }

    @Test
    public void aHabitWithoutTextIsRefusedByItsScreen() throws Exception {
        Activity week = weekHabits();
        tapFirstCell(week, null);
        Activity edit = app.follow();
        // The habit's text is left empty before saving.
        app.type(edit, R.id.edit, "");
        app.click(edit, R.id.view_title_bar_text_right);
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // The editor stays open after refusing to save.
        assertFalse(edit.isFinishing());
        edit.finish();
        app.back(edit);
        // Lets any background work end before reading the grid, so an empty cell really means
        // nothing was saved.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        assertEquals(Arrays.asList(), firstCell(week));             // nothing was saved
    }
}
