/*
 * Drives the home screen on a tablet-size configuration after the seed vehicle "TRUCK1" and driver
 * "1001" log in against a back-office server started fresh for each test. One test clicks each
 * tile and reads the class of the next activity started on the application. The other runs the
 * logout popup by hand and feeds its result code back to home. It then checks that home finishes,
 * that the live flag is stored as "false", and that the back office is eventually told of a
 * Start_Activity for activity ID "1001".
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.InformationActivity;
import com.galdavik.activity.LogoutPopUp;
import com.galdavik.activity.MessageListActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.SettingActivity;
import com.galdavik.activity.TrailerSelection;
import com.galdavik.activity.TripActivity;
import com.galdavik.constants.IntentKeys;
import com.galdavik.prefs.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import backoffice.BackOfficeServer;
import backoffice.Received;

/** A tablet-size screen shows every home tile at once. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class HomeTest {

    /**
     * Started in setUp before the login and stopped in tearDown, so no recorded request crosses
     * from one test into the next.
     */
    private BackOfficeServer server;
    private Activity home;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
        // Login must land on HomeActivity, or every test here fails in setUp rather than on a
        // misleading tile check.
        home = AppDriver.login("TRUCK1", "1001");
        assertTrue(home instanceof HomeActivity);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Clicks the view with the given id and returns the class name of the next activity started on
     * the application, or null when the click started none. Each call consumes that intent, so
     * consecutive calls in one test see only what their own click started.
     */
    private String opened(int tile) {
        home.findViewById(tile).performClick();
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void eachHomeTileOpensItsScreen() {
        assertEquals(TripActivity.class.getName(), opened(R.drawable.landingplanning));
        assertEquals(MessageListActivity.class.getName(), opened(R.drawable.changelandingmessage));
        assertEquals(SettingActivity.class.getName(), opened(R.drawable.landingsetting));
        assertEquals(InformationActivity.class.getName(), opened(R.drawable.landinginfo));
        assertEquals(TrailerSelection.class.getName(), opened(R.drawable.landingtrailerselection));
    }

    @Test
    public void confirmedLogoutReportsNoActivityAndClosesHome() throws Exception {
        home.findViewById(R.drawable.landinglogout).performClick();
        // The logout popup is started for a result, so its intent is queued on home's own shadow,
        // not on the application's started-activity list.
        Intent popup = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LogoutPopUp.class.getName(), popup.getComponent().getClassName());
        // Opening the popup from the captured intent gives it the same extras home sent.
        LogoutPopUp logout = AppDriver.open(LogoutPopUp.class, popup);
        logout.findViewById(R.id.yesbutton).performClick();
        // Robolectric does not route a finished activity's result back by itself; this hands home
        // the code the yes button set, which is what makes home finish.
        shadowOf(home).receiveResult(popup, shadowOf(logout).getResultCode(), null);

        // Finishing is checked first because the stored flags below are written on the same path.
        assertTrue(home.isFinishing());
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(AppDriver.app());
        assertEquals("false", prefs.getString(IntentKeys.APP_LIVE_KEY, null));
        // The logged-out flag and the Start_Activity report are written asynchronously, so both
        // are polled together for up to 15000 ms; the report must carry activity/ID "1001", the
        // driver code used at login.
        assertTrue(AppDriver.settle(() -> "true".equals(prefs.getString(IntentKeys.IS_LOGGED_OUT, null))
                && server.received("Start_Activity").stream().anyMatch(r -> "1001".equals(r.get("activity/ID"))), 15000));
    }
}
