/*
 * Decides whether a place may be stopped. It looks at a place's jobs (getSignatures()) when it has
 * any, and otherwise at the place's own products. canStopPlace runs tag checks on products, then
 * status and label checks on the place and each job, and PV checks only when a shared preference
 * switches them on. validateStopPlace instead asks the database about product anomalies and then
 * looks for missing signatures. Each failing check shows a toast and returns false, and both entry
 * points stop at the first failing check.
 */
package com.galdavik.activity;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.config2.Configuration2;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.BaseEntity;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;

public class PlaceStopChecker extends BaseActivity {

    /**
     * Tag passed to the Log and LogUtility calls in this class.
     */
    private static final String logTag = "e";

    /**
     * The place-level check runs before the job checks. Because of the early return, only the
     * first failing entity shows its toast.
     */
    private boolean isPlaceValid(Place place) {
        if (!isPlaceStatusValid(place)) {
            return false;
        }

        if (!areJobsValid(place)) {
            return false;
        }

        return true;
    }

    /**
     * True when any of the nine mode values of the configuration equals 2. A null configuration
     * never blocks, so an entity without one is judged by its label list alone.
     */
    private boolean hasBlockingStatus(Configuration2 config) {
        if (config == null) {
            return false;
        }

        return config.getSecurityMode() == 2
                || config.getScanMode() == 2
                || config.getLightMode() == 2
                || config.getNosExtraMode() == 2
                || config.getBeepMode() == 2
                || config.getCacheMode() == 2
                || config.getVibrateMode() == 2
                || config.getDisplayMode() == 2
                || config.getNosMode() == 2;
    }

    /**
     * Accepts a Place or a Job. For any other BaseEntity the configuration stays null and the id
     * stays empty, so only the label list decides.
     */
    private boolean checkMandatoryErrors(ArrayList<String> errors, BaseEntity baseTripBean) {
        Configuration2 config = null;
        String tripId = "";

        // The id shown in the toast comes from getPlaceDisplay() for a place and getVehicleId() for a
        // job.
        if (baseTripBean instanceof Place) {
            Place place = (Place) baseTripBean;
            config = place.getScanHelper();
            tripId = place.getPlaceDisplay();
        } else if (baseTripBean instanceof Job) {
            Job job = (Job) baseTripBean;
            config = job.getMode();
            tripId = job.getVehicleId();
        }

        // Fails when a blocking mode is set and the label list is null. A blocking mode with a
        // non-null but empty list takes the else branch and passes. Example: scan mode 2 with an
        // empty list returns true, while scan mode 2 with a null list returns false.
        if (hasBlockingStatus(config) && errors == null) {
            Toast.makeText(PlaceStopChecker.this, tripId + ": " + getResources().getString(R.string.not_all_mandatory),
                    Toast.LENGTH_SHORT).show();

            LogUtility.logInfo(LogUtility.LogType.GENERAL, logTag,
                    "checkErrorsTag200(ArrayList<String> errors, BaseTripBean baseTripBean)",
                    tripId + ": " + getResources().getString(R.string.not_all_mandatory));

            return false;
        } else {
            // Any entry in the list fails the check, whatever the configuration, and the same
            // not_all_mandatory toast is shown.
            if (errors != null && errors.size() > 0) {
                Toast.makeText(PlaceStopChecker.this, tripId + ": " + getResources().getString(R.string.not_all_mandatory),
                        Toast.LENGTH_SHORT).show();

                LogUtility.logInfo(LogUtility.LogType.GENERAL, logTag,
                        "checkErrorsTag200(ArrayList<String> errors, BaseTripBean baseTripBean)",
                        tripId + ":" + getResources().getString(R.string.not_all_mandatory));

                return false;
            }

            return true;
        }
    }

    /**
     * Check product with MCO Tag
     *
     * @return if all products have been scanned and don't need to check further then TRUE
     * else return FALSE and stop showing message in each case
     */
    private boolean checkMcoTags(Place place) {
        // Each hit overwrites the message, so only the text for the last offending product is
        // kept. The counters hold the full number of hits.
        String jobMessage = "";
        String placeMessage = "";
        int jobErrors = 0;
        int placeErrors = 0;

        // Jobs take precedence. The place's own products are checked only when it has no jobs, so
        // they are ignored as soon as one job exists.
        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                if (job.getItems() != null && !job.getItems().isEmpty()) {
                    for (Product2 product : job.getItems()) {
                        // Only products whose getScanned() is true are checked. They fail unless
                        // their scan status is SCANNED, MANUAL or MANUAL_CHECK_OFF.
                        if (product.getScanned()) {
                            Log.i(IntentKeys.mcoLogTag, "Product found with MCO tag ProductName : " + product.getProductName());

                            // If product is not fully checked of through any method
                            if (product.getScanStatus() != ScanStatus.SCANNED &&
                                    product.getScanStatus() != ScanStatus.MANUAL &&
                                    product.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF) {
                                jobMessage = getResources().getString(R.string.mco_tag_message)
                                        .replace("[[PRODUCTNAME]]", "" + product.getProductName())
                                        .replace("[[LEVELNAME]]", "" + job.getVehicleId());
                                Log.i(IntentKeys.mcoLogTag, "Product Not Checked off (SCANNED/MANUAL/MANUAL_CHECK_OFF) : " + product.getProductName());
                                jobErrors++;
                            }
                        }
                    }
                }
            }
        } else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            for (Product2 product : place.getPlaceProducts()) {
                if (product.getScanned()) {
                    Log.i(IntentKeys.mcoLogTag, "Product found with MCO tag ProductName : " + product.getProductName());
                    // If product is not fully checked of through any method
                    if (product.getScanStatus() != ScanStatus.SCANNED &&
                            product.getScanStatus() != ScanStatus.MANUAL &&
                            product.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF) {
                        placeMessage = getResources().getString(R.string.mco_tag_message)
                                .replace("[[PRODUCTNAME]]", "" + product.getProductName())
                                .replace("[[LEVELNAME]]", "" + place.getPlaceDisplay());
                        Log.i(IntentKeys.mcoLogTag, "Product Not Checked off (SCANNED/MANUAL/MANUAL_CHECK_OFF) : " + product.getProductName());
                        placeErrors++;
                    }
                }
            }
        }

        // showPlaceMessage gets the place count before the job count and reports whether the stop
        // is blocked. The result is inverted so that true means the place may be stopped.
        boolean blocked = showPlaceMessage(jobMessage, placeMessage, placeErrors, jobErrors);
        return !blocked;
    }

    /**
     * Check product with PV Tag
     *
     * @return if all products have been checked for a quantity that have PV tag and dont need to check further then TRUE
     * else return FALSE and stop showing message in each case
     */
    private boolean checkPvTags(Place place) {
        // Same structure as checkMcoTags, but it selects products whose getUploaded() is true. It
        // fails those whose category is null or empty, since TextUtils.isEmpty treats both alike.
        String jobMessage = "";
        String placeMessage = "";
        int jobErrors = 0;
        int placeErrors = 0;

        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                if (job.getItems() != null && !job.getItems().isEmpty()) {
                    for (Product2 product : job.getItems()) {
                        if (product.getUploaded()) {
                            Log.i(IntentKeys.pvLogTag, "Product found with PV tag ProductName : " + product.getProductName());

                            if (TextUtils.isEmpty(product.getProductCategory())) {
                                jobMessage = getResources().getString(R.string.pv_tag_message)
                                        .replace("[[PRODUCTNAME]]", "" + product.getProductName());
                                Log.i(IntentKeys.pvLogTag, "Product with PV Tag has no value ? Product  : " + product.getProductName());
                                jobErrors++;
                            }
                        }
                    }
                }
            }
        } else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            for (Product2 product : place.getPlaceProducts()) {
                if (product.getUploaded()) {
                    Log.i(IntentKeys.mcoLogTag, "Product found with PV tag ProductName : " + product.getProductName());

                    if (TextUtils.isEmpty(product.getProductCategory())) {
                        placeMessage = getResources().getString(R.string.pv_tag_message)
                                .replace("[[PRODUCTNAME]]", "" + product.getProductName());
                        Log.i(IntentKeys.pvLogTag, "Product with PV Tag has no value ? Product  : " + product.getProductName());
                        placeErrors++;
                    }
                }
            }
        }

        // showTagMessage reports blocking, so the result is inverted and true lets the stop go on.
        return !showTagMessage(jobMessage, placeMessage, placeErrors, jobErrors);
    }

    /**
     * Check job's scans and mandatory labels. If anything is not present then return false.
     *
     * @param place - place whose jobs are to be validated
     * @return false if jobs are in error, true otherwise
     */
    private boolean areJobsValid(Place place) {
        // A null place, or a place without jobs, passes. Jobs are checked in order and the first
        // failure ends the loop, so later jobs show no toast.
        if (place != null && place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                ArrayList<String> jobLabels = null;

                if (job.getTags() != null) {
                    jobLabels = job.getTags();
                }

                if (!checkMandatoryErrors(jobLabels, job)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * A null place, or one without a scan helper configuration, passes without its labels being
     * looked at.
     */
    private boolean isPlaceStatusValid(Place place) {
        if (place == null || place.getScanHelper() == null) {
            return true;
        }

        ArrayList<String> placeLabels = null;
        // getLabels() is cast to ArrayList, so it must return an ArrayList or null.
        placeLabels = (ArrayList<String>) place.getLabels();
        return checkMandatoryErrors(placeLabels, place);
    }

    /**
     * Order matters: the MCO tag check runs first, so its toast wins. The place and job checks
     * follow, and the PV check runs last.
     */
    public boolean canStopPlace(Place place) {
        // Validate MCO tags
        if (!checkMcoTags(place)) {
            Log.i(IntentKeys.mcoLogTag, "Blocking, Stop Now. Toast showed.");
            return false;
        }

        // Place and job scans and labels
        if (!isPlaceValid(place)) {
            return false;
        }

        // The PV check runs only when this preference holds exactly the string "true". When the
        // preference is absent it counts as "false".
        if (SharedPrefsWrapper.getInstance(this).getString("TX_SMART_PROD_OVERVIEW_IMODE", "false").equals("true")) {
            // Validate PV tags
            if (!checkPvTags(place)) {
                return false;
            }
        }

        return true;
    }

    /**
     * The place must not be null. Products are gathered as in the tag checks: job items when jobs
     * exist, else the place's products. DatabaseHelper.hasAnomalies then decides, and a place
     * without products passes an empty list.
     */
    private boolean hasPendingProducts(Place place) {
        List<Product2> products = new ArrayList<Product2>();

        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                if (job.getItems() != null && !job.getItems().isEmpty()) {
                    products.addAll(job.getItems());
                }
            }
        } else {
            if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
                products.addAll(place.getPlaceProducts());
            }
        }

        return DatabaseHelper.getInstance(getApplicationContext()).hasAnomalies(products);
    }

    /**
     * count the number of jobs need signatures to stop place
     */
    private int countUnsignedJobs(Place place) {
        // Counts jobs whose driver id contains "PROP:SRQ" and that have neither a code nor a NO
        // capture answer. Example: three such jobs, one with a code set and one answered NO, give
        // 1.
        Log.i(logTag, "checkJobToStopPlace method starts");
        int count = 0;

        if (place != null && place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            // When external storage is not mounted the count is 0, so missing job signatures do
            // not block the stop.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                return count;
            }
            for (Job job : place.getSignatures()) {
                // getDriverId() must not be null, or contains() throws.
                String pOD = job.getDriverId();
                if (pOD.contains("PROP:SRQ")) {
                    Log.d(logTag, "Sign are required for jobID:" + job.getJobId());
                    if (job.getCode() == null && job.getCaptureState() != SignatureCaptureActivity.Answer.NO) {
                        Log.d(logTag, "product needs signature||customer is not present||Anomaly is not filled");
                        count = count + 1;// adding the count of unsigned jobs
                    }
                } else {
                    Log.d(logTag, "No need to capture sign.");
                }
            }
        } else {
            Log.d(logTag, "Place is Null OR Place doesNot contain any job");
        }
        Log.i(logTag, "checkJobToStopPlace method ends with returning value is:" + count);
        return count;
    }

    /**
     * check place lavel signature is required or not
     *
     * @return boolean
     */
    private boolean checkPlaceSignature(Place place) {
        String pod;
        boolean areRequiredSignPresent = true;
        Log.i(logTag, "checkForPlaceSignature method starts");
        // getComment() must not be null, or contains() throws.
        pod = place.getComment();

        if (pod.contains("PROP:SRQ")) {
            Log.i(logTag, "signatures are mandetory for Place");
            // The place signature counts as missing only when all three hold: no order number, a
            // signature answer other than NO, and mounted external storage. Otherwise the place
            // passes.
            if (place.getOrderNumber() == null && place.getSignatureMode() != SignatureCaptureActivity.Answer.NO && Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // is there
                // no signature
                areRequiredSignPresent = false;
            } else {
                areRequiredSignPresent = true;
            }
        } else {
            // signature is not mandetory for place
            Log.i(logTag, "checkForPlaceSignature method returning True");
            return areRequiredSignPresent;
        }
        return areRequiredSignPresent;
    }

    public boolean validateStopPlace(Place place) {

        boolean isValid = true;

        // When hasPendingProducts returns true, the signature checks are skipped and the method
        // returns true.
        if (!hasPendingProducts(place)) {
            int unsignedJobs = countUnsignedJobs(place);

            // The job count is taken first. Because of the short-circuit, checkPlaceSignature runs
            // only when no job is unsigned.
            if (unsignedJobs != 0 || !checkPlaceSignature(place)) {
                String message = "";

                // Unsigned jobs decide the message. Example: 2 unsigned jobs give the
                // Can_not_stop_place_Toast text, 2, the Signature_Required text and the Jobs_text
                // text, joined by spaces. With no unsigned job the count is left out and the
                // Places text ends the message.
                if (unsignedJobs != 0) {
                    message = getResources().getString(R.string.Can_not_stop_place_Toast)
                            + " "
                            + unsignedJobs
                            + " "
                            + getResources().getString(R.string.Signature_Required)
                            + " "
                            + getResources().getString(R.string.Jobs_text);
                } else {
                    message = getResources().getString(R.string.Can_not_stop_place_Toast)
                            + " "
                            + getResources().getString(
                            R.string.Signature_Required)
                            + " "
                            + getResources().getString(R.string.Places);
                }


                Toast.makeText(PlaceStopChecker.this, message,
                        Toast.LENGTH_LONG).show();
                isValid = false;
            }
        }

        return isValid;
    }
}
