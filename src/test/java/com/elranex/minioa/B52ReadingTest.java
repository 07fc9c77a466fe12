/*
 * Robolectric UI tests of a school class's B52 reading club. They cover reading notes and replies
 * to them, the reading statistics and 100-day ranking, and the recommended book list with its
 * ordering and entry rules. They also cover sharing a note with a classmate and how the group
 * detail screen reacts to a follow event. Tests prepare accounts, classes, notes and books through
 * direct server calls, then drive the screens with `AppDriver` and check texts, toasts, log output
 * and one screen field. The helpers `hub`, `bookList`, `addBook` and `saveBook` build on each
 * other: each opens the next screen from the one it is given and waits until that screen has
 * loaded.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.elranex.minioa.EventBus.BusMessage;
import com.elranex.minioa.entity.B52.B52GroupItem;
import com.elranex.minioa.ui.OrderActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.b52.B52GroupDetailActivity;
import com.elranex.minioa.ui.b52.B52ReadBookActivity;
import com.elranex.minioa.ui.b52.B52ReadTJ100Activity;
import com.elranex.minioa.ui.b52.EditBookActivity;
import com.elranex.minioa.ui.b52.TodoCommentPostActivity;
import com.elranex.minioa.ui.todo.TodoCommentActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The B52 reading club and its book lists in a school team made from a B52 super-admin's
 * template, against the stand-in server.
 */
@RunWith(RobolectricTestRunner.class)
public class B52ReadingTest {
    /**
     * JUnit makes a new instance per test, so each test has its own driver and suffix.
     */
    private final AppDriver app = new AppDriver();
    /**
     * A six-digit remainder is appended to account and team names; for example, a nanoTime of
     * 1234567891 gives "567891".
     */
    private final String n = String.valueOf(System.nanoTime() % 1000000);

    @Before
    public void setUp() throws Exception {
        // Called for its effect before each test; the answer is not kept.
        AppDriver.server();
    }

    @After
    public void tearDown() {
        // Runs after each test, whether or not it failed.
        app.finish();
    }

    /** A teacher's school class that a student and her classmate joined; the student has written a reading note. */
    private void classWithANote(String student, String mate, String team, String note) throws Exception {
        // The teacher's account creates the class, and the answered class number is what members
        // join with.
        String number = AppDriver.schoolTeam(AppDriver.account("tea" + n), team);
        String token = AppDriver.account(student);
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", number);
        AppDriver.call("teams/join.json", "access_token", AppDriver.account(mate), "teamnumber", number);
        String todo = AppDriver.call("fmitodo/getb52todo.json", "access_token", token, "date", "2020-01-01").get("todoid").getAsString();
        // The note is written as a comment on that to-do, which is what the notes screen lists.
        AppDriver.call("fmitodo/createcomment.json", "access_token", token, "todoid", todo, "content", note);
    }

    @Test
    public void aClassmateWritesAReplyUnderAReadingNoteItIsThereOnReopeningAndSheDeletesIt() throws Exception {
        String student = "stu" + n;
        String mate = "mate" + n;
        String team = "读书五班" + n;
        classWithANote(student, mate, team, "读完一本");

        Activity main = app.teamPage(mate, team);
        // The topic panel opens within the class page, so its rows are looked for in `main`.
        app.tapOnTeamPage(main, R.id.menuRight);                                  // the topic panel
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("读书统计"), 10000));
        app.clickText(main, "读书统计");
        Activity stats = app.follow();
        // The expected count of two is in the row's label.
        assertTrue(app.waitFor(() -> AppDriver.texts(stats).contains("百日读学员(2)"), 10000));
        // The leading space is part of the row's text.
        app.tapRow(stats, " 百日读学员(2)");
        // A reply is shown prefixed with its author's name and a full-width colon.
        String reply = mate + "：写得真好";
        Activity notes = notesOf(stats, student);
        // `seen` is applied before the click on the reply button under her note.
        AppDriver.seen(AppDriver.find(notes, R.id.replyBtn)).performClick();                     // 留言 under her note
        app.type(notes, R.id.content, "写得真好");
        app.click(notes, R.id.confirm_button);
        assertTrue(app.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        // The notes screen is closed and reopened from the statistics so the reply is read back
        // from the server.
        notes.finish();
        app.back(notes);

        Activity again = notesOf(stats, student);
        assertTrue(app.waitFor(() -> AppDriver.texts(again.getWindow().getDecorView(), R.id.comment).contains(reply), 10000));
        // Tapping the reply row opens its action pop-up.
        app.tapRow(again, reply);
        app.tapInPopup("删除");
        // The first 删除 opens a confirmation, and the second tap confirms it.
        app.tapInPopup("删除");                                                   // 确定删除？
        assertTrue(app.waitFor(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()), 10000));
        again.finish();
        app.back(again);
        Activity last = notesOf(stats, student);
        // After the deletion her note must still be there while the reply list is empty.
        assertTrue(app.waitFor(() -> AppDriver.texts(last.getWindow().getDecorView(), R.id.content).contains("读完一本"), 10000));
        assertEquals(Arrays.asList(), AppDriver.texts(last.getWindow().getDecorView(), R.id.comment));
    }

    @Test
    public void followingAMemberLeavesAnotherAuthorsPostAsItWasAndAPostNotLoadedYetAlone() throws Exception {
        String student = "stu" + n;
        String team = "读书六班" + n;
        // A plain team made with createex, not a school class, so no class data is involved.
        AppDriver.call("teams/createex.json", "access_token", AppDriver.account(student), "teamname", team);
        Activity main = app.teamPage(student, team);
        // Builds the post locally instead of loading it, and hands it to the detail screen as the
        // "mB52TaskOrder" extra. The constructor is given 1.
        B52GroupItem post = new B52GroupItem(1);
        post.userid = 900001;                                                     // another member's post, not followed
        post.truename = "Other";
        post.content = "一书一改变";
        post.adddate = new java.util.Date();
        Activity detail = app.start(B52GroupDetailActivity.class,
                new Intent(main, B52GroupDetailActivity.class).putExtra("mB52TaskOrder", post));
        // A second detail screen with no extra. It too is open when the event is sent.
        app.start(B52GroupDetailActivity.class, new Intent(main, B52GroupDetailActivity.class));   // opened by an id that loads nothing
        // Cleared so the log check below sees only what the event's delivery logs.
        ShadowLog.clear();
        // the zone screen tells the other screens it followed a third member
        EventBus.getDefault().post(new BusMessage("B52GroupListLayout_attention_change", Integer.valueOf(900002)));
        // Lets the main looper deliver the event to both open detail screens.
        app.idle();
        // The local post's author is 900001, not 900002, so its follow flag must stay 0.
        assertEquals(0, ((B52GroupItem) ReflectionHelpers.getField(detail, "mDataDetail")).attentioned);
        // greenrobot EventBus reports exceptions thrown by subscribers through its own log tag, so
        // an empty log for that tag means both screens took the event without error.
        assertEquals(Arrays.asList(), ShadowLog.getLogsForTag("EventBus"));      // no handler failed
    }

    /** A member's reading notes, from her row on the class's 读书统计, once they are in. */
    private Activity notesOf(Activity stats, String member) throws Exception {
        // Opens her notes from her row on the statistics screen passed in.
        app.tapRow(stats, member);
        Activity notes = app.follow();
        assertEquals(TodoCommentActivity.class, notes.getClass());
        // Each poll scrolls first, because the reply button lies below the calendars and is
        // created only once the notes have loaded. A null button keeps the wait going.
        assertTrue(app.waitFor(() -> {
            app.scrollTo(notes, R.id.replyBtn);                               // her note, under the month calendars
            return AppDriver.find(notes, R.id.replyBtn) != null && AppDriver.appThreadsDone();
        }, 10000));
        return notes;
    }

    /** The team page's More hub, once it shows this row. */
    private Activity hub(Activity main, String row) throws Exception {
        // Opens the More tab and waits for the given row rather than a fixed one, since different
        // hubs show different rows.
        app.tapOnTeamPage(main, R.id.main_tab_more);
        Activity hub = app.follow();
        // The hub's texts are passed as the failure message for when the row never appears.
        assertTrue(AppDriver.texts(hub).toString(), app.waitFor(() -> AppDriver.texts(hub).contains(row), 10000));
        return hub;
    }

    /** The B52 book list from the More hub, once loaded. */
    private Activity bookList(Activity main) throws Exception {
        // Opens the hub again each time, so it needs the class page in front.
        Activity hub = hub(main, "B52推荐书单");
        app.clickText(hub, "B52推荐书单");
        Activity list = app.follow();
        assertEquals(B52BookListActivity.class, list.getClass());
        // Loaded means the loading view is gone and the app's background threads are done.
        assertTrue(app.waitFor(() -> AppDriver.find(list, R.id.mLoadingView).getVisibility() == View.GONE && AppDriver.appThreadsDone(), 10000));
        return list;
    }

    /** The book list's add button: the book editor. */
    private Activity addBook(Activity list) throws Exception {
        // Opening the editor is what the add button does when it is allowed. Where the button is
        // refused, the tests use other steps.
        app.click(list, R.id.addbtn);
        Activity edit = app.follow();
        assertEquals(EditBookActivity.class, edit.getClass());
        return edit;
    }

    /** Names a book in the editor, saves it and goes back to the list once it shows the book. */
    private void saveBook(Activity list, String name) throws Exception {
        Activity edit = addBook(list);
        app.type(edit, R.id.bookname, name);
        app.click(edit, R.id.view_head_btn);
        // The editor closes itself once the save succeeds.
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        // Waits until the list shows the new title in one of its book labels.
        assertTrue(app.waitFor(() -> AppDriver.texts(list.getWindow().getDecorView(), R.id.book).contains(name), 10000));
    }

    /** The texts the rows of the book list show, the books of its tab in their order. */
    private static java.util.List<String> books(Activity list) {
        // Reads the book labels from the whole window, so only rows currently built are counted.
        return AppDriver.texts(list.getWindow().getDecorView(), R.id.book);
    }

    @Test
    public void theSuperAdminsClassAddsTwoBooksToTheFollowListAndTheListShowsTheOrderSetOnTheOrderScreen() throws Exception {
        String team = "读书一班" + n;
        // The preexisting b52admin account, whose class may add books to the follow list.
        AppDriver.schoolTeam(AppDriver.token("b52admin"), team);
        Activity main = app.teamPage("b52admin", team);
        Activity hub = hub(main, "B52推荐书单");
        // Checks the admin row, then closes the hub, because `bookList` opens it anew.
        assertTrue(AppDriver.texts(hub).contains("B52班级统计"));     // the class admin's entries of a school team
        hub.finish();
        app.back(hub);
        Activity list = bookList(main);
        String first = "论语" + n;
        String second = "孟子" + n;
        saveBook(list, first);
        saveBook(list, second);
        java.util.List<String> shown = books(list);
        // Freshly saved books appear in the order they were added.
        assertTrue(shown.indexOf(first) < shown.indexOf(second));
        app.clickText(list, "排序");
        Activity order = app.follow();
        assertTrue(order instanceof OrderActivity);
        ListView rows = AppDriver.find(order, R.id.listview);
        java.util.List<String> titles = AppDriver.texts(rows, R.id.content);
        // Drags the later title onto the earlier one's place. With titles [first, second] this is
        // a drag from index 1 to index 0.
        app.drag(rows, titles.indexOf(second), titles.indexOf(first));     // the second before the first
        // Waits for the new order to be saved before closing the order screen.
        assertTrue(app.waitFor(AppDriver::appThreadsDone, 10000));
        order.finish();
        app.back(order);
        // The list is re-read on each poll until it reflects the saved order.
        assertTrue(app.waitFor(() -> books(list).indexOf(second) >= 0 && books(list).indexOf(second) < books(list).indexOf(first), 10000));
    }

    @Test
    public void aBookWithAnEmptyTitleIsRefusedByTheEditorWithNoCall() throws Exception {
        String team = "读书二班" + n;
        AppDriver.schoolTeam(AppDriver.token("b52admin"), team);
        Activity list = bookList(app.teamPage("b52admin", team));
        int before = books(list).size();
        Activity edit = addBook(list);
        // Two spaces, so a title that is blank only after trimming must also be refused.
        app.type(edit, R.id.bookname, "  ");
        app.click(edit, R.id.view_head_btn);
        // The check runs on the click, so the toast is there without waiting.
        assertEquals("书名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        edit.finish();
        app.back(edit);
        // The list still has the same number of books as before the editor opened.
        assertEquals(before, books(list).size());
    }

    @Test
    public void aMemberWhoHasReadFewerThan52BooksIsToldSheCannotRecommendOneYet() throws Exception {
        String student = "stu" + n;
        String token = AppDriver.account(student);
        String team = "读书四班" + n;
        AppDriver.call("teams/join.json", "access_token", token, "teamnumber", AppDriver.schoolTeam(AppDriver.account("tea" + n), team));
        // Gives her a to-do and one note for a fixed date, which counts as one book read.
        String todo = AppDriver.call("fmitodo/getb52todo.json", "access_token", token, "date", "2020-01-01").get("todoid").getAsString();
        AppDriver.call("fmitodo/createcomment.json", "access_token", token, "todoid", todo, "content", "读完一本");
        Activity list = bookList(app.teamPage(student, team));
        // On the default tab the add button is hidden, so the free tab is selected before adding.
        assertEquals(View.GONE, AppDriver.find(list, R.id.addbtn).getVisibility());   // not on 跟团行
        app.click(list, R.id.free);
        app.click(list, R.id.addbtn);
        // The tip is not a `PopupWindow`, so it is taken from the views Robolectric's window
        // manager holds.
        java.util.List<View> windows = ((org.robolectric.shadows.ShadowWindowManagerImpl)
                org.robolectric.shadow.api.Shadow.extract(list.getWindowManager())).getViews();
        // The view added last is the one the click just added.
        View pop = windows.get(windows.size() - 1);                 // the tip over the list
        // The message reports her one book, which is below the threshold it states.
        assertEquals(Arrays.asList("阅读52本书以后，每阅读10本可推荐1本；\n您阅读了1本书，暂时不能推荐！"), AppDriver.texts(pop, R.id.textview));
        AppDriver.seen(pop.findViewById(R.id.confirm_button)).performClick();
        app.idle();
        // Confirming only closes the tip, so no further activity was started.
        assertNull(app.follow());                           // no book editor
    }

    @Test
    public void aMemberRecordsABookWithACommentAndHerRecordTheClassStatisticsAndTheRankingShowIt() throws Exception {
        String teacher = "tea" + n;
        String student = "stu" + n;
        String book = "小王子" + n;
        String teacherToken = AppDriver.account(teacher);
        String team = "读书三班" + n;
        String number = AppDriver.schoolTeam(teacherToken, team);
        AppDriver.call("teams/join.json", "access_token", AppDriver.account(student), "teamnumber", number);
        // the class began 99 days ago (its admin's 开班日期), so its 100-day ranking shows
        Calendar start = Calendar.getInstance();
        // The start date is 99 days back, and the statistics count the start day as day one. So
        // the class reports 100 days up to today.
        start.add(Calendar.DATE, -99);
        // The teacher owns only this open class, so the first team is hers.
        String tid = AppDriver.call("teams/ownteamlist.json", "access_token", teacherToken, "isclosed", "0")
                .getAsJsonArray("teams").get(0).getAsJsonObject().get("tid").getAsString();
        // The date is sent in yyyy-MM-dd form.
        AppDriver.call("teams/updateteamadddate.json", "access_token", teacherToken, "teamid", tid,
                "adddate", new SimpleDateFormat("yyyy-MM-dd").format(start.getTime()));
        // The super-admin adds the book to the shared list, so the student can link her note to
        // it.
        AppDriver.call("b52/addbook.json", "access_token", AppDriver.token("b52admin"), "name", book, "category", "1");

        Activity main = app.teamPage(student, team);
        app.tapOnTeamPage(main, R.id.menuRight);                                  // the topic panel
        assertTrue(app.waitFor(() -> AppDriver.texts(main).containsAll(Arrays.asList("读书统计", "我的读书")), 10000));
        app.clickText(main, "我的读书");
        Activity mine = app.follow();
        assertEquals(TodoCommentActivity.class, mine.getClass());
        // The header counts the days of the year so far and no books yet. For example, on 5
        // February it reads 今年36天，读书0本.
        assertTrue(app.waitFor(() -> AppDriver.texts(mine).contains("今年" + (Calendar.getInstance().get(Calendar.DAY_OF_YEAR)) + "天，读书0本"), 10000));
        app.click(mine, R.id.writecomment);
        Activity post = app.follow();
        assertEquals(TodoCommentPostActivity.class, post.getClass());
        app.click(post, R.id.moreButton);
        app.clickText(post, "关联书单");
        Activity choose = app.follow();
        assertTrue(app.waitFor(() -> books(choose).contains(book), 10000));
        // Picking the book closes the chooser; `back` returns to the note editor.
        app.tapRow(choose, book);
        app.back(choose);
        app.type(post, R.id.postEditText, "读完了，很感动");
        app.click(post, R.id.view_head_btn);
        assertTrue(app.waitFor(post::isFinishing, 10000));
        app.back(post);
        View record = mine.getWindow().getDecorView();
        // Each poll scrolls to the note before reading the content labels, since it lies below the
        // calendars.
        assertTrue(app.waitFor(() -> {
            app.scrollTo(mine, "读完了，很感动");                               // under the month calendars
            return AppDriver.texts(record, R.id.content).contains("读完了，很感动");
        }, 10000));
        // The note's single linked book is the one picked in the chooser.
        assertEquals(Arrays.asList(book), AppDriver.texts(record, R.id.book));
        mine.finish();
        app.back(mine);

        app.tapOnTeamPage(main, R.id.menuRight);
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("读书统计"), 10000));
        app.clickText(main, "读书统计");
        Activity stats = app.follow();
        assertEquals(B52ReadBookActivity.class, stats.getClass());
        // The class header counts one reader. The teacher is left out here, though she is listed
        // in the ranking below.
        assertTrue(app.waitFor(() -> AppDriver.texts(stats).contains(team + "(1人)"), 10000));
        // The average is 1 book over 1 reader, which gives 1.0.
        assertTrue(AppDriver.texts(stats).stream().anyMatch(t -> t.endsWith("到今天100天，人均1.0本")));
        app.tapRow(stats, " 百日读学员(1)");
        View row = stats.getWindow().getDecorView();
        assertEquals(Arrays.asList(student), AppDriver.texts(row, R.id.name));
        assertEquals(Arrays.asList("1本"), AppDriver.texts(row, R.id.count));
        // The first book column of her row shows the linked book.
        assertEquals(Arrays.asList(book), AppDriver.texts(row, R.id.book1));
        app.clickText(stats, "100天");
        Activity ranking = app.follow();
        assertEquals(B52ReadTJ100Activity.class, ranking.getClass());
        View rows = ranking.getWindow().getDecorView();
        // The ranking fills in asynchronously, so it waits for both rows.
        assertTrue(app.waitFor(() -> AppDriver.texts(rows, R.id.name).size() == 2, 10000));
        assertEquals(Arrays.asList(student, teacher), AppDriver.texts(rows, R.id.name));
        assertEquals(Arrays.asList("1", "0"), AppDriver.texts(rows, R.id.sn));
        // Only a nonzero count carries the 100-day label; the teacher's 0 is shown bare.
        assertEquals(Arrays.asList("1(100天读书量)", "0"), AppDriver.texts(rows, R.id.rc));
    }

    @Test
    public void aMemberSharesAReadingNoteWithAClassmateWhoseSharesListIt() throws Exception {
        String student = "stu" + n;
        String mate = "mat" + n;
        String team = "读书五班" + n;
        classWithANote(student, mate, team, "读完边城");

        Activity main = app.teamPage(student, team);
        app.tapOnTeamPage(main, R.id.menuRight);                                  // the topic panel
        assertTrue(app.waitFor(() -> AppDriver.texts(main).contains("我的读书"), 10000));
        app.clickText(main, "我的读书");
        Activity mine = app.follow();
        assertTrue(app.waitFor(() -> {
            // Her note lies below the month calendars, so each poll scrolls to it.
            app.scrollTo(mine, "读完边城");                                    // under the month calendars
            return AppDriver.texts(mine.getWindow().getDecorView(), R.id.content).contains("读完边城");
        }, 10000));
        app.tapItem(mine, "读完边城");
        // Tapping the note opens its action pop-up. 分享 leads to a chooser of classmates.
        app.tapInPopup("分享");
        Activity choose = app.follow();
        app.pickInChooser(choose, mate);
        assertTrue(app.waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()), 10000));

        // The student is signed out from the class page and the classmate signs in. `login`
        // answers the screen shown after login.
        Activity mates = app.login(app.signOut(main), mate, "secret1");
        // The groups list having a name in it marks the home screen as loaded.
        assertTrue(app.waitFor(() -> !AppDriver.texts(mates.getWindow().getDecorView(), R.id.groupName).isEmpty(), 10000));
        app.tapInLeftMenu(mates, R.id.avastarImg);              // the left menu, its avatar: the personal page
        app.clickText(mates, "更多");
        app.tapRow(mates, "收藏");
        Activity favourites = app.follow();
        // The favourites screen's title bar button opens a menu, and 我的分享 lists notes shared with
        // her.
        app.click(favourites, R.id.view_title_bar_btn_right);
        app.tapInPopup("我的分享");
        Activity shares = app.follow();
        assertTrue(app.waitFor(() -> AppDriver.texts(shares).contains("读完边城"), 10000));
        // The share entry ends with the sharer's name in brackets followed by 将笔记分享给我.
        assertTrue(AppDriver.texts(shares).stream().anyMatch(t -> t.endsWith("：[" + student + "]将笔记分享给我")));
    }
}
