/*
 * End-to-end Robolectric tests that drive the app's scanning screens against a BackOfficeServer
 * and check what reaches the local database and the server. Each test starts from a logged-in
 * truck whose place and jobs are already synced. It then opens a screen with the extras its caller
 * would give and feeds synthetic camera frames or clicks. Results handed between screens are
 * passed along by hand with receiveResult. Most tests end by completing the place, which makes the
 * app's queue send its messages, and then assert on the first message of the expected operation.
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galdavik.activity.ClickPicturePreview;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.JobScanningActivity;
import com.galdavik.activity.JobsListActivity;
import com.galdavik.activity.ManualBarcodePopup;
import com.galdavik.activity.NewBarcodePopUp;
import com.galdavik.activity.PalletsActivity;
import com.galdavik.activity.PlaceScanningActivity;
import com.galdavik.activity.ProductCommentActivity;
import com.galdavik.activity.ProductListActivity;
import com.galdavik.activity.ProductScanningActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.RetakeListActivity;
import com.galdavik.activity.RetakeScanningActivity;
import com.galdavik.activity.ScanningActivity;
import com.galdavik.activity.TripActivity;
import com.galdavik.camera.CameraManager;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backoffice.BackOfficeServer;
import backoffice.Received;

/**
 * The tests share one database instance through DatabaseHelper.getInstance and a fresh server per
 * test, so every test must drain its queued work before tearDown stops the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ScanProductsTest {

    /**
     * Ids the tests expect in the served planning: FLOUR and SUGAR are checked off in that order
     * for the one place, so a change to either constant breaks the check-off assertions.
     */
    private static final String TRIP = "TRIP-1001";
    private static final String PLACE = "PLACE-2001";
    private static final String JOB = "JOB-3001";
    private static final String FLOUR = "8710000000011";
    private static final String SUGAR = "8710000000028";

    /**
     * Created in setUp and stopped in tearDown; the changePlanningItem and received calls act on
     * this instance only.
     */
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // The server must be running before login, since login talks to it.
        server = AppDriver.startServer();
        Activity home = AppDriver.login("TRUCK1", "1001");
        assertTrue(home instanceof HomeActivity);
        // Waits up to 10 s for the place and its jobs (signatures) to be synced, because statusOf
        // and productOf dereference getSignatures without a null check.
        assertTrue(AppDriver.settle(() -> db().getPlace2(PLACE) != null && db().getPlace2(PLACE).getSignatures() != null, 10000));
        // Stored as the string "false", not a boolean, under the key the app reads for the scan
        // beep.
        SharedPrefsWrapper.getInstance(AppDriver.app()).putString("preferences_play_beep", "false");
    }

    @After
    public void tearDown() {
        // Stopping here lets the next test start its own server.
        server.stop();
    }

    @Test
    public void aCameraFrameOfABarcodeIsDecodedAndShownOnTheScanningScreen() throws Exception {
        ProductScanningActivity scan = openProductScanning();

        // One frame is enough here; the decode and lookup then run asynchronously, hence the wait
        // below.
        shadowOf(startCamera(scan)).invokePreviewCallback(frameOf(FLOUR));

        TextView shown = scan.findViewById(R.id.barcode_text_view);
        // The screen shows the product's display name, not the raw barcode.
        assertTrue(AppDriver.settle(() -> "Flour 25 kg (pallet)".equals(shown.getText().toString()), 5000));
    }

    @Test
    public void aScannedProductIsCheckedOffAndSentWhenThePlaceIsCompleted() throws Exception {
        ProductScanningActivity scan = openProductScanning();

        shadowOf(startCamera(scan)).invokePreviewCallback(frameOf(FLOUR));

        // Only FLOUR was scanned, so SUGAR must stay NOT_SCANNED and still be reported in the
        // check-off, paired with its own message.
        assertTrue(AppDriver.settle(() -> statusOf(FLOUR) == ScanStatus.SCANNED, 5000));
        assertEquals(ScanStatus.NOT_SCANNED, statusOf(SUGAR));
        Received checkOff = completePlace("Send_CheckOffInfo");
        // getAll returns values in document order, so the two lists line up item by item: FLOUR
        // with the scanned message and SUGAR with the not-checked-off one.
        assertEquals(Arrays.asList(FLOUR, SUGAR), checkOff.getAll("ProductCheckOffItem/ProductId"));
        assertEquals(Arrays.asList("Planned barcode scanned", "Product not checked off"),
                checkOff.getAll("ProductCheckOffItem/ExtraInfos/ExtraInfo_V2/Message"));
    }

    @Test
    public void aBarcodeTypedWithAReasonChecksOffTheProductAndSendsTheReason() throws Exception {
        ProductScanningActivity scan = openProductScanning();
        scan.findViewById(R.id.button_manual_barcode).performClick();
        // The manual entry is started for a result; the popup is then opened by hand with that
        // same intent.
        Intent asked = startedForResult(scan, ManualBarcodePopup.class, 1000);
        ManualBarcodePopup popup = AppDriver.open(ManualBarcodePopup.class, asked);

        // The popup shows two dialogs in turn, first for the barcode and then for the reason, so
        // getLatestDialog is read again after each save.
        Dialog entry = ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.manual_barcode_text)).setText(SUGAR);
        entry.findViewById(R.id.save_btn).performClick();
        Dialog reason = ShadowDialog.getLatestDialog();
        ((EditText) reason.findViewById(R.id.reason_text)).setText("Label torn");
        reason.findViewById(R.id.reasone_save_btn).performClick();
        // Saving the reason finishes the popup; its result is then handed back to the scanning
        // screen by hand, as the two activities are not linked by the test runner.
        assertTrue(popup.isFinishing());
        shadowOf(scan).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        assertTrue(AppDriver.settle(() -> statusOf(SUGAR) == ScanStatus.SCANNED, 5000));
        Received checkOff = completePlace("Send_CheckOffInfo");
        assertTrue(checkOff.getAll("ProductCheckOffItem/ExtraInfos/ExtraInfo_V2/Message").contains("Label torn"));
    }

    @Test
    public void aProductCommentIsSentWithThePlaceCheckOff() throws Exception {
        ProductListActivity list = AppDriver.open(ProductListActivity.class, productListIntent());
        ListView rows = list.findViewById(R.id.listView1);
        // The click on the first row opens an item menu as an AlertDialog, which may appear a
        // little later, hence the short wait.
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        AppDriver.settle(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        List<CharSequence> items = Arrays.asList(shadowOf(menu).getItems());
        // The item is picked by its text rather than a fixed index, so reordering the menu does
        // not break the test.
        shadowOf(menu).clickOnItem(items.indexOf(list.getString(R.string.Enter_comment_for_the_product)));
        Activity comment = AppDriver.next();
        assertTrue(String.valueOf(comment), comment instanceof ProductCommentActivity);

        ((EditText) comment.findViewById(R.id.newmessagedetail)).setText("Two bags wet");
        comment.findViewById(R.id.savebutton).performClick();

        // The comment screen finishes once it has stored the comment; the check-off then carries
        // it as an extra message.
        assertTrue(AppDriver.settle(comment::isFinishing, 5000));
        Received checkOff = completePlace("Send_CheckOffInfo");
        assertTrue(checkOff.getAll("ProductCheckOffItem/ExtraInfos/ExtraInfo_V2/Message").contains("Two bags wet"));
    }

    @Test
    public void anUnknownBarcodeAddedOnThePlaceIsCreatedOnTheServer() throws Exception {
        ProductScanningActivity scan = openProductScanning();

        // A barcode that is not in the planning makes the screen ask through NewBarcodePopUp,
        // which may take a while, hence the 6 s limit.
        shadowOf(startCamera(scan)).invokePreviewCallback(frameOf("4006381333931"));

        Intent asked = startedForResult(scan, NewBarcodePopUp.class, 6000);
        Activity popup = AppDriver.open(NewBarcodePopUp.class, asked);
        popup.findViewById(R.id.yesbutton).performClick();
        shadowOf(scan).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());

        // A new product is looked up by name, as statusOf allows, and its status is NEW rather
        // than SCANNED.
        assertTrue(AppDriver.settle(() -> statusOf("4006381333931") == ScanStatus.NEW, 5000));
        Received created = completePlace("Create_Products_V2");
        // The create message names the job the product was added to and uses the scanned barcode
        // as its display text.
        assertEquals(JOB, created.get("jobId"));
        assertEquals("4006381333931", created.get("DriverDisplay"));
    }

    @Test
    public void aKnownBarcodeScannedOnceMoreThanPlannedOnAOneJobPlaceIsAddedWithoutItAsItsComment() throws Exception {
        // Gives the sugar line flour's display name and a comment naming flour's barcode, so the
        // two planned lines both stand for flour pallets.
        server.changePlanningItem(SUGAR, "DriverDisplay", "Flour 25 kg (pallet)"); // the order's 2nd line: another pallet
        server.changePlanningItem(SUGAR, "Comment", "[ABC:" + FLOUR + "]");
        // The refresh pulls the changed planning; the wait confirms it reached the database before
        // scanning starts.
        AppDriver.open(TripActivity.class, new Intent()).findViewById(R.id.refreshImageTripScreen).performClick();
        assertTrue(AppDriver.settle(() -> "Flour 25 kg (pallet)".equals(productOf(SUGAR).getProductName()), 10000));
        Intent intent = new Intent(AppDriver.app(), JobsListActivity.class);
        intent.putExtra("PlaceName", "Depot Amsterdam");
        intent.putExtra("entityParentID", PLACE);
        intent.putExtra("TripID", TRIP);
        intent.putExtra("PlaceID", PLACE);
        intent.putExtra("module_block_key", false);
        // This test scans from the job list rather than the product list, so the screen that opens
        // is JobScanningActivity.
        AppDriver.open(JobsListActivity.class, intent).findViewById(R.id.scanbutton).performClick();
        Activity scan = AppDriver.next();
        assertTrue(String.valueOf(scan), scan instanceof JobScanningActivity);
        Camera camera = startCamera((ScanningActivity) scan);
        byte[] flour = frameOf(FLOUR);

        // Each time settle evaluates the condition it feeds another flour frame, until both
        // planned lines are SCANNED.
        assertTrue(AppDriver.settle(() -> { // both pallets
            shadowOf(camera).invokePreviewCallback(flour);
            return statusOf(FLOUR) == ScanStatus.SCANNED && statusOf(SUGAR) == ScanStatus.SCANNED;
        }, 10000));
        assertTrue(AppDriver.settle(() -> { // a third: the driver is asked about it and does not answer
            shadowOf(camera).invokePreviewCallback(flour);
            // The third frame triggers NewBarcodePopUp; the test never answers it, and asked is
            // consumed from the queue.
            ShadowActivity.IntentForResult asked = shadowOf(scan).getNextStartedActivityForResult();
            return asked != null && asked.intent.getComponent().getClassName().equals(NewBarcodePopUp.class.getName());
        }, 8000));
        assertTrue(AppDriver.settle(() -> { // scanned again, it is added to the job
            shadowOf(camera).invokePreviewCallback(flour);
            // Scanning again after the unanswered question adds the barcode to the first job,
            // raising its item count from 2 to 3.
            return db().getPlace2(PLACE).getSignatures().get(0).getItems().size() == 3;
        }, 8000));

        List<String> messages = completePlace("Send_CheckOffInfo").getAll("ProductCheckOffItem/ExtraInfos/ExtraInfo_V2/Message");
        assertTrue(messages.toString(), messages.contains("New barcode scanned"));
        // The added item's message must be the generic new-barcode text, not the display name
        // taken from the planning comment.
        assertFalse(messages.toString(), messages.contains("Flour 25 kg (pallet)"));
    }

    @Test
    public void deletingAProductPictureKeepsTheLaterPicturesCommentAndPosition() throws Exception {
        Product2 flour = productOf(FLOUR);
        // Arrays.asList and Map.of give fixed-size or immutable collections; copying them into
        // ArrayList and HashMap lets the screen remove and re-key entries.
        flour.setTags(new ArrayList<>(Arrays.asList("/tmp/first.jpg", "/tmp/second.jpg")));
        // Comments and coordinates are keyed by picture index, matching the order of tags.
        flour.setPictureComments(new HashMap<>(Map.of(0, "front", 1, "label")));
        flour.setPictureLatitudes(new HashMap<>(Map.of(0, 52.1, 1, 52.2)));
        flour.setPictureLongitudes(new HashMap<>(Map.of(0, 4.1, 1, 4.2)));
        Intent intent = new Intent(AppDriver.app(), ClickPicturePreview.class);
        intent.putParcelableArrayListExtra("PRODUCTBEANLIST", new ArrayList<>(Arrays.asList(flour)));
        intent.putExtra("PlaceName", "Depot Amsterdam");
        intent.putExtra("PlaceID", PLACE);
        intent.putExtra("TripID", TRIP);
        intent.putExtra("jobsId", JOB);
        // Names which of the tags the delete button removes.
        intent.putExtra("INTENT_FILE_PATH_TO_DELETE", "/tmp/first.jpg");
        Activity preview = AppDriver.open(ClickPicturePreview.class, intent);

        preview.findViewById(R.id.deleteImage).performClick();
        // Confirms the delete dialog's positive button; the screen then finishes with the updated
        // product list as its result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(AppDriver.settle(preview::isFinishing, 2000));

        Product2 kept = shadowOf(preview).getResultIntent().<Product2>getParcelableArrayListExtra("LIST_OF_PRODUCTS").get(0);
        // After removing /tmp/first.jpg, the second picture moves from index 1 to 0, and its
        // comment and coordinates move with it: 1 to "label" becomes 0 to "label".
        assertEquals(Arrays.asList("/tmp/second.jpg"), kept.getTags());
        assertEquals(Map.of(0, "label"), kept.getPictureComments());
        assertEquals(Map.of(0, 52.2), kept.getPictureLatitudes());
        assertEquals(Map.of(0, 4.2), kept.getPictureLongitudes());
    }

    @Test
    public void aPlaceBarcodeMustFollowThePlacesRuleAndItsExtraInfoIsKept() throws Exception {
        // The rule sits in the place comment; openPlaceScanning passes it through unchanged.
        Activity scan = openPlaceScanning("Gate 3 [BC1:0,4,'DEPO';4,*,EXTRAINFO:DOCK]");
        Camera camera = startCamera((ScanningActivity) scan);

        // GATE0017 fails the rule: the screen shows the scan_valid_barcode toast and stays open.
        shadowOf(camera).invokePreviewCallback(frameOf("GATE0017"));
        assertTrue(AppDriver.settle(() -> scan.getString(R.string.scan_valid_barcode).equals(ShadowToast.getTextOfLatestToast()), 3000));
        assertFalse(scan.isFinishing());

        byte[] valid = frameOf("DEPO0017");
        // Frames are repeated until the screen finishes, since a single frame may not be decoded
        // or may arrive while the previous one is still being handled.
        assertTrue(AppDriver.settle(() -> {
            shadowOf(camera).invokePreviewCallback(valid);
            return scan.isFinishing();
        }, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
        // With this rule, DEPO0017 stores 0017 as the place's destination and DOCK as its source
        // reference.
        assertTrue(AppDriver.settle(() -> "0017".equals(db().getPlace2(PLACE).getDestination()), 3000));
        assertEquals("DOCK", db().getPlace2(PLACE).getSourceReference());
    }

    @Test
    public void aPlaceWhoseRuleComparesTheWholeFirstBarcodeWithTheSecondIsStartedByScanningBoth() throws Exception {
        // Both rules read the same label, so the one barcode is scanned twice: first as the first
        // barcode and then as the second.
        Activity scan = openPlaceScanning("Gate 3 [BC1:0,4,'DEPO';0,*,COMPARE2][BC2:0,4,'DEPO';0,*,COMPARE1]");
        Camera camera = startCamera((ScanningActivity) scan);

        byte[] label = frameOf("DEPO0017");
        assertTrue(AppDriver.settle(() -> {
            shadowOf(camera).invokePreviewCallback(label);
            // The first accepted scan asks for a second barcode through a toast; the screen
            // finishes only after the second scan.
            return scan.getString(R.string.scan_second_barcode_text).equals(ShadowToast.getTextOfLatestToast());
        }, 8000));
        assertTrue(AppDriver.settle(() -> {
            shadowOf(camera).invokePreviewCallback(label);
            return scan.isFinishing();
        }, 8000));
        assertEquals(Activity.RESULT_OK, shadowOf(scan).getResultCode());
    }

    @Test
    public void aBarcodeThatIsNotThePlaceCodeIsRefused() throws Exception {
        // With a BCO: code, openPlaceScanning also passes DEPOT-AMS as the place extra.
        Activity scan = openPlaceScanning("Gate 3 BCO:DEPOT-AMS");

        shadowOf(startCamera((ScanningActivity) scan)).invokePreviewCallback(frameOf("DEPOT-UTR"));

        Intent asked = startedForResult(scan, NewBarcodePopUp.class, 6000);
        Activity popup = AppDriver.open(NewBarcodePopUp.class, asked);
        // A barcode that differs from the place code is reported in NewBarcodePopUp with the
        // unknown-barcode title.
        assertEquals(popup.getString(R.string.unknown_Barcode), ((TextView) popup.findViewById(R.id.barcodepopupTitle)).getText().toString());
        popup.findViewById(R.id.nobutton).performClick();
        shadowOf(scan).receiveResult(asked, shadowOf(popup).getResultCode(), shadowOf(popup).getResultIntent());
        // Answering no cancels the place scan itself: the screen finishes with RESULT_CANCELED.
        assertTrue(scan.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(scan).getResultCode());
    }

    @Test
    public void aRetakeScannedOnThePlaceOpensItsPalletsAndIsCreatedOnTheServer() throws Exception {
        Intent intent = new Intent(AppDriver.app(), RetakeListActivity.class);
        intent.putExtra("TripID", TRIP);
        intent.putExtra("PlaceID", PLACE);
        intent.putExtra("PlaceName", "Depot Amsterdam");
        intent.putExtra("entityParentID", PLACE);
        intent.putExtra("module_block_key", false);
        Activity retakes = AppDriver.open(RetakeListActivity.class, intent);
        retakes.findViewById(R.id.scanbutton).performClick();
        Activity scan = AppDriver.next();
        assertTrue(String.valueOf(scan), scan instanceof RetakeScanningActivity);

        shadowOf(startCamera((ScanningActivity) scan)).invokePreviewCallback(frameOf("RT-0001"));

        // The pallets screen is started from the application context, so the application's shadow
        // is checked; peek waits without consuming it, and getNextStartedActivity then takes it.
        assertTrue(AppDriver.settle(() -> shadowOf(AppDriver.app()).peekNextStartedActivity() != null, 5000));
        Intent pallets = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(PalletsActivity.class.getName(), pallets.getComponent().getClassName());
        assertEquals("RT-0001", pallets.getStringExtra("NEW_BARCODE"));
        Received created = completePlace("Create_Products_V2");
        assertEquals("RT-0001", created.get("DriverDisplay"));
        // A scanned retake is created on the server with category 101 and the barcode as its
        // display text.
        assertEquals("101", created.get("Category"));
    }

    // --- helpers ---

    private static DatabaseHelper db() {
        // Single instance shared with the app under test, so reads here see what the screens
        // wrote.
        return DatabaseHelper.getInstance(AppDriver.app());
    }

    /** The scan status of the place's product with this barcode (its id, or its name for a new one). */
    private static ScanStatus statusOf(String barcode) {
        // Searches every job of PLACE in order and returns the first match, or null when no
        // product has this barcode as its id or name.
        for (Job job : db().getPlace2(PLACE).getSignatures()) {
            if (job.getItems() != null) {
                for (Product2 p : job.getItems()) {
                    if (barcode.equals(p.getProductId()) || barcode.equals(p.getProductName())) {
                        return p.getScanStatus();
                    }
                }
            }
        }
        return null;
    }

    /** The screen the app started for a result from this one (skipping others), once it has. */
    private static Intent startedForResult(Activity from, Class<? extends Activity> screen, long ms) throws Exception {
        // A one-element array, because the lambda cannot assign a local variable.
        Intent[] found = new Intent[1];
        AppDriver.settle(() -> {
            // Drains the activity's started-for-result queue, discarding intents for other
            // screens, and stops at the first one for screen; those discarded intents are gone for
            // later calls.
            for (ShadowActivity.IntentForResult next; found[0] == null
                    && (next = shadowOf(from).getNextStartedActivityForResult()) != null; ) {
                if (next.intent.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = next.intent;
                }
            }
            return found[0] != null;
        }, ms);
        // Fails with the screen's simple name when nothing was found within ms.
        assertNotNull(screen.getSimpleName(), found[0]);
        return found[0];
    }

    /**
     * Completes the place as its stop does and waits until the queue has sent op and, last, Stop_Place
     * (so that no queued work of this test is left for the next one).
     */
    private Received completePlace(String op) throws Exception {
        // Completes the check-off for PLACE in TRIP without a listener (null); the sending itself
        // happens later through the app's queue.
        Utility.completePlaceCheckOff(AppDriver.app(), TRIP, PLACE, null);
        // Waits up to 20 s for both op and Stop_Place; a test that stopped after op could leave
        // Stop_Place queued for the next test.
        assertTrue(op, AppDriver.settle(() -> !server.received(op).isEmpty() && !server.received("Stop_Place").isEmpty(), 20000));
        // Returns the first message received for op; any later ones are ignored.
        return server.received(op).get(0);
    }

    /** The extras JobsLandingActivity.openProducts gives the job's product list. */
    private static Intent productListIntent() {
        Intent intent = new Intent(AppDriver.app(), ProductListActivity.class);
        intent.putExtra("TripID", TRIP);
        intent.putExtra("PlaceID", PLACE);
        intent.putExtra("jobsId", JOB);
        intent.putExtra("PlaceName", "Depot Amsterdam");
        intent.putExtra("job_name", "Order 4711");
        // The parent entity here is the job, not the place as on the job and retake lists.
        intent.putExtra("entityParentID", JOB);
        intent.putExtra("module_block_key", false);
        return intent;
    }

    /** The place scan PlaceAdapter.startScanOrPlace opens (on a device without a scanner) for a place with this comment. */
    private static Activity openPlaceScanning(String comment) throws Exception {
        Intent intent = new Intent(AppDriver.app(), PlaceScanningActivity.class);
        // Passes the code after BCO: as the place extra, as the caller does when the comment
        // carries one.
        intent.putExtra("place", Utility.extractValue(comment, "BCO:"));
        intent.putExtra("PLACE_COMMENT", comment);
        intent.putExtra("PlaceID", PLACE);
        intent.putExtra("TripID", TRIP);
        intent.putExtra("ActivityID", "10");
        intent.putExtra("ActivityValue", "Depot Amsterdam");
        // A fixed rendering value of 0; the tests do not vary it.
        intent.putExtra("QpRenderingConst", 0);
        return AppDriver.open(PlaceScanningActivity.class, intent);
    }

    private static Product2 productOf(String id) {
        // Matches by product id only, unlike statusOf, and skips jobs whose items are null.
        for (Job job : db().getPlace2(PLACE).getSignatures()) {
            for (Product2 p : job.getItems() == null ? Collections.<Product2>emptyList() : job.getItems()) {
                if (id.equals(p.getProductId())) {
                    return p;
                }
            }
        }
        return null;
    }

    /** The job's product list, then its scan button. */
    private static ProductScanningActivity openProductScanning() throws Exception {
        Activity list = AppDriver.open(ProductListActivity.class, productListIntent());
        // The scan button starts the scanning screen; AppDriver.next returns it so its type can be
        // checked.
        list.findViewById(R.id.scanbutton).performClick();
        Activity next = AppDriver.next();
        assertTrue(String.valueOf(next), next instanceof ProductScanningActivity);
        return (ProductScanningActivity) next;
    }

    /** Fires the preview surface's callbacks as the window would; returns the camera the screen opened. */
    private static Camera startCamera(ScanningActivity scan) throws Exception {
        SurfaceView preview = scan.findViewById(R.id.preview_view);
        SurfaceHolder holder = preview.getHolder();
        // Robolectric does not create the surface itself, so surfaceCreated is called on each
        // registered callback, which makes the screen open its camera.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
        }
        // CameraManager keeps the opened camera in a private field named camera, read by
        // reflection because the test needs it to feed preview frames.
        java.lang.reflect.Field field = CameraManager.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scan.getCameraManager());
        // A null camera means the screen did not open the camera on surfaceCreated.
        assertNotNull(camera);
        return camera;
    }

    /** A 640x480 NV21 preview frame (the camera's preview size) with the text as a Code 128 barcode in its middle. */
    private static byte[] frameOf(String text) throws Exception {
        int width = 640;
        int height = 480;
        // NV21 holds a full-size luminance plane followed by a half-size chroma plane: 640*480*3/2
        // = 460800 bytes.
        byte[] frame = new byte[width * height * 3 / 2];
        // Only the luminance plane is set to white; the chroma bytes stay zero.
        Arrays.fill(frame, 0, width * height, (byte) 0xff);
        // The encoder may return a matrix wider than 300 when the code needs more modules, so the
        // centering below uses the matrix's own size.
        BitMatrix code = new MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, 300, 120);
        // For a 300 by 120 matrix, left = (640 - 300) / 2 = 170 and top = (480 - 120) / 2 = 180.
        int left = (width - code.getWidth()) / 2;
        int top = (height - code.getHeight()) / 2;
        for (int y = 0; y < code.getHeight(); y++) {
            for (int x = 0; x < code.getWidth(); x++) {
                if (code.get(x, y)) {
                    // Row-major luminance index: each dark module becomes a black pixel at row top
                    // + y and column left + x.
                    frame[(top + y) * width + left + x] = 0;
                }
            }
        }
        return frame;
    }
}
