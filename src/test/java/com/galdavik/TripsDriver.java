package com.galdavik;

import static com.galdavik.AppDriver.row;
import static com.galdavik.AppDriver.item;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdavik.activity.ActivitySelection;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backoffice.BackOfficeServer;
import backoffice.Received;

/**
 * Drives the trips, places, jobs and activities screens from the home screen after login, against
 * the back-office stand-in (base of TripsTest and PlacesTest).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class TripsDriver {

    static final String AMSTERDAM_TRIP = "Amsterdam - Utrecht";
    static final String DEPOT = "Depot Amsterdam, Havenstraat 1";
    static final String BAKERY = "Bakery De Vries, Oudegracht 10, Utrecht";
    /** How long a test waits for the app's background sends (the machine may be busy). */
    static final int WAIT = 10000;

    protected BackOfficeServer server;
    protected ActivityController<TripActivity> planning;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- driving helpers ----

    protected TripActivity openPlanning() throws Exception {
        Activity home = AppDriver.login("TRUCK1", "1001");
        assertTrue(home instanceof HomeActivity);
        // the planning download the login starts has been stored
        assertTrue(AppDriver.settle(() -> prefs().getString(IntentKeys.LAST_PLANNING_MODIFICATION_ID, null) != null, WAIT));
        home.findViewById(R.drawable.landingplanning).performClick();
        planning = Robolectric.buildActivity(TripActivity.class, Shadows.shadowOf(AppDriver.app()).getNextStartedActivity()).setup();
        AppDriver.settle(() -> false, 300);
        return planning.get();
    }

    /** Returns to the planning from a screen it started for a result, as Android does. */
    protected void backTo(TripActivity trips, Activity from) throws Exception {
        Shadows.shadowOf(trips).receiveResult(new Intent(trips, from.getClass()),
                Shadows.shadowOf(from).getResultCode(), Shadows.shadowOf(from).getResultIntent());
        planning.restart().resume();
        AppDriver.settle(() -> false, 300);
    }

    protected ActivitySelection openActivities() throws Exception {
        Activity home = AppDriver.login("TRUCK1", "1001");
        assertTrue(home instanceof HomeActivity);
        assertTrue(AppDriver.settle(() -> db().getActivityCount() > 0, WAIT));
        home.findViewById(R.drawable.landingactivityselectiom).performClick();
        return (ActivitySelection) AppDriver.next();
    }

    protected void startTrip(TripActivity trips, String trip) throws Exception {
        int sent = server.received("Start_Trip").size();
        row(trips, trip).findViewById(R.id.startStopButtonTrip).performClick();
        View startNow = ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn);
        assertTrue("no start dialog; toast " + ShadowToast.getTextOfLatestToast() + "; " + AppDriver.describe(trips), startNow != null);
        startNow.performClick();
        assertTrue(AppDriver.settle(() -> server.received("Start_Trip").size() > sent, WAIT));
    }

    protected PlaceStopActivity startPlace(TripActivity trips, String place, String activity) throws Exception {
        item(placePopup(trips, place), activity).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Start_Place").isEmpty(), WAIT));
        PlaceStopActivity landing = (PlaceStopActivity) AppDriver.next();
        planning.pause().stop();
        AppDriver.settle(() -> false, 300);
        return landing;
    }

    /** Taps the place's button (a second tap within 2 s is ignored) and returns its pop-up. */
    protected static Dialog placePopup(TripActivity trips, String place) {
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        row(trips, place).findViewById(R.id.startStopButtonPlace).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Taps the pop-up item and opens the screen it starts. */
    protected Activity open(Dialog popup, String text) throws Exception {
        item(popup, text).performClick();
        Activity next = AppDriver.next();
        planning.pause().stop();
        return next;
    }

    /** Leaves a place's landing screen by its back button. */
    protected static Activity leave(PlaceStopActivity landing) {
        landing.findViewById(R.id.backbtnPlace).performClick();
        return landing;
    }

    /** What the server received for op with the given activity id (null if nothing). */
    protected Received sentFor(String op, String activityId) {
        for (Received r : server.received(op)) {
            if (activityId.equals(r.get("activity/ID"))) {
                return r;
            }
        }
        return null;
    }

    protected static void choose(ActivitySelection screen, String activity) {
        screen.findViewById(R.id.spntext).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        CharSequence[] items = Shadows.shadowOf(chooser).getItems();
        Shadows.shadowOf(chooser).clickOnItem(Arrays.asList(items).indexOf(activity));
    }

    protected static DatabaseHelper db() {
        return DatabaseHelper.getInstance(AppDriver.app());
    }

    protected static SharedPrefsWrapper prefs() {
        return SharedPrefsWrapper.getInstance(AppDriver.app());
    }

    /** The trip as the database holds it, or null. */
    protected static TripItem trip(String id) {
        List<TripItem> trips;
        try {
            trips = db().getMainListItems(1);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (TripItem t : trips) {
            if (id.equals(t.getTripId())) {
                return t;
            }
        }
        return null;
    }

    // ---- finding views ----


    /** Taps a row of a list, as a finger would. */
    protected static void tap(View row) {
        android.widget.AbsListView list = (android.widget.AbsListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }





}
