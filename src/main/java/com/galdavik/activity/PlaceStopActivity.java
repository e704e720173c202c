/*
 * Runs the stop screen for one place on a trip: a grid of report sections chosen from database
 * counts, preferences and the place's comment, a minute-by-minute elapsed-time display, and a stop
 * button. onCreate takes the place, trip, name and rendering constant from saved state or the
 * intent, fills the section list, loads the timer start and starts TimerThread. applyLanguage runs
 * on every resume; it recomputes counts, swaps the products or jobs entry and rebinds the grid and
 * buttons. Each click goes through onClick, keyed by the view's Integer tag, and opens a
 * sub-screen, signature or picture capture, or an external freight-document app. Stopping runs
 * stopPlace, then the inherited checks, then performStopPlaceActions, which clears preference
 * state on a worker thread and finishes; the timer start is shared by the UI, TimerThread and the
 * "timer_old_value" preference.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.PlaceStopGridAdapter;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.config2.DialogUtils;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves as both click listeners. The dialog callback always opens signature capture. The view
 * callback dispatches on the tag of the clicked grid item or button. canStopPlace,
 * validateStopPlace and saveTripData are inherited from PlaceStopChecker.
 */
public class PlaceStopActivity extends PlaceStopChecker implements DialogInterface.OnClickListener, View.OnClickListener {

    /**
     * Key for every database lookup in this screen. It is set once in onCreate and written back in
     * onSaveInstanceState.
     */
    public String placeId;
    private final String logTag2 = "PlaceStopActivity";

    private ProgressDialog progressDialog7;

    private PlaceStopGridAdapter adapter;
    /**
     * Per-section counts handed to the grid adapter. The map is replaced from the database on
     * every applyLanguage, then a few entries are overridden.
     */
    private Map<ReportSection, Integer> itemCounts;

    private String placeName;
    private String tripId;

    /**
     * Sections are added in onCreate by configuration. applyLanguage removes and re-adds
     * PRODUCTS/JOBS each time and may drop SIGNATURE, which nothing re-adds later.
     */
    private ArrayList<ReportSection> menuItems;

    private TextView timerView;
    /**
     * Overwritten by each formatElapsedTime call; nothing else reads it.
     */
    private long elapsedSeconds;
    /**
     * Epoch milliseconds the elapsed display counts from. Zero means "unset", so TimerThread
     * reloads it from "timer_old_value" or uses the current time. onStop persists it.
     */
    long startTime = 0;
    /**
     * Volatile so the loop in TimerThread sees the false that onDestroy writes from the main
     * thread.
     */
    volatile boolean running = true;
    /**
     * Created with the activity and started exactly once, at the end of onCreate; a Thread cannot
     * be started twice.
     */
    private TimerThread timerThread = new TimerThread();
    /**
     * When it equals 916, the DETAILS section appears only if the stored ActivityID matches this
     * place's sequence. It is also forwarded to the details screen.
     */
    private int qpRenderingConst;

    /**
     * Created lazily by getScanner; use that method rather than this field.
     */
    private CamScannerController scanner;

    /**
     * The next four fields are filled in onCreate from the place comment, and only when the first
     * freight-document preference is "true". Otherwise they keep these initial values and the
     * launcher reports missing credentials.
     */
    private String[] freightDocumentIds = null;
    private String transfollowUsername = "";
    private String transfollowPassword = "";
    private Map<String, String[]> transfollowCredentials = null;

    /**
     * Filled in onCreate from the place comment when the second freight-document preference is
     * "true". A null credential map makes launchPionira show the missing-credentials toast.
     */
    private String[] pioniraDocIds = null;
    private String pioniraUserId = "";
    private String pioniraClientId = "";
    private String pioniraClientSecret = "";
    private Map<String, String[]> pioniraCredentials = null;

    /**
     * Clears the current activity in the shared preferences when it belongs to
     * this place, either because it is one of the place's activities or because
     * its ID equals the place's sequence.
     *
     * @param prefs the shared preferences wrapper
     * @return the place being stopped
     */
    private Place resolvePlaceActivity(SharedPrefsWrapper prefs) {
        Place place;

        // A fresh Place is read here instead of reusing a cached one, so flags written by
        // sub-screens are seen.
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        place = db.getPlace2(placeId);

        // "No Activity" and "0" are the values this class writes when it clears an activity, and
        // the same values serve as defaults when nothing is stored.
        String ActivityName = prefs.getString("ActivityValue", "No Activity");
        Log.d(logTag2, "Activity FromShared Pref:" + ActivityName);

        Log.d(logTag2, "Activity of Place:" + place.getPlaceNumber());

        // The flag is stored as a string. A missing key counts as "true"; any value other than
        // exactly "true" counts as false.
        boolean isDriving = prefs.getString("isAutoDetectDriving", "true").equals("true");
        List<TrailerJob> checkedOuts = db.getActivities(true, isDriving, place.getSequence());
        // Builds a probe carrying the stored name and ID. Whether contains matches depends on
        // TrailerJob's equality. A non-numeric "ActivityID" makes Integer.valueOf throw
        // NumberFormatException.
        TrailerJob trailerJob = new TrailerJob();
        trailerJob.setJobName(ActivityName);
        trailerJob.setJobId(Integer.valueOf(prefs.getString("ActivityID", String.valueOf(0))));

        if (checkedOuts.contains(trailerJob)) {
            // Stop ActivityName
            prefs.putString("ActivityValue", "No Activity");
            prefs.putString("ActivityID", String.valueOf(0));
            prefs.putString("ActivityStopTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
        } else if (place.getSequence() == Integer.valueOf(prefs.getString("ActivityID", String.valueOf(0)))) {
            prefs.putString("ActivityValue", "No Activity");
            prefs.putString("ActivityID", String.valueOf(0));
            prefs.putString("ActivityStopTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
        }

        // The place is returned whether or not anything was cleared, because the caller needs its
        // sequence.
        return place;
    }

    private void startPictureCapture(String tag) {
        LogUtility.logInfo(LogUtility.LogType.GENERAL, "ANS_Code", "For CamScanner Validation");
        // The installation check runs only for "tag_scanner" (matched case-insensitively). Plain
        // picture capture skips it.
        if (tag != null && tag.equalsIgnoreCase("tag_scanner")) {
            Endpoint cameraScannerStatus = getScanner().checkInstallation(this);
            // A non-null Endpoint means the scanner cannot be used. Its explanation is shown as a
            // long toast and nothing is launched.
            if (cameraScannerStatus != null) {
                String errorFormat = cameraScannerStatus.getErrorExplanation();
                Utility.showToast(getApplicationContext(), errorFormat, Toast.LENGTH_LONG);
                return;
            }
        }

        Intent takePictureIntent = new Intent(this, PlaceAndJobPictureActivity.class);
        takePictureIntent.putExtra("PlaceName", placeName);
        // placeId is sent both as the parent entity ID and as PlaceID.
        takePictureIntent.putExtra("entityParentID", placeId);
        takePictureIntent.putExtra("TripID", tripId);
        takePictureIntent
                .putExtra("PlaceID", placeId);
        takePictureIntent.putExtra(IntentKeys.CAPTURE_TYPE,
                tag);
        takePictureIntent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
        // isModuleBlocked reads the place again from the database, so the flag reflects its state
        // at launch time.
        takePictureIntent.putExtra("module_block_key", isModuleBlocked());
        startActivity(takePictureIntent);

    }

    private boolean checkPvTags(Place p) {
        // The result starts as true, so a null place or a place without signature jobs passes. It
        // turns false at the first job whose status is in second mode 2 and whose code is blank.
        boolean result = true;
        if (p != null && (p.getSignatures() != null && !p.getSignatures().isEmpty())) {
            for (Job j : p.getSignatures()) {
                if (j.getStatus() != null && j.getStatus().isSecondMode(2) && Utility.isBlank(j.getCode())) {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    private String buildCountString(String placeId) {
        // Builds "[code:count]" pairs for counts below 1000000 only. For example, {A:3, B:1000002}
        // gives "[A:3]". Pairs appear in the key order of the map the database returns, and no
        // matches gives "".
        String value = "";
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        // The empty HashMap is replaced at once by the database result, so keySet is taken from
        // whatever map getFreightDocumentStatuses returns.
        Map<String, Integer> docStatusCodes = new HashMap<>();
        docStatusCodes = db.getFreightDocumentStatuses(placeId);
        List<String> codes = new ArrayList<>(docStatusCodes.keySet());

        for (int i = 0; i < codes.size(); i++) {
            int count = docStatusCodes.get(codes.get(i));
            if (count < 1000000) {
                value += "[" + codes.get(i) + ":" + count + "]";
            }
        }
        return value;
    }

    private boolean checkMcoTags(Place p) {
        // The result is true as soon as any signature job's status has blocking enabled. A null
        // place, null list or empty list gives false.
        boolean result = false;
        if (p != null && (p.getSignatures() != null && !p.getSignatures().isEmpty())) {
            for (Job j : p.getSignatures()) {
                if (j.getStatus() != null && j.getStatus().isBlockingEnabled()) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    private String buildOffsetCountString(String placeId) {
        // The counterpart of buildCountString: it keeps only counts of 1000000 or more and
        // subtracts 1000000 before formatting. For example, {A:3, B:1000002} gives "[B:2]" and
        // 1000000 gives "[B:0]". Between them the two strings cover every entry exactly once.
        String value = "";
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        Map<String, Integer> docStatusCodes = new HashMap<>();
        docStatusCodes = db.getFreightDocumentStatuses(placeId);
        List<String> codes = new ArrayList<>(docStatusCodes.keySet());

        for (int i = 0; i < codes.size(); i++) {
            int count = docStatusCodes.get(codes.get(i));
            if (count >= 1000000) {
                count -= 1000000;
                value += "[" + codes.get(i) + ":" + count + "]";
            }
        }
        return value;
    }

    private void stopPlace() {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        Place place = db.getPlace2(placeId);

        // canStopPlace is inherited and does the first gate. When it refuses, this method only
        // logs and returns.
        if (!canStopPlace(place)) {
            Log.i(IntentKeys.LOG_TAG, "Blocking, Stop Now. Toast showed.");
            return;
        }
        // A place with no signature helper, a blocking helper, or any blocking job is decided by
        // the inherited validateStopPlace. On that path the freight count strings are never
        // written to the place.
        if (place.getSignatureHelper() == null || place.getSignatureHelper().isBlockingEnabled() || checkMcoTags(place)) {
            if (validateStopPlace(place)) {
                performStopPlaceActions();
            }
            return;
        }

        //Check if there are pending signature

        if (!place.hasPendingDocuments() && checkPvTags(place))
        {

            // A helper in first mode 2 additionally needs a non-blank order number before
            // stopping; without one, the place-signature toast is shown.
            if (place.getSignatureHelper().isFirstMode(2)) {
                if (!Utility.isBlank(place.getOrderNumber())) {

                    // Only places with freight documents get the two count strings stored (item
                    // condition gets counts below the offset, picture note the offset ones). The
                    // place is saved before the stop sequence reads it again.
                    if (db.hasFreightDocuments(placeId)) {

                        place.setItemCondition(buildCountString(placeId));
                        place.setPictureNote(buildOffsetCountString(placeId));
                        db.updatePlace(place);
                    }
                    performStopPlaceActions();
                } else {
                    Toast toast = Toast.makeText(this, getResources().getString(R.string.Stop_place_signature_message),
                            Toast.LENGTH_SHORT);
                    toast.show();
                }
            } else {

                // Same as the mode-2 branch, without the order-number requirement.
                if (db.hasFreightDocuments(placeId)) {

                    place.setItemCondition(buildCountString(placeId));
                    place.setPictureNote(buildOffsetCountString(placeId));
                    db.updatePlace(place);
                }
                performStopPlaceActions();
            }
        } else {
            Toast toast = Toast.makeText(this, getResources().getString(R.string.Stop_place_Job_signature_message),
                    Toast.LENGTH_SHORT);
            toast.show();
        }

    }

    /**
     * Executes the place check-off sequence in a background thread.
     * <p>
     * It:
     * <ol>
     *   <li>Shows a progress dialog</li>
     *   <li>Clears place display, not-associated flag and timer value in SharedPref</li>
     *   <li>Resolves the Place/Activity mapping via {@link #resolvePlaceActivity}</li>
     *   <li>Calls {@link com.galdavik.utility.Utility#completePlaceCheckOff}</li>
     *   <li>If send-activity-on-stop is enabled, sends the stop activity command</li>
     *   <li>Clears the trailer value when the activity has the trailer treatment code</li>
     *   <li>Marks the place as checked off</li>
     *   <li>Dismisses the progress dialog and finishes the activity</li>
     * </ol>
     */
    private void performStopPlaceActions() {
        // Zeroing the start makes TimerThread re-derive it on its next pass. By then the worker
        // has set "timer_old_value" to "0", so the restarted timer counts from the current time.
        startTime = 0;
        // The dialog is built and shown on the UI thread before the worker starts. Non-cancelable
        // means the user cannot dismiss it while the sequence runs.
        progressDialog7 = new ProgressDialog(PlaceStopActivity.this);
        progressDialog7.setMessage(getResources().getString(R.string.Stopping_Place) + "...");
        progressDialog7.setCancelable(false);
        progressDialog7.show();

        // The database and preference work runs off the main thread. The activity finishes from
        // the worker once the sequence ends.
        new Thread() {
            @Override
            public void run() {
                try {
                    // Locking the application context keeps two stop sequences, or any other code
                    // locking that same object, from running in between.
                    synchronized (getApplicationContext()) {

                        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

                        // Clears the displayed place, resets the not-associated flag and writes
                        // "0" as the timer value. Both onCreate and TimerThread treat "0" as
                        // "start fresh".
                        prefs.putString("PlaceDisplay", null);
                        prefs.putString("IS_PLACE_NOT_ASSOCIATE_WITH_TRIP", "false");
                        prefs.putString("timer_old_value", String.valueOf(0));

                        // Clears the stored activity if it belongs to this place, and returns the
                        // freshly read place whose sequence the later steps use.
                        Place place = resolvePlaceActivity(prefs);

                        Utility.completePlaceCheckOff(getApplicationContext(), tripId, placeId,
                                String.valueOf(place.getSequence()));

                        // Send the stop activity command when "stop now" on stop of place is enabled
                        boolean stopNowOnStop = SharedPrefsWrapper.getInstance(PlaceStopActivity.this).getBoolean("is_send_activity_on_stop_now", false);
                        Log.d(logTag2, "performStopPlaceActions : IS_SEND_ACTIVITY_ON_STOP_NOW FromShared Pref:" + stopNowOnStop);

                        if (stopNowOnStop) {
                            // saveTripData is inherited and returns a timestamp.
                            // insertStopActivityData stores it and returns a row ID, which is
                            // passed as a string with the stopActivity command.
                            long timeStamp = saveTripData(String.valueOf(place.getSequence()), null, null);
                            long updatedId = DatabaseHelper.getInstance(PlaceStopActivity.this).insertStopActivityData(null, timeStamp);
                            ServiceCommand stopNowCommand = ServiceCommand.stopActivity;
                            notifyMessage(stopNowCommand, String.valueOf(updatedId), 0);
                            Log.d(logTag2, "performStopPlaceActions : CALLING STOP_ACTIVITY");
                        } else {
                            Log.d(logTag2, "performStopPlaceActions : NOT CALLING STOP_ACTIVITY");
                        }

                        // The activity found by the place's sequence decides whether the trailer
                        // value is cleared; only treatment code 8 does so.
                        if (DatabaseHelper.getInstance(getApplicationContext()).getActivity(place.getSequence()).hasTreatmentCode(8)) {
                            Utility.clearTrailerValue(getApplicationContext());
                        } else {
                            Log.i(logTag2, "TrailerDisconnectTrace: Activity not matched with treatment code 460");
                        }

                        // Last step inside the lock; it syncs undelivered products for this place
                        // and trip.
                        DatabaseHelper.getInstance(getApplicationContext()).syncProductsNotDeliver(place, tripId);
                    }

                } finally {
                    // Runs even if a step above throws, so the progress dialog is dismissed and
                    // the activity finishes in every case.
                    progressDialog7.dismiss();
                    finish();
                }
            }
        }.start();
    }

    private void handleSignature() {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        Place place = db.getPlace2(placeId);
        // Without a signature helper, or with a blocking one, capture opens directly unless
        // function 6 is blocked. A blocked function gets a toast instead.
        if (place != null && place.getSignatureHelper() == null || place.getSignatureHelper().isBlockingEnabled()) {
            if (!Utility.isFunctionBlocked(getApplicationContext(), 6)) {
                openSignatureCapture();
                return;
            }
            Toast.makeText(this, getResources().getString(R.string.Blocked_Fun_Toast), Toast.LENGTH_SHORT).show();
            return;
        }

        // Collects the place and its signature jobs. The trip list also gets the trip and every
        // job's items. With no jobs, the place's products go into the place list instead.
        ArrayList<Object> signablePlaceItems = new ArrayList<Object>();
        signablePlaceItems.add(place);

        TripItem trip = db.getTrip2(tripId);
        ArrayList<Object> signableTripItems = new ArrayList<Object>();
        signableTripItems.add(trip);
        signableTripItems.add(place);

        if (place != null && place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            signableTripItems.addAll(place.getSignatures());
            signablePlaceItems.addAll(place.getSignatures());
            for (Job j : place.getSignatures()) {
                if (j.getItems() != null && !j.getItems().isEmpty()) {
                    signableTripItems.addAll(j.getItems());
                }
            }
        } else if (place != null && place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            signablePlaceItems.addAll(place.getPlaceProducts());
        }

        ArrayList<SendItemType> allowedList = new ArrayList<SendItemType>();
        allowedList.add(SendItemType.PLACE);
        allowedList.add(SendItemType.JOB);
        allowedList.add(SendItemType.PRODUCT);

        // Pending place-level documents stop the signature with the security message, before any
        // security-level check.
        if (place != null && place.hasPendingDocuments()) {
            Toast.makeText(this, getResources().getString(R.string.place_level_signature_security_message),
                    Toast.LENGTH_SHORT).show();
            return;
        } else if (place != null && place.getSignatureHelper().isSecurityAllowed()) {
            // Capture opens directly when the place has recorded anomalies or its delivery counts
            // as complete. Otherwise a dialog shows the helper's security level, and its button
            // comes back through onClick(DialogInterface, int).
            if (db.getAnomalyCount(placeId) > 0L
                    || DialogUtils.isDeliveryComplete(placeId, PlaceStopActivity.this)) {
                openSignatureCapture();
            }

            else {
                DialogUtils.showConditionalDialog(this,
                        DialogUtils.getSecurityLevelText(this, place.getSignatureHelper().getSecurityLevel()), place.getSignatureHelper(),
                        this);
            }

        } else {
            // The helper exists, is not blocking and does not allow security, so capture opens
            // with no extra prompt.
            openSignatureCapture();
        }
    }

    private void openSignatureCapture() {
        Intent signatureIntent = new Intent(this, SignatureCaptureActivity.class);
        signatureIntent.putExtra("PlaceName", placeName);
        signatureIntent.putExtra("PlaceID", placeId);
        signatureIntent.putExtra("TripID", tripId);
        // The entity type here is the literal "place", while the picture, problems and pallet
        // screens use SendItemType.PLACE.toString().
        signatureIntent.putExtra("ENTITY_TYPE", "place");
        signatureIntent.putExtra("PLACE", placeId);
        startActivity(signatureIntent);
    }

    private boolean isModuleBlocked() {
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
        // The place is read from the database on every call, so a click that launches a sub-screen
        // hits the database once more for this flag.
        Place p = db.getPlace2(placeId);
        return p.isLocked();
    }

    /**
     * Handles the camera/scanner button press on the place stop grid.
     * <p>
     * Routes based on the configured picture mode:
     * <ul>
     *   <li>PLACE_PHOTO — opens the picture screen for taking a picture</li>
     *   <li>PLACE_DOC_SCANNER — opens the picture screen for document scanning</li>
     *   <li>DIALOG_OPTION — shows a popup with both options</li>
     * </ul>
     */
    private void handlePictureRequest() {
        String state = android.os.Environment.getExternalStorageState();
        // Picture actions need mounted external storage; otherwise only a short toast is shown.
        if (android.os.Environment.MEDIA_MOUNTED.equals(state)) {
            // getScanAction is asked once per branch. Any action other than the three listed does
            // nothing.
            if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) == ScanAction.PLACE_PHOTO) {
                startPictureCapture("tag_picture");
            } else if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER) {
                startPictureCapture("tag_scanner");
            } else if (ScanUtil.companion.getScanAction(this, ProgressScope.PLACE) == ScanAction.DIALOG_OPTION) {
                // The chooser popup lets the user pick either capture mode; the return value is
                // not used here.
                hasBlockingStatus(PlaceStopActivity.this);
            }
        } else {
            Utility.showShortToast(getApplicationContext(), getString(R.string.sd_card_no_mounted));
        }
    }

    private void launchTransfollow() {
        String TAG = "PlaceStopActivity";
        Log.d(TAG, "Transfollow");

        // When the first external app is not detected, an OK-only alert explains this and nothing
        // is launched.
        if (!Utility.detectTransfollowApp(getApplicationContext())) {
            String txt_msg = getApplicationContext().getString(R.string.TSSC_TSSC_App_not_installed);
            Log.d(TAG, "Transfollow : " + txt_msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(PlaceStopActivity.this);
            builder.setMessage(txt_msg).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();

        } else {
            Intent tsscAppIntent = Utility.getTransfollowIntent(getApplicationContext());
            String tsscPackageName = Utility.getTransfollowPackage(getApplicationContext());

            // If either the launch intent or the package name is null, the method ends without
            // feedback.
            if (tsscAppIntent != null && tsscPackageName != null) {
                // Login needs a parsed credential map plus a non-empty username and password. The
                // action and extras are prefixed with the detected package name. The app's answer
                // arrives in onActivityResult under request code 100003.
                if (transfollowCredentials != null && transfollowUsername != null && transfollowUsername.length() > 0 && transfollowPassword != null && transfollowPassword.length() > 0) {
                    tsscAppIntent.setAction(tsscPackageName + ".intent.action.LOGIN");
                    tsscAppIntent.putExtra(tsscPackageName + ".intent.extras.USERNAME", transfollowUsername);
                    tsscAppIntent.putExtra(tsscPackageName + ".intent.extras.PASSWORD", transfollowPassword);
                    startActivityForResult(tsscAppIntent, 100003);
                } else {
                    String txt_msg = getApplicationContext().getString(R.string.TSSC_missing_credentials);
                    Log.d(TAG, txt_msg);
                    Toast.makeText(getApplicationContext(), txt_msg, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void launchPionira() {
        String TAG = "PlaceStopActivity";
        Log.d(TAG, "Pionira");

        // An intent carrying only a package is resolved against default-category activities, to
        // test whether the second external app is installed.
        Intent pionnDigicmrAppIntent = new Intent();
        pionnDigicmrAppIntent.setPackage("be.pionira.digicmr");
        if (getPackageManager().resolveActivity(pionnDigicmrAppIntent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
            String txt_msg = getApplicationContext().getString(R.string.pionira_package_missing);
            Log.d(TAG, "Pionira : " + txt_msg);
            AlertDialog.Builder builder = new AlertDialog.Builder(PlaceStopActivity.this);
            builder.setMessage(txt_msg).setCancelable(false)
                    .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
        } else {
            if (pioniraCredentials != null) {
                // A single non-empty document ID opens the in-app single-document screen; more
                // than one ID opens the list screen. With no usable IDs but a non-empty user ID,
                // the external app is started for a result. If the user ID is also empty, nothing
                // happens.
                if (pioniraDocIds != null && pioniraDocIds.length == 1 && !pioniraDocIds[0].equals("")) {
                    Intent pionnDigicmrAppView = new Intent(PlaceStopActivity.this, PioniraCMRActivity.class);
                    pionnDigicmrAppView.putExtra("PioniraClientId", pioniraClientId);
                    pionnDigicmrAppView.putExtra("PioniraClientSecret", pioniraClientSecret);
                    pionnDigicmrAppView.putExtra("PioniraUserId", pioniraUserId);
                    pionnDigicmrAppView.putExtra("PioniraDocId", pioniraDocIds[0]);
                    pionnDigicmrAppView.putExtra("PlaceID", placeId);
                    startActivity(pionnDigicmrAppView);
                } else if (pioniraDocIds != null && pioniraDocIds.length > 1) {
                    Intent pionnDigicmrAppView = new Intent(PlaceStopActivity.this, PioniraListCMRActivity.class);
                    pionnDigicmrAppView.putExtra("PioniraClientId", pioniraClientId);
                    pionnDigicmrAppView.putExtra("PioniraClientSecret", pioniraClientSecret);
                    pionnDigicmrAppView.putExtra("PioniraUserId", pioniraUserId);
                    pionnDigicmrAppView.putExtra("PioniraDocIds", pioniraDocIds);
                    pionnDigicmrAppView.putExtra("PlaceID", placeId);
                    startActivity(pionnDigicmrAppView);
                } else if (pioniraUserId != null && pioniraUserId.length() > 0) {
                    pionnDigicmrAppIntent.setAction("be.pionira.digicmr.action.SHOW_CONSIGNMENT_NOTE");
                    pionnDigicmrAppIntent.putExtra("be.pionira.digicmr.extras.CLIENT_ID", pioniraClientId);
                    pionnDigicmrAppIntent.putExtra("be.pionira.digicmr.extras.CLIENT_SECRET", pioniraClientSecret);
                    pionnDigicmrAppIntent.putExtra("be.pionira.digicmr.extras.USER_ID", pioniraUserId);
                    startActivityForResult(pionnDigicmrAppIntent, PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE);
                }
            } else {
                String txt_msg = getApplicationContext().getString(R.string.cmr_missing_credentials);
                Log.d(TAG, txt_msg);
                Toast.makeText(getApplicationContext(), txt_msg, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result message is computed and logged for every request code, including ones this
        // method then ignores.
        String resultMsg = TransfollowActivity.getResultMessage(resultCode, getApplicationContext());
        LogUtility.logDebug(LogUtility.LogType.EXTERNAL_APPS, "PlaceStopActivity", "onActivityResult()", resultCode + " -- " + resultMsg);
        // For the login request, 1002 shows the result message in an alert, and 1001 opens the
        // document screen that matches the number of parsed document IDs. Any other result code is
        // ignored.
        if (100003 == requestCode) {
            AlertDialog alert;
            switch (resultCode) {
                case 1002: {
                    String TAG = "PlaceStopActivity";
                    Log.d(TAG, "Transfollow - Result code is : " + resultCode + " - " + resultMsg);
                    AlertDialog.Builder builder = new AlertDialog.Builder(PlaceStopActivity.this);
                    builder.setMessage(resultMsg).setCancelable(false)
                            .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                }
                            });
                    alert = builder.create();
                    alert.show();
                    break;
                }

                case 1001: {
                    // Launch the Transfollow activity
                    if (freightDocumentIds != null && freightDocumentIds.length == 1 && !freightDocumentIds[0].equals("")) {
                        Intent tsscAppView = new Intent(PlaceStopActivity.this, TransfollowActivity.class);
                        tsscAppView.putExtra("tssc_username", transfollowUsername);
                        tsscAppView.putExtra("tssc_password", transfollowPassword);
                        tsscAppView.putExtra("tssc_documents_id", freightDocumentIds[0]);
                        tsscAppView.putExtra("PlaceID", placeId);
                        startActivity(tsscAppView);
                    } else if (freightDocumentIds != null && freightDocumentIds.length > 1) {
                        Intent tsscAppDocsView = new Intent(PlaceStopActivity.this, TransfollowDocListActivity.class);
                        tsscAppDocsView.putExtra("tssc_username", transfollowUsername);
                        tsscAppDocsView.putExtra("tssc_password", transfollowPassword);
                        tsscAppDocsView.putExtra("tssc_documents_ids", freightDocumentIds);
                        tsscAppDocsView.putExtra("PlaceID", placeId);
                        startActivity(tsscAppDocsView);
                    } else {
                        String txt_msg = getApplicationContext().getString(R.string.TSSC_show_freight_document_id_parameter_not_provided);
                        AlertDialog.Builder builder = new AlertDialog.Builder(PlaceStopActivity.this);
                        builder.setMessage(txt_msg).setCancelable(false)
                                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                    }
                                });
                        alert = builder.create();
                        alert.show();
                    }
                    break;
                }
            }

        } else if (PioniraCMRActivity.SHOW_FREIGHTDOCUMENT_REQUEST_CODE == requestCode) {
            String errorMsg = null;
            switch (resultCode) {
                case 1001:
                    errorMsg = "Pionira INVALID_CLIENT_CREDENTIALS";
                    break;
                case 1002:
                    errorMsg = "Pionira CONSIGNMENT_NOTE_NOT_FOUND";
                    break;
            }
            if (errorMsg != null) {
                Log.d(logTag2, errorMsg);
            }
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The caller gets RESULT_OK with the PlaceID extra, the same result the back button in the
        // title bar sets.
        intent.putExtra("PlaceID", placeId);
        setResult(RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Whichever dialog button calls this listener opens signature capture; the dialog is
        // dismissed afterwards.
        openSignatureCapture();
        dialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The superclass handler runs first for every click.
        super.onClick(v);
        Intent nextActivity;
        // Every clickable view must carry an Integer tag. Grid items use drawable IDs and the
        // title-bar and stop buttons use view IDs, which applyLanguage sets. A null or non-Integer
        // tag throws here.
        switch (((Integer) v.getTag()).intValue()) {
            // Only the products and jobs cases break out of the switch; they get the shared extras
            // added after it. All other cases return.
            case R.drawable.products:
                Log.d(logTag2, "Product is clicked");
                nextActivity = new Intent(PlaceStopActivity.this, ProductListActivity.class);
                break;

            case R.drawable.jobs:
                Log.d(logTag2, "Jobs is clicked");
                nextActivity = new Intent(PlaceStopActivity.this, JobsListActivity.class);
                break;
            case R.drawable.doc_scan:
            case R.drawable.picture_lp:
                Log.d(logTag2, "Picture is clicked");
                List<String> notesList = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId).getNotes();

                // A blocked module still opens pictures when the place has notes. The block toast
                // appears only when the module is locked and there are no notes.
                if (isModuleBlocked() && (notesList == null || notesList.isEmpty())) {
                    Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
                } else {
                    handlePictureRequest();
                }
                return;
            case R.drawable.signature:
                Log.d(logTag2, "Signature is clicked");
                handleSignature();
                return;

            case R.drawable.problems:
                nextActivity = new Intent(PlaceStopActivity.this, ProblemsActivity.class);
                nextActivity.putExtra("PlaceName", placeName);
                nextActivity.putExtra("entityID", placeId);
                nextActivity.putExtra("entityParentID", tripId);
                nextActivity.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
                nextActivity.putExtra("module_block_key", isModuleBlocked());
                startActivity(nextActivity);
                return;

            case R.drawable.pallets:
                nextActivity = new Intent(PlaceStopActivity.this, PalletsActivity.class);
                nextActivity.putExtra("PlaceName", placeName);
                nextActivity.putExtra("entityID", placeId);
                nextActivity.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
                nextActivity.putExtra("entityParentID", tripId);
                nextActivity.putExtra("module_block_key", isModuleBlocked());
                startActivity(nextActivity);
                return;

            case R.drawable.extrainfo:

                nextActivity = new Intent(PlaceStopActivity.this, ExtraInfoActivity.class);
                nextActivity.putExtra("PlaceName", placeName);
                nextActivity.putExtra("entityID", placeId);
                nextActivity.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
                nextActivity.putExtra("entityParentID", tripId);
                nextActivity.putExtra("module_block_key", isModuleBlocked());
                startActivity(nextActivity);
                return;
            case R.drawable.detailsicon:

                // The details case writes the stored "ActivityStartTime" into the database for
                // this place's sequence before launching. A missing preference is sent and stored
                // as the string "null".
                DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
                Place place = db.getPlace2(placeId);
                nextActivity = new Intent(PlaceStopActivity.this, QuestionPathActivity.class);
                nextActivity.putExtra("PlaceID", placeId);
                nextActivity.putExtra("QpRenderingConst", qpRenderingConst);
                // The question screen receives the place number as "ActivityValue" and the
                // sequence as "ActivityID", the same pair resolvePlaceActivity later compares
                // against.
                nextActivity.putExtra("ActivityValue", place.getPlaceNumber());
                nextActivity.putExtra("TripID", tripId);
                nextActivity.putExtra("ActivityID", String.valueOf(place.getSequence()));
                String activityStartTime = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ActivityStartTime", "null");
                nextActivity.putExtra("ActivityStartTime", activityStartTime);
                DatabaseHelper.getInstance(this).updateActivityStartDate(String.valueOf(place.getSequence()), placeId, activityStartTime);
                Log.v("Place level Adpter", "Time is updated for questions...!!!!!");
                nextActivity.putExtra("PlaceName", placeName);
                nextActivity.putExtra("module_block_key", isModuleBlocked());
                startActivity(nextActivity);
                return;
            case R.drawable.retake:
                nextActivity = new Intent(PlaceStopActivity.this, RetakeListActivity.class);
                nextActivity.putExtra("TripID", tripId);
                nextActivity.putExtra("PlaceID", placeId);
                nextActivity.putExtra("PlaceName", placeName);
                nextActivity.putExtra("entityParentID", placeId);
                nextActivity.putExtra("module_block_key", isModuleBlocked());
                startActivity(nextActivity);
                return;

            case R.drawable.transfollow:
                launchTransfollow();
                return;


            case R.drawable.ecmr_pionira:
                launchPionira();
                return;

            // The stop button gets this tag and listener only in applyLanguage, and only when an
            // ActivityID is stored.
            case R.id.stopNowbtnPlace:
                stopPlace();
                return;

            case R.id.stopPlaceHomeicon:

                goHome();
                return;
            case R.id.backbtnPlace:
                // Same result as onBackPressed, without calling super.onBackPressed.
                Intent intent = new Intent();
                intent.putExtra("PlaceID", placeId);
                setResult(RESULT_OK, intent);
                finish();
                return;
            case R.id.securityOkButton:
                openSignatureCapture();
                return;
            default:
                return;
        }

        // Shared extras for products and jobs: placeId goes both as entityParentID and PlaceID.
        nextActivity.putExtra("PlaceName", placeName);
        nextActivity.putExtra("entityParentID", placeId);
        nextActivity.putExtra("TripID", tripId);
        nextActivity.putExtra("PlaceID", placeId);
        nextActivity.putExtra("module_block_key", isModuleBlocked());
        startActivity(nextActivity);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Day);
        setContentView(R.layout.stopplacesscreen);

        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        // Saved state takes precedence over the launching intent, so a recreated activity keeps
        // the same place, trip, name and rendering constant.
        if (savedInstanceState != null) {
            placeId = savedInstanceState.getString("PlaceID");
            tripId = savedInstanceState.getString("TripID");
            placeName = savedInstanceState.getString("PlaceName");
            qpRenderingConst = savedInstanceState.getInt("QpRenderingConst", 0);
        } else {
            placeId = this.getIntent().getStringExtra("PlaceID");
            tripId = this.getIntent().getStringExtra("TripID");
            placeName = this.getIntent().getStringExtra("PlaceName");
            qpRenderingConst = this.getIntent().getIntExtra("QpRenderingConst", 0);
        }
        menuItems = new ArrayList<>();

        // Here desired view items will set in a list
        if (db.getAnomalyCount(SendItemType.PLACE) > 0) {
            menuItems.add(ReportSection.PROBLEMS);
        }
        if (db.countPalletCodes(SendItemType.PLACE) > 0) {
            menuItems.add(ReportSection.PALLETS);
        }

        if (db.countExtraInfoCodes(SendItemType.PLACE) > 0) {
            menuItems.add(ReportSection.EXTRAINFO);
        }
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
        Place currentPlace = db.getPlace2(placeId);
        // The DETAILS check reads "ActivityID" with a null default and compares it to the current
        // place's sequence.
        if (qpRenderingConst != 916 || prefs.getString("ActivityID", null).equals(String.valueOf(currentPlace.getSequence()))) {
            menuItems.add(ReportSection.DETAILS);
        }
        // When the helper is null or property based, SIGNATURE is offered unless the comment
        // contains "PROP:NOS". Otherwise it is offered unless the helper's first mode is 0.
        if ((currentPlace != null && currentPlace.getSignatureHelper() == null) || currentPlace.getSignatureHelper().isBlockingEnabled()
                ? !currentPlace.getComment().contains("PROP:NOS")
                : (currentPlace != null && !currentPlace.getSignatureHelper().isFirstMode(0))) {
            menuItems.add(ReportSection.SIGNATURE);
        }

        // RETAKES depends on product-level pallet codes, not place-level ones.
        if (db.countPalletCodes(SendItemType.PRODUCT) > 0) {
            menuItems.add(ReportSection.RETAKES);
        }

        // Check if TSSC menu item should be added to the items list
        prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
        if (prefs.getString("TX_SMART_USE_TRANSFOLLOW_CMR", "false").equals("true")) {
            // Credentials and document IDs are parsed from the place's comment. The menu
            // item is only added when both the username and the password are non-empty.
            transfollowCredentials = Utility.parseFreightDocuments(currentPlace.getComment());
            if (transfollowCredentials != null) {
                transfollowUsername = transfollowCredentials.get("username")[0];
                transfollowPassword = transfollowCredentials.get("password")[0];
                freightDocumentIds = transfollowCredentials.get("freightDocumentsIds");

                if (transfollowUsername != null && transfollowUsername.length() > 0 && transfollowPassword != null && transfollowPassword.length() > 0) {
                    menuItems.add(ReportSection.TRANSFOLLOW);
                }
            }
        }

        // Check if Pionira menu item should be added to the items list
        if (prefs.getString("TX_SMART_USE_PIONIRA_CMR", "false").equals("true")) {

            // The second app's credentials and document IDs are also parsed from the place
            // comment. An empty client ID or client secret is replaced by a fixed string. Only a
            // non-empty user ID adds the section.
            pioniraCredentials = Utility.parsePndMessage(currentPlace.getComment());
            if (pioniraCredentials != null) {
                pioniraUserId = pioniraCredentials.get("userID")[0];

                pioniraClientId = pioniraCredentials.get("clientId")[0];
                pioniraClientSecret = pioniraCredentials.get("clientSecret")[0];
                pioniraDocIds = pioniraCredentials.get("freightDocumentsIds");

                if (pioniraClientId.length() == 0) {
                    pioniraClientId = "YOUR_PIONIRA_CLIENT_ID";
                }
                if (pioniraClientSecret.length() == 0) {
                    pioniraClientSecret = "YOUR_PIONIRA_CLIENT_SECRET";
                }
                if (pioniraUserId != null && pioniraUserId.length() > 0) {
                    menuItems.add(ReportSection.PIONIRA);
                }
            }
        }

        // PICTURE is offered for any of the three picture modes, the same three that
        // handlePictureRequest acts on.
        if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_PHOTO || ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER || ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.DIALOG_OPTION) {
            menuItems.add(ReportSection.PICTURE);
        }

        timerView = findViewById(R.id.timer);
        // A stored non-zero value resumes counting from an earlier start; a missing value or "0"
        // starts counting now.
        String savedTimerValue = prefs.getString("timer_old_value", null);
        if (savedTimerValue != null && !savedTimerValue.equals(String.valueOf(0))) {
            startTime = new Date(Long.valueOf(savedTimerValue)).getTime();
        } else {
            startTime = new Date().getTime();
        }
        // Started last, so startTime and timerView are already set when its first pass runs.
        timerThread.start();
    }

    @Override
    protected void onDestroy() {
        // Dismissing a dialog that is still showing avoids leaking its window when the activity is
        // destroyed during a stop.
        if (progressDialog7 != null && progressDialog7.isShowing()) {
            progressDialog7.dismiss();
        }
        super.onDestroy();
        // Clearing the flag and then interrupting wakes TimerThread from its minute-long sleep. It
        // then posts one last update and leaves the loop.
        running = false;
        timerThread.interrupt();
        if (adapter != null) {
            // Releases the adapter's click guard; the adapter is null if applyLanguage never ran.
            adapter.releaseClickGuard();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Everything is rebuilt on each resume, so counts and sections reflect changes made in
        // sub-screens.
        applyLanguage();
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
        DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());

        itemCounts = db.getFilledCheckOffItems(tripId, placeId, SendItemType.PLACE.toString());

        Place place = db.getPlace2(placeId);
        // Both entries are removed before exactly one is added back, so repeated resumes never
        // duplicate PRODUCTS or JOBS.
        menuItems.remove(ReportSection.PRODUCTS);
        menuItems.remove(ReportSection.JOBS);
        // A place without signature jobs shows PRODUCTS; otherwise it shows JOBS.
        if (place != null && place.getSignatures() == null || place.getSignatures().isEmpty()) {
            menuItems.add(ReportSection.PRODUCTS);
        } else {
            menuItems.add(ReportSection.JOBS);
        }
        // SIGNATURE is dropped when function 6 is blocked. Only onCreate adds it, so it stays gone
        // for this activity's lifetime even if the block is lifted.
        if (Utility.isFunctionBlocked(getApplicationContext(), 6)) {
            if (menuItems.contains(ReportSection.SIGNATURE)) {
                menuItems.remove(ReportSection.SIGNATURE);
            }
        }
        // When the place has notes, its PLACE and PICTURE counts are overridden with 11.
        if (place.getNotes().size() > 0) {
            itemCounts.put(ReportSection.PLACE, 11);
            itemCounts.put(ReportSection.PICTURE, 11);

        }
        // These two freight-document checks mark their section with a count of 1 when they apply.
        if (db.hasCompletedFreightDocuments(placeId)) {
            itemCounts.put(ReportSection.TRANSFOLLOW, 1);
        }
        if (db.hasFreightDocumentsOverThreshold(placeId)) {
            itemCounts.put(ReportSection.PIONIRA, 1);
        }
        GridView gridView = findViewById(R.id.itemGrid);
        // A new adapter is built on each resume. onDestroy releases the click guard of the latest
        // one only.
        adapter = new PlaceStopGridAdapter(this, itemCounts, menuItems);
        gridView.setAdapter(adapter);

        ImageView menuBtn = findViewById(R.id.stopPlaceHomeicon);
        Button backBtn = findViewById(R.id.backbtnPlace);

        // These tags are the view IDs that onClick switches on.
        backBtn.setTag(R.id.backbtnPlace);
        menuBtn.setTag(R.id.stopPlaceHomeicon);
        TextView titleText = findViewById(R.id.StopPlaceText);
        titleText.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleText.setSingleLine(true);
        titleText.setText(getResources().getString(R.string.StopTitlebarcodeList) + " " + placeName);
        titleText.setSelected(true);

        menuBtn.setOnClickListener(this);
        backBtn.setOnClickListener(this);

        // Refreshes the display at once instead of waiting up to a minute for TimerThread's next
        // update.
        timerView.setText(formatElapsedTime());

        // The stop button is shown only while the stored ActivityID equals this place's sequence.
        // A missing ID skips this; a non-numeric one makes parseInt throw, which is logged. Either
        // way the button keeps its layout visibility.
        String activityId = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ActivityID", "");
        if (activityId != null && !TextUtils.isEmpty(activityId)) {
            Button stopNowButton = findViewById(R.id.stopNowbtnPlace);
            stopNowButton.setTag(R.id.stopNowbtnPlace);
            stopNowButton.setOnClickListener(this);

            try {

                // The place is read again here, independent of the copy read earlier in this
                // method.
                Place currentPlace = db.getPlace2(placeId);
                if (currentPlace != null && currentPlace.getSequence() == Integer.parseInt(activityId)) {
                    stopNowButton.setVisibility(View.VISIBLE);
                } else {
                    stopNowButton.setVisibility(View.GONE);
                }
            } catch (NumberFormatException ne) {
                Log.e(logTag2, "renderView()", ne);
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag2, "renderView()", "NumberFormatException : renderView():" + ne.getMessage());
            }
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Same keys onCreate reads back when the activity is recreated.
        outState.putString("PlaceID", placeId);
        outState.putString("TripID", tripId);
        outState.putString("PlaceName", placeName);
        outState.putInt("QpRenderingConst", qpRenderingConst);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Persists the current start so a later instance resumes the same count instead of
        // restarting.
        SharedPrefsWrapper.getInstance(getApplicationContext()).putString("timer_old_value", String.valueOf(startTime));
    }

    /**
     * Loops while running: it fills in a zero start, sleeps a minute, then posts a display update
     * to the UI thread. Views may only be touched on that thread, hence runOnUiThread.
     */
    private class TimerThread extends Thread {
        @Override
        public void run() {
            while (running) {

                // Zero is set by performStopPlaceActions; the same rule as onCreate rebuilds the
                // start from the preference or the current time.
                if (startTime == 0) {
                    String currentOldTime = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("timer_old_value", null);
                    if (currentOldTime != null && !currentOldTime.equals(String.valueOf(0))) {
                        startTime = new Date(Long.valueOf(currentOldTime)).getTime();
                    } else {
                        startTime = new Date().getTime();
                    }
                }

                super.run();
                try {
                    // A minute between updates matches the HH:MM display. An interrupt cuts the
                    // sleep short, and the exception is logged rather than ending the loop.
                    sleep(60000L);
                } catch (InterruptedException e) {
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag2, "run()", "InterruptedException occurred with message" + e.getMessage());
                }
                PlaceStopActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        timerView.setText(formatElapsedTime());
                    }
                });
            }
        }
    }

    private String formatElapsedTime() {
        // Format the elapsed time into HH:MM
        long currentTime = new Date().getTime();
        // Elapsed whole seconds split into hours and minutes. For example, 3725 seconds gives
        // hours 1 and minutes 2, returned as "01:02".
        elapsedSeconds = (currentTime - startTime) / 1000;
        long hours = elapsedSeconds / 3600;
        long minutes = (elapsedSeconds % 3600) / 60;
        long seconds = (elapsedSeconds % 3600) % 60;
        // Values under 10 get a leading zero. Hours are not capped, so 100 or more hours print
        // with three digits.
        String hoursString = (hours < 10 ? String.valueOf(0) : "") + hours;
        String minutesString = (minutes < 10 ? String.valueOf(0) : "") + minutes;
        String secondsString = (seconds < 10 ? String.valueOf(0) : "") + seconds;
        return hoursString + ":" + minutesString;
    }

    /**
     * Synchronized lazy creation gives one controller per activity instance, even if called from
     * several threads.
     */
    private synchronized CamScannerController getScanner() {
        if (scanner == null) {
            scanner = new CamScannerController();
        }

        return scanner;
    }

    /**
     * Shows a popup to choose between taking a picture and scanning a document.
     *
     * @param progressActivity the calling activity
     * @return the shown dialog
     */
    public Dialog hasBlockingStatus(final BaseActivity progressActivity) {

        // The popup has no title bar and closes on an outside touch or with the visible cancel
        // button.
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = getLayoutInflater().inflate(R.layout.placebuttonpopup, null);

        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        LinearLayout placeItems = dialog.findViewById(R.id.placeItems);
        // The layout's own children are removed so the popup holds only the two rows added below.
        placeItems.removeAllViews();

        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);

        TextView titleText = view.findViewById(R.id.textView1);
        titleText.setText(R.string.select_action);

        Button cancelBtn = view.findViewById(R.id.btnCancel);
        cancelBtn.setVisibility(View.VISIBLE);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });

        View picture = View.inflate(PlaceStopActivity.this, R.layout.place_button_popup_item, null);

        TextView textPicture = picture.findViewById(R.id.placePopupTextView);
        textPicture.setText(R.string.Take_a_picture);
        ImageView img3Picture = picture.findViewById(R.id.placePopupImage);
        img3Picture.setVisibility(View.GONE);
        // Each row is tagged with its icon ID and, under the text view's ID, with the capture tag
        // it passes to startPictureCapture.
        picture.setTag(R.drawable.picture_small);
        picture.setTag(R.id.placePopupTextView, "tag_picture");
        picture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
                // Takes a plain picture, with no scanner installation check, then closes the
                // popup.
                startPictureCapture("tag_picture");
                dialog.dismiss();

            }

        });
        placeItems.addView(picture);

        View scanner = View.inflate(PlaceStopActivity.this, R.layout.place_button_popup_item, null);

        TextView textScanner = scanner.findViewById(R.id.placePopupTextView);
        textScanner.setText(R.string.doc_scanner);
        ImageView img3Scanner = scanner.findViewById(R.id.placePopupImage);
        img3Scanner.setVisibility(View.GONE);
        scanner.setTag(R.drawable.cam_scanner_small);
        scanner.setTag(R.id.placePopupTextView, "tag_scanner");
        scanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scanner path runs the installation check in startPictureCapture, so a
                // missing scanner gives a toast instead of the picture screen, and the popup
                // closes either way.
                startPictureCapture("tag_scanner");
                dialog.dismiss();
            }
        });
        placeItems.addView(scanner);

        dialog.show();

        // The dialog is already showing when it is returned.
        return dialog;
    }
}
