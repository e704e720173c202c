/*
 * Never touches the picture file itself: Back and a confirmed delete both go through
 * finishWithResult, which returns RESULT_OK and lets the caller act on the isDeleteImage flag. The
 * home icon uses goHome instead and sets no result here.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.utility.Utility;

/**
 * Full view of one place or job picture (PlaceAndJobPictureActivity, request 12). In: path, name,
 * module_block_key and the capture tag. Returns RESULT_OK with isDeleteImage: true after a
 * confirmed delete (the caller deletes the picture), false on Back.
 */
public class ClickPicturePreviewForPlaceJob extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.clickpicturepriview);
		TextView heading = (TextView) findViewById(R.id.PreviewHeading);
		heading.setText(getIntent().getStringExtra("name"));
		heading.setSelected(true);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
		((RelativeLayout) findViewById(R.id.imageVeiwRL)).addView(image,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		findViewById(R.id.Previewhomeicon).setOnClickListener(this);
		findViewById(R.id.backbutton).setOnClickListener(this);
		findViewById(R.id.deleteImage).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.Previewhomeicon:
			goHome();
			break;
		case R.id.backbutton:
			onBackPressed();
			break;
		case R.id.deleteImage:
			// With module_block_key true the delete is refused with a toast and no dialog opens;
			// when the extra is absent it counts as false.
			if (getIntent().getBooleanExtra("module_block_key", false)) {
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
			} else {
				confirmDelete(this);
			}
			break;
		}
	}

	@Override
	protected void onDeleteConfirmed() {
		finishWithResult(true);
	}

	@Override
	public void onBackPressed() {
		// Back also returns RESULT_OK, not RESULT_CANCELED, so the caller must read isDeleteImage
		// rather than the result code to decide whether to delete.
		finishWithResult(false);
	}

	private void finishWithResult(boolean isDeleteImage) {
		Intent result = new Intent();
		result.putExtra("isDeleteImage", isDeleteImage);
		setResult(RESULT_OK, result);
		finish();
	}
}
