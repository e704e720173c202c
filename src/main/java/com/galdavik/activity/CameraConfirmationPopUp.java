/*
 * onCreate copies the launch extras into the inherited clickPosition, productId, productList and
 * retakeList fields that savePicture and findProduct later read. Save and Cancel both end the
 * activity: savePicture changes the chosen bean inside the list it was given and sends that same
 * list back, while Cancel goes through onBackPressed, which removes the file. The product list
 * takes precedence, and the retake list is used only when no products were passed.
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

import com.galdavik.enums.ItemFilter;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.service.GPSController;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Confirmation after a product or retake capture (ProductScreenBaseActivity, request 234). Shows
 * the picture at ImagePathsss with a comment field. Save adds the path to the bean's tags, with
 * the comment and the GPS position under its index, stores the bean and returns RESULT_OK with
 * PlaceID, jobsId and the updated PRODUCTBEANLIST or RETAKEBEANLIST. Cancel deletes the capture
 * and returns RESULT_CANCELED.
 */
public class CameraConfirmationPopUp extends ProductScreenBaseActivity {

	/**
	 * Read once from ImagePathsss; onBackPressed deletes this file and savePicture appends it to
	 * the bean's tags.
	 */
	private String capturedPath;
	private EditText commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cameraconfirmationpopup);
		Intent intent = getIntent();
		clickPosition = intent.getIntExtra("ClickPosition", 0);
		productId = intent.getStringExtra("product_id");
		productList = intent.getParcelableArrayListExtra("PRODUCTBEANLIST");
		retakeList = intent.getParcelableArrayListExtra("RETAKEBEANLIST");
		capturedPath = intent.getStringExtra("ImagePathsss");

		String placeName = intent.getStringExtra("PlaceName");
		if (placeName != null) {
			((TextView) findViewById(R.id.confirmation_heading)).setText(placeName);
		}
		// BitmapFactory.decodeFile returns null for an unreadable file, which leaves the image
		// view empty.
		if (capturedPath != null) {
			((ImageView) findViewById(R.id.confirmation_image))
					.setImageBitmap(BitmapFactory.decodeFile(capturedPath));
		}
		commentText = (EditText) findViewById(R.id.confirmation_comment);
		((Button) findViewById(R.id.confirmation_save)).setOnClickListener(this);
		((Button) findViewById(R.id.confirmation_cancel)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.confirmation_save:
			savePicture();
			break;
		case R.id.confirmation_cancel:
			// Cancel shares the Back path, so both delete the capture before returning
			// RESULT_CANCELED.
			onBackPressed();
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (capturedPath != null) {
			new File(capturedPath).delete();
		}
		setResult(RESULT_CANCELED);
		finish();
	}

	private void savePicture() {
		// Trimmed, so a comment of only spaces is stored as an empty string rather than skipped.
		String comment = commentText.getText().toString().trim();
		// The range's min is stored below as the picture's latitude and its max as its longitude.
		NumericRange position = GPSController.getInstance().getCoordinates();
		String placeId = getIntent().getStringExtra("PlaceID");
		String jobsId = getIntent().getStringExtra("jobsId");
		Intent result = new Intent();
		result.putExtra("PlaceID", placeId);
		result.putExtra("jobsId", jobsId);

		// Products take precedence; if neither list has an item, no bean is changed but RESULT_OK
		// still returns, carrying only PlaceID and jobsId.
		if (productList != null && !productList.isEmpty()) {
			Product2 product = findProduct();
			// Each of the four collections is created on first use, so the index-keyed puts below
			// never meet a null collection.
			if (product.getTags() == null) {
				product.setTags(new ArrayList<String>());
			}
			if (product.getPictureComments() == null) {
				product.setPictureComments(new HashMap<Integer, String>());
			}
			if (product.getPictureLatitudes() == null) {
				product.setPictureLatitudes(new HashMap<Integer, Double>());
			}
			if (product.getPictureLongitudes() == null) {
				product.setPictureLongitudes(new HashMap<Integer, Double>());
			}
			product.getTags().add(capturedPath);
			// The maps are keyed by the picture's index in the tags.
			int index = product.getTags().size() - 1;
			product.getPictureComments().put(index, comment);
			product.getPictureLatitudes().put(index, position.getMin());
			product.getPictureLongitudes().put(index, position.getMax());
			// The status is set before insertProductWithJob, so the bean passed to it already
			// carries UPDATE.
			product.setItemStatus(ItemFilter.UPDATE.toString());
			insertProductWithJob(product, placeId, jobsId);
			// The list goes back with the changed bean inside it, so the caller sees the new tag
			// without reloading.
			result.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);
		} else if (retakeList != null && !retakeList.isEmpty()) {
			// Retakes get no id lookup: an out-of-range clickPosition falls back to the first
			// item, e.g. with 3 retakes and position 5 the retake at 0 is used.
			Retake retake = retakeList.get(clickPosition < retakeList.size() ? clickPosition : 0);
			if (retake.getRetakeTags() == null) {
				retake.setRetakeTags(new ArrayList<String>());
			}
			if (retake.getRetakeComments() == null) {
				retake.setRetakeComments(new HashMap<Integer, String>());
			}
			if (retake.getRetakeLatitudes() == null) {
				retake.setRetakeLatitudes(new HashMap<Integer, Double>());
			}
			if (retake.getRetakeLongitudes() == null) {
				retake.setRetakeLongitudes(new HashMap<Integer, Double>());
			}
			retake.getRetakeTags().add(capturedPath);
			// Same scheme as for products: with two earlier tags the new path lands at index 2 in
			// every map.
			int index = retake.getRetakeTags().size() - 1;
			retake.getRetakeComments().put(index, comment);
			retake.getRetakeLatitudes().put(index, position.getMin());
			retake.getRetakeLongitudes().put(index, position.getMax());
			retake.setItemStatus(ItemFilter.UPDATE.toString());
			insertRetakeIntoDatabase(retake, placeId);
			result.putParcelableArrayListExtra("RETAKEBEANLIST", (ArrayList<Retake>) retakeList);
		}
		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * ClickPosition may index the caller's displayed (filtered) list, so the product is looked up
	 * by product_id first.
	 */
	private Product2 findProduct() {
		for (Product2 product : productList) {
			// A null productId matches nothing and goes straight to the positional fallback.
			if (productId != null && productId.equals(product.getProductId())) {
				return product;
			}
		}
		// Positional fallback, with index 0 when clickPosition is past the end; productList is
		// non-empty here because savePicture checks it first.
		return productList.get(clickPosition < productList.size() ? clickPosition : 0);
	}
}
