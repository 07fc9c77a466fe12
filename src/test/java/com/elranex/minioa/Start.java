/*
 * Runs the app by hand as a Robolectric test: it starts the server, opens the launcher screen and
 * prints it. When minioa.user is set, it also accepts the privacy consent, logs in or registers,
 * and prints each screen that follows.
 */
package com.elranex.minioa;

import android.app.Activity;

import com.elranex.minioa.ui.LoginPreActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The start (README): the stand-in server on 127.0.0.1, then the app from its launcher, printing each screen
 * and the texts it shows. Given -Dminioa.user and -Dminioa.password it accepts the privacy consent, types
 * them into the login screen and presses its button (with -Dminioa.register=true it first registers that
 * account through the app's register screen), then prints the screen that follows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppDriver.server();
        AppDriver app = new AppDriver();
        Activity screen = app.start(LoginPreActivity.class);
        show(app, screen);
        String user = System.getProperty("minioa.user", "");
        String password = System.getProperty("minioa.password", "");
        // Without a user the run ends after the first screen; the password defaults to an empty
        // string.
        if (user.isEmpty()) {
            return;
        }
        screen = app.acceptPrivacy(screen);
        show(app, screen);
        // Boolean.getBoolean is true only when the property equals "true", ignoring case.
        if (Boolean.getBoolean("minioa.register")) {
            screen = app.register(screen, user, password);
        } else {
            screen = app.login(screen, user, password);
        }
        show(app, screen);
    }

    static void show(AppDriver app, Activity a) {
        // Prints the class name and then each shown text, with the lines of a multi-line text
        // indented by three spaces.
        System.out.println("== " + a.getClass().getName());
        for (String t : AppDriver.texts(a)) {
            System.out.println("   " + t.replace("\n", "\n   "));
        }
    }
}
