package com.galdavik;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavik.prefs.SharedPrefsWrapper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import backoffice.BackOfficeServer;

/** Drives the app under Robolectric the way a person would, against the back-office stand-in. */
public final class AppDriver {

    private AppDriver() {
    }

    /**
     * Forgets the app's process-wide singletons, so that each test starts as a new process would.
     * (Robolectric gives every test a new Application but keeps static fields.)
     */
    public static void reset() throws Exception {
        java.lang.reflect.Field sync = com.galdavik.sync.SyncController.class.getDeclaredField("instance");
        sync.setAccessible(true);
        Thread last = (Thread) sync.get(null);
        if (last != null) {
            com.galdavik.sync.SyncController.shutdown(); // the last test's sync thread stops retrying
            last.join(5000); // and is gone before the singletons it reaches are forgotten
            com.galdavik.sync.SyncController.shutdownRequested = false;
        }
        for (Class<?> c : new Class<?>[] {com.galdavik.database.DatabaseHelper.class, SharedPrefsWrapper.class,
                com.galdavik.activity.UpdateData.class, com.galdavik.sync.SyncController.class,
                com.galdavik.useraction.UserActionTask.class}) {
            java.lang.reflect.Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // Made on this test's application at once: a thread left from the last test would
        // otherwise make them on its own context, and this test would read the last one's data.
        com.galdavik.database.DatabaseHelper.getInstance(app());
        SharedPrefsWrapper.getInstance(app());
        com.galdavik.activity.UpdateData.getInstance(app());
        com.galdavik.useraction.UserActionTask.getInstance(app());
    }

    /** Starts the stand-in on a free loopback port and points the app at it (StoredCWSUrl). */
    public static BackOfficeServer startServer() throws Exception {
        return startServer(null);
    }

    /** The same with another seed file (null: the stand-in's own). */
    public static BackOfficeServer startServer(java.nio.file.Path seed) throws Exception {
        reset();
        BackOfficeServer server = new BackOfficeServer(0, seed);
        server.start();
        SharedPrefsWrapper.getInstance(app()).putString("StoredCWSUrl", server.url());
        return server;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Grants the runtime permissions the app asks for, as a person would on the first start. */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.CAMERA,
                android.Manifest.permission.READ_PHONE_STATE, android.Manifest.permission.CALL_PHONE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.ACCESS_BACKGROUND_LOCATION, android.Manifest.permission.POST_NOTIFICATIONS);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Opens the screen that the app started last, or null when it started none. */
    @SuppressWarnings("unchecked")
    public static Activity next() throws ClassNotFoundException {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        if (intent == null || intent.getComponent() == null) {
            return null;
        }
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return open(screen, intent);
    }

    /** next() for conditions: the screen that the app started last, or null. */
    public static Activity nextOrNull() {
        try {
            return next();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Logs in from the login screen as a driver would; returns the screen reached (HomeActivity on success). */
    public static Activity login(String vehicle, String driver) throws Exception {
        com.galdavik.activity.LoginActivity screen = submitLogin(vehicle, driver);
        Activity[] reached = new Activity[1];
        settle(() -> (reached[0] = nextOrNull()) instanceof com.galdavik.activity.HomeActivity, 15000);
        return reached[0] != null ? reached[0] : screen;
    }

    /** Opens the login screen, fills it in and presses login; returns the login screen. */
    public static com.galdavik.activity.LoginActivity submitLogin(String vehicle, String driver) {
        grantPermissions();
        com.galdavik.activity.LoginActivity screen = open(com.galdavik.activity.LoginActivity.class, new Intent());
        ((android.widget.EditText) screen.findViewById(com.galdavik.activity.R.id.vehicleedittext)).setText(vehicle);
        ((android.widget.EditText) screen.findViewById(com.galdavik.activity.R.id.drivercodeedittext)).setText(driver);
        ((android.widget.EditText) screen.findViewById(com.galdavik.activity.R.id.companycodeedittext)).setText("100");
        ((android.widget.EditText) screen.findViewById(com.galdavik.activity.R.id.passwordedittext)).setText("secret");
        screen.findViewById(com.galdavik.activity.R.id.loginbutton).performClick();
        return screen;
    }

    /** Runs the main looper (and its clock) until the condition holds or the time is up. */
    public static boolean settle(BooleanSupplier until, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (until.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return until.getAsBoolean();
    }

    /** The screen's name and the texts it shows. */
    public static String describe(Activity screen) {
        StringBuilder out = new StringBuilder(screen.getClass().getSimpleName()).append(':');
        collect(screen.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                out.append(" [").append(text).append(']');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The visible view under root that shows exactly this text, or null. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static View find(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text);
    }

    /** The list row (a direct child of a list) that shows the text. */
    public static View row(Activity screen, String text) {
        View v = find(screen, text);
        if (v == null) {
            throw new AssertionError("no '" + text + "' on " + describe(screen));
        }
        while (!(v.getParent() instanceof android.widget.AbsListView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The clickable area of the grid tile that shows the text. */
    public static View tile(Activity screen, String text) {
        return row(screen, text).findViewById(com.galdavik.activity.R.id.clickableRL);
    }

    /** The item of a place pop-up that shows the text. */
    public static View item(android.app.Dialog popup, String text) {
        View v = find(popup.getWindow().getDecorView(), text);
        while (((View) v.getParent()).getId() != com.galdavik.activity.R.id.placeItems) {
            v = (View) v.getParent();
        }
        return v;
    }
}
