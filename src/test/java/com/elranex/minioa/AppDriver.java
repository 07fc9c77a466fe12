package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.util.PropertiesUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Drives the app under Robolectric as a person would: starts activities, follows the ones the app starts,
 * waits on the app's own work (idling the main looper while its background threads run), and reads the
 * texts on screen. The stand-in server runs on the address the app's assets/app.properties names.
 */
public class AppDriver {
    private static StubServer server;

    static {
        // Native graphics look up their JNI class references (java.nio's buffers, FileDescriptor) on first use. Done
        // here, on the test's own thread, before any of the app's picture-loading threads: a first lookup there can
        // fail and abort the whole run ("JniConstants: Class not found: java/nio/ShortBuffer").
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.RGB_565).copyPixelsToBuffer(java.nio.ShortBuffer.allocate(1));
    }

    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    /** Who started each activity, so that a result goes back to it. */
    private final java.util.Map<Activity, Activity> parents = new java.util.HashMap<>();

    /** The stand-in server at the app's setting, started once per test JVM. */
    public static synchronized StubServer server() throws Exception {
        if (server == null) {
            server = new StubServer(URI.create(PropertiesUtil.getValue("api")),
                    URI.create(PropertiesUtil.getValue("host") + PropertiesUtil.getValue("imgUpFunction"))).start();
        }
        return server;
    }

    /** A test's own call to the stand-in server (a form POST to <api><path>); answers the reply body. */
    public static String post(String path, String form) throws Exception {
        java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                new java.net.URL(PropertiesUtil.getValue("api") + path).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        c.getOutputStream().write(form.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        return new String(c.getInputStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
    }

    /** Starts an activity as the system would; activities the app asked for earlier are dropped. */
    public <T extends Activity> T start(Class<T> cls) {
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            // a new start: nothing is pending
        }
        return start(cls, new Intent(RuntimeEnvironment.getApplication(), cls));
    }

    public <T extends Activity> T start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        started.add(c);
        idle();
        return c.get();
    }

    /** Starts the activity the app asked for last, as the system would; null when it asked for none. */
    @SuppressWarnings("unchecked")
    public Activity follow() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        for (ActivityController<? extends Activity> c : started) {
            if (c.get().isFinishing() && !c.get().isDestroyed()) {
                c.pause().stop().destroy();   // a finished screen ends as the next one shows
            }
        }
        if (isSingleTask(next)) {
            for (ActivityController<? extends Activity> c : started) {
                if (c.get().getClass() == cls && !c.get().isFinishing() && !c.get().isDestroyed()) {
                    c.pause().newIntent(next).resume();   // the running one takes the intent and shows again
                    idle();
                    return c.get();
                }
            }
        }
        Activity parent = top();
        if (parent != null) {
            controller(parent).pause();   // the new screen covers it
        }
        Activity child = start(cls, next);
        parents.put(child, parent);
        return child;
    }

    private static boolean isSingleTask(Intent intent) {
        try {
            return RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0)
                    .launchMode == android.content.pm.ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (android.content.pm.PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Like follow(), but the new screen gets a copy of the intent made through a Parcel, as the system
     * hands it over: objects in its extras are copies, not the ones the starting screen still holds.
     */
    public Activity followParceled() throws ClassNotFoundException {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        if (next == null || next.getComponent() == null) {
            return follow();
        }
        android.os.Parcel p = android.os.Parcel.obtain();
        next.writeToParcel(p, 0);
        p.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(p);
        p.recycle();
        next.replaceExtras(copy.getExtras());
        return follow();
    }

    /** Closes every activity this driver started, as when the app is left and its process ends. */
    public void closeAll() {
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = started.get(i);
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        idle();
    }

    /**
     * Ends a test's run: lets the app's background work land, closes its screens and waits for the
     * work their closing starts, so none reaches a closed screen or the next test.
     */
    public void finish() {
        try {
            waitFor(AppDriver::appThreadsDone, 10000);   // work in flight lands while its screens still show
            closeAll();
            waitFor(AppDriver::appThreadsDone, 10000);
        } finally {
            // the process ends: what the app keeps in memory goes with it, even after a failed test
            com.elranex.minioa.dao.common.UIHelper.getUsersInfoUtil().clear();
            com.elranex.minioa.dao.httprequests.AccessToken.current = null;
        }
    }

    /** True when no thread but the caller's is running the app's code. */
    public static boolean appThreadsDone() {
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            if (e.getKey() == Thread.currentThread()) {
                continue;
            }
            for (StackTraceElement f : e.getValue()) {
                if (f.getClassName().startsWith("com.elranex.") || f.getClassName().startsWith("com.nordenia.")) {
                    return false;
                }
            }
        }
        return true;
    }

    /** The last started activity that is not finishing. */
    public Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity a = started.get(i).get();
            if (!a.isFinishing() && !a.isDestroyed()) {
                return a;
            }
        }
        return null;
    }

    /** After an activity finished: hands its result to the activity that started it, which shows again; returns it. */
    public Activity back(Activity finished) {
        Activity parent = parents.get(finished);
        if (parent != null) {
            try {
                shadowOf(parent).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                        shadowOf(finished).getResultIntent());
            } catch (RuntimeException notForResult) {
                // started without asking for a result
            }
            controller(parent).resume();  // it shows again
            idle();
        }
        return parent;
    }

    private ActivityController<? extends Activity> controller(Activity a) {
        for (ActivityController<? extends Activity> c : started) {
            if (c.get() == a) {
                return c;
            }
        }
        throw new IllegalStateException(a + " was not started by this driver");
    }

    /** Waits (at most ms) until the app has started another activity, then starts it. */
    public Activity waitAndFollow(long ms) throws ClassNotFoundException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, ms);
        return follow();
    }

    /** Runs the main looper while the app's background work and timers go on, until cond holds or ms pass. */
    public boolean waitFor(BooleanSupplier cond, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            idle();
            if (cond.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
            frame();   // the app's own timers (postDelayed) see the time pass too
        }
    }

    public void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Goes back to the main screen and signs out from the left menu's settings (退出登录, confirmed); answers the login screen that follows. */
    public Activity signOut(Activity main) throws ClassNotFoundException {
        for (Activity a = top(); a != main; a = top()) {       // back to the main screen
            a.finish();
            back(a);
        }
        waitFor(AppDriver::appThreadsDone, 10000);             // the screen's loads end first
        tapInLeftMenu(main, R.id.settingText);
        Activity settings = follow();
        clickText(settings, "退出登录");
        clickText(settings, "是");
        waitFor(settings::isFinishing, 10000);
        back(settings);
        return follow();
    }

    /** Ticks the privacy consent the launcher shows on a new install and lets the app go on to its next screen. */
    public Activity acceptPrivacy(Activity launcher) throws ClassNotFoundException {
        waitFor(() -> find(launcher, R.id.check) != null, 10000);
        click(launcher, R.id.check);
        click(launcher, R.id.start);
        return waitAndFollow(10000);
    }

    /** Signs in on the login screen; returns the screen that follows, or the login screen when none does. */
    public Activity login(Activity loginScreen, String user, String password) throws ClassNotFoundException {
        type(loginScreen, R.id.usernameEditText, user);
        type(loginScreen, R.id.passwordEditText, password);
        if (!((android.widget.CheckBox) find(loginScreen, R.id.check)).isChecked()) {
            click(loginScreen, R.id.check);
        }
        click(loginScreen, R.id.loginButton);
        Activity next = waitAndFollow(15000);
        return next == null ? loginScreen : next;
    }

    /** Registers an account from the login screen's register button; returns the screen that follows. */
    public Activity register(Activity loginScreen, String user, String password) throws ClassNotFoundException {
        click(loginScreen, R.id.regitserButton);
        Activity reg = follow();
        type(reg, R.id.user_name, user);
        type(reg, R.id.password, password);
        type(reg, R.id.password1, password);
        if (!((android.widget.CheckBox) find(reg, R.id.check)).isChecked()) {
            click(reg, R.id.check);
        }
        click(reg, R.id.regButton);
        Activity next = waitAndFollow(15000);
        return next == null ? reg : next;
    }

    /** The view with this id on the activity's screen or in one of its shown dialogs; null when none shows it. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T find(Activity activity, int id) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog d = dialogs.get(i);
            if (d.isShowing() && d.getWindow() != null) {
                View v = d.getWindow().getDecorView().findViewById(id);
                if (v != null) {
                    return (T) v;
                }
            }
        }
        return (T) activity.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the view with this id, then lets the main looper run. */
    public void click(Activity activity, int id) {
        View v = find(activity, id);
        if (v == null) {
            throw new AssertionError("no view " + activity.getResources().getResourceEntryName(id) + " on " + activity);
        }
        seen(v).performClick();
        idle();
    }

    /** Taps the shown view whose text is this (or the row holding it), in a shown dialog first, then lets the main looper run. */
    public void clickText(Activity activity, String text) {
        View v = null;
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0 && v == null; i--) {
            if (dialogs.get(i).isShowing() && dialogs.get(i).getWindow() != null) {
                v = withText(dialogs.get(i).getWindow().getDecorView(), text);
            }
        }
        if (v == null) {
            scrollTo(activity, text);
            v = withText(activity.getWindow().getDecorView(), text);
        }
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity);
        }
        while (!v.isClickable() && v.getParent() instanceof View) {
            v = (View) v.getParent();
        }
        seen(v).performClick();
        idle();
    }

    /**
     * Taps the item of a shown list or grid (an AdapterView) that shows this text, also one not laid out on the
     * screen (a long list scrolled to it), then lets the main looper run.
     */
    public void tapItem(Activity activity, String text) {
        View v = withText(activity.getWindow().getDecorView(), text);
        while (v != null && !(v.getParent() instanceof android.widget.AdapterView)) {
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        android.widget.AdapterView<?> list = v == null ? listWith(activity.getWindow().getDecorView(), text) : (android.widget.AdapterView<?>) v.getParent();
        if (list == null) {
            throw new AssertionError("no item \"" + text + "\" on " + activity);
        }
        int pos = v != null ? list.getPositionForView(v) : -1;
        for (int i = 0; v == null && i < list.getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (anyWithText(row, text) != null) {
                v = row;
                pos = i;
            }
        }
        list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
        idle();
    }

    /**
     * When no shown view has this text but an item of a shown list or grid does (not laid out: below the screen's
     * edge), scrolls the list to it as a user does, so that its row is laid out on the screen.
     */
    public void scrollTo(Activity activity, String text) {
        View root = activity.getWindow().getDecorView();
        if (withText(root, text) != null) {
            return;
        }
        android.widget.AdapterView<?> list = listWith(root, text);
        for (int i = 0; list != null && i < list.getCount(); i++) {
            if (anyWithText(list.getAdapter().getView(i, null, list), text) != null) {
                list.setSelection(i);
                frame();
                return;
            }
        }
    }

    /** Like scrollTo(activity, text), for the first item of a shown list that holds a view with this id. */
    public void scrollTo(Activity activity, int id) {
        View root = activity.getWindow().getDecorView();
        if (shownWithId(root, id) != null) {
            return;
        }
        for (android.widget.AdapterView<?> list : lists(root, new ArrayList<>())) {
            for (int i = 0; i < list.getCount(); i++) {
                View item = list.getAdapter().getView(i, null, list).findViewById(id);
                if (item != null && item.getVisibility() == View.VISIBLE) {
                    list.setSelection(i);
                    frame();
                    return;
                }
            }
        }
    }

    /** The shown lists and grids under v (with an adapter). */
    private static List<android.widget.AdapterView<?>> lists(View v, List<android.widget.AdapterView<?>> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            out.add((android.widget.AdapterView<?>) v);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            lists(((ViewGroup) v).getChildAt(i), out);
        }
        return out;
    }

    /** Waits (at most ms) until the screen shows this text, a list that holds it scrolled to it as a user does. */
    public boolean shows(Activity activity, String text, long ms) {
        return waitFor(() -> {
            scrollTo(activity, text);
            return texts(activity).contains(text);
        }, ms);
    }

    /** The shown AdapterView under v one of whose items (laid out or not) shows this text; null when none. */
    private static android.widget.AdapterView<?> listWith(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof android.widget.AdapterView && ((android.widget.AdapterView<?>) v).getAdapter() != null) {
            android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v;
            for (int i = 0; i < list.getCount(); i++) {
                if (anyWithText(list.getAdapter().getView(i, null, list), text) != null) {
                    return list;
                }
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            android.widget.AdapterView<?> found = listWith(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps the view with this id in the left menu, opened first from the shown page's menu button (the team page's
     * or the personal page's) unless it shows, the right menu closed first when it is open (closeSideMenu). Waits for
     * it to slide in.
     */
    public void tapInLeftMenu(Activity main, int id) {
        View setting = main.findViewById(R.id.settingText);
        if (!setting.isShown()) {
            closeSideMenu(main);
            View button = shownWithId(main.getWindow().getDecorView(), R.id.menuLeft);
            if (button == null) {
                throw new AssertionError("no menu button shown on " + main);
            }
            seen(button).performClick();
        }
        waitFor(() -> setting.isShown() && over(setting) == null, 2000);   // it has slid in
        click(main, id);
    }

    /**
     * Closes a side menu left open (the topic panel after one of its rows opened a screen) as a user does: a tap on
     * the strip of the page it uncovers; waits for the page to slide back.
     */
    public void closeSideMenu(Activity main) {
        com.jeremyfeinstein.slidingmenu.lib.SlidingMenu menu = slidingMenu(main.getWindow().getDecorView());
        if (menu == null || !menu.isMenuShowing()) {
            return;
        }
        float x = menu.getWidth() / 2f;
        for (int i = 0; i < menu.getChildCount(); i++) {
            float shift = menu.getChildAt(i).getTranslationX();     // the page, slid aside
            if (shift != 0) {
                x = shift > 0 ? (shift + menu.getWidth()) / 2 : (menu.getWidth() + shift) / 2;
            }
        }
        long t = android.os.SystemClock.uptimeMillis();
        float y = menu.getHeight() / 2f;
        menu.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        menu.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        waitFor(() -> {
            for (int i = 0; i < menu.getChildCount(); i++) {
                if (menu.getChildAt(i).getTranslationX() != 0) {
                    return false;
                }
            }
            return !menu.isMenuShowing();
        }, 2000);
    }

    private static com.jeremyfeinstein.slidingmenu.lib.SlidingMenu slidingMenu(View v) {
        if (v instanceof com.jeremyfeinstein.slidingmenu.lib.SlidingMenu) {
            return (com.jeremyfeinstein.slidingmenu.lib.SlidingMenu) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            com.jeremyfeinstein.slidingmenu.lib.SlidingMenu found = slidingMenu(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first shown view under v (v itself too) with this id; null when none. */
    private static View shownWithId(View v, int id) {
        if (v.getId() == id && v.isShown()) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = shownWithId(((ViewGroup) v).getChildAt(i), id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * Taps a view of the team page (the person page has views of the same ids), a side menu left open closed first,
     * then lets the main looper run.
     */
    public void tapOnTeamPage(Activity main, int id) {
        closeSideMenu(main);    // a user sees the page first
        seen(((View) main.findViewById(R.id.teamviewpager).getParent()).findViewById(id)).performClick();
        idle();
    }

    /** Signs in from the launcher and shows this team's page (from the left menu when the user is in others too). */
    public Activity teamPage(String user, String team) throws Exception {
        Activity main = login(acceptPrivacy(start(com.elranex.minioa.ui.LoginPreActivity.class)), user, "secret1");
        assertEquals(com.elranex.minioa.ui.MainActivity.class, main.getClass());
        View page = main.getWindow().getDecorView();
        assertTrue(waitFor(() -> !texts(page, R.id.groupName).isEmpty(), 10000));
        if (!texts(page, R.id.groupName).contains(team)) {
            tapOnTeamPage(main, R.id.menuLeft);
            assertTrue(waitFor(() -> texts(main).contains(team), 10000));
            clickText(main, team);
        }
        assertTrue(waitFor(() -> texts(page, R.id.groupName).contains(team), 10000));
        return main;
    }

    /** On the team's member list (群成员, 团队成员, all groups unfolded), taps a member and picks from her menu. */
    public Activity fromMemberMenu(Activity hub, String name, String item) throws Exception {
        clickText(hub, "群成员");
        Activity members = follow();
        clickText(members, "团队成员");
        Activity list = follow();
        waitFor(() -> texts(list).contains("未分组"), 10000);   // the members are in
        clickText(list, "展 开");
        tapItem(list, name);
        tapInPopup(item);
        return follow();
    }

    /** Opens the post showing this text on a page (a feed, a topic's list) in its detail. */
    public Activity openPost(Activity page, String text) throws Exception {
        assertTrue(waitFor(() -> texts(page).contains(text), 10000));
        tapItem(page, text);
        Activity detail = follow();
        assertEquals(com.elranex.minioa.ui.WeiboDailyDetailActivity.class, detail.getClass());
        return detail;
    }

    /** In the people chooser, finds a user by name (the search is sent on Enter), ticks her and confirms. */
    public void pickInChooser(Activity choose, String name) {
        type(choose, R.id.userinput, name);
        find(choose, R.id.userinput).dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
        assertTrue(waitFor(() -> texts(choose.getWindow().getDecorView(), R.id.name).contains(name), 10000));
        tapItem(choose, name);
        click(choose, R.id.view_title_bar_text_right);     // 确定(1)
        back(choose);
    }

    /** Taps the shown view with this text in the pop-up window shown last (a menu), then lets the main looper run. */
    public void tapInPopup(String text) {
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View v = pop == null || !pop.isShowing() ? null : withText(pop.getContentView(), text);
        if (v == null) {
            throw new AssertionError("no \"" + text + "\" in a pop-up");
        }
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        seen(v).performClick();
        idle();
    }

    /**
     * v when a user sees it and can tap it: shown, at least 8dp wide and high, drawing something (a text or hint, an
     * image, a background, or a shown child that does); scrolled in as a user would (a ScrollView or list brings it
     * onto the screen), 8dp or more of it either way on the screen; and its centre not under another shown view
     * drawn after it in its window that draws there (words, an image or a background; not its parent or child); its
     * words (its own or its shown children's) standing out from the plain colour behind them. Else fails, naming the
     * view, its size and place, the view on top, or the words and both colours.
     */
    public static View seen(View v) {
        if (v.isLayoutRequested() || !v.isLaidOut() || v.getRootView().isLayoutRequested()) {    // the screen, dialog or a row has just changed: a frame passes first
            frame();
        }
        float dp = v.getResources().getDisplayMetrics().density;
        if (!v.isShown() || v.getWidth() < 8 * dp || v.getHeight() < 8 * dp || !draws(v)) {
            throw new AssertionError("a user can't see " + name(v) + " (" + v.getWidth() + "x" + v.getHeight()
                    + (v.isShown() ? ")" : ", not shown)") + screen(v));
        }
        android.graphics.Rect on = new android.graphics.Rect();
        // as a user scrolls to it (at once: no frame is drawn here to move a smooth scroll on), then a frame
        v.requestRectangleOnScreen(new android.graphics.Rect(0, 0, v.getWidth(), v.getHeight()), true);
        frame();
        if (!onScreen(v, on)) {
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            throw new AssertionError("a user can't reach " + name(v) + " (" + v.getWidth() + "x" + v.getHeight() + " at "
                    + at[0] + "," + at[1] + "; " + (on.isEmpty() ? "nothing" : on.width() + "x" + on.height())
                    + " of it on the " + root.getWidth() + "x" + root.getHeight() + " screen)" + screen(v));
        }
        View top = over(v);
        if (top != null) {
            throw new AssertionError("a user can't tap " + name(v) + text(v) + ": " + name(top) + text(top) + " is drawn over it" + screen(v));
        }
        TextView words = faint(v);
        if (words != null) {
            throw new AssertionError("a user can't read " + name(words) + text(words) + (words == v ? "" : " in " + name(v)) + " ("
                    + colour(words.getCurrentTextColor()) + " words on " + colour(behind(words)) + ")" + screen(v));
        }
        return v;
    }

    /** The first shown words under v (v's own too) that hardly stand out from the plain colour behind them (contrast under 1.6); null when none. */
    private static TextView faint(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && v.getWidth() > 0) {
            int fg = ((TextView) v).getCurrentTextColor();
            Integer bg = behind((TextView) v);
            double a = luminance(fg), b = bg == null ? 0 : luminance(bg);
            if (bg != null && android.graphics.Color.alpha(fg) > 0 && (Math.max(a, b) + 0.05) / (Math.min(a, b) + 0.05) < 1.6) {
                return (TextView) v;
            }
        }
        for (int i = 0; v instanceof ViewGroup && v.getWidth() > 0 && v.getHeight() > 0 && i < ((ViewGroup) v).getChildCount(); i++) {
            TextView found = faint(((ViewGroup) v).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The plain colour behind t's words: the nearest opaque colour background of t or a parent, else the window's white; null on a picture or shape (can't tell). */
    private static Integer behind(TextView t) {
        for (Object p = t; p instanceof View; p = ((View) p).getParent()) {
            android.graphics.drawable.Drawable bg = ((View) p).getBackground();
            if (bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getAlpha() == 255) {
                return ((android.graphics.drawable.ColorDrawable) bg).getColor();
            }
            if (bg != null && !(bg instanceof android.graphics.drawable.ColorDrawable)) {
                return null;
            }
        }
        return android.graphics.Color.WHITE;
    }

    private static double luminance(int c) {
        double[] rgb = {android.graphics.Color.red(c) / 255.0, android.graphics.Color.green(c) / 255.0, android.graphics.Color.blue(c) / 255.0};
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }

    private static String colour(int c) {
        return String.format(android.graphics.Color.alpha(c) == 255 ? "#%06X" : "#%08X", android.graphics.Color.alpha(c) == 255 ? c & 0xFFFFFF : c);
    }

    /** Lets a frame's time (20ms) pass on the main looper: layout, scrolls and the app's timers move on. */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    /** Whether 8dp or more of v either way lies on its window's screen; on is set to that part. */
    private static boolean onScreen(View v, android.graphics.Rect on) {
        float dp = v.getResources().getDisplayMetrics().density;
        if (!v.getGlobalVisibleRect(on)) {
            on.setEmpty();
        }
        return on.width() >= 8 * dp && on.height() >= 8 * dp;
    }

    /**
     * The last shown view of v's window (a dialog's or pop-up's own) drawn after v that draws over v's centre (the
     * centre of its words, image or background, or of the part of it on the screen), not v's parent or child; null when none.
     */
    private static View over(View v) {
        List<View> order = new ArrayList<>();
        drawOrder(v.getRootView(), order);
        android.graphics.Rect r = paints(v);
        if (r == null) {
            r = new android.graphics.Rect();
            v.getGlobalVisibleRect(r);
        }
        for (int j = order.size() - 1; j > order.indexOf(v) && order.indexOf(v) >= 0; j--) {
            View w = order.get(j);
            android.graphics.Rect top = paints(w);
            if (top != null && top.contains(r.centerX(), r.centerY()) && !related(v, w)) {
                return w;
            }
        }
        return null;
    }

    /** The shown views under v in the order they are drawn. */
    private static void drawOrder(View v, List<View> out) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0 || v.getAlpha() == 0) {
            return;
        }
        out.add(v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            drawOrder(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** Where in its window v itself draws (its words, its image or its background); null when it draws nothing. */
    private static android.graphics.Rect paints(View v) {
        android.graphics.Rect box = new android.graphics.Rect();
        if (!v.getGlobalVisibleRect(box)) {
            return null;
        }
        android.graphics.drawable.Drawable bg = v.getBackground();
        boolean clear = bg instanceof android.graphics.drawable.ColorDrawable && ((android.graphics.drawable.ColorDrawable) bg).getAlpha() == 0;
        if (bg != null && !clear || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            return box;
        }
        if (v instanceof TextView && ((TextView) v).getText().length() > 0 && ((TextView) v).getLayout() != null) {
            TextView t = (TextView) v;
            float w = 0;
            for (int i = 0; i < t.getLayout().getLineCount(); i++) {
                w = Math.max(w, t.getLayout().getLineWidth(i));
            }
            int[] at = new int[2];
            v.getLocationInWindow(at);
            int avail = t.getWidth() - t.getCompoundPaddingLeft() - t.getCompoundPaddingRight();
            int g = t.getGravity() & android.view.Gravity.HORIZONTAL_GRAVITY_MASK;
            int left = at[0] + t.getCompoundPaddingLeft() + (g == android.view.Gravity.CENTER_HORIZONTAL ? (int) (avail - w) / 2
                    : g == android.view.Gravity.RIGHT ? (int) (avail - w) : 0);
            int top = at[1] + t.getExtendedPaddingTop();
            android.graphics.Rect words = new android.graphics.Rect(left, top, left + (int) w, top + t.getLayout().getHeight());
            return words.intersect(box) ? words : null;
        }
        return null;
    }

    /** Whether one of a and b holds the other. */
    private static boolean related(View a, View b) {
        for (Object p = b.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == a) {
                return true;
            }
        }
        for (Object p = a.getParent(); p instanceof View; p = ((View) p).getParent()) {
            if (p == b) {
                return true;
            }
        }
        return false;
    }

    /** The view's id (or class) for a failure's message. */
    private static String name(View v) {
        try {
            return v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        } catch (RuntimeException noName) {
            return v.getClass().getSimpleName();
        }
    }

    /** " on" the screen (activity) v shows on, and its dialog or pop-up, for a failure's message. */
    private static String screen(View v) {
        android.content.Context c = v.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        View root = v.getRootView();
        String window = c instanceof Activity && root == ((Activity) c).getWindow().getDecorView() ? ""
                : " (" + (root.getClass().getSimpleName().contains("Popup") ? "pop-up" : "dialog") + ")";
        return c instanceof Activity ? " on " + c.getClass().getSimpleName() + window : "";
    }

    /** The view's words, quoted, for a failure's message; empty when it has none. */
    private static String text(View v) {
        String t = v instanceof TextView ? ((TextView) v).getText().toString() : "";
        return t.isEmpty() ? "" : " \"" + (t.length() > 12 ? t.substring(0, 12) + "..." : t) + "\"";
    }

    /** Whether v shows something: a text or hint, an image, a background, or a shown child that does. */
    private static boolean draws(View v) {
        if (v.getVisibility() != View.VISIBLE || v.getWidth() == 0 || v.getHeight() == 0) {
            return false;
        }
        if (v.getBackground() != null || v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null) {
            return true;
        }
        for (Class<?> c = v.getClass(); !(v instanceof TextView || v instanceof android.widget.ImageView)
                && c.getName().startsWith("com.elranex."); c = c.getSuperclass()) {
            for (String method : new String[] {"onDraw", "draw"}) {
                try {
                    c.getDeclaredMethod(method, android.graphics.Canvas.class);    // the app's own view that draws itself (a switch, a time bar)
                    return true;
                } catch (NoSuchMethodException e) {
                    // its superclass may
                }
            }
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            if (t.getText().length() > 0 || t.getHint() != null && t.getHint().length() > 0) {
                return true;
            }
            for (android.graphics.drawable.Drawable d : t.getCompoundDrawables()) {
                if (d != null) {
                    return true;
                }
            }
            if (v instanceof android.widget.CompoundButton && ((android.widget.CompoundButton) v).getButtonDrawable() != null) {
                return true;
            }
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (draws(((ViewGroup) v).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** The first shown view under v (v itself too) whose text is this; null when none. */
    public static View withText(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = withText(g.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the row of a shown list (an expandable list's group too) that shows this text, then lets the main looper run. */
    public void tapRow(Activity activity, String text) {
        scrollTo(activity, text);
        View v = withText(activity.getWindow().getDecorView(), text);
        if (v == null) {
            throw new AssertionError("no row \"" + text + "\" on " + activity);
        }
        while (!(v.getParent() instanceof android.widget.AdapterView)) {
            v = (View) v.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) v.getParent();
        int position = list.getPositionForView(v);
        list.performItemClick(v, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Drags a shown row of a list by its drag handle onto another row's place. */
    public void drag(android.widget.ListView list, int from, int to) {
        View source = list.getChildAt(from);
        View handle = seen(source.findViewById(R.id.drag_handle));
        android.graphics.Rect r = new android.graphics.Rect();
        handle.getDrawingRect(r);
        list.offsetDescendantRectToMyCoords(handle, r);
        int y = list.getChildAt(to).getTop() + r.centerY() - source.getTop();
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 100, android.view.MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 200, android.view.MotionEvent.ACTION_UP, r.centerX(), y, 0));
        idle();
    }

    /** The first view under v (v itself too) whose text is this, shown or not; null when none. */
    public static View anyWithText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = anyWithText(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Types text into the field with this id. */
    public void type(Activity activity, int id, String text) {
        TextView v = find(activity, id);
        v.setText(text);
        idle();
    }

    /** The shown texts of the views with this id under root (e.g. the rows of a list). */
    public static List<String> texts(View root, int id) {
        List<String> out = new ArrayList<>();
        if (root.getId() == id && root instanceof TextView && root.getVisibility() == View.VISIBLE) {
            out.add(((TextView) root).getText().toString());
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    /** The texts a person sees: the screen's shown text views, then its shown dialogs, then the last toast. */
    public static List<String> texts(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && d.getWindow() != null) {
                collect(d.getWindow().getDecorView(), out);
            }
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            out.add("[toast] " + toast);
        }
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.toString().trim().length() > 0) {
                out.add(t.toString().trim());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** The phone's gallery holds one picture (a small PNG), as the photo wall lists it. */
    public static void pictureOnThePhone() throws Exception {
        onThePhone(photo());
    }

    /** The phone's gallery holds two pictures. */
    public static void twoPicturesOnThePhone() throws Exception {
        onThePhone(photo(), photo());
    }

    /** A picture file on the phone. */
    private static java.io.File photo() throws Exception {
        java.io.File f = java.io.File.createTempFile("photo", ".png");
        android.graphics.Bitmap b = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(f)) {
            b.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** The phone's media store holds these pictures, as the gallery lists them. */
    private static void onThePhone(java.io.File... pictures) {
        org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication())
                .grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);   // the user lets the app see it
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal("media", new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                android.database.MatrixCursor c = new android.database.MatrixCursor(projection);
                for (int i = 0; i < pictures.length; i++) {
                    c.addRow(new Object[]{pictures[i].getPath(), System.currentTimeMillis() / 1000, pictures[i].length(), i + 1L});
                }
                return c;
            }

            @Override
            public String getType(android.net.Uri uri) {
                return "image/png";
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** A call to the stand-in server as the app makes it: a form POST with the user's token. */
    public static com.google.gson.JsonObject call(String path, String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
                    .append(java.net.URLEncoder.encode(fields[i + 1], java.nio.charset.StandardCharsets.UTF_8));
        }
        return com.google.gson.JsonParser.parseString(AppDriver.post(path, form.toString())).getAsJsonObject();
    }

    /** Registers an account (as the register screen does) and answers its token. */
    public static String account(String name) throws Exception {
        call("register/create.json", "username", name, "password", "secret1", "truename", name);
        return token(name);
    }

    /** Signs an existing account in (password secret1), as the login screen does, and answers its token. */
    public static String token(String name) throws Exception {
        return call("oauth2/access_token", "client_id", com.elranex.minioa.dao.common.Config.getAppKey(), "client_secret", com.elranex.minioa.dao.common.Config.getAppSecret(),
                "grant_type", "password", "username", name, "password", "secret1").get("access_token").getAsString();
    }

    /**
     * A school team: the B52 super-admin writes a template (管理模板) and the owner creates a team from it,
     * as the create-team screen sends a server template (category 0, shown as 5); answers its number.
     */
    public static String schoolTeam(String ownerToken, String teamName) throws Exception {
        String template = call("b52/postteamtemplate.json", "access_token", token("b52admin"), "name", teamName + "模板",
                "content", "", "cover", "").get("_id").getAsString();
        return call("teams/createex.json", "access_token", ownerToken, "teamname", teamName, "vipteam", "5",
                "joincheck", "0", "teamtemplateid", template).get("teamnumber").getAsString();
    }
}
