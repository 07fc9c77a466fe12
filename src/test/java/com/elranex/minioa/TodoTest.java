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

import com.elranex.minioa.fragment.ToDoFragment;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.todo.EditTodoActivity;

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

    /** The todo tab's page on a screen. */
    private static View todoPage(Activity a) {
        for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof ToDoFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no todo tab on " + a);
    }

    /** The todos' names as the tab lists them. */
    private List<String> todos(Activity a) {
        return AppDriver.texts(todoPage(a), R.id.content);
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
}
