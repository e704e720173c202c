/*
 * Reads the picture path from the static PlaceAndJobPictureActivity.imagePath rather than from an
 * extra, so that field must name the new capture when this screen starts and until it finishes.
 * Save only returns the trimmed comment and leaves the file in place; Cancel and Back both go
 * through onBackPressed.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.constants.IntentKeys;

import java.io.File;

/**
 * Confirmation after a place or job capture (PlaceAndJobPictureActivity, request 234). Shows the
 * picture just written to PlaceAndJobPictureActivity.imagePath with a comment field. Save returns
 * RESULT_OK with CameraConfirmationComment; the caller stores the picture. Cancel deletes the
 * capture and returns RESULT_CANCELED.
 */
public class CameraConfirmationPopUpForPlaceJob extends BaseActivity {

	private EditText commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraconfirmationpopup);
		String tag = getIntent().getStringExtra(IntentKeys.TAG_KEY);
		// Only the scanner tag changes the heading; any other or missing tag keeps the layout's
		// text.
		if ("tag_scanner".equalsIgnoreCase(tag)) {
			((TextView) findViewById(R.id.confirmation_heading)).setText(R.string.doc_scanner);
		}
		String path = PlaceAndJobPictureActivity.imagePath;
		if (path != null) {
			((ImageView) findViewById(R.id.confirmation_image))
					.setImageBitmap(BitmapFactory.decodeFile(path));
		}
		commentText = (EditText) findViewById(R.id.confirmation_comment);
		((Button) findViewById(R.id.confirmation_save)).setOnClickListener(this);
		((Button) findViewById(R.id.confirmation_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmation_save:
			Intent result = new Intent();
			result.putExtra("CameraConfirmationComment", commentText.getText().toString().trim());
			setResult(RESULT_OK, result);
			finish();
			break;
		case R.id.confirmation_cancel:
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (PlaceAndJobPictureActivity.imagePath != null) {
			// Deletes whatever file the static path names at this moment, so the path must not
			// change while this screen is open.
			new File(PlaceAndJobPictureActivity.imagePath).delete();
		}
		setResult(RESULT_CANCELED);
		finish();
	}
}
