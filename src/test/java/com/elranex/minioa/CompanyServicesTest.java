/*
 * Drives the app under Robolectric, against the server that AppDriver runs, through the company's
 * parking, meeting-room and overtime-meal screens end to end. Each test makes fresh accounts whose
 * names carry the suffix n. It signs users in and out through hub, which keeps the signed-in main
 * screen in the main field so that the next call signs that user out first, and it reaches each
 * service from the More hub. setUp moves the java.util, fastjson and ICU default zones together so
 * the phone reads eight in the morning, and tearDown puts all three back. The helpers find rows
 * through adapters, tap pop-ups and read drawn pixels.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.elranex.minioa.dao.common.Constants;
import com.elranex.minioa.ui.FlyBlissActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.MoreActivity;
import com.elranex.minioa.ui.parking.EditParkingSpaceActivity;
import com.elranex.minioa.ui.parking.ManagerParkingSpaceActivity;
import com.elranex.minioa.ui.parking.ParkingActivity;
import com.elranex.minioa.ui.parking.ShareParkingActionNewActivity;
import com.elranex.minioa.ui.rwx.BookMeetingRoomActivity;
import com.elranex.minioa.ui.rwx.BookOverTimeMealActivity;
import com.elranex.minioa.ui.rwx.OverTimeActivity;
import com.elranex.minioa.ui.rwx.LookBookMeetingRoomActivity;
import com.elranex.minioa.ui.rwx.UsedMeetingRoomActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.TimeZone;

/**
 * The company's own services in its team 378: parking share, meeting room booking and
 * overtime meals, reached from the team's More hub, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class CompanyServicesTest {
    /**
     * One driver per test instance; tearDown finishes whatever it still has open.
     */
    private final AppDriver app = new AppDriver();
    /**
     * The three zones are saved before setUp changes them, and tearDown restores them in the same
     * order.
     */
    private final TimeZone zone = TimeZone.getDefault();
    private final TimeZone jsonZone = com.alibaba.fastjson.JSON.defaultTimeZone;
    private final android.icu.util.TimeZone icuZone = android.icu.util.TimeZone.getDefault();
    /**
     * At most five digits and always at least one, so names such as ann and ben are at least four
     * characters long; this makes the substring(0, 4) calls below valid.
     */
    private final String n = String.valueOf(System.nanoTime() % 100000);
    private final String ann = "ann" + n;
    private final String ben = "ben" + n;
    /**
     * The main screen of whoever is signed in, or null before the first sign-in; hub reads it to
     * choose between starting from the launcher and signing out.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        AppDriver.server();
        // the phone's clock reads eight in the morning: spaces are freed and taken today, lunch can still be ordered
        TimeZone morning = TimeZone.getTimeZone(ZoneOffset.ofHours(Math.floorMod(20 - ZonedDateTime.now(ZoneOffset.UTC).getHour(), 24) - 12));
        // The same offset is set in all three places, so that dates formatted, sent as JSON and
        // picked all read the same day and hour.
        TimeZone.setDefault(morning);
        com.alibaba.fastjson.JSON.defaultTimeZone = morning;
        android.icu.util.TimeZone.setDefault(android.icu.util.TimeZone.getTimeZone(morning.getID()));   // the date picker's calendars
    }

    @After
    public void tearDown() {
        // The finally block restores the zones even when finishing the app throws, so a failing
        // test does not leave later tests on the shifted clock.
        try {
            app.finish();
        } finally {
            TimeZone.setDefault(zone);
            com.alibaba.fastjson.JSON.defaultTimeZone = jsonZone;
            android.icu.util.TimeZone.setDefault(icuZone);
        }
    }

    /** A new account that joins team 378 by its number; answers its member id. */
    private static int joins(String name) throws Exception {
        // AppDriver.account registers the name and answers its token; the join's newid is the new
        // member's id.
        return AppDriver.call("teams/join.json", "access_token", AppDriver.account(name), "teamnumber", "37800").get("newid").getAsInt();
    }

    /** From the launcher, signs in (after whoever is signed in signs out) and opens team 378's More hub. */
    private Activity hub(String who) throws Exception {
        Activity login;
        // The first sign-in in a test goes through the privacy consent on the launcher; later ones
        // start from the sign-out of the current user, so the consent screen is not expected
        // twice.
        if (main == null) {
            login = app.acceptPrivacy(app.start(LoginPreActivity.class));
        } else {
            login = app.signOut(main);
        }
        main = app.login(login, who, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        // The team name is read from the server's own store, so the wait checks that this team has
        // actually loaded on the main screen rather than matching a fixed label.
        String team = AppDriver.server().store.teams.get(Constants.RWX_TEAM_ID).get("teamname").getAsString();
        assertTrue(app.waitFor(() -> AppDriver.texts(main.getWindow().getDecorView(), R.id.groupName).contains(team), 10000));
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        assertEquals(MoreActivity.class, hub.getClass());
        assertTrue(app.waitFor(() -> title(hub, "找车位(") != null, 10000));   // its load done: the company's rows
        return hub;
    }

    /** The hub's row whose title starts so, once it shows; answers the screen it opens. */
    private Activity open(Activity hub, String row) throws Exception {
        // The wait covers rows that come in with the hub's own load. The click uses the full text
        // that title answers, because callers pass only a prefix.
        assertTrue(app.waitFor(() -> title(hub, row) != null, 10000));
        app.clickText(hub, title(hub, row));
        return app.follow();
    }

    /**
     * Goes over every text on the activity in AppDriver.texts order and answers the first whole
     * text that starts with start, or null. A prefix such as 找车位( is needed because the row's text
     * goes on with a count, as in 找车位(1个).
     */
    private static String title(Activity a, String start) {
        for (String t : AppDriver.texts(a)) {
            if (t.startsWith(start)) {
                return t;
            }
        }
        return null;
    }

    /** The row of a list (made by its adapter, shown or not) whose view with this id (0: any view) shows text. */
    private static int position(AdapterView<?> list, int id, String text) {
        // The adapter is checked on every pass, so a list with no adapter yet answers -1 instead
        // of throwing.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A fresh row is made from the adapter for each index, so rows scrolled out of view
            // are searched too, not only the list's laid-out children.
            View row = list.getAdapter().getView(i, null, (ViewGroup) list);
            // Id 0 matches the text in any view of the row; any other id looks only in views with
            // that id.
            if (id == 0 ? AppDriver.anyWithText(row, text) != null : AppDriver.texts(row, id).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private void tap(AdapterView<?> list, int id, String text) {
        int i = position(list, id, text);
        assertTrue("no row " + text, i >= 0);
        // The click is given a newly made row and the list's own item id. idle then runs the
        // click's handlers, so a screen it starts is ready for app.follow.
        list.performItemClick(list.getAdapter().getView(i, null, (ViewGroup) list), i, list.getItemIdAtPosition(i));
        app.idle();
    }

    /** The list under v that has a row showing text (a list's rows are made by its adapter, shown or not). */
    private static AdapterView<?> listWith(View v, String text) {
        // Depth-first: a list is checked before its children, and the first list with a matching
        // row wins.
        if (v instanceof AdapterView && position((AdapterView<?>) v, 0, text) >= 0) {
            return (AdapterView<?>) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdapterView<?> found = listWith(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Taps the item with this text in the pop-up shown last. */
    private void tapInPopup(String text) {
        // Only the pop-up window shown last is searched, so the call must come after the tap that
        // opens it.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View v = AppDriver.anyWithText(pop, text);
        // The latest toast goes into the message because the app may have shown a toast instead of
        // the pop-up.
        assertNotNull("no \"" + text + "\" (toast: " + ShadowToast.getTextOfLatestToast() + ")", v);
        // The text may be a label inside a clickable layout, so the climb goes up to the first
        // clickable ancestor, which gets the click.
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    private static String text(AdapterView<?> list, int row, int id) {
        // The row is made fresh by the adapter, as in position, so it works for rows that are not
        // on screen; the id must name a TextView in that row.
        return ((TextView) list.getAdapter().getView(row, null, (ViewGroup) list).findViewById(id)).getText().toString();
    }

    private void close(Activity a) {
        // finish alone does not move the driver on; back lets it return to the screen underneath.
        a.finish();
        app.back(a);
    }

    /** The parking map: 找车位 from the hub. */
    private Activity parking(Activity hub) throws Exception {
        Activity parking = open(hub, "找车位(");
        assertEquals(ParkingActivity.class, parking.getClass());
        return parking;
    }

    /** Taps the space with this number on the parking map. */
    private void tapSpace(Activity parking, String code) {
        // The search is limited to parkinglayout, so a space number shown elsewhere on the screen
        // is not matched.
        View v = AppDriver.withText(AppDriver.find(parking, R.id.parkinglayout), code);
        while (!v.isClickable()) {
            v = (View) v.getParent();
        }
        AppDriver.seen(v).performClick();
        app.idle();
    }

    /** The owner's 让车位 screen, opened from the parking map once it knows her space. */
    private Activity shareDays(Activity parking) throws Exception {
        // The 让车位 button turns visible only once the map knows the user's space. The wait for
        // loading to be GONE below means the days list has arrived before anyone taps it.
        assertTrue(app.waitFor(() -> AppDriver.find(parking, R.id.donateparking).getVisibility() == View.VISIBLE, 10000));
        app.click(parking, R.id.donateparking);
        Activity share = app.follow();
        assertEquals(ShareParkingActionNewActivity.class, share.getClass());
        assertTrue(app.waitFor(() -> AppDriver.find(share, R.id.loading).getVisibility() == View.GONE, 10000));
        return share;
    }

    @Test
    public void anAdminGivesAnnASpaceSheFreesTodayAndBenTakesIt() throws Exception {
        joins(ann);
        joins(ben);
        String code = "12";

        // The admin assigns space 12 to Ann from 统计. The manager list is kept in spaces and
        // checked again after the edit screen closes.
        Activity parking = parking(hub("rwxowner"));                     // the admin: 统计 lists the lot
        app.clickText(parking, "统计");
        Activity manager = app.follow();
        assertEquals(ManagerParkingSpaceActivity.class, manager.getClass());
        AdapterView<?> spaces = AppDriver.find(manager, R.id.listview);
        // The lot comes from the server, so the row is waited for before it is tapped.
        assertTrue(app.waitFor(() -> position(spaces, R.id.code, code) >= 0, 10000));
        tap(spaces, R.id.code, code);
        Activity edit = app.follow();
        assertEquals(EditParkingSpaceActivity.class, edit.getClass());
        // The member chooser opens from the edit screen. view_head_btn confirms the chosen member,
        // and back returns to the edit screen.
        app.click(edit, R.id.user1);                                     // its owner: Ann
        Activity at = app.follow();
        assertTrue(app.waitFor(() -> listWith(at.getWindow().getDecorView(), ann) != null, 10000));
        tap(listWith(at.getWindow().getDecorView(), ann), 0, ann);
        app.click(at, R.id.view_head_btn);
        app.back(at);
        app.type(edit, R.id.plate, "川A12345");
        app.clickText(edit, "保存");
        // Saving finishes the edit screen once the server accepts it; the check below waits for
        // the manager list to show Ann against the space.
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        assertTrue(app.waitFor(() -> ann.equals(text(spaces, position(spaces, R.id.code, code), R.id.name)), 10000));

        Activity share = shareDays(parking(hub(ann)));                   // Ann frees today
        AdapterView<?> days = AppDriver.find(share, R.id.listview);
        // Row 0 is today's day; the click is made with no row view.
        days.performItemClick(null, 0, 0);
        app.idle();
        app.clickText(share, "确定");
        assertTrue(app.waitFor(() -> "让车位成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        TextView order = AppDriver.find(share, R.id.shareorder);
        // The share count line is waited for after the toast, because it is filled in by a later
        // answer.
        assertTrue(app.waitFor(() -> order.getText().toString().startsWith("我已让车位 1 次，排行榜第 "), 10000));
        // follow answers null when no new screen opened, so the check that follows only runs on
        // days when one did.
        Activity fly = app.follow();                                     // a weekday's flowers
        if (fly != null) {
            assertEquals(FlyBlissActivity.class, fly.getClass());
            close(fly);
        }

        Activity benParking = parking(hub(ben));                         // Ben takes it
        // The title's count of free spaces, 1 here, shows that Ann's freed space has reached Ben's
        // map before he taps it.
        assertTrue(app.waitFor(() -> title(benParking, "找车位(1个)") != null, 10000));
        tapSpace(benParking, code);
        tapInPopup("使用车位");
        assertTrue(app.waitFor(() -> "使用车位成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Only the first four characters are looked for: the suffix n makes ben at least four
        // characters long.
        assertNotNull(AppDriver.withText(benParking.getWindow().getDecorView(), ben.substring(0, 4)));

        // Ann signs in again; her days list now names the member who took her space.
        Activity annParking = parking(hub(ann));                         // Ann's days show who took hers
        Activity annShare = shareDays(annParking);
        AdapterView<?> annDays = AppDriver.find(annShare, R.id.listview);
        assertTrue(app.waitFor(() -> ben.equals(text(annDays, 0, R.id.parking)), 10000));
        annDays.performItemClick(null, 0, 0);                            // a day taken can't be taken back
        app.idle();
        assertEquals("车位已被使用，不能取消让出", ShadowToast.getTextOfLatestToast());
        close(annShare);
        app.clickText(annParking, "统计");
        Activity stats = app.follow();
        AdapterView<?> lot = AppDriver.find(stats, R.id.listview);
        assertTrue(app.waitFor(() -> position(lot, R.id.code, code) >= 0, 10000));
        // The lot is reloaded on a new 统计 screen, so the count reflects the day freed above.
        assertEquals("1", text(lot, position(lot, R.id.code, code), R.id.plate));   // days freed
    }

    /** A member of team 378 whom its owner puts in the department the app names by id (441, 开发部). */
    private static void inDepartment441(String name) throws Exception {
        // The member id from joins is passed as mid, so the account exists in team 378 before the
        // owner moves it.
        AppDriver.call("teams/modifymemberstatus.json", "access_token", AppDriver.token("rwxowner"), "mid", String.valueOf(joins(name)), "did", "441");
    }

    /** The list of the day a meeting room or meal screen shows. */
    private static AdapterView<?> shownDay(Activity a) {
        // A pager's page is in view when its left edge equals the pager's scroll offset. This
        // answers null when no page lines up, such as during a scroll.
        ViewGroup pager = AppDriver.find(a, R.id.viewpager);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                return pager.getChildAt(i).findViewById(R.id.listview);
            }
        }
        return null;
    }

    /** 预定会议室 from the hub, its rooms shown; taps the big room. */
    private AdapterView<?> bigRoom(Activity hub) throws Exception {
        Activity rooms = open(hub, "预定会议室");
        assertEquals(LookBookMeetingRoomActivity.class, rooms.getClass());
        // The day shown is the one the pager opens on.
        return tapBigRoom(shownDay(rooms));
    }

    /** Taps the big room once the day's bookings have come. */
    private AdapterView<?> tapBigRoom(AdapterView<?> day) {
        // The loading view is a sibling of the day's list in the same page. Waiting for both it to
        // go and the room's row to appear keeps the tap off an empty or stale list.
        View loading = ((View) day.getParent()).findViewById(R.id.loading);
        assertTrue(app.waitFor(() -> loading.getVisibility() == View.GONE && position(day, R.id.name, "大会议室") >= 0, 10000));
        tap(day, R.id.name, "大会议室");
        return day;
    }

    /** Books the room on the booking screen the app opened, with a phone number; answers the screen. */
    private Activity book(String meeting) throws Exception {
        // The booking screen is the one the room tap or pop-up opened; book must be called right
        // after that tap.
        Activity book = app.follow();
        assertEquals(BookMeetingRoomActivity.class, book.getClass());
        app.type(book, R.id.mMeetingName, meeting);
        app.type(book, R.id.mTel, "13800001111");
        app.click(book, R.id.bookroom);
        // After bookroom the room's notice pops up and must be dismissed before the booking is
        // sent.
        tapInPopup("我知道了");                                          // the room's notice
        return book;
    }

    /** Whether the shown row of the room draws a booking in this colour in its bar. */
    private static boolean drawsBooking(AdapterView<?> day, String room, int colour) {
        // Unlike position, only laid-out children are searched, because drawing needs a row with a
        // real size; a room scrolled off screen answers false.
        for (int i = 0; i < day.getChildCount(); i++) {
            View row = day.getChildAt(i);
            if (AppDriver.texts(row, R.id.name).contains(room)) {
                View bar = AppDriver.seen(row.findViewById(R.id.timebar));
                // The bar is drawn into an ARGB_8888 bitmap, so every pixel is a full 32-bit
                // colour and compares exactly with an opaque constant; any single pixel of that
                // colour counts.
                Bitmap drawn = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
                bar.draw(new Canvas(drawn));
                int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
                drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
                return java.util.Arrays.stream(pixels).anyMatch(p -> p == colour);
            }
        }
        return false;
    }

    @Test
    public void benBooksTheBigRoomItIsListedAnnsOverlapIsRefusedAndBenCancels() throws Exception {
        // Ann is put in the department, Ben only joins; the test relies on her being able to see
        // the room's bookings.
        inDepartment441(ann);
        joins(ben);
        bigRoom(hub(ben));                                               // Ben books the next hour
        Activity book = book("周会" + n);
        assertTrue(app.waitFor(book::isFinishing, 10000));
        assertEquals("预订成功", ShadowToast.getTextOfLatestToast());
        app.back(book);
        // After the booking screen closes, app.top is the room list again, and its current day is
        // read afresh.
        AdapterView<?> rooms = shownDay(app.top());                      // his hour drawn in the room's row, in his blue
        assertTrue(app.waitFor(() -> drawsBooking(rooms, "大会议室", 0xFF48BAD3), 10000));

        bigRoom(hub(ann));                                               // Ann, of 开发部, sees the room's bookings
        // For Ann the room's pop-up offers 查看预订 and 我要预订 because the room already has a booking.
        tapInPopup("查看预订");
        Activity used = app.follow();
        assertEquals(UsedMeetingRoomActivity.class, used.getClass());
        assertTrue(app.waitFor(() -> AppDriver.texts(used).contains("周会" + n), 10000));
        assertTrue(AppDriver.texts(used).contains("预订人：" + ben));
        close(used);
        tapBigRoom(shownDay(app.top()));
        tapInPopup("我要预订");
        // The new booking takes the default hour, the same one Ben booked, so the server refuses
        // it.
        Activity clash = book("评审");                                   // her hour overlaps Ben's
        assertTrue(app.waitFor(() -> AppDriver.texts(clash).contains("预订失败"), 10000));
        assertTrue(AppDriver.texts(clash).toString(), AppDriver.texts(clash).toString().contains("被 " + ben + " 预订"));
        // The refused booking screen stays open with its error, so it is closed by hand.
        assertFalse(clash.isFinishing());
        close(clash);

        AdapterView<?> day = bigRoom(hub(ben));                          // Ben cancels his
        // For the member who holds the booking, the room's pop-up offers 修改预定, which opens the
        // same booking screen for editing.
        tapInPopup("修改预定");
        Activity edit = app.follow();
        assertEquals(BookMeetingRoomActivity.class, edit.getClass());
        app.click(edit, R.id.view_title_bar_btn_right);
        // The first 取消预订 is the menu item; the second confirms it in the pop-up that follows.
        tapInPopup("取消预订");
        tapInPopup("取消预订");
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        app.back(edit);
        // The same day list is reused; with Ben's booking gone, the tap opens a booking screen
        // directly with no pop-up in between.
        tapBigRoom(day);                                                 // no booking of his: straight to a new one
        assertEquals(BookMeetingRoomActivity.class, app.follow().getClass());
    }

    /** The meal screen's day list once loaded, showing Ann's order with this many meals. */
    private boolean annsMeals(AdapterView<?> day, String meals) {
        // Answers true only when the day has finished loading, Ann has a row, and that row's meal
        // count equals meals exactly; a missing row gives false rather than throwing.
        int row = position(day, R.id.name, ann);
        return ((View) day.getParent()).findViewById(R.id.loading).getVisibility() == View.GONE && row >= 0 && meals.equals(text(day, row, R.id.mealnumber));
    }

    @Test
    public void annOrdersTonightsMealsChangesThemAndCancels() throws Exception {
        joins(ann);
        // Ann's card is opened from the member menu on the owner's hub; the department row is
        // waited for because the card fills in after loading.
        Activity card = app.fromMemberMenu(hub("rwxowner"), ann, "名片");   // the owner puts her in 开发部 from her card
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("部　门："), 10000));
        app.clickText(card, "部　门：");
        Activity deps = app.follow();
        app.tapItem(deps, "开发部");
        // Choosing a department saves it and closes the list; the card then shows the new
        // department.
        assertTrue(app.waitFor(deps::isFinishing, 10000));
        app.back(deps);
        assertTrue(app.waitFor(() -> AppDriver.texts(card).contains("部　门：开发部"), 10000));

        Activity meals = open(hub(ann), "加班订餐");
        assertEquals(OverTimeActivity.class, meals.getClass());
        // The title bar's right button opens the order screen only for members allowed to order.
        app.click(meals, R.id.view_title_bar_btn_right);
        Activity order = app.follow();
        assertEquals(BookOverTimeMealActivity.class, order.getClass());
        app.type(order, R.id.mMealNumber, "2");
        app.type(order, R.id.mTel, "13800002222");
        app.click(order, R.id.bookmeal);
        assertTrue(app.waitFor(order::isFinishing, 10000));
        assertEquals("预订成功", ShadowToast.getTextOfLatestToast());
        app.back(order);
        // The day list is read after the order screen has closed, from the meal screen that stayed
        // open beneath it.
        AdapterView<?> day = shownDay(meals);
        assertTrue(app.waitFor(() -> annsMeals(day, "2"), 10000));

        // Tapping her own row reopens the order screen with her order loaded, where only the count
        // is changed.
        tap(day, R.id.name, ann);                                        // three instead
        Activity change = app.follow();
        app.type(change, R.id.mMealNumber, "3");
        app.click(change, R.id.bookmeal);
        assertTrue(app.waitFor(change::isFinishing, 10000));
        app.back(change);
        assertTrue(app.waitFor(() -> annsMeals(day, "3"), 10000));

        tap(day, R.id.name, ann);                                        // none after all
        Activity cancel = app.follow();
        app.click(cancel, R.id.view_title_bar_btn_right);
        // As with meeting rooms, the menu item and its confirmation carry the same text.
        tapInPopup("取消预订");
        tapInPopup("取消预订");
        assertTrue(app.waitFor(cancel::isFinishing, 10000));
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        app.back(cancel);
        assertTrue(app.waitFor(() -> AppDriver.texts(meals).contains("没有人加班订餐"), 10000));
    }

    @Test
    public void onlyTheMealRoomsDepartmentOrdersMeals() throws Exception {
        // Ben only joins and is never moved into a department.
        joins(ben);
        Activity meals = open(hub(ben), "加班订餐");
        app.click(meals, R.id.view_title_bar_btn_right);
        assertEquals("您没有订餐权限", ShadowToast.getTextOfLatestToast());
        // follow answers null because the refusal is only a toast and no screen opens.
        assertEquals(null, app.follow());
    }

    /** Sets the phone's clock so that it reads this second of the day now; answers when, in the phone's time, it is that many seconds later. */
    private static long clockReads(int second, int later) {
        long now = System.currentTimeMillis();
        int offset = Math.floorMod(second * 1000 - (int) Math.floorMod(now, 86400000L) + 43200000, 86400000) - 43200000;
        TimeZone clock = new java.util.SimpleTimeZone(offset, "phone");
        TimeZone.setDefault(clock);
        com.alibaba.fastjson.JSON.defaultTimeZone = clock;
        // ICU gets its own zone object with the same offset, so the date picker reads the same
        // time as java.util and fastjson; tearDown restores all three.
        android.icu.util.TimeZone.setDefault(new android.icu.util.SimpleTimeZone(offset, "phone"));
        return now + later * 1000L;
    }

    @Test
    public void tonightsDinnerIsRefusedOnceItsCutoffHasPassedThoughTheMealScreenOpenedBefore() throws Exception {
        inDepartment441(ann);
        Activity hub = hub(ann);
        // The zone is changed after signing in, so the hub is reached on the morning clock and
        // only the meal screen opens at 16:29:57.
        long cutoff = clockReads(16 * 3600 + 29 * 60 + 57, 3);           // 16:29:57; dinner is ordered until 16:30
        Activity meals = open(hub, "加班订餐");
        assertTrue(System.currentTimeMillis() < cutoff);                  // the screen opened before the cutoff
        // A real wait of about four seconds: the phone then reads 16:30:01, after the cutoff.
        assertTrue(app.waitFor(() -> System.currentTimeMillis() > cutoff + 1000, 10000));
        app.click(meals, R.id.view_title_bar_btn_right);                 // she orders after it
        Activity order = app.follow();
        assertEquals(BookOverTimeMealActivity.class, order.getClass());
        app.type(order, R.id.mMealNumber, "2");
        app.type(order, R.id.mTel, "13800002222");
        app.click(order, R.id.bookmeal);
        // The refusal comes as a toast and the order screen stays open; the check for a finished
        // screen below guards against the order having been sent.
        assertEquals("下午4点30后不能预订当天晚餐", ShadowToast.getTextOfLatestToast());
        assertFalse(order.isFinishing());
    }

    @Test
    public void aDayBenTookIsNotTakenByCara() throws Exception {
        String cara = "cara" + n;
        String annToken = AppDriver.account(ann);
        // Ann joins directly rather than through joins, so her token and member id can both be
        // used below.
        int annMid = AppDriver.call("teams/join.json", "access_token", annToken, "teamnumber", "37800").get("newid").getAsInt();
        // The server's member record gives her uid, which is what editparking takes for the owner.
        String annUid = AppDriver.server().store.members.get(annMid).get("uid").getAsString();
        String code = "35";
        // Formatted in the default zone that setUp set, so today is the phone's date, the same day
        // the map shows.
        String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // set up as the admin, Ann and Ben do it through the app: Ann's space, freed today, taken by Ben
        AppDriver.call("grasp/editparking.json", "access_token", AppDriver.token("rwxowner"), "parkingcode", code, "uid1", annUid, "uid2", "0", "plate_number", "");
        // Ann frees the space through the server; Ben, joined only afterwards, takes it the same
        // way.
        AppDriver.call("grasp/editparkingschedule.json", "access_token", annToken, "parkingcode", code, "type", "1", "eventdate", today, "duration", "1");
        joins(ben);
        AppDriver.call("grasp/editparkingschedule.json", "access_token", AppDriver.token(ben), "parkingcode", code, "type", "2", "eventdate", today, "duration", "1");
        joins(cara);

        Activity parking = parking(hub(cara));
        // The map must show Ben's name on the space before the tap, or the refusal below could
        // come from an unloaded map.
        assertTrue(app.waitFor(() -> AppDriver.withText(parking.getWindow().getDecorView(), ben.substring(0, 4)) != null, 10000));
        tapSpace(parking, code);                                         // a space taken by Ben isn't green: no 使用车位 is offered
        assertEquals("绿色车位才能停车", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aBookingWithNoTimeIsRefusedByTheScreen() throws Exception {
        joins(ben);
        bigRoom(hub(ben));
        Activity book = app.follow();
        // The start time is read as the screen filled it in; its last five characters are taken to
        // be HH:mm.
        String start = ((TextView) AppDriver.find(book, R.id.mStartTime)).getText().toString();
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the framework's clock (Robolectric's, from 1970) reads the phone's time, as the app's does: the date picker gives its day that time of day
        app.click(book, R.id.mEndLayout);                                // ends an hour before it starts
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ((android.widget.TimePicker) picker.findViewById(R.id.timepicker)).setCurrentHour(Integer.parseInt(start.substring(start.length() - 5, start.length() - 3)) - 1);
        AppDriver.seen(picker.findViewById(R.id.confirm_button)).performClick();
        app.idle();
        app.type(book, R.id.mTel, "13800003333");
        app.click(book, R.id.bookroom);
        // The screen refuses the booking itself with a toast, and it stays open.
        assertEquals("结束时间不能小于开始时间", ShadowToast.getTextOfLatestToast());
        assertFalse(book.isFinishing());
    }
}
