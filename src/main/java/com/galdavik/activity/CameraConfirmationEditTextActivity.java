/*
 * Shows an editable comment box prefilled from the CameraConfirmationComment extra and sized to
 * half the screen height; the done button returns its text as RESULT_COMMENT with RESULT_OK and
 * finishes.
 */
package com.galdavik.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

public class CameraConfirmationEditTextActivity extends BaseActivity{

	private EditText commentEditText;
	private String comment = null;

	/**
	 * Height of the default display in pixels; onCreate sets the comment field to half of it.
	 */
	private int getScreenHeight() {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		return displaymetrics.heightPixels;
	}

	
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.done_button:
			InputMethodManager imm = (InputMethodManager) 
					getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hides the soft keyboard before the result is returned and the screen finishes.
			imm.hideSoftInputFromWindow(this.commentEditText.getWindowToken(), 0);
			Intent intent = new Intent();
			comment = commentEditText.getText().toString();
			intent.putExtra("RESULT_COMMENT", comment);
			setResult(RESULT_OK, intent);
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraconfirmationedittest);
		Button done = (Button) findViewById(R.id.done_button);
		commentEditText = (EditText) findViewById(R.id.commentEdit_text);
		String defaultPrefValue = getIntent().getStringExtra("CameraConfirmationComment");
		commentEditText.setText(defaultPrefValue);
		commentEditText.setHeight(getScreenHeight()/2);
		done.setOnClickListener(this);

		
	}
	
	

}
