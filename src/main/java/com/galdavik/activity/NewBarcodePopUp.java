/*
 * Asks whether a newly scanned barcode should be added or, when a "place" extra is present,
 * whether to retry an unknown barcode, all driven by extras on the launching intent. onCreate
 * calls applyLanguage, which sets the layout, fills the texts and resizes the window to a centred
 * popup. Yes normally returns RESULT_OK with the barcode value and reason. When IS_205_CONFIG is
 * set, Yes first opens ProductCommentActivity for result, and onActivityResult relays that result
 * back as RESULT_OK. No returns RESULT_CANCELED, and the back key is ignored, so only the two
 * buttons close the popup.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The Class NewBarcodePopUp.
 */
public class NewBarcodePopUp extends BaseActivity {
   
   /** The barcode icon. */
   private ImageView barcodeIcon;

   /** The message displayed. */
   private TextView messageDisplayed;

   /** The title. */
   private TextView title;

   /** The maximum limit crossed. */
   private boolean maxLimitCrossed;

   /** The request code. */
   private final int requestCode = 1;

   /** The job id. */
   private String jobId;

   /**
    * Shortens a long barcode to its first 16 characters followed by "...".
    *
    * @param newBarcode the new barcode
    * @return the string
    */
   private String truncateBarcode(String newBarcode) {
      // Only barcodes longer than 20 characters are cut, so a 20-character barcode is shown in
      // full. A 25-character one becomes its first 16 characters plus "...", which is 19
      // characters. A null value is returned unchanged.
      if (newBarcode != null && newBarcode.length() > 20) {
         String barcodeSequence = newBarcode.substring(0, 16);
         return barcodeSequence.concat("...");
      }
      return newBarcode;
   }

   /**
    * Apply language.
    */
   @Override
   protected void applyLanguage() {
      super.applyLanguage();
      setContentView(R.layout.newbarcodepopup);

      Bundle bundle = getIntent().getExtras();
      // jobId is kept only when the extra is non-empty, and the Yes handler forwards it only under
      // the same condition.
      if (bundle.getString("jobIdIfLaunchFromFilter") != null
            && bundle.getString("jobIdIfLaunchFromFilter").length() > 0) {
         jobId = bundle.getString("jobIdIfLaunchFromFilter");
      }
      WindowManager.LayoutParams parameter = getWindow().getAttributes();
      // The popup takes five sixths of the display width and half its height. For a 1200 x 800
      // display, the width is 1200 - 200 = 1000 and the height is 400.
      int width = getWindowManager().getDefaultDisplay().getWidth();
      int height = getWindowManager().getDefaultDisplay().getHeight();
      parameter.gravity = Gravity.CENTER;
      parameter.width = width - (width / 6);
      parameter.height = height / 2;
      getWindow().setAttributes(parameter);
      String place = getIntent().getStringExtra("place");
      barcodeIcon = (ImageView) findViewById(R.id.barcode_icon);
      title = (TextView) findViewById(R.id.barcodepopupTitle);
      messageDisplayed = (TextView) findViewById(R.id.message_displayed);
      TextView wantToAdd = (TextView) findViewById(R.id.wantToAdd);
      barcodeIcon.setImageResource(R.drawable.barcode);
      Button yesButton = (Button) findViewById(R.id.yesbutton);
      // A non-null "place" extra switches to the retry wording and hides the add question, so the
      // NEW_BARCODE text is not shown in that case.
      if (place != null) {
          wantToAdd.setVisibility(View.GONE);
         title.setText(getResources().getString(R.string.unknown_Barcode));
         messageDisplayed.setText(getResources().getString(R.string.Retry_Question_Mark));
      } else {
         title.setText(getResources().getString(R.string.New_Barcode));
         String newBarcode = getIntent().getStringExtra("NEW_BARCODE");
         messageDisplayed.setText(getResources().getString(R.string.New_Barcode) + " "
               + truncateBarcode(newBarcode) + " " + getResources().getString(R.string.found));
         wantToAdd.setText(getResources().getString(R.string.Do_you_Want_to_ADD));
      }
      Button noButton = (Button) findViewById(R.id.nobutton);
      yesButton.setOnClickListener(this);
      noButton.setOnClickListener(this);
      // When the limit is crossed, the barcode message is hidden and the question text is
      // replaced. This runs after both branches, so it overrides the text set above.
      maxLimitCrossed = getIntent().getBooleanExtra("MAX_LIMIT_CROSSED", false);
      if (maxLimitCrossed) {
         messageDisplayed.setVisibility(View.GONE);
         wantToAdd.setText(R.string.scan_more_products);
      }
   }

   /**
    * On activity result.
    *
    * @param requestCode the request code.
    * @param resultCode the result code.
    * @param data the data.
    */
   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request code 1 is handled, the value of the requestCode field used when
      // ProductCommentActivity is started. Its data is passed back as RESULT_OK whatever result
      // code the child returned.
      switch (requestCode) {
         case 1:
            setResult(RESULT_OK, data);
            finish();
            break;
         default:
            break;
      }
   }

   /**
    * On back press.
    */
   @Override
   public void onBackPressed() {
   }

   /**
    * On click.
    *
    * @param view the view
    */
   @Override
   public void onClick(View view) {
      super.onClick(view);
      switch (view.getId()) {
         case R.id.yesbutton:
               String newBarcode = getIntent().getStringExtra("NEW_BARCODE");
               String newBarcodeReason = getIntent().getStringExtra("BarcodeReason");
               String entityParentId = getIntent().getStringExtra("entityParentID");
               String placeId = getIntent().getStringExtra("PlaceID");         
               String jobNumber = getIntent().getStringExtra("jobsId");
               // getBoolean yields false when the extra is absent.
               boolean barcodeExistsInDifferentPlace = getIntent().getExtras().getBoolean("BARCODE_IN_DIFFERENT_JOB");
               Intent intent = new Intent();
               intent.putExtra("BarcodeValue", getIntent().getStringExtra("NEW_BARCODE"));
               intent.putExtra("BarcodeReason", getIntent().getStringExtra("BarcodeReason"));
               if(jobId!=null && jobId.length()>0)
                  intent.putExtra("jobIdIfLaunchFromFilter", jobId);
               // The toast appears only when the limit is crossed and the barcode belongs to a
               // different job. It does not stop the flow.
               if (maxLimitCrossed && barcodeExistsInDifferentPlace)
               {
                  Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT).show();
               }
               // In this mode the answer is not returned yet: the barcode details go to the
               // comment screen with Token 3, and the reply comes back through onActivityResult.
               if (getIntent().getBooleanExtra("IS_205_CONFIG", false)) {
                  Intent preIntent = new Intent(NewBarcodePopUp.this, ProductCommentActivity.class);
                  preIntent.putExtra("BarcodeReason", newBarcodeReason);
                  preIntent.putExtra("NEW_BARCODE", newBarcode);
                  preIntent.putExtra("entityParentID", entityParentId);
                 preIntent.putExtra("PlaceID", placeId);
                  preIntent.putExtra("jobsId", jobNumber);
                  preIntent.putExtra("NEW_PRODUCT_COMMENT", true);
                  preIntent.putExtra("Token", 3);
                  startActivityForResult(preIntent, requestCode);
               } else {
                  // setResult must come before finish so the caller receives the barcode value and
                  // reason.
                  setResult(RESULT_OK, intent);
                  finish();
                  setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
               }
               break;
         case R.id.nobutton:
            // Declining still returns the barcode value, so the caller can tell which barcode was
            // rejected.
            Intent data = new Intent();
            data.putExtra("BarcodeValue", getIntent().getStringExtra("NEW_BARCODE"));
            setResult(RESULT_CANCELED, data);
            finish();
            break;
         default:
            break;
      }
   }

   /**
    * On create.
    *
    * @param savedInstanceState the saved instance state
    */
   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      applyLanguage();
   }
   
}
