/*
 * Drives the life tank Q&A screens through AppDriver: users registered through the login screen, a
 * question posted with an age group and a tag, a second user answering it, and the asker then
 * seeing the reply count and a message. Pop-ups are reached through Robolectric's latest pop-up
 * window, and tags are found by searching every GridView inside it. Users are switched by
 * finishing the tank, going back to the main screen and signing out, so every user goes through
 * the app's own sign-in. tearDown also clears UIHelper's user info, so the next test does not
 * start with this one's signed-in user.
 */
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

/** The life tank Q&A community: a question, its answer and the message for it. */
@RunWith(RobolectricTestRunner.class)
public class LifeTankTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
        com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().clear();   // the signed-in user and team end with the process
    }

    /**
     * A new user signed in through the app, and the life tank. Its only starters are the left menu's
     * join button, which the menu hides (GONE) in this build, and a More-tab listener that no row uses;
     * the test presses the hidden button, whose listener is the app's own (past the driver's check that a
     * user sees what it taps: no user can).
     */
    private Activity lifeTank(Activity main) throws Exception {
        assertEquals(MainActivity.class, main.getClass());
        AppDriver.find(main, R.id.joinText).performClick();
        // idle lets the start request queued by the click run before follow picks up the new
        // activity.
        app.idle();
        Activity tank = app.follow();
        assertEquals(LifeTankbbsActivity.class, tank.getClass());
        return tank;
    }

    /** Taps the view with this id in the pop-up shown last. */
    private void clickInPopup(int id) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // A missing or closed pop-up fails here with a message, instead of a NullPointerException
        // further on.
        assertTrue("no pop-up", pop != null && pop.isShowing());
        AppDriver.seen(pop.getContentView().findViewById(id)).performClick();
        app.idle();
    }

    /** Ticks a tag in the tag pop-up once its tags have come. */
    private void pickTag(String tag) {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The tags arrive after the pop-up opens, so the wait comes before any grid is searched.
        assertTrue(app.waitFor(() -> AppDriver.texts(pop.getContentView(), R.id.content).contains(tag), 10000));
        // Only cells laid out on screen are looked at (getChildAt). The first cell whose content
        // text holds the tag is clicked with its adapter position. If no cell matches,
        // AssertionError is thrown.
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
        // Depth-first. A GridView is added without searching inside it, and other groups are
        // walked child by child.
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
        // Every sign-up brings up the server first. The name gets a suffix below 100000 so runs do
        // not collide.
        AppDriver.server();
        return app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), who + System.nanoTime() % 100000, "secret1");
    }

    /** 推荐 → + : the form of a question; its title, text and the child's age group filled in. */
    private Activity ask(Activity tank, String title, String content) throws Exception {
        // The 推荐 tab is the one whose + opens the question form.
        app.click(tank, R.id.main_tab_import);
        app.click(tank, R.id.add_new_style);
        Activity post = app.follow();
        assertEquals(LifeTankPostActivity.class, post.getClass());
        app.type(post, R.id.titleEditText, title);
        app.type(post, R.id.postEditText, content);
        return post;
    }

    @Test
    public void onlyAdminsAddDataAndAQuestionNeedsATag() throws Exception {
        Activity tank = lifeTank(signUp("asker"));
        View add = tank.findViewById(R.id.add_new_style);
        // The add button becomes INVISIBLE, not GONE, once the tank has loaded and found the user
        // is not an admin.
        assertTrue(app.waitFor(() -> add.getVisibility() == View.INVISIBLE, 10000));   // 资料: not an admin
        Activity post = ask(tank, "孩子不爱读书怎么办", "九岁，只爱看动画");      // 推荐: anyone
        // 下一步 opens the tag pop-up. Saving with no tag ticked shows a toast and keeps the form
        // open.
        app.click(post, R.id.view_head_btn);                    // 下一步: the tags
        clickInPopup(R.id.saveBtn);
        assertEquals("至少选择一个标签", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());
    }

    /** Leaves the life tank and signs out from the left menu's settings; answers the login screen. */
    private Activity signOut(Activity tank) throws Exception {
        // Finishing the tank before going back leaves the main screen on top, where
        // AppDriver.signOut starts.
        tank.finish();
        return app.signOut(app.back(tank));
    }

    @Test
    public void aSecondUserAnswersAQuestionAndTheAskerSeesTheAnswerAndAMessage() throws Exception {
        // The asker's full name is kept so the asker can sign in again at the end.
        String asker = "asker" + System.nanoTime() % 100000;
        AppDriver.server();
        Activity tank = lifeTank(app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)), asker, "secret1"));
        Activity post = ask(tank, "怎样培养阅读习惯", "孩子七岁");
        // The age group is picked on the form before 下一步.
        app.clickText(post, "5-8岁");
        app.click(post, R.id.view_head_btn);
        pickTag("阅读");
        clickInPopup(R.id.saveBtn);
        assertTrue(app.waitFor(post::isFinishing, 10000));
        app.back(post);

        Activity login = signOut(tank);                         // the second user
        tank = lifeTank(app.register(login, "helper" + System.nanoTime() % 100000, "secret1"));
        app.click(tank, R.id.main_tab_import);
        View list = tank.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(list, R.id.title).contains("怎样培养阅读习惯"), 10000));
        android.widget.ListView rows = listOf(list);
        View row = AppDriver.anyWithText(rows, "怎样培养阅读习惯");
        // Climbs from the title's text view to the ListView's direct child, the row that
        // performItemClick needs. The id passed is 0.
        while (row.getParent() != rows) {
            row = (View) row.getParent();
        }
        rows.performItemClick(row, rows.getPositionForView(row), 0);
        app.idle();
        Activity detail = app.follow();
        app.click(detail, R.id.add_new_style);                  // 回复
        Activity reply = app.follow();
        app.type(reply, R.id.postEditText, "每晚一起读二十分钟");
        app.click(reply, R.id.view_head_btn);
        pickTag("阅读");
        clickInPopup(R.id.saveBtn);
        assertTrue(app.waitFor(reply::isFinishing, 10000));
        app.back(reply);
        View answers = detail.getWindow().getDecorView();
        android.widget.ListView replies = listOf(answers);
        assertTrue(app.waitFor(() -> {
            // Each retry jumps to the last row, because the answer sits below the question and is
            // bound only once it is scrolled into view.
            replies.setSelection(replies.getCount() - 1);        // scrolls down past the question
            return AppDriver.texts(answers, R.id.content).contains("每晚一起读二十分钟");
        }, 10000));
        detail.finish();
        app.back(detail);

        login = signOut(tank);                                  // the asker again
        Activity main = app.login(login, asker, "secret1");
        tank = lifeTank(main);
        View mail = tank.findViewById(R.id.view_title_bar_search_btn_right);
        // The title bar's mail icon becomes visible only when the asker has an unread message.
        assertTrue(app.waitFor(() -> mail.getVisibility() == View.VISIBLE, 10000));   // a new message
        app.click(tank, R.id.main_tab_import);
        View list2 = tank.getWindow().getDecorView();
        // The reply count's text is trimmed before comparing, so padding around "1 回复" does not
        // matter.
        assertTrue(app.waitFor(() -> AppDriver.texts(list2, R.id.replay).stream().anyMatch(t -> t.trim().equals("1 回复")), 10000));
        AppDriver.seen(mail).performClick();
        app.idle();
        Activity messages = app.follow();
        View msgs = messages.getWindow().getDecorView();
        assertTrue(app.waitFor(() -> AppDriver.texts(msgs, R.id.content).contains("每晚一起读二十分钟"), 10000));
    }

    private static android.widget.ListView listOf(View v) {
        // Answers the first ListView found depth-first, or null if there is none.
        if (v instanceof android.widget.ListView) {
            return (android.widget.ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ListView found = listOf(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
