/*
 * Takes a hand-typed barcode for a place scan and returns it without any checks under the ScanData
 * extra with RESULT_OK. Cancel, or back in the dialog, ends the activity as cancelled. The
 * orientation extra requests portrait for 1001 and landscape for any other value, with a default
 * of 1002.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

public class ManualBarcodePopupPlaceScan extends BaseActivity {

	 private EditText barcodeText;
	 private String barcodeValue;
     private int orientation;
     /**
      * The tag uses ManualBarcodePopup's name, so this class logs under that tag.
      */
     private final String TAG = ManualBarcodePopup.class.getSimpleName();
     private Dialog barcodeDialog;
	
	public ManualBarcodePopupPlaceScan(){
		barcodeValue = "";
	}
	
	
	/* (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTheme(R.style.Theme_Day);
		barcodeDialog = new Dialog(ManualBarcodePopupPlaceScan.this){
			@Override
			public void onBackPressed() {				
				if (barcodeDialog!=null && barcodeDialog.isShowing())
					barcodeDialog.dismiss();
				ManualBarcodePopupPlaceScan.this.setResult(Activity.RESULT_CANCELED);
				ManualBarcodePopupPlaceScan.this.finish();
				
				super.onBackPressed();
			}
		};
		barcodeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		barcodeDialog.setContentView(R.layout.manualbarcode);
		barcodeDialog.setCancelable(true);
		barcodeDialog.show();
		
		Button savebtn = (Button) barcodeDialog.findViewById(R.id.save_btn);
		Button cancelbtn = (Button) barcodeDialog.findViewById(R.id.cancel_btn);
		barcodeText = (EditText) barcodeDialog.findViewById(R.id.manual_barcode_text);
		savebtn.setOnClickListener(this);
		cancelbtn.setOnClickListener(this);
		
		orientation = getIntent().getIntExtra("orientation", 1002);
		
		if(orientation == 1001){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);		
		}
		Log.e(TAG, "ManualBarcodePopup created");
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
	}	
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		
	}
	@Override
	protected void onDestroy() {

		if (barcodeDialog!=null && barcodeDialog.isShowing())
			barcodeDialog.dismiss();
		super.onDestroy();
	}
	
	/* (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
	    super.onClick(v);
		switch(v.getId()){
		// Cancel dismisses the dialog and ends with RESULT_CANCELED, the same outcome as back
		// inside the dialog.
		case R.id.cancel_btn:
			barcodeDialog.dismiss();
			setResult(RESULT_CANCELED);
			finish();
			break;

		case R.id.save_btn:
			
			//get barcode value and validate
			barcodeValue = barcodeText.getText().toString().trim();
			
			// Blank input does nothing: the dialog stays open and no result is set.
			if(barcodeValue.length() >0){
				barcodeDialog.dismiss();
				Intent intentBarcodeResult = new Intent();
				
				Log.d(TAG, "Returning BARCODE_VALUE:" + barcodeValue);
				intentBarcodeResult.putExtra("ScanData", barcodeValue);
				setResult(RESULT_OK, intentBarcodeResult);
				finish();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
			break;
			
		default:
			return;
		}
		
	
	}
		
	
}
