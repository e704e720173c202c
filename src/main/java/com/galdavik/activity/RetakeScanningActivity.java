/*
 * Creates new retakes for a place from scanned barcodes, using the scanning base class for device,
 * camera and manual input. onCreate reads the trip, the place and the existing retakes from the
 * intent. onResume adds the names of those retakes to foundBarcodes on a background thread. Each
 * new barcode is added to the found list and passed to performActionOnScannedBarcode5. That method
 * stores a new retake with a fresh UUID, plus an optional comment, and opens PalletsActivity for
 * it.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ChangeType;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.ItemStatusBean;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Place;
import com.galdavik.model.Retake;
import com.galdavik.utility.LogUtility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RetakeScanningActivity extends ScanningActivity {

    private final String tag = "RetakeScanningActivity";

    private String tripId;

    private String placeId;

    private List<Retake> retakes;

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        tripId = getIntent().getStringExtra("TripID");
        placeId = getIntent().getStringExtra("PlaceID");
        // The list sent by RetakeListActivity; it may be null, and stopCapture checks for that.
        retakes = getIntent().getParcelableArrayListExtra("LIST_OF_RETAKES");

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 786 with RESULT_OK and a BarcodeValue extra count as
        // manual entries. Every result still goes to the base class afterwards.
        if (requestCode == 786) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null && data.getStringExtra("BarcodeValue") != null) {
                    handleManualScan(data.getStringExtra("BarcodeValue").toString(), data.getStringExtra("BarcodeReason").toString());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    /**
     * A manual barcode is added to the found list as SCANNED, but the retake itself is stored with
     * MANUAL status. The reason text becomes the retake's comment.
     */
    private void handleManualScan(String barCode, String reason) {
        addToFoundBarcodeList(ScanStatus.SCANNED, barCode);
        performActionOnScannedBarcode5(false, barCode, reason,ScanStatus.MANUAL);
    }

    /**
     * Called when a barcode is received from the device scanner
     */
    @Override
    public void handlePidionScan2(final String barCodeFound) {
        // The raw value is passed through findValueInList against products, and the returned value
        // is used for the duplicate check and the stored retake. A duplicate shows a toast and
        // calls removePidionTimers2 on the UI thread.
        final String barCode = findValueInList(products, barCodeFound);
        super.handlePidionScan2(barCode);
        if (!isAlreadyFound(barCode)) {

            Log.d(tag, "barcode found=" + barCode);
            addToFoundBarcodeList(ScanStatus.SCANNED, barCode);
            performActionOnScannedBarcode5(true, barCode, null,ScanStatus.SCANNED);
        }
        else {
            runOnUiThread(new Runnable() {
                public void run() {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
                    removePidionTimers2();
                }
            });

        }
    }

    @Override
    public void handleDecode2(com.google.zxing.Result rawResult, Bitmap thumbnail) {
        super.handleDecode2(rawResult, thumbnail);
        // When the decoded result was already found, the preview restarts after 500 ms. Otherwise
        // the result is drawn, beeps and creates a retake named with its display contents.
        if (isCurrentResultFound()) {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
            restartPreviewDelayed(500L);
        }
        else {
            drawResultPoints(thumbnail, rawResult);
            handleDecodeInternally2(rawResult, decodeResult, thumbnail);
            Log.d(tag, "barcode found=" + decodeResult.getDisplayContents());
            beepManager.playFeedback(true);
            // barcode read by the camera
            addToFoundBarcodeList(ScanStatus.SCANNED, decodeResult.getDisplayContents().toString());
            performActionOnScannedBarcode5(false, decodeResult.getDisplayContents().toString(), null,ScanStatus.SCANNED);

        }
    }

    /**
     * Camera and manual scans wait 2000 ms on this background thread before saving, while
     * device-scanner scans (isPidion) proceed at once. An interrupt is logged and does not stop
     * the save. The new retake's UUID is shared by the stored retake, its comment and the
     * PalletsActivity extras.
     */
    private void performActionOnScannedBarcode5(final boolean isPidion, final String barcode, final String nullMessage,final ScanStatus status) {

        new Thread() {
            public void run() {
                try {
                    if (!isPidion) {
                        sleep(2000);
                    }

                }
                catch (InterruptedException e) {
                    Log.e(tag, Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag, " performActionOnScannedBarcode(final boolean isPidion,final String barcode,final String reason,final ScannedStatus status) ", e.getMessage());
                }

                // new Retake id
                String id = UUID.randomUUID().toString();
                saveRetake(barcode, id,status);
                if (nullMessage != null) {
                    saveComment(nullMessage, id);
                }
                
                Intent intent = new Intent(RetakeScanningActivity.this, PalletsActivity.class);
                intent.putExtra("RetakeStringExtra", "RetakeStringExtra");
                intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
                intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
                intent.putExtra("entityID", id);
                intent.putExtra("entityParentID", placeId);
                intent.putExtra("NEW_BARCODE", barcode);
                startActivity(intent);
            }
        }.start();

    }

    /**
     * Stores the comment as one extra-info item of COMMENT type with priority 2 and INSERT change
     * type. It is keyed by the retake id, with the place as parent.
     */
    private void saveComment(final String comment, final String id) {
        new Thread() {
            public void run() {
                DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                List<NamedItem> extraInfoList = new ArrayList<NamedItem>();

                NamedItem extraInfo = new NamedItem();
                extraInfo.setPriority(2);
                extraInfo.setName(comment);
                extraInfo.setDrop(ChangeType.INSERT);
                extraInfoList.add(extraInfo);
                helper.insertSendExtraInfo(extraInfoList, id, SendItemType.COMMENT.toString(), placeId);
                super.run();
            }
        }.start();
    }

    /**
     * The barcode becomes the retake name, cut to at most 50 characters; for example, a
     * 60-character value keeps only its first 50. The retake is marked NEW and wrapped in an
     * EXISTING place with null product and signature lists. The place is then applied under the
     * trip id.
     */
    private void saveRetake(final String retakeName, final String id,final ScanStatus status) {
        new Thread() {
            public void run() {
                Retake retake = new Retake();
                retake.setRetakeId(id);
                retake.setRetakeName(retakeName.length() > 50 ? retakeName.substring(0, 50) : retakeName);
                retake.setItemStatus(ItemFilter.NEW.toString());
                retake.setRetakeScanStatus(status);
                DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
                Place place = new Place();
                place.setPlaceId(placeId);
                List<Retake> retakeList = new ArrayList<Retake>();
                retakeList.add(retake);
                place.setProducts(retakeList);
                place.setItemStatus(ItemFilter.EXISTING.toString());
                place.setPlaceProductsList(null);
                place.setSignatureList(null);
                List<Place> placelist = new ArrayList<Place>();
                placelist.add(place);
                helper.applyPlaceList(tripId, placelist);
            }
        }.start();
    }

    /**
     * Marks the existing retakes of the place as already scanned barcodes.
     */
    private void stopCapture() {

        // Each existing retake name is added as a SCANNED ItemStatusBean unless foundBarcodes
        // already contains an equal one, so resuming again adds no duplicates.
        new Thread() {
            public void run() {
                if (retakes != null && !retakes.isEmpty()) {
                    for (Retake retake : retakes) {
                        ItemStatusBean fbb = new ItemStatusBean();
                        fbb.setStatus(ScanStatus.SCANNED);
                        fbb.setReference(retake.getRetakeName());
                        if (!foundBarcodes.contains(fbb)) {
                            foundBarcodes.add(fbb);
                        }
                    }

                }
                super.run();
            }

        }.start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        stopCapture();
    }
}
