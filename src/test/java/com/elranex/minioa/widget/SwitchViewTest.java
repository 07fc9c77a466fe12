/*
 * Checks SwitchView's listener against performClick, which runs the view's click handling without
 * touch events, and against setOn, recording every boolean the listener reports.
 */
package com.elranex.minioa.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * SwitchView: a tap flips the switch and tells the screen (which then saves the setting); setOn only shows the
 * saved state, so rows bound with their listener already set do not save again.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SwitchViewTest {

    @Test
    public void tapFlipsAndReportsTheNewState() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        List<Boolean> reported = new ArrayList<>();
        view.setOnCheckedChangeListener(reported::add);

        // The switch starts off, so the first click turns it on and reports true.
        view.performClick();
        assertTrue(view.isOn());
        view.performClick();
        assertFalse(view.isOn());
        assertEquals(List.of(true, false), reported);
    }

    @Test
    public void setOnShowsTheStateWithoutReporting() {
        SwitchView view = new SwitchView(RuntimeEnvironment.getApplication());
        List<Boolean> reported = new ArrayList<>();
        view.setOnCheckedChangeListener(reported::add);

        // setOn changes what isOn returns but leaves the listener untouched.
        view.setOn(true);
        assertTrue(view.isOn());
        assertEquals(List.of(), reported);
        view.performClick();
        // The click starts from the on state that setOn showed, so it flips the switch off and
        // false is the only report.
        assertEquals(List.of(false), reported);
    }
}
