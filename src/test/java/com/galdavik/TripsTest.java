package com.galdavik;

import static com.galdavik.AppDriver.find;
import static com.galdavik.AppDriver.row;
import static com.galdavik.AppDriver.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galdavik.activity.ActivitySelection;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.QuestionPathActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;
import com.galdavik.enums.TaskStatus;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

/** The planning, trips and driver activities: jobs first, then the rules they rest on. */
public class TripsTest extends TripsDriver {

    @Test
    public void thePlanningDownloadedAtLoginListsTheSeedTripsAndTheirPlaces() throws Exception {
        TripActivity trips = openPlanning();

        assertEquals(1, server.received("Get_Planning_v3").size());
        String shown = AppDriver.describe(trips);
        assertTrue(shown, shown.contains(AMSTERDAM_TRIP) && shown.contains("Rotterdam port run"));
        tap(row(trips, AMSTERDAM_TRIP));
        AppDriver.settle(() -> find(trips, BAKERY) != null, 2000);
        shown = AppDriver.describe(trips);
        assertTrue(shown, shown.contains(DEPOT) && shown.contains(BAKERY) && shown.contains("Deliver at the back door"));
    }

    @Test
    public void startingATripSendsStartTripAndMarksItBusy() throws Exception {
        TripActivity trips = openPlanning();

        startTrip(trips, AMSTERDAM_TRIP);

        assertEquals("TRIP-1001", server.received("Start_Trip").get(0).get("tripId"));
        assertEquals(TaskStatus.BUSY, trip("TRIP-1001").getExecutionStatus());
        assertEquals(trips.getString(R.string.stopTripbtnText),
                ((TextView) row(trips, AMSTERDAM_TRIP).findViewById(R.id.tripBtnTxtView)).getText().toString());
    }

    @Test
    public void anActivityChosenFromTheDownloadedListIsStartedAndStopped() throws Exception {
        ActivitySelection screen = openActivities();

        choose(screen, "Break");
        screen.findViewById(R.id.newActStartbtnact).performClick();
        assertTrue(AppDriver.settle(() -> sentFor("Start_Activity", "50") != null, WAIT));
        assertEquals("Break", ((TextView) screen.findViewById(R.id.CurrentValue)).getText().toString());

        screen.findViewById(R.id.stopbtnact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stopnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> sentFor("Stop_Activity", "50") != null, WAIT));
        assertEquals("0", prefs().getString("ActivityID", null));
        assertEquals(screen.getString(R.string.noActivity), ((TextView) screen.findViewById(R.id.CurrentValue)).getText().toString());
    }

    @Test
    public void aTripCancelledOnTheServerDisappearsOnTheNextPlanningDownload() throws Exception {
        TripActivity trips = openPlanning();
        server.changePlanningItem("TRIP-1002", "ItemStatus", "CANCELLED");

        trips.findViewById(R.id.refreshImageTripScreen).performClick();

        assertTrue(AppDriver.settle(() -> server.received("Get_Planning_v3").size() == 2 && find(trips, "Rotterdam port run") == null, WAIT));
        assertNotNull(find(trips, AMSTERDAM_TRIP));
    }

    @Test
    public void onlyOneTripAndOnePlaceCanBeBusyAtATime() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);

        row(trips, "Rotterdam port run").findViewById(R.id.startStopButtonTrip).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(trips.getString(R.string.current_active_trip_toast)));
        startPlace(trips, DEPOT, "Loading");
        item(placePopup(trips, BAKERY), "Unloading").performClick();
        assertEquals(trips.getString(R.string.start_only_one_place_toast), ShadowToast.getTextOfLatestToast());

        AppDriver.settle(() -> false, 500);
        assertEquals(1, server.received("Start_Trip").size());
        assertEquals(1, server.received("Start_Place").size());
        assertEquals(TaskStatus.NOT_EXECUTED, trip("TRIP-1002").getExecutionStatus());
        assertEquals(TaskStatus.NOT_EXECUTED, db().getPlace2("PLACE-2002").getStatusType());
    }

    @Test
    public void aTripIsStoppedOnlyWhenNoneOfItsPlacesIsBusy() throws Exception {
        TripActivity trips = openPlanning();
        startTrip(trips, AMSTERDAM_TRIP);
        PlaceStopActivity landing = startPlace(trips, DEPOT, "Loading");
        backTo(trips, leave(landing));
        ShadowDialog.getLatestDialog().dismiss();

        row(trips, AMSTERDAM_TRIP).findViewById(R.id.startStopButtonTrip).performClick();
        assertEquals(trips.getString(R.string.terminate_trip_toast), ShadowToast.getTextOfLatestToast());

        landing = (PlaceStopActivity) open(placePopup(trips, DEPOT), "Loading");
        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        PlaceStopActivity stopping = landing;
        assertTrue(AppDriver.settle(() -> stopping.isFinishing(), WAIT));
        backTo(trips, landing);
        row(trips, AMSTERDAM_TRIP).findViewById(R.id.startStopButtonTrip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.yesbutton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();

        assertTrue(AppDriver.settle(() -> !server.received("Stop_Trip").isEmpty(), WAIT));
        assertEquals("TRIP-1001", server.received("Stop_Trip").get(0).get("tripId"));
        assertEquals(TaskStatus.FINISHED, trip("TRIP-1001").getExecutionStatus());
    }

    @Test
    public void startingAnotherActivityStopsTheRunningOneAtTheSameMomentAndOpensItsQuestionPath() throws Exception {
        ActivitySelection screen = openActivities();
        choose(screen, "Break");
        screen.findViewById(R.id.newActStartbtnact).performClick();
        assertTrue(AppDriver.settle(() -> sentFor("Start_Activity", "50") != null, WAIT));

        choose(screen, "Refuel");
        screen.findViewById(R.id.newActStartbtnact).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.stopnowbtn).performClick();

        assertTrue(AppDriver.settle(() -> sentFor("Stop_Activity", "50") != null && sentFor("Start_Activity", "40") != null, WAIT));
        assertEquals(sentFor("Stop_Activity", "50").get("PDADateTime"), sentFor("Start_Activity", "40").get("PDADateTime"));
        assertTrue(AppDriver.next() instanceof QuestionPathActivity);
    }

    @Test
    public void aTripFinishedMoreThanADayAgoIsRemovedWhenThePlanningIsLeft() throws Exception {
        String ended = LocalDate.now().minusDays(3) + "T08:00:00";
        server.addTrip("<TripResult_v3><ModificationID>0</ModificationID><ItemStatus>NEW</ItemStatus><OrderSeq>3</OrderSeq>"
                + "<TripId>TRIP-0999</TripId><DriverDisplay>Last week's run</DriverDisplay><ExecutionDate>" + ended
                + "</ExecutionDate><ExecutionEnded>" + ended + "</ExecutionEnded><Comment/><Status>FINISHED</Status><Places/></TripResult_v3>");
        TripActivity trips = openPlanning();
        assertNotNull(find(trips, "Last week's run"));

        planning.pause().stop();
        assertTrue(AppDriver.settle(() -> trip("TRIP-0999") == null, WAIT));
        planning.restart().resume();
        AppDriver.settle(() -> false, 300);
        assertNull(find(trips, "Last week's run"));
        assertNotNull(find(trips, AMSTERDAM_TRIP));
    }
}
