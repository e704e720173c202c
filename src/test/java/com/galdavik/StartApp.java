/*
 * Starts the back-office server and grants the app its permissions, then runs the app from its
 * terms-of-service screen under Robolectric and prints a description of each screen it reaches. On
 * the login screen it fills vehicle, driver and company from system properties, falling back to
 * TRUCK1, 1001 and 100, and then logs in. After each step it waits up to 20 seconds for the next
 * screen to open. It stops on the home screen, or when no further screen appears, and then stops
 * the server.
 */
package com.galdavik;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.LoginActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TermsOfServiceActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backoffice.BackOfficeServer;

/**
 * The start command (see README): the back-office stand-in, then the app from its launcher under
 * Robolectric, printing each screen it opens and what it shows, up to the home screen.
 * Not part of the test run; run it with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackOfficeServer server = AppDriver.startServer();
        AppDriver.grantPermissions();
        System.out.println("Back office stand-in at " + server.url());
        Activity screen = AppDriver.open(TermsOfServiceActivity.class, new Intent());
        System.out.println(AppDriver.describe(screen));
        // Accepting the terms starts the login flow; the loop below follows whatever screens open
        // from here.
        screen.findViewById(R.id.accept_and_cont_button).performClick();
        while (screen != null && !(screen instanceof HomeActivity)) {
            if (screen instanceof LoginActivity) {
                ((EditText) screen.findViewById(R.id.vehicleedittext)).setText(System.getProperty("vehicle", "TRUCK1"));
                ((EditText) screen.findViewById(R.id.drivercodeedittext)).setText(System.getProperty("driver", "1001"));
                ((EditText) screen.findViewById(R.id.companycodeedittext)).setText(System.getProperty("company", "100"));
                ((EditText) screen.findViewById(R.id.passwordedittext)).setText("secret");
                System.out.println(AppDriver.describe(screen));
                screen.findViewById(R.id.loginbutton).performClick();
            }
            // Kept so the closing message can still describe the last screen after screen has been
            // overwritten with null.
            final Activity from = screen;
            Activity[] next = new Activity[1];
            // The lambda both fetches and tests the next screen; a one-slot array carries the
            // result out, because a lambda may only capture effectively final locals.
            AppDriver.settle(() -> (next[0] = AppDriver.nextOrNull()) != null, 20000);
            screen = next[0];
            if (screen == null) {
                System.out.println("No further screen; last: " + AppDriver.describe(from));
                break;
            }
            System.out.println(AppDriver.describe(screen));
        }
        server.stop();
    }
}
