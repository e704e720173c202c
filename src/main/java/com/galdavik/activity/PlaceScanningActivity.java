/*
 * Runs a barcode scan for one place and reports the outcome to the activity that launched it.
 * Check rules come from the PLACE_COMMENT intent extra as up to two bracketed sections, each
 * parsed into a SectionRange holding two check steps; with no rules, the scan must equal the place
 * code exactly. Camera decodes and hardware-scanner input feed the same two-stage flow: the first
 * scan is checked against the first section, and if a second section exists the next scan is
 * checked against it. firstScanValue and the extra-info strings carry data from one scan to the
 * next. Mismatches open popups, manual entry comes back through onActivityResult, and stopCapture
 * saves collected extra info on a background thread and returns the caller's ids.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.model.Place;
import com.galdavik.model.SectionRange;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Overrides the decode and hardware-scan callbacks of ScanningActivity to apply the place rules;
 * decodeResult, products, foundBarcodes, manualBarcodeIntent and touchBlocker are not declared
 * here and come from the superclass chain.
 */
public class PlaceScanningActivity extends ScanningActivity {

    /**
     * Expected scan when no rules are configured; isPlaceCode compares against it with exact,
     * case-sensitive equality.
     */
    private String placeCode;
    private final String logTag = "PlaceScanningActivity";
    /**
     * Copied from the launching intent and handed back unchanged by stopCapture in the result
     * intent; also kept across instance-state saves.
     */
    private String placeId, activityId, activityValue;
    /**
     * Defaults to 912 when the intent lacks the extra; it is only stored, saved and passed back,
     * and no check here reads it.
     */
    private int qpRenderingConst;

    /**
     * Parsed rule sections in order: position 0 drives the first scan and position 1 the second.
     * It is null when the comment has no BC1 text, and that case, like an empty list, switches
     * both scan paths to plain place-code matching.
     */
    private List<SectionRange> barcodeProperties;

    /**
     * False while the first barcode is awaited; after a first scan passes step 1 it holds the
     * result of step 2, so true means a second barcode is expected or, with only one section, that
     * capture has ended.
     */
    private boolean shouldScanSecondBarcode = false;
    /**
     * Reference value remembered from the first scan for equality checks on the second; depending
     * on the action it holds the whole scan or only a slice of it.
     */
    private String firstScanValue = null;

    /**
     * Accumulated extra-info codes and values, kept in step and joined with the ||~|| separator;
     * both stay null until the first append. Example: appending code A with value 12, then code B
     * with value 34, gives A||~||B and 12||~||34.
     */
    private String extraInfoCodes = null, extraInfoValues = null;

    /**
     * Reads the place code, the rules and the pass-through ids from the launching intent;
     * PLACE_COMMENT must be present, because parseComment2 calls contains on it directly.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        placeCode = getIntent().getStringExtra("place");
        barcodeProperties = parseComment2(getIntent().getStringExtra("PLACE_COMMENT"));

        activityId = getIntent().getStringExtra("ActivityID");
        activityValue = getIntent().getStringExtra("ActivityValue");
        qpRenderingConst = getIntent().getIntExtra("QpRenderingConst", 912);

        placeId = getIntent().getStringExtra("PlaceID");
    }

    /**
     * Fills one section from text of the form a,b,c;d,e,f. The first group sets kind, width and
     * depth, and the second sets start index, length to read and action; later groups are still
     * split and counted but are otherwise ignored. Any group without exactly three comma parts
     * throws NumberFormatException, which parseComment2 catches to drop the section. Example:
     * 0,5,1;2,4,0 gives kind 0, width 5, depth 1, start 2, length 4 and action 0.
     */
    private void parseProperties(String property, SectionRange properties) {
        String[] props = property.split(";");
        String[] parms = null;

        for (int i = 0; i < props.length; i++) {
            parms = props[i].split(",");
            if (parms == null || parms.length != 3) {
                throw new NumberFormatException();
            }

            if (i == 0) {
                properties.setKind(parms[0]);
                properties.setWidth(parms[1]);
                properties.setDepth(parms[2]);
            } else if (i == 1) {
                properties.setStartIndex(parms[0]);
                properties.setLengthToRead(parms[1]);
                properties.setAction(parms[2]);
            }
        }
    }

    /**
     * Runs one check step of a section. Step 1 takes its action code from depth and step 2 takes
     * it from action. Code 0 matches the scan against configured text, 1 compares it with the
     * first scan, and 2 records extra info. Any other code is only logged, and the step passes
     * because isSync keeps its initial true. Example: depth 2 with index 1 sends the scan to
     * handleExtraInfoAction.
     */
    private boolean processAction(SectionRange property, String scannedValue, int index) {
        boolean isSync = true;
        int action = index == 1 ? property.getDepth() : property.getAction();
        switch (action) {
            case 0:
                Log.d(logTag, "Action received having ''");
                if (matchesProperty(property, scannedValue, index)) {
                    isSync = true;
                } else {
                    isSync = false;
                }
                break;

            case 1:
                Log.d(logTag, "Action received having compare");
                isSync = compareBarcode(property, scannedValue, index);
                break;

            case 2:
                Log.d(logTag, "Action received having EXtraInfo");
                isSync = handleExtraInfoAction(property, scannedValue, index);
                break;

            default:
                Log.e(logTag, "Index =" + index + " And Prop.GetAction="
                        + (index == 1 ? property.getDepth() : property.getAction()));
                break;
        }
        return isSync;
    }

    /**
     * Handles action code 1. For step 1 the section name selects the mode; for step 2 the action
     * value does. Mode 1 checks a slice against the first scan, and mode 2 records a slice as the
     * first scan. Step 1 slices with kind and width, step 2 with start index and length to read. A
     * length of 99999 sets end to start plus the full scan length, so it only fits when start is
     * 0. Any other mode returns false.
     */
    private boolean compareBarcode(SectionRange properties, String scannedValue, int index) {
        boolean isSuccess = true;
        if (index == 1) {
            Log.d(logTag, "index = 1");
            if (properties.getSectionName() != null && properties.getSectionName().equalsIgnoreCase("1")) {
                Log.d(logTag, "Case received =1(properties.getActionValue())");
                int end = 0;
                // On the first scan, mode 1 only checks that the slice fits. Example: kind 3 and
                // width 4 on a 6-character scan give end 7, so the check fails.
                if (!shouldScanSecondBarcode) {
                    Log.d(logTag, "compare barcode with itself");
                    end = properties.getKind()
                            + (properties.getWidth() == 99999 ? scannedValue.length()
                            : properties.getWidth());

                    if (end <= scannedValue.length()) {
                        Log.d(logTag, "compare length of barcode and exiting");
                        isSuccess = true;
                    } else {
                        isSuccess = false;
                    }
                } else {
                    // On the second scan, the slice must equal the stored first-scan value,
                    // ignoring case; a slice that does not fit fails.
                    Log.d(logTag, "shouldScanSecondBarcode = " + shouldScanSecondBarcode);
                    end = properties.getKind()
                            + (properties.getWidth() == 99999 ? scannedValue.length()
                            : properties.getWidth());

                    if (end <= scannedValue.length()) {
                        Log.d(logTag, "length is proper.");
                        String barcodeValueToCompare = scannedValue.substring(
                                properties.getKind(), end);
                        Log.d(logTag, "barcodeValueToCompare="
                                + barcodeValueToCompare);
                        Log.d(logTag, "firstScanValue=" + firstScanValue);
                        if (barcodeValueToCompare.equalsIgnoreCase(firstScanValue)) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                }
            } else if (properties.getSectionName() != null && properties.getSectionName().equalsIgnoreCase("2")) {
                Log.d(logTag, "compare Barcode with second scan.");
                // Mode 2 stores the reference value on the first scan and succeeds. If the slice
                // would overrun, or the width is 99999, the whole scan is stored instead. On a
                // second scan it fails.
                if (!shouldScanSecondBarcode) {
                    if (properties.getWidth() != 99999) {
                        int end = properties.getKind()
                                + (properties.getWidth() == 99999 ? scannedValue.length()
                                : properties.getWidth());

                        if (end <= scannedValue.length()) {
                            Log.d(logTag, "length is proper.");
                            firstScanValue = scannedValue.substring(properties.getKind(), end);
                            isSuccess = true;
                        } else {
                            firstScanValue = scannedValue;
                            isSuccess = true;
                        }
                    } else {
                        isSuccess = true;
                        firstScanValue = scannedValue;
                    }
                } else {
                    Log.d(logTag, "This is not the valid case");
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        } else {
            Log.d(logTag, "index = 2");
            if (properties.getActionValue() != null && properties.getActionValue().equalsIgnoreCase("1")) {
                Log.d(logTag, "Case received =1");
                // In mode 1, step 2 compares only on the second scan; on the first scan it passes
                // without reading the value.
                if (shouldScanSecondBarcode) {
                    int end = properties.getStartIndex()
                            + (properties.getLengthToRead() == 99999 ? scannedValue.length()
                            : properties.getLengthToRead());
                    if (end <= scannedValue.length()) {
                        Log.d(logTag, "length is proper.");
                        String barcodeValueToCompare = scannedValue.substring(
                                properties.getStartIndex(), end);
                        Log.d(logTag, "barcodeValueToCompare="
                                + barcodeValueToCompare);
                        Log.d(logTag, "firstScanValue=" + firstScanValue);
                        if (barcodeValueToCompare.equalsIgnoreCase(firstScanValue)) {
                            isSuccess = true;
                        } else {
                            isSuccess = false;
                        }
                    } else {
                        isSuccess = false;
                    }
                } else {
                    isSuccess = true;
                }
            } else if (properties.getActionValue() != null && properties.getActionValue().equalsIgnoreCase("2")) {
                Log.d(logTag, "compare Barcode with second scan.");
                // As with step 1 in mode 2, the slice becomes the reference, or the whole scan if
                // the slice does not fit; the overrun branch leaves isSuccess at its initial true.
                if (!shouldScanSecondBarcode) {
                    if (properties.getLengthToRead() != 99999) {
                        int end = properties.getStartIndex()
                                + (properties.getLengthToRead() == 99999 ? scannedValue.length()
                                : properties.getLengthToRead());

                        if (end <= scannedValue.length()) {
                            Log.d(logTag, "length is proper.");
                            firstScanValue = scannedValue.substring(
                                    properties.getStartIndex(), end);
                            isSuccess = true;
                        } else {
                            firstScanValue = scannedValue;
                        }
                    } else {
                        firstScanValue = scannedValue;
                        isSuccess = true;
                    }
                } else {
                    isSuccess = false;
                }
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Builds the rule list from the first [BC1:...] and [BC2:...] tags in the comment. Group 1 is
     * the text between the colon and the next closing bracket and is kept as the section label.
     * BC2 is examined only when BC1 text appears. A section that fails to parse is logged and left
     * out, so the list may be empty, or may hold only the BC2 section at position 0. Example:
     * [BC1:0,5,1;2,4,0] yields one section.
     */
    private List<SectionRange> parseComment2(String comment) {
        List<SectionRange> properties = null;
        Pattern pattern = null;
        Matcher matcher = null;
        if (comment.contains("BC1:")) {
            Log.d(logTag, "Comment has poperty BC1");
            properties = new ArrayList<SectionRange>();
            pattern = Pattern.compile("\\[BC1:(.*?)\\]");
            matcher = pattern.matcher(comment);
            if (matcher.find()) {
                SectionRange sectionRange = new SectionRange();
                sectionRange.setLabel(matcher.group(1));
                try {
                    parseProperties(matcher.group(1), sectionRange);
                    properties.add(sectionRange);
                } catch (NumberFormatException e) {
                    sectionRange.setValid(false);
                    Log.e(logTag, "Barcode Property is not valid");
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                            "PlaceScanningActivity",
                            "parseComment(String comment)",
                            e.getMessage());
                }
            }
            if (comment.contains("BC2:")) {
                Log.d(logTag, "Comment has poperty BC2");
                pattern = Pattern.compile("\\[BC2:(.*?)\\]");
                matcher = pattern.matcher(comment);
                if (matcher.find()) {
                    SectionRange sectionRange2 = new SectionRange();
                    sectionRange2.setLabel(matcher.group(1));
                    try {
                        parseProperties(matcher.group(1), sectionRange2);
                        properties.add(sectionRange2);
                    } catch (NumberFormatException e) {
                        Log.e(logTag, "Barcode Property is not valid");
                        sectionRange2.setValid(false);
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                "PlaceScanningActivity",
                                "parseComment(String comment)",
                                e.getMessage());
                    }
                }
            }
        } else {
            Log.d(logTag, "Barcode does not have property BC1");
        }
        return properties;
    }

    /**
     * Handles action code 2: it cuts a value from the scan and appends it, with a code, to
     * extraInfoCodes and extraInfoValues. Step 1 slices with kind and width and uses the section
     * name as code; step 2 slices with start index and length to read and uses the action value as
     * code. Every path that appends returns true, and every false return leaves the accumulated
     * strings untouched. The callers' snapshot therefore only has to undo appends from an earlier
     * step that passed.
     */
    private boolean handleExtraInfoAction(SectionRange property, String scannedValue,
                                          int index) {
        String extraInfoCode, extraInfoValue = null;
        int end = 0;
        boolean isSuccess = true;
        Log.e(logTag, "inside handleExtraInfoAction\n index=" + index + "\nbarcode="
                + scannedValue + "\nproperties=" + property.toString());
        if (index == 1) {
            Log.e(logTag, "index is 1");
            end = property.getKind()
                    + (property.getWidth() == 99999 ? scannedValue.length() : property.getWidth());
            if (end <= scannedValue.length()) {
                Log.e(logTag, "end <= barcode.length()");
                Log.e(logTag, "end =" + end + "\nbarcode.length()="
                        + scannedValue.length());
                extraInfoValue = scannedValue.substring(property.getKind(), end);
                Log.e(logTag, "extraInfoValue=" + extraInfoValue);
                // On the second scan, the first section's settings decide. Depth 1 with action -1
                // requires the slice to equal firstScanValue before appending; depth 0 or 2
                // appends without comparing; anything else fails.
                if (shouldScanSecondBarcode) {
                    Log.e(logTag, "shouldScanSecondBarcode=" + shouldScanSecondBarcode);
                    if (barcodeProperties.get(0).getDepth() == 1
                            && barcodeProperties.get(0).getAction() == -1) {
                        Log.e(logTag, "bcProperties.get(0).getAction()="
                                + barcodeProperties.get(0).getDepth()
                                + "/nbcProperties.get(0)\n              .getSecAction() ="
                                + barcodeProperties.get(0).getAction());
                        if (extraInfoValue.equalsIgnoreCase(firstScanValue)) {
                            Log.e(logTag, "firstScanValue=" + firstScanValue);
                            Log.e(logTag, "inside if extraInfoValue.equalsIgnoreCase(firstScanValue)="
                                    + extraInfoValue.equalsIgnoreCase(firstScanValue));
                            extraInfoCode = property.getSectionName();
                            Log.e(logTag, "extraInfoCode=" + extraInfoCode
                                    + "\nextraInfoValue=" + extraInfoValue);
                            if (extraInfoCodes == null && extraInfoValues == null) {
                                extraInfoCodes = extraInfoCode;
                                extraInfoValues = extraInfoValue;
                            } else {
                                extraInfoCodes = extraInfoCodes + "||~||" + extraInfoCode;
                                extraInfoValues = extraInfoValues + "||~||"
                                        + extraInfoValue;
                            }
                            Log.e(logTag, "before extraCode=" + extraInfoCodes + "\n extraValue="
                                    + extraInfoValues);
                        } else {
                            isSuccess = false;
                        }
                    } else if (barcodeProperties.get(0).getDepth() == 0
                            || barcodeProperties.get(0).getDepth() == 2) {
                        Log.e(logTag, "inside else if bcProperties.get(0).getAction()="
                                + barcodeProperties.get(0).getDepth());
                        extraInfoCode = property.getSectionName();
                        Log.e(logTag, "extraInfoCode=" + extraInfoCode
                                + "\nextraInfoValue=" + extraInfoValue);
                        if (extraInfoCodes == null && extraInfoValues == null) {
                            extraInfoCodes = extraInfoCode;
                            extraInfoValues = extraInfoValue;
                        } else {
                            extraInfoCodes = extraInfoCodes + "||~||" + extraInfoCode;
                            extraInfoValues = extraInfoValues + "||~||"
                                    + extraInfoValue;
                        }
                        Log.e(logTag, "before extraCode=" + extraInfoCodes
                                + "\n extraValue=" + extraInfoValues);
                    } else {
                        isSuccess = false;
                    }
                } else {
                    // On the first scan, the slice becomes firstScanValue for a later comparison
                    // and is then appended.
                    Log.e(logTag, "inside else of shouldScanSecondBarcode flag");
                    firstScanValue = extraInfoValue;
                    Log.e(logTag, "firstScanValue=" + firstScanValue);
                    extraInfoCode = property.getSectionName();
                    Log.e(logTag, "extraInfoCode=" + extraInfoCode + "\nextraInfoValue="
                            + extraInfoValue);
                    if (extraInfoCodes == null && extraInfoValues == null) {
                        extraInfoCodes = extraInfoCode;
                        extraInfoValues = extraInfoValue;
                    } else {
                        extraInfoCodes = extraInfoCodes + "||~||" + extraInfoCode;
                        extraInfoValues = extraInfoValues + "||~||"
                                + extraInfoValue;
                    }
                    Log.e(logTag, "before extraCode=" + extraInfoCodes + "\n extraValue="
                            + extraInfoValues);
                }
            } else {
                isSuccess = false;
            }
        } else {
            // Step 2 does not look at shouldScanSecondBarcode, so it appends on either scan.
            Log.e(logTag, "inside else of end <= barcode.length()");
            end = property.getStartIndex()
                    + (property.getLengthToRead() == 99999 ? scannedValue.length() : property.getLengthToRead());
            Log.e(logTag, "end =" + end + "\nbarcode.length()=" + scannedValue.length()
                    + "\nproperties.getSecStartIndex()" + property.getStartIndex()
                    + "\nproperties.getSecLenghtToRead()=" + property.getLengthToRead());
            if (end <= scannedValue.length()) {
                Log.e(logTag, "end <= barcode.length()");
                extraInfoValue = scannedValue.substring(property.getStartIndex(), end);
                extraInfoCode = property.getActionValue();
                Log.e(logTag, "before extraInfoCode=" + extraInfoCode + "\nextraInfoValue="
                        + extraInfoValue);
                if (extraInfoCodes == null && extraInfoValues == null) {
                    extraInfoCodes = extraInfoCode;
                    extraInfoValues = extraInfoValue;
                } else {
                    extraInfoCodes = extraInfoCodes + "||~||" + extraInfoCode;
                    extraInfoValues = extraInfoValues + "||~||" + extraInfoValue;
                }
                Log.e(logTag, "before extraCode=" + extraInfoCodes + "\n extraValue="
                        + extraInfoValues);
            } else {
                // With length 99999 and a start index above 0, end overruns the scan, so this
                // branch reads from the start index to the end instead. Example: start 2 on ABCDE
                // gives end 7, which fails above, and this branch then takes CDE.
                if (property.getLengthToRead() == 99999) {
                    Log.e(logTag, "handling special case properties.getSecLenghtToRead() "
                            + property.getLengthToRead());
                    end = scannedValue.length();
                    extraInfoValue = scannedValue.substring(property.getStartIndex(), end);
                    extraInfoCode = property.getActionValue();
                    Log.e(logTag, "before extraInfoCode=" + extraInfoCode + "\nextraInfoValue="
                            + extraInfoValue);
                    if (extraInfoCodes == null && extraInfoValues == null) {
                        extraInfoCodes = extraInfoCode;
                        extraInfoValues = extraInfoValue;
                    } else {
                        extraInfoCodes = extraInfoCodes + "||~||" + extraInfoCode;
                        extraInfoValues = extraInfoValues + "||~||" + extraInfoValue;
                    }
                    Log.e(logTag, "before extraCode=" + extraInfoCodes + "\n extraValue="
                            + extraInfoValues);
                } else {
                    isSuccess = false;
                }
            }
        }
        Log.e(logTag, "final isSuccess=" + isSuccess);
        return isSuccess;
    }

    /**
     * Writes the joined codes to the place's source reference and the joined values to its
     * destination. This runs on a new thread, so the database work stays off the calling thread;
     * the place is looked up by the launching intent's PlaceID extra.
     */
    private void saveExtraInfo(final String extraInfoValue, final String extraInfoCode) {
        Thread saveExtraInfoThread = new Thread() {

            @Override
            public void run() {
                Place place = null;
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
                place = dbHelper.getPlace2(getIntent().getStringExtra("PlaceID"));
                Log.d(logTag, "Code for Extra INfo:" + extraInfoCode);
                Log.d(logTag, "Value for Extra INfo:" + extraInfoValue + " For PlaceID"
                        + place.getPlaceId());
                place.setSourceReference(extraInfoCode);
                place.setDestination(extraInfoValue);
                dbHelper.updatePlace(place);
                super.run();
            }

        };
        saveExtraInfoThread.start();
    }

    // Checks whether the scanned value is the expected place code
    private boolean isPlaceCode(String scannedValue) {
        // The match is exact and case-sensitive, unlike the section checks in this class, which
        // ignore case.
        return (scannedValue.equals(placeCode));
    }

    /**
     * Stores the reason as the place's remark on a background thread, loading and updating the
     * place by the intent's PlaceID extra.
     */
    private void saveBarcodeReason(final String barcodeReason) {
        Thread barcodeReasonThread = new Thread() {
            public void run() {
                DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());

                Place place = dbHelper.getPlace2(getIntent().getStringExtra("PlaceID"));
                place.setRemark(barcodeReason);
                dbHelper.updatePlace(place);
                super.run();
            }

        };
        barcodeReasonThread.start();
    }

    /**
     * Opens NewBarcodePopUp with the rejected value under request code 1, whose result
     * onActivityResult handles. Camera scans wait 2 seconds first, and hardware-scanner values do
     * not; an interrupted sleep is logged and the popup still opens.
     */
    private void launchBarcodePopUp(final boolean receivedFromPidion,
                                    final String scannedValue) {
        Thread launchBarcodePopUpThread = new Thread() {
            public void run() {

                try {
                    if (!receivedFromPidion) {
                        sleep(2000L);
                    }
                } catch (InterruptedException e) {
                    Log.e("ScanningActivity", Log.getStackTraceString(e));
                    LogUtility
                            .writeLogToFile(
                                    LogUtility.LogType.EXCEPTION,
                                    "PlaceScanningActivity",
                                    "performActionOnScannedBarcode(final boolean isPidion,final String barcodeValue) ",
                                    e.getMessage());
                }
                Intent intent = new Intent(PlaceScanningActivity
                        .this, NewBarcodePopUp.class);
                intent.putExtra("place", scannedValue);
                PlaceScanningActivity.this
                        .startActivityForResult(intent, 1);
            }
        };
        launchBarcodePopUpThread.start();
    }

    /**
     * Ends a successful capture. It saves extra info only when both strings are set, and
     * onActivityResult clears the codes to skip this. It then returns OK with the pass-through ids
     * and finishes. The save thread starts before finish and keeps running after it.
     */
    private void stopCapture() {
        if (extraInfoCodes != null && extraInfoValues != null) {
            saveExtraInfo(extraInfoValues, extraInfoCodes);
        }
        Intent resultIntent = new Intent();
        resultIntent.putExtra("PlaceID", placeId);
        resultIntent.putExtra("ActivityID", activityId);
        resultIntent.putExtra("ActivityValue", activityValue);
        resultIntent.putExtra("QpRenderingConst", qpRenderingConst);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Camera decode path. With rules, the first scan must pass both steps of section 0 and the
     * second scan both steps of section 1; with only one section, passing section 0 ends capture
     * at once. A failed step sets the stage flag to false on the first scan and leaves it true on
     * the second, so the same stage is retried. Without rules, the text must equal placeCode,
     * otherwise the mismatch popup opens.
     */
    @Override
    public void handleDecode2(Result rawResult, Bitmap barcode) {
        super.handleDecode2(rawResult, barcode);

        drawResultPoints(barcode, rawResult);

        handleDecodeInternally2(rawResult, decodeResult, barcode);
        Log.d("ScanningActivity", "barcode found=" + decodeResult.getDisplayContents());
        if (!(barcodeProperties == null || barcodeProperties.isEmpty())) {
            // Snapshot of the extra info, so appends from a step that passed can be undone when a
            // later step of the same scan fails.
            String prevCodes = extraInfoCodes, prevValues = extraInfoValues;
            if (!shouldScanSecondBarcode) {

                if (barcodeProperties.get(0).isValid()) {
                    // Step 2 runs only after step 1 passes, and its result becomes the stage flag.
                    if (processAction(barcodeProperties.get(0), decodeResult.getDisplayContents().toString(), 1)) {
                        shouldScanSecondBarcode = processAction(barcodeProperties.get(0), decodeResult.getDisplayContents().toString(), 2);
                        if (shouldScanSecondBarcode) {
                            if (barcodeProperties.size() == 1) {
                                stopCapture();

                            } else {
                                // With a second section pending, the user is prompted and the next
                                // decode is checked against section 1.
                                showToast(getResources().getString(R.string.scan_second_barcode_text));
                            }
                        } else {
                            shouldScanSecondBarcode = false; // (because if we have to scan again the barcode for first time)
                            extraInfoCodes = prevCodes; extraInfoValues = prevValues;
                            showToast(getResources().getString(R.string.scan_valid_barcode));
                        }
                    } else {
                        shouldScanSecondBarcode = false;
                        showToast(getResources().getString(R.string.scan_valid_barcode));
                    }
                } else {
                    Log.i(logTag, "Barcode is not a valid");
                    showToast(getResources().getString(
                            R.string.invalid_barcode_text));
                }
            } else {
                if (barcodeProperties.get(1).isValid()) {
                    // The && short-circuits, so step 2 of the second section runs only when its
                    // step 1 passed.
                    if (processAction(barcodeProperties.get(1), decodeResult.getDisplayContents().toString(), 1)
                            && processAction(barcodeProperties.get(1), decodeResult.getDisplayContents().toString(), 2)) {

                        stopCapture();

                    } else {
                        extraInfoCodes = prevCodes; extraInfoValues = prevValues;
                        showToast(getResources().getString(R.string.scan_valid_barcode));
                    }

                } else {
                    Log.i(logTag, "Barcode is not a valid");
                    showToast(getResources().getString(R.string.invalid_barcode_text));
                }
            }
        } else {

            if (!isPlaceCode(decodeResult.getDisplayContents().toString())) {
                Log.d(logTag, "Barcode NOT scanned successfuly..!!");

                launchBarcodePopUp(false, decodeResult.getDisplayContents().toString());

            } else {
                Log.d(logTag, "Barcode scanned successfuly for Place..!!");
                stopCapture();
            }
        }

        // Runs after every outcome, even after stopCapture has finished the activity. It waits 2
        // seconds off the UI thread, then restarts the preview on the UI thread with a further 500
        // ms delay.
        Thread launchBarcodePopUpThread = new Thread() {
            public void run() {
                try {
                    sleep(2000L);

                } catch (InterruptedException e) {
                    Log.e("PlaceScanningActivity", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                            "PlaceScanningActivity",
                            "handleDecode(Result rawResult, Bitmap barcode) ",
                            e.getMessage());
                }

                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        restartPreviewDelayed(500L);
                    }
                });
            }
        };
        launchBarcodePopUpThread.start();
    }

    /**
     * Handles action code 0 by matching a slice against configured text, ignoring case. In step 1,
     * a fixed width requires the section name to contain the slice, and width 99999 requires the
     * slice to equal it; a first-scan match stores the whole scan, not the slice, as
     * firstScanValue. Step 2 tests the action value the same way and also requires the slice to
     * equal the action value on the first scan, or firstScanValue on the second. Example: slice AB
     * with action value ABC passes containment but fails equality on the first scan.
     */
    public boolean matchesProperty(SectionRange properties, String scannedValue, int index) {
        if (index == 1) {
            // a length of 99999 means read up to the end of the barcode
            int end = properties.getKind()
                    + (properties.getWidth() == 99999 ? scannedValue.length() : properties.getWidth());
            // A slice that would run past the end makes the match fail instead of throwing.
            if (end <= scannedValue.length()) {
                String barcodeValueToCompare = scannedValue
                        .substring(properties.getKind(), end);
                if (properties.getWidth() != 99999) {
                    if (properties.getSectionName().toLowerCase()
                            .contains(barcodeValueToCompare.toLowerCase())) {
                        if (!shouldScanSecondBarcode) {
                            firstScanValue = scannedValue;
                        }

                        return true;
                    }
                } else if (barcodeValueToCompare
                        .equalsIgnoreCase(properties.getSectionName())) {
                    if (!shouldScanSecondBarcode) {
                        firstScanValue = scannedValue;
                    }

                    return true;
                }
            }
        } else {
            int end = properties.getStartIndex()
                    + (properties.getLengthToRead() == 99999 ? scannedValue.length() : properties.getLengthToRead());
            if (end <= scannedValue.length()) {
                String barcodeValueToCompare = scannedValue
                        .substring(properties.getStartIndex(), end);
                String valueToCompareWith = "";
                // On the second scan with a fixed length, the slice must both appear in the action
                // value and equal firstScanValue.
                if (properties.getLengthToRead() != 99999) {
                    if (properties.getActionValue().toLowerCase()
                            .contains(barcodeValueToCompare.toLowerCase())) {
                        if (!shouldScanSecondBarcode) {
                            valueToCompareWith = properties.getActionValue();
                        } else {
                            valueToCompareWith = firstScanValue;
                        }

                    } else {
                        return false;
                    }
                } else {
                    if (!shouldScanSecondBarcode) {
                        valueToCompareWith = properties.getActionValue();
                    } else {
                        valueToCompareWith = firstScanValue;
                    }
                }

                if (barcodeValueToCompare.equalsIgnoreCase(valueToCompareWith)) {

                    return true;
                }

            }
        }
        return false;
    }

    /**
     * Rebinds the manual-entry button to this activity's onClick each time the language is
     * applied, which onResume does on every resume.
     */
    @Override
    protected void applyLanguage() {
        super.applyLanguage();

        ((ImageView) findViewById(R.id.button_manual_barcode)).setOnClickListener(this);
    }


    /**
     * Shows a long toast from any thread. It also clears the scanner input field and resets its
     * touch listener, so each prompt leaves the field empty for the next scan.
     */
    @Override
    public void showToast(final String msg) {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Context context = getApplicationContext();
                int duration = Toast.LENGTH_LONG;
                Toast toast = Toast.makeText(context,
                        msg,
                        duration);
                toast.show();

                EditText pidion_barcode_scanned = (EditText) findViewById(R.id.pidion_barcode_scanned);
                pidion_barcode_scanned.setText("");
                pidion_barcode_scanned.setOnTouchListener(touchBlocker);
            }
        });
    }


    /**
     * Hardware-scanner path, mirroring handleDecode2 on the value that findValueInList returns for
     * the scan; that value also goes to the superclass call. It differs in three ways: it shows
     * the secondScanText view instead of a toast when a second barcode is needed, it opens the
     * mismatch popup without delay, and at the end it clears the scanner timers on the UI thread
     * instead of restarting the preview.
     */
    @Override
    public void handlePidionScan2(String scannedValue) {
        String itemId = findValueInList(products, scannedValue);
        super.handlePidionScan2(itemId);
        if (!(barcodeProperties == null || barcodeProperties.isEmpty())) {
            // Same rollback snapshot as in handleDecode2, restored when step 2 or the second
            // section fails.
            String prevCodes = extraInfoCodes, prevValues = extraInfoValues;
            if (!shouldScanSecondBarcode) {

                if (barcodeProperties.get(0).isValid()) {
                    if (processAction(barcodeProperties.get(0), itemId, 1)) {
                        shouldScanSecondBarcode = processAction(barcodeProperties.get(0), itemId,
                                2);
                        if (shouldScanSecondBarcode) {
                            if (barcodeProperties.size() == 1) {
                                stopCapture();
                            } else {

                                runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        TextView txtSecondScanText = (TextView) findViewById(R.id.secondScanText);
                                        txtSecondScanText.setVisibility(View.VISIBLE);
                                        EditText pidion_barcode_scanned = (EditText) findViewById(R.id.pidion_barcode_scanned);
                                        pidion_barcode_scanned.setText("");
                                        pidion_barcode_scanned.setOnTouchListener(touchBlocker);
                                    }
                                });
                            }
                        } else {
                            shouldScanSecondBarcode = false; // because if we have to scan again the barcode for the first time
                            extraInfoCodes = prevCodes; extraInfoValues = prevValues;
                            showToast(getResources().getString(R.string.scan_valid_barcode));
                        }
                    } else {
                        shouldScanSecondBarcode = false;
                        showToast(getResources().getString(
                                R.string.scan_valid_barcode));
                    }
                } else {
                    Log.i(logTag, "Barcode is not a valid");
                    showToast(getResources().getString(
                            R.string.invalid_barcode_text));
                }
            } else {

                if (barcodeProperties.get(1).isValid()) {
                    if (processAction(barcodeProperties.get(1), itemId, 1)
                            && processAction(barcodeProperties.get(1), itemId, 2)) {
                        stopCapture();
                    } else {
                        extraInfoCodes = prevCodes; extraInfoValues = prevValues;
                        showToast(getResources().getString(
                                R.string.scan_valid_barcode));
                    }
                } else {
                    Log.i(logTag, "Barcode is not a valid");
                    showToast(getResources().getString(
                            R.string.invalid_barcode_text));
                }

            }

        } else {

            if (!itemId.equals(placeCode)) {
                launchBarcodePopUp(true, itemId);

            } else {
                stopCapture();
            }
        }

        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                removePidionTimers2();
            }
        });
    }

    /**
     * Request 1 comes from NewBarcodePopUp: OK keeps scanning, and any other result cancels the
     * whole screen. Request 112233 comes from ManualBarcodePlacePopUp and request 786 from
     * ManualBarcodePopup; each acts only on OK results carrying the expected extra, and otherwise
     * only logs or does nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 1:
                if (resultCode == RESULT_OK) {
                    Log.d(logTag, "No Need to do any action as user wants again to scan.");
                } else {
                    setResult(Activity.RESULT_CANCELED);
                    finish();
                }
                break;
            case 112233:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getStringExtra("BarcodeReason") != null) {
                        Log.e(logTag, "Barcode data is  received in data");
                        saveBarcodeReason(data.getStringExtra("BarcodeReason"));
                        // Clearing the codes makes stopCapture skip the extra-info save, so only
                        // the reason is written.
                        extraInfoCodes = null;
                        stopCapture();
                    } else {
                        Log.e(logTag, "Barcode data is not received in data");
                    }
                }
                break;
            case 786:
                if (resultCode == RESULT_OK) {
                    if (data != null && data.getStringExtra("BarcodeValue") != null) {
                        // A manual value that is not the place code reopens the mismatch popup,
                        // with no delay when Utility.isScannerDevice reports true. A match saves
                        // the returned reason and ends capture.
                        if (!isPlaceCode(data.getStringExtra("BarcodeValue"))) {
                            launchBarcodePopUp(Utility.isScannerDevice(getApplicationContext()),
                                    data.getStringExtra("BarcodeValue"));
                        } else {
                            saveBarcodeReason(data.getStringExtra("BarcodeReason"));
                            stopCapture();
                        }
                    } else {
                        Log.d("PlaceScanningActivity", "Barcode data is not received in data");
                    }
                }
                break;
        }

    }

    /**
     * Reports RESULT_CANCELED to the caller before finishing, whatever the scans so far have
     * collected.
     */
    @Override
    public void onBackPressed() {

        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    /**
     * Without rules, the manual button opens ManualBarcodePopup with the barcodes found so far
     * (request 786). With rules, it opens ManualBarcodePlacePopUp with the products, the parsed
     * rule sections and the place and trip ids (request 112233). The casts require both lists to
     * be ArrayLists of Parcelable items; barcodeProperties is an ArrayList whenever it is
     * non-null, since parseComment2 builds one.
     */
    @Override
    public void onClick(View btn) {
        switch (btn.getId()) {
            case R.id.button_manual_barcode:
                // If there was no data associated with barcode then directly give a choice to user to search for the valid barcode
                if (barcodeProperties == null || barcodeProperties.isEmpty()) {
                    manualBarcodeIntent = new Intent(
                            this, ManualBarcodePopup.class);
                    manualBarcodeIntent.putParcelableArrayListExtra("FOUND_BARCODES", foundBarcodes);
                    this.startActivityForResult(manualBarcodeIntent, 786);
                } else {

                    Intent manualBarcodePlacePopup2 = new Intent(this, ManualBarcodePlacePopUp.class);

                    manualBarcodePlacePopup2.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<? extends Parcelable>) products);

                    manualBarcodePlacePopup2.putParcelableArrayListExtra("BARCODE_PROPERTY", (ArrayList<? extends Parcelable>) barcodeProperties);

                    manualBarcodePlacePopup2.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
                    manualBarcodePlacePopup2.putExtra("TripID", getIntent().getStringExtra("TripID"));

                    startActivityForResult(manualBarcodePlacePopup2, 112233);

                }
                break;
            default:
                // the flash button is handled by ScanningActivity
                super.onClick(btn);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        applyLanguage();
    }

    // ******************************* SAVE INSTANCE STATE METHODS ********************************

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only the four pass-through values are restored. placeCode and the rules are read again
        // from the intent in onCreate, while scan progress and collected extra info start empty in
        // a recreated activity.
        qpRenderingConst = savedInstanceState.getInt("QpRenderingConst");
        placeId = savedInstanceState.getString("PlaceID");
        activityId = savedInstanceState.getString("ActivityID");
        activityValue = savedInstanceState.getString("ActivityValue");
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves the same four values that onRestoreInstanceState reads back, under the same keys as
     * the intent extras.
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("PlaceID", placeId);
        savedInstanceState.putString("ActivityID", activityId);
        savedInstanceState.putString("ActivityValue", activityValue);
        savedInstanceState.putInt("QpRenderingConst", qpRenderingConst);
        super.onSaveInstanceState(savedInstanceState);
    }

}
