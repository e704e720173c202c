/*
 * Exercises picture capture, the gallery and its upload, place, job and product picture screens,
 * the document scanner handoff and pictures shared from other apps, all after the seed driver logs
 * in against a back-office server started per test. The camera and scanner are played by the test
 * itself. It reads the intent a screen started for a result and writes a JPEG where that intent
 * points. It then hands the result back through receiveResult while the screen's controller is
 * paused. Checks read DatabaseHelper rows, files on disk, screen text and recorded Send_Files_V3
 * requests.
 */
package com.galdavik;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.galdavik.activity.CameraConfirmationPopUpForPlaceJob;
import com.galdavik.activity.ClickPicturePreviewForPlaceJob;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.ImportPicturesActivity;
import com.galdavik.activity.LoginActivity;
import com.galdavik.activity.PicturesGalleryActivity;
import com.galdavik.activity.PlaceAndJobPictureActivity;
import com.galdavik.activity.ProductImagesActivity;
import com.galdavik.activity.ProductListActivity;
import com.galdavik.activity.R;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Job;
import com.galdavik.model.Measurement;
import com.galdavik.model.Place;
import com.intsig.csopen.sdk.CSOpenAPI;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import backoffice.BackOfficeServer;
import backoffice.Received;

/** Pictures: the home picture tile, the gallery and its upload, place/job pictures, the document scanner, imports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp")
public class PicturesTest {

    /**
     * Ids of a seed place and of one of its jobs, used both in screen intents and in database
     * lookups.
     */
    private static final String PLACE = "PLACE-2001";
    private static final String JOB = "JOB-3001";

    /**
     * Static so the first test's folders outlive the per-test instances JUnit creates.
     */
    private static File externalRoot;
    private static File externalFiles;
    private BackOfficeServer server;

    @Before
    public void setUp() throws Exception {
        // The app keeps its storage root in static fields (IntentKeys), set once per process; each
        // test gets a new Robolectric temp folder, so all tests share the first one's storage.
        if (externalRoot == null) {
            externalRoot = Environment.getExternalStorageDirectory();
            externalFiles = Environment.getExternalStoragePublicDirectory(null);
        } else {
            // Later tests point Robolectric back at the first folders, matching the paths the app
            // already holds.
            ShadowEnvironment.setExternalStorageDirectory(externalRoot.toPath());
            ShadowEnvironment.setExternalStoragePublicDirectory(externalFiles.toPath());
        }
        // Robolectric resets shadow state between tests, so the mounted state is set again each
        // time.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        server = AppDriver.startServer();
        // The scanner SDK stand-in is kept in a static field, like the app's other singletons.
        java.lang.reflect.Field scanner = com.galdavik.camscanner.CamScannerManager.class.getDeclaredField("scanner");
        scanner.setAccessible(true);
        scanner.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    // ---- jobs ----

    @Test
    public void thePictureTileTakesAPictureThatLandsInTheGallery() throws Exception {
        Activity home = login();
        home.findViewById(R.drawable.landingpictures).performClick();
        // the seed allows photos and the document scanner: the tile asks which
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.isShowing());
        ((LinearLayout) choice.findViewById(R.id.placeItems)).getChildAt(0).performClick();
        Intent camera = takePhoto(home);

        // The result carries no data: the app reads the picture from the file it named in the
        // capture intent.
        shadowOf(home).receiveResult(camera, Activity.RESULT_OK, null);

        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        // Once the capture is accepted, the app opens the gallery.
        assertEquals(PicturesGalleryActivity.class.getName(), next.getComponent().getClassName());
        PicturesGalleryActivity gallery = AppDriver.open(PicturesGalleryActivity.class, next);
        List<Measurement> pictures = DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures();
        // One gallery row is stored, and its label is the path of a non-empty file.
        assertEquals(1, pictures.size());
        assertTrue(new File(pictures.get(0).getLabel()).length() > 0);
        assertTrue(AppDriver.settle(() -> grid(gallery).getAdapter() != null && grid(gallery).getAdapter().getCount() == 1, 5000));
        assertTrue(AppDriver.describe(gallery), AppDriver.describe(gallery).contains(gallery.getString(R.string.Take_a_picture)));
    }

    @Test
    public void selectedGalleryPicturesAreSentWithTypeCommentAndPosition() throws Exception {
        login();
        // The file name stamp matches the second argument to insertGalleryPicture and comes back
        // as the FileName sent.
        File jpeg = jpeg(new File(IntentKeys.STORAGE_PATH, "TXSmart/Photos_Tx-Smart/20240105101010.123.jpg"));
        DatabaseHelper.getInstance(AppDriver.app()).insertGalleryPicture(jpeg.getPath(), "20240105101010.123", 52.37, 4.89);
        // tag_picture opens the gallery in plain photo mode, as the home tile does.
        PicturesGalleryActivity gallery = openGallery("tag_picture");

        // Ticking row 0's check box selects the only picture for sending.
        grid(gallery).getAdapter().getView(0, null, grid(gallery)).findViewById(R.id.checkBox).performClick();
        gallery.findViewById(R.id.SendimageIcon).performClick();
        // The send icon first asks for a content type, then for a comment.
        AlertDialog types = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(types).clickOnItem(1); // "Damage photo"
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.picturecomment)).setText("Pallet damaged");
        comment.findViewById(R.id.SendButton).performClick();
        // the send rows are in before the screen restarts, so it shows the picture on its way
        String status = DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures().get(0).getNote();
        assertTrue(status, List.of("SENDING", "SENT").contains(status));

        assertTrue(AppDriver.settle(() -> !server.received("Send_Files_V3").isEmpty(), 15000));
        Received sent = server.received("Send_Files_V3").get(0);
        assertEquals("20240105101010.123.jpg", sent.get("FileInfo_V3/FileName"));
        assertEquals("Pallet damaged", sent.get("FileInfo_V3/Comment"));
        // The damage type is sent as content code DMG, with the comment and the stored 52.37 and
        // 4.89 as position, compared within 1e-6.
        assertEquals("DMG", sent.get("FileInfo_V3/ContentCode"));
        assertEquals(52.37, Double.parseDouble(sent.get("FileInfo_V3/Position/Latitude")), 1e-6);
        assertEquals(4.89, Double.parseDouble(sent.get("FileInfo_V3/Position/Longitude")), 1e-6);
        // The picture itself is sent base64-encoded in FileBase64.
        assertFalse(sent.get("FileBase64").isEmpty());
        // After the server accepts it, the picture's note moves to "SENT".
        assertTrue(AppDriver.settle(() -> "SENT".equals(
                DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures().get(0).getNote()), 5000));
    }

    @Test
    public void aJobPictureIsKeptWithItsComment() throws Exception {
        login();
        // as Utility.openJobCapture opens it for a job of the place
        Intent intent = new Intent(AppDriver.app(), PlaceAndJobPictureActivity.class)
                .putExtra("TripID", "TRIP-1").putExtra("PlaceID", PLACE).putExtra("jobsId", JOB)
                .putExtra("PlaceName", "Depot Amsterdam").putExtra("job_name", "Order 4711")
                .putExtra("entityParentID", PLACE).putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_picture")
                .putExtra("ENTITY_TYPE", SendItemType.JOB.toString()).putExtra("module_block_key", false);
        // The controller is kept so capture can pause and resume the screen around each result.
        ActivityController<PlaceAndJobPictureActivity> screen = Robolectric.buildActivity(PlaceAndJobPictureActivity.class, intent).setup();

        String path = capture(screen, "Gate closed");

        Job job = DatabaseHelper.getInstance(AppDriver.app()).getCheckOffItem(PLACE, JOB);
        // The job's getComments holds the picture path and its getPictureComments the typed text,
        // at matching index 0.
        assertEquals(List.of(path), job.getComments());
        assertEquals("Gate closed", job.getPictureComments().get(0));
        assertTrue(AppDriver.settle(() -> grid(screen.get()).getAdapter() != null && grid(screen.get()).getAdapter().getCount() == 1, 5000));
        // The screen title joins place name and job name with ", ".
        assertTrue(AppDriver.describe(screen.get()).contains("Depot Amsterdam, Order 4711"));
    }

    @Test
    public void theDocumentScannerTurnsACaptureIntoAScannedGalleryDocument() throws Exception {
        login();
        // Installed before the gallery opens, so scanner mode finds the scanner package.
        installScanner();
        PicturesGalleryActivity gallery = openGallery("tag_scanner");

        // In scanner mode the capture button starts the camera; after the camera's OK the gallery
        // starts the scan intent for a result.
        gallery.findViewById(R.id.capture_Button).performClick();
        Intent camera = takePhoto(gallery);
        shadowOf(gallery).receiveResult(camera, Activity.RESULT_OK, null);
        Intent scan = shadowOf(gallery).getNextStartedActivityForResult().intent;
        assertEquals(CSOpenAPI.ACTION_SCAN, scan.getAction());
        assertEquals(CSOpenAPI.SCANNER_PACKAGE, scan.getPackage());
        // The source is the camera's file; the target is where the scanner is to write, and the
        // test writes a JPEG there in the scanner's place.
        String source = scan.getStringExtra(CSOpenAPI.EXTRA_SOURCE_IMAGE);
        File scanned = jpeg(new File(scan.getStringExtra(CSOpenAPI.EXTRA_TARGET_IMAGE)));
        shadowOf(gallery).receiveResult(scan, Activity.RESULT_OK, null);

        List<Measurement> pictures = DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures();
        assertEquals(1, pictures.size());
        // The gallery stores the scanned file's path, not the camera's.
        assertEquals(scanned.getPath(), pictures.get(0).getLabel());
        assertTrue(scanned.getName().startsWith("Doc_"));
        assertFalse("the camera's temporary file is deleted", new File(source).exists());
    }

    @Test
    public void aPictureSharedByAnotherAppWhileLoggedOutIsImportedAfterLogin() throws Exception {
        AppDriver.grantPermissions();
        // Another app shares a content:// uri (with no file path behind it).
        Uri shared = Uri.parse("content://com.example.photos/images/7");
        byte[] image = jpegBytes();
        // The supplier returns a new stream on each call, so the app can open the uri more than
        // once.
        shadowOf(AppDriver.app().getContentResolver()).registerInputStreamSupplier(shared, () -> new ByteArrayInputStream(image));
        // its provider answers with the picture's name only, not a file path
        RoboCursor row = new RoboCursor();
        row.setColumnNames(List.of(MediaStore.Images.Media.DISPLAY_NAME));
        row.setResults(new Object[][] {{"7.jpg"}});
        // The cursor answers the name query with only "7.jpg", so the app has to copy the bytes
        // from the stream.
        shadowOf(AppDriver.app().getContentResolver()).setCursor(shared, row);
        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, shared);
        // Opened while logged out, the import screen sends the driver to login.
        AppDriver.open(ImportPicturesActivity.class, share);

        Intent toLogin = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The LoginIntent extra must be 3; its default of 0 makes a missing extra fail the check.
        assertEquals(3, toLogin.getIntExtra("LoginIntent", 0));
        LoginActivity login = AppDriver.open(LoginActivity.class, toLogin);
        ((EditText) login.findViewById(R.id.vehicleedittext)).setText("TRUCK1");
        ((EditText) login.findViewById(R.id.drivercodeedittext)).setText("1001");
        ((EditText) login.findViewById(R.id.companycodeedittext)).setText("100");
        ((EditText) login.findViewById(R.id.passwordedittext)).setText("secret");
        // After this login the app goes on to the gallery instead of home.
        login.findViewById(R.id.loginbutton).performClick();
        Activity[] reached = new Activity[1];
        assertTrue(AppDriver.settle(() -> (reached[0] = AppDriver.nextOrNull()) instanceof PicturesGalleryActivity, 15000));

        PicturesGalleryActivity gallery = (PicturesGalleryActivity) reached[0];
        assertTrue(AppDriver.settle(() -> grid(gallery).getAdapter() != null && grid(gallery).getAdapter().getCount() == 1, 5000));
        String stored = DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures().get(0).getLabel();
        // The imported bytes are copied into a file under Photos_Tx-Smart, and the stored path
        // names that file.
        assertTrue(stored, stored.contains("Photos_Tx-Smart") && new File(stored).length() > 0);
        // the imported picture is offered for sending at once (content type, or comment when no types are loaded)
        assertTrue(AppDriver.settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog), 3000));
    }

    // ---- rules and error paths ----

    @Test
    public void deletingAPlacePictureKeepsTheOtherPicturesCommentWithIt() throws Exception {
        login();
        ActivityController<PlaceAndJobPictureActivity> screen = openPlacePictures("tag_picture");
        // Each capture returns the path of its picture; moreButton lets the screen take another
        // one.
        capture(screen, "first");
        screen.get().findViewById(R.id.moreButton).performClick();
        String second = capture(screen, "second");

        // Clicking grid position 0 opens a preview of the first picture, started for a result.
        grid(screen.get()).performItemClick(null, 0, 0);
        Intent previewIntent = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        ClickPicturePreviewForPlaceJob preview = AppDriver.open(ClickPicturePreviewForPlaceJob.class, previewIntent);
        preview.findViewById(R.id.deleteImage).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the delete's posted work runs before the preview's result is
        // passed back.
        shadowOf(Looper.getMainLooper()).idle();
        answer(screen, previewIntent, preview);

        Place place = DatabaseHelper.getInstance(AppDriver.app()).getPlace2(PLACE);
        // Only the second picture remains, and its comment list holds the single entry "second" at
        // index 0, so the comments shifted along with their pictures.
        assertEquals(List.of(second), place.getNotes());
        assertEquals("second", place.getPictureComments().get(0));
        assertEquals(1, place.getPictureComments().size());
    }

    @Test
    public void aMandatoryPictureScreenWithNoPictureYetKeepsTheDriverOnBackAndHome() throws Exception {
        login();
        // Unlike openPlacePictures, this intent carries EXTRA_TREATMENT_CODE 455 and no
        // module_block_key or TripID, and no picture is ever taken.
        Intent intent = new Intent(AppDriver.app(), PlaceAndJobPictureActivity.class)
                .putExtra("PlaceName", "Depot Amsterdam").putExtra("entityParentID", PLACE).putExtra("PlaceID", PLACE)
                .putExtra("ENTITY_TYPE", SendItemType.PLACE.toString()).putExtra("EXTRA_TREATMENT_CODE", 455);
        PlaceAndJobPictureActivity screen = Robolectric.buildActivity(PlaceAndJobPictureActivity.class, intent).setup().get();

        // Neither home nor back closes the screen; the latest toast is
        // at_least_one_picture_must_be_taken.
        screen.findViewById(R.id.Previewhomeicon).performClick();
        screen.findViewById(R.id.backbutton).performClick();

        assertFalse(screen.isFinishing());
        assertEquals(screen.getString(R.string.at_least_one_picture_must_be_taken), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aReloadWhileAnEarlierThumbnailLoadIsStillPublishingShowsEachPicturesOwnThumbnail() throws Exception {
        login();
        // The landscape picture is 320 by 240, from jpegBytes; the portrait one is written at 240
        // by 320, so a thumbnail is told apart by height greater than width.
        File landscape = jpeg(new File(IntentKeys.STORAGE_PATH, "TXSmart/Photos_Tx-Smart/20240105101010.123.jpg"));
        File portrait = new File(IntentKeys.STORAGE_PATH, "TXSmart/Photos_Tx-Smart/20240105101011.123.jpg");
        ImageIO.write(new BufferedImage(240, 320, BufferedImage.TYPE_INT_RGB), "jpg", portrait);
        DatabaseHelper.getInstance(AppDriver.app()).insertGalleryPicture(landscape.getPath(), "20240105101010.123", 52.37, 4.89);
        DatabaseHelper.getInstance(AppDriver.app()).insertGalleryPicture(portrait.getPath(), "20240105101011.123", 52.37, 4.89);
        ActivityController<PicturesGalleryActivity> screen = Robolectric.buildActivity(PicturesGalleryActivity.class,
                new Intent(AppDriver.app(), PicturesGalleryActivity.class).putExtra(IntentKeys.SOURCE_TYPE_KEY, "tag_picture")).setup();
        assertTrue(AppDriver.settle(() -> grid(screen.get()).getAdapter() != null, 5000));

        // This reload starts decoding thumbnails for both pictures.
        screen.pause().resume();
        Thread.sleep(1000); // that reload's thumbnails are decoded, not yet shown
        // Deleting the landscape file means the next reload lists only the portrait picture.
        assertTrue(landscape.delete());
        screen.pause().resume(); // this reload lists the portrait picture alone

        // The single remaining row must show a portrait bitmap, so no landscape thumbnail from the
        // earlier load ends up in row 0.
        assertTrue(AppDriver.settle(() -> grid(screen.get()).getAdapter().getCount() == 1 && portraitThumbnail(screen.get()), 5000));
    }

    @Test
    public void withoutTheScannerAppTheScannerModeSaysSoAndOpensNoCamera() throws Exception {
        login();
        PicturesGalleryActivity gallery = openGallery("tag_scanner");

        gallery.findViewById(R.id.capture_Button).performClick();

        // With no scanner package installed, the capture button starts no activity for a result
        // and shows reason_scanner_is_installed.
        assertNull(shadowOf(gallery).getNextStartedActivityForResult());
        assertEquals(gallery.getString(R.string.reason_scanner_is_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aScannerErrorOnAPlaceShowsTheScannersMessageAndKeepsTheScreen() throws Exception {
        login();
        installScanner();
        ActivityController<PlaceAndJobPictureActivity> screen = openPlacePictures("tag_scanner");
        // The camera's OK on a place in scanner mode makes the screen start the scan intent.
        Intent camera = takePhoto(screen.get());
        answer(screen, camera, Activity.RESULT_OK, null);
        Intent scan = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        String source = scan.getStringExtra(CSOpenAPI.EXTRA_SOURCE_IMAGE);

        // The scan answer carries RESULT_FIRST_USER and response code 4003.
        answer(screen, scan, Activity.RESULT_FIRST_USER, new Intent().putExtra(CSOpenAPI.EXTRA_RESPONSE_CODE, 4003));

        // The screen shows msg_auth_fail, stays open, removes the camera file, and stores no
        // picture note on the place.
        assertEquals(screen.get().getString(R.string.msg_auth_fail), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.get().isFinishing());
        assertFalse(new File(source).exists());
        assertTrue(DatabaseHelper.getInstance(AppDriver.app()).getPlace2(PLACE).getNotes().isEmpty());
    }

    @Test
    public void aProductPictureCancelledFromTheOverviewOpensThatPlacesProductList() throws Exception {
        login();
        // Uses the first entry of the seed place's getSignatures as the job whose product is
        // pictured.
        Job job = DatabaseHelper.getInstance(AppDriver.app()).getPlace2(PLACE).getSignatures().get(0);
        // the extras Utility.openProductCapture gives it (product details on the planning overview)
        Intent intent = new Intent(AppDriver.app(), ProductImagesActivity.class)
                .putParcelableArrayListExtra("PRODUCTBEANLIST", new ArrayList<>(job.getItems().subList(0, 1)))
                .putExtra("TripID", "TRIP-1001").putExtra("PlaceID", PLACE).putExtra("PlaceName", "Depot Amsterdam")
                .putExtra("entityParentID", job.getJobId()).putExtra("jobsId", job.getJobId())
                .putExtra("product_id", job.getItems().get(0).getProductId()).putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString())
                .putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_picture").putExtra("module_block_key", false);
        ActivityController<ProductImagesActivity> screen = Robolectric.buildActivity(ProductImagesActivity.class, intent).setup();
        // moreButton starts the camera, answered with OK; the screen then starts a follow-up for a
        // result.
        screen.get().findViewById(R.id.moreButton).performClick();
        answer(screen, takePhoto(screen.get()), Activity.RESULT_OK, null);

        // Cancelling that follow-up finishes the screen and starts the product list.
        answer(screen, shadowOf(screen.get()).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertTrue(screen.get().isFinishing());
        Intent next = shadowOf(AppDriver.app()).getNextStartedActivity();
        assertEquals(ProductListActivity.class.getName(), next.getComponent().getClassName());
        Activity list = AppDriver.open(ProductListActivity.class, next); // none was in the task: a new one opens
        // The product list shows the pictured product's name.
        assertTrue(AppDriver.describe(list), AppDriver.describe(list).contains(job.getItems().get(0).getProductName()));
    }

    // ---- helpers ----

    private static Activity login() throws Exception {
        // Logs in the seed driver and asserts home is reached, using the screen description as the
        // failure message.
        Activity home = AppDriver.login("TRUCK1", "1001");
        assertTrue(AppDriver.describe(home), home instanceof HomeActivity);
        // The non-short-circuit | reads both queues on every pass; with ||, home's for-result
        // queue would be read only once the application queue was empty.
        while (shadowOf(AppDriver.app()).getNextStartedActivity() != null
                | shadowOf(home).getNextStartedActivityForResult() != null) {
            // the screens the login started are not this test's
        }
        return home;
    }

    private static GridView grid(Activity screen) {
        // The gallery's grid is pictureModuleGrid; place, job and product screens use secondGrid.
        return (GridView) screen.findViewById(screen instanceof PicturesGalleryActivity ? R.id.pictureModuleGrid : R.id.secondGrid);
    }

    /**
     * True when row 0's image background is a bitmap taller than it is wide, that is, the 240 by
     * 320 portrait.
     */
    private static boolean portraitThumbnail(PicturesGalleryActivity gallery) {
        Drawable shown = grid(gallery).getAdapter().getView(0, null, grid(gallery)).findViewById(R.id.product_item_image).getBackground();
        return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getHeight() > ((BitmapDrawable) shown).getBitmap().getWidth();
    }

    private static PicturesGalleryActivity openGallery(String tag) throws Exception {
        PicturesGalleryActivity gallery = AppDriver.open(PicturesGalleryActivity.class,
                new Intent(AppDriver.app(), PicturesGalleryActivity.class).putExtra(IntentKeys.SOURCE_TYPE_KEY, tag));
        // Waits until the grid has an adapter, or there is nothing to load; the outcome is not
        // asserted, so a timeout only delays the test.
        AppDriver.settle(() -> grid(gallery).getAdapter() != null || DatabaseHelper.getInstance(AppDriver.app()).getGalleryPictures().isEmpty(), 5000);
        return gallery;
    }

    /** The place's picture screen, opened with the extras PlaceStopActivity gives it. */
    private static ActivityController<PlaceAndJobPictureActivity> openPlacePictures(String tag) {
        Intent intent = new Intent(AppDriver.app(), PlaceAndJobPictureActivity.class)
                .putExtra("PlaceName", "Depot Amsterdam").putExtra("entityParentID", PLACE)
                .putExtra("TripID", "TRIP-1").putExtra("PlaceID", PLACE)
                .putExtra(IntentKeys.CAPTURE_TYPE, tag)
                .putExtra("ENTITY_TYPE", SendItemType.PLACE.toString()).putExtra("module_block_key", false);
        return Robolectric.buildActivity(PlaceAndJobPictureActivity.class, intent).setup();
    }

    /** Returns a started screen's result to the screen below it, which is paused meanwhile. */
    private static void answer(ActivityController<?> screen, Intent request, int resultCode, Intent data) {
        // Pauses the screen, delivers the result, then resumes it, as the activity below a
        // finished one would be handled.
        screen.pause();
        shadowOf(screen.get()).receiveResult(request, resultCode, data);
        screen.resume();
    }

    private static void answer(ActivityController<?> screen, Intent request, Activity started) {
        // Delivers the result code and result intent that the started screen set.
        answer(screen, request, shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
    }

    /** Answers the camera a place/job picture screen started, confirms with a comment; returns the picture's path. */
    private static String capture(ActivityController<PlaceAndJobPictureActivity> screen, String comment) throws Exception {
        // Consumes the camera request, writes its file and answers OK; the screen then starts the
        // confirmation popup for a result.
        Intent camera = takePhoto(screen.get());
        answer(screen, camera, Activity.RESULT_OK, null);
        Intent confirmIntent = shadowOf(screen.get()).getNextStartedActivityForResult().intent;
        CameraConfirmationPopUpForPlaceJob confirm = AppDriver.open(CameraConfirmationPopUpForPlaceJob.class, confirmIntent);
        ((EditText) confirm.findViewById(R.id.confirmation_comment)).setText(comment);
        // Saving in the popup sets its result, which answer passes back to the picture screen.
        confirm.findViewById(R.id.confirmation_save).performClick();
        answer(screen, confirmIntent, confirm);
        // The path comes from the screen's static imagePath, which holds the most recent capture.
        return PlaceAndJobPictureActivity.imagePath;
    }

    /** Acts as the camera app: writes a JPEG through the EXTRA_OUTPUT uri of the capture the screen started. */
    private static Intent takePhoto(Activity screen) throws Exception {
        // Consumes the screen's next for-result intent and requires it to be an image capture.
        Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The FileProvider's external_files root (res/xml/file_paths.xml) is the app's external files folder.
        assertEquals("content", output.getScheme());
        assertEquals("external_files", output.getPathSegments().get(0));
        // The uri path has its "/external_files/" prefix stripped; for example
        // "/external_files/a/b.jpg" becomes a/b.jpg under the app's external files folder, and a
        // JPEG is written there.
        jpeg(new File(AppDriver.app().getExternalFilesDir(null), output.getPath().substring("/external_files/".length())));
        return camera;
    }

    private static byte[] jpegBytes() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Encodes a black 320 by 240 image as JPEG bytes in memory.
        ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", bytes);
        return bytes.toByteArray();
    }

    private static File jpeg(File file) throws Exception {
        // Creates missing parent folders first, so writes into the app's photo folder work on
        // fresh storage.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), jpegBytes());
        return file;
    }

    private static void installScanner() {
        // Registers a minimal package record under the scanner package name with version code 1,
        // which is enough for the app to find the scanner installed.
        PackageInfo scanner = new PackageInfo();
        scanner.packageName = CSOpenAPI.SCANNER_PACKAGE;
        scanner.versionCode = 1;
        shadowOf(AppDriver.app().getPackageManager()).installPackage(scanner);
    }
}
