package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.lifetank.LifeTankPostActivity;
import com.elranex.minioa.ui.lifetank.LifeTankbbsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The life tank Q&A community (job J25): a question, its answer and the message for it. */
@RunWith(RobolectricTestRunner.class)
public class LifeTankTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
    }

    /**
     * A new user signed in through the app, and the life tank. Its only starters are the left menu's
     * join button, which the menu hides (GONE) in this build, and a More-tab listener that no row uses;
     * the test presses the hidden button, whose listener is the app's own.
     */
    private Activity lifeTank(Activity main) throws Exception {
        assertEquals(MainActivity.class, main.getClass());
        app.click(main, R.id.joinText);
        Activity tank = app.follow();
        assertEquals(LifeTankbbsActivity.class, tank.getClass());
        return tank;
    }

    /** Taps the view with this id in the pop-up shown last. */
    private void clickInPopup(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue("no pop-up", pop != null && pop.isShowing());
        pop.getContentView().findViewById(id).performClick();
        app.idle();
    }

    /** Ticks a tag in the tag pop-up once its tags have come. */
    private void pickTag(String tag) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(app.waitFor(() -> AppDriver.texts(pop.getContentView(), R.id.content).contains(tag), 10000));
        for (android.widget.GridView grid : grids(pop.getContentView())) {
            for (int i = 0; i < grid.getChildCount(); i++) {
                View cell = grid.getChildAt(i);
                if (AppDriver.texts(cell, R.id.content).contains(tag)) {
                    int pos = grid.getPositionForView(cell);
                    grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
                    app.idle();
                    return;
                }
            }
        }
        throw new AssertionError("no tag " + tag);
    }

    private static List<android.widget.GridView> grids(View v) {
        List<android.widget.GridView> out = new java.util.ArrayList<>();
        if (v instanceof android.widget.GridView) {
            out.add((android.widget.GridView) v);
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(grids(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    private Activity signUp(String who) throws Exception {
        AppDriver.server();
        return app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), who + System.nanoTime() % 100000, "secret1");
    }

    /** 推荐 → + : the form of a question; its title, text and the child's age group filled in. */
    private Activity ask(Activity tank, String title, String content) throws Exception {
        app.click(tank, R.id.main_tab_import);
        app.click(tank, R.id.add_new_style);
        Activity post = app.follow();
        assertEquals(LifeTankPostActivity.class, post.getClass());
        app.type(post, R.id.titleEditText, title);
        app.type(post, R.id.postEditText, content);
        return post;
    }

    @Test
    public void aQuestionIsListed() throws Exception {
        Activity tank = lifeTank(signUp("asker"));
        Activity post = ask(tank, "孩子不爱读书怎么办", "九岁，只爱看动画");
        app.clickText(post, "9-15岁");
        app.click(post, R.id.view_head_btn);                    // 下一步: the tags, then save
        pickTag("阅读");
        clickInPopup(R.id.saveBtn);
        assertTrue(AppDriver.texts(post).toString(), app.waitFor(post::isFinishing, 10000));
        app.back(post);
        View list = tank.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.title).contains("孩子不爱读书怎么办"), 10000));
    }
}
