/*
 * Drives the screen that lists scanned products for one place, optionally split into jobs, and
 * turns each barcode from the hardware scanner or from manual entry into a status change. Hardware
 * scans enter through handlePidionScan2 and manual entries through onActivityResult with request
 * 786; both check blocking and tray rules, then markProductScanned moves a known product to
 * SCANNED, or to PARTIAL_SCAN when it also carries a tray barcode that must be scanned next.
 * Barcodes that match nothing go to openNewProductFlow on a worker thread, which adds a new
 * product directly or opens a popup or comment screen whose result returns through
 * onActivityResult with request 1. The jobs list, the inherited products list,
 * partialScanProductId, totalProducts and flashMode are shared by all these paths, and
 * applyLanguage rebuilds the list and counters from them after each change.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.adapter.BarcodeListAdapter;
import com.galdavik.config2.Configuration205;
import com.galdavik.custom.IndefiniteToast;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.decode.ScanListener;
import com.galdavik.enums.ChangeType;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.ItemStatusBean;
import com.galdavik.model.Job;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Uses fields and helpers from ScanningActivity, including products, flashMode, beepManager,
 * foundBarcodes and scanBuffer; when jobs is null, the methods below work on the flat products
 * list instead of job items.
 */
public class FoundBarcodeListActivity extends ScanningActivity
		implements View.OnClickListener {

	private Button scanMoreButton, stopScanButton;
	/**
	 * Current job id from the "jobsId" extra or saved state; when showAllJobProducts is false it
	 * selects the single job whose items are listed and counted, and null selects none.
	 */
	private String jobId;
	/**
	 * Jobs from the "LIST_OF_JOBS" extra; null switches most lookups to the products list, and the
	 * job items are the objects whose statuses this screen changes.
	 */
	private List<Job> jobs;
	/**
	 * Right-hand number of the scanned/total header; seeded from TOTAL_NUMBER_OF_PRODUCTS, reset
	 * or recomputed by filterProductsForDisplay and raised by addProductToJobList.
	 */
	private int totalProducts;
	/**
	 * Every scan of a known name that markProductScanned did not accept is appended here; its
	 * frequency tells a first repeat (1) from later repeats (2 or more).
	 */
	private List<String> scannedNames;
	/**
	 * Receives onBarcodeScanned(message) for the tray prompt and onScanStarted() to clear feedback
	 * on most other paths and on pause, back and leaving the screen.
	 */
	private ScanListener scanFeedback;
	private final String tag3 = "FoundBarcodeListAct";
	private DatabaseHelper dataStore;
	/**
	 * From the "ShowAllJobProduct" extra; true makes the list, the total and new-product
	 * assignment span every job rather than only jobId.
	 */
	private boolean showAllJobProducts;
	/**
	 * Id of the product left in PARTIAL_SCAN and waiting for its tray barcode; markProductScanned
	 * and resetViews put that product back to NOT_SCANNED when the tray step is abandoned.
	 */
	private String partialScanProductId;
	/**
	 * From the "ShowAllProducts" extra; any value other than null or "false" makes the list show
	 * remaining products, and exactly "true" also changes the title and drops matched names from
	 * products on repeat scans.
	 */
	private String showAllProductsFlag = null;
	/**
	 * From an extra; true makes updateCountViews also count items of jobs other than jobId.
	 */
	private boolean showAllProductCount=false;
	/**
	 * Set on the first hardware scan; in the job branch of markProductScanned it decides whether a
	 * product entering PARTIAL_SCAN is marked verified.
	 */
	private boolean trayScanEnabled=false;
	/**
	 * Set when the tray prompt is posted, so onResume can show it again after another screen
	 * returns.
	 */
	private boolean trayMessagePending=false;
	/**
	 * One Toast created in onCreate and reused through setText, so repeated messages replace each
	 * other instead of queueing.
	 */
	private Toast toast;

	// to save jobs which are not blocked
	private ArrayList<Job> getActiveJobs() {
		ArrayList<Job> activejobList = null;

		if (jobs != null && !jobs.isEmpty()) {

			activejobList = new ArrayList<Job>();
			for (int i = 0; i < jobs.size(); i++) {
				// isJobBlocked reads each job from the database, so this costs one lookup per job.
				if (!isJobBlocked(jobs.get(i).getJobId())) {
					activejobList.add(jobs.get(i));
				}

			}

		}
		return activejobList;
	}

	// to identifier whether the place has been blocked or not
	private boolean isPlaceLocked() {
		// Reads the place from the database on each call, keyed by the "PlaceID" extra.
		String placeId = getIntent().getStringExtra("PlaceID");
		Place place = DatabaseHelper.getInstance(getApplicationContext())
				.getPlace2(placeId);

		return place.isLocked();

	}

	/**
	 * Creates a list of all products found in all jobs.
	 * 
	 * @return All products found in all jobs.
	 */
	private List<Product2> getAllJobProducts() {
		// The returned list is new, but it holds the same Product2 objects as the job items, so
		// status changes made through it reach the jobs while removals from it do not.
		List<Product2> allProducts = new ArrayList<Product2>();

		if (jobs != null && jobs.size() > 0) {
			for (Job job : jobs) {
				if (job.getItems() != null && !job.getItems().isEmpty()) {
					allProducts.addAll(job.getItems());
				}
			}
		}
		return allProducts;
	}

	/**
	 * Copies the duplicate counters from the first entry of productList with the same name onto
	 * product and returns that same instance; with a null or empty list product comes back
	 * unchanged. When product is already in the list and no earlier entry shares its name, it
	 * matches itself and nothing changes.
	 */
	private Product2 copyProductStatus(Product2 product, List<Product2> productList) {
		if(productList!=null &&!productList.isEmpty())
		{
			for(Product2 productTemp:productList)
			{
				if(productTemp.getProductName().equals(product.getProductName()))
				{
					product.setScannedDuplicateCount(productTemp.getScannedDuplicateCount());
					product.setDuplicateCount(productTemp.getDuplicateCount());
					break;
				}
			}
		}
		return product;
	}
	/**
	 * Handles a barcode confirmed from the popup or comment screen, or routed here once the
	 * duplicate limit is crossed. Returns the new product's id, or "" when markManualCheckScanned
	 * instead found a MANUAL_CHECK_OFF product of that name and marked it SCANNED; a non-null
	 * commentForAllow marks the product as having a picture and stores the comment against it.
	 */
	private String handleScannedBarcode(String decodedBarcode, String commentForAllow) {
		Product2 newProduct = null;
		String jobId = null;
		// The flag tells markManualCheckScanned whether a comment came with the scan; a product
		// switched there counts as already known, so no new product is created.
		boolean isNewProductAdded = markManualCheckScanned(decodedBarcode, commentForAllow != null);
		if (isNewProductAdded) {
			newProduct = makeNewProduct2(decodedBarcode);
			addToFoundBarcodeList(ScanStatus.NEW, decodedBarcode);
			String jobsId = getIntent().getStringExtra("jobsId");
			String placeId = getIntent().getStringExtra("PlaceID");
			if (commentForAllow!=null)
			{
				newProduct.setHasPicture(true);
				saveCommentAsync(commentForAllow, newProduct.getProductId());
			}
			newProduct.setCancelled(true);
			Log.e("showAllJobProduct=", "=" + showAllJobProducts);
			// With all jobs shown, the product goes into every job whose items already contain it;
			// when none does, the user picks a job in showJobSelectionDialog.
			if (showAllJobProducts) {
				if (jobs != null) {
					if(jobs.size()>1)
					{
						boolean isJobFound=false;
						// There is no break in this loop, so each matching job gets its own
						// database row, comment and list entry.
						for (Job joObj : jobs) {
							if(joObj.getItems()!=null && joObj.getItems().contains(newProduct))
							{
								isJobFound=true;

								insertNewProductIntoDatabase2(newProduct, joObj.getJobId());
								addProductToJob(newProduct, joObj);
								saveCommentForJob(commentForAllow, joObj.getJobId(),newProduct.getProductId());
								addProductToJobList(newProduct, joObj.getJobId());
								addToFoundBarcodeList(ScanStatus.NEW, decodedBarcode);

							}
						}
						if(!isJobFound)
						{
							showJobSelectionDialog(newProduct, commentForAllow,decodedBarcode);
						}
					}else
					{
						boolean isJobFound=false;
						if(jobs.get(0).getItems()!=null && jobs.get(0).getItems().contains(newProduct))
						{
							isJobFound=true;

							insertNewProductIntoDatabase2(newProduct, jobs.get(0).getJobId());
							addProductToJob(newProduct, jobs.get(0));
							saveCommentForJob(commentForAllow, jobs.get(0).getJobId(),newProduct.getProductId());
							addProductToJobList(newProduct, jobs.get(0).getJobId());
							addToFoundBarcodeList(ScanStatus.NEW, decodedBarcode);
						}
						if(!isJobFound)
						{
							showJobSelectionDialog(newProduct, commentForAllow,decodedBarcode);
						}
					}
				} else {
					if(jobs!=null)
					{
						addProductToJob(newProduct, jobs.get(0));
					}
					insertNewProductIntoDatabase2(newProduct, jobsId);
				}
			} else {
				// With one job in view, the product joins the first job holding a product of the
				// same name, or the job from the "jobsId" extra when none does.
				jobId = findJobIdByProductName(newProduct);
				if (jobId == null) {
					newProduct.setCancelled(true);
					addProductToJobList(newProduct, jobsId);
					Job job = new Job();
					if (jobsId != null) {
						job.setJobId(jobsId);
						// indexOf compares against a probe Job that carries only the id.
						int position = jobs.indexOf(job);
						if (position != -1) {
							if(jobs!=null)
							{
								addProductToJob(newProduct, jobs.get(position));
							}
						}
					}
					insertNewProductIntoDatabase2(newProduct, jobsId);
				} else {
					Job job = new Job();
					job.setJobId(jobId);
					int position = jobs.indexOf(job);
					if (position != -1) {
						addProductToJobList(newProduct, jobs.get(position).getJobId());
						addProductToJob(newProduct, jobs.get(position));
						insertNewProductIntoDatabase2(newProduct, jobs.get(position).getJobId());

					}
				}
			}
			return newProduct.getProductId();
		}
		return "";
	}

	/**
	 * Builds the list the adapter shows and, as a side effect, sets totalProducts from the job
	 * items in view. Example: with showAllJobProducts and jobs of 3 and 4 items the total becomes
	 * 7; without it and jobId matching the 4-item job the total becomes 4. When jobList is null or
	 * empty the total is left as it was and productList is filtered instead.
	 */
	private List<Product2> filterProductsForDisplay(List<Job> jobList,
	                                                List<Product2> productList,
	                                                boolean showOnlyNotScanned) {
		List<Product2> displayed = new ArrayList<Product2>();

		// ---------------------------
		// CASE 1 — showAllProductsFlag set and not "false"
		// ---------------------------
		if (showAllProductsFlag != null && !showAllProductsFlag.equals("false")) {

			// -------- 1A: jobList NOT NULL --------
			if (jobList != null && !jobList.isEmpty()) {
				if (showAllJobProducts) {
					// Reset before summing so each refresh starts from zero rather than adding to
					// the previous total.
					totalProducts = 0;
				}
				for (Job job : jobList) {

					// Only include job if user wants all OR matches jobId
					if (showAllJobProducts || (jobId != null && jobId.equals(job.getJobId()))) {

						if (job.getItems() != null && !job.getItems().isEmpty()) {
							if (showAllJobProducts) {
								totalProducts += job.getItems().size();
							} else {
								totalProducts = job.getItems().size();
							}
							for (Product2 product : job.getItems()) {

								// Include only failed or not scanned products
								if ((product.getScanStatus() == ScanStatus.FAILED ||
										product.getScanStatus() == ScanStatus.NOT_SCANNED) &&
										(product.getProductType() == 1 || product.getProductType() == 2)) {

									displayed.add(product);
								}
							}
						}
					}
				}

			} else {
				// -------- 1B: jobList is NULL or empty --------
				if (productList != null && !productList.isEmpty()) {

					for (Product2 product : productList) {

						if ((product.getScanStatus() == ScanStatus.FAILED ||
								product.getScanStatus() == ScanStatus.NOT_SCANNED) &&
								(product.getProductType() == 1 || product.getProductType() == 2)) {

							displayed.add(product);
						}
					}
				}
			}
		}

		// ---------------------------
		// CASE 2 — showAllProductsFlag null or "false"
		// ---------------------------
		else {

			// -------- 2A: jobList NOT NULL --------
			if (jobList != null && !jobList.isEmpty()) {

				if (showAllJobProducts) {
					totalProducts = 0;
				}

				for (Job job : jobList) {

					// Only include job if user wants all OR matches jobId
					if (showAllJobProducts || (jobId != null && jobId.equals(job.getJobId()))) {

						if (job.getItems() != null && !job.getItems().isEmpty()) {

							if (showAllJobProducts) {
								totalProducts += job.getItems().size();
							} else {
								totalProducts = job.getItems().size();
							}

							for (Product2 product : job.getItems()) {

								// -------------------------------
								// Option A = show ONLY NOT_SCANNED
								// Option B = show scanned, new, checked-off or commented
								//            products of type 1 or 2
								// -------------------------------
								boolean shouldAdd = showOnlyNotScanned
										? (product.getScanStatus() == ScanStatus.NOT_SCANNED)
										: ((product.getScanStatus() == ScanStatus.SCANNED ||
										product.getScanStatus() == ScanStatus.NEW ||
										product.getHasPicture() ||
										product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF ||
										product.getManualFlag()) &&
										product.getScanStatus() != ScanStatus.NOT_SCANNED &&
										(product.getProductType() == 1 || product.getProductType() == 2));

								if (shouldAdd) {

									displayed.add(product);
								}
							}

						} else if (!showAllJobProducts) {
							// jobItems empty → reset count to 0
							totalProducts = 0;
						}
					}
				}

			} else {

				// -------- 2B: jobList is NULL or empty --------
				if (productList != null && !productList.isEmpty()) {

					for (Product2 product : productList) {

						boolean shouldAdd = showOnlyNotScanned
								? (product.getScanStatus() == ScanStatus.NOT_SCANNED)
								: ((product.getScanStatus() == ScanStatus.SCANNED ||
								product.getScanStatus() == ScanStatus.NEW ||
								product.getHasPicture() ||
								product.getManualFlag() ||
								product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) &&
								product.getScanStatus() != ScanStatus.NOT_SCANNED &&
								(product.getProductType() == 1 || product.getProductType() == 2));

						if (shouldAdd) {

							displayed.add(product);
						}
					}
				}
			}
		}

		return displayed;
	}


	/**
	 * Adds product to the job's items once, creating the list when missing; contains uses Product2
	 * equality, so a second call with an equal product is ignored.
	 */
	private void addProductToJob(Product2 product, Job job) {
		if(job.getItems()==null)
		{
			job.setItems(new ArrayList<Product2>());
		}
		if(!job.getItems().contains(product))
		{
			job.getItems().add(product);
		}
	}

	/**
	 * Displays a dialog for the user to select a job to which a scanned product
	 * is assigned.
	 * @param product
	 *            The scanned product.
	 * @param jobsId
	 *            The comment stored with the product.
	 * @param decodedBarcode
	 *            The scanned barcode.
	 */
	private void showJobSelectionDialog(final Product2 product,
			final String jobsId, final String decodedBarcode) {
		// A locked place stops the assignment entirely and shows the block message instead.
		if (!isPlaceLocked()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(
					FoundBarcodeListActivity.this);
			final ArrayList<Job> activeJobs = getActiveJobs();
			// Null means there are no jobs at all and an empty list means every job is blocked;
			// both show the block message.
			if (activeJobs == null || activeJobs.isEmpty()) {
				showToast(getString(R.string.Block_module_message));
				return;
			}
			// Dialog rows show each active job's vehicle id; the clicked index maps back into
			// activeJobs in the same order.
			String[] references = new String[activeJobs.size()];

			for (int i = 0; i < activeJobs.size(); i++) {

				references[i] = activeJobs.get(i).getVehicleId();
			}

			// With a single unblocked job there is nothing to choose, so the product is assigned
			// to it without a dialog.
			if (activeJobs.size() == 1) {
				insertNewProductIntoDatabase2(product, activeJobs.get(0)
						.getJobId());
				addProductToJobList(product, activeJobs.get(0).getJobId());
				saveCommentForJob(jobsId, activeJobs.get(0).getJobId(),product.getProductId());
				addToFoundBarcodeList(ScanStatus.NEW, decodedBarcode);
				// This method can run on the worker thread of openNewProductFlow, so UI work here
				// is posted with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyLanguage();
					}
				});
			} else {

				builder.setItems(references,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int position) {
								Log.d(tag3, "product to added at position:"
										+ position);
								Configuration205 category = activeJobs.get(position).getCategory();
								String jobId = activeJobs.get(position).getJobId();
								String productId = product.getProductId();
								insertNewProductIntoDatabase2(product,jobId);
								addProductToJobList(product, jobId);
								// Jobs whose category reports fourth mode 3 also get the comment
								// through saveCommentWithUpdate, which picks INSERT or UPDATE; the
								// plain insert from saveCommentForJob follows in every case.
								if(category!=null && category.isFourthMode(3) )
								{
									saveCommentWithUpdate(jobsId, jobId,productId);
								}
								saveCommentForJob(jobsId, jobId,productId);
								addToFoundBarcodeList(ScanStatus.NEW, decodedBarcode);
								runOnUiThread(new Runnable() {
									public void run() {
										applyLanguage();
									}
								});
							}

						});
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						builder.create().show();
					}
				});
			}
		} else {
			Utility.showShortToast(FoundBarcodeListActivity.this,
					getString(R.string.Block_module_message));
		}
	}

	/**
	 * Handles a hardware scan after the blocking and tray checks. A non-null id from
	 * markProductScanned means a known product was accepted, which beeps positively and only
	 * refreshes; null means nothing could accept the barcode, and openNewProductFlow decides what
	 * to add.
	 */
	private void processScannedBarcode(String scannedBarcode, boolean isManualFieldInput) {
		boolean canAddNewProduct = false;
		boolean maxLimitCrossed = false;
		String updatedProductId = null;
		updatedProductId = markProductScanned(scannedBarcode, false);
		if (updatedProductId == null) {
			scanFeedback.onScanStarted();
			beepManager.playFeedback(false);
			if (products != null) {
				for (int i = 0; i < products.size(); i++) {
					if (products.get(i).getProductName().equals(scannedBarcode)) {
						// count repeated scans of the same barcode
						scannedNames.add(scannedBarcode);
						// Example: a product "A" already SCANNED is scanned again; the first time
						// the frequency is 1, so maxLimitCrossed is set and canAddNewProduct
						// cleared, and from the second time it is 2 or more, so canAddNewProduct
						// is set. A barcode that matches no product name leaves both flags false.
						if (Collections.frequency(scannedNames, scannedBarcode) == 1) {
							canAddNewProduct=false;
							maxLimitCrossed=true;
						} else if (Collections.frequency(scannedNames, scannedBarcode) > 1) {
							canAddNewProduct=true;
							maxLimitCrossed=false;
						}
						
						// Only the exact value "true" drops the matched entry from products; the
						// loop breaks right after, so the removal does not disturb iteration.
						if (showAllProductsFlag != null && showAllProductsFlag.equals("true")) {
							products.remove(products.get(i));
						}
						break;
					}
				}
			}

			openNewProductFlow(true, isManualFieldInput, scannedBarcode,null, canAddNewProduct, maxLimitCrossed);
		} else {
			beepManager.playFeedback(true);
			addToFoundBarcodeList(ScanStatus.SCANNED, scannedBarcode);
			openNewProductFlow(false, isManualFieldInput, scannedBarcode,null, false, false);
		}
	}
	
	/**
	 * Fills the three counters from the items of the job matching jobId or, with no jobs, from
	 * listOfProducts. Jobs are walked in order and the walk stops at the jobId match, so with
	 * showAllProductCount only jobs before it are added; for jobs [J1, J2, J3] and jobId J2 the
	 * counts cover J1 and J2. When no job matches, every job is included.
	 */
	private void updateCountViews(List<Job> jobList,List<Product2> listOfProducts)
	{
		if(jobList!=null)
			Log.e(tag3, "jobList="+jobList.toString());
		if(listOfProducts!=null)
			Log.e(tag3, "productList="+listOfProducts.toString());
		List<Product2> newProductList = new ArrayList<Product2>();
		if (jobList != null && !jobList.isEmpty()) {
			for (Job job : jobList) {
				if (jobId != null && jobId.equals(job.getJobId())) {
					if (job.getItems() != null && !job.getItems().isEmpty()) {
						for (Product2 product : job.getItems()) {

							newProductList.add(product);
						}
					}
					break;
				}
				else if (showAllProductCount) {
					if (job.getItems() != null && !job.getItems().isEmpty()) {

						newProductList.addAll(job.getItems());

					}
				}
			}
		} else {

			if (listOfProducts != null && !listOfProducts.isEmpty()) {
				newProductList.addAll(listOfProducts);
			}
		}
		final TextView newlyAddedCount=(TextView)findViewById(R.id.newlyAddedCountTextView);
		TextView unscannedCount=(TextView)findViewById(R.id.unscannedCountTextView);
		TextView scannedCount=(TextView)findViewById(R.id.scannedCountTextView);
		
		int newCount = 0;
		int noOfUnscannedProduct= 0;
		int noOfScannedProduct= 0;

		if (!newProductList.isEmpty()) {
			Log.e(tag3, "newProductList="+newProductList.toString());
			for (Product2 product2 : newProductList) {
				// FAILED and PARTIAL_SCAN products fall into none of the three counters.
				if (product2.getScanStatus() == ScanStatus.NEW) {
					newCount++;
				}
				else if(product2.getScanStatus()==ScanStatus.NOT_SCANNED)
				{
					noOfUnscannedProduct++;
				}
				else if(product2.getScanStatus()==ScanStatus.SCANNED || 
				        product2.getScanStatus()==ScanStatus.MANUAL || 
				        product2.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF)
				{
					noOfScannedProduct++;
				}
			}
		}

		newlyAddedCount.setText(newCount + "");
		unscannedCount.setText(noOfUnscannedProduct+"");
		scannedCount.setText(noOfScannedProduct + "");
		
	}

	/**
	 * Decides on a worker thread what to do with a barcode; callers pass isCameraScanning true
	 * when markProductScanned accepted nothing and false after a successful mark. The branches are
	 * tried in order: add directly, do nothing, report already scanned, ask through
	 * NewBarcodePopUp or ProductCommentActivity while under the duplicate limit, and finally
	 * handle the barcode as confirmed or open the comment screen.
	 */
	private void openNewProductFlow(boolean isCameraScanning, boolean isManualFieldInput, String scannedBarcode,
									String doubleScanImagePath, boolean canAddNewProduct, boolean maxLimitCrossed) {


		new Thread() {
			public void run() {

				String jobsId = getIntent().getStringExtra("jobsId");
				String placeId = getIntent().getStringExtra("PlaceID");
				String entityParentID;
				Configuration205 photoSource = null;
				// A blank "jobsId" extra means place-level scanning, so the configuration comes
				// from the place; otherwise it comes from the job read for this place and job id.
				if (Utility.isBlank(jobsId)) {

					Place place = dataStore.getPlace2(getIntent().getStringExtra("PlaceID"));
					photoSource = place.getPhotoSource();
					entityParentID = place.getPlaceId();

				} else {

					Job job = dataStore.getCheckOffItem(placeId, jobsId);
					photoSource = job.getCategory();
					entityParentID = job.getJobId();

				}
				// is205Config is true only when the configuration exists and reports fourth mode
				// 3; it selects the comment screen over direct adds.
				boolean is205Config=false;
				if (photoSource != null && photoSource.isFourthMode(3)) {
					is205Config=true;
				}

				// Reached on a repeat scan (canAddNewProduct) of a name not yet allowed as a
				// duplicate; without the mode the product is added at once, with it the comment
				// screen opens and the thread ends after the chain.
				if (isCameraScanning && canAddNewProduct && !isProductAlreadyScanned(scannedBarcode)) {
					if (!is205Config) {
						addNewProduct(scannedBarcode,isManualFieldInput);
						return;
					}
					openProductCommentScreen(doubleScanImagePath,scannedBarcode);
				}
				else if (!isCameraScanning){

					Log.d(tag3, "NO New Product is found to add into DB");

					return;
				}else if(isProductAlreadyScanned(scannedBarcode))
				{
					runOnUiThread(new Runnable() {
						public void run(){
							Toast.makeText(FoundBarcodeListActivity.this, getString(R.string.barcodeAlreadyScanned),Toast.LENGTH_SHORT).show();
							resetViews();
						}
					});
					return;
				}else if(!isMaxLimitCrossed(scannedBarcode))
				{
					Log.d(tag3, "New Product is found to add into DB");

					Intent barcodePopupIntent = new Intent(FoundBarcodeListActivity.this,
							NewBarcodePopUp.class);
					barcodePopupIntent.putExtra("MAX_LIMIT_CROSSED", maxLimitCrossed);

					if (scannedBarcode != null) {
						scanBuffer = scannedBarcode;

						resetViews();
						// Manual field input may end with a newline, which is removed from
						// scanBuffer.
						if (isManualFieldInput && scannedBarcode.endsWith("\n")) {
							scanBuffer = scannedBarcode.substring(0, scannedBarcode.length() - 1);

						}
						barcodePopupIntent.putExtra("NEW_BARCODE", scannedBarcode);
						barcodePopupIntent.putExtra("BarcodeReason", doubleScanImagePath);
						barcodePopupIntent.putExtra("MAX_LIMIT_CROSSED", maxLimitCrossed);
					} else {
						barcodePopupIntent.putExtra("NEW_BARCODE", scannedBarcode);

					}
					if (!maxLimitCrossed && photoSource != null && photoSource.isFourthMode(3)) {

						Intent intent = new Intent(FoundBarcodeListActivity.this,
								ProductCommentActivity.class);
						intent.putExtra("BarcodeReason", doubleScanImagePath);
						intent.putExtra("NEW_BARCODE", scannedBarcode);
						intent.putExtra("entityParentID", entityParentID);
						intent.putExtra("PlaceID", placeId);
						intent.putExtra("jobsId", jobsId);
						intent.putExtra("FROM_JOB_SCANNING", true);
						intent.putExtra("Token", 3);
						startActivityForResult(intent, 1);
						return;
					} else {
						// The popup gets the place id as entityParentID, unlike the comment
						// screen, which gets the job or place id resolved above.
						barcodePopupIntent.putExtra("entityParentID", placeId);
						barcodePopupIntent.putExtra("PlaceID", placeId);
						barcodePopupIntent.putExtra("jobsId", jobsId);
						barcodePopupIntent.putExtra("NEW_PRODUCT_COMMENT", true);
						barcodePopupIntent.putExtra("Token", 3);
						barcodePopupIntent.putExtra("IS_205_CONFIG", is205Config);
						startActivityForResult(barcodePopupIntent, 1);
						return;
					}
				}
				else
				{
					if(is205Config)
					{
						openProductCommentScreen(doubleScanImagePath,scannedBarcode);
					}
					else
					{
						handleScannedBarcode(scannedBarcode,doubleScanImagePath);

					}
				}
			}
		}.start();

	}

	/**
	 * Marks the product matching a scan and returns its id, or null when none could be accepted. A
	 * match is a product with the trimmed name, or a PARTIAL_SCAN product whose scanBarcode equals
	 * the scan. Products with a tray barcode need two scans: for product "P1" with tray "T9",
	 * scanning "P1" sets PARTIAL_SCAN and shows the tray prompt, then scanning "T9" finds it
	 * through the second condition and sets SCANNED, which is persisted. Products without a tray
	 * barcode go straight to SCANNED.
	 */
	private String markProductScanned(String scannedProductName, boolean isPhotoCaptured) {
		Log.i(tag3,
				"updateProductsStatusToScanned()--start");
		String productId = null;
		
		// With jobs loaded, matching runs over all job items, and the products list is updated
		// afterwards to match.
		if (jobs != null) {
			
			List<Product2> allProducts = getAllJobProducts();
			
			if (allProducts != null && !allProducts.isEmpty()) {
				
				for (Product2 product : allProducts) {
					
					
					if (product.getProductName().equals(
							scannedProductName.trim())
							|| (product.getScanStatus().toString().equals(ScanStatus.PARTIAL_SCAN.toString()) && product.getScanBarcode().equals(scannedProductName))) {

						Log.i(tag3,
								"Scan Status is " + product.getScanStatus());
						
						
						// Accepted are products not in NEW, MANUAL_CHECK_OFF or SCANNED, plus
						// MANUAL_CHECK_OFF products with a non-blank tray barcode;
						// MANUAL_CHECK_OFF without one is handled by the else-if further down.
						if (!(product.getScanStatus() == ScanStatus.NEW || 
								product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF || 
								product.getScanStatus() == ScanStatus.SCANNED) || 
								(product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF && 
								product.getScanBarcode() != null && 
								product.getScanBarcode().trim().length() > 0)) {
							// A different product still waiting in PARTIAL_SCAN is put back to
							// NOT_SCANNED, so only the latest product waits for its tray barcode;
							// the id is cleared only when the job item was reverted.
							if(partialScanProductId!=null)
							{
								Product2 product2 = new Product2();
								product2.setProductId(partialScanProductId);
								int position  = products.indexOf(product2);
								if(position!=-1)
								{
									if(!products.get(position).getProductId().equals(product.getProductId()))
									{
										if(products.get(position).getScanStatus()==ScanStatus.PARTIAL_SCAN)
										{
											products.get(position).setScanStatus(ScanStatus.NOT_SCANNED);
										}
									}
								}
								
								int positionId = allProducts.indexOf(product2);
								if(positionId!=-1)
								{
									if(!allProducts.get(positionId).getProductId().equals(product.getProductId()))
									{
										if(allProducts.get(positionId).getScanStatus()==ScanStatus.PARTIAL_SCAN)
										{
											allProducts.get(positionId).setScanStatus(ScanStatus.NOT_SCANNED);
											partialScanProductId=null;
											
										}
									}
								}
								
							}
							String jobIds = null;
							ScanStatus scanStatus = ScanStatus.SCANNED;
							// Looked up before the status changes, because findJobIdForProduct
							// skips products that are already SCANNED.
							jobIds = findJobIdForProduct(product);
							// The first scan of a product with a tray barcode stops at
							// PARTIAL_SCAN; nothing is written to the database until the tray
							// barcode completes it.
							if(product.getScanStatus()!=ScanStatus.PARTIAL_SCAN 
									&& product.getScanBarcode()!=null && product.getScanBarcode().length()>0)
							{
								product.setScanStatus(ScanStatus.PARTIAL_SCAN);
								product.setHasPicture(isPhotoCaptured);
								if(trayScanEnabled)
									product.setVerified(true);
								productId = product.getProductId();
								partialScanProductId=productId;
								scanStatus = ScanStatus.PARTIAL_SCAN;
								// The prompt fills the [[PRODUCTNAME]] and [[TRAYID]] placeholders
								// of the string resource; flashMode keeps it so onResume and
								// onActivityResult can show it again.
								flashMode = getString(R.string.scan_tray_message);
								flashMode = flashMode.replace("[[PRODUCTNAME]]", product.getProductName());
								flashMode = flashMode.replace("[[TRAYID]]", product.getScanBarcode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										trayMessagePending = true;
										scanFeedback.onBarcodeScanned(flashMode);
									}
								});
							}
							else
							{
								product.setScanStatus(ScanStatus.SCANNED);
								product.setHasPicture(isPhotoCaptured);
								product.setItemStatus(ItemFilter.UPDATE.toString());
								productId = product.getProductId();
								insertNewProductIntoDatabase2(product, jobIds);
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scanFeedback.onScanStarted();
									}
								});
								partialScanProductId =null;
								flashMode = "";
							}									
							
							
							// products can hold separate objects for the same items, so its entry
							// gets the same status and picture flag.
							if(products.contains(product))
							{
								int position = products.indexOf(product);
								if(position!=-1)
								{
									products.get(position).setScanStatus(scanStatus);
									products.get(position).setHasPicture(isPhotoCaptured);
								}
							}
							
							
							break;
						}else if(product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
						{
							String jobIds = findJobIdForProduct(product);
							product.setScanStatus(ScanStatus.SCANNED);
							product.setHasPicture(isPhotoCaptured);
							product.setItemStatus(ItemFilter.UPDATE.toString());
							productId = product.getProductId();
							insertNewProductIntoDatabase2(product, jobIds);
							partialScanProductId=null;
							scanFeedback.onScanStarted();
							flashMode = "";
							if(products.contains(product))
							{
								int position = products.indexOf(product);
								if(position!=-1)
								{
									products.get(position).setScanStatus(ScanStatus.SCANNED);
									products.get(position).setHasPicture(isPhotoCaptured);
								}
							}
							break;
						}
					}
				}
				

			}
		} else {

			if (products != null && !products.isEmpty()) {

				for (Product2 product : products) {

					if (product.getProductName().equals(
							scannedProductName.trim())
							|| (product.getScanStatus().toString().equals(ScanStatus.PARTIAL_SCAN.toString()) && product.getScanBarcode().equals(scannedProductName))) {

						Log.d(tag3,
								"Scan Status is " + product.getScanStatus());
						if (!(product.getScanStatus() == ScanStatus.NEW || product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF || product.getScanStatus() == ScanStatus.SCANNED) || (product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF && product.getScanBarcode() != null && product.getScanBarcode().trim().length() > 0)) {
							
							if(partialScanProductId!=null)
							{
								Product2 product2 = new Product2();
								product2.setProductId(partialScanProductId);
								int position  = products.indexOf(product2);
								if(position!=-1)
								{
									if(!products.get(position).getProductId().equals(product.getProductId()))
									{
										if(products.get(position).getScanStatus()==ScanStatus.PARTIAL_SCAN)
										{
											products.get(position).setScanStatus(ScanStatus.NOT_SCANNED);
											partialScanProductId=null;
										}
									}
								}
							}
							
							if(product.getScanStatus()!=ScanStatus.PARTIAL_SCAN 
									&& product.getScanBarcode()!=null && product.getScanBarcode().length()>0)
							{
								product.setScanStatus(ScanStatus.PARTIAL_SCAN);
								product.setHasPicture(isPhotoCaptured);
								product.setVerified(true);
								productId = product.getProductId();
								partialScanProductId=productId;
								flashMode = getString(R.string.scan_tray_message);
								flashMode = flashMode.replace("[[PRODUCTNAME]]", product.getProductName());
								flashMode = flashMode.replace("[[TRAYID]]", product.getScanBarcode());
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										trayMessagePending = true;
										scanFeedback.onBarcodeScanned(flashMode);
									}
								});
								break;
							}
							else
							{
								partialScanProductId =null;
								product.setScanStatus(ScanStatus.SCANNED);
								product.setHasPicture(isPhotoCaptured);
								product.setItemStatus(ItemFilter.UPDATE.toString());
								productId = product.getProductId();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										scanFeedback.onScanStarted();
									}
								});
								insertNewProductIntoDatabase2(product, null);
							}
							flashMode = "";
							break;
						}else if(product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
						{
							partialScanProductId=null;
							product.setScanStatus(ScanStatus.SCANNED);
							product.setHasPicture(isPhotoCaptured);
							product.setItemStatus(ItemFilter.UPDATE.toString());
							productId = product.getProductId();
							insertNewProductIntoDatabase2(product, null);
							scanFeedback.onScanStarted();
							flashMode = "";
							break;
						}

					}


				}
			}
		}

		Log.i(tag3,
				"updateProductsStatusToScanned()--end");

		return productId;
	}
	
	/**
	 * Adds a SCANNED or NEW product to foundBarcodes as a SCANNED entry keyed by product name,
	 * skipping it when foundBarcodes already contains an equal entry.
	 */
	private void queueProductForSync(Product2 product) {
		ItemStatusBean itemStatusBean;
		if (product.getScanStatus().toString()
				.equals(ScanStatus.SCANNED.toString())
				|| product.getScanStatus().toString()
						.equals(ScanStatus.NEW.toString())) {

			itemStatusBean = new ItemStatusBean();
			itemStatusBean.setStatus(ScanStatus.SCANNED);
			itemStatusBean.setReference(product.getProductName());
			if (!foundBarcodes.contains(itemStatusBean)) {
				foundBarcodes.add(itemStatusBean);
			}

		}
	}
	/**
	 * Stores the text as one COMMENT row of priority 2 on a worker thread; the row belongs to
	 * jobId when set, otherwise to the "PlaceID" extra.
	 */
	private void saveCommentAsync(final String barcodeReason,
			final String productId) {
		new Thread() {
			public void run() {
				DatabaseHelper DbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				List<NamedItem> imageItemList = new ArrayList<NamedItem>();

				NamedItem imageItem = new NamedItem();
				imageItem.setPriority(2);
				imageItem.setName(barcodeReason);
				imageItem.setDrop(ChangeType.INSERT);
				imageItemList.add(imageItem);
				String entityId = jobId != null ? jobId : getIntent().getStringExtra("PlaceID");
				DbHelper.insertSendExtraInfo(imageItemList, productId,SendItemType.COMMENT.toString(),entityId);
				super.run();
			}
		}.start();
	}

	/**
	 * Same insert as saveCommentAsync but for an explicit job id; a null comment returns before
	 * any thread starts, so callers may pass null.
	 */
	private void saveCommentForJob(final String comment,
			final String jobId, final String productId) {
		if(comment==null)
		{
			return;
		}
		new Thread() {
			public void run() {
				DatabaseHelper DbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				List<NamedItem> imageItemList = new ArrayList<NamedItem>();

				NamedItem imageItem = new NamedItem();
				imageItem.setPriority(2);
				imageItem.setName(comment);
				imageItem.setDrop(ChangeType.INSERT);
				imageItemList.add(imageItem);
				DbHelper.insertSendExtraInfo(imageItemList, productId,SendItemType.COMMENT.toString(),jobId);
				super.run();
			}
		}.start();
	}	
	
	/**
	 * Returns the first job holding a same-name product that is not yet SCANNED, so a name present
	 * in several jobs resolves to the first unfinished one; null when none.
	 */
	private String findJobIdForProduct(Product2 product) {
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				List<Product2> jobItems = job.getItems();
				if (jobItems != null && !jobItems.isEmpty()) {
					for (Product2 product2 : jobItems) {
						if (product2.getProductName().equals(product.getProductName()) 
								&& !(product2.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()))) {
							return job.getJobId();
						}
					}
				}
			}
		}
		Log.i(tag3,"Returning with Null jobID");
		return null;
	}

	/**
	 * Appends newProduct to the job with jobIdValue, without a duplicate check, and then to
	 * products, adding 1 to totalProducts for each; from 10, a found job gives 12 and a missing
	 * one 11. The list refresh is posted because callers may run on a worker thread.
	 */
	private void addProductToJobList(Product2 newProduct, String jobIdValue) {
		if(jobs!=null&&!jobs.isEmpty())
		{
			Job job = new Job();
			job.setJobId(jobIdValue);
			int jobLocation = jobs.indexOf(job);
			if (jobLocation != -1){
				
				if(jobs.get(jobLocation).getItems()==null)
				{
					List<Product2> productList=
							new ArrayList<Product2>();
					jobs.get(jobLocation).setItems(productList);
				}
				jobs.get(jobLocation).getItems().add(newProduct);
				totalProducts=totalProducts+1;
				
			} else {
				Log.d(tag3,
						"Job List does not contain any job with Id:"
								+ jobIdValue);
				
			}
		}
				
		if(products==null)
		{
			products = new ArrayList<Product2>();
		}
		products.add(newProduct);
		copyProductStatus(newProduct, products);
		totalProducts=totalProducts+1;
		
		runOnUiThread(new Runnable() {
			public void run() {
				applyLanguage();
			}
		});
		
		
		
	}
	
	/**
	 * Handles a manual entry from request 786 after the blocking, tray and other-job checks. It
	 * mirrors processScannedBarcode, but passes true as the picture flag, plays no positive beep,
	 * does not remove from products, and saves commentForDuplicateScan on the product when an
	 * existing one was marked.
	 */
	private void processNewBarcode(final String decodedBarcode, String commentForDuplicateScan) {
		boolean canAddNewProduct = false;
		boolean maxLimitCrossed = false;
		String productId = null;
		productId = markProductScanned(decodedBarcode, true);
		
		if (productId == null) {
			beepManager.playFeedback(false);
			if (products != null) {
				for (final Product2 product : products) {
					if (product.getProductName().equals(decodedBarcode)) {

						scannedNames.add(decodedBarcode);
						if (Collections.frequency(scannedNames, decodedBarcode) == 1) {
							canAddNewProduct=false;
							maxLimitCrossed=true;
						} else if (Collections.frequency(scannedNames, decodedBarcode) > 1) {
							canAddNewProduct=true;
							maxLimitCrossed=false;
						}
						
						break;

					}
				}
			}
			openNewProductFlow(true, false, decodedBarcode, commentForDuplicateScan,canAddNewProduct,maxLimitCrossed);
		} else {
			addToFoundBarcodeList(ScanStatus.SCANNED, decodedBarcode);
			openNewProductFlow(false, false, decodedBarcode, commentForDuplicateScan,false,false);
			if (commentForDuplicateScan != null) {
				saveCommentAsync(commentForDuplicateScan, productId);
			}
		}
	}
	/**
	 * Saves the comment as a priority 1 COMMENT row, using UPDATE when rows already exist for this
	 * product and job and INSERT otherwise; a null reason returns at once.
	 */
	private void saveCommentWithUpdate(final String barcodeReason,
			final String jobIdValue, final String productId) {
		if(barcodeReason==null)
			return;
		new Thread() {
			public void run() {
				DatabaseHelper DbHelper = DatabaseHelper
						.getInstance(getApplicationContext());
				List<NamedItem> imageItemList = new ArrayList<NamedItem>();

				NamedItem imageItem = new NamedItem();
                imageItem.setPriority(1);
				imageItem.setName(barcodeReason);
				List<NamedItem> previousImageItemList=dataStore.getSendExtraInfo(SendItemType.COMMENT.toString(), productId,
						jobIdValue);
				if(previousImageItemList==null || previousImageItemList.isEmpty())
				{
					imageItem.setDrop(ChangeType.INSERT);
				}else
				{
					imageItem.setDrop(ChangeType.UPDATE);
				}
				imageItemList.add(imageItem);
				DbHelper.insertSendExtraInfo(imageItemList, productId,SendItemType.COMMENT.toString(),jobIdValue);
				super.run();
			}
		}.start();
	}
	/**
	 * Marks, in each job, the first MANUAL_CHECK_OFF product with this name as SCANNED and
	 * persists it with that job's id. Returns false when at least one was marked, meaning the scan
	 * is used up; true tells the caller to treat the barcode as new.
	 */
	private boolean markManualCheckScanned(String productName,boolean isPhotoCaptured) {
		boolean isNewProduct=true;
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				int position  = jobs.indexOf(job);
				if(position!=-1)
				{
					List<Product2> jobItems = job.getItems();
					String jobIdValue = jobs.get(position).getJobId();
					if (jobItems != null && !jobItems.isEmpty()) {
						for (Product2 product2 : jobItems) {
							if (product2.getProductName().equals(productName) && product2.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
								product2.setScanStatus(ScanStatus.SCANNED);
								product2.setHasPicture(isPhotoCaptured);
								product2.setItemStatus(ItemFilter.UPDATE.toString());
								insertNewProductIntoDatabase2(product2, jobIdValue);
								isNewProduct = false;
								break;
							}
						}
					}	
				}
			}
		}

		
		return isNewProduct;
	}
	

	/**
	 * Like findJobIdForProduct but ignores status, returning the first job that holds the name at
	 * all.
	 */
	private String findJobIdByProductName(Product2 newProduct) {
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				List<Product2> jobItems = job.getItems();
				if (jobItems != null && !jobItems.isEmpty()) {
					for (Product2 product2 : jobItems) {
						if (product2.getProductName().equals(newProduct.getProductName())) {
							return job.getJobId();
						}
					}
				}
			}
		}
		Log.i(tag3,"Returning with Null jobID");
		return null;
	}
	/**
	 * Creates and stores a new product for a repeat scan when no comment screen is needed.
	 * Duplicate counters come from a same-name entry in products; the product then goes into the
	 * first job already containing an equal product, or into jobId. With all jobs shown, several
	 * jobs and manual input, an unmatched product goes to the job chooser instead.
	 */
	private void addNewProduct(String scannedBarcode,boolean isManualFieldInput) {
		final Product2 newProduct = makeNewProduct2(scannedBarcode);
		addToFoundBarcodeList(ScanStatus.NEW, scannedBarcode);
		newProduct.setCancelled(true);
		final Product2 finalProduct = copyProductStatus(newProduct, products);

		if(showAllJobProducts && jobs.size()>1 && isManualFieldInput)
		{
			Log.d(tag3, "Size of jobList>1 so showing list of jobs");
			if (jobs != null) {
				boolean flag = false;
				for (Job job : jobs) {
					if (job.getItems() != null && job.getItems().contains(finalProduct)) {
						flag = true;
						insertNewProductIntoDatabase2(finalProduct, job.getJobId());
						addProductToJob(finalProduct, job);
						addProductToJobList(finalProduct, job.getJobId());
						saveCommentForJob(null, job.getJobId(), finalProduct.getProductId());
						addToFoundBarcodeList(ScanStatus.NEW, scannedBarcode);
						break;
					}
				}
				if(!flag)
				{
					showJobSelectionDialog(finalProduct, null, scannedBarcode);
				}

			}
		}else
		{
			String jobId = null;
			if (jobs != null) {
				boolean flag=false;
				for (Job job : jobs) {
					
					if (job.getItems() != null && job.getItems().contains(finalProduct)) {
						flag=true;
						jobId = job.getJobId();
						addProductToJobList(finalProduct, jobId);
						insertNewProductIntoDatabase2(finalProduct, jobId);
						break;
					}
				}
				if(!flag)
				{
					// this.jobId is the screen's current job, not the local jobId declared above.
					addProductToJobList(finalProduct, this.jobId);
					insertNewProductIntoDatabase2(finalProduct, this.jobId);
				}

			} else {

				if(products==null)
				{
					products = new ArrayList<Product2>();
				}

				products.add(finalProduct);
				insertNewProductIntoDatabase2(finalProduct, this.jobId);
			}
		}
		// Camera scans restart the preview after 1000 ms; manual input leaves the preview alone.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(!isManualFieldInput)
				{
					restartPreviewDelayed(1000L);
				}
				applyLanguage();
			}
		});
		return;
	}
	/**
	 * Opens ProductCommentActivity for a new product under request code 1, resolving the parent
	 * entity and mode the same way as openNewProductFlow; the reason argument travels as
	 * "BarcodeReason".
	 */
	private void openProductCommentScreen(String approvalImagePath, String scannedBarcode) {
		String jobsId = getIntent().getStringExtra("jobsId");
		String placeId = getIntent().getStringExtra("PlaceID");
		String entityParentID;
		Configuration205 photoSource = null;
		if (Utility.isBlank(jobsId)) {

			Place place = dataStore.getPlace2(getIntent().getStringExtra("PlaceID"));
			photoSource = place.getPhotoSource();
			entityParentID = place.getPlaceId();

		} else {

			Job job = dataStore.getCheckOffItem(placeId, jobsId);
			photoSource = job.getCategory();
			entityParentID = job.getJobId();

		}
		boolean is205Config=false;
		if (photoSource != null && photoSource.isFourthMode(3)) {
			is205Config=true;
		}
		Intent intent = new Intent(FoundBarcodeListActivity.this, ProductCommentActivity.class);
		intent.putExtra("BarcodeReason", approvalImagePath);
		intent.putExtra("NEW_BARCODE", scannedBarcode);
		intent.putExtra("entityParentID", entityParentID);
		intent.putExtra("PlaceID", placeId);
		intent.putExtra("jobsId", jobsId);
		intent.putExtra("NEW_PRODUCT_COMMENT", true);
		intent.putExtra("Token", 3);
		intent.putExtra("IS_205_CONFIG", is205Config);
		startActivityForResult(intent, 1);
	}

	/**
	 * Decides whether a scan may proceed under the tray rules, looking only at products whose tray
	 * barcode equals the scan, so an ordinary product barcode passes. Among those, any
	 * PARTIAL_SCAN lets the tray scan complete; otherwise a NOT_SCANNED or MANUAL_CHECK_OFF one
	 * blocks with "scan product first"; otherwise a SCANNED one blocks as already scanned.
	 * Example: tray "T9" whose product is NOT_SCANNED returns false until that product is scanned.
	 */
	private boolean validateTrayScan(final String scannedBarcode) {

		boolean canScanTrayProduct=true;

		ArrayList<Product2> listOfProductsWhichAreHavingTrayId = getTrayProducts();
		Log.d(tag3, "listOfProductsWhichAreHavingTrayId="+listOfProductsWhichAreHavingTrayId.toString());
		Log.d(tag3, "scannedProductName="+scannedBarcode);

		ArrayList<Product2> trayIdProductListHavingSameName = new ArrayList<Product2>();

		for (Product2 product2 : listOfProductsWhichAreHavingTrayId) {
			if (product2.getScanBarcode().equals(scannedBarcode)) {
				trayIdProductListHavingSameName.add(product2);
			}
		}
		Log.d(tag3, "trayIdProductListHavingSameName="+trayIdProductListHavingSameName.toString());

		if (!trayIdProductListHavingSameName.isEmpty()) {
			boolean isPartialProductsAvailable=false;
			for (Product2 product2 : trayIdProductListHavingSameName) {
				if (product2.getScanStatus()== ScanStatus.PARTIAL_SCAN ) {
					isPartialProductsAvailable=true;
					break;
				}
			}
			if(!isPartialProductsAvailable)
			{
				for (Product2 product : trayIdProductListHavingSameName) {
					if (product.getScanStatus() == ScanStatus.NOT_SCANNED || product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
						canScanTrayProduct = false;
						scanFeedback.onScanStarted();
						resetViews();
						if (!isToastShown(toast)) {
							toast.setText(getString(R.string.scanProductFirst));
							toast.show();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removePidionTimers2();
							}
						});
						// Reusing the flag skips the already-scanned loop once a message has been
						// shown.
						isPartialProductsAvailable=true;
						break;
					}
				}
			}

			if (!isPartialProductsAvailable) {
				for (Product2 product : trayIdProductListHavingSameName) {
					if (product.getScanStatus() == ScanStatus.SCANNED) {
						canScanTrayProduct = false;
						scanFeedback.onScanStarted();
						resetViews();
						if (!isToastShown(toast)) {
							toast.setText(getString(R.string.barcodeAlreadyScanned));
							toast.show();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removePidionTimers2();
							}
						});
						break;
					}
				}
			}

		}
		return canScanTrayProduct;
	}

	/**
	 * Reads the job for this place from the database; a blocked job is left out of the chooser.
	 */
	private boolean isJobBlocked(String refID) {
		String placeId = getIntent().getStringExtra("PlaceID");
		Job job = DatabaseHelper.getInstance(getApplicationContext()).getCheckOffItem(placeId, refID);

		return job.isLocked();
	}

	/**
	 * True only for a name marked sameProductAllowed, which onActivityResult sets when the
	 * new-barcode popup is cancelled; other scanned states do not count here.
	 */
	private boolean isProductAlreadyScanned(String productName) {
		boolean isAlreadyScanned = false;
		if (jobs != null) {

			List<Product2> allProducts = getAllJobProducts();

			if (allProducts != null && !allProducts.isEmpty()) {
				for (Product2 product : allProducts) {
					if (product.getProductName().equals(productName) && product.getSameProductAllowed()) {
							isAlreadyScanned = true;
							break;
					}
				}
			}
		} else {
			if (products != null && !products.isEmpty()) {
				for (Product2 product : products) {
					if (product.getProductName().equals(productName) && product.getSameProductAllowed()) {
							isAlreadyScanned = true;
							break;
					}
				}
			}
		}
		return isAlreadyScanned;
	}

	/**
	 * True when more same-name products in products are MANUAL_CHECK_OFF, SCANNED or NEW than the
	 * allowed duplicate count of the last same-name entry. Example: duplicate count 2 with three
	 * such entries gives true, with two gives false.
	 */
	private boolean isMaxLimitCrossed(String productName)
	{
		Product2 product = new Product2();
		List<Product2> productList = new ArrayList<Product2>();

		int totalDuplicateCount=0;
		if (products != null && !products.isEmpty()) {
			for (Product2 product1 : products) {
				if (product1.getProductName().equals(productName)) {
					productList.add(product1);
					product=product1;
				}
			}
		}

		for (Product2 product1 : productList) {
			if (product1.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF || product1.getScanStatus() == ScanStatus.SCANNED
					|| product1.getScanStatus() == ScanStatus.NEW) {
				totalDuplicateCount=totalDuplicateCount+1;
			}
		}


		if(product.getDuplicateCount()<totalDuplicateCount)
		{
			return true;
		}else
		{
			return false;
		}

	}

	/**
	 * First product with this exact name, from job items when jobs are loaded, else from products;
	 * null when none.
	 */
	private Product2 findProductByName(String newProductName) {
		Product2 newProduct = null;

		if (jobs != null) {

			List<Product2> allProducts = getAllJobProducts();

			if (allProducts != null && !allProducts.isEmpty()) {
				for (Product2 product : allProducts) {
					if (product.getProductName().equals(newProductName)) {
						newProduct = product;
						break;
					}
				}
			}
		} else {
			if (products != null && !products.isEmpty()) {
				for (Product2 product : products) {
					if (product.getProductName().equals(newProductName)) {
						newProduct = product;
						break;
					}
				}
			}
		}
		return newProduct;
	}

	/**
	 * Checks only job items, so without jobs the list is empty and the result is false; the first
	 * product whose name equals the trimmed barcode decides.
	 */
	private boolean isProductBlocked(String decodedBarcode) {

		List<Product2> allProducts = getAllJobProducts();

		if (allProducts != null && !allProducts.isEmpty()) {
			for (Product2 product : allProducts) {
				if (product.getProductName().equals(decodedBarcode.trim())) {
					return isProductLocked(product);
				}

			}
		}

		return false;
	}
	/**
	 * Queues every SCANNED or NEW product for sending on a worker thread; applyLanguage calls this
	 * after each refresh.
	 */
	private void stopCapture() {
		new Thread() {
			@Override
			public void run() {
				if (jobs != null && !jobs.isEmpty()) {
					for (Job job : jobs) {
						if (job.getItems() != null && !job.getItems().isEmpty()) {
							for (Product2 product : job.getItems()) {
								queueProductForSync(product);

							}
						}
					}
				} else if (products != null && !products.isEmpty()) {

					for (Product2 product : products) {
						queueProductForSync(product);

					}
				}
				super.run();
			}
		}.start();
	}
	/**
	 * Products with a non-empty tray barcode, from job items when jobs are loaded, else from
	 * products; the result is never null.
	 */
	private ArrayList<Product2> getTrayProducts() {
		ArrayList<Product2> listOfProductsWhichAreHavingTrayId;
		if (jobs != null) {
			listOfProductsWhichAreHavingTrayId = new ArrayList<Product2>();
			List<Product2> allProducts = getAllJobProducts();

			if (allProducts != null && !allProducts.isEmpty()) {
				for (Product2 product : allProducts) {
					if (product.getScanBarcode() != null && product.getScanBarcode().length() > 0) {
						listOfProductsWhichAreHavingTrayId.add(product);

					}
				}
			}
		} else {
			listOfProductsWhichAreHavingTrayId = new ArrayList<Product2>();

			if (products != null && !products.isEmpty()) {
				for (Product2 product2 : products) {
					if (product2.getScanBarcode() != null && product2.getScanBarcode().length() > 0) {
						listOfProductsWhichAreHavingTrayId.add(product2);


					}
				}
			}
		}
		return listOfProductsWhichAreHavingTrayId;
	}
	/**
	 * Clears the tray prompt and puts the product waiting in PARTIAL_SCAN, identified by
	 * partialScanProductId, back to NOT_SCANNED in products and, when jobs are loaded, in the job
	 * items too. Called when a scan is rejected or the user leaves for more scanning.
	 */
	private void resetViews() {
		flashMode="";
		if(jobs==null)
		{
			if(products!=null && !products.isEmpty())
			{
				for(Product2 product2:products)
				{
					if(product2.getScanStatus()==ScanStatus.PARTIAL_SCAN && partialScanProductId!=null)
					{
						Product2 product3 = new Product2();
						product3.setProductId(partialScanProductId);
						int position  = products.indexOf(product3);
						if(position!=-1)
						{
							if(products.get(position).getProductId().equals(product2.getProductId()))
							{
								if(products.get(position).getScanStatus()==ScanStatus.PARTIAL_SCAN)
								{
									products.get(position).setScanStatus(ScanStatus.NOT_SCANNED);
									partialScanProductId=null;
								}
							}
						}

					}
				}
			}
		}else
		{

			List<Product2> allProducts = getAllJobProducts();
			
			if (allProducts != null && !allProducts.isEmpty()) {
				
				for(Product2 product2:allProducts)
				{
					if(product2.getScanStatus()==ScanStatus.PARTIAL_SCAN && partialScanProductId!=null)
					{
						Product2 product3 = new Product2();
						product3.setProductId(partialScanProductId);
						int position  = products.indexOf(product3);
						if(position!=-1)
						{
							if(products.get(position).getProductId().equals(product2.getProductId()))
							{
								if(products.get(position).getScanStatus()==ScanStatus.PARTIAL_SCAN)
								{
									products.get(position).setScanStatus(ScanStatus.NOT_SCANNED);
								}
							}
						}
						
						
						int positionId = allProducts.indexOf(product3);
						if(positionId!=-1)
						{
							if(allProducts.get(positionId).getProductId().equals(product2.getProductId()))
							{
								if(allProducts.get(positionId).getScanStatus()==ScanStatus.PARTIAL_SCAN)
								{
									allProducts.get(positionId).setScanStatus(ScanStatus.NOT_SCANNED);
									partialScanProductId=null;
								}
							}
						}
						
					}
				}
			
			}
		}
	}
	

	/**
	 * With no status reason and "module_block_key" set, the product counts as unlocked. A PLACE
	 * reason checks the place named by the product group; a JOB reason is locked when this
	 * screen's place or that job is locked; any other reason, null included, is unlocked.
	 */
	public boolean isProductLocked(Product2 product) {

		if (product.getStatusReason() == null
				&& getIntent().getBooleanExtra("module_block_key",
						false)) {
			return false;
		}
		if (product.getStatusReason() == SendItemType.PLACE) {

			Place place = DatabaseHelper.getInstance(getApplicationContext())
					.getPlace2(product.getProductGroup());

			return place.isLocked();

		} else if (product.getStatusReason() == SendItemType.JOB) {

			Job job = DatabaseHelper
					.getInstance(getApplicationContext())
					.getCheckOffItem(getIntent().getStringExtra("PlaceID"),
							product.getProductGroup());

			Place place2 = DatabaseHelper.getInstance(getApplicationContext())
					.getPlace2(getIntent().getStringExtra("PlaceID"));

			return place2.isLocked() == true ? true : job.isLocked();

		} else {
			return false;
		}

	}

	/**
	 * Refreshes the whole screen from the shared state: display list, counters, header, button
	 * labels and adapter. It runs on resume and after every scan or change, and ends by queueing
	 * found barcodes through stopCapture.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();

		getWindow().setSoftInputMode(
				LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ListView LstViewBarcodeList = (ListView) findViewById(R.id.BarcodeList);

		TextView TxtViewTotalNumberOfCount = (TextView) findViewById(R.id.textNumberOfProductsScannedByTotalProducts);
		if (jobs != null)
			Log.i("FoundBarcodeList", "jobList=" + jobs.toString());
		if (products != null)
			Log.i("FoundBarcodeList", "listOfProducts=" + products.toString());


		// Only the stored string "true" under this key turns on the not-scanned-only list; a
		// missing value reads as "false".
		boolean showOnlyNotScanned = "true".equals(SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ShwoNotScannedProductsOnly", "false"));
		// Must run before the header text is set, since it recomputes totalProducts.
		List<Product2> productList = filterProductsForDisplay(jobs,products, showOnlyNotScanned);


		Log.i("FoundBarcodeList", "product list from job====="
				+ productList.toString());

		updateCountViews(jobs,products);
        // The numerator counts only SCANNED entries of the displayed list; with 5 shown, 3 of them
        // SCANNED and totalProducts 8 the header reads "3/8". In the remaining-products view only
        // FAILED and NOT_SCANNED are listed, so it reads 0.
        int scannedCount=0;
        if(productList!=null) {

            for (int i = 0, len = productList.size(); i < len; i++) {
                if (productList.get(i).getScanStatus().equals(ScanStatus.SCANNED)) {
                    scannedCount++;
                }
            }
        }

        TxtViewTotalNumberOfCount.setText(scannedCount+"" + "/" +
				totalProducts);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/OpenSans-Semibold.ttf");
		TxtViewTotalNumberOfCount.setTypeface(typeFace);
		
		// Scanner devices relabel the scan-more button and pass orientation 1001 to manual entry.
		if (Utility.isScannerDevice(getApplicationContext())) {
			scanMoreButton.setText(R.string.camera_Text);
			manualBarcodeIntent.putExtra("orientation", 1001);
			
		} else {
			scanMoreButton.setText(R.string.ScanMoreBtnText);
		}
		
		
		
		stopScanButton.setText(R.string.StopScanBtnText);
		if (productList != null)
			LstViewBarcodeList.setAdapter((new BarcodeListAdapter(
					FoundBarcodeListActivity.this, productList)));
				
		stopCapture();
	}
	
	
	/**
	 * Entry point for a hardware scan. The barcode is first mapped through findValueInList, then
	 * checked in order: blocked product, tray rules, already scanned or new, pending PARTIAL_SCAN;
	 * only a barcode that passes all of them reaches processScannedBarcode. Every path that passes
	 * the tray check ends with a refresh.
	 */
	@Override
	public void handlePidionScan2(final String decodedBarcode)
	{
		final String newdecodedBarcode = findValueInList(products, decodedBarcode);
		super.handlePidionScan2(newdecodedBarcode);

		// From here on, products entering PARTIAL_SCAN in the job branch of markProductScanned are
		// marked verified.
		trayScanEnabled=true;
		if (!isProductBlocked(newdecodedBarcode)) {
			if(!validateTrayScan(newdecodedBarcode))
			{
				return;
			}

			if (toast != null && isToastShown(toast)) {
				toast.cancel();
			}

			if (containsScannedOrNew(products, newdecodedBarcode)) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if(scanFeedback.isScanning()) {
							scanFeedback.onScanStarted();
						}
						toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
						if (!isToastShown(toast)) {
							toast.show();
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removePidionTimers2();

							}
						});
					}
				};
				runOnUiThread(r);
				resetViews();
			} else if (!containsPartialScan(products,newdecodedBarcode)) {
				boolean productUpdationAllowed=true;
				// A name still open in another job is first completed there when it was
				// MANUAL_CHECK_OFF; if so, markManualCheckScanned returns false and the scan is
				// not processed again. When hasCompletedProduct reports true, products is replaced
				// by all job items.
				if (isProductInOtherJob(newdecodedBarcode)) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT).show();
						}
					});
					productUpdationAllowed = markManualCheckScanned(newdecodedBarcode, false);
					if (hasCompletedProduct(newdecodedBarcode)) {
						products = getAllJobProducts();
					}
				}
				Log.d(tag3, "barcode found=" + newdecodedBarcode);
				if(productUpdationAllowed)
				{
					processScannedBarcode(newdecodedBarcode, true);
				}
			}
			else {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (!scanFeedback.isScanning() && !isToastShown(toast)) {
							toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
							if (!isToastShown(toast)) {
								toast.show();
							}
						}
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								removePidionTimers2();
							}
						});
					}
				};
				runOnUiThread(r);
				resetViews();
			}
			runOnUiThread(new Runnable() {
					@Override
					public void run() {
						removePidionTimers2();
						applyLanguage();
					}
				});
		} else {

			runOnUiThread(new Runnable() {
				@Override
				public void run() {

					Utility.showShortToast(FoundBarcodeListActivity.this,
							getString(R.string.Block_module_message));
					removePidionTimers2();
				}
			});
		}
	}
	/**
	 * Looks at the first job item with this name that is not SCANNED and returns true when it
	 * belongs to a job other than jobId; with jobId null it returns false.
	 */
	public boolean isProductInOtherJob(String decodedBarcode) {
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				List<Product2> jobItems = job.getItems();
				if (jobItems != null && !jobItems.isEmpty()) {
					for (Product2 product2 : jobItems) {
						if (product2.getProductName().equals(decodedBarcode)
								&& !(product2.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()))
								&& jobId != null) {
							return !job.getJobId().equals(jobId);
						}
					}
				}

			}
		}
		return false;
	}

	/**
	 * Request 1 returns from NewBarcodePopUp or ProductCommentActivity and request 786 from manual
	 * entry; any other code only reaches the superclass.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
		boolean doAddProduct = false;
		if (requestCode == 1) {

			if (resultCode == RESULT_OK) {
				Log.d(tag3,
						"Result Code REQUEST_CODE_BARCODE_POP_UP is RESULT_OK");

				String scan1=null;
				if(result!=null && result.getStringExtra("BarcodeValue")!=null)
				{
					scan1 = result.getStringExtra("BarcodeValue");
				}else
				{
					// Without a returned barcode, the last decode result supplies it.
					scan1 = decodeResult.getDisplayContents().toString();
				}

				if (result != null) {

					// scan1 becomes the new product's id, or "" when a MANUAL_CHECK_OFF product
					// was completed instead, and that value keys the comment saved below.
					scan1 = handleScannedBarcode(scan1, result.getStringExtra("BarcodeReason"));
					if(result.getBooleanExtra("isNewProduct", false) || result.getBooleanExtra("FROM_JOB_SCANNING", false))
					{
						saveCommentWithUpdate(result.getStringExtra("BarcodeComment"), result.getStringExtra("entityParentID"), scan1);
					}
				}
			} else if (resultCode == RESULT_CANCELED) {
				// Cancelling the popup allows the name as a duplicate: the product is flagged
				// sameProductAllowed and UPDATE and stored under the first job holding that name,
				// so later unmatched scans of it get only the already-scanned message.
				String scan2 = result!=null?result.getStringExtra("BarcodeValue"):null;
				if (result != null && scan2 != null) {
					Product2 duplicateProduct = findProductByName(scan2);
					if (duplicateProduct != null) {
						if(jobs!=null)
						{
							for (Job job : jobs) {
								if(job.getItems()!=null)
								{
									// stop at the first job holding a product with the same name
									for (Product2 item : job.getItems()) {
										if (item.getProductName().equals(duplicateProduct.getProductName())) {
											duplicateProduct.setSameProductAllowed(true);
											duplicateProduct.setItemStatus("UPDATE");
											addProductToPlace(duplicateProduct,job.getJobId());
											doAddProduct=true;
											break;
										}
									}
									if (doAddProduct) {
										break;
									}
								}
							}
						}else if (products != null && !products.isEmpty()) {
							for (Product2 product : products) {
								if ((product.getProductName()).equals(duplicateProduct.getProductName())) {
									duplicateProduct.setSameProductAllowed(true);
									duplicateProduct.setItemStatus("UPDATE");
									addProductToPlace(duplicateProduct,jobId);
								}
							}
						}
					}
				}
			}
		} else if (requestCode == 786){
			if (resultCode == RESULT_OK) {
				Log.d(tag3,
						"Request code received with REQUEST_CODE_manual_BARCODE");

				if (result != null && result.getStringExtra("BarcodeValue") != null) {
					String manualBarcode = result.getStringExtra("BarcodeValue");
					boolean isNewProductAdded = true;
					// Manual entries pass the same blocking, tray and other-job checks as hardware
					// scans before processNewBarcode.
					if(!isProductBlocked(manualBarcode)){

						if(validateTrayScan(manualBarcode))
						{
							if (isProductInOtherJob(manualBarcode)) {

								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT).show();
									}
								});

								isNewProductAdded = markManualCheckScanned(manualBarcode,false);
								if(hasCompletedProduct(manualBarcode))
								{
									products= getAllJobProducts();
								}
							}
							if (isNewProductAdded) {
								processNewBarcode(manualBarcode,result.getStringExtra("BarcodeReason"));
							}
						}
					} else {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {

								Utility.showShortToast(FoundBarcodeListActivity.this,
										getString(R.string.Block_module_message));

							}
						});
					}
				}
			} else {
				// Any other result from manual entry shows the pending tray prompt again, if one
				// is set.
				if(flashMode.length()>0) {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							scanFeedback.onBarcodeScanned(flashMode);
						}
					});
				}
			}
		} 
		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Feedback is cleared after the superclass has handled the back press.
		scanFeedback.onScanStarted();
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);	
		
		switch (view.getId()) {
		case R.id.Homeimage:
			scanFeedback.onScanStarted();
			goHome();
			break;
		case R.id.scanMoreButton:
			// Reverts a pending PARTIAL_SCAN before leaving, so the next screen does not receive a
			// half-scanned product.
			resetViews();

			Intent productScanningIntent = new Intent(
				FoundBarcodeListActivity.this,
					ProductScanningActivity.class);
			
			List<Product2> productList = getIntent()
					.getParcelableArrayListExtra("LIST_OF_PRODUCTS");
			Log.e("hsh", "hxzjxh="+ getIntent()
					.getParcelableArrayListExtra("LIST_OF_JOBS"));
			int productListSize = 0;
			if(productList!=null)
			{
				productListSize = productList.size();
			}
			
			// The current in-memory products go forward, while jobs and found barcodes are
			// forwarded as received in this screen's own intent.
			productScanningIntent.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<? extends Parcelable>) products);
			productScanningIntent.putParcelableArrayListExtra(
							"LIST_OF_JOBS",
							getIntent()
									.getParcelableArrayListExtra(
											"LIST_OF_JOBS"));
			productScanningIntent.putParcelableArrayListExtra(
					"FOUND_BARCODES",
					getIntent()
							.getParcelableArrayListExtra(
									"FOUND_BARCODES"));
			productScanningIntent.putExtra("TripID", getIntent()
					.getStringExtra("TripID"));
			productScanningIntent.putExtra("PlaceID", getIntent()
					.getStringExtra("PlaceID"));
			productScanningIntent.putExtra("PlaceName", getIntent()
					.getStringExtra("PlaceName"));
			productScanningIntent.putExtra("jobsId", getIntent()
					.getStringExtra("jobsId"));
			productScanningIntent.putExtra("ShowAllJobProduct",
					showAllJobProducts);
			productScanningIntent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));

			startActivity(productScanningIntent);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearBarcodeField();
				}
			});
			// This screen finishes after handing over, so ProductScanningActivity replaces it.
			finish();
			break;
		case R.id.stopScanningButton:
			scanFeedback.onScanStarted();
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set first because openNewProductFlow, openProductCommentScreen and saveCommentWithUpdate
		// read places, jobs and comments through it.
		dataStore = DatabaseHelper.getInstance(getApplicationContext());
		// The display flags are read only on scanner devices; elsewhere showAllJobProducts,
		// showAllProductsFlag and showAllProductCount keep their defaults.
		if (Utility.isScannerDevice(getApplicationContext())) {
			setContentView(R.layout.seperatebarcodescannerlist);

			showAllJobProducts = getIntent().getBooleanExtra(
					"ShowAllJobProduct", false);
			showAllProductsFlag=getIntent().getStringExtra("ShowAllProducts");

			showAllProductCount = getIntent().getBooleanExtra("showAllProductCountOnFoundBarcodeListActivity", false);


			TextView textViewNewProduct = (TextView) findViewById(R.id.newProductsScanned);
			textViewNewProduct.setText(R.string.new_text);

			TextView pidionbarcodeEditText=(TextView) findViewById(R.id.pidion_barcode_scanned);
			pidionbarcodeEditText.setHint(R.string.barcode_field_hint);
			pidionbarcodeEditText.requestFocus();
			if(showAllProductsFlag!=null && showAllProductsFlag.equals("true"))
			{
				TextView totalScannedItemsLabel=(TextView) findViewById(R.id.FndCodeTitle);
				totalScannedItemsLabel.setText(R.string.remainingBarcodeLabel);
			}


		} else {
			setContentView(R.layout.barcodelist);
		}
		// The shared toast exists before setup and before any scan can show a message.
		toast = Toast.makeText(this, "", Toast.LENGTH_SHORT);
		setup(savedInstanceState, false);

		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/OpenSans-Bold.ttf");
		ImageView Imgview = (ImageView) findViewById(R.id.Homeimage);
		scanMoreButton = (Button) findViewById(R.id.scanMoreButton);
		stopScanButton = (Button) findViewById(R.id.stopScanningButton);
		
		TextView TxtViewFndCodeTitle = (TextView) findViewById(R.id.FndCodeTitle);
		TxtViewFndCodeTitle.setTypeface(typeFace);
		if(showAllProductsFlag==null || !showAllProductsFlag.equals("true"))
		{
			TxtViewFndCodeTitle.setText(getString(R.string.FoundBarcodeLebel));
		}
		Imgview.setOnClickListener(this);
		scanMoreButton.setOnClickListener(this);
		stopScanButton.setOnClickListener(this);

		// These intent values can be replaced by saved ones in onRestoreInstanceState, which runs
		// after onCreate.
		totalProducts = getIntent().getIntExtra("TOTAL_NUMBER_OF_PRODUCTS", 0);
		jobs = getIntent().getParcelableArrayListExtra("LIST_OF_JOBS");
		setTripList(jobs);
		products = getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");
		jobId = getIntent().getStringExtra("jobsId");

		String placeName = getIntent().getStringExtra("PlaceName");
		TextView TxtViewStopPlacetitle = (TextView) findViewById(R.id.StopPlacetitle);
		TxtViewStopPlacetitle.setText(this.getResources().getString(
				R.string.StopTitlebarcodeList)
				+ " " + placeName);
		TxtViewStopPlacetitle.setSelected(true);
		scannedNames = new ArrayList<String>();
		scanFeedback = IndefiniteToast.getInstance(getApplicationContext());
	}

	@Override
	protected void onPause() {
		scanFeedback.onScanStarted();
		super.onPause();
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		// Keys mirror onSaveInstanceState; restored values replace those read from the intent in
		// onCreate.
		totalProducts= (int) savedInstanceState.getInt("ReferenceTotalProducts");

		jobId = savedInstanceState.getString("ReferenceJOBID");

		jobs = savedInstanceState
				.getParcelableArrayList("ReferenceJobs");

		products = savedInstanceState
				.getParcelableArrayList("ReferenceProducts");
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes first, then shows the tray prompt again when one was pending; otherwise the
		// pending flag is cleared.
		applyLanguage();
		if(scanFeedback==null)
		{
			scanFeedback=IndefiniteToast.getInstance(getApplicationContext());
		}


		if(trayMessagePending && flashMode!=null && flashMode.length()>0)
		{
			scanFeedback.onBarcodeScanned(flashMode);
		}
		else
		{
			trayMessagePending=false;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt("ReferenceTotalProducts", totalProducts);
		outState.putString("ReferenceJOBID", jobId);
		// The casts expect ArrayList instances, which getParcelableArrayListExtra and
		// getAllJobProducts return.
		outState.putParcelableArrayList("ReferenceJobs",
				(ArrayList<? extends Parcelable>) jobs);
		outState.putParcelableArrayList("ReferenceProducts",
				(ArrayList<? extends Parcelable>) products);
		super.onSaveInstanceState(outState);
	}
}
