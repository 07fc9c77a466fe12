package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.fragment.ToDoFragment;
import com.elranex.minioa.ui.ClockedDistributionActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.todo.EditFmiCommentActivity;
import com.elranex.minioa.ui.todo.EditTodoActivity;
import com.elranex.minioa.ui.todo.NewCheckTodoActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Daily todos on the personal page's todo tab, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class TodoTest {
    /**
     * One driver per test; tearDown finishes it.
     */
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private Activity main;
    /**
     * The signed-in username, used to find the user's record in the store and to get a token.
     */
    private String user;

    /** A new user, signed in: with no team the main screen opens on the personal page's todo tab. */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        UIHelper.getUsersInfoUtil().clear();     // a new process: the user and team an earlier test signed in to are gone
        user = "todo" + System.nanoTime() % 1000000;
        // The calls nest in the order the app needs: open the login screen, accept the privacy
        // prompt, then register.
        main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        // Each test relies on this: helpers such as addTodo work on main as the main screen.
        assertEquals(MainActivity.class, main.getClass());
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** The todo tab's page on a screen. */
    private static View todoPage(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ToDoFragment) {
                return f.getView();
            }
            for (Fragment page : f.getChildFragmentManager().getFragments()) {   // a tab of the personal page
                if (page instanceof ToDoFragment) {
                    return page.getView();
                }
            }
        }
        // The test fails here instead of a helper getting back null.
        throw new AssertionError("no todo tab on " + a);
    }

    /** The list of todos on the todo tab of a screen. */
    private static ListView todoList(Activity a) {
        return todoPage(a).findViewById(R.id.listview);
    }

    /** The todos' names as the tab lists them. */
    private static List<String> todos(Activity a) {
        // The list keeps the order of the rows, and tests compare it with Arrays.asList, so order
        // counts.
        return AppDriver.texts(todoList(a), R.id.content);
    }

    /** The row of a todo on the tab. */
    private static View row(Activity a, String name) {
        ListView list = todoList(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // This is an exact match, so a caller must pass any suffix the list shows, such as "早起
            // (公开)".
            if (name.equals(((TextView) row.findViewById(R.id.content)).getText().toString())) {
                return row;
            }
        }
        throw new AssertionError("no todo " + name + " on " + a);
    }

    private static boolean ticked(View row) {
        ImageView mark = row.findViewById(R.id.finish);
        return shadowOf(mark.getDrawable()).getCreatedFromResId() == R.drawable.todocheck_2;
    }

    private static String count(View row) {
        // Returns the count as the row shows it, as a string such as "0", not as a number.
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    /** Adds a todo from the tab's add button. */
    private void addTodo(String name) throws Exception {
        app.click(main, R.id.add_new_style);
        // follow returns the activity that the click started.
        Activity edit = app.follow();
        assertEquals(EditTodoActivity.class, edit.getClass());
        app.type(edit, R.id.edit, name);
        app.click(edit, R.id.view_title_bar_text_right);     // 保存
        // A finishing editor means the name was accepted; aTodoWithAnEmptyNameIsRefusedByItsScreen
        // checks the opposite.
        assertTrue(edit.isFinishing());
        app.back(edit);
        // The tab reloads after the editor closes, so the wait gives the new name up to 10000 ms
        // to show.
        assertTrue(app.waitFor(() -> todos(main).contains(name), 10000));
    }

    /** Taps the item with this text in the pop-up menu last shown. */
    private void tapInPopup(String text) {
        // Idling first lets the click that opened the menu finish, so getLatestPopupWindow returns
        // that menu.
        app.idle();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View item = AppDriver.anyWithText(menu, text);
        // The view holding the text may not take clicks itself, so this climbs to its nearest
        // clickable ancestor.
        while (!item.isClickable()) {
            item = (View) item.getParent();
        }
        AppDriver.seen(item).performClick();
        app.idle();
    }

    /** Taps the row of a shown list that shows this text. */
    /** The todos in their editing list, from the More hub's 每周有习惯. */
    private Activity editingList() throws ClassNotFoundException {
        app.click(main, R.id.main_tab_more);
        // tapRow finds 每周有习惯 among the visible lists of the More page.
        tapRow(main, "每周有习惯");
        return app.follow();
    }

    /** The editor of a todo in the editing list, from its row's 编辑. */
    private Activity editorOf(Activity list, String todo) throws ClassNotFoundException {
        // A tap on the row body opens the menu that holds 编辑, 隐藏 and 删除.
        AppDriver.seen(row(list, todo).findViewById(R.id.container)).performClick();
        tapInPopup("编辑");
        return app.follow();
    }

    private void tapRow(Activity a, String text) {
        // Visible lists are tried in tree order, and the first row whose texts contain the text
        // wins.
        for (ListView list : lists(a.getWindow().getDecorView())) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    // The child index counts from the first shown row, so the adapter position
                    // adds getFirstVisiblePosition; for example, child 2 with first visible 5
                    // gives position 7.
                    list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
                    app.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no row " + text + " on " + a);
    }

    /**
     * Collects every visible ListView in a view tree; it does not look inside a ListView.
     */
    private static List<ListView> lists(View v) {
        List<ListView> out = new java.util.ArrayList<>();
        // A subtree that is GONE or INVISIBLE is skipped as a whole, so its lists are never
        // tapped.
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof ListView) {
            out.add((ListView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(lists(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * Collects depth first the text of every TextView under the view, including subclasses such as
     * Button and EditText.
     */
    private static List<String> texts(View v) {
        List<String> out = new java.util.ArrayList<>();
        if (v instanceof TextView) {
            out.add(((TextView) v).getText().toString());
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Drags a row of a list by its drag handle onto another row's place. */
    private void drag(ListView list, int from, int to) {
        View source = list.getChildAt(from);
        View handle = source.findViewById(R.id.drag_handle);
        Rect r = new Rect();
        handle.getDrawingRect(r);
        // getDrawingRect gives the handle's rectangle in its own coordinates; this turns it into
        // the list's coordinates, where the touch events are dispatched.
        list.offsetDescendantRectToMyCoords(handle, r);
        // The drop point keeps the handle's offset inside its row. With rows 100 high, the source
        // at top 100, the handle centre at 150 and the target at top 0, y = 0 + 150 - 100 = 50.
        int y = list.getChildAt(to).getTop() + r.centerY() - source.getTop();
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t, with event times 100 ms apart, so the list sees
        // one gesture: press, move and release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, r.centerX(), y, 0));
        // Idling lets the list apply the drop before the caller reads the order.
        app.idle();
    }

    @Test
    public void twoTodosAddedOnTheTodoTabAreBothListed() throws Exception {
        addTodo("早起");
        addTodo("跑步");
        assertEquals(Arrays.asList("早起", "跑步"), todos(main));
    }

    @Test
    public void aTodoTickedForTodayShowsTickedWithItsCountAndTheNoteWrittenOnItIsInItsDetail() throws Exception {
        addTodo("早起");
        assertEquals("0", count(row(main, "早起")));
        AppDriver.seen(row(main, "早起").findViewById(R.id.checkView)).performClick();
        // A tick on the check mark opens a note prompt on the main screen, which holds
        // confirm_button.
        assertTrue(app.waitFor(() -> AppDriver.find(main, R.id.confirm_button) != null, 10000));  // the note that follows a tick
        app.type(main, R.id.content, "六点起床");
        app.click(main, R.id.confirm_button);
        assertTrue(app.waitFor(() -> ticked(row(main, "早起")), 10000));
        assertEquals("1", count(row(main, "早起")));

        AppDriver.seen(row(main, "早起").findViewById(R.id.container)).performClick();
        Activity detail = app.followParceled();
        assertEquals(TodoCommentActivity.class, detail.getClass());
        assertTrue(app.shows(detail, "六点起床", 10000));           // under the month calendars
        // The detail is finished first so that back returns to main.
        detail.finish();
        app.back(detail);

        app.click(main, R.id.rightBtn1);                          // 管理
        tapInPopup("每月统计");
        Activity stats = app.follow();
        assertEquals(ClockedDistributionActivity.class, stats.getClass());
        View page = stats.getWindow().getDecorView();
        // The stats screen shows exactly one number, the single tick made above.
        assertTrue(app.waitFor(() -> AppDriver.texts(page, R.id.number).equals(Arrays.asList("1")), 10000));
    }

    @Test
    public void reorderedTodosKeepTheirOrderWhenTheAppIsStartedAgain() throws Exception {
        addTodo("早起");
        addTodo("跑步");
        Activity edit = editingList();
        assertEquals(NewCheckTodoActivity.class, edit.getClass());
        assertTrue(app.waitFor(() -> todos(edit).size() == 2, 10000));
        // Drags the second row onto the first one's place.
        drag(todoList(edit), 1, 0);
        assertEquals(Arrays.asList("跑步", "早起"), todos(edit));
        // Waiting for the app's threads lets the new order be saved before the app is closed.
        app.waitFor(AppDriver::appThreadsDone, 10000);

        // A new driver after closeAll starts the app again; the test expects the login screen to
        // move on to the main screen by itself, since the user is still signed in.
        app.closeAll();
        AppDriver again = new AppDriver();
        try {
            again.start(LoginPreActivity.class);
            Activity main2 = again.waitAndFollow(10000);
            again.click(main2, R.id.main_tab_todo);
            assertTrue(again.waitFor(() -> todos(main2).size() == 2, 10000));
            assertEquals(Arrays.asList("跑步", "早起"), todos(main2));
        } finally {
            // The second driver is finished even if an assertion fails.
            again.finish();
        }
    }

    @Test
    public void aSecondTapOnTheTickTakesItBack() throws Exception {
        addTodo("读书");
        AppDriver.seen(row(main, "读书").findViewById(R.id.checkView)).performClick();
        assertTrue(app.waitFor(() -> AppDriver.find(main, R.id.confirm_button) != null, 10000));
        app.click(main, R.id.confirm_button);                     // no note: nothing is written
        assertTrue(app.waitFor(() -> ticked(row(main, "读书")), 10000));
        // The second tap opens no note prompt; the tick is undone at once.
        AppDriver.seen(row(main, "读书").findViewById(R.id.checkView)).performClick();
        assertTrue(app.waitFor(() -> !ticked(row(main, "读书")), 10000));
        // Undoing the tick also sets the count back from 1 to 0.
        assertEquals("0", count(row(main, "读书")));
    }

    @Test
    public void aHiddenTodoLeavesTheTabAndStaysInTheEditingListMarkedHidden() throws Exception {
        addTodo("早起");
        addTodo("跑步");
        Activity edit = editingList();
        assertTrue(app.waitFor(() -> todos(edit).size() == 2, 10000));
        AppDriver.seen(row(edit, "早起").findViewById(R.id.container)).performClick();
        // The first tap picks 隐藏 from the row's menu, and the second confirms it in the prompt
        // that follows.
        tapInPopup("隐藏");
        tapInPopup("隐藏");                                       // 确定隐藏庄稼？
        assertTrue(app.waitFor(() -> todos(edit).contains("早起 (隐藏)"), 10000));
        edit.finish();
        app.back(edit);
        app.click(main, R.id.main_tab_todo);
        assertTrue(app.waitFor(() -> todos(main).equals(Arrays.asList("跑步")), 10000));
    }

    @Test
    public void aTodoWithAnEmptyNameIsRefusedByItsScreen() throws Exception {
        app.click(main, R.id.add_new_style);
        Activity edit = app.follow();
        // Two spaces count as an empty name.
        app.type(edit, R.id.edit, "  ");
        app.click(edit, R.id.view_title_bar_text_right);         // 保存
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        // Waiting for the app's threads gives any upload time to reach the server before the store
        // is checked.
        app.waitFor(AppDriver::appThreadsDone, 10000);
        int uid = 0;
        for (JsonObject u : server.store.users.values()) {
            // Finds this user's uid by name; if no user has this name, uid stays 0.
            uid = u.get("username").getAsString().equals(user) ? u.get("uid").getAsInt() : uid;
        }
        for (JsonObject t : server.store.todos.values()) {
            assertTrue(t.get("userid").getAsInt() != uid);
        }
    }

    @Test
    public void aNoteWrittenWithTheTabsNoteButtonIsListedOnTheTab() throws Exception {
        View page = todoPage(main);
        AppDriver.seen(page.findViewById(R.id.refreshcomment)).performClick();   // the note button under the todos
        Activity write = app.follow();
        assertEquals(EditFmiCommentActivity.class, write.getClass());
        app.type(write, R.id.postEditText, "本周目标");
        app.click(write, R.id.view_head_btn);                     // 保存
        assertTrue(app.waitFor(write::isFinishing, 10000));
        app.back(write);
        // The note list is read right after returning, without a wait.
        assertTrue(AppDriver.texts(page.findViewById(R.id.commentlistview), R.id.content).contains("本周目标"));
    }

    @Test
    public void theNoteWritersEmojiPanelHighlightsTheDotOfThePageShown() throws Exception {
        AppDriver.seen(todoPage(main).findViewById(R.id.refreshcomment)).performClick();
        Activity write = app.follow();
        assertEquals(EditFmiCommentActivity.class, write.getClass());
        app.click(write, R.id.expressionImageButton);
        android.view.ViewGroup dots = write.findViewById(R.id.progressbox);
        // The emoji panel has more than one page, so there is more than one dot.
        assertTrue(dots.getChildCount() > 1);
        for (int i = 0; i < dots.getChildCount(); i++) {             // page 1 shown: its dot lit (point1), as first drawn
            int dot = shadowOf(((ImageView) dots.getChildAt(i)).getDrawable()).getCreatedFromResId();
            assertEquals(i == 0 ? R.drawable.point1 : R.drawable.point2, dot);
        }
    }

    @Test
    public void inTheEditingListATodoIsRenamedAndAnotherDeleted() throws Exception {
        addTodo("早起");
        addTodo("跑步");
        Activity list = editingList();
        assertTrue(app.waitFor(() -> todos(list).size() == 2, 10000));
        Activity edit = editorOf(list, "早起");
        app.type(edit, R.id.edit, "六点起床");
        app.click(edit, R.id.view_title_bar_text_right);         // 保存
        app.back(edit);
        // After the editor closes, the list shows the new name in place of 早起.
        assertTrue(app.waitFor(() -> todos(list).contains("六点起床"), 10000));
        AppDriver.seen(row(list, "跑步").findViewById(R.id.container)).performClick();
        tapInPopup("删除");
        // As with hiding, the second tap confirms the delete.
        tapInPopup("删除");                                       // 确定删除庄稼？
        assertTrue(app.waitFor(() -> todos(list).equals(Arrays.asList("六点起床")), 10000));
    }

    @Test
    public void aPublicTodoRenamedInTheEditingListStaysPublic() throws Exception {
        addTodo("早起");
        // This changes the server's copy only, so the list must load it from the server to show
        // the flag.
        for (JsonObject t : server.store.todos.values()) {
            if (t.get("userid").getAsInt() == UIHelper.getUsersInfoUtil().getUserInfo().uid) {
                t.addProperty("ispublic", 1);                      // made public on another phone
            }
        }
        Activity list = editingList();
        assertTrue(app.waitFor(() -> todos(list).contains("早起 (公开)"), 10000));
        // The row's text includes the public suffix, so it is found by that full text.
        Activity edit = editorOf(list, "早起 (公开)");
        app.type(edit, R.id.edit, "六点起床");
        app.click(edit, R.id.view_title_bar_text_right);         // 保存
        app.back(edit);
        assertTrue(app.waitFor(() -> todos(list).contains("六点起床 (公开)"), 10000));
    }

    @Test
    public void aLifeWheelTypeAndPublicPickedInTheTodosEditorAreSaved() throws Exception {
        addTodo("早起");
        Activity list = editingList();
        assertTrue(app.waitFor(() -> todos(list).contains("早起"), 10000));
        Activity edit = editorOf(list, "早起");
        android.widget.GridView wheel = edit.findViewById(R.id.gridview);
        // Picks the first cell of the life wheel grid.
        wheel.performItemClick(wheel.getChildAt(0), 0, 0);              // 健康
        app.click(edit, R.id.publicCheck);
        app.click(edit, R.id.view_title_bar_text_right);                // 保存
        app.back(edit);
        assertTrue(app.waitFor(() -> todos(list).contains("早起 (公开)"), 10000));
        for (JsonObject t : server.store.todos.values()) {
            if (t.get("userid").getAsInt() == UIHelper.getUsersInfoUtil().getUserInfo().uid) {
                assertEquals(1, t.get("lifewheel_type").getAsInt());
            }
        }
    }

    @Test
    public void aTodoTickedForYesterdayCountsButTodayStaysUnticked() throws Exception {
        addTodo("早起");
        // A long press opens a different menu from a plain tap; it holds 补打昨天.
        row(main, "早起").findViewById(R.id.container).performLongClick();
        tapInPopup("补打昨天");
        tapInPopup("补打");                                       // 您是否要补打昨天？
        // The count goes up to 1 for the day filled in.
        assertTrue(app.waitFor(() -> "1".equals(count(row(main, "早起"))), 10000));
        // The check mark shows only today's tick, so it stays off.
        assertFalse(ticked(row(main, "早起")));
        AppDriver.seen(row(main, "早起").findViewById(R.id.container)).performClick();
        Activity detail = app.followParceled();                   // its month grid, from the ticked days
        // The detail screen shows "1天" for the single ticked day.
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("1天"), 10000));
    }

    @Test
    public void aBookRecordedOnTickingTheReadingTodoIsListedOnTheTab() throws Exception {
        AppDriver.call("fmitodo/getb52todo.json", "access_token", AppDriver.token(user), "date", "2020-01-01");  // her reading todo, 读书
        addTodo("早起");                                          // the tab reloads with both
        AppDriver.seen(row(main, "读书").findViewById(R.id.checkView)).performClick();
        // A tick on 读书 opens a new activity instead of the note prompt, so the test waits for it
        // and follows.
        Activity post = app.waitAndFollow(10000);                 // a tick on 读书 asks for the book read
        assertEquals(TodoCommentPostActivity.class, post.getClass());
        app.type(post, R.id.postEditText, "读完了小王子");
        app.click(post, R.id.view_head_btn);                      // 保存
        assertTrue(app.waitFor(post::isFinishing, 10000));
        app.back(post);
        // The note is looked for anywhere on the main screen, for up to 10000 ms.
        assertTrue(app.shows(main, "读完了小王子", 10000));      // in the notes under the todos
    }
}
