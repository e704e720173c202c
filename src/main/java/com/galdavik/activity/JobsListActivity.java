/*
 * Shows the jobs of one place in an expandable list and starts follow-up screens from its buttons.
 * onCreate reads the place, trip, parent id, name and block flag from saved state or the launching
 * intent, and onSaveInstanceState writes the same keys back. onResume calls applyLanguage, which
 * wires the buttons and rebuilds the list adapter from the database. onClick reloads the place's
 * jobs on each click. For the scan button it runs loadProducts, dedupeProducts, copyProductCounts
 * and filterVisibleProducts in that order to build the product list handed to the scanning screen.
 */
package com.galdavik.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdavik.adapter.JobsListExpandableAdapter;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ScanStatus;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class JobsListActivity extends BaseActivity implements View.OnClickListener {

	private String logTag = JobsListActivity.class.getSimpleName();
	/**
	 * Set in onCreate and read by applyLanguage, loadProducts and onClick; jobName is only
	 * assigned when a job's details are opened and is not saved across recreation.
	 */
	private String placeName, tripId, placeId, jobName, entityParentId;
	private boolean moduleBlocked;
	private Button scanButton, filterButton;

	// Keeps one entry per product name, storing how often the name occurs and how many of those are scanned or new.
	private List<Product2> dedupeProducts(List<Product2> products) {
		// Only names of products that are not cancelled are counted here, while jobProductKey
		// holds every product as name plus scan status, so the scanned totals also include
		// cancelled entries.
		List<String> productNames = new ArrayList<String>();
		List<Product2> productList = new ArrayList<Product2>();
		List<String> jobProductKey = new ArrayList<String>();
		int frequency = 0;
		int total = 0;
		if (products == null || products.isEmpty())
			return null;

		for (int i = 0; i < products.size(); i++) {
			if (!products.get(i).getCancelled())
				productNames.add(products.get(i).getProductName());
			jobProductKey.add(products.get(i).getProductName() + products.get(i).getScanStatus().toString());
		}

		for (int i = 0; i < products.size(); i++) {
			// Any count other than one takes this branch, which includes zero for a cancelled
			// product whose name no uncancelled product shares. Example: uncancelled A, A, B,
			// where the A entries are SCANNED and NEW, gives both A entries a duplicate count of 2
			// and a scanned count of 2, while B is kept with no counts set.
			if (Collections.frequency(productNames, products.get(i).getProductName()) != 1) {
				frequency = Collections.frequency(productNames, products.get(i).getProductName());
				// Counts are written onto the caller's own objects, so the input list is changed
				// as well.
				products.get(i).setDuplicateCount(frequency);
				total = Collections.frequency(jobProductKey, products.get(i).getProductName() + ScanStatus.SCANNED.toString())
						+ Collections.frequency(jobProductKey, products.get(i).getProductName() + ScanStatus.NEW.toString());
				products.get(i).setScannedDuplicateCount(total);
				// ArrayList.contains compares with Product2.equals, so whether a second entry with
				// the same name is dropped depends on that method.
				if (productList.contains(products.get(i))) {
					continue;
				} else {
					productList.add(products.get(i));
				}
			} else {
				productList.add(products.get(i));
			}
		}
		return productList;
	}

	private List<Product2> copyProductCounts(List<Product2> dedupledProducts, List<Product2> products) {
		if (products != null) {
			for (int i = 0; i < products.size(); i++) {
				// For each product, every equal entry of the deduplicated list supplies its two
				// counts; when several entries match, the last one wins.
				for (Product2 product : dedupledProducts) {
					if (products.get(i).equals(product)) {
						products.get(i).setDuplicateCount(product.getDuplicateCount());
						products.get(i).setScannedDuplicateCount(product.getScannedDuplicateCount());
					}
				}
			}
			return products;
		} else {
			return null;
		}
	}

	// Leaves out products with status 4 or 3.
	private List<Product2> filterVisibleProducts(List<Product2> products) {
		// Returns null rather than an empty list for null or empty input, while a non-empty input
		// whose items are all type 3 or 4 yields an empty list.
		List<Product2> filtered = null;
		if (products == null || products.isEmpty())
			return null;
		filtered = new ArrayList<Product2>();
		for (Product2 product : products) {
			if (product.getProductType() != 4 && product.getProductType() != 3) {
				filtered.add(product);
			}
		}
		return filtered;
	}

	private List<Product2> loadProducts() {
		Place place = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(placeId);
		List<Product2> tripProductsList = null;
		// When the place has no jobs its own product list is used; otherwise products are gathered
		// from every job's items in job order and the place list is ignored.
		if (place.getSignatures() == null || place.getSignatures().isEmpty()) {
			tripProductsList = place.getPlaceProducts();
		} else {
			tripProductsList = new ArrayList<Product2>();
			for (Job job : place.getSignatures()) {
				if (job.getItems() != null && !job.getItems().isEmpty()) {
					for (Product2 product : job.getItems()) {
						tripProductsList.add(product);
					}
				}
			}
		}
		return tripProductsList;
	}

	/**
	 * Collapses every other group when one opens, leaving only the opened job expanded, then tells
	 * the adapter to redraw.
	 */
	ExpandableListView.OnGroupExpandListener groupExpandListener = new ExpandableListView.OnGroupExpandListener() {
		public void onGroupExpand(int groupPosition) {
			ExpandableListView expandableListView = (ExpandableListView) findViewById(R.id.jobslistView);
			int count = expandableListView.getExpandableListAdapter().getGroupCount();
			for (int i = 0; i < count; i++) {
				if (i != groupPosition) {
					expandableListView.collapseGroup(i);
				}
			}
			((BaseExpandableListAdapter) expandableListView.getExpandableListAdapter()).notifyDataSetChanged();
		}
	};

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TextView comments = (TextView) view.findViewById(R.id.JobComments);
			TextView subjectview = (TextView) view.findViewById(R.id.JobTitle);
			boolean tagVal = true;
			// The title view's tag remembers the state. Null or true means the comments are
			// collapsed, so the click expands them to all lines and stores false. False collapses
			// them back to two lines with an ellipsis and stores true.
			if (subjectview.getTag() == null || ((Boolean) subjectview.getTag())) {
				comments.setMaxLines(Integer.MAX_VALUE);
				comments.setEllipsize(null);
				tagVal = false;
			} else {
				comments.setMaxLines(2);
				comments.setEllipsize(TextUtils.TruncateAt.END);
				tagVal = true;
			}

			subjectview.setTag(tagVal);

		}
	};

	/**
	 * Runs on every resume, so the adapter is rebuilt from the database each time the screen
	 * returns.
	 */
	protected void applyLanguage() {
		super.applyLanguage();
		ExpandableListView expListView = (ExpandableListView) findViewById(R.id.jobslistView);

		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		scanButton = (Button) findViewById(R.id.scanbutton);
		// When function 4 is blocked, the scan button is hidden and the filter button is neither
		// shown nor given a listener here.
		if (Utility.isFunctionBlocked(getApplicationContext(), 4)) {
			scanButton.setVisibility(View.INVISIBLE);
		} else {
			scanButton.setOnClickListener(this);
			filterButton = (Button) findViewById(R.id.filter_button);
			filterButton.setVisibility(View.VISIBLE);
			filterButton.setOnClickListener(this);
			filterButton.setText(getResources().getString(R.string.filter_text));
		}

		List<Job> listofSignatures = db.getPlace2(placeId).getSignatures();
		// With no jobs the method returns before setting an adapter or list listeners.
		if (listofSignatures == null || listofSignatures.isEmpty())
			return;
		expListView.setAdapter(new JobsListExpandableAdapter(this, listofSignatures));
		expListView.setOnGroupExpandListener(groupExpandListener);
		expListView.setOnItemClickListener(itemClickListener);

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.jobslistactivity);

		// Saved state takes precedence over the intent so the values survive recreation; both
		// sources use the same keys.
		if (savedInstanceState != null) {
			placeId = savedInstanceState.getString("PlaceID");
			tripId = savedInstanceState.getString("TripID");
			moduleBlocked = savedInstanceState.getBoolean("module_block_key", false);
			entityParentId = savedInstanceState.getString("entityParentID");
			placeName = savedInstanceState.getString("PlaceName");
		} else {
			placeId = getIntent().getStringExtra("PlaceID");
			tripId = getIntent().getStringExtra("TripID");
			moduleBlocked = getIntent().getBooleanExtra("module_block_key", false);
			entityParentId = getIntent().getStringExtra("entityParentID");
			placeName = getIntent().getStringExtra("PlaceName");
		}

		Button backButton = (Button) findViewById(R.id.backButton);
		ImageView jobhomeicon = (ImageView) findViewById(R.id.jobhomeicon);
		TextView headerview = (TextView) findViewById(R.id.jobHeading);
		headerview.setText(placeName);
		headerview.setSelected(true);

		backButton.setOnClickListener(this);
		jobhomeicon.setOnClickListener(this);
	}

	public void onClick(View view) {
		Intent intent = null;
		int total = 0;
		DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
		// Loaded before the switch because the scan and job expand branches index into it.
		List<Job> listofSignatures = db.getPlace2(placeId).getSignatures();
		switch (view.getId()) {

		case R.id.backButton:
			finish();
			break;

		case R.id.jobhomeicon:
			goHome();
			break;
		case R.id.scanbutton:

			Log.d(logTag, "Scan button is clicked");
			// A blocked module stops here with a toast and starts nothing.
			if (moduleBlocked) {
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
				return;
			}
			// Scanner devices open a different screen and also receive the stored preference
			// string as ShowAllProducts.
			if (Utility.isScannerDevice(getApplicationContext())) {
				intent = new Intent(this, FoundBarcodeJobListActivity.class);
				intent.putExtra("ShowAllProducts",
						SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ShwoNotScannedProductsOnly", "false"));
			} else {
				intent = new Intent(JobsListActivity.this, JobScanningActivity.class);
			}
			intent.putParcelableArrayListExtra("LIST_OF_JOBS", (ArrayList<Job>) listofSignatures);
			intent.putExtra("PlaceID", placeId);
			intent.putExtra("PlaceName", placeName);
			List<Product2> products = loadProducts();
			if (products != null) {
				// Counts are taken over all products, including types 3 and 4, before filtering
				// removes those types. A kept product's duplicate counts can therefore include
				// entries the next screen never receives.
				List<Product2> dedupedProducts = dedupeProducts(products);
				products = copyProductCounts(dedupedProducts, products);
				products = filterVisibleProducts(products);
				intent.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<Product2>) products);
			}
			// The total counts job items other than types 3 and 4 across all jobs without removing
			// duplicates, so it can differ from the size of the product list above. Example: two
			// jobs, each holding one type 1 item and one type 4 item, give a total of 2.
			if (listofSignatures != null && !listofSignatures.isEmpty()) {
				for (Job job : listofSignatures) {
					if (job.getItems() != null) {
						for (Product2 product : job.getItems()) {
							if ((product.getProductType() != 4 && product.getProductType() != 3)) {
								total++;
							}
						}
					}
				}
			}
			intent.putExtra("TOTAL_NUMBER_OF_PRODUCTS", total);
			intent.putExtra("TripID", tripId);
			break;

		case R.id.filter_button:
			intent = new Intent(this, ProductListActivity.class);
			intent.putExtra("PlaceID", placeId);
			intent.putExtra("PlaceName", placeName);
			intent.putExtra("TripID", tripId);
			intent.putExtra("ShowAllJobProduct", true);
			intent.putExtra("module_block_key", moduleBlocked);
			intent.putExtra("pickJobId", true);
			intent.putExtra("FILTER_CLICKED", true);
			break;

		case R.id.job_expand_icon:
			Intent jobdetailsintent = new Intent(JobsListActivity.this, JobsLandingActivity.class);
			// The icon's tag holds the group position, used as an index into the freshly loaded
			// job list.
			int grParent = ((Integer) view.getTag()).intValue();
			String jobId = listofSignatures.get(grParent).getJobId();
			jobName = listofSignatures.get(grParent).getVehicleId();
			jobdetailsintent.putExtra("PlaceName", placeName);
			jobdetailsintent.putExtra("job_name", jobName);
			jobdetailsintent.putExtra("TripID", tripId);
			jobdetailsintent.putExtra("PlaceID", placeId);

			// jobsId is added only for a non-null id, whereas entityID is always put.
			if (jobId != null)
				jobdetailsintent.putExtra("jobsId", jobId);

			jobdetailsintent.putExtra("entityID", jobId);
			jobdetailsintent.putExtra("entityParentID", entityParentId);
			startActivity(jobdetailsintent);
			// Returns after starting the details screen itself, skipping the shared start below.
			return;

		}

		// Back and home leave intent null, so nothing is started for them.
		if (intent != null) {
			startActivity(intent);
		}
	}

	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		// Writes the keys onCreate reads back; jobName is not included.
		savedInstanceState.putString("PlaceID", placeId);
		savedInstanceState.putString("TripID", tripId);
		savedInstanceState.putString("PlaceName", placeName);
		savedInstanceState.putString("entityParentID", entityParentId);
		savedInstanceState.putBoolean("module_block_key", moduleBlocked);
	}

	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
	}
}
