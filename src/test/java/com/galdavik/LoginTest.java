/*
 * Exercises login against a back-office server started per test. The cases are the first-run path
 * from terms acceptance through the splash screen, a double-login refusal that the driver must
 * confirm before a forced retry, a retry after the activity start fails, and an unknown vehicle.
 * Assertions read both the app's stored preferences and the requests the server recorded under
 * each operation name, indexed in the order they arrived.
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.galdavik.activity.AnotherUserLoggedInPopUp;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.LoginActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.SplashScreen;
import com.galdavik.activity.TermsOfServiceActivity;
import com.galdavik.prefs.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import backoffice.BackOfficeServer;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fromLauncherTheSeedDriverReachesHomeWithASession() throws Exception {
        // Permissions are granted up front so no permission prompt interrupts the terms and splash
        // screens.
        AppDriver.grantPermissions();
        Activity terms = AppDriver.open(TermsOfServiceActivity.class, new Intent());
        terms.findViewById(R.id.accept_and_cont_button).performClick();
        assertTrue(AppDriver.next() instanceof SplashScreen);
        // The splash screen starts login asynchronously, so the next block polls with a peek that
        // leaves the intent queued until it names LoginActivity.
        Activity[] login = new Activity[1];
        assertTrue(AppDriver.settle(() -> {
            Intent next = shadowOf(AppDriver.app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }, 5000));
        // The peeked intent is now consumed so it is not mistaken later for a screen the login
        // itself started.
        shadowOf(AppDriver.app()).getNextStartedActivity();

        Activity home = AppDriver.login("TRUCK1", "1001");

        assertTrue(home instanceof HomeActivity);
        // A stored SessionID is the sign that the login completed, not just that home opened.
        String session = SharedPrefsWrapper.getInstance(AppDriver.app()).getString("SessionID", null);
        assertNotNull(session);
        // Exactly one Login request means the seed driver got in at the first try, and its
        // Vehicle/Id field carries the typed vehicle code.
        assertEquals(1, server.received("Login").size());
        assertEquals("TRUCK1", server.received("Login").get(0).get("Vehicle/Id"));
    }

    @Test
    public void whenTheBackOfficeAsksARefusedLoginIsForcedOnlyAfterTheDriverSaysYes() throws Exception {
        // The default server is stopped so a new one can be started on an edited seed.
        server.stop();
        Path seed = Files.createTempFile("seed", ".xml");
        // The seed's double-login auto setting is switched from 1 to 0 in a temporary copy, so on
        // a refusal the app has to ask the driver instead of forcing the login itself.
        Files.writeString(seed, Files.readString(Paths.get("stubs/backoffice/seed.xml")).replace(
                "<Name>TX_SMART_LOGIN_DOUBLELOGIN_AUTO</Name><Value>1</Value>", "<Name>TX_SMART_LOGIN_DOUBLELOGIN_AUTO</Name><Value>0</Value>"));
        server = AppDriver.startServer(seed);
        // Only the next Login is refused, so the forced second attempt succeeds.
        server.refuseNext("Login", "ERROR_ALREADY_LOGGED_IN");

        LoginActivity login = AppDriver.submitLogin("TRUCK1", "1001");
        // A one-element array lets the polling lambda hand the popup request out, since a lambda
        // may only capture effectively final locals.
        ShadowActivity.IntentForResult[] asked = new ShadowActivity.IntentForResult[1];
        assertTrue(AppDriver.settle(() -> (asked[0] = shadowOf(login).getNextStartedActivityForResult()) != null, 15000));
        // The first request, sent before the driver was asked, has no ForcedLogin field at all.
        assertNull(server.received("Login").get(0).get("ForcedLogin"));
        AnotherUserLoggedInPopUp popup = AppDriver.open(AnotherUserLoggedInPopUp.class, asked[0].intent);
        popup.findViewById(R.id.yesbutton).performClick();
        // Clears queued started screens so the poll below sees only what follows the popup's
        // answer.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // Passes the yes button's result code back to login, which triggers the forced retry.
        shadowOf(login).receiveResult(asked[0].intent, shadowOf(popup).getResultCode(), null);

        Activity[] reached = new Activity[1];
        assertTrue(AppDriver.settle(() -> (reached[0] = AppDriver.nextOrNull()) instanceof HomeActivity, 15000));
        // Two Login requests in order: the refused one, then the retry carrying ForcedLogin
        // "true".
        assertEquals(2, server.received("Login").size());
        assertEquals("true", server.received("Login").get(1).get("ForcedLogin"));
    }

    @Test
    public void afterALoginWhoseActivityStartFailsTheLoginButtonTriesAgain() throws Exception {
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        server.refuseNext("Start_Activity", "ERROR_SESSION_CLOSED"); // the start finds the session closed
        server.refuseNext("Login", "ERROR_UNKNOWN_DRIVER"); // and the re-login is refused

        LoginActivity login = AppDriver.submitLogin("TRUCK1", "1001");
        String notStarted = login.getString(R.string.login_activity_not_started);
        // The login_activity_not_started toast is shown once the re-login is refused after the
        // closed session, and the test waits up to 15000 ms for it.
        assertTrue(AppDriver.settle(() -> ShadowToast.showedToast(notStarted), 15000));
        // The Start_Activity count is taken after the failure, so the later poll proves that
        // pressing the button again issued a new start.
        int starts = server.received("Start_Activity").size();

        login.findViewById(R.id.loginbutton).performClick();

        assertTrue(AppDriver.settle(() -> server.received("Start_Activity").size() > starts, 15000));
        // With no more refusals queued, the second attempt reaches home.
        assertTrue(AppDriver.settle(() -> AppDriver.nextOrNull() instanceof HomeActivity, 15000));
    }

    @Test
    public void anUnknownVehicleStaysOnTheLoginScreenWithItsError() throws Exception {
        // For a vehicle the server does not know, login returns the screen it ended on, which is
        // still login.
        Activity screen = AppDriver.login("NOSUCH", "1001");

        assertTrue(screen instanceof LoginActivity);
        // No SessionID is stored for the refused attempt.
        assertNull(SharedPrefsWrapper.getInstance(AppDriver.app()).getString("SessionID", null));
        assertEquals(screen.getString(R.string.configure_vehicle_message), ShadowToast.getTextOfLatestToast());
    }
}
