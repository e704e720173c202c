/*
 * Exercises the place lifecycle end to end: each test opens the planning, starts a trip and a
 * place through helpers inherited from TripsDriver, then presses buttons, tiles, popup items or
 * dialogs. Each test checks three things together: the requests the back-office server recorded
 * (looked up by name, with fields read by key), the place's status in the local database, and
 * which screen is shown or finishing. Server requests arrive asynchronously, so checks on them go
 * through AppDriver.settle with a condition and a timeout, while settle with a condition that
 * never holds serves as a fixed wait for the UI.
 */
package com.galdavik;

import static com.galdavik.AppDriver.row;
import static com.galdavik.AppDriver.tile;
import static com.galdavik.AppDriver.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galdavik.activity.JobsLandingActivity;
import com.galdavik.activity.JobsListActivity;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;
import com.galdavik.enums.TaskStatus;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Places and their jobs: start, landing screen, stop, suspend, and the stop checks. */
public class PlacesTest extends TripsDriver {

    @Test
    public void startingAPlaceSendsStartPlaceAndOpensItsLandingScreen() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);

        PlaceStopActivity landing = startPlace(trips, DEPOT, "Loading");

        // The first Start_Place request must carry the depot's id, PLACE-2001, and the BUSY status
        // shows the start was stored locally as well as sent.
        assertEquals("PLACE-2001", server.received("Start_Place").get(0).get("placeId"));
        assertEquals(TaskStatus.BUSY, db().getPlace2("PLACE-2001").getStatusType());
        // describe(landing) is both the failure message and the text searched, so a failing check
        // prints what the screen actually showed.
        assertTrue(AppDriver.describe(landing), AppDriver.describe(landing).contains(DEPOT));
        // Stop now must be visible on a started place; the next test presses it.
        assertEquals(View.VISIBLE, landing.findViewById(R.id.stopNowbtnPlace).getVisibility());
    }

    @Test
    public void stopNowOnThePlaceLandingScreenSendsStopPlaceAndFinishesThePlace() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        PlaceStopActivity landing = startPlace(trips, DEPOT, "Loading");

        landing.findViewById(R.id.stopNowbtnPlace).performClick();

        // settle polls until both the Stop_Place request is recorded and the landing screen is
        // finishing, and returns false if WAIT runs out first.
        assertTrue(AppDriver.settle(() -> !server.received("Stop_Place").isEmpty() && landing.isFinishing(), WAIT));
        assertEquals("PLACE-2001", server.received("Stop_Place").get(0).get("placeId"));
        assertEquals(TaskStatus.FINISHED, db().getPlace2("PLACE-2001").getStatusType());
    }

    @Test
    public void aPlacesJobsTileListsItsSeedJobsAndAJobOpensItsLandingScreen() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        PlaceStopActivity landing = startPlace(trips, BAKERY, "Unloading");

        // The Jobs tile is found by its localized caption rather than by a view id.
        tile(landing, landing.getString(R.string.Jobs_text)).performClick();
        Activity jobs = AppDriver.next();
        // A condition that never holds turns settle into a fixed 300 ms wait, giving the list time
        // to load before it is read.
        AppDriver.settle(() -> false, 300);

        assertTrue(jobs instanceof JobsListActivity);
        String shown = AppDriver.describe(jobs);
        // Both seed jobs of the bakery place must be listed together with the place name.
        assertTrue(shown, shown.contains(BAKERY) && shown.contains("Order 4711 - delivery") && shown.contains("Return 815 - crates"));
        // A job is opened through the expand icon of its row.
        row(jobs, "Return 815 - crates").findViewById(R.id.job_expand_icon).performClick();
        Activity job = AppDriver.next();
        assertTrue(job instanceof JobsLandingActivity);
        // The job screen receives the job's id in the jobsId extra; JOB-3003 is the id asserted
        // for the 'Return 815 - crates' job.
        assertEquals("JOB-3003", job.getIntent().getStringExtra("jobsId"));
        assertTrue(AppDriver.describe(job), AppDriver.describe(job).contains("Return 815 - crates"));
    }

    @Test
    public void aPlaceIsNotStoppedWhileAProductMarkedForCheckOffIsNotCheckedOff() throws Exception {
        // The [MCO] comment is set on product 8710000000011 before the planning is opened; nothing
        // in the test checks that product off.
        server.changePlanningItem("8710000000011", "Comment", "[MCO] scan before leaving");
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        PlaceStopActivity landing = startPlace(trips, DEPOT, "Loading");

        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        // A fixed one-second wait, since the checks below are negative and give settle no
        // condition to wait for.
        AppDriver.settle(() -> false, 1000);

        // The expected toast is the mco_tag_message template with its [[PRODUCTNAME]] and
        // [[LEVELNAME]] placeholders filled with the tagged product and its order.
        assertEquals(landing.getString(R.string.mco_tag_message).replace("[[PRODUCTNAME]]", "Flour 25 kg (pallet)")
                .replace("[[LEVELNAME]]", "Order 4711 - Bakery De Vries"), ShadowToast.getTextOfLatestToast());
        // The stop is refused completely: the screen stays open, no Stop_Place is sent and the
        // place stays BUSY.
        assertFalse(landing.isFinishing());
        assertTrue(server.received("Stop_Place").isEmpty());
        assertEquals(TaskStatus.BUSY, db().getPlace2("PLACE-2001").getStatusType());
    }

    @Test
    public void aSuspendedPlaceIsPausedOnTheServerAndResumedWithStartPlace() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        // Starts the depot, leaves its landing screen and returns to the planning, so the place is
        // BUSY when it is suspended.
        backTo(trips, leave(startPlace(trips, DEPOT, "Loading")));
        ShadowDialog.getLatestDialog().dismiss();

        // Suspend is picked from the place's popup by its caption.
        item(placePopup(trips, DEPOT), trips.getString(R.string.suspend_text)).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Pause_Place").isEmpty(), WAIT));
        assertEquals("PLACE-2001", server.received("Pause_Place").get(0).get("placeId"));
        assertEquals(TaskStatus.SUSPENDED, db().getPlace2("PLACE-2001").getStatusType());

        // Resuming goes through the start dialog again, so it shows up on the server as a second
        // Start_Place.
        item(placePopup(trips, DEPOT), trips.getString(R.string.resume_suspend_text)).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        // size() == 2 counts the first start plus the resume.
        assertTrue(AppDriver.settle(() -> server.received("Start_Place").size() == 2, WAIT));
        assertEquals("PLACE-2001", server.received("Start_Place").get(1).get("placeId"));
        assertEquals(TaskStatus.BUSY, db().getPlace2("PLACE-2001").getStatusType());
        assertTrue(AppDriver.next() instanceof PlaceStopActivity);
    }

    @Test
    public void aPlaceIsStartedByScanningItsBarcodeOnThePlanning() throws Exception {
        server.changePlanningItem("PLACE-2002", "Comment", "[SBC:DOCK7] Deliver at the back door");
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        assertEquals(View.VISIBLE, trips.findViewById(R.id.scan_button).getVisibility());

        trips.findViewById(R.id.scan_button).performClick();
        // The scan screen is not run; its started intent is captured and must carry SBC_KEY set to
        // true.
        ShadowActivity.IntentForResult scan = Shadows.shadowOf(trips).getNextStartedActivityForResult();
        assertTrue(scan.intent.getBooleanExtra("SBC_KEY", false));
        // Feeds DOCK7 back as the scan result, matching the [SBC:DOCK7] tag set on PLACE-2002
        // above.
        Shadows.shadowOf(trips).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("ScanData", "DOCK7"));
        // btnYes answers the first dialog and startnowbtn the start dialog after it; each lookup
        // takes the latest dialog, so the order of the two clicks matters.
        ShadowDialog.getLatestDialog().findViewById(R.id.btnYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();

        assertTrue(AppDriver.settle(() -> !server.received("Start_Place").isEmpty(), WAIT));
        // PLACE-2002, not the depot, is the place started, so the place was picked by its barcode.
        assertEquals("PLACE-2002", server.received("Start_Place").get(0).get("placeId"));
        assertTrue(AppDriver.next() instanceof PlaceStopActivity);
    }
}
