/*
 * Scanning screen that hands a single scanned value back to the activity that started it and then
 * closes. Both scan paths, camera decode and device-scanner callback, let the parent class handle
 * the scan first and then return the value as the "trailerScanData" extra with RESULT_OK. Leaving
 * with back returns RESULT_CANCELED, and the manual barcode button is hidden.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;

public class TrailerScanningActivity extends ScanningActivity {

	private void returnScanResult(String bParam) {
		// The target class only labels the intent; setResult delivers it to whichever activity
		// started this one for a result.
		Intent intent = new Intent(this, TrailerSelection.class);
		intent.putExtra("trailerScanData", bParam);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	@Override
	public void handleDecode2(Result rawResult, Bitmap barcode) {
		super.handleDecode2(rawResult, barcode);
		returnScanResult(rawResult.toString());
	}
	
	@Override
	public void handlePidionScan2(String sParam) {
		// The value returned by findValueInList replaces the raw scan and is passed on.
		sParam = this.findValueInList(this.products, sParam);
		super.handlePidionScan2(sParam);
		returnScanResult(sParam);
	}
	
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.button_manual_barcode).setVisibility(View.GONE);
	}
}
