package com.elranex.minioa;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elranex.minioa.ui.LoginPreActivity;
import com.elranex.minioa.ui.MainActivity;
import com.elranex.minioa.ui.ScheduleActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The personal schedule, its calendar and monthly expectations (job J20), against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    private final AppDriver app = new AppDriver();

    @After
    public void tearDown() {
        app.finish();
    }

    /** A new user, signed in: the main screen shows the personal page; its schedule tab is opened. */
    private Activity scheduleTab() throws Exception {
        AppDriver.server();
        Activity main = app.register(app.acceptPrivacy(app.start(LoginPreActivity.class)),
                "sched" + System.nanoTime() % 100000, "secret1");
        assertEquals(MainActivity.class, main.getClass());
        app.click(main, R.id.main_tab_richen);
        Calendar today = Calendar.getInstance();
        assertTrue(app.waitFor(() -> cell(main, today) != null, 10000));
        return main;
    }

    /** The calendar's cell of a day, on the page of that day's month; null until that page shows. */
    private static View cell(Activity main, Calendar day) {
        String label = day.get(Calendar.YEAR) + "-" + (day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DAY_OF_MONTH);
        for (View page : views(main.getWindow().getDecorView(), R.id.rililayout)) {
            Calendar month = (Calendar) page.getTag();
            if (page.isShown() && month != null && month.get(Calendar.MONTH) == day.get(Calendar.MONTH)) {
                for (View date : views(page, R.id.date)) {
                    if (label.equals(date.getContentDescription())) {
                        return (View) date.getParent();
                    }
                }
            }
        }
        return null;
    }

    /** The texts of the entries a calendar cell shows. */
    private static List<String> entries(View cell) {
        List<String> out = new ArrayList<>();
        ViewGroup content = cell.findViewById(R.id.contentlayout);
        for (int i = 0; i < content.getChildCount(); i++) {
            String t = ((TextView) content.getChildAt(i)).getText().toString();
            if (!t.isEmpty()) {
                out.add(t);
            }
        }
        return out;
    }

    private static List<View> views(View root, int id) {
        List<View> out = new ArrayList<>();
        if (root.getId() == id) {
            out.add(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), id));
            }
        }
        return out;
    }

    @Test
    public void entriesAddedForTodayShowInTheCalendar() throws Exception {
        Activity main = scheduleTab();
        Calendar today = Calendar.getInstance();
        cell(main, today).performClick();
        Activity edit = app.follow();
        assertEquals(ScheduleActivity.class, edit.getClass());
        app.type(edit, R.id.postEditText, "开会");
        app.click(edit, R.id.view_head_btn);
        assertTrue(app.waitFor(edit::isFinishing, 10000));
        app.back(edit);
        assertTrue(app.waitFor(() -> entries(cell(main, today)).contains("开会"), 10000));
    }
}
