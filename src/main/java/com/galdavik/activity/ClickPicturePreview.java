package com.galdavik.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.List;

/**
 * Full view of one product or retake picture (ProductImagesActivity, request 12). In:
 * INTENT_FILE_PATH_TO_DELETE, the one-bean PRODUCTBEANLIST or RETAKEBEANLIST, PlaceName, PlaceID,
 * TripID, jobsId, module_block_key and the capture tag. Delete removes the picture from the bean
 * and stores it (ProductScreenBaseActivity.deleteImages), then returns RESULT_OK with
 * LIST_OF_PRODUCTS or LIST_OF_RETAKES.
 */
public class ClickPicturePreview extends ProductScreenBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.clickpicturepriview);
		productList = getIntent().getParcelableArrayListExtra("PRODUCTBEANLIST");
		retakeList = getIntent().getParcelableArrayListExtra("RETAKEBEANLIST");
		// The caller passes only the bean of the shown picture.
		clickPosition = 0;

		TextView heading = (TextView) findViewById(R.id.PreviewHeading);
		heading.setText(getIntent().getStringExtra("PlaceName"));
		heading.setSelected(true);
		ImageView image = new ImageView(this);
		image.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("INTENT_FILE_PATH_TO_DELETE")));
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
		List<String> paths = new ArrayList<String>();
		paths.add(getIntent().getStringExtra("INTENT_FILE_PATH_TO_DELETE"));
		deleteImages(paths);
		Intent result = new Intent();
		if (productList != null && !productList.isEmpty()) {
			result.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<Product2>) productList);
		} else {
			result.putParcelableArrayListExtra("LIST_OF_RETAKES", (ArrayList<Retake>) retakeList);
		}
		setResult(RESULT_OK, result);
		finish();
	}
}
