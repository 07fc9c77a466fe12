package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.elranex.minioa.fragment.ToDoFragment;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.todo.EditTodoActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.List;

import stubserver.StubServer;

/** Daily todos on the personal page's todo tab (job J16), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h4000dp")     // a tall screen: the todo rows all show at once
public class TodoTest {
    private final AppDriver app = new AppDriver();
    private StubServer server;
    private Activity main;

    /** A new user, signed in: with no team the main screen opens on the personal page's todo tab. */
    @Before
    public void setUp() throws Exception {
        server = AppDriver.server();
        String user = "todo" + System.nanoTime() % 1000000;
        main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), user, "secret1");
        assertEquals(MainActivity.class, main.getClass());
    }

    @After
    public void tearDown() {
        app.finish();
    }

    /** The list of todos on the todo tab of a screen. */
    private static ListView todoList(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ToDoFragment) {
                return f.getView().findViewById(R.id.listview);
            }
        }
        throw new AssertionError("no todo tab on " + a);
    }

    /** The todos' names as the tab lists them. */
    private static List<String> todos(Activity a) {
        return AppDriver.texts(todoList(a), R.id.content);
    }

    /** The row of a todo on the tab. */
    private static View row(Activity a, String name) {
        ListView list = todoList(a);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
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
        return ((TextView) row.findViewById(R.id.count)).getText().toString();
    }

    /** Adds a todo from the tab's add button. */
    private void addTodo(String name) throws Exception {
        app.click(main, R.id.add_new_style);
        Activity edit = app.follow();
        assertEquals(EditTodoActivity.class, edit.getClass());
        app.type(edit, R.id.edit, name);
        app.click(edit, R.id.view_title_bar_text_right);     // 保存
        assertTrue(edit.isFinishing());
        app.back(edit);
        assertTrue(app.waitFor(() -> todos(main).contains(name), 10000));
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
        row(main, "早起").findViewById(R.id.checkView).performClick();
        assertTrue(app.waitFor(() -> AppDriver.find(main, R.id.confirm_button) != null, 10000));  // the note that follows a tick
        app.type(main, R.id.content, "六点起床");
        app.click(main, R.id.confirm_button);
        assertTrue(app.waitFor(() -> ticked(row(main, "早起")), 10000));
        assertEquals("1", count(row(main, "早起")));

        row(main, "早起").findViewById(R.id.container).performClick();
        Activity detail = app.followParceled();
        assertEquals(TodoCommentActivity.class, detail.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(detail).contains("六点起床"), 10000));
    }
}
