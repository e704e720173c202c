/*
 * Tests trailer choice, signature capture, consignment and freight documents handled by outside
 * apps, and a place's linked document. Each test gets a fresh back-office server, granted
 * permissions and mounted external storage with free space. Tests drive screens through AppDriver
 * and Robolectric shadows: they click views, catch the intents a click starts, open those screens
 * themselves and feed results back with receiveResult. They then check the requests the server
 * recorded by name, the stored preferences and the database. Shared helpers log in and reach a
 * screen, open and close the signature pad, draw a stroke, and click list rows or grid cells.
 */
package com.galdavik;

import static com.galdavik.AppDriver.row;
import static com.galdavik.AppDriver.tile;
import static com.galdavik.AppDriver.item;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.PioniraCMRActivity;
import com.galdavik.activity.PioniraListCMRActivity;
import com.galdavik.activity.PlaceStopActivity;
import com.galdavik.activity.PlanningOverviewForSignatureActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.ShowLinkedDocumentActivity;
import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.activity.SignaturePopUpActivity;
import com.galdavik.activity.TrailerDataLoader;
import com.galdavik.activity.TrailerScanningActivity;
import com.galdavik.activity.TrailerSelection;
import com.galdavik.activity.TransfollowActivity;
import com.galdavik.activity.TransfollowDocListActivity;
import com.galdavik.activity.TripActivity;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.prefs.SharedPrefsWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import com.sun.net.httpserver.HttpServer;

import backoffice.BackOfficeServer;
import backoffice.Received;

/** Trailers, signatures, consignment notes and linked documents. */
@RunWith(RobolectricTestRunner.class)
public class TrailersTest {

    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // Created anew for each test and stopped in tearDown, so each test starts with its own
        // server.
        server = AppDriver.startServer();
        AppDriver.grantPermissions();
        // A phone's own storage is mounted, with room; signatures and downloaded documents live there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers 100,000 blocks for the storage directory, of which 50,000 are free and 50,000
        // available, so checks for free space pass.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static SharedPrefsWrapper prefs() {
        // Reads the same preferences the app writes, so tests can check keys such as TrailerValue
        // and TrailerValueToSend.
        return SharedPrefsWrapper.getInstance(AppDriver.app());
    }

    /** Logs in and opens the trailer screen from its home tile, once the trailer list is stored. */
    private TrailerSelection openTrailerSelection() throws Exception {
        Activity home = AppDriver.login("TRUCK1", "1001");
        // The screen description is the assertion message, so a failure shows which screen came up
        // instead of home.
        assertTrue(AppDriver.describe(home), home instanceof HomeActivity);
        // The home tile's view id is the drawable resource id itself, which is why an R.drawable
        // constant is looked up here.
        home.findViewById(R.drawable.landingtrailerselection).performClick();
        // Robolectric only records the intent the tile started; the screen is opened by hand below
        // with that same intent, so its extras are kept.
        Intent started = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(TrailerSelection.class.getName(), started.getComponent().getClassName());
        // Polls for up to 10 seconds until the trailer table holds exactly 2 rows, so the screen
        // opens with the full list.
        assertTrue(AppDriver.settle(() -> DatabaseHelper.getInstance(AppDriver.app()).getTrailerCount() == 2, 10000));
        return AppDriver.open(TrailerSelection.class, started);
    }

    @Test
    public void aTrailerPickedFromTheDownloadedListGoesWithTheNextStartActivity() throws Exception {
        TrailerSelection screen = openTrailerSelection();
        // Login and opening the screen together caused exactly one Get_Trailers request.
        assertEquals(1, server.received("Get_Trailers").size());

        // Drops earlier requests so that only those caused by the steps below are counted.
        server.clearReceived();
        screen.findViewById(R.id.spnbutton).performClick();
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second trailer; the item id passed is the position as well. The picked
        // row shows as its plate with its number in brackets.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("OT-34-CD (5002)", ((TextView) screen.findViewById(R.id.spntextView)).getText().toString());
        screen.findViewById(R.id.saveBtn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Saving asks for confirmation; the start-now button in that dialog sends the activity.
        confirm.findViewById(R.id.startnowbtn).performClick();

        // The request is awaited by polling, since it reaches the server some time after the
        // click.
        assertTrue(AppDriver.settle(() -> !server.received("Start_Activity").isEmpty(), 10000));
        Received start = server.received("Start_Activity").get(0);
        assertEquals("19", start.get("activity/ID"));
        // The request carries the trailer's id 90002, not the text shown on screen, together with
        // the GALDAVIK_ID identifier type.
        assertEquals("90002", start.get("trailer/Id"));
        assertEquals("GALDAVIK_ID", start.get("trailer/IdentifierVehicleType"));
        assertEquals("OT-34-CD (5002)", prefs().getString("TrailerValue", null));
        assertEquals("OT-34-CD (5002)", ((TextView) screen.findViewById(R.id.CurrentValue)).getText().toString());
    }

    @Test
    public void typingInTheTrailerSearchRightAwayNarrowsTheList() throws Exception {
        TrailerSelection screen = openTrailerSelection();
        screen.findViewById(R.id.spnbutton).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        // Typed before the list has bound a single row.
        ((EditText) list.findViewById(R.id.searchtext)).setText("OT-12");
        ListView rows = (ListView) list.findViewById(R.id.listView1);
        // The narrowing shows up after the text change, so the row count is polled for up to 5
        // seconds until only one row is left.
        assertTrue(AppDriver.settle(() -> rows.getAdapter().getCount() == 1, 5000));
        assertEquals("OT-12-AB", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.activitiesTextView)).getText().toString());
    }

    @Test
    public void aScannedTrailerCodeSelectsTheMatchingTrailer() throws Exception {
        TrailerSelection screen = openTrailerSelection();
        screen.findViewById(R.id.scanButton).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(TrailerScanningActivity.class.getName(), scan.intent.getComponent().getClassName());
        TrailerScanningActivity scanner = AppDriver.open(TrailerScanningActivity.class, scan.intent);

        // The decode callback is called directly with a CODE_128 result holding the plate text, so
        // no camera is involved; the scanner should finish at once.
        scanner.handleDecode2(new Result("OT-12-AB", null, null, BarcodeFormat.CODE_128), null);
        assertTrue(scanner.isFinishing());
        // Hands the scanner's result code and intent to the trailer screen, as the platform would
        // on its return.
        shadowOf(screen).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertEquals("OT-12-AB (5001)", ((TextView) screen.findViewById(R.id.spntextView)).getText().toString());
        // After a scan, TrailerValue holds the bare plate, while the spinner shows the plate with
        // its number and TrailerValueToSend holds the trailer id.
        assertEquals("OT-12-AB", prefs().getString("TrailerValue", null));
        assertEquals("90001", prefs().getString("TrailerValueToSend", null));
    }

    @Test
    public void aTrailerChosenForAQuestionIsReturnedToThePathWithoutStartingAnActivity() throws Exception {
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        // The question path loads an empty trailer list as it opens the screen.
        new Thread(() -> {
            // Runnable cannot throw checked exceptions, so a download failure is rethrown
            // unchecked, which ends only this thread.
            try {
                TrailerDataLoader.getInstance(AppDriver.app(), true).downloadTrailers(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        assertTrue(AppDriver.settle(() -> DatabaseHelper.getInstance(AppDriver.app()).getTrailerCount() == 2, 10000));
        server.clearReceived();
        // Extras as the question path passes them: the start flag, question index 2 and the
        // current trailer text.
        Intent fromQuestion = new Intent(AppDriver.app(), TrailerSelection.class);
        fromQuestion.putExtra("StartTrailerFlag", true);
        fromQuestion.putExtra("QP_Question_Index", 2);
        fromQuestion.putExtra("TrailerName", "No Trailer");
        TrailerSelection screen = AppDriver.open(TrailerSelection.class, fromQuestion);

        screen.findViewById(R.id.spnbutton).performClick();
        // Row 0 is OT-12-AB with number 5001.
        clickItem((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listView1), 0);
        screen.findViewById(R.id.saveBtn).performClick();

        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("OT-12-AB (5001)", shadowOf(screen).getResultIntent().getStringExtra("SelectedTrailer"));
        // The question index comes back unchanged; the default of -1 makes a missing extra fail
        // the check.
        assertEquals(2, shadowOf(screen).getResultIntent().getIntExtra("QP_Question_Index", -1));
        assertEquals("90001", prefs().getString("TrailerValueToSend", null));
        assertEquals("GALDAVIK_ID", prefs().getString("IdentifierVehicleType", null));
        // The condition is never true, so this simply waits 500 ms to give any stray
        // Start_Activity request time to arrive before checking that none did.
        AppDriver.settle(() -> false, 500);
        assertTrue(server.received("Start_Activity").isEmpty());
    }

    @Test
    public void aSignatureDrawnForAPlaceIsStoredAndSentWithItsCheckOff() throws Exception {
        PlaceStopActivity landing = startDepotPlace();
        tile(landing, landing.getString(R.string.Signature)).performClick();
        // The tile's intent is taken from the application's started-activity queue, and the form
        // is opened with it.
        Intent formStart = shadowOf(AppDriver.app()).getNextStartedActivity();
        SignatureCaptureActivity form = AppDriver.open(SignatureCaptureActivity.class, formStart);

        // What is signed for: the place and its job.
        form.findViewById(R.id.expandIcon).performClick();
        // AppDriver.next yields the screen the expand icon started, which lists what the signature
        // is for.
        Activity overview = AppDriver.next();
        assertTrue(overview instanceof PlanningOverviewForSignatureActivity);
        String shown = AppDriver.describe(overview);
        // The description must contain the place's comment and its job's order line, each in
        // brackets, side by side.
        assertTrue(shown, shown.contains("[Report at gate 3.] [Order 4711 - Bakery De Vries]"));

        form.findViewById(R.id.signatureImage).performClick();
        ShadowActivity.IntentForResult padStart = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SignaturePopUpActivity.class.getName(), padStart.intent.getComponent().getClassName());
        // The form asks for the pad with request code 7422, and the pad's result comes back under
        // that code.
        assertEquals(7422, padStart.requestCode);
        SignaturePopUpActivity pad = AppDriver.open(SignaturePopUpActivity.class, padStart.intent);
        draw(pad.findViewById(R.id.gestures_overlay));
        pad.findViewById(R.id.savebutton).performClick();
        assertTrue(pad.isFinishing());
        // Delivers the pad's result to the form, which stores the signature.
        shadowOf(form).receiveResult(padStart.intent, shadowOf(pad).getResultCode(), shadowOf(pad).getResultIntent());

        // The place record's getOrderNumber value holds the path of the saved signature file,
        // named after the place id.
        String path = DatabaseHelper.getInstance(AppDriver.app()).getPlace2("PLACE-2001").getOrderNumber();
        assertNotNull(path);
        assertTrue(path.endsWith("PLACE-2001.jpg"));
        // Decoding the file checks that a readable image was written, not just a path.
        assertNotNull(BitmapFactory.decodeFile(path));
        form.findViewById(R.id.BackButton).performClick();
        // The form's back button finishes it only after some work, so its finishing state is
        // polled.
        assertTrue(AppDriver.settle(form::isFinishing, 5000));

        server.clearReceived();
        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        // Stopping the place sends the stored signature as well; the files request is checked once
        // Stop_Place has arrived.
        assertTrue(AppDriver.settle(() -> !server.received("Stop_Place").isEmpty(), 15000));
        List<Received> files = server.received("Send_Files_V3");
        assertEquals(1, files.size());
        assertEquals("DIGITAL_SIGNATURE", files.get(0).get("FileType"));
        assertEquals("PLACE-2001", files.get(0).get("PlanningItem/ID"));
        // The drawn signature itself goes, re-encoded as a JPEG.
        byte[] image = Base64.getMimeDecoder().decode(files.get(0).get("FileBase64"));
        assertNotNull(BitmapFactory.decodeByteArray(image, 0, image.length));
    }

    /**
     * Package name of the outside consignment-note app; its actions and extras are built from it.
     */
    private static final String CMR_APP = "be.pionira.digicmr";

    /** The consignment-note app, installed with the actions the app asks it for. */
    private static void installCmrApp() {
        // Registers the app's main activity and a filter for both actions it is asked for, with
        // the default category, so the actions resolve to it. Without this, the app shows the
        // missing-package toast, as the later test checks.
        ComponentName app = new ComponentName(CMR_APP, CMR_APP + ".MainActivity");
        ShadowPackageManager pm = shadowOf(AppDriver.app().getPackageManager());
        pm.addActivityIfNotPresent(app);
        IntentFilter filter = new IntentFilter(CMR_APP + ".action.SHOW_CONSIGNMENT_NOTE");
        filter.addAction(CMR_APP + ".action.START_SIGNOFF_CONSIGNMENT_NOTE");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addIntentFilterForActivity(app, filter);
    }

    /** The list of a place's consignment notes, as the place's landing screen opens it. */
    private static PioniraListCMRActivity openCmrList() {
        Intent intent = new Intent(AppDriver.app(), PioniraListCMRActivity.class);
        intent.putExtra("PioniraClientId", "client-7");
        intent.putExtra("PioniraClientSecret", "secret-7");
        intent.putExtra("PioniraUserId", "driver-7");
        // Two note ids give the list two rows; PlaceID ties any status stored later to PLACE-2002.
        intent.putExtra("PioniraDocIds", new String[] {"CMR-501", "CMR-502"});
        intent.putExtra("PlaceID", "PLACE-2002");
        return AppDriver.open(PioniraListCMRActivity.class, intent);
    }

    private static void clickItem(AbsListView list, int position) {
        // getView with a null convertView builds a fresh row for the position, and the position is
        // also passed as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** Clicks the grid cell that carries the given icon (the action grids tag each cell with it). */
    private static void clickCell(GridView grid, int icon) {
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            // The cell's tag is compared with the boxed icon id; a cell with no tag or another tag
            // is skipped.
            if (Integer.valueOf(icon).equals(cell.getTag())) {
                grid.performItemClick(cell, i, i);
                return;
            }
        }
        // Fails at once with the icon id when no cell carries it, instead of clicking nothing.
        throw new AssertionError("no cell with icon " + icon);
    }

    @Test
    public void aConsignmentNoteSignedInTheOutsideAppIsTickedInThePlacesList() throws Exception {
        installCmrApp();
        PioniraListCMRActivity list = openCmrList();
        ListView notes = (ListView) list.findViewById(R.id.listView);
        assertEquals(2, notes.getAdapter().getCount());

        // Row 1 is CMR-502, whose id must come back in the sign intent below.
        clickItem(notes, 1);
        Intent noteIntent = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(PioniraCMRActivity.class.getName(), noteIntent.getComponent().getClassName());
        PioniraCMRActivity note = AppDriver.open(PioniraCMRActivity.class, noteIntent);
        clickCell((GridView) note.findViewById(R.id.itemGridTF), R.drawable.ecmr_cmr_signature);

        ShadowActivity.IntentForResult sign = shadowOf(note).getNextStartedActivityForResult();
        // The signing request goes to the outside app's package with its sign-off action, code
        // 100005, and the client, secret, user and note extras taken from the list's intent.
        assertEquals(100005, sign.requestCode);
        assertEquals(CMR_APP, sign.intent.getPackage());
        assertEquals(CMR_APP + ".action.START_SIGNOFF_CONSIGNMENT_NOTE", sign.intent.getAction());
        assertEquals("client-7", sign.intent.getStringExtra(CMR_APP + ".extras.CLIENT_ID"));
        assertEquals("secret-7", sign.intent.getStringExtra(CMR_APP + ".extras.CLIENT_SECRET"));
        assertEquals("driver-7", sign.intent.getStringExtra(CMR_APP + ".extras.USER_ID"));
        assertEquals("CMR-502", sign.intent.getStringExtra(CMR_APP + ".extras.CONSIGNMENT_NOTE_NUMBER"));
        // Result code 0 with no data is fed back; the stored status list for that note and place
        // must then hold exactly one entry.
        shadowOf(note).receiveResult(sign.intent, 0, null);

        assertEquals(Arrays.asList(1000002), DatabaseHelper.getInstance(AppDriver.app()).getFreightDocumentStatuses("CMR-502", "PLACE-2002"));
        // The list is opened again so its rows are rebuilt from storage: only the second note's
        // tick is visible.
        notes = (ListView) openCmrList().findViewById(R.id.listView);
        assertEquals(View.INVISIBLE, notes.getAdapter().getView(0, null, notes).findViewById(R.id.signatureTicked).getVisibility());
        assertEquals(View.VISIBLE, notes.getAdapter().getView(1, null, notes).findViewById(R.id.signatureTicked).getVisibility());
    }

    @Test
    public void aPlacesLinkedDocumentIsDownloadedAndOpensInTheDocumentScreen() throws Exception {
        // Binds to the loopback address on port 0, so the system picks a free port, which is read
        // back when building the URL.
        HttpServer documents = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        byte[] jpeg = jpeg();
        // Any path under /docs/ answers 200 with the JPEG bytes, and the header states their exact
        // length.
        documents.createContext("/docs/", exchange -> {
            exchange.sendResponseHeaders(200, jpeg.length);
            exchange.getResponseBody().write(jpeg);
            exchange.close();
        });
        documents.start();
        try {
            String url = "http://" + InetAddress.getLoopbackAddress().getHostAddress() + ":" + documents.getAddress().getPort() + "/docs/note.jpg";
            // The link is placed in the place's comment after the URL: marker, which is where the
            // app looks for it to download.
            server.changePlanningItem("PLACE-2002", "Comment", "Deliver at the back door URL:" + url);
            assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
            // Clears intents queued during login, so the AppDriver.next call below gets the
            // document screen.
            shadowOf(AppDriver.app()).clearNextStartedActivities();
            TripActivity trips = AppDriver.open(TripActivity.class, new Intent(AppDriver.app(), TripActivity.class));
            // The download is stored as the URL's hashCode plus .jpg under
            // TXSmart/Downloads_Tx-Smart in the app's external files directory.
            File download = new File(AppDriver.app().getExternalFilesDir(null), "TXSmart/Downloads_Tx-Smart/" + url.hashCode() + ".jpg");
            // Matching length with the served bytes means the download is complete, not just
            // started.
            assertTrue(AppDriver.settle(() -> download.length() == jpeg.length, 10000));

            View trip = row(trips, "Amsterdam - Utrecht");
            AbsListView list = (AbsListView) trip.getParent();
            // Clicking the trip row expands it so its places show up; position and id are looked
            // up from the row's own list.
            list.performItemClick(trip, list.getPositionForView(trip), list.getItemIdAtPosition(list.getPositionForView(trip)));
            // The condition is never true, so this only waits 300 ms for the expanded rows to
            // appear.
            AppDriver.settle(() -> false, 300);
            row(trips, "Bakery De Vries, Oudegracht 10, Utrecht").findViewById(R.id.startStopButtonPlace).performClick();
            // The place's button opens a dialog with a view-picture item, which opens the linked
            // document.
            item(ShadowDialog.getLatestDialog(), trips.getString(R.string.view_picture)).performClick();

            ShowLinkedDocumentActivity document = (ShowLinkedDocumentActivity) AppDriver.next();
            assertEquals("Bakery De Vries, Oudegracht 10, Utrecht",
                    ((TextView) document.findViewById(R.id.textid_place_for_document_link)).getText().toString());
            WebView page = (WebView) document.findViewById(R.id.webView);
            // The web view is loaded with HTML whose img tag points at the downloaded file's
            // absolute path.
            assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("<img src=file://" + download.getAbsolutePath() + ">"));
        } finally {
            // Stops the document server even when an assertion fails, so the test leaves nothing
            // listening.
            documents.stop(0);
        }
    }

    private static byte[] jpeg() {
        // A blank 40 by 20 bitmap compressed at quality 90; its content does not matter as long as
        // it decodes.
        Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    // ---- rules and error paths ----

    @Test
    public void aTypedPlateGoesAsALicensePlateAndNoTrailerStartsActivity20WithoutOne() throws Exception {
        TrailerSelection screen = openTrailerSelection();
        server.clearReceived();
        screen.findViewById(R.id.insertTrailerImg).performClick();
        ((EditText) screen.findViewById(R.id.trailerEdittext)).setText("XY-99-ZZ");
        screen.findViewById(R.id.saveBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> server.received("Start_Activity").size() == 1, 10000));
        Received typed = server.received("Start_Activity").get(0);
        assertEquals("19", typed.get("activity/ID"));
        assertEquals("XY-99-ZZ", typed.get("trailer/Id"));
        // A typed plate goes as its own text with the LICENSE_PLATE identifier type, unlike a
        // listed trailer.
        assertEquals("LICENSE_PLATE", typed.get("trailer/IdentifierVehicleType"));

        screen.findViewById(R.id.noTrailerImg).performClick();
        screen.findViewById(R.id.saveBtn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        // No requests were cleared in between, so the no-trailer start is the second
        // Start_Activity.
        assertTrue(AppDriver.settle(() -> server.received("Start_Activity").size() == 2, 10000));
        Received none = server.received("Start_Activity").get(1);
        assertEquals("20", none.get("activity/ID"));
        // Without a trailer, activity 20 is sent with no trailer id at all.
        assertNull(none.get("trailer/Id"));
        assertEquals("No Trailer", prefs().getString("TrailerValue", null));
        // The stored value is the fixed text "No Trailer", while the screen shows the No_Trailer
        // resource string.
        assertEquals(screen.getString(R.string.No_Trailer), ((TextView) screen.findViewById(R.id.CurrentValue)).getText().toString());
    }

    @Test
    public void switchingFromNoTrailerToInsertDisablesSaveUntilAPlateIsTyped() throws Exception {
        TrailerSelection screen = openTrailerSelection();
        View save = screen.findViewById(R.id.saveBtn);
        screen.findViewById(R.id.noTrailerImg).performClick();
        // The no-trailer option needs no input, so save is enabled at once.
        assertTrue(save.isEnabled());
        screen.findViewById(R.id.insertTrailerImg).performClick();
        assertFalse("an empty plate must not be saved", save.isEnabled());
        ((EditText) screen.findViewById(R.id.trailerEdittext)).setText("XY-99-ZZ");
        // Typing a plate enables save again.
        assertTrue(save.isEnabled());
    }

    @Test
    public void aSignatureTheQuestionPathRequiresMustBeDrawnBeforeGoingBackAndClearingItRequiresItAgain() throws Exception {
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        // Extras as the question path would pass them; CALL_FROM_QP makes the form report back to
        // the path instead of only closing.
        Intent start = new Intent(AppDriver.app(), SignatureCaptureActivity.class);
        start.putExtra("PlaceName", "Depot Amsterdam, Havenstraat 1");
        start.putExtra("PlaceID", "PLACE-2001");
        start.putExtra("TripID", "TRIP-1001");
        start.putExtra("ENTITY_TYPE", "place");
        start.putExtra("PLACE", "PLACE-2001");
        start.putExtra("treatment_code", 450);
        start.putExtra("CALL_FROM_QP", true);
        start.putExtra("module_block_key", false);
        SignatureCaptureActivity form = AppDriver.open(SignatureCaptureActivity.class, start);

        form.findViewById(R.id.BackButton).performClick();
        // Going back with no signature shows the mandatory-signature toast and keeps the form
        // open.
        assertEquals(form.getString(R.string.signature_entry_mandatory_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(form.isFinishing());

        SignaturePopUpActivity pad = openPad(form);
        pad.findViewById(R.id.savebutton).performClick();
        // Saving an empty pad keeps it open, so returnFromPad would fail here.
        assertFalse("nothing drawn, nothing saved", pad.isFinishing());
        draw(pad.findViewById(R.id.gestures_overlay));
        pad.findViewById(R.id.savebutton).performClick();
        returnFromPad(form, pad);
        // The saved path is read from the place record's getOrderNumber value.
        File signature = new File(DatabaseHelper.getInstance(AppDriver.app()).getPlace2("PLACE-2001").getOrderNumber());
        assertTrue(signature.exists());

        pad = openPad(form);
        pad.findViewById(R.id.trashicon).performClick();
        // Trash then back: clearing the drawn signature deletes the stored file and its path, so
        // back is refused again.
        pad.findViewById(R.id.backbtninfo).performClick();
        returnFromPad(form, pad);
        assertFalse(signature.exists());
        assertNull(DatabaseHelper.getInstance(AppDriver.app()).getPlace2("PLACE-2001").getOrderNumber());
        form.findViewById(R.id.BackButton).performClick();
        assertFalse(form.isFinishing());

        pad = openPad(form);
        draw(pad.findViewById(R.id.gestures_overlay));
        pad.findViewById(R.id.savebutton).performClick();
        returnFromPad(form, pad);
        form.findViewById(R.id.BackButton).performClick();
        // With a signature drawn again, back finishes the form, returning RESULT_OK and a true
        // que_path_result_status.
        assertTrue(AppDriver.settle(form::isFinishing, 5000));
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertTrue(shadowOf(form).getResultIntent().getBooleanExtra("que_path_result_status", false));
    }

    private static SignaturePopUpActivity openPad(SignatureCaptureActivity form) {
        // The pad is started for a result from the form; its intent is taken from the form's queue
        // and the pad is opened with it.
        form.findViewById(R.id.signatureImage).performClick();
        ShadowActivity.IntentForResult padStart = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(SignaturePopUpActivity.class.getName(), padStart.intent.getComponent().getClassName());
        return AppDriver.open(SignaturePopUpActivity.class, padStart.intent);
    }

    private static void returnFromPad(SignatureCaptureActivity form, SignaturePopUpActivity pad) {
        // The pad must have finished after save or back; only then are its result code and intent
        // meaningful.
        assertTrue(pad.isFinishing());
        // A fresh intent naming the pad's class is passed in place of the original request intent.
        shadowOf(form).receiveResult(new Intent(form, SignaturePopUpActivity.class), shadowOf(pad).getResultCode(),
                shadowOf(pad).getResultIntent());
    }

    @Test
    public void aPlaceWhoseSettingsRequireANameAndASignatureIsStoppedOnlyOnceBothAreGiven() throws Exception {
        // [200:...] makes the customer name mandatory on the form, [201:2;...] the place's signature;
        // the place's job has settings of its own that ask for nothing.
        server.changePlanningItem("PLACE-2001", "Comment", "Report at gate 3. [200:1;2;1;1;1;1;1;0;0] [201:2;1;0]");
        // The job's own settings, so the mandatory name and signature come from the place only.
        server.changePlanningItem("JOB-3001", "Comment", "[200:1;1;1;1;1;1;1;0;0]");
        PlaceStopActivity landing = startDepotPlace();
        tile(landing, landing.getString(R.string.Signature)).performClick();
        SignatureCaptureActivity form = AppDriver.open(SignatureCaptureActivity.class, shadowOf(AppDriver.app()).getNextStartedActivity());
        // A trailing asterisk on the name field's hint marks it as mandatory.
        assertTrue(((TextView) form.findViewById(R.id.signatureTextview)).getHint().toString().endsWith("*"));
        form.findViewById(R.id.BackButton).performClick();
        assertTrue(AppDriver.settle(form::isFinishing, 5000));

        server.clearReceived();
        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        // With neither the name nor the signature given, stopping is refused with a toast that
        // starts with the place name, and the landing screen stays open.
        assertEquals("Depot Amsterdam, Havenstraat 1: " + landing.getString(R.string.not_all_mandatory), ShadowToast.getTextOfLatestToast());
        assertFalse(landing.isFinishing());

        tile(landing, landing.getString(R.string.Signature)).performClick();
        form = AppDriver.open(SignatureCaptureActivity.class, shadowOf(AppDriver.app()).getNextStartedActivity());
        // Cleared so the check below sees only what the signature click starts.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        form.findViewById(R.id.signatureImage).performClick();
        // With the mandatory name still empty, tapping the signature image starts nothing.
        assertNull("the pad waits for the mandatory name", shadowOf(AppDriver.app()).getNextStartedActivity());
        ((EditText) form.findViewById(R.id.nameEdtTxt)).setText("J. de Vries");
        SignaturePopUpActivity pad = openPad(form);
        draw(pad.findViewById(R.id.gestures_overlay));
        pad.findViewById(R.id.savebutton).performClick();
        returnFromPad(form, pad);
        form.findViewById(R.id.BackButton).performClick();
        assertTrue(AppDriver.settle(form::isFinishing, 5000));

        landing.findViewById(R.id.stopNowbtnPlace).performClick();
        // With both the name and the signature given, the same stop now reaches the server.
        assertTrue(AppDriver.settle(() -> !server.received("Stop_Place").isEmpty(), 15000));
    }

    @Test
    public void withoutTheConsignmentNoteAppNothingOpensAndAnUnknownNoteClosesItsScreen() throws Exception {
        PioniraListCMRActivity list = openCmrList();
        clickItem((ListView) list.findViewById(R.id.listView), 0);
        // With no consignment-note app installed, tapping a row shows the missing-package toast
        // and starts no activity.
        assertEquals(list.getString(R.string.pionira_package_missing), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        installCmrApp();
        Intent single = new Intent(AppDriver.app(), PioniraCMRActivity.class);
        single.putExtra("PioniraClientId", "client-7");
        single.putExtra("PioniraClientSecret", "secret-7");
        single.putExtra("PioniraUserId", "driver-7");
        // CMR-999 is a note id that the outside app answers as not found below.
        single.putExtra("PioniraDocId", "CMR-999");
        single.putExtra("PlaceID", "PLACE-2002");
        PioniraCMRActivity note = AppDriver.open(PioniraCMRActivity.class, single);
        clickCell((GridView) note.findViewById(R.id.itemGridTF), R.drawable.ecmr_cmr_document);
        ShadowActivity.IntentForResult show = shadowOf(note).getNextStartedActivityForResult();
        assertEquals(100004, show.requestCode);
        assertEquals(CMR_APP + ".action.SHOW_CONSIGNMENT_NOTE", show.intent.getAction());
        // Result code 1002 is fed back; the code is expected to store one status for the note and
        // to show the not-found alert.
        shadowOf(note).receiveResult(show.intent, 1002, null);

        assertEquals(Arrays.asList(1001002), DatabaseHelper.getInstance(AppDriver.app()).getFreightDocumentStatuses("CMR-999", "PLACE-2002"));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(note.getString(R.string.pionira_show_freight_document_not_found), shadowOf(alert).getMessage().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming the alert closes the note's screen; its finishing state is polled for up to 2
        // seconds.
        assertTrue(AppDriver.settle(note::isFinishing, 2000));
    }

    @Test
    public void aTransfollowDocumentSignedInItsAppIsTickedInThePlacesList() throws Exception {
        Intent listIntent = new Intent(AppDriver.app(), TransfollowDocListActivity.class);
        listIntent.putExtra("tssc_username", "tf-user");
        listIntent.putExtra("tssc_password", "tf-pass");
        listIntent.putExtra("tssc_documents_ids", new String[] {"TF-1", "TF-2"});
        listIntent.putExtra("PlaceID", "PLACE-2002");
        TransfollowDocListActivity list = AppDriver.open(TransfollowDocListActivity.class, listIntent);
        clickItem((ListView) list.findViewById(R.id.listView), 0);
        // With the freight-document app absent, the first tap shows its not-installed toast and
        // starts nothing.
        assertEquals(list.getString(R.string.TSSC_TSSC_App_not_installed), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(AppDriver.app()).getNextStartedActivity());

        ComponentName tf = new ComponentName("com.transfollow.tf", "com.transfollow.tf.routing.RoutingActivity");
        // Registering just the routing activity is enough for the same tap to open the document
        // screen.
        shadowOf(AppDriver.app().getPackageManager()).addActivityIfNotPresent(tf);
        clickItem((ListView) list.findViewById(R.id.listView), 0);
        TransfollowActivity document = AppDriver.open(TransfollowActivity.class, shadowOf(AppDriver.app()).getNextStartedActivity());
        clickCell((GridView) document.findViewById(R.id.itemGridTF), R.drawable.transfollow_sign);
        ShadowActivity.IntentForResult sign = shadowOf(document).getNextStartedActivityForResult();
        assertEquals(tf, sign.intent.getComponent());
        assertEquals("com.transfollow.tf.intent.action.START_SIGNOFF_FREIGHT_DOCUMENT", sign.intent.getAction());
        assertEquals("tf-user", sign.intent.getStringExtra("com.transfollow.tf.intent.extras.USERNAME"));
        assertEquals("tf-pass", sign.intent.getStringExtra("com.transfollow.tf.intent.extras.PASSWORD"));
        assertEquals("TF-1", sign.intent.getStringExtra("com.transfollow.tf.intent.extras.FREIGHT_DOCUMENT_ID"));
        // Result code 3005 is fed back, after which the place must have a completed freight
        // document.
        shadowOf(document).receiveResult(sign.intent, 3005, null);

        assertTrue(DatabaseHelper.getInstance(AppDriver.app()).hasCompletedFreightDocuments("PLACE-2002"));
        // The list is reopened with the same intent; only TF-1, the signed document, shows its
        // tick.
        ListView documents = (ListView) AppDriver.open(TransfollowDocListActivity.class, listIntent).findViewById(R.id.listView);
        assertEquals(View.VISIBLE, documents.getAdapter().getView(0, null, documents).findViewById(R.id.signatureTicked).getVisibility());
        assertEquals(View.INVISIBLE, documents.getAdapter().getView(1, null, documents).findViewById(R.id.signatureTicked).getVisibility());
    }

    /** Logs in, starts the first trip and its depot place from the planning, as a driver does. */
    private PlaceStopActivity startDepotPlace() throws Exception {
        assertTrue(AppDriver.login("TRUCK1", "1001") instanceof HomeActivity);
        // Clears intents queued during login, so AppDriver.next at the end gets the place's
        // screen.
        shadowOf(AppDriver.app()).clearNextStartedActivities();
        Intent planning = new Intent(AppDriver.app(), TripActivity.class);
        TripActivity trips = AppDriver.open(TripActivity.class, planning);
        // The condition is never true, so this only waits 300 ms for the planning rows to appear.
        AppDriver.settle(() -> false, 300);
        row(trips, "Amsterdam - Utrecht").findViewById(R.id.startStopButtonTrip).performClick();
        // Confirms the trip start, then waits until Start_Trip reaches the server before starting
        // the place.
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Start_Trip").isEmpty(), 5000));
        row(trips, "Depot Amsterdam, Havenstraat 1").findViewById(R.id.startStopButtonPlace).performClick();
        // The place's button offers a list of actions; the Loading item is chosen, then the start
        // is confirmed.
        item(ShadowDialog.getLatestDialog(), "Loading").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.startnowbtn).performClick();
        assertTrue(AppDriver.settle(() -> !server.received("Start_Place").isEmpty(), 5000));
        // Starting the place opens its landing screen, returned as the next screen.
        return (PlaceStopActivity) AppDriver.next();
    }

    // ---- finding views by what they show ----





    /** A stroke across the pad, as a finger would draw it. */
    private static void draw(View pad) {
        // All events share the down time t. Each of the ten moves is 20 ms later and 20 px right
        // and 8 px down from the last, ending at (220, 100) at t+200.
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 10; i++) {
            pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 20 + i * 20, 20 + i * 8, 0));
        }
        // The up event lifts at the last move's point, 40 ms after it, closing one continuous
        // stroke.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 240, MotionEvent.ACTION_UP, 220, 100, 0));
    }
}
