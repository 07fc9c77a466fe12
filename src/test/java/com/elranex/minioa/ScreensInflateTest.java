/*
 * Registers a user through the app, then starts one activity from each ui package in turn, giving
 * each the extras listed next to it. Every failure is recorded instead of stopping at the first.
 * Exceptions thrown while starting a screen are caught directly; exceptions on other threads go to
 * a temporary default uncaught-exception handler and are charged to the screen being run. The test
 * fails once at the end and lists every failure with a shortened trace.
 */
package com.elranex.minioa;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.elranex.minioa.dao.common.UIHelper;
import com.elranex.minioa.entity.Member;
import com.elranex.minioa.entity.hrentity.HRRoom;
import com.elranex.minioa.ui.FavoriteActivity;
import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.SmsActivity;
import com.elranex.minioa.ui.XLoginUserInfoActivity;
import com.elranex.minioa.ui.Account.ProjectAccountActivity;
import com.elranex.minioa.ui.appraise.ResumeArchivesListActivity;
import com.elranex.minioa.ui.b52.B52BookListActivity;
import com.elranex.minioa.ui.bumen.EditBuMenActivity;
import com.elranex.minioa.ui.calturewall.CultureWallEditActivity;
import com.elranex.minioa.ui.financial.AccountActivity;
import com.elranex.minioa.ui.hr.HRActivity;
import com.elranex.minioa.ui.life.LifeActivity;
import com.elranex.minioa.ui.lifetank.LifeTankbbsActivity;
import com.elranex.minioa.ui.mail.MailSearchActivity;
import com.elranex.minioa.ui.monthnote.MonthNoteActivity;
import com.elranex.minioa.ui.parking.ParkingActivity;
import com.elranex.minioa.ui.person.PersonWheelActivity;
import com.elranex.minioa.ui.rwx.ReadListActivity;
import com.elranex.minioa.ui.time.TimeStatusListActivity;
import com.elranex.minioa.ui.todo.TodoWeekActivity;
import com.elranex.minioa.ui.topic.TopicActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Smoke test: a user registers and signs in through the app, then one screen of each package
 * under ui, as the main screen and its menus start it (with the extras its starter passes), is built and
 * runs its first loads against the stand-in server without an exception (inflation, a cast, a missing view,
 * or a crash on a reply the stand-in does not serve yet).
 */
@RunWith(RobolectricTestRunner.class)
public class ScreensInflateTest {

    /**
     * A fresh driver for each test, finished in tearDown.
     */
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
    }

    @Test
    public void eachPackageOpensAScreen() throws Exception {
        AppDriver.server();
        // An eight-digit nanoTime suffix keeps the user name new on every run.
        String user = "screens" + (System.nanoTime() % 100000000L);
        Activity screen = app.acceptPrivacy(app.start(LoginPreActivity.class));
        screen = app.register(screen, user, "abc123");
        assertTrue("registering should end on the main screen, not " + screen, screen instanceof MainActivity);

        // The signed-in member is passed as the "TargetMember" extra below.
        Member me = UIHelper.getUsersInfoUtil().getMember();
        Calendar now = Calendar.getInstance();
        // Each row holds the activity class, then key and value pairs, so its length is odd.
        // {FavoriteActivity.class, "tid", 0} starts that screen with the extra tid = 0.
        Object[][] screens = {
                // ui: the person page's menu (MoreFragment) and its header
                {SmsActivity.class},
                {FavoriteActivity.class, "tid", 0},
                {XLoginUserInfoActivity.class},
                // ui.Account: from the grasp menu
                {ProjectAccountActivity.class},
                // ui.appraise: the member page's evaluation item
                {ResumeArchivesListActivity.class, "TargetMember", me},
                // ui.b52: the more page's recommended book list
                {B52BookListActivity.class},
                // ui.bumen: the members page's department editor
                {EditBuMenActivity.class},
                // ui.calturewall: the team page's culture wall
                {CultureWallEditActivity.class},
                // ui.financial, ui.life, ui.lifetank, ui.monthnote, ui.person, ui.rwx, ui.todo: the person page's menu
                {AccountActivity.class},
                {LifeActivity.class},
                {LifeTankbbsActivity.class},
                {MonthNoteActivity.class},
                {PersonWheelActivity.class},
                {ReadListActivity.class},
                {TodoWeekActivity.class},
                // ui.hr, ui.topic: the more page's items; ui.mail: the mail home's search
                {HRActivity.class, "room0", 0, "room1", 0, "rooms", new ArrayList<HRRoom>(), "icelimit", 0},
                {MailSearchActivity.class},
                {TopicActivity.class},
                // ui.parking: the main screen's parking entry
                {ParkingActivity.class},
                // ui.time: a month of the distribution screen
                {TimeStatusListActivity.class, "year", now.get(Calendar.YEAR), "month", now.get(Calendar.MONTH) + 1,
                        "topicid", 0, "topicname", ""},
        };

        List<String> failures = new ArrayList<>();
        List<Throwable> background = new ArrayList<>();
        // The earlier handler is put back in the finally block, so errors raised later are handled
        // as before.
        Thread.UncaughtExceptionHandler old = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> {
            // The handler runs on the failing thread while the loop reads the list on the test
            // thread, so both lock the list.
            synchronized (background) {
                background.add(e);
            }
        });
        try {
            for (Object[] s : screens) {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> cls = (Class<? extends Activity>) s[0];
                Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
                // Steps by two: s[i] is a key and s[i + 1] is its value.
                for (int i = 1; i < s.length; i += 2) {
                    put(intent, (String) s[i], s[i + 1]);
                }
                try {
                    Activity a = app.start(cls, intent);
                    app.waitFor(AppDriver::appThreadsDone, 5000);
                    // A screen that finished itself still counts as opened; only a thrown
                    // exception counts as a failure.
                    System.out.println("== " + cls.getName() + (a.isFinishing() ? " (finished itself)" : ""));
                } catch (Throwable e) {
                    // Catching Throwable records errors too, not only exceptions, and the loop
                    // then moves on to the next screen.
                    failures.add(cls.getName() + ": " + trace(e));
                }
                // Background errors gathered by now are charged to this screen, then cleared so
                // the next screen starts with none.
                synchronized (background) {
                    for (Throwable e : background) {
                        failures.add(cls.getName() + " (background): " + trace(e));
                    }
                    background.clear();
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(old);
        }
        // The message lists every failure, so a single run shows all broken screens.
        assertTrue(failures.size() + " screen(s) failed:\n" + String.join("\n", failures), failures.isEmpty());
    }

    /**
     * Each value goes in according to its runtime type. Any other type is cast to Serializable, as
     * the ArrayList for "rooms" is, and a value that is not Serializable would throw
     * ClassCastException.
     */
    private static void put(Intent intent, String key, Object value) {
        if (value instanceof Integer) {
            intent.putExtra(key, (Integer) value);
        } else if (value instanceof Boolean) {
            intent.putExtra(key, (Boolean) value);
        } else if (value instanceof String) {
            intent.putExtra(key, (String) value);
        } else {
            intent.putExtra(key, (Serializable) value);
        }
    }

    /** No other thread is running the app's code (its loads on AsyncTask or its own threads). */

    private static String trace(Throwable e) {
        // Keeps only the first 14 lines of the trace, the exception line plus 13 more, so a report
        // of many failures stays readable.
        StringWriter w = new StringWriter();
        e.printStackTrace(new PrintWriter(w));
        String[] lines = w.toString().split("\n");
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < lines.length && i < 14; i++) {
            b.append(lines[i]).append('\n');
        }
        return b.toString();
    }
}
