/*
 * A login scanner that hands the first decoded value back to the caller and closes. Camera decodes
 * and hardware scans both go through returnScannedData, which sets RESULT_OK with the value under
 * ScanData and showPassword true, while back returns RESULT_CANCELED.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.google.zxing.Result;

public class LoginScanningActivity extends ScanningActivity {

	private void returnScannedData(String scanData) {
		Intent barCodeIntent = new Intent(this, BuiltInBarcodeScanningActivity.class);
		barCodeIntent.putExtra("ScanData", scanData);
		barCodeIntent.putExtra("showPassword", true);
		setResult(Activity.RESULT_OK, barCodeIntent);
		finish();
	}

	@Override
	public void handleDecode2(Result rawResult, Bitmap bitmap) {
		super.handleDecode2(rawResult, bitmap);
		returnScannedData(rawResult.toString());
	}

	@Override
	public void handlePidionScan2(String command) {
		// The raw hardware scan is replaced by what findValueInList returns for the inherited
		// products before it is handled and returned.
		command = findValueInList(products, command);
		super.handlePidionScan2(command);
		returnScannedData(command);
	}

	@Override
	public void onBackPressed() {
		setResult(Activity.RESULT_CANCELED);
		finish();
		super.onBackPressed();
	}

	@Override
	public void onCreate(Bundle savedInstancesStates) {
		super.onCreate(savedInstancesStates);
		// The manual barcode button shows only when SBC_KEY is present and true.
		if (getIntent().hasExtra("SBC_KEY") && getIntent().getBooleanExtra("SBC_KEY", false)) {
			findViewById(R.id.button_manual_barcode).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.button_manual_barcode).setVisibility(View.GONE);
		}
	}

}
