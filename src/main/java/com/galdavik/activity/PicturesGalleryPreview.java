/*
 * Shows one picture, whose path comes from the INTENT_FILE_PATH_TO_DELETE extra, scaled to the
 * screen height, and lets the user delete it unless its ImageStatus extra is SENDING. onCreate
 * sets the layout, onStart creates a fresh ImageView, onResume wires the buttons and places the
 * image, and onStop releases it, so the preview is rebuilt on each return. Deleting asks for
 * confirmation, then removes the file and its database row, and finishes.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.activity.R;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;

import java.io.File;

public class PicturesGalleryPreview extends BaseActivity {
	RelativeLayout imageContainer;
	private ImageView previewImage;
	String imageStatus;
	String tagType;

	/**
	 * The database row is removed only after the file itself was deleted, so a failed file delete
	 * leaves both in place.
	 */
	private void deleteImageFile(String path) {

		// retrieve the file using path
		File file = new File(path);

		if ((path != null) && (file.delete())) {
			DatabaseHelper.getInstance(getApplicationContext()).deletePicture(path);
		}
	}

	private void showPreviewImage() {
		String imageURI = getFilePathToDelete();
		if (imageURI != null) {
			// Scale the preview to the screen height, keeping the image's
			// width-height ratio
			Uri uri = Uri.parse(imageURI);
			previewImage.setImageURI(uri);
			Display getOrient = getWindowManager().getDefaultDisplay();
			int heighOrient = getOrient.getHeight();
			// Height is screen height divided by 1.3, and width keeps the image's ratio, e.g.
			// screen 1300 and image 800x600 give height 1000 and width 800*1000/600 = 1333.
			int imgWidth = (int) Math.floor(previewImage.getDrawable().getIntrinsicWidth() * (int) ((double) heighOrient / 1.3) / previewImage.getDrawable().getIntrinsicHeight());
			int imgHeight = (int) ((double) heighOrient / 1.3);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(imgWidth, imgHeight);
			lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
			// The top margin is one fortieth of the image height, 25 pixels in the example above.
			lp.setMargins(0, imgHeight / 40, 0, 0);
			previewImage.setLayoutParams(lp);
			// Removes the previous ImageView, since onStart creates a new one each time.
			imageContainer.removeAllViews();
			imageContainer.addView(previewImage);
		}
	}

	/**
	 * The same extra names both the picture to show and the file to delete.
	 */
	private String getFilePathToDelete() {
		Intent intent = getIntent();
		return intent.getStringExtra("INTENT_FILE_PATH_TO_DELETE");
	}

	@Override
	protected void applyLanguage() {
		super.applyLanguage();

		ImageView homeButton = (ImageView) findViewById(R.id.Previewhomeicon);
		Button backButton = (Button) findViewById(R.id.backbutton);
		ImageView deleteImageIcon = (ImageView) findViewById(R.id.deleteImage);
		TextView headingTextView = (TextView) findViewById(R.id.PreviewHeading);

		Intent intent = getIntent();
		String strPlaceHeading = intent.getStringExtra("PlaceName");
		// Image status decides whether the picture may be deleted
		imageStatus = intent.getStringExtra("ImageStatus");
		headingTextView.setText(strPlaceHeading);
		headingTextView.setSelected(true);
		homeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		deleteImageIcon.setOnClickListener(this);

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
			if (!imageStatus.equals("SENDING")) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case DialogInterface.BUTTON_POSITIVE:
							deletePicture();
							break;
						case DialogInterface.BUTTON_NEGATIVE:

							break;
						}
					}
				};
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The scanner tag switches the prompt to the document wording.
				builder.setMessage(getString(tagType != null && tagType.equalsIgnoreCase("tag_scanner") ? R.string.Are_you_Sure_you_want_delete_document : R.string.Are_you_Sure_you_want_delete))
						.setPositiveButton(R.string.yes, dialogClickListener).setNegativeButton(R.string.no, dialogClickListener).show();
			} else {
				// UNABLE_TO_DELETE_SENDING_PICTURES_MESSAGE
				Toast.makeText(this, R.string.unable_to_delete_sending_pictures_message, Toast.LENGTH_SHORT).show();

			}
			break;

		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.clickpicturepriview);
		Intent intent = getIntent();
		tagType = intent.getStringExtra(IntentKeys.TAG_TYPE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
		showPreviewImage();
	}

	@Override
	protected void onStart() {
		super.onStart();
		imageContainer = (RelativeLayout) findViewById(R.id.imageVeiwRL);
		previewImage = new ImageView(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the preview view after releasing it; onStart creates a new one before the next
		// onResume uses it.
		previewImage.setImageURI(null);
		BitmapDrawable drawable = (BitmapDrawable) previewImage.getDrawable();
		if (drawable != null) {
			Bitmap bitmap = drawable.getBitmap();
			bitmap.recycle();
		}
		previewImage = null;
		System.gc();
	}

	/**
	 * The work is posted straight back to the UI thread, which re-reads ImageStatus from the
	 * intent, deletes the file only when it is not SENDING, and then closes the dialog and
	 * finishes in either case.
	 */
	protected void deletePicture() {
		final ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getString(R.string.Deleting_image));
		progressDialog.setTitle(getResources().getString(R.string.delete));
		progressDialog.show();
		Thread deleteThread = new Thread() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						String pathToDelete = getFilePathToDelete();
						// Retaking the image status
						Intent intent = getIntent();
						String imageStatus = intent.getStringExtra("ImageStatus");
						if (imageStatus.equalsIgnoreCase("SENDING")) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(PicturesGalleryPreview.this, getResources().getString(R.string.note_pictures_will_not_be_deleted), Toast.LENGTH_LONG).show();
								}
							});
						} else {
							deleteImageFile(pathToDelete);
						}
						progressDialog.dismiss();
						finish();
					}
				});
			}
		};
		deleteThread.start();
	}
}
