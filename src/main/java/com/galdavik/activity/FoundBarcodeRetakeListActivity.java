/*
 * Lists retake barcodes for one place and turns each new scan into a saved retake before opening
 * PalletsActivity for it. Barcodes come from the camera (handleDecode2), a hardware scanner
 * (handlePidionScan2) or manual entry (onActivityResult), and all reach
 * performActionOnScannedBarcode2. That method creates a UUID retake id, saves the retake and any
 * reason comment on worker threads, then starts PalletsActivity. Saved retakes are appended to
 * retakeBarcodes under a lock on the activity. onResume copies them into foundBarcodes through
 * stopCapture and redraws the count and list in applyLanguage.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.galdavik.adapter.BarcodeListAdapter2;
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
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/*
 * Displays the list of barcodes retake
 */

public class FoundBarcodeRetakeListActivity extends ScanningActivity {

  /**
   * Retakes received through the intent plus those saved on this screen. Worker threads guard
   * changes with a lock on the activity.
   */
  private final String tag4 = "FoundBarcodeRetakeListActivity";
  private List<Retake> retakeBarcodes;
  private Button stopScanningButton;
  private Button scanMoreButton;
  private String tripId;
  private String placeId;

  /**
   * Manual entries show as SCANNED in the found list, but the retake is stored with MANUAL status
   * and the reason is saved as a comment.
   */
  private void onManualBarcodeEntered(String barcodeValue, String barcodeReason) {
    addToFoundBarcodeList(ScanStatus.SCANNED, barcodeValue);
    performActionOnScannedBarcode2(false, barcodeValue, barcodeReason, ScanStatus.MANUAL);
  }


  /**
   * Runs on its own thread, so it returns before the database write. The retake is wrapped in an
   * EXISTING place of the current trip with no place products or signatures, then applied through
   * applyPlaceList.
   */
  private void saveRetakeBarcode(final String barcode, final String retakeId, final ScanStatus scannedStatus) {

    new Thread() {

      @Override
      public void run() {
        // creating new retake
        Retake retake = new Retake();
        retake.setRetakeId(retakeId);
        // Names longer than 50 characters keep only their first 50, so a 60-character barcode is
        // stored truncated.
        retake.setRetakeName((barcode.length() > 50) ? barcode.substring(0, 50) : barcode); // Retake name
        retake.setItemStatus(ItemFilter.NEW.toString());
        retake.setRetakeScanStatus(scannedStatus);
        DatabaseHelper dbHelperInstance = DatabaseHelper
            .getInstance(getApplicationContext());


        Place placeObject = new Place();
        placeObject.setPlaceId(placeId);

        List<Retake> products = new ArrayList<Retake>();
        products.add(retake);
        placeObject.setProducts(products);
        placeObject.setItemStatus(ItemFilter.EXISTING.toString());
        placeObject.setPlaceProductsList(null);
        placeObject.setSignatureList(null);

        List<Place> places = new ArrayList<Place>();
        places.add(placeObject);
        dbHelperInstance.applyPlaceList(tripId, places);


        // The lock matches stopCapture, so the list is not changed while it is being copied.
        synchronized (FoundBarcodeRetakeListActivity.this) {
          if (retakeBarcodes == null) {
            retakeBarcodes = new ArrayList<Retake>();
          }
          retakeBarcodes.add(retake);
        }

      }
    }.start();
  }

  /**
   * Camera and manual paths wait 2 seconds before saving; hardware-scanner results go straight on.
   * The retake and comment writes start their own threads, so PalletsActivity may open before they
   * finish.
   */
  private void performActionOnScannedBarcode2(final boolean isPidion, final String barcode, final String reason, final ScanStatus status) {
    // new Thread that handles all operations that need to be done if a barcode has been found
    new Thread() {

      @Override
      public void run() {
        try {
          if (!isPidion)
            sleep(2000);
        } catch (InterruptedException e) {
          Log.e(tag4, Log.getStackTraceString(e));
          LogUtility.writeLogToFile(
              LogUtility.LogType.EXCEPTION,
              tag4,
              "performActionOnScannedBarcode(final boolean isPidion, final String barcode," +
                  "final String reason,final ScannedStatus status)"
              , e.getMessage()
          );
        }
        String retakeId = UUID.randomUUID().toString();
        saveRetakeBarcode(barcode, retakeId, status);
        // A comment row is written only when a reason was given, which only the manual path
        // supplies.
        if (reason != null) {
          saveComment(reason, retakeId);
        }


        Intent intent = new Intent(FoundBarcodeRetakeListActivity.this, PalletsActivity.class);
        intent.putExtra("RetakeStringExtra", "RetakeStringExtra");
        // PalletsActivity gets the new retake as a PRODUCT entity with this place as parent, plus
        // the raw barcode.
        intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));

        intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
        intent.putExtra("entityID", retakeId);
        intent.putExtra("entityParentID", placeId);
        intent.putExtra("NEW_BARCODE", barcode);

        startActivity(intent);
      }
    }.start();
  }


  /**
   * Stores the reason as one INSERT extra-info item with priority 2, typed COMMENT and linked to
   * the retake id and place.
   */
  private void saveComment(final String comment, final String retakeId) {
    new Thread() {
      @Override
      public void run() {
        DatabaseHelper dbHelperInstance = DatabaseHelper.getInstance(getApplicationContext());
        List<NamedItem> commentList = new ArrayList<NamedItem>();
        NamedItem commentNameItem = new NamedItem();
        commentNameItem.setPriority(2);
        commentNameItem.setName(comment);
        commentNameItem.setDrop(ChangeType.INSERT);
        commentList.add(commentNameItem);
        dbHelperInstance.insertSendExtraInfo(commentList, retakeId, SendItemType.COMMENT.toString(), placeId);
        super.run();
      }
    }.start();

  }


  /**
   * Copies each retake name into foundBarcodes as a SCANNED item, skipping items the list already
   * contains. Because it runs on a new thread, the copy may finish after onResume returns.
   */
  private void stopCapture() {
    new Thread() {
      public void run() {
        synchronized (FoundBarcodeRetakeListActivity.this) {
          if (retakeBarcodes != null && !retakeBarcodes.isEmpty()) {
            for (Retake retake : retakeBarcodes) {
              ItemStatusBean item = new ItemStatusBean();
              item.setStatus(ScanStatus.SCANNED);
              item.setReference(retake.getRetakeName());
              if (!foundBarcodes.contains(item)) {
                foundBarcodes.add(item);
              }
            }
          }
        }
        super.run();
      }
    }.start();
  }


  @Override
  public void handleDecode2(Result rawResult, Bitmap barcode) {
    super.handleDecode2(rawResult, barcode);
    // A result already in the found list only shows a toast and resumes the preview after 500 ms.
    // A new one is drawn, beeped and saved.
    if (isCurrentResultFound()) {
      Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
      restartPreviewDelayed(500L);// call restart preview handler after a delay
    } else {
      drawResultPoints(barcode, rawResult);
      handleDecodeInternally2(rawResult, decodeResult, barcode);
      Log.d(tag4, "barcode found=" + decodeResult.getDisplayContents());
      beepManager.playFeedback(true);
      // barcode found
      addToFoundBarcodeList(ScanStatus.SCANNED, decodeResult.getDisplayContents().toString());
      performActionOnScannedBarcode2(false, decodeResult.getDisplayContents().toString(), null, ScanStatus.SCANNED);
    }
  }


  @Override
  protected void applyLanguage() {
    super.applyLanguage();
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    ListView listView = (ListView) findViewById(R.id.BarcodeList);
    TextView txtV = (TextView) findViewById(R.id.FndCodeTitle);
    txtV.setText(R.string.FoundBarcodeLebel);

    TextView textNumberOfProductsScannedByTotalProducts = (TextView) this.findViewById(R.id.textNumberOfProductsScannedByTotalProducts);
    Typeface openSansSemiBold = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf");
    textNumberOfProductsScannedByTotalProducts.setTypeface(openSansSemiBold);

    // The counter shows how many retakes are held; three retakes give "3" and a null list gives
    // "0".
    String total = (retakeBarcodes != null ? ("" + retakeBarcodes.size()) : "0");


    textNumberOfProductsScannedByTotalProducts.setText(total);

    // The adapter is set only when there are retakes, so an empty list keeps whatever adapter the
    // view already had.
    if (retakeBarcodes != null && !retakeBarcodes.isEmpty()) {
      listView.setAdapter(new BarcodeListAdapter2(getApplicationContext(), retakeBarcodes));
    }
    // On scanner devices the scan-more button is labelled for the camera and the manual-entry
    // intent gets an orientation extra.
    if (Utility.isScannerDevice(getApplicationContext())) {
      scanMoreButton.setText(R.string.camera_Text);
      manualBarcodeIntent.putExtra("orientation", 1001);
    } else {
      scanMoreButton.setText(R.string.ScanMoreBtnText);
    }
  }

  @Override
  public void handlePidionScan2(String barcode) {
    // The raw scan is first matched against products; the matched value is used for the duplicate
    // check and saving.
    final String barcodeValue = findValueInList(products, barcode);
    super.handlePidionScan2(barcodeValue);
    final boolean isNewScanResult = !isAlreadyFound(barcodeValue);
    if (isNewScanResult) {
      // barcode found
      Log.d(tag4, "barcode found=" + barcodeValue);
      addToFoundBarcodeList(ScanStatus.SCANNED, barcodeValue);
      performActionOnScannedBarcode2(true, barcodeValue, null, ScanStatus.SCANNED);
    }

    // The toast and the timer removal are posted to the UI thread.
    runOnUiThread(new Runnable() {
      public void run() {
        if (!isNewScanResult) {
          Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
        }
        removePidionTimers2();
      }
    });
  }


  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Only request 786 with RESULT_OK and a BarcodeValue extra is treated as a manual entry; other
    // results just go to the superclass.
    if (requestCode == 786) {
      if (resultCode == RESULT_OK && data != null) {
        if (data.getStringExtra("BarcodeValue") != null) {
          onManualBarcodeEntered(data.getStringExtra("BarcodeValue").toString(),
              data.getStringExtra("BarcodeReason").toString());
        }
      }
    }
    super.onActivityResult(requestCode, resultCode, data);
  }



  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.Homeimage:
        goHome();
        break;
      case R.id.scanMoreButton:
        Intent intent = new Intent(FoundBarcodeRetakeListActivity.this, RetakeScanningActivity.class);
        // Passes the current retakes so the scanning screen starts from the same list.
        intent.putParcelableArrayListExtra("LIST_OF_RETAKES", (ArrayList<? extends Parcelable>) retakeBarcodes);
        intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
        intent.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
        intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
        startActivity(intent);
        break;
      case R.id.stopScanningButton:
        finish();
        break;
    }
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    // Trip, place and any earlier retakes are read before setup, which needs the layout chosen
    // below.
    tripId = getIntent().getStringExtra("TripID");
    placeId = getIntent().getStringExtra("PlaceID");
    retakeBarcodes = getIntent().getParcelableArrayListExtra("LIST_OF_RETAKES");

    // Scanner devices get their own layout and focus the scanned-barcode view; other devices use
    // the camera list layout.
    if (Utility.isScannerDevice(getApplicationContext())) {
      setContentView(R.layout.seperatebarcodescannerlist);
      findViewById(R.id.pidion_barcode_scanned).requestFocus();
    } else {
      setContentView(R.layout.barcodelist);
    }
    super.setup(savedInstanceState, false);
    String placeName = getIntent().getStringExtra("PlaceName");
    TextView titleOfPlaceProdActivity = (TextView) this.findViewById(R.id.StopPlacetitle);
    titleOfPlaceProdActivity.setText(getResources().getString(R.string.StopTitlebarcodeList) + " " + placeName);
    titleOfPlaceProdActivity.setSelected(true);

    Typeface openSansBold = Typeface.createFromAsset(getAssets(),
        "fonts/OpenSans-Bold.ttf");

    ImageView homeImage = (ImageView) findViewById(R.id.Homeimage);
    scanMoreButton = (Button) findViewById(R.id.scanMoreButton);
    stopScanningButton = (Button) findViewById(R.id.stopScanningButton);


    TextView txtV = (TextView) findViewById(R.id.FndCodeTitle);
    txtV.setTypeface(openSansBold);
    txtV.setText(getString(R.string.FoundBarcodeLebel));


    homeImage.setOnClickListener(this);

    scanMoreButton.setOnClickListener(this);
    stopScanningButton.setOnClickListener(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Runs after returning from the pallet or scanning screens so new retakes reach the found list
    // and counter.
    stopCapture();
    applyLanguage();
  }


}
