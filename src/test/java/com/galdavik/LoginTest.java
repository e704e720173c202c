package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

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
import org.robolectric.shadows.ShadowToast;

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
        AppDriver.grantPermissions();
        Activity terms = AppDriver.open(TermsOfServiceActivity.class, new Intent());
        terms.findViewById(R.id.accept_and_cont_button).performClick();
        assertTrue(AppDriver.next() instanceof SplashScreen);
        Activity[] login = new Activity[1];
        assertTrue(AppDriver.settle(() -> {
            Intent next = shadowOf(AppDriver.app()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        }, 5000));
        shadowOf(AppDriver.app()).getNextStartedActivity();

        Activity home = AppDriver.login("TRUCK1", "1001");

        assertTrue(home instanceof HomeActivity);
        String session = SharedPrefsWrapper.getInstance(AppDriver.app()).getString("SessionID", null);
        assertNotNull(session);
        assertEquals(1, server.received("Login").size());
        assertEquals("TRUCK1", server.received("Login").get(0).get("Vehicle/Id"));
    }

    @Test
    public void anUnknownVehicleStaysOnTheLoginScreenWithItsError() throws Exception {
        Activity screen = AppDriver.login("NOSUCH", "1001");

        assertTrue(screen instanceof LoginActivity);
        assertNull(SharedPrefsWrapper.getInstance(AppDriver.app()).getString("SessionID", null));
        assertEquals(screen.getString(R.string.configure_vehicle_message), ShadowToast.getTextOfLatestToast());
    }
}
