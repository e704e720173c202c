/*
 * Tests the 'Refuel' question path and the depot place's problems, pallets and extra info screens,
 * running the app under Robolectric against a BackOfficeServer started fresh for each test. Path
 * tests reach the path through the home screen's activity selection. They answer each level by
 * picking from a dialog or typing and pressing done, then read back the Send_QuestionPathInfo
 * request. Place tests start the first trip and the depot, fill a screen's fields, leave it with
 * its back button, then press Stop now and read the Send_CheckOffInfo request. The private helpers
 * find views by their shown text and climb parent views to reach a row's input field.
 */
package com.galdavik;

import static com.galdavik.AppDriver.find;
import static com.galdavik.AppDriver.row;
import static com.galdavik.AppDriver.tile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.galdavik.activity.ActivitySelection;
import com.galdavik.activity.ExtraInfoActivity;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.PalletsActivity;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.ProblemsActivity;
import com.galdavik.activity.QuestionPathActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.TripActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import backoffice.BackOfficeServer;
import backoffice.Received;

/**
 * The question path of an activity (seed activity 40 "Refuel": a choice, a number, a text), and
 * the problems, pallets and extra info screens of a place, sent when the place is checked off.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionPathTest {

    /**
     * Label of the depot row on the planning and place name passed to the pallets screen; the
     * place's id in this test is PLACE-2001.
     */
    private static final String DEPOT = "Depot Amsterdam, Havenstraat 1";

    /**
     * A new server per test, created in setUp and stopped in tearDown, so requests recorded in one
     * test never show up in another.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        server = AppDriver.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, including a failing one.
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void answeringAPathFollowsEachAnswersNextQuestionAndSendsTheAnswersOnConfirm() throws Exception {
        QuestionPathActivity path = openRefuelPath();
        // Before any answer only the first question level is shown.
        assertEquals(1, levels(path).getChildCount());

        // Each answer adds the next level below it, so a level must be answered before the next
        // one can be read.
        choose(path, 0, "Diesel");
        assertEquals("How many litres?", question(path, 1));
        answer(path, 1, "120");
        assertEquals("Receipt number?", question(path, 2));
        answer(path, 2, "R-77");
        Received sent = confirm(path);
        assertEquals("40", sent.get("ActivityID"));
        // IDs come in path order; the Diesel choice is sent as the value 101 rather than its
        // label, while typed answers are sent as typed.
        assertEquals(Arrays.asList("1", "2", "3"), sent.getAll("QuestionPathInfo/ID"));
        assertEquals(Arrays.asList("101", "120", "R-77"), sent.getAll("QuestionPathInfo/Value"));
        // After confirming, the app returns to the activity selection screen.
        assertTrue(AppDriver.next() instanceof ActivitySelection);
    }

    @Test
    public void aProblemRecordedForAPlaceIsSentWhenThePlaceIsCheckedOff() throws Exception {
        PlaceStopActivity landing = startDepot();
        tile(landing, landing.getString(R.string.Title_problem)).performClick();
        ProblemsActivity problems = (ProblemsActivity) AppDriver.next();

        // 0 asks field() for the first input in the 'Short delivery' row.
        enter(field(problems, "Short delivery", 0), "2");
        problems.findViewById(R.id.backbtnPlace).performClick();
        assertTrue(AppDriver.settle(problems::isFinishing, 5000));

        Received checkOff = checkOff(landing);
        // The problem travels inside the check-off request, under Anomalies/ExtraInfo_V2, with
        // SHORT as its type code.
        assertEquals("SHORT", checkOff.get("Anomalies/ExtraInfo_V2/TypeCode"));
        assertEquals("2", checkOff.get("Anomalies/ExtraInfo_V2/Count"));
    }

    @Test
    public void palletsCountedForAPlaceAreSentWhenThePlaceIsCheckedOff() throws Exception {
        PlaceStopActivity landing = startDepot();
        tile(landing, landing.getString(R.string.Title_Pallet)).performClick();
        PalletsActivity pallets = (PalletsActivity) AppDriver.next();

        // Pallet rows hold two inputs, so loaded and unloaded are told apart by id.
        enter(field(pallets, "Euro pallet", R.id.loaded), "12");
        enter(field(pallets, "Euro pallet", R.id.unloaded), "3");
        pallets.findViewById(R.id.backbtnPlace).performClick();
        assertTrue(AppDriver.settle(pallets::isFinishing, 5000));

        Received checkOff = checkOff(landing);
        // EUR is the type code sent for the 'Euro pallet' row.
        assertEquals("EUR", checkOff.get("PalletInfos/PalletInfo_V2/TypeCode"));
        assertEquals("12", checkOff.get("PalletInfos/PalletInfo_V2/Loaded"));
        assertEquals("3", checkOff.get("PalletInfos/PalletInfo_V2/Unloaded"));
    }

    @Test
    public void palletCountsTypedBeforeTheScreenIsPausedAndResumedAreStillSent() throws Exception {
        PlaceStopActivity landing = startDepot();
        tile(landing, landing.getString(R.string.Title_Pallet)).performClick();
        // Builds the pallets screen from the intent the tile click started, instead of taking it
        // from AppDriver.next(), so the test holds an ActivityController and can pause and resume
        // it.
        ActivityController<PalletsActivity> screen = Robolectric.buildActivity(PalletsActivity.class,
                shadowOf(AppDriver.app()).getNextStartedActivity()).setup();
        PalletsActivity pallets = screen.get();

        enter(field(pallets, "Euro pallet", R.id.loaded), "12");
        enter(field(pallets, "Euro pallet", R.id.unloaded), "3");
        screen.pause().resume(); // screen off and on
        pallets.findViewById(R.id.backbtnPlace).performClick();
        assertTrue(AppDriver.settle(pallets::isFinishing, 5000));

        Received checkOff = checkOff(landing);
        assertEquals("12", checkOff.get("PalletInfos/PalletInfo_V2/Loaded"));
        assertEquals("3", checkOff.get("PalletInfos/PalletInfo_V2/Unloaded"));
    }

    @Test
    public void extraInfoAddedToAPlaceIsSentWhenThePlaceIsCheckedOff() throws Exception {
        PlaceStopActivity landing = startDepot();
        tile(landing, landing.getString(R.string.Title_ExtraInfo)).performClick();
        ExtraInfoActivity extra = (ExtraInfoActivity) AppDriver.next();

        // Free text is sent unchanged as Message, with WAIT as the type code.
        enter(field(extra, "Waiting time", 0), "25 minutes at the gate");
        extra.findViewById(R.id.backbtnPlace).performClick();
        assertTrue(AppDriver.settle(extra::isFinishing, 5000));

        Received checkOff = checkOff(landing);
        assertEquals("WAIT", checkOff.get("ExtraInfos/ExtraInfo_V2/TypeCode"));
        assertEquals("25 minutes at the gate", checkOff.get("ExtraInfos/ExtraInfo_V2/Message"));
    }

    // ---- rules ----

    @Test
    public void aTypedAnswerThatDoesNotFitItsDataTypeIsRejectedAndThePathStopsThere() throws Exception {
        QuestionPathActivity path = openRefuelPath();
        choose(path, 0, "Diesel");

        // 12345 is refused with the valid-number toast although 120 is accepted in other tests; 0
        // gets its own not-positive message.
        answer(path, 1, "12345");
        assertEquals(path.getString(R.string.please_enter_a_valid_number), ShadowToast.getTextOfLatestToast());
        answer(path, 1, "0");
        assertEquals(path.getString(R.string.only_positive_number_allowed_text), ShadowToast.getTextOfLatestToast());

        // A refused answer clears the field and adds no third level, so the button still reads
        // Next.
        assertEquals("", input(path, 1).getText().toString());
        assertEquals(2, levels(path).getChildCount());
        assertEquals(path.getString(R.string.next), ((TextView) path.findViewById(R.id.confirmButton)).getText().toString());
    }

    @Test
    public void anAnswerCorrectedAfterARejectedOneIsSentWithEveryLevel() throws Exception {
        QuestionPathActivity path = openRefuelPath();
        choose(path, 0, "Diesel");
        answer(path, 1, "12345");
        // The corrected value takes the rejected one's place, so question 2 is sent once, as 120.
        answer(path, 1, "120");
        answer(path, 2, "R-77");
        Received sent = confirm(path);
        assertEquals(Arrays.asList("1", "2", "3"), sent.getAll("QuestionPathInfo/ID"));
        assertEquals(Arrays.asList("101", "120", "R-77"), sent.getAll("QuestionPathInfo/Value"));
    }

    @Test
    public void eachQuestionIsIndentedByItsLevel() throws Exception {
        QuestionPathActivity path = openRefuelPath();
        choose(path, 0, "Diesel");
        answer(path, 1, "120");

        // The top level shows no arrow; deeper levels do.
        assertEquals(View.GONE, level(path, 0).findViewById(R.id.levelArrow).getVisibility());
        assertEquals(View.VISIBLE, level(path, 1).findViewById(R.id.levelArrow).getVisibility());
        // Left padding grows by 3 pixels per level: level 1 has 3, level 2 has 6.
        assertEquals(3, level(path, 1).findViewById(R.id.mainLayout).getPaddingLeft());
        assertEquals(6, level(path, 2).findViewById(R.id.mainLayout).getPaddingLeft());
    }

    @Test
    public void choosingAnotherAnswerDropsTheLevelsBelowIt() throws Exception {
        QuestionPathActivity path = openRefuelPath();
        choose(path, 0, "Diesel");
        answer(path, 1, "120");
        assertEquals(3, levels(path).getChildCount());

        // Changing the first answer rebuilds from that level: the old levels 1 and 2 go and a
        // fresh, empty level 1 is shown, so there are 2 levels instead of 3.
        choose(path, 0, "AdBlue");

        assertEquals(2, levels(path).getChildCount());
        assertEquals("How many litres?", question(path, 1));
        assertEquals("", input(path, 1).getText().toString());
        assertEquals(path.getString(R.string.next), ((TextView) path.findViewById(R.id.confirmButton)).getText().toString());
    }

    @Test
    public void palletsMadeMandatoryByThePathCannotBeLeftEmptyAndStoredCountsCount() throws Exception {
        // Only logs in; the pallets screen is then opened directly by intent, without a trip or
        // place being started.
        home();
        PalletsActivity pallets = openPalletsFromPath();
        // Back with no counts is refused with a toast and the screen stays open.
        pallets.findViewById(R.id.backbtnPlace).performClick();
        assertEquals(pallets.getString(R.string.pallet_entry_mandatory_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(pallets.isFinishing());
        enter(field(pallets, "Euro pallet", R.id.loaded), "12");
        enter(field(pallets, "Euro pallet", R.id.unloaded), "3");
        pallets.findViewById(R.id.backbtnPlace).performClick();
        assertTrue(AppDriver.settle(pallets::isFinishing, 5000));

        // The second opening of the same place keeps the stored counts; clearing only the unloaded
        // field still lets the screen close.
        PalletsActivity again = openPalletsFromPath();
        enter(field(again, "Euro pallet", R.id.unloaded), "");
        again.findViewById(R.id.backbtnPlace).performClick();

        assertTrue(AppDriver.settle(again::isFinishing, 5000));
        // The screen reports to its caller with RESULT_OK and que_path_result_status set to true.
        assertEquals(Activity.RESULT_OK, shadowOf(again).getResultCode());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("que_path_result_status", false));
    }

    // ---- driving helpers ----

    private Activity home() throws Exception {
        // Logs in as TRUCK1 with the code 1001; the home screen must follow.
        Activity home = AppDriver.login("TRUCK1", "1001");
        assertTrue(home instanceof HomeActivity);
        // Waits for the activity list request before a test opens the activity choices.
        assertTrue(AppDriver.settle(() -> !server.received("Get_ActivityList_V6").isEmpty(), 5000));
        return home;
    }

    /** Starts activity 40 on the activity screen, which opens its question path. */
    private QuestionPathActivity openRefuelPath() throws Exception {
        home().findViewById(R.drawable.landingactivityselectiom).performClick();
        ActivitySelection screen = (ActivitySelection) AppDriver.next();
        screen.findViewById(R.id.spntext).performClick();
        AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
        // The item's position is looked up from the dialog's labels, so the test does not depend
        // on the order of the list.
        shadowOf(chooser).clickOnItem(Arrays.asList(shadowOf(chooser).getItems()).indexOf("Refuel"));
        screen.findViewById(R.id.newActStartbtnact).performClick();
        QuestionPathActivity path = (QuestionPathActivity) AppDriver.next();
        // Fixed 200 ms wait for the path to build its first level.
        AppDriver.settle(() -> false, 200);
        return path;
    }

    /** Confirms the path; returns the answers the server received. */
    private Received confirm(QuestionPathActivity path) throws Exception {
        path.findViewById(R.id.confirmButton).performClick();
        // Waits up to 10 s, and returns only the first Send_QuestionPathInfo received.
        assertTrue(AppDriver.settle(() -> !server.received("Send_QuestionPathInfo").isEmpty(), 10000));
        return server.received("Send_QuestionPathInfo").get(0);
    }

    /** Starts the first trip and its depot place from the planning, which opens the place's landing screen. */
    private PlaceStopActivity startDepot() throws Exception {
        home().findViewById(R.drawable.landingplanning).performClick();
        TripActivity trips = (TripActivity) AppDriver.next();
        AppDriver.settle(() -> false, 300);
        // Starts the trip from its row and confirms in the start dialog, then waits for Start_Trip
        // before touching the place row.
        row(trips, "Amsterdam - Utrecht").findViewById(R.id.startStopButtonTrip).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Start_Trip").isEmpty(), 5000));
        row(trips, DEPOT).findViewById(R.id.startStopButtonPlace).performClick();
        // find returns the 'Loading' view inside the start dialog; the loop climbs to the ancestor
        // that is a direct child of placeItems, the list entry that is clicked.
        View loading = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Loading");
        while (((View) loading.getParent()).getId() != R.id.placeItems) {
            loading = (View) loading.getParent();
        }
        loading.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Start_Place").isEmpty(), 5000));
        PlaceStopActivity landing = (PlaceStopActivity) AppDriver.next();
        // Fixed 300 ms wait so the landing screen is laid out before tests click its tiles.
        AppDriver.settle(() -> false, 300);
        return landing;
    }

    /**
     * Stop now on the place's landing screen; returns the check-off the server received. Waits for
     * Stop_Place too, so that no queued action outlives the test.
     */
    private Received checkOff(PlaceStopActivity landing) throws Exception {
        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Send_CheckOffInfo").isEmpty()
                && !server.received("Stop_Place").isEmpty(), 10000));
        Received checkOff = server.received("Send_CheckOffInfo").get(0);
        // Every check-off is expected for PLACE-2001, which ties this helper to startDepot.
        assertEquals("PLACE-2001", checkOff.get("PlaceCheckOffItem/PlaceId"));
        return checkOff;
    }

    /** The pallets of the depot place as the path's treatment code 449 (mandatory pallets) opens them. */
    private static PalletsActivity openPalletsFromPath() {
        Intent intent = new Intent(AppDriver.app(), PalletsActivity.class);
        intent.putExtra("PlaceName", DEPOT);
        intent.putExtra("entityID", "PLACE-2001");
        intent.putExtra("ENTITY_TYPE", "PLACE");
        intent.putExtra("entityParentID", "TRIP-1001");
        // These extras stand in for the path opening the screen; the mandatory-pallets test
        // depends on treatment_code 449.
        intent.putExtra("module_block_key", false);
        intent.putExtra("treatment_code", 449);
        return AppDriver.open(PalletsActivity.class, intent);
    }

    /**
     * One child view per shown question level, so its child count is the number of levels.
     */
    private static ViewGroup levels(QuestionPathActivity path) {
        return path.findViewById(R.id.QuestionPathLinearLayout);
    }

    private static View level(QuestionPathActivity path, int index) {
        return levels(path).getChildAt(index);
    }

    private static String question(QuestionPathActivity path, int index) {
        return ((TextView) level(path, index).findViewById(R.id.question_level_one_Textview)).getText().toString();
    }

    /**
     * The typed-answer field of a level; choice levels are answered through questionPathspntext
     * instead.
     */
    private static EditText input(QuestionPathActivity path, int index) {
        return level(path, index).findViewById(R.id.level_one_edittext);
    }

    /** Opens the answer list of a level and picks the answer. */
    private static void choose(QuestionPathActivity path, int index, String answer) throws Exception {
        level(path, index).findViewById(R.id.questionPathspntext).performClick();
        AlertDialog answers = ShadowAlertDialog.getLatestAlertDialog();
        // Picks the answer by its label; the 100 ms wait then lets the next level appear.
        shadowOf(answers).clickOnItem(Arrays.asList(shadowOf(answers).getItems()).indexOf(answer));
        AppDriver.settle(() -> false, 100);
    }

    /** Types a level's answer and presses the keyboard's done key. */
    private static void answer(QuestionPathActivity path, int index, String text) throws Exception {
        EditText field = input(path, index);
        field.requestFocus();
        field.setText(text);
        // The done action submits the typed answer; the tests see validation and the next level
        // only after it.
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        AppDriver.settle(() -> false, 100);
    }

    /**
     * Unlike answer(), only focuses and sets text without a done action; tests press the screen's
     * back button afterwards.
     */
    private static void enter(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
    }

    /** The field with the id (0: the only field) in the list row that shows the label. */
    private static EditText field(Activity screen, String label, int id) {
        View v = find(screen, label);
        if (v == null) {
            // A missing label fails with a dump of what the screen shows.
            throw new AssertionError("no '" + label + "' on " + AppDriver.describe(screen));
        }
        // Climbs from the label through its parents until an ancestor holds the wanted field, by
        // id when id is nonzero, otherwise any EditText found depth-first; in a pallet row both
        // loaded and unloaded share one ancestor, so the id picks between them.
        while (id != 0 ? v.findViewById(id) == null : firstField(v) == null) {
            v = (View) v.getParent();
        }
        return id != 0 ? v.findViewById(id) : firstField(v);
    }

    /**
     * Depth-first in child order: the view itself if it is an EditText, else the first EditText
     * among its descendants, or null if there is none.
     */
    private static EditText firstField(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText f = firstField(((ViewGroup) view).getChildAt(i));
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }




}
