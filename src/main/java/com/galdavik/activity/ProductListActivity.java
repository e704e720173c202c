/*
 * Lists the products of one place, or of one or all of its jobs, and lets the user check them off,
 * attach images or comments, remove scans and edit values. On every resume, applyLanguage reloads
 * the place from DatabaseHelper and narrows its products with filterProductsForJob and
 * excludeHiddenProducts into productList. buildDisplayList then groups same-named entries into
 * displayList, the three count views are refreshed and a fresh ProductListAdapter is bound. A row
 * tap builds a menu in getMenuOptions and routes the chosen label through handleMenuAction, while
 * a long press goes straight to checkOffProductManually; the paths that write to the database then
 * call applyLanguage again. List positions index displayList, but duplicate lookups search
 * productList by product name, so the two lists are always rebuilt together. Edits held by the
 * adapter are written back by saveProductChanges on pause, on back and before each filter toggle,
 * because every rebuild replaces the adapter.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.ProductListAdapter;
import com.galdavik.capture2.ScanType;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.TaskStatus;
import com.galdavik.constants.IntentKeys;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Job;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.ThrottledClicks;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Serves as its own global-layout, item-click and check-box listener, and hands itself to each new
 * adapter through setInputState, so the adapter can ask isReadOnly and isEnabled as a
 * ProductListAdapter.ProductInputState.
 */
public class ProductListActivity extends ProductScreenBaseActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, AdapterView.OnItemClickListener, CompoundButton.OnCheckedChangeListener, ProductListAdapter.ProductInputState {

	private final String logTag = "ProductListActivity";

	private ListView productListView;

	/**
	 * Read from the "ShowAllJobProduct" extra in onCreate. When true, filterProductsForJob lists
	 * items of every job and writes each item's job id into its product comment, which later steps
	 * read back as that item's job id.
	 */
	private boolean showAllJobProducts;
	private ProductListAdapter productAdapter;
	/**
	 * Rows shown by the list view, built from productList by buildDisplayList; the position passed
	 * to click and long-click handlers indexes this list, not productList.
	 */
	private List<Product2> displayList;

	private String placeId;
	private String placeName;
	private String jobName;
	/**
	 * Job id captured once from the launch intent in onCreate; several methods instead re-read the
	 * "jobsId" extra, which all-jobs mode overwrites per tapped product, so the two can differ.
	 */
	private String jobsId;
	/**
	 * Launch-intent parent id, used by openProductLanding only when the product carries no job id
	 * in its comment.
	 */
	private String entityParentId;
	private String tripId;
	/**
	 * When true, a manual check-off saves under the product's own comment as job id instead of
	 * jobsId, and the new-barcode popup is told that job id.
	 */
	private boolean pickJobId = false;

	private Button filterButton;
	private Button scanButton;

	private CheckBox productModeCheckBox;
	/**
	 * Chooses the job variant of the found-barcode screen for scanner devices in onClick.
	 */
	private boolean filterClicked = false;

	/**
	 * Always the inverse of the product-mode check box (set in onCheckedChanged); isReadOnly
	 * returns it, and while it is false a back press only unchecks the box.
	 */
	private boolean overviewDisabled = true;

	/**
	 * Set by onGlobalLayout from the height difference between the root view and the window.
	 */
	private boolean keyboardUp;
	private View rootView;

	/**
	 * Created on first use by getDocumentScanner and reused afterwards.
	 */
	private CamScannerController documentScanner;

	/**
	 * Installed by applyLanguage only when isManualCheckOffAllowed is true. Returning true
	 * consumes the long press, so no normal item click follows.
	 */
	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			final Product2 productsBean = displayList.get(position);
			// saveProduct reports whether the row's place or job is locked; a locked row ignores
			// the long press without any message.
			final boolean blocked = saveProduct(productsBean);
			if (!blocked) {
				// A duplicated product with at least one copy flagged as same-product-allowed
				// counts as fully scanned, so only a toast is shown.
				if (productsBean.getDuplicateCount() > 0 && isAllDuplicatesScanned(productsBean)) {
					Toast.makeText(ProductListActivity.this, getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
				} else {
					checkOffProductManually(displayList.get(position));
				}
			}
			return true;
		}
	};

	/**
	 * <p>
	 * Initialize toggle check box, ie. "product mode"
	 * </p>
	 */
	private void initProductModeCheckBox() {
		// Both preferences are stored as the strings "true" or "false" and compared literally.
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);
		String toggleMode = prefs.getString("TX_SMART_PROD_OVERVIEW_IMODE", "false");
		String ScanBarcodeBlocked = prefs.getString("ScanBarcodeBlocked", "false");

		if (toggleMode.equals("false")) {
			// Queued on the check box's handler with a 50 ms delay, so it runs after onCreate has
			// finished rather than during it.
			productModeCheckBox.postDelayed(new Runnable() {
				public void run() {
					productModeCheckBox.setChecked(false);
					productModeCheckBox.setVisibility(View.GONE);
				}
			}, 50);
		}

		// Only when product mode is on and barcode scanning is blocked is the count row hidden;
		// any other combination leaves it as the layout defines it.
		if (toggleMode.equals("true") && ScanBarcodeBlocked.equals("true"))
			setCountLayoutVisible(false);

	}

	/**
	 * <p>
	 * Show / hide product toggle mode
	 * </p>
	 */
	private void showProductModeCheckBox() {
		// isEnabled reads the same preference as initProductModeCheckBox, so the box is shown
		// exactly when that method did not schedule it to be hidden.
		boolean showMode = isEnabled();

		if (showMode) {
			productModeCheckBox.setVisibility(View.VISIBLE);
			// Starting unchecked keeps overviewDisabled at its initial true, so rows open
			// read-only.
			productModeCheckBox.setChecked(false);
		}

	}

	/**
	 * <p>
	 * Save all modified product values to DB
	 * </p>
	 */
	private void saveProductChanges() {
		Intent intent = getIntent();
		// Place id is taken from the launch intent, not from the placeId field.
		String placeId = intent.getStringExtra("PlaceID");

		if (productAdapter == null)
			return;

		// Nothing is saved when there is no adapter yet or it reports no change set.
		Set<Product2> productsModified = productAdapter.getChangedProducts();
		if (productsModified == null)
			return;

		List<Product2> duplicateProducts;

		// An edit on one display row is applied to every same-named product in productList. For
		// example, an edited row "A" with three "A" entries in productList causes three writes,
		// each with status UPDATE and the edited category.
		for (Product2 selectedProduct : productsModified) {
			duplicateProducts = getDuplicateProducts(selectedProduct);
			for (Product2 duplicateProduct : duplicateProducts) {
				// With a job-specific screen every write goes under jobsId; otherwise each
				// duplicate keeps the job id that filterProductsForJob stored in its comment.
				String comment = jobsId != null ? jobsId : duplicateProduct.getProductComment();
				duplicateProduct.setItemStatus(ItemFilter.UPDATE.toString());
				duplicateProduct.setProductCategory(selectedProduct.getProductCategory());
				insertProductWithJob(duplicateProduct, placeId, comment);
			}
		}
	}

	/**
	 * Lazily creates a single controller on first call; synchronized so two callers cannot each
	 * create one.
	 */
	private synchronized CamScannerController getDocumentScanner() {
		if (documentScanner == null)
			documentScanner = new CamScannerController();
		return documentScanner;
	}

	/**
	 * Filter products depending on job and scan status
	 */
	private List<Product2> filterProductsForJob(Place place, String action) {
		// Chooses among four cases. With showAllJobProducts it takes items from every job of the
		// place: all of them for "AllProducts", otherwise only NOT_SCANNED or NEW ones, tagging
		// each with its job id. Without it, only the job whose id matches the intent's "jobsId"
		// extra is used, or the place's own products when there are no jobs or no job id. Any
		// action string other than "AllProducts" counts as filtered.
		List<Job> jobs;
		List<Product2> Jobproducts = new ArrayList<>();

		if (showAllJobProducts) {
			if (!action.equals("AllProducts")) {
				jobs = place.getSignatures();
				// A place without jobs returns its whole product list, unfiltered by scan status,
				// even in filtered mode.
				if (jobs == null || jobs.isEmpty())
					return place.getPlaceProducts();

				for (Job job : jobs) {
					List<Product2> productsByJob = job.getItems();
					if (productsByJob == null || productsByJob.isEmpty())
						continue;

					for (Product2 product : productsByJob) {
						// Only NOT_SCANNED and NEW count as still open; SCANNED, MANUAL and
						// MANUAL_CHECK_OFF items are left out of the filtered view.
						if (product.getScanStatus() == ScanStatus.NOT_SCANNED || product.getScanStatus() == ScanStatus.NEW) {
							// The product comment field carries the job id from here on;
							// saveProductChanges, saveProductUpdate, openProductLanding,
							// showBarcodePopUp and checkOffProductManually read it back.
							product.setProductComment(job.getJobId());
							Jobproducts.add(product);
						}

					}
				}
				return Jobproducts;

			} else { // all products.
				jobs = place.getSignatures();
				if (jobs == null || jobs.isEmpty())
					return place.getPlaceProducts();

				for (Job job : jobs) {

					// Job ids are written onto every item before the items are appended, so the
					// returned list holds the same product objects, now tagged.
					if (job.getItems() != null && !job.getItems().isEmpty()) {

						for (Product2 product : job.getItems()) {
							product.setProductComment(job.getJobId());
						}
					}
					if (job.getItems() != null && !job.getItems().isEmpty())
						Jobproducts.addAll(job.getItems());
				}

				return Jobproducts;
			}
		}

		// Unfiltered single-job view: the matching job's items are returned as they are, without
		// job-id tagging.
		if (action.equals("AllProducts")) {
			jobs = place.getSignatures();
			String jobId = getIntent().getStringExtra("jobsId");

			if (jobs == null || jobs.isEmpty() || jobId == null) {
				return place.getPlaceProducts();
			}

			for (Job job : jobs) {
				if (job.getJobId().equals(jobId)) {
					return job.getItems();
				}
			}

			// Returns null when the intent's job id matches none of the place's jobs;
			// excludeHiddenProducts, buildDisplayList and updateCountViews all accept null.
			return null;
		}

		jobs = place.getSignatures();
		List<Product2> notScannedOrNewProducts = new ArrayList<>();
		String jobId = getIntent().getStringExtra("jobsId");

		// With no jobs or no job id, the place's own products are filtered; an empty or null place
		// list yields an empty list here rather than null.
		if (jobs == null || jobs.isEmpty() || jobId == null) {
			List<Product2> placeProducts = place.getPlaceProducts();
			if (placeProducts == null || placeProducts.isEmpty())
				return notScannedOrNewProducts;

			for (Product2 product : placeProducts) {
				if (product.getScanStatus() == ScanStatus.NOT_SCANNED || product.getScanStatus() == ScanStatus.NEW) {
					notScannedOrNewProducts.add(product);
				}
			}

			return notScannedOrNewProducts;
		}

		// Every job whose id equals the intent's job id contributes its open items; a matching job
		// with no items is skipped.
		for (Job job : jobs) {
			if (job.getJobId().equals(jobId)) {
				List<Product2> products = job.getItems();

				if (products == null || products.isEmpty())
					continue;

				for (Product2 product : products) {
					if (product.getScanStatus() == ScanStatus.NOT_SCANNED || product.getScanStatus() == ScanStatus.NEW) {
						Jobproducts.add(product);
					}
				}
			}
		}

		return Jobproducts;
	}

	/**
	 * Copy count values to target list
	 */
	private List<Product2> copyDuplicateCounts(List<Product2> sourceList, List<Product2> targetList) {
		// For each target entry, every source entry equal by Product2.equals copies its duplicate
		// and scanned-duplicate counts, the last equal source winning. The target list itself is
		// changed and returned, at a cost of target size times source size comparisons.
		for (int i = 0; i < targetList.size(); i++) {
			for (Product2 duplicateSource : sourceList) {
				if (targetList.get(i).equals(duplicateSource)) {
					targetList.get(i).setDuplicateCount(duplicateSource.getDuplicateCount());
					targetList.get(i).setScannedDuplicateCount(duplicateSource.getScannedDuplicateCount());
				}
			}
		}
		return targetList;
	}

	/**
	 * Handle menu clicks
	 */
	private void
	handleMenuAction(final int adapterPos, String item, Product2 productBean) {
		// The chosen label is compared case-insensitively with the same string resources
		// getMenuOptions adds, so both methods must use identical resources for an action to
		// match.
		Intent intent = null;

		String placeId = getIntent().getStringExtra("PlaceID");
		// Lock state of the product's place or job, forwarded to the image screen as
		// "module_block_key".
		final boolean blocked = saveProduct(productBean);

		if (item.equalsIgnoreCase(getString(R.string.check_off))) {
			checkOffProductManually(productBean);

		} else if (item.equalsIgnoreCase(getString(R.string.picture))
				|| item.equalsIgnoreCase(getString(R.string.Capture_text))) {

			// The configured scan type picks the document scanner (request code 126), the camera
			// (cameraRequestCode), or, for any other type, showActionPopup offering both.
			ScanType type = ScanUtil.companion.getScanType(TXSmartApp.getContext());
			if (type == ScanType.DOC_SCANNER) {
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_LONG).show();
					return;
				}
				// In all-jobs mode the launch intent's "jobsId" extra is overwritten with this
				// product's job id, and every later read of that extra in this activity sees the
				// new value.
				if (showAllJobProducts)
					getIntent().putExtra("jobsId", productBean.getProductComment());

				// A product that already has tags opens ProductImagesActivity with a one-element
				// product list; one without tags starts capture directly and returns before
				// startActivity.
				if ((productBean.getTags() != null && !productBean.getTags().isEmpty())) {
					intent = new Intent(ProductListActivity.this, ProductImagesActivity.class);

					String jobId = getIntent().getStringExtra("jobsId");
					List<Product2> productList = new ArrayList<>();
					productList.add(productBean);

					intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);

					intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
					intent.putExtra("PlaceID", placeId);
					intent.putExtra("PlaceName", placeName);
					intent.putExtra("ClickPosition", clickPosition);
					// The parent entity falls back to the place id when no job id is known.
					intent.putExtra("entityParentID", jobId != null ? jobId : placeId);
					intent.putExtra("jobsId", jobId);
					intent.putExtra("product_id", productBean.getProductId());
					intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
					intent.putExtra(IntentKeys.TAG, "tag_scanner");
					intent.putExtra("module_block_key", blocked);

				} else {
					startCapture(126);
					return;
				}
			} else if (type == ScanType.PHOTO) { //camera api
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_LONG).show();
					return;
				}
				if (showAllJobProducts)
					getIntent().putExtra("jobsId", productBean.getProductComment());

				if ((productBean.getTags() != null && !productBean.getTags().isEmpty())) {
					intent = new Intent(ProductListActivity.this, ProductImagesActivity.class);

					String jobId = getIntent().getStringExtra("jobsId");
					List<Product2> productList = new ArrayList<>();
					productList.add(productBean);

					intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);

					intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
					intent.putExtra("PlaceID", placeId);
					intent.putExtra("PlaceName", placeName);
					intent.putExtra("ClickPosition", clickPosition);
					intent.putExtra("entityParentID", jobId != null ? jobId : placeId);
					intent.putExtra("jobsId", jobId);
					intent.putExtra("product_id", productBean.getProductId());
					intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
					intent.putExtra(IntentKeys.TAG, "tag_picture");
					intent.putExtra("module_block_key", blocked);

				}  else {
					startCapture(cameraRequestCode);
					return;
				}
			} else {
				showActionPopup(this, productBean);
				return;
			}

			// Reached only when one of the scan-type branches built an intent; every other path
			// returned above.
			startActivity(intent);

		} else if (item.equalsIgnoreCase(getString(R.string.Enter_comment_for_the_product))) {
			intent = new Intent(this, ProductCommentActivity.class);

			intent.putExtra("Title", getResources().getString(R.string.Comment_On) + " " + productBean.getProductName());
			intent.putExtra("ENTITY_TYPE", SendItemType.COMMENT.toString());

			intent.putExtra("TripID", getIntent().getStringExtra("TripID"));

			// Uses the place id only when both jobName and the intent's "jobsId" are null. For
			// example, jobName "J" with no job id still takes the second branch and passes a null
			// parent id.
			String entityParentId = (jobName == null && getIntent().getStringExtra("jobsId") == null)
					? placeId : getIntent().getStringExtra("jobsId");

			intent.putExtra("product_id", productBean.getProductId());
			intent.putExtra("entityParentID", entityParentId);
			intent.putExtra("PlaceID", placeId);
			intent.putExtra("Token", 3);

			startActivity(intent);

		} else if (item.equalsIgnoreCase(getString(R.string.Remove_product))) {
			// Remove acts only on a product that is not NOT_SCANNED or that has at least one
			// scanned duplicate; any other product falls through to the landing screen below.
			if (!productBean.getScanStatus().toString().equals(ScanStatus.NOT_SCANNED.toString())
					|| productBean.getScannedDuplicateCount() != 0) {
				// findMatchingProduct prefers a same-named NEW entry, otherwise a SCANNED or
				// MANUAL_CHECK_OFF one.
				Product2 selectedProduct = findMatchingProduct(productBean);

				// When the match is not NEW, the first entry in productList flagged as
				// same-product-allowed is removed instead, whatever its name, and its flag is
				// cleared.
				if (selectedProduct.getScanStatus() != ScanStatus.NEW) { // take the first product that allows the same product again
					int size = productList.size();
					for (int k = 0; k < size; k++) {
						if (productList.get(k).getSameProductAllowed()) {
							selectedProduct = productList.get(k);
							selectedProduct.setSameProductAllowed(false);
							break;
						}
					}
				}
				String tripId = getIntent().getStringExtra("TripID");
				DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());

				// Extra info and anomalies recorded under the product id are deleted before its
				// images and scan status are reset.
				dh.deleteExtraInfoForComment(selectedProduct.getProductId());
				dh.deleteAnomaliesForComment(selectedProduct.getProductId());

				// Delete all images on file system.
				collectProductImages(selectedProduct);

				// saveProductUpdate writes the reset status; applyLanguage then reloads the place
				// so counts and rows show the removal.
				saveProductUpdate(tripId, placeId, selectedProduct);

				runOnUiThread(new Runnable() {

					public void run() {
						applyLanguage();
					}
				});
				return;
			}

			openProductLanding(productBean);

		} else if (item.equalsIgnoreCase(getString(R.string.more_text_dot))) {
			// Guarded by the same condition under which getMenuOptions offers this entry.
			if (hasProducts() || hasExtraInfo() || hasProductTypes())
				openProductLanding(productBean);

		} else if (item.equalsIgnoreCase(getString(R.string.edit_value))) {
			// Checking the box fires onCheckedChanged, which clears overviewDisabled and so makes
			// the rows editable before the refresh.
			productModeCheckBox.setChecked(true);
			productAdapter.notifyDataSetChanged();

			productListView.smoothScrollToPosition(adapterPos);  //scroll list to chosen pos
			productListView.setItemChecked(adapterPos, true);

			// Staged with delays: after 200 ms the row's EditText receives the synthetic touch,
			// after another 200 ms it gets focus with the cursor at the end of its text, and 100
			// ms later the soft keyboard is requested and the touch sent again.
			productListView.postDelayed(new Runnable() {
				public void run() {
					View rowView = getViewAtPosition(adapterPos, (ListView) findViewById(R.id.listView1));
					if (rowView != null) {
						final EditText et = (EditText) rowView.findViewById(R.id.etProductInput);
						et.dispatchTouchEvent(touchEvent);
						rowView.postDelayed(new Runnable() {
							public void run() {
								et.requestFocus(et.getText().toString().length());
								et.setSelection(et.getText().toString().length());
								et.postDelayed(new Runnable() {
									@Override
									public void run() {
										InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
										imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);

										et.dispatchTouchEvent(touchEvent);

									}
								}, 100);
							}
						}, 200);
					}
				}
			}, 200);

		}
	}

	/**
	 * Built once when the activity object is constructed: an ACTION_UP at (0, 0) with fixed times,
	 * reused by every dispatch in the edit-value path.
	 */
	long downTime = SystemClock.uptimeMillis();
	long eventTime = SystemClock.uptimeMillis() + 100;
	float touchX = 0.0f;
	float touchY = 0.0f;
	int metaState = 0;
	MotionEvent touchEvent = MotionEvent.obtain(downTime, eventTime, MotionEvent.ACTION_UP, touchX, touchY, metaState);


	/**
	 * Update barcode count views: new, scanned, not scanned.
	 */
	private void updateCountViews(Place place) {
		// Counts always cover the full "AllProducts" list, whatever filter the list view shows,
		// and are taken before hidden product types are excluded.
		List<Product2> itemList = filterProductsForJob(place, "AllProducts");

		int scannedCount = 0;
		int unScannedCount = 0;
		int newCount = 0;

		TextView newlyAddedCount;
		TextView unScannedCountTextView;
		TextView scannedCountTextView;

		newlyAddedCount = (TextView) findViewById(R.id.newlyAddedCountTextView);
		unScannedCountTextView = (TextView) findViewById(R.id.unscannedCountTextView);
		scannedCountTextView = (TextView) findViewById(R.id.scannedCountTextView);

		if (itemList == null || itemList.isEmpty()) {
			newlyAddedCount.setText("" + newCount);
			unScannedCountTextView.setText("" + unScannedCount);
			scannedCountTextView.setText("" + scannedCount);

			return;
		}

		// Each product lands in at most one bucket, and any status outside the listed ones is not
		// counted. For example, NEW, NOT_SCANNED, NOT_SCANNED, MANUAL gives new 1, not scanned 2,
		// scanned 1.
		for (Product2 product : itemList) {
			if (product.getScanStatus() == ScanStatus.NEW) {
				newCount++;
				continue;
			}

			if (product.getScanStatus() == ScanStatus.NOT_SCANNED) {
				unScannedCount++;
				continue;
			}

			if (product.getScanStatus() == ScanStatus.SCANNED || product.getScanStatus() == ScanStatus.MANUAL || product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
				scannedCount++;
			}
		}

		// Display count data.
		newlyAddedCount.setText("" + newCount);
		unScannedCountTextView.setText("" + unScannedCount);
		scannedCountTextView.setText("" + scannedCount);
	}

	/**
	 * <p>
	 * Save product to database
	 * </p>
	 */
	private void saveProductUpdate(String tripId, String placeId, Product2 selectedProduct) {
		// Sends a partial Place containing only the changed products to applyPlaceList, nested
		// under job entries when a job id is known and as place products otherwise.
		DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
		List<Product2> pList;
		ItemFilter itemFilter;
		List<Place> updatePlaces = new ArrayList<>();
		Place updatePlace = new Place();
		updatePlace.setPlaceId(placeId);
		updatePlace.setItemStatus(ItemFilter.ALL.toString());

		pList = new ArrayList<>();

		selectedProduct.setProductId(selectedProduct.getProductId());
		// A NEW product that is cancelled, as createNewProduct makes them, is marked CANCELLED;
		// every other product is reset to NOT_SCANNED without picture and marked UPDATE.
		if (selectedProduct.getScanStatus().toString().equals(ScanStatus.NEW.toString()) && selectedProduct.getCancelled()) {
			itemFilter = ItemFilter.CANCELLED;
		} else {
			selectedProduct.setScanStatus(ScanStatus.NOT_SCANNED);
			selectedProduct.setHasPicture(false);
			itemFilter = ItemFilter.UPDATE;
		}

		selectedProduct.setItemStatus(itemFilter.toString());
		pList.add(selectedProduct);

		updatePlaces.add(updatePlace);
		// Job id comes from the product's comment, falling back to the intent's "jobsId" extra.
		String jobId = selectedProduct.getProductComment();
		if (jobId == null) {
			jobId = getIntent().getStringExtra("jobsId");
		}

		if (jobId != null) {

			List<Job> jlist = new ArrayList<>();
			Job job = new Job();
			job.setJobId(jobId);
			job.setJobType(ItemFilter.ALL.toString());

			// Outside the no-trip case, stored items in each job whose serial number equals the
			// selected product's id get the same reset. Each match adds that job's EXISTING entry
			// to jlist again, carrying the growing list of matches.
			if (!tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString())) {
				Place TEMP_PLACE = dh.getPlace2(placeId);

				if (TEMP_PLACE.getSignatures() != null) {
					// Set existing jobs
					for (Job jobtemp1 : TEMP_PLACE.getSignatures()) {
						Job job1 = new Job();
						ArrayList<Product2> list1 = null;
						job1.setJobType(ItemFilter.EXISTING.toString());
						job1.setJobId(jobtemp1.getJobId());
						list1 = new ArrayList<>();
						if (jobtemp1.getItems() == null) {
							continue;
						}

						for (Product2 productBean : jobtemp1.getItems()) {
							if (productBean.getSerialNumber() == null)
								continue;
							if (productBean.getSerialNumber().equals(selectedProduct.getProductId())) {
								productBean.setScanStatus(ScanStatus.NOT_SCANNED);
								productBean.setHasPicture(false);
								productBean.setItemStatus(ItemFilter.UPDATE.toString());
								list1.add(productBean);
								job1.setItems(list1);
								jlist.add(job1);
							}
						}
					}
				}
			}

			// The selected product itself goes in a separate job entry typed ALL, appended after
			// any EXISTING entries.
			job.setItems(pList);
			jlist.add(job);
			updatePlace.setSignatureList(jlist);
		} else {

			// Without a job id, place products whose serial number equals the product id are reset
			// and sent in the same list as the selected product.
			if (!tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString())) {
				List<Product2> list = Utility.getProductsForPlace(getApplicationContext(), placeId);
				for (Product2 productBean : list) {
					if (productBean.getSerialNumber() == null)
						continue;
					if (productBean.getSerialNumber().equals(selectedProduct.getProductId())) {
						productBean.setScanStatus(ScanStatus.NOT_SCANNED);
						productBean.setHasPicture(false);
						productBean.setItemStatus(ItemFilter.UPDATE.toString());
						pList.add(productBean);
						continue;
					}
				}
			}

			updatePlace.setPlaceProductsList(pList);

		}

		dh.applyPlaceList(tripId, updatePlaces);
	}

	/**
	 * Analyze products with same name and create a new list fro them
	 */
	private List<Product2> getDuplicateProducts(Product2 product) {

		// Matches by exact product name across productList, so the given product is included when
		// it is in that list; returns an empty list when nothing matches.
		List<Product2> duplicateList = new ArrayList<>();
		int size = productList.size();
		for (int i = 0; i < size; i++) {
			if (productList.get(i).getProductName().equals(product.getProductName())) {
				duplicateList.add(productList.get(i));
			}
		}

		Log.e(logTag, "getDuplicateListfromSlectedProduct duplicatelist=" + duplicateList.toString());

		return duplicateList;
	}

	/**
	 * Every call replaces the adapter and with it the set returned by getChangedProducts, which is
	 * why the filter button saves changes before toggleFilter rebuilds the list.
	 */
	private void setupAdapter(List<Product2> productlist) {
		productAdapter = new ProductListAdapter(this, productlist);
		productAdapter.setInputState(this);
	}

	/**
	 * Remove items where type is hidden or 'not supposed to be scanned'
	 *
	 * @param list unfiltered list
	 * @return filtered list
	 */
	private List<Product2> excludeHiddenProducts(List<Product2> list) {
		// A null or empty input yields null, not an empty list.
		if (list == null || list.isEmpty())
			return null;

		List<Product2> filteredProducts = new ArrayList<>();

		// Products of type 3 or 4 are dropped; every other type is kept in its original order.
		for (Product2 p : list)
			if (p.getProductType() != 4 && p.getProductType() != 3)
				filteredProducts.add(p);

		return filteredProducts;
	}

	/**
	 * Show the new barcode popup for a product whose duplicate limit is reached
	 */
	private void showBarcodePopUp(Product2 product) {
		// Started with request code 235, which onActivityResult handles; the result is read under
		// the same "jobIdIfLaunchFromFilter" key set here.
		Intent i = new Intent(this, NewBarcodePopUp.class);
		i.putExtra("MAX_LIMIT_CROSSED", true);
		i.putExtra("NEW_BARCODE", product.getProductName());
		if(pickJobId)
		{
			i.putExtra("jobIdIfLaunchFromFilter", product.getProductComment());
		}
		startActivityForResult(i, 235);
	}


	/**
	 * Create a new product for the barcode, taking over the counts of an existing product with the same name
	 */
	private Product2 createNewProduct(String barcode) {
		String itemName;
		// The new item is NEW and cancelled, so a later removal takes the CANCELLED branch in
		// saveProductUpdate; it gets a random UUID as its id.
		Product2 item = new Product2();
		item.setItemStatus(ItemFilter.NEW.toString());
		item.setScanStatus(ScanStatus.NEW);
		item.setCancelled(true);
		item.setProductNote("");
		item.setProductName(barcode);

		// Duplicate counts are copied from the first same-named product in productList, so the new
		// item joins that group's counts.
		if (this.productList != null) {
			for (Product2 product2 : this.productList) {
				itemName = product2.getProductName();
				if (itemName.equals(item.getProductName())) {
					item.setScannedDuplicateCount(product2.getScannedDuplicateCount());
					item.setDuplicateCount(product2.getDuplicateCount());
					break;
				}
			}
		}

		item.setProductId(UUID.randomUUID().toString());
		return item;
	}

	/**
	 * First pass records names of non-cancelled products and a name-plus-status key for every
	 * product. Second pass keeps names that occur once among non-cancelled products as they are,
	 * and stamps grouped ones with counts. Counts are written onto the input products themselves,
	 * and a null or empty input returns null.
	 */
	private List<Product2> buildDisplayList(List<Product2> dataList) {
		List<String> productNameList = new ArrayList<>();
		List<Product2> uniqueProductList = new ArrayList<>();
		List<String> productListWithStatus = new ArrayList<>();
		if (dataList == null || dataList.isEmpty())
			return null;

		for (int i = 0; i < dataList.size(); i++) {
			if (!dataList.get(i).getCancelled()) {
				productNameList.add(dataList.get(i).getProductName());
			}
			productListWithStatus.add(dataList.get(i).getProductName() + dataList.get(i).getScanStatus().toString());
		}

		for (int i = 0; i < dataList.size(); i++) {
			int count = 0;
			boolean gotchecked;
			// A name whose only entries are cancelled has frequency 0 and takes the grouped branch
			// with duplicateCount 0.
			if (Collections.frequency(productNameList, dataList.get(i).getProductName()) == 1) {
				uniqueProductList.add(dataList.get(i));
			} else {

				count = Collections.frequency(productNameList, dataList.get(i).getProductName());
				// For example, A NOT_SCANNED, A SCANNED, A NEW cancelled, B gives non-cancelled
				// names A, A, B, so each A gets duplicateCount 2.
				dataList.get(i).setDuplicateCount(count);

				if (count > 1) {
					gotchecked = hasCheckedBarcode(dataList.get(i).getProductName(), dataList);
					if (gotchecked)
						dataList.get(i).setVerified(true);
					else
						dataList.get(i).setVerified(false);

				}

				// Scanned duplicates count SCANNED, MANUAL_CHECK_OFF and NEW entries of the name,
				// cancelled ones included; in the example above each A gets 1 + 0 + 1 = 2.
				count = Collections.frequency(productListWithStatus, dataList.get(i).getProductName() + ScanStatus.SCANNED.toString());
				count = count + Collections.frequency(productListWithStatus, dataList.get(i).getProductName() + ScanStatus.MANUAL_CHECK_OFF.toString());
				count = count + Collections.frequency(productListWithStatus, dataList.get(i).getProductName() + ScanStatus.NEW.toString());

				dataList.get(i).setScannedDuplicateCount(count);
				// Whether further same-named entries are dropped depends on Product2.equals, since
				// contains compares with it.
				if (uniqueProductList.contains(dataList.get(i))) {
					continue;
				} else
					uniqueProductList.add(dataList.get(i));

			}
		}

		return uniqueProductList;
	}

	/**
	 * <p>
	 * Set product status MANUAL_CHECK_OFF and save to database. When more duplicates are checked off than expected,
	 * a new product object is created and inserted into the database instead
	 * </p>
	 *
	 * @param productsBeanSelected Product object
	 */
	private void checkOffProductManually(Product2 productsBeanSelected) {
		// Chooses among three outcomes from duplicateCount and checkedOffCount. An extra new
		// product is created when more copies are checked off than expected. The new-barcode popup
		// opens when the counts are equal. Otherwise one not-scanned copy is checked off.
		List<Product2> duplicateProductList = null;
		Product2 productFound = null;

		if (productList != null) {
			Log.e(logTag, "checkOffProductManually productList" + productList.toString());
		}

		if (displayList != null) {
			Log.e(logTag, "checkOffProductManually displayList" + displayList.toString());
		}

		Log.e(logTag, "selected productsBean=" + productsBeanSelected.toString());

		int checkedOffCount = 0;
		// checkedOffCount counts same-named products that are MANUAL_CHECK_OFF, SCANNED or NEW; it
		// stays 0 for a product without duplicates.
		if (productsBeanSelected.getDuplicateCount() > 0) {
			duplicateProductList = getDuplicateProducts(productsBeanSelected);
			for (Product2 prod : duplicateProductList) {
				if (prod.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF || prod.getScanStatus() == ScanStatus.SCANNED || prod.getScanStatus() == ScanStatus.NEW) {
					checkedOffCount++;
				}
			}
		}

		// Applies only while no copy is flagged as same-product-allowed; the created product is
		// saved under jobsId even when pickJobId is set.
		if (productsBeanSelected.getDuplicateCount() < checkedOffCount && !isAllDuplicatesScanned(productsBeanSelected)) {
			Product2 item = createNewProduct(productsBeanSelected.getProductName());
			insertNewProductIntoDatabase3(item, jobsId);

			runOnUiThread(new Runnable() {
				public void run() {
					applyLanguage();
				}
			});

		} else if ((productsBeanSelected.getDuplicateCount() == checkedOffCount) && !isAllDuplicatesScanned(productsBeanSelected) && productsBeanSelected.getScanStatus() != ScanStatus.NOT_SCANNED) {
			if (productsBeanSelected.getDuplicateCount() > 0) {
				showBarcodePopUp(productsBeanSelected);
				return;
			}
		}

		else if (productsBeanSelected.getScanStatus() == ScanStatus.NOT_SCANNED || productsBeanSelected.getDuplicateCount() > 0) {
			Log.e(logTag, "inside if");
			if (duplicateProductList != null && duplicateProductList.size() > 0) {
				for (Product2 product : duplicateProductList) {
					if (product.getScanStatus() == ScanStatus.NOT_SCANNED) {
						productFound = product;
						break;
					}
				}
			}

			if (productFound == null)
				productFound = productsBeanSelected;

			productFound.setScanStatus(ScanStatus.MANUAL_CHECK_OFF);
			productFound.setItemStatus("UPDATE");

			String jobId = null;
			String placeId = null;

			// Both branches take the place id from the intent; only the job id source differs.
			if (pickJobId) {
				placeId = getIntent().getStringExtra("PlaceID");
				jobId = productFound.getProductComment();
			} else {
				placeId = getIntent().getStringExtra("PlaceID");
				jobId = jobsId;
			}

			insertProductWithJob(productFound, placeId, jobId);

			runOnUiThread(new Runnable() {
				public void run() {
					applyLanguage();
				}
			});
			return;
		} else {
			Log.e(logTag, "inside else");
			return;
		}
	}

	/**
	 * Returns true only when the product has duplicates and at least one same-named entry has
	 * sameProductAllowed set; onActivityResult sets that flag when the barcode popup is cancelled,
	 * and removal clears it.
	 */
	private boolean isAllDuplicatesScanned(Product2 productsBeanSelected) {
		if (productsBeanSelected.getDuplicateCount() > 0) {
			List<Product2> duplicatelist = getDuplicateProducts(productsBeanSelected);

			for (Product2 foundBarcode : duplicatelist) {
				if (foundBarcode.getSameProductAllowed()) {
					return true;
				} else if (!foundBarcode.getSameProductAllowed()) {
					continue;
				}
			}

		}
		return false;
	}

	/**
	 * Get menu items for click action
	 */
	private List<String> getMenuOptions(Product2 productsBean) {
		// Entries are added in a fixed order: check off, picture or capture, comment, remove, edit
		// value, more; handleMenuAction matches them by label.
		List<String> menus = new ArrayList<>();
		if (isAllDuplicatesScanned(productsBean)) {
		}

		final boolean blocked = saveProduct(productsBean);

		// Check off needs an unlocked product, manual check-off allowed, and either NOT_SCANNED
		// status or duplicates of which none is flagged as same-product-allowed.
		if (!blocked && isManualCheckOffAllowed()) { // Show "Check off" menu.
			if (productsBean.getScanStatus() == ScanStatus.NOT_SCANNED || (productsBean.getDuplicateCount() > 0 && !isAllDuplicatesScanned(productsBean))) {
				menus.add(getResources().getString(R.string.check_off));
			}
		}


		ScanType scanType = ScanUtil.companion.getScanType(TXSmartApp.getContext());
		if (scanType != ScanType.NONE) {
			// A product with tags keeps its picture entry even when locked; capture for an
			// untagged product needs it unlocked.
			if ((productsBean.getTags() != null && !productsBean.getTags().isEmpty())) {
				menus.add(getResources().getString(R.string.picture));
			} else if (!blocked) {
				menus.add(getResources().getString(R.string.Capture_text));
			}


		}

		if (!blocked) {
			menus.add(getResources().getString(R.string.Enter_comment_for_the_product));
		}

		// Remove needs an unlocked product that is NEW, SCANNED or MANUAL_CHECK_OFF, or that has
		// scanned duplicates.
		if (!blocked && (productsBean.getScanStatus() == ScanStatus.NEW || (productsBean.getScanStatus() == ScanStatus.SCANNED || productsBean.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
				|| productsBean.getScannedDuplicateCount() > 0)) {
			menus.add(getResources().getString(R.string.Remove_product));
		}

		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);
		String toggleMode = prefs.getString("TX_SMART_PROD_OVERVIEW_IMODE", "false");

		// Edit value is offered only while the product-mode preference is "true".
		if ("true".equals(toggleMode)) {
			menus.add(getString(R.string.edit_value));
		}

		if (hasProducts() || hasExtraInfo() || hasProductTypes())
			menus.add(getResources().getString(R.string.more_text_dot));

		return menus;
	}

	/**
	 * Get products with the same name with product but with different scan status
	 */
	private Product2 findMatchingProduct(Product2 product) {
		// Scans productList by name: the last NEW entry wins, otherwise the last SCANNED or
		// MANUAL_CHECK_OFF entry, and null when neither exists.
		Product2 selectedProduct;
		final int listSize = productList.size();
		Product2 productMO = null;
		Product2 productNOTNEW = null;

		for (int j = 0; j < listSize; j++) {
			if (productList.get(j).getProductName().equals(product.getProductName())) {

				if (productList.get(j).getScanStatus().toString().equals(ScanStatus.NEW.toString()))
					productMO = productList.get(j);

				else if (productList.get(j).getScanStatus().toString().equals(ScanStatus.MANUAL_CHECK_OFF.toString())
						|| productList.get(j).getScanStatus().toString().equals(ScanStatus.SCANNED.toString()))
					productNOTNEW = productList.get(j);

			}
		}

		selectedProduct = productMO != null ? productMO : productNOTNEW;
		return selectedProduct;

	}

	private void openProductLanding(final Product2 productsBean) {

		// The capability flags are queried again here and sent so the landing screen knows which
		// code types exist for products.
		Intent intent = new Intent(this, ProductLandingActivity.class);
		final boolean blocked = saveProduct(productsBean);
		intent.putExtra("entityID", productsBean.getProductId());


		// Uses the product's job id from its comment when set, otherwise the parent id from the
		// launch intent.
		intent.putExtra("entityParentID", productsBean.getProductComment() != null ? productsBean.getProductComment() : entityParentId);
		intent.putExtra("product_id", productsBean.getProductId());
		intent.putExtra("PlaceName", placeName);
		intent.putExtra("job_name", jobName);
		intent.putExtra("SendAnomalyCode", hasProducts());
		intent.putExtra("SendTypeCode", hasProductTypes());
		intent.putExtra("SendExtraInfoCode", hasExtraInfo());
		intent.putExtra("jobsId", getIntent().getStringExtra("jobsId"));
		intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
		intent.putExtra("module_block_key", blocked);

		startActivity(intent);
	}

	
	/**
	 * Tags are copied into a new list before deleteImages receives them.
	 */
	private void collectProductImages(Product2 selectedProduct) {
		List<String> listImages = new ArrayList<>();

		if (selectedProduct.getTags() != null && !selectedProduct.getTags().isEmpty()) {
			listImages.addAll(selectedProduct.getTags());
		}
		// deleteImages edits productList.get(clickPosition): point it at this product's own index.
		for (int i = 0; i < productList.size(); i++) if (productList.get(i) == selectedProduct) clickPosition = i;
		deleteImages(listImages);
	}

	/**
	 * Both conditions must hold: the preference equals "true" ignoring case, and function 4 is not
	 * blocked.
	 */
	private boolean isManualCheckOffAllowed() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

		String check = prefs.getString("ShouldAllowManualCheckOff", "false");

		boolean blocked = Utility.isFunctionBlocked(getApplicationContext(), 4);
		return !blocked && check.equalsIgnoreCase("true");
	}

	private void toggleFilter() {
		final String action;

		// The button label is also the filter state: it reads "all" while the filtered list is
		// shown, and a click switches to the other view.
		if (filterButton.getText().equals(getString(R.string.all_text))) {
			filterButton.setText(getResources().getString(R.string.filter_text));
			action = "AllProducts";
		} else {
			action = "FilteredProducts";
			filterButton.setText(getResources().getString(R.string.all_text));
		}

		handleCapturedImage(action);
	}

	
	/**
	 * Reads the place from the database on each call and flattens every job's items, or returns
	 * the place's own products when it has no jobs; unlike filterProductsForJob it does not tag
	 * job ids.
	 */
	private List<Product2> getAllProducts() {
		Place dbPlace = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(getIntent().getStringExtra("PlaceID"));
		List<Product2> allProducts = new ArrayList<>();

		if (dbPlace.getSignatures() == null || dbPlace.getSignatures().isEmpty())
			return dbPlace.getPlaceProducts();

		for (Job job : dbPlace.getSignatures()) {
			if (job.getItems() == null || job.getItems().isEmpty())
				continue;
			for (Product2 prod : job.getItems()) {
				allProducts.add(prod);
			}
		}
		return allProducts;
	}

	/**
	 * Returns the place's jobs as stored, which can be null for a place without jobs.
	 */
	private List<Job> getJobs() {
		Place dbPlace = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(getIntent().getStringExtra("PlaceID"));
		return dbPlace.getSignatures();
	}

	/**
	 * Both checks run a database count on every call, and getMenuOptions calls them for each row
	 * tap.
	 */
	private boolean hasProductTypes() {
		return DatabaseHelper.getInstance(getApplicationContext()).countPalletCodes(SendItemType.PRODUCT) > 0;
	}

	private boolean hasExtraInfo() {
		return DatabaseHelper.getInstance(getApplicationContext()).countExtraInfoCodes(SendItemType.PRODUCT) > 0;
	}

	public Dialog showActionPopup(BaseActivity context, Product2 product) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = getLayoutInflater();
		View view = inflater.inflate(R.layout.placebuttonpopup, null);

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(true);

		LinearLayout wrapper = (LinearLayout) dialog.findViewById(R.id.placeItems);
		// The popup layout is cleared before the two action entries are added.
		wrapper.removeAllViews();


		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);

		TextView tv = (TextView) view.findViewById(R.id.textView1);
		tv.setText(R.string.select_action);

		Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
		btnCancel.setVisibility(View.VISIBLE);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});

		final boolean blocked = saveProduct(product);

		// First entry: take a picture via cameraRequestCode, or open the image screen when the
		// product already has tags.
		View viewToAddItem = View.inflate(this, R.layout.place_button_popup_item, null);

		TextView textTFCAM = (TextView) viewToAddItem.findViewById(R.id.placePopupTextView);
		textTFCAM.setText(R.string.Take_a_picture);
		ImageView imageTFCAM = (ImageView) viewToAddItem.findViewById(R.id.placePopupImage);
		imageTFCAM.setVisibility(View.GONE);

		// The untagged setTag stores a drawable id as the view's plain tag; the keyed tag holds
		// the action label that ProductImagesActivity also receives.
		viewToAddItem.setTag(R.drawable.picture_small);
		viewToAddItem.setTag(R.id.placePopupTextView, "tag_picture");
		viewToAddItem.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}

				// Same job-id overwrite as in handleMenuAction, so the image screen gets this
				// product's job.
				if (showAllJobProducts)
					getIntent().putExtra("jobsId", product.getProductComment());

				if ((product.getTags() != null && !product.getTags().isEmpty())) {
					Intent intent = new Intent(ProductListActivity.this, ProductImagesActivity.class);

					String jobId = getIntent().getStringExtra("jobsId");
					List<Product2> productList = new ArrayList<>();
					productList.add(product);

					intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);

					intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
					intent.putExtra("PlaceID", placeId);
					intent.putExtra("PlaceName", placeName);
					intent.putExtra("ClickPosition", clickPosition);
					intent.putExtra("entityParentID", jobId != null ? jobId : placeId);
					intent.putExtra("jobsId", jobId);
					intent.putExtra("product_id", product.getProductId());
					intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
					intent.putExtra(IntentKeys.TAG, "tag_picture");
					intent.putExtra("module_block_key", blocked);
					startActivity(intent);

				} else {
					startCapture(cameraRequestCode);
				}

				dialog.dismiss();
			}
		});

		wrapper.addView(viewToAddItem);

		// Second entry: document scanner via request code 126, or the image screen when tags
		// exist.
		View doc = View.inflate(this, R.layout.place_button_popup_item, null);

		TextView tvDoc = (TextView) doc.findViewById(R.id.placePopupTextView);
		tvDoc.setText(R.string.doc_scanner);
		ImageView imageDoc = (ImageView) doc.findViewById(R.id.placePopupImage);
		imageDoc.setVisibility(View.GONE);

		doc.setTag(R.drawable.cam_scanner_small);

		doc.setTag(R.id.placePopupTextView, "tag_scanner");
		doc.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The document scanner must be installed. Otherwise the returned endpoint's error
				// explanation is shown and the dialog stays open.
				Endpoint notInstalled = getDocumentScanner().checkInstallation(ProductListActivity.this);
				if (notInstalled != null) {
					Utility.showToast(getApplicationContext(), notInstalled.getErrorExplanation(), Toast.LENGTH_LONG);
					return;
				}
				String state = Environment.getExternalStorageState();

				// A storage problem closes the dialog, while a missing scanner above leaves it
				// open.
				if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.sd_card_no_mounted), Toast.LENGTH_LONG).show();
					dialog.dismiss();
					return;
				}

				if (showAllJobProducts)
					getIntent().putExtra("jobsId", product.getProductComment());

				if ((product.getTags() != null && !product.getTags().isEmpty())) {
					Intent intent = new Intent(ProductListActivity.this, ProductImagesActivity.class);

					String jobId = getIntent().getStringExtra("jobsId");
					List<Product2> productList = new ArrayList<>();
					productList.add(product);

					intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<Product2>) productList);

					intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
					intent.putExtra("PlaceID", placeId);
					intent.putExtra("PlaceName", placeName);
					intent.putExtra("ClickPosition", clickPosition);
					intent.putExtra("entityParentID", jobId != null ? jobId : placeId);
					intent.putExtra("jobsId", jobId);
					intent.putExtra("product_id", product.getProductId());
					intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
					intent.putExtra(IntentKeys.TAG, "tag_scanner");
					intent.putExtra("module_block_key", blocked);
					startActivity(intent);

				} else {

					startCapture(126);
				}

				dialog.dismiss();
			}
		});


		wrapper.addView(doc);

		dialog.show();
		return dialog;
	}

	public View getViewAtPosition(int pos, ListView listView) {
		// Visible range runs from the first visible position over the current child count. For
		// example, first visible 5 with 4 children gives 5 to 8, and position 7 maps to child
		// index 2.
		final int firstListItemPosition = listView.getFirstVisiblePosition();
		final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;


		if (pos < firstListItemPosition || pos > lastListItemPosition) {
			// An off-screen row is built fresh by the adapter without a recycled view and is not
			// attached to the list, so changes to it do not appear on screen.
			return listView.getAdapter().getView(pos, null, listView);
		} else {
			final int childIndex = pos - firstListItemPosition;
			return listView.getChildAt(childIndex);
		}
	}

	public void setCountLayoutVisible(boolean value) {
		findViewById(R.id.countLinearLayout).setVisibility(value ? View.VISIBLE : View.GONE);
	}

	/**
	 * Returns whether the product's owner is locked rather than saving anything. With no status
	 * reason it is false. For PLACE it is the lock of the place whose id is the product group. For
	 * JOB it is true when the intent's place is locked, else the lock of the job found by
	 * getCheckOffItem; any other reason gives false.
	 */
	public boolean saveProduct(Product2 product2) {
		if (product2.getStatusReason() == null)
			return false;
		if (product2.getStatusReason() == SendItemType.PLACE) {
			return DatabaseHelper.getInstance(getApplicationContext()).getPlace2(product2.getProductGroup()).isLocked();
		} else if (product2.getStatusReason() == SendItemType.JOB) {
			Job job = DatabaseHelper.getInstance(getApplicationContext()).getCheckOffItem(getIntent().getStringExtra("PlaceID"), product2.getProductGroup());
			boolean isJob = DatabaseHelper.getInstance(getApplicationContext()).getPlace2(getIntent().getStringExtra("PlaceID")).isLocked();
			if (isJob)
				return true;
			else
				return job.isLocked();
		}
		return false;
	}

	/**
	 * True when any same-named product in the given list reports getScanned; buildDisplayList
	 * stores the answer as the verified flag.
	 */
	public boolean hasCheckedBarcode(String proBarcode, List<Product2> foundBarcodeList) {
		for (Product2 foundBarcode : foundBarcodeList) {

			if (foundBarcode.getProductName().equals(proBarcode) && foundBarcode.getScanned()) {
				return true;
			}
		}

		return false;
	}

	@Override
	protected void applyLanguage() {
		// Rebuilds all list state from the database; onResume, removal and check-off call it, so
		// it must stay repeatable.
		super.applyLanguage();

		DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
		placeId = getIntent().getStringExtra("PlaceID");
		Place place = dh.getPlace2(placeId);

		productListView = (ListView) findViewById(R.id.listView1);
		// Touching the list hides the keyboard and clears focus; returning false lets the list
		// still handle the touch.
		productListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Utility.hideKeyboard(v);

				if (getCurrentFocus() != null) {
					getCurrentFocus().clearFocus();
				}

				return false;
			}

		});

		if (isManualCheckOffAllowed()) {
			productListView.setOnItemLongClickListener(itemLongClickListener);
		}

		scanButton = (Button) findViewById(R.id.scanbutton);

		// With function 4 blocked the list always shows all products, the scan button is hidden,
		// and the filter button is never wired.
		if (Utility.isFunctionBlocked(getApplicationContext(), 4)) {
			productList = filterProductsForJob(place, "AllProducts");
			scanButton.setVisibility(View.INVISIBLE);
		} else {
			scanButton.setOnClickListener(this);
			filterButton = (Button) findViewById(R.id.filter_button);
			filterButton.setOnClickListener(this);
			filterButton.setVisibility(View.VISIBLE);
			filterButton.setText(getResources().getString(R.string.filter_text));

			String action = "AllProducts";

			// All-jobs mode opens in the filtered view, so the button offers "all".
			if (showAllJobProducts) {
				filterButton.setText(getResources().getString(R.string.all_text));
				action = "FilteredProducts";

			}

			productList = filterProductsForJob(place, action);
		}

		String tripId = this.tripId;

		// Hidden types are dropped only with a trip id other than PLACE_WITH_NO_TRIP; a null trip
		// id keeps them.
		if (tripId != null && !tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()))
			productList = excludeHiddenProducts(productList);

		displayList = buildDisplayList(productList);

		if (productList != null)
			Log.v(logTag, "renderView productList" + productList.toString());

		if (displayList != null)
			Log.v(logTag, "RenderView displayList" + displayList.toString());

		updateCountViews(place);
		setupAdapter(displayList);
		productListView.setAdapter(this.productAdapter);
		productListView.setItemsCanFocus(true);
		productListView.setOnItemClickListener(this);

		// Item clicks through this listener are throttled to one per 2000 ms, and the subscription
		// is registered with resourceManager.
		resourceManager.add(ThrottledClicks.throttleItemClicks(productListView, this, 2000));

		// Beyond three products the scrollbar stays visible instead of fading.
		if (productList != null && productList.size() > 3)
			productListView.setScrollbarFadingEnabled(false);
	}

	/**
	 * Rebuilds productList, displayList and the adapter for the given filter action without
	 * refreshing the count views.
	 */
	public void handleCapturedImage(String action) {
		DatabaseHelper dh = DatabaseHelper.getInstance(getApplicationContext());
		Place place = dh.getPlace2(getIntent().getStringExtra("PlaceID"));
		ListView listProducts = (ListView) findViewById(R.id.listView1);

		productList = filterProductsForJob(place, action);

		if (!tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP.toString()))
			productList = excludeHiddenProducts(productList);

		displayList = buildDisplayList(productList);
		setupAdapter(buildDisplayList(displayList));
		listProducts.setAdapter(this.productAdapter);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Product2 duplicate = null;

		int size;

		// Only the new-barcode popup started by showBarcodePopUp with code 235 is handled here.
		if (requestCode == 235) {
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getStringExtra("BarcodeValue") != null) {
					Product2 item = createNewProduct(data.getStringExtra("BarcodeValue"));
					// The job id returned by the popup is used when non-empty; otherwise the
					// product goes under jobsId.
					String jobidx = (data.getStringExtra("jobIdIfLaunchFromFilter") != null && data.getStringExtra("jobIdIfLaunchFromFilter").length() > 0) ? data.getStringExtra("jobIdIfLaunchFromFilter") : jobsId;
					insertNewProductIntoDatabase3(item, jobidx);
				}

			} else if (resultCode == Activity.RESULT_CANCELED) {
				// On cancel, the first product with the returned name is flagged as
				// same-product-allowed and saved. isAllDuplicatesScanned then reports that group
				// as fully scanned, so its check-off entry disappears.
				if (data != null && data.getStringExtra("BarcodeValue") != null) {
					size = productList.size();
					for (int k = 0; k < size; k++) {
						if (productList.get(k).getProductName().equals(data.getStringExtra("BarcodeValue"))) {
							duplicate = productList.get(k);
							break;
						}
					}
					if (duplicate != null) {
						duplicate.setSameProductAllowed(true);
						duplicate.setItemStatus("UPDATE");
						insertProductWithJob(duplicate, getIntent().getStringExtra("PlaceID"), jobsId);

					}
				}
			}
		}

	}

	@Override
	public void onBackPressed() {
		// Pending adapter edits are written first, before any exit path.
		saveProductChanges();

		if (filterButton != null) {
			// The emptiness test follows the filter label: while the filtered view shows ("all"
			// label) displayList is checked, otherwise productList.
			if (filterButton.getText().equals(getString(R.string.all_text))) {
				if (displayList == null || displayList.isEmpty()) {
					super.onBackPressed();
					return;
				}
			} else if (productList == null || productList.isEmpty()) {
				super.onBackPressed();
				return;
			}
		}

		else if (productList == null || productList.isEmpty()) {
			super.onBackPressed();
			return;
		}

		// With product mode on, back only unchecks the box and leaves edit mode; a second back
		// then leaves the screen.
		if (!overviewDisabled)
			productModeCheckBox.setChecked(false);
		else
			super.onBackPressed();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The refresh redraws rows so the adapter sees the new read-only state; the keyboard is
		// hidden when editing starts.
		overviewDisabled = !isChecked;
		if (productAdapter != null)
			productAdapter.notifyDataSetChanged();
		if (isChecked)
			Utility.hideKeyboard(buttonView);
	}

	@Override
	public void onClick(View view) {
		Intent i;

		switch (view.getId()) {
			case R.id.scanbutton:
				i = getIntent();
				// The block flag comes from the launch intent, not from saveProduct.
				boolean blocked = i.getBooleanExtra("module_block_key", false);

				if (blocked) {
					Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
					return;
				}

				// Scanner devices open a found-barcode list with the preference passed on as a
				// string; other devices open a scanning screen, the job variant in all-jobs mode.
				if (Utility.isScannerDevice(getApplicationContext())) {

					if (filterClicked) {
						i = new Intent(this, FoundBarcodeJobListActivity.class);
					} else {
						i = new Intent(this, FoundBarcodeListActivity.class);
					}

					String retrieveShowAllProducts = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ShwoNotScannedProductsOnly", "false");
					i.putExtra("ShowAllProducts", retrieveShowAllProducts);

				} else {
					if (showAllJobProducts) {
						i = new Intent(this, JobScanningActivity.class);
					} else {
						i = new Intent(this, ProductScanningActivity.class);
					}
				}

				String jobId = getIntent().getStringExtra("jobsId");

				List<Job> jobList = getJobs();
				i.putParcelableArrayListExtra("LIST_OF_JOBS", (ArrayList<Job>) jobList);

				i.putExtra("jobsId", jobId);

				List<Product2> itemList = getAllProducts();

				if (itemList != null) {
					// The full product list from the database gets counts from buildDisplayList,
					// which are copied onto it before hidden types are dropped; the reported total
					// is the size after that exclusion.
					itemList = excludeHiddenProducts(copyDuplicateCounts(buildDisplayList(itemList), itemList));
					i.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<Product2>) itemList);
				}

				i.putExtra("TripID", getIntent().getStringExtra("TripID"));
				i.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
				i.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));

				i.putExtra("ShowAllJobProduct", showAllJobProducts);

				int size = 0;

				if (itemList != null && !itemList.isEmpty()) {
					size += itemList.size();
				}

				i.putExtra("TOTAL_NUMBER_OF_PRODUCTS", size);

				startActivity(i);
				break;
			case R.id.filter_button:
				// Edits are saved before the filter is toggled, because the toggle replaces the
				// adapter and its change set.
				saveProductChanges();
				toggleFilter();
				break;

			case R.id.productshomeicon:
				goHome();
				break;

			case R.id.backButton:
				onBackPressed();
			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Launch extras are read into fields here once; applyLanguage re-reads only the place id.
		super.onCreate(savedInstanceState);
		setTheme(R.style.Theme_Day);
		setContentView(R.layout.createproductscreen);
		rootView = findViewById(R.id.rootView);
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);

		Intent intent = getIntent();
		placeId = intent.getStringExtra("PlaceID");
		pickJobId = getIntent().getBooleanExtra("pickJobId", false);
		jobsId = intent.getStringExtra("jobsId");
		placeName = getIntent().getStringExtra("PlaceName");
		jobName = getIntent().getStringExtra("job_name");
		entityParentId = getIntent().getStringExtra("entityParentID");
		showAllJobProducts = getIntent().getBooleanExtra("ShowAllJobProduct", false);
		tripId = getIntent().getStringExtra("TripID");
		filterClicked = getIntent().getBooleanExtra("FILTER_CLICKED", false);

		ImageView homeButton = (ImageView) findViewById(R.id.productshomeicon);

		Button backButton = (Button) findViewById(R.id.backButton);
		productModeCheckBox = (CheckBox) findViewById(R.id.chkProductMode);
		productModeCheckBox.setOnCheckedChangeListener(this);
		homeButton.setOnClickListener(this);
		backButton.setOnClickListener(this);

		TextView productListHeading = (TextView) findViewById(R.id.PreviewHeading);


		String fileTitle = null;
		// The heading shows the place name alone when both job name and job id are null. For
		// example, place "P" with job "J" gives "P, J: " followed by the products label.
		fileTitle = (jobName == null && jobsId == null) ? placeName : placeName + ", " + jobName;
		productListHeading.setText(fileTitle + ": " + getResources().getString(R.string.Products));

		// Marquee animation and start
		productListHeading.setSingleLine();
		productListHeading.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		productListHeading.setHorizontallyScrolling(true);
		productListHeading.setFocusableInTouchMode(true);
		productListHeading.setSelected(true);

		// Order matters: initProductModeCheckBox may queue hiding the box, and
		// showProductModeCheckBox shows it only when the same preference is on.
		initProductModeCheckBox();
		showProductModeCheckBox();
	}

	@Override
	public void onGlobalLayout() {

		// Compares the whole window's height with the activity root's. For example, 1920 against
		// 1100 gives 820 pixels, above the 100-pixel threshold, so the keyboard counts as up.
		int heightDiff = rootView.getRootView().getHeight() - rootView.getHeight();
		if (heightDiff > 100) { // if more than 100 pixels, its probably a keyboard...
			keyboardUp = true;
			Log.d(logTag, "keyboard up");
		} else {
			keyboardUp = false;
			Log.d(logTag, "keyboard down");

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

		// The tapped display position is stored in clickPosition and in the intent's
		// "ClickPosition" extra, which the image screens receive.
		clickPosition = position;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		getIntent().putExtra("ClickPosition", position);

		final Product2 productBean = displayList.get(position);
		productId = productBean.getProductId();

		final List<String> menucodes = getMenuOptions(productBean);

		// No dialog appears when no menu entry applies.
		if (menucodes.size() > 0) {
			builder.setItems(menucodes.toArray(new CharSequence[menucodes.size()]), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					String item = menucodes.get(which).toString().trim();
					// The final row position is kept so the edit-value action can scroll to the
					// same row.
					handleMenuAction(position, item, productBean);
				}

			});

			View title = LayoutInflater.from(getApplicationContext()).inflate(android.R.layout.simple_list_item_1, null);
			title.setBackgroundColor(Color.BLACK);
			TextView tv = (TextView) title.findViewById(android.R.id.text1);
			// A repeat limit of -1 lets the marquee repeat without end.
			tv.setMarqueeRepeatLimit(-1);
			tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			tv.setTextColor(getResources().getColor(R.color.Orange));
			tv.setText(productBean.getProductName());
			builder.setCustomTitle(tv);

			AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pending edits are saved here because onResume rebuilds the adapter and drops its change
		// set.
		saveProductChanges();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		// applyLanguage replaces this value from the launch intent on the following resume.
		placeId = savedInstanceState.getString("PlaceID");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume, including a return from the image, comment or barcode screens, reloads the
		// list and counts from the database.
		applyLanguage();
	}

	/**
	 * True only when the product-mode preference is exactly "true".
	 */
	public boolean getScanner() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);
		String toggleMode = prefs.getString("TX_SMART_PROD_OVERVIEW_IMODE", "false");
		String ScanBarcodeBlocked = prefs.getString("ScanBarcodeBlocked", "false");

		if (toggleMode.equals("true"))
			return true;
		else
			return false;
	}

	@Override
	public boolean isReadOnly() {
		return overviewDisabled;
	}

	@Override
	public boolean isEnabled() {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(this);
		String toggleMode = prefs.getString("TX_SMART_PROD_OVERVIEW_IMODE", "false");

		return toggleMode.equals("true");
	}

}
