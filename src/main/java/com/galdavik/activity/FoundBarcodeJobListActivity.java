/*
 * Shows the products of a place's jobs during barcode scanning and updates their scan status as
 * barcodes arrive, either from the hardware scanner through handlePidionScan2 or from the manual
 * entry screen through onActivityResult. A scanned value is first checked for locks
 * (scanExistingProduct) and for tray order (validateScannedProduct). Then markProductScanned
 * changes the matching item in place, with a two-step flow for items that carry a tray barcode:
 * the product scan sets PARTIAL_SCAN and the tray scan completes it. Values that match no pending
 * item go to processBarcodeInBackground, which adds them to a job (picked by dialog when several
 * exist) or opens a popup or comment screen whose result returns to onActivityResult. The jobs
 * list, the inherited products list, pendingPartialBarcode and flashMode are shared by all of
 * these paths, the worker threads in processBarcodeInBackground and stopCapture lock on the
 * activity, and applyLanguage rebuilds the list and counters after each change.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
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
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.ItemStatusBean;
import com.galdavik.model.Job;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Extends ScanningActivity and receives its own button clicks; products, flashMode, scanBuffer,
 * foundBarcodes, beepManager, decodeResult and manualBarcodeIntent are inherited fields.
 */
public class FoundBarcodeJobListActivity extends ScanningActivity implements View.OnClickListener {
	/**
	 * Jobs passed in as LIST_OF_JOBS; their item lists hold the same Product2 objects that
	 * getAllProducts returns, so a status change made through either is seen by both.
	 */
	private List<Job> jobs;
	/**
	 * Starts from the TOTAL_NUMBER_OF_PRODUCTS extra and grows by one in addProductToJobList; it
	 * is the denominator of the scanned/total counter.
	 */
	private int totalProductCount; 
	/**
	 * Barcodes that named a product in products but completed no pending item; their frequency
	 * here tells a first unmatched scan from a repeat.
	 */
	private List<String> scannedBarcodes;
	private DatabaseHelper database; 
	private ScanListener feedback;
	private Toast toast;
	/**
	 * Id of the item left in PARTIAL_SCAN while it waits for its tray barcode; markProductScanned
	 * and resetViews revert that item to NOT_SCANNED when another item takes over or the views are
	 * reset.
	 */
	private String pendingPartialBarcode; 
	private Button scanMoreButton; 
	private Button stopScanButton; 
	private final String logTag = "FoundBarcodeJobListAct";
	/**
	 * Raw ShowAllProducts extra, read only on scanner devices; any non-null value other than
	 * "false" switches filterProducts to listing the items still to scan.
	 */
	private String showAllProducts = null; 
	/**
	 * Private and assigned only in handlePidionScan2, never cleared, so after the first hardware
	 * scan every later PARTIAL_SCAN item also gets the manual flag.
	 */
	private boolean fromCamera = false; 
	/**
	 * Set when a tray prompt is posted; onResume re-shows the prompt while flashMode is non-empty
	 * and clears the flag once it is empty.
	 */
	private boolean refreshPending = false; 

	/**
	 * Flattens all job items into one list after countProductOccurrences has set their duplicate
	 * counts. When jobs is null it first installs a single job with id PRODUCTS_WITH_NO_JOBS whose
	 * item list is the very list returned here, so later calls find one job instead of null.
	 */
	private List<Product2> getAllProducts() {
		List<Product2> result = new ArrayList<Product2>();
		if (jobs == null) {
			jobs = new ArrayList<Job>(); 
			Job jobForProuctsWithNoJobs = new Job();
			jobForProuctsWithNoJobs.setJobId(TaskStatus.PRODUCTS_WITH_NO_JOBS.toString());
			jobForProuctsWithNoJobs.setItems(result);
			jobs.add(jobForProuctsWithNoJobs); 
		}
		for (Job j : jobs) {
			if (j.getItems() != null && !j.getItems().isEmpty()) {
				result.addAll(countProductOccurrences(j.getItems())); 				
			}
		}
		return result;
	}
	
	/**
	 * Returns null when jobs is null or empty; otherwise a new list of the jobs whose database
	 * record is unlocked, checked one by one through isJobBlocked.
	 */
	private ArrayList<Job> getSelectableJobs() {
		ArrayList<Job> listofSelectableJobs = null;
		if (jobs != null && !jobs.isEmpty()) {
			listofSelectableJobs = new ArrayList<Job>();
			boolean isJobBlocked = false;
			for (int iterator = 0; iterator < jobs.size(); iterator++) {
				isJobBlocked = isJobBlocked(jobs.get(iterator).getJobId());
				if(!isJobBlocked) {
					listofSelectableJobs.add(jobs.get(iterator));				
				}
			}
		}
		return listofSelectableJobs;
	}
	
	/**
	 * Looks the current place up by the PlaceID extra and returns its lock flag from the database.
	 */
	private boolean isPlaceBlocked() {
		DatabaseHelper database = DatabaseHelper.getInstance(getApplicationContext());
		Place place = database.getPlace2(getIntent().getStringExtra("PlaceID"));
		return place.isLocked();
	}
	
	/**
	 * Copies scannedDuplicateCount and duplicateCount from an existing item with the same product
	 * name onto the new product. Within each job only the first match is used, but later jobs
	 * overwrite earlier ones, so the last job holding the name decides; with no match or a null
	 * list the product comes back unchanged.
	 */
	private Product2 copyProductDetails(Product2 product2, List<Job> jobList){
		if(jobList != null) {
			
			for(Job job : jobList) { 
				if(job.getItems() != null) {
					
					for(Product2 oldProduct : job.getItems()) {
						if (oldProduct.getProductName().equals(product2.getProductName())) {
							product2.setScannedDuplicateCount(oldProduct.getScannedDuplicateCount());
							product2.setDuplicateCount(oldProduct.getDuplicateCount());
							break; 
						}
					}
				}
			}
		}
		return product2; 
	}
	
	/**
	 * Finds the item that the scanned value completes and updates it in place, returning its
	 * product id, or null when no item changes. An item matches by trimmed product name, or, while
	 * in PARTIAL_SCAN, by its untrimmed tray barcode (scanBarcode); NEW and SCANNED items are
	 * skipped and the search goes on. Example: item P with tray T, NOT_SCANNED: scanning P sets
	 * PARTIAL_SCAN and returns P's id; scanning T then sets SCANNED, stores it and returns the id
	 * again.
	 */
	private String markProductScanned(String productName, boolean isManualInput) {
		Log.i(logTag, "updateProductsStatusToScanned()--start");
		String result = null;
		List<Product2> productsList = getAllProducts();
		if (productsList != null && !productsList.isEmpty()) {
			ScanStatus newStatus = ScanStatus.SCANNED; 
			for (Product2 product : productsList) {
				if (product.getProductName().equals(productName.trim())
						|| (product.getScanStatus().toString().equals(ScanStatus.PARTIAL_SCAN.toString()) && product
								.getScanBarcode().equals(productName))) {
					Log.d(logTag, "Scan Status is " + product.getScanStatus());
					// Takes items still to scan (any status but NEW, MANUAL_CHECK_OFF and SCANNED)
					// and MANUAL_CHECK_OFF items that carry a tray barcode; MANUAL_CHECK_OFF items
					// without one fall to the else-if below.
					if ((product.getScanStatus() != ScanStatus.NEW && product.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF
							&& product.getScanStatus() != ScanStatus.SCANNED)
							|| (product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF
									&& product.getScanBarcode() != null && product.getScanBarcode().trim()
									.length() > 0)) {

						// Looked up before the status changes, because findJobIdForProduct skips
						// items already SCANNED.
						String jobId = findJobIdForProduct(product);
						// An item still waiting for its tray scan is reverted to NOT_SCANNED in
						// products and in the flattened list, found through indexOf with a probe
						// Product2 carrying only the pending id; the revert is skipped when that
						// item is the one being handled now.
						if(pendingPartialBarcode != null) {
							Product2 product2 = new Product2(); 
							product2.setProductId(pendingPartialBarcode);
							int index = products.indexOf(product2);
							if(index != -1) {
								if(!products.get(index).getProductId().equals(product.getProductId())) {
									if(products.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN) {
										products.get(index).setScanStatus(ScanStatus.NOT_SCANNED);
									} 
								}
							}
							// Only the revert in the flattened list clears pendingPartialBarcode.
							index = productsList.indexOf(product2); 
							if(index != -1) {
								if(!productsList.get(index).getProductId().equals(product.getProductId())){
									if(productsList.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN) {
										productsList.get(index).setScanStatus(ScanStatus.NOT_SCANNED);
										pendingPartialBarcode = null; 
									}
								}
							}
						}
						// A PARTIAL_SCAN item, or one with no tray barcode, is complete: it
						// becomes SCANNED, is marked for update and stored under its job, and the
						// pending tray state and flashMode are cleared.
						if (product.getScanStatus() == ScanStatus.PARTIAL_SCAN 
								|| ( product.getScanBarcode() == null || product.getScanBarcode().length() <= 0)) {
							product.setScanStatus(ScanStatus.SCANNED);
							product.setHasPicture(isManualInput);
							product.setItemStatus(ItemFilter.UPDATE.toString());
							result = product.getProductId();
							insertNewProductIntoDatabase2(product, jobId);
							feedback.onScanStarted();
							
							pendingPartialBarcode = null;
							flashMode = "";
							
						} else {
							// Otherwise a tray barcode is still due: the item becomes
							// PARTIAL_SCAN, its id becomes pendingPartialBarcode, and flashMode
							// holds scan_tray_message with the product name and tray barcode
							// filled into its placeholders.
							newStatus = ScanStatus.PARTIAL_SCAN;
							product.setScanStatus(newStatus);
							product.setHasPicture(isManualInput);
							if(fromCamera) {
								product.setManualFlag(true);
							}
							result = product.getProductId();
							pendingPartialBarcode = result; 
							flashMode = getString(R.string.scan_tray_message);
							flashMode = flashMode.replace("[[PRODUCTNAME]]", product.getProductName());
							flashMode = flashMode.replace("[[TRAYID]]", product.getScanBarcode());
							// The prompt is shown on the UI thread and refreshPending is set
							// there, so onResume can show it again after another screen returns.
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									refreshPending = true;
									feedback.onBarcodeScanned(flashMode);
								}
							});
						}
						
						// Mirrors the new status into the inherited products list, which is what
						// handlePidionScan2 checks before a scan and what is handed to
						// JobScanningActivity.
						if (products.contains(product)) {
							int index = products.indexOf(product);
							if (index != -1) {
								products.get(index).setScanStatus(newStatus);
								products.get(index).setHasPicture(isManualInput);
							}
						}
						break;
					} else if(product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
						
						String jobId = findJobIdForProduct(product);
						
						product.setScanStatus(ScanStatus.SCANNED);
						product.setHasPicture(isManualInput);
						product.setItemStatus(ItemFilter.UPDATE.toString());
						result = product.getProductId();
						insertNewProductIntoDatabase2(product, jobId);
						pendingPartialBarcode = null; 
						feedback.onScanStarted();
						flashMode = "";
						if (products.contains(product)) {
							int index = products.indexOf(product);
							if (index != -1) {
								products.get(index).setScanStatus(ScanStatus.SCANNED);
								products.get(index).setHasPicture(isManualInput);	
							}
						}
						break;
					}
				}
			}
		} else {
			Log.d(logTag, "updateProductsStatusToScanned()-- product list is null!");
		}
		Log.i(logTag, "updateProductsStatusToScanned()--end");
		return result;
	}

	/**
	 * Chooses the items shown in the list. With showAllProducts set to anything but "false" it
	 * shows what remains: NOT_SCANNED items when only unscanned are wanted, otherwise type 1 or 2
	 * items that are NOT_SCANNED or FAILED. Otherwise it shows found items: type 1 or 2, not
	 * NOT_SCANNED, and SCANNED, NEW, MANUAL_CHECK_OFF or flagged with a picture or the manual
	 * flag, so a PARTIAL_SCAN item with a picture is listed.
	 */
	private List<Product2> filterProducts(List<Job> jobList, boolean showNotScannedOnly) {
		List<Product2> filteredItems = new ArrayList<Product2>(); 

		if(showAllProducts != null && !showAllProducts.equals("false")) {
			if (jobList != null && !jobList.isEmpty()) {
				for (Job job : jobList) {
					if (job.getItems() != null && !job.getItems().isEmpty()) {
						for (Product2 item : job.getItems()) {
							if((showNotScannedOnly && item.getScanStatus() == ScanStatus.NOT_SCANNED) ||
									(!showNotScannedOnly && (item.getProductType() == 1 ||
									item.getProductType() == 2)
									&& (item.getScanStatus() == ScanStatus.NOT_SCANNED || 
										item.getScanStatus() == ScanStatus.FAILED))) {
								filteredItems.add(item); 	
							}
						}
					}
				}
			}
		} else {
			if (jobList != null && !jobList.isEmpty()) {
				for (Job job : jobList) {
					if (job.getItems() != null && !job.getItems().isEmpty()) {
						for (Product2 item : job.getItems()) {
							if ((showNotScannedOnly && item.getScanStatus() == ScanStatus.NOT_SCANNED)
									|| (!showNotScannedOnly && (item.getProductType() == 1 || item.getProductType() == 2)
											&& (item.getScanStatus() == ScanStatus.SCANNED
													|| item.getScanStatus() == ScanStatus.NEW
													|| item.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF
													|| item.getHasPicture() || item.getManualFlag())
											&& item.getScanStatus() != ScanStatus.NOT_SCANNED)) {
								filteredItems.add(item);
							}
						}
					}
				}
			}
		}
		return filteredItems; 
	}
	
	/**
	 * Adds the product to the job's item list, creating the list on first use and skipping a
	 * product the list already contains by equals.
	 */
	private void addProductToJob(Product2 product, Job job) {
		if (job.getItems() == null) {
			job.setItems(new ArrayList<Product2>());
		}
		if (!job.getItems().contains(product)) {
			job.getItems().add(product);
		}
		
	}
	
	/**
	 * Lets the user pick, by vehicle id, which unlocked job a new product joins, after checking
	 * the place lock. Picking a job stores the product under it, adds it to the job and to
	 * products, queues the product and scan comments, records the barcode as NEW and refreshes the
	 * list on the UI thread. When the place is locked or no job is unlocked only the block message
	 * is shown.
	 */
	private void chooseJobForProduct(final Product2 product, final String comment, final String barcodeId, final String productComment) {
		if (!isPlaceBlocked()) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(FoundBarcodeJobListActivity.this);
			final ArrayList<Job> selectableJobs = getSelectableJobs() ;
			if(selectableJobs.size() == 0) {
				Utility.showShortToast(FoundBarcodeJobListActivity.this, getString(R.string.Block_module_message));
				return ;
			}
			String[] jobNames = new String[selectableJobs.size()];
			for (int i = 0; i < selectableJobs.size(); i++) {
				jobNames[i] = selectableJobs.get(i).getVehicleId();
			}
			// The index which maps into selectableJobs, the same list the names were built from,
			// so both must keep the same order.
			builder.setItems(jobNames, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Log.d(logTag, "product to added at position:" + which);
					String jobId = selectableJobs.get(which).getJobId();
					String productId = product.getProductId();
					insertNewProductIntoDatabase2(product, jobId);
					addProductToJob(product, selectableJobs.get(which));
					sendNewProductComment(productComment, jobId, productId);
					sendScanComment(comment, jobId, productId);
					addProductToJobList(product, jobId);
					addToFoundBarcodeList(ScanStatus.NEW, barcodeId);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							applyLanguage();
						}
					});
				}
			});
			// Can be reached from processBarcodeInBackground's worker thread through
			// addScannedProduct, so the dialog is shown through runOnUiThread.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					builder.create().show();
				}
			});
			
		} else {
			Utility.showShortToast(FoundBarcodeJobListActivity.this, getString(R.string.Block_module_message));
		}
		
	}
	
	/**
	 * Opens ProductCommentActivity for a barcode under request code 1; parent id and category come
	 * from the place when no jobsId extra is present, otherwise from that job's record. The result
	 * returns to onActivityResult.
	 */
	private void openProductComment(String comment, String barcode) {
		String jobId = getIntent().getStringExtra("jobsId");
		String placeId = getIntent().getStringExtra("PlaceID");
		Configuration205 category  = null;
		String parentId = null;
		
		if(Utility.isBlank(jobId)) {
			Place place =  database.getPlace2(getIntent().getStringExtra("PlaceID"));
			category = place.getPhotoSource();
			parentId = place.getPlaceId();
		} else {
			Job job = database.getCheckOffItem(placeId, jobId);
			category = job.getCategory();
			parentId = job.getJobId();
		}
		boolean is205 = (category != null && category.isFourthMode(3)) ? true : false;
		Intent i = new Intent(FoundBarcodeJobListActivity.this, ProductCommentActivity.class);
		i.putExtra("BarcodeReason", comment);
		i.putExtra("NEW_BARCODE", barcode);// New barcode 
		i.putExtra("entityParentID", parentId);
		i.putExtra("PlaceID", placeId); 
		i.putExtra("jobsId", jobId);
		i.putExtra("NEW_PRODUCT_COMMENT", true);
		i.putExtra("Token", 3);
		i.putExtra("IS_205_CONFIG", is205);
		startActivityForResult(i, 1);
	}
	
	
	/**
	 * Handles an accepted manual entry after markProductScanned. With a null productId no pending
	 * item matched, so the barcode goes to processBarcodeInBackground as a scan. Otherwise it is
	 * recorded as SCANNED, the worker runs with fromScan false, which only reads the category, and
	 * the entry reason is stored as a scan comment. The caller passes its first-occurrence flag as
	 * isProductLimitCrossed and its repeat flag as duplicateAllowed.
	 */
	private void performActionOnManualBarcode(String ret, String reason, Boolean isProductLimitCrossed, Boolean duplicateAllowed, String productId) {
		Log.i(logTag, "performActionOnManualBarcode method starts");
		
		if (productId == null) {
			processBarcodeInBackground(true, false, ret, reason, duplicateAllowed, isProductLimitCrossed);
		} else {
			addToFoundBarcodeList(ScanStatus.SCANNED, ret);
			processBarcodeInBackground(false, false, ret, reason, duplicateAllowed, isProductLimitCrossed);
			String jobID = null;
			List<Product2> productsList = getAllProducts();
			if (productsList != null && !productsList.isEmpty()) {
				// No break, so when several items share the name the last one's job is used.
				for (Product2 pdt : productsList) {
					if (pdt.getProductName().equals(ret.trim())) {
						jobID = findJobIdByName(pdt);
					}
				}
			}
			new Product2().setProductId(productId);
			sendScanComment(reason, jobID, productId);
		}
		Log.i(logTag, "performActionOnManualBarcode method ends");
	}

	/**
	 * Runs on a new thread, holding the activity's lock shared with stopCapture, and decides what
	 * an unmatched barcode becomes. A repeat scan (fromScan and duplicateAllowed) of a barcode no
	 * job item flags with sameProductAllowed goes to addScannedProduct, or to the comment screen
	 * when isFourthMode(3) holds. With fromScan false nothing follows the category lookup.
	 * Otherwise a flagged barcode gets the already-scanned toast, one whose scanned copies exceed
	 * its duplicate count goes to addScannedBarcode or the comment screen, and any other opens
	 * NewBarcodePopUp or ProductCommentActivity for request code 1.
	 */
	private void processBarcodeInBackground(final boolean fromScan, final boolean fromPidion, final String barcodeId,
			final String comment, final boolean duplicateAllowed, final boolean newProduct) {
		Thread addProductThread = new Thread() {
			@Override
			public void run() {
				synchronized (FoundBarcodeJobListActivity.this) {
				boolean is205 = false; 
				String jobId = getIntent().getStringExtra("jobsId");
				String placeId = getIntent().getStringExtra("PlaceID");
				Configuration205 category = null;
				if (Utility.isBlank(jobId)) {
					Place place = database.getPlace2(getIntent().getStringExtra("PlaceID"));
					category = place.getPhotoSource();
				} else {
					Job job = database.getCheckOffItem(placeId, jobId);
					category = job.getCategory();
				}
				is205 = (category != null && category.isFourthMode(3)) ? true
						: false;
				if (fromScan && duplicateAllowed && !isProductInJobs(barcodeId)) {
					if (!is205) {
						addScannedProduct(barcodeId);
					} else {
						openProductComment(comment, barcodeId);
					}
				} else if (!fromScan) {

				} else {
					if (isProductInJobs(barcodeId)) {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										FoundBarcodeJobListActivity.this,
										getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
								resetViews();
							}
						});
					} else if (isProductLimitReached(barcodeId)) {
						if (!is205) {
							addScannedBarcode(barcodeId, comment, null);
						} else {
							openProductComment(comment, barcodeId);
						}
					} else {
						// Cleared first, so a null barcode leaves scanBuffer empty.
						scanBuffer = "";
						Intent i = new Intent(FoundBarcodeJobListActivity.this, NewBarcodePopUp.class);
						i.putExtra("MAX_LIMIT_CROSSED", newProduct);
						if (barcodeId != null) {
							scanBuffer = barcodeId;
							resetViews();
							
							// Only scanBuffer loses the trailing newline of a hardware scan.
							// The NEW_BARCODE extra still carries the raw value.
							if (fromPidion && barcodeId.endsWith("\n")) {
								scanBuffer = barcodeId.substring(0, barcodeId.length() - 1);
								
							}
							i.putExtra("NEW_BARCODE", barcodeId);// New barcode
							i.putExtra("BarcodeReason", comment);
						} else {
							i.putExtra("NEW_BARCODE", barcodeId);
						}
						
						// Same place-or-job lookup as above, now also giving the parent id for the
						// comment screen.
						Configuration205 popupCategory = null;
						String parentId = null;
						if(Utility.isBlank(jobId)) {
							Place place = database.getPlace2(getIntent().getStringExtra("PlaceID"));
							popupCategory = place.getPhotoSource();
							parentId = place.getPlaceId();
						} else {
							Job job = database.getCheckOffItem(placeId, jobId);
							popupCategory = job.getCategory();
							parentId = job.getJobId();
						}
						// The comment screen is used when newProduct is false and the category's
						// isFourthMode(3) holds; it gets the job or place id as entityParentID and
						// FROM_JOB_SCANNING, which onActivityResult checks before sending the
						// product comment.
						if (!newProduct && popupCategory != null && popupCategory.isFourthMode(3)) {
							Intent i2 = new Intent(FoundBarcodeJobListActivity.this, ProductCommentActivity.class);
							i2.putExtra("BarcodeReason", comment);
							i2.putExtra("NEW_BARCODE", barcodeId);// New barcode
							
							i2.putExtra("entityParentID", parentId);
							i2.putExtra("PlaceID", placeId); 
							i2.putExtra("jobsId",jobId);
							i2.putExtra("FROM_JOB_SCANNING", true);
							i2.putExtra("Token", 3);
							startActivityForResult(i2, 1);
							return;
						} else {
							// The popup gets placeId as entityParentID, plus MAX_LIMIT_CROSSED
							// taken from newProduct.
							i.putExtra("entityParentID", placeId);
							i.putExtra("PlaceID", placeId); 
							i.putExtra("NEW_PRODUCT_COMMENT", true);
							i.putExtra("Token", 3);
							i.putExtra("IS_205_CONFIG", is205);
							startActivityForResult(i, 1);
						}
					}
				}
				}
			}
		};
		addProductThread.start();
	}
	/**
	 * Returns the id of the first job holding an item with the same product name that is not yet
	 * SCANNED, or null when none does or jobs is empty.
	 */
	private String findJobIdForProduct(Product2 testProduct) {
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				List<Product2> productFoundForJob = job.getItems();
				if (productFoundForJob != null && !productFoundForJob.isEmpty()) {
					for (Product2 product : productFoundForJob) {
						if (product.getProductName()
								.equals(testProduct.getProductName())
								&& !product
										.getScanStatus()
										.toString()
										.equals(ScanStatus.SCANNED.toString())) {
							return job.getJobId();
						}
					}
				}
			}
		}
		Log.i(logTag, "Returning with Null jobID");
		return null;
	}

	/**
	 * Adds a barcode confirmed in the popup or comment screen as a new product; a non-null comment
	 * marks it as having a picture. With more than one job it is stored in every job whose item
	 * list already contains an equal product, or the job dialog opens when none does, and "" is
	 * returned since the product may still wait in that dialog. With one job it is stored there
	 * unless the place or job is locked.
	 */
	private String addScannedBarcode(final String barcodeId, final String comment, String productComment) {
		Product2 product2 = makeNewProduct2(barcodeId);
		if(comment != null) {
			product2.setHasPicture(true);
		}
		if (jobs.size() > 1) {
			boolean productInJobs = false;
			Log.d(logTag, "Size of jobList>1 so showing list of jobs");
			// Cancelled products are left out of the name counts in countProductOccurrences.
			product2.setCancelled(true);
			if (jobs != null) {
				// No break: unlike addScannedProduct, every matching job receives the product.
				for (Job j : jobs) {
					if (j.getItems() != null && j.getItems().contains(product2)) {
						insertNewProductIntoDatabase2(product2, j.getJobId());
						addProductToJob(product2, j);
						addProductToJobList(product2, j.getJobId());
						sendScanComment(barcodeId, j.getJobId(), product2.getProductId());
						saveProductComment(null, j.getJobId(), product2.getProductId());
						addToFoundBarcodeList(ScanStatus.NEW, barcodeId);
						productInJobs = true;
					}
				}
				if (!productInJobs) {
					chooseJobForProduct(product2, comment, barcodeId, productComment);
				}
			}
			return "";
		} else {
			Log.d(logTag, "Size of jobList is 1 so adding product to job.");
			// The product id is returned from this branch whether or not the lock check lets the
			// product be stored.
			if (!isPlaceBlocked() && !isJobBlocked(jobs.get(0).getJobId())) {
				product2.setCancelled(true);
				String jobId = jobs.get(0).getJobId();
				addProductToJobList(product2, jobId);
				insertNewProductIntoDatabase2(product2, jobId);
				addProductToJob(product2, jobs.get(0));
				saveProductComment(null, jobId, product2.getProductId());
				sendScanComment(comment, jobId, product2.getProductId());
				addToFoundBarcodeList(ScanStatus.NEW, barcodeId);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						applyLanguage();
					}
				});
			} else {
				Utility.showShortToast(FoundBarcodeJobListActivity.this, getString(R.string.Block_module_message));
			}
		}
		return product2.getProductId();
	}
	/**
	 * Counts the items of all jobs into the three header counters: NEW as newly added, NOT_SCANNED
	 * as unscanned, and SCANNED, MANUAL or MANUAL_CHECK_OFF as scanned. PARTIAL_SCAN and FAILED
	 * items count in none, so items NEW, NOT_SCANNED, PARTIAL_SCAN and SCANNED give 1, 1 and 1.
	 */
	private void updateCounts(List<Job> jobList) {
		List<Product2> allProducts = new ArrayList<Product2>();
		if (jobList != null && !jobList.isEmpty()) {
			for (Job j : jobList) {
				if (j.getItems() != null && !j.getItems().isEmpty()) {
					allProducts.addAll(j.getItems());
				}
			}
		}
		TextView newlyAdded = (TextView) findViewById(R.id.newlyAddedCountTextView);
		TextView unscanned = (TextView) findViewById(R.id.unscannedCountTextView);
		TextView scanned = (TextView) findViewById(R.id.scannedCountTextView);
		int countNew = 0, countUnscanned = 0, countscanned = 0;
		if (!allProducts.isEmpty()) {
			for (Product2 product : allProducts) {
				if (product.getScanStatus() == ScanStatus.NEW) {
					countNew++;
				} else if (product.getScanStatus() == ScanStatus.NOT_SCANNED) {
					countUnscanned++;
				} else if (product.getScanStatus() == ScanStatus.SCANNED || product.getScanStatus() == ScanStatus.MANUAL
						|| product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
					countscanned++;
				}
			}
		}
		newlyAdded.setText(countNew + "");
		unscanned.setText(countUnscanned + "");
		scanned.setText(countscanned + "");
	}

	/**
	 * Like findJobIdForProduct but ignores scan status: the first job holding an item with the
	 * same product name, or null.
	 */
	private String findJobIdByName(Product2 testProduct) {
		if (jobs != null && !jobs.isEmpty()) {
			for (Job job : jobs) {
				List<Product2> productFoundForJob = job.getItems();
				if (productFoundForJob != null && !productFoundForJob.isEmpty()) {
					for (Product2 product : productFoundForJob) {
						if (product.getProductName()
								.equals(testProduct.getProductName())) {
							return job.getJobId();
						}
					}
				}
			}
		}
		Log.i(logTag, "Returning with Null jobID");
		return null;
	}

	/**
	 * Home and stop call feedback.onScanStarted() before leaving the screen.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.Homeimage:
			feedback.onScanStarted();
			goHome();
			break;
		// Hands back to JobScanningActivity with the original intent extras, except that
		// LIST_OF_PRODUCTS carries the current products list, then finishes this screen.
		case R.id.scanMoreButton:
			resetViews();
			Intent i = new Intent(FoundBarcodeJobListActivity.this, JobScanningActivity.class);
			i.putParcelableArrayListExtra("LIST_OF_JOBS", getIntent().getParcelableArrayListExtra("LIST_OF_JOBS"));
			i.putParcelableArrayListExtra("FOUND_BARCODES", getIntent().getParcelableArrayListExtra("FOUND_BARCODES"));
			i.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<Product2>) products);
			i.putExtra("TripID", getIntent().getStringExtra("TripID"));
			i.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
			i.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
			i.putExtra("jobsId", getIntent().getStringExtra("jobsId"));
			i.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
			startActivity(i);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					clearBarcodeField();
				}
			});
			finish();
			break;
		case R.id.stopScanningButton:
			feedback.onScanStarted();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Sets duplicate counts on the given items in place and returns the same list. For each name
	 * counted among non-cancelled items a number of times other than one, each item with that name
	 * gets that count as duplicateCount and, as scannedDuplicateCount, how many of its entries,
	 * cancelled ones included, are SCANNED, MANUAL_CHECK_OFF or NEW. Example: A non-cancelled
	 * SCANNED, A non-cancelled NOT_SCANNED and A cancelled NEW give 2 and 2 on all three.
	 */
	private List<Product2> countProductOccurrences(List<Product2> products2){
	    List<String> productNames = new ArrayList<String>();
	    List<Product2> items = new ArrayList<Product2>();
	    List<String> productNamesWithScanStatus = new ArrayList<String>();
		for (int i = 0; i < products2.size(); i++) {
			if(!products2.get(i).getCancelled()) {
				productNames.add(products2.get(i).getProductName());
			} 
			productNamesWithScanStatus.add(products2.get(i).getProductName() + products2.get(i).getScanStatus().toString());
		}
		
		for (int i = 0; i < products2.size(); i++) {
			
			// A name found only on cancelled items has frequency 0, which also differs from one,
			// so those items get duplicateCount 0.
			if(Collections.frequency(productNames, products2.get(i).getProductName()) != 1) {
				
				products2.get(i).setDuplicateCount(Collections.frequency(productNames, products2.get(i).getProductName()));
				int scannedCount = Collections.frequency(productNamesWithScanStatus, products2.get(i).getProductName()
						+ ScanStatus.SCANNED.toString())
						+ Collections.frequency(productNamesWithScanStatus, products2.get(i).getProductName()
								+ ScanStatus.MANUAL_CHECK_OFF.toString())
						+ Collections.frequency(productNamesWithScanStatus, products2.get(i).getProductName()
								+ ScanStatus.NEW.toString());
				products2.get(i).setScannedDuplicateCount(scannedCount);
				if(items.contains(products2.get(i))) {
					continue;
				}
			}
			items.add(products2.get(i)); 
		}
		return products2;
	}
	
	/**
	 * Rebuilds the screen from jobs: filters the visible items, refreshes the counters, sets the
	 * scanned/total text and button labels, and finally starts stopCapture to update the
	 * found-barcode set. It runs on resume and after each change, through runOnUiThread when the
	 * change came from a worker.
	 */
	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		ListView listView = (ListView) findViewById(R.id.BarcodeList);
		TextView countTextView = (TextView) findViewById(R.id.textNumberOfProductsScannedByTotalProducts);
		
		// The preference key is read as stored, "ShwoNotScannedProductsOnly"; only the exact
		// string "true" turns the unscanned-only filter on.
		boolean showUnscannedProductsOnly = "true".equals(SharedPrefsWrapper.getInstance(getApplicationContext()).getString(
				"ShwoNotScannedProductsOnly", "false"));
		
		
		List<Product2> items = filterProducts(jobs, showUnscannedProductsOnly);
		updateCounts(jobs);
		// Counts only visible SCANNED items, so 3 of them with totalProductCount 10 read 3/10; in
		// the remaining-products mode and in unscanned-only mode the filter admits no SCANNED item
		// and the numerator is 0.
		int scannedCount = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getScanStatus().equals(ScanStatus.SCANNED)) {
					scannedCount++;
				}
			}
		}

		countTextView.setText(scannedCount + "/" + totalProductCount);
		countTextView.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Semibold.ttf"));
		
		// On scanner devices the scan-more button is labelled for the camera and
		// manualBarcodeIntent gets an orientation extra.
		if(Utility.isScannerDevice(getApplicationContext())) {
			scanMoreButton.setText(R.string.camera_Text);
			manualBarcodeIntent.putExtra("orientation", 1001);
		} else {
			scanMoreButton.setText(R.string.ScanMoreBtnText);
		}
		stopScanButton.setText(R.string.StopScanBtnText);
		if (items == null) {
			Log.d(logTag, "product list is empty");
		} else {
			listView.setAdapter(new BarcodeListAdapter(FoundBarcodeJobListActivity.this, items));
		}
		stopCapture();
	}
	
	/**
	 * Handles a barcode from the hardware scanner. A product whose job or place is locked gets the
	 * block message; a tray barcode scanned out of order is rejected by validateScannedProduct,
	 * which gives its own feedback, so the method returns. Values already SCANNED or NEW in
	 * products, or waiting in PARTIAL_SCAN, get the already-scanned toast and reset the pending
	 * tray state; anything else goes to markProductScanned and then processBarcodeInBackground.
	 * Each path except that early return ends by running one final Runnable on the UI thread.
	 */
	@Override
	public void handlePidionScan2(String barCode) {
		fromCamera = true; 
		barCode = findValueInList(products, barCode);

		Runnable stopPidionTimer = null; 
		if (!scanExistingProduct(barCode)) {
			if (validateScannedProduct(barCode)) {
				if (toast != null && isToastShown(toast)) {
					toast.cancel();
				}
				if (containsScannedOrNew(products, barCode)) {
					if (feedback.isScanning()) {
						feedback.onScanStarted();
					}
					toast.setText(getResources().getString(
							R.string.barcodeAlreadyScanned));
					if (!isToastShown(toast)) {
						toast.show();
					}
					stopPidionTimer = new Runnable() {
						@Override
						public void run() {
							removePidionTimers2();
						}
					};
					runOnUiThread(stopPidionTimer);
					resetViews();
				} else if(containsPartialScan(products, barCode)) {
					stopPidionTimer = new Runnable() {

						@Override
						public void run() {
							if(!feedback.isScanning() && !isToastShown(toast)) {
								toast.setText(getResources().getString(
										R.string.barcodeAlreadyScanned));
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
					runOnUiThread(stopPidionTimer);
					resetViews();
				} else {
					String ret = barCode;
					Log.d(logTag, "barcode found=" + ret);
					boolean duplicate = false, newProduct = false, pidion = false;
						// A null result means no pending item matched: playFeedback(false) is
						// played and, if the value names a product in products, scannedBarcodes
						// tells a first scan (newProduct) from a repeat (duplicate). A matched
						// item is recorded in the found list as SCANNED instead.
						if (markProductScanned(ret, false) == null) {
							feedback.onScanStarted();
							beepManager.playFeedback(false);
							pidion = true;
							if (products != null) {
								for (Product2 product : products) {
									if (product.getProductName()
											.equals(ret)) {
										scannedBarcodes.add(ret);
										if (Collections.frequency(
												scannedBarcodes, ret) == 1) {
											newProduct = true;
										} else if (Collections
												.frequency(scannedBarcodes,
														ret) > 1) {
											duplicate = true;
										}
										break;
									}
								}
							}
						} else {
							beepManager.playFeedback(true);
							addToFoundBarcodeList(ScanStatus.SCANNED, ret);
						}
						// pidion is true only when nothing matched, so a completed item reaches
						// the worker with fromScan false and nothing more happens there.
						processBarcodeInBackground(pidion, true, ret, null, duplicate, newProduct);
				}
				// Replaces any Runnable set in the branches above, which already ran, so after
				// each accepted scan the timers are removed and the list is rebuilt.
				stopPidionTimer = new Runnable() {
					@Override
					public void run() {
						removePidionTimers2();
						applyLanguage();
					}
				};
			} else {
				return;
			}
		} else {
			stopPidionTimer = new Runnable() {
				@Override
				public void run() {
					Utility.showShortToast(FoundBarcodeJobListActivity.this, getString(R.string.Block_module_message));
					removePidionTimers2();
				}
			};
		}
		runOnUiThread(stopPidionTimer);
	}
	
	/**
	 * Picks the layout by device type before super.setup, then reads jobs, products, the total
	 * count and the place name from the intent. showAllProducts is read only on scanner devices,
	 * so other devices always use the found-items filter.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		database = DatabaseHelper.getInstance(getApplicationContext());
		if(Utility.isScannerDevice(getApplicationContext())) {
			setContentView(R.layout.seperatebarcodescannerlist);
			showAllProducts = getIntent().getStringExtra("ShowAllProducts");
			if(showAllProducts != null && showAllProducts.equals("true")) {
				((TextView)findViewById(R.id.FndCodeTitle)).setText(R.string.remainingBarcodeLabel);	
			}
			findViewById(R.id.pidion_barcode_scanned).requestFocus();
		} else {
			setContentView(R.layout.barcodelist);
		}
		super.setup(savedInstanceState, false);
		
		toast = Toast.makeText(FoundBarcodeJobListActivity.this, "", Toast.LENGTH_SHORT);
		// Null when the extra is absent; getAllProducts then installs a placeholder job.
		jobs = getIntent().getParcelableArrayListExtra("LIST_OF_JOBS");
		Typeface barcodeTitleTypeface = Typeface.createFromAsset(getAssets(), "fonts/OpenSans-Bold.ttf");
		ImageView homeImage = (ImageView) findViewById(R.id.Homeimage);
		scanMoreButton = (Button) findViewById(R.id.scanMoreButton);
		stopScanButton = (Button) findViewById(R.id.stopScanningButton);
		TextView title = (TextView) findViewById(R.id.FndCodeTitle);
		title.setTypeface(barcodeTitleTypeface);

		if(showAllProducts == null || !showAllProducts.equals("true")) {
			title.setText(getString(R.string.FoundBarcodeLebel));
		}
		homeImage.setOnClickListener(this);
		scanMoreButton.setOnClickListener(this);
		stopScanButton.setOnClickListener(this);
		totalProductCount = getIntent().getIntExtra("TOTAL_NUMBER_OF_PRODUCTS",	0);
		TextView stopPlace = (TextView) findViewById(R.id.StopPlacetitle);
		String placeName = getIntent().getStringExtra("PlaceName");
		stopPlace.setText(getResources().getString(R.string.StopTitlebarcodeList)+ " " + placeName);
		stopPlace.setSelected(true);
		products = getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");

		scannedBarcodes = new ArrayList<String>();
		feedback = IndefiniteToast.getInstance(getApplicationContext());
		
	}

	/**
	 * Handles two request codes. The 786 result carries a manually entered barcode, which passes
	 * the same lock and tray checks as a hardware scan, then markProductScanned with the manual
	 * flag and performActionOnManualBarcode; any other result re-shows a pending tray prompt.
	 * Request code 1 returns from NewBarcodePopUp or ProductCommentActivity: OK adds the barcode
	 * as a new product, cancel flags the existing item so a later unmatched scan of it gets the
	 * already-scanned toast. super.onActivityResult runs last in every case.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean multipleScan = false, cancelled = false;
		
		if (requestCode == 786) {
			Runnable task = null; 
			if (resultCode == RESULT_OK) {
				Log.d(logTag, "Result Ok for Manual Barcode");
				if (data != null && data.getStringExtra("BarcodeValue") != null) {

					final String barcodeString = data.getStringExtra(
							"BarcodeValue").toString();

					if (!scanExistingProduct(barcodeString)) {
						if (validateScannedProduct(barcodeString)) {
								String productId = markProductScanned(
										barcodeString, true);
								// Same first-versus-repeat counting as in handlePidionScan2, done
								// only when no pending item matched.
								if (productId == null && products != null) {
									for (Product2 product : products) {
										if (product.getProductName().equals(
												barcodeString)) {
											scannedBarcodes.add(barcodeString);
											if (Collections.frequency(
													scannedBarcodes,
													barcodeString) == 1) {
												multipleScan = true;
											} else if (Collections
													.frequency(scannedBarcodes,
															barcodeString) > 1) {
												cancelled = true;
											}
											break;
										}
									}
								}
								
								performActionOnManualBarcode(
										barcodeString,
										data.getStringExtra("BarcodeReason")
												.toString(), multipleScan,
										cancelled, productId);
						}
						
					} else {
						task = new Runnable() {
							@Override
							public void run() {
								Utility.showShortToast(FoundBarcodeJobListActivity.this, getString(R.string.Block_module_message));
							}
						};
						runOnUiThread(task);
					}
				}
			} else {
				// A non-empty flashMode means a tray prompt is pending, so it is shown again after
				// the entry screen closes without a result.
				if (flashMode.length() > 0) {
					task = new Runnable() {
						@Override
						public void run() {
							feedback.onBarcodeScanned(flashMode);
						}
					};
					runOnUiThread(task);
				}
			}
		} else if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Log.d(logTag, "Result Code is RESULT_OK for BarcodePopUp");
				String ret = "";
				// Without a BarcodeValue extra the barcode falls back to the inherited
				// decodeResult's display contents.
				if ((data != null)) {
					if (data.getStringExtra("BarcodeValue") != null) {
						ret = data.getStringExtra("BarcodeValue");
					} else {
						ret = decodeResult.getDisplayContents().toString();
					}
				} else {
					ret = decodeResult.getDisplayContents().toString();
				}
				if(data != null) {
					String productComment = data.getStringExtra("BarcodeComment");
					String productId = addScannedBarcode(ret,
							data.getStringExtra("BarcodeReason"), productComment);
					
					// The product comment goes under entityParentID only for new products or
					// results from the comment screen, using the id addScannedBarcode returned,
					// which is "" when more than one job exists.
					if (data.getBooleanExtra("isNewProduct", false) || data.getBooleanExtra("FROM_JOB_SCANNING", false)) {
						sendNewProductComment(productComment, data.getStringExtra("entityParentID"), productId);
					}
				}
				
			} else if (resultCode == RESULT_CANCELED) {
				// On cancel the item named by BarcodeValue, if any, is passed to
				// markProductUpdated.
				if(data != null && data.getStringExtra("BarcodeValue") != null) {
					Product2 product = findProductByBarcode(data.getStringExtra("BarcodeValue"));
					if(product != null) {
						markProductUpdated(product);
					}
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Stores a priority-1 COMMENT entry for the product and job, as UPDATE when one already exists
	 * and INSERT otherwise. Both callers in this class pass a null comment.
	 */
	private void saveProductComment(String comment, String jobId, String productId) {
		Product2 product2 = new Product2();
		product2.setProductCode(comment);
		product2.setProductId(getIntent().getStringExtra("product_id"));
		List<NamedItem> nameItem = new ArrayList<NamedItem>();
		NamedItem namedItem = new NamedItem();
		namedItem.setPriority(1);
		namedItem.setName(comment);
		List<NamedItem> result = database.getSendExtraInfo(SendItemType.COMMENT.toString(), productId, jobId);
		
		namedItem.setDrop((result != null && !result.isEmpty() ? ChangeType.UPDATE : ChangeType.INSERT));
		
		nameItem.add(namedItem);
		database.insertSendExtraInfo(nameItem, productId, SendItemType.COMMENT.toString(), jobId);
	}
	
	/**
	 * Sets sameProductAllowed and an UPDATE item status, then stores the item through
	 * addProductToPlace under the first job holding an item with the same name; isProductInJobs
	 * then reports that barcode as present.
	 */
	private void markProductUpdated(Product2 product) {
		product.setSameProductAllowed((true));
		product.setItemStatus("UPDATE");
		boolean status = false;
		if(jobs != null) {
				for(Job job : jobs) {
					if(job.getItems() != null) {
						for(Product2 p2 : job.getItems()) {
							if(p2.getProductName().equals(product.getProductName())) {
								addProductToPlace(product, job.getJobId());
								status = true; 
								break;
							}
						}
					}
					if (status) {
						break;
					}
				}
		}
	}
	
	/**
	 * Guards the tray step. When the scanned value is the tray barcode of some items and none of
	 * them is PARTIAL_SCAN, it returns false with a toast if one is still NOT_SCANNED or
	 * MANUAL_CHECK_OFF (scanProductFirst) or one is SCANNED (already scanned). Other values return
	 * true. Example: item P with tray T still NOT_SCANNED: T scanned first fails; after P is
	 * scanned into PARTIAL_SCAN, T passes.
	 */
	private boolean validateScannedProduct(String scannedProductId) {
		ArrayList<Product2> listOfProductsWhichAreHavingTrayId = showCameraErrorDialog();
		Log.d(logTag, "listOfProductsWhichAreHavingTrayId=" + listOfProductsWhichAreHavingTrayId.toString());
		Log.d(logTag, "scannedProductName=" + scannedProductId);
		boolean matchFound;
		boolean canProceed = true;
		ArrayList<Product2> trayIdProductListHavingSameName = new ArrayList<Product2>(); 
		for(Product2 product : listOfProductsWhichAreHavingTrayId) {
			if(product.getScanBarcode().equals(scannedProductId)) {
				trayIdProductListHavingSameName.add(product); 
			}
		}
		Log.d(logTag,"trayIdProductListHavingSameName="+trayIdProductListHavingSameName.toString());
		if(!trayIdProductListHavingSameName.isEmpty()) {
			
			matchFound = false; 
			for(Product2 product : trayIdProductListHavingSameName) {
				// A waiting PARTIAL_SCAN item wins even if other items share the same tray barcode
				// in other states.
				if(product.getScanStatus() == ScanStatus.PARTIAL_SCAN){ 
					matchFound = true; break;  
				} 
			}
			
			if(!matchFound) {
				matchFound = false; 
				for(Product2 product : trayIdProductListHavingSameName) {
					if(product.getScanStatus() == ScanStatus.NOT_SCANNED || 
							product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
						matchFound = true; 
						break; 
					}
				}
				if (matchFound) {
					canProceed = false;
					feedback.onScanStarted();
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
				} else {
					for (Product2 product : trayIdProductListHavingSameName) {
						if (product.getScanStatus() == ScanStatus.SCANNED) {
							matchFound = true;
							break;
						}
					}
					if (matchFound) {
						canProceed = false;
						feedback.onScanStarted();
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
					}
				}
			}
		}
		
		return canProceed;
	}
	/**
	 * Stores a priority-2 COMMENT entry as INSERT on a new thread, doing nothing for a null
	 * comment; callers go on without waiting for the write.
	 */
	private void sendScanComment(final String comment, final String jobId, final String productId) {
		if (comment != null) {
			Thread storeExtraInfoThread = new Thread() {
				@Override
				public void run() {
					DatabaseHelper database = DatabaseHelper
							.getInstance(getApplicationContext());
					List<NamedItem> nameItem = new ArrayList<NamedItem>();
					NamedItem namedItem = new NamedItem();
					namedItem.setPriority(2);
					namedItem.setName(comment);
					namedItem.setDrop(ChangeType.INSERT);
					nameItem.add(namedItem);
					database.insertSendExtraInfo(nameItem, productId,
							SendItemType.COMMENT.toString(), jobId);
					super.run();
				}
			};
			storeExtraInfoThread.start();
		}
	}
	/**
	 * Like saveProductComment but on a new thread and skipping a null comment: a priority-1 entry
	 * as UPDATE when a COMMENT entry already exists for the product and job, otherwise INSERT.
	 */
	private void sendNewProductComment(final String comment, final String jobId, final String productId) {
		if (comment != null) {
			Thread storeExtraInfoThread = new Thread() {
				@Override
				public void run() {
					DatabaseHelper database = DatabaseHelper
							.getInstance(getApplicationContext());
					List<NamedItem> nameItem = new ArrayList<NamedItem>();
					NamedItem namedItem = new NamedItem();
					namedItem.setPriority(1);
					namedItem.setName(comment);
					List<NamedItem> result = FoundBarcodeJobListActivity.this.database.getSendExtraInfo(SendItemType.COMMENT.toString(), productId, jobId);
					
					namedItem.setDrop((result != null && !result.isEmpty() ? ChangeType.UPDATE : ChangeType.INSERT));
					
					nameItem.add(namedItem);
					database.insertSendExtraInfo(nameItem, productId,
							SendItemType.COMMENT.toString(), jobId);
					super.run();
				}
			};
			storeExtraInfoThread.start();
		}
	}

	/**
	 * Records a new product in the inherited products list. A product not yet in products is only
	 * added there; one already in products is appended to the item list of the job with jobId,
	 * found through indexOf with a probe Job carrying just the id, and nothing changes when that
	 * job is absent. totalProductCount grows by one in both stored cases; with jobs null or empty
	 * nothing happens.
	 */
	private void addProductToJobList(Product2 product, String jobId) {
		if (jobs != null && !jobs.isEmpty()) {
			Job j = new Job();
			j.setJobId(jobId);
			/* If product is not part of product list under place. */
			if(products == null) {
				products = new ArrayList<Product2>();
			}
			if(!products.contains(product)) {
				products.add(product);
			} else {
				int index = jobs.indexOf(j);
				if (index == -1) {
					Log.d(logTag, "Job List does not contain any job with Id:" + jobId);
					return;
				} else {
					if (jobs.get(index).getItems() == null) {
						ArrayList<Product2> test = new ArrayList<Product2>();
						jobs.get(index).setItems(test);
					}
					jobs.get(index).getItems().add(product);
				}
			}
			++totalProductCount;
		}
	}
	/**
	 * True when any job item has the barcode as product name and sameProductAllowed set, as
	 * markProductUpdated leaves it; false when jobs is null.
	 */
	private boolean isProductInJobs(String newBarcode) {
		if (jobs != null) {
			List<Product2> result = getAllProducts();
			if (result != null && !result.isEmpty()) {
				for (Product2 product : result) {
					if (product.getProductName().equals(newBarcode)
							&& product.getSameProductAllowed()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Decides whether a barcode already has more scanned copies than its duplicate count. It
	 * gathers items named by the barcode from the jobs, or from products when jobs is null, counts
	 * those MANUAL_CHECK_OFF, SCANNED or NEW, and compares with duplicateCount of the last match.
	 * Example: duplicateCount 2 with two SCANNED and one NEW gives 2 < 3, true; with only the two
	 * SCANNED it is 2 < 2, false, and the barcode goes to NewBarcodePopUp.
	 */
	private boolean isProductLimitReached(String newBarcode) {
		Product2 product2 = new Product2();
		List<Product2> listOfProductsWithSameBarcode = new ArrayList<Product2>();
		if(jobs != null) {
			List<Product2> result = getAllProducts();
			if(result != null && !result.isEmpty()) {
				for(Product2 product : result) {
					if(product.getProductName().equals(newBarcode)) {
						product2 = product;
						listOfProductsWithSameBarcode.add(product);
					}
				}
			}
		} else {
			if(products != null && !products.isEmpty()) {
				for(Product2 product : products) {
					if(product.getProductName().equals(newBarcode)) {
						product2 = product;
						listOfProductsWithSameBarcode.add(product);
					}
				}
			}
		}
		int scannedProductCount = 0;
		for(Product2 product: listOfProductsWithSameBarcode) {
			if(product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF || 
					product.getScanStatus() == ScanStatus.SCANNED || 
					product.getScanStatus() == ScanStatus.NEW) {
				scannedProductCount++;
			}
		}
		
		if (product2.getDuplicateCount() < scannedProductCount) {
			return true;
		}

		return false;
	}

	/**
	 * As in onPause, feedback.onScanStarted() follows the default back handling.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		feedback.onScanStarted();
	}
	
	@Override
	protected void onPause() {
		// Stop the feedback when the activity loses focus.
		feedback.onScanStarted();
		super.onPause();
	}

	/**
	 * Rebuilds the list first, then re-creates feedback if missing and re-shows a pending tray
	 * prompt.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		applyLanguage();
		Log.d("OnResume called.", " FoundBarcodeJobListActivity");
		
		if(feedback == null) {
			feedback = IndefiniteToast.getInstance(getApplicationContext());
		}
		// refreshPending stays set while a prompt remains, so the prompt returns on each resume
		// until flashMode is cleared.
		if(refreshPending) {
			if (flashMode != null && flashMode.length() > 0) {
				feedback.onBarcodeScanned(flashMode);
			} else {
				refreshPending = false;
			}
		}
	}

	/**
	 * Adds a repeat-scanned barcode as a new cancelled product, carrying duplicate counts over
	 * from an existing item with the same name. With more than one job it joins the first job that
	 * already contains an equal product, or the job dialog opens; with one job it joins that job.
	 * Called from processBarcodeInBackground's worker, it refreshes the list on the UI thread
	 * afterwards, also while a dialog is still open.
	 */
	private void addScannedProduct(String barcodeId) {
		Product2 product2 = makeNewProduct2(barcodeId);
		product2 = copyProductDetails(product2, jobs);
		product2.setCancelled(true);
		if(jobs.size() > 1) {
			Log.d(logTag, "Size of jobList>1 so showing list of jobs");
			boolean productInJobs = false;
			if (jobs != null) {
				for (Job j : jobs) {
					if (j.getItems() != null && j.getItems().contains(product2)) {
						insertNewProductIntoDatabase2(product2, j.getJobId());
						addProductToJob(product2, j);
						addProductToJobList(product2, j.getJobId());
						sendScanComment(barcodeId, j.getJobId(), product2.getProductId());
						addToFoundBarcodeList(ScanStatus.NEW, barcodeId);
						productInJobs = true;
						break;
					}
				}
				if (!productInJobs) {
					chooseJobForProduct(product2, null, barcodeId, null);
				}
			}
		} else {
			Log.d(logTag, "Size of jobList is 1 so adding product to job.");
			insertNewProductIntoDatabase2(product2, jobs.get(0).getJobId());
			addProductToJob(product2, jobs.get(0));
			addProductToJobList(product2, jobs.get(0).getJobId());
			sendScanComment(barcodeId, jobs.get(0).getJobId(), product2.getProductId());
			addToFoundBarcodeList(ScanStatus.NEW, barcodeId);
		}
		
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				applyLanguage();
			}
		});
	}
	
	/**
	 * First item across all jobs whose product name equals the barcode, or null.
	 */
	private Product2 findProductByBarcode(String barcode) {
		if (jobs != null) {
			List<Product2> result = getAllProducts();
			if (result != null && !result.isEmpty()) {
				for (Product2 product : result) {
					if (product.getProductName().equals(barcode)) {
						return product; 
					}
				}
			}
		}
		return null;
	}

	/**
	 * Looks up the first item named by the trimmed barcode and returns canSelectProduct for it;
	 * callers treat true as locked and show the block message. An unknown barcode returns false.
	 */
	private boolean scanExistingProduct(String barCode) {
		List<Product2> allProducts = getAllProducts();
		if (allProducts != null && !allProducts.isEmpty()) {
			for (Product2 product : allProducts) {
				if (product.getProductName().equals(barCode.trim())) {
					return canSelectProduct(product);
				}
			}
		}
		return false;
	}

	/**
	 * Reads the job record for the current place and jobId from the database and returns its lock
	 * flag.
	 */
	private boolean isJobBlocked(String jobId) {
		DatabaseHelper database = DatabaseHelper
				.getInstance(getApplicationContext());
		Job job = database.getCheckOffItem(getIntent().getStringExtra("PlaceID"), jobId);
		return job.isLocked();
	}

	/**
	 * On a new thread holding the activity's lock, adds a SCANNED ItemStatusBean named after each
	 * SCANNED or NEW item to the inherited foundBarcodes, skipping beans it already contains;
	 * PARTIAL_SCAN and NOT_SCANNED items are left out. The lock keeps this loop from overlapping
	 * the body of processBarcodeInBackground's worker.
	 */
	private void stopCapture() {
		Thread stopCaptureThread = new Thread() {
			@Override
			public void run() {
				synchronized (FoundBarcodeJobListActivity.this) {
				if(jobs != null && !jobs.isEmpty()) {
					for(Job j : jobs) {
						if (j.getItems() != null && !j.getItems().isEmpty()) {
							for (Product2 product : j.getItems()) {
								if (product.getScanStatus().toString().equals(
										ScanStatus.SCANNED.toString())
										|| product.getScanStatus().toString()
												.equals(ScanStatus.NEW.toString())) {
									ItemStatusBean itemStatusBean = new ItemStatusBean();
									itemStatusBean.setStatus(ScanStatus.SCANNED);
									itemStatusBean.setReference(product.getProductName());
									if (!foundBarcodes.contains(itemStatusBean)) {
										foundBarcodes.add(itemStatusBean);
									}
								}
							}
						}
					}
				} else {
					Log.d(logTag, "No job is there for given Place");
				}
				}
				super.run();
			}
		};
		stopCaptureThread.start();
	}

	/**
	 * Collects each item from getAllProducts with a non-empty scanBarcode; it shows nothing and is
	 * used by validateScannedProduct.
	 */
	private ArrayList<Product2> showCameraErrorDialog() {
		ArrayList<Product2> listOfProductsWhichAreHavingTrayId = new ArrayList<Product2>(); 
		List<Product2> productsList =  getAllProducts();
		if(productsList != null && !productsList.isEmpty()) {
			for(Product2 product2 : productsList) {
				if(product2.getScanBarcode() != null && product2.getScanBarcode().length() > 0) {
					listOfProductsWhichAreHavingTrayId.add(product2);
				}
			}
		}
		return listOfProductsWhichAreHavingTrayId; 
	}
	/**
	 * Clears flashMode and reverts the item named by pendingPartialBarcode from PARTIAL_SCAN to
	 * NOT_SCANNED in products and in the flattened list, clearing pendingPartialBarcode once the
	 * flattened-list item is reverted. Called when a scan is rejected or handed off, so no item is
	 * left waiting for its tray barcode.
	 */
	private void resetViews() {
		flashMode = ""; 
		List<Product2> productsList =  getAllProducts();
		if(productsList != null && !productsList.isEmpty()) {
			for(Product2 product2 : productsList) {
				if(product2.getScanStatus() == ScanStatus.PARTIAL_SCAN && pendingPartialBarcode != null) {
					Product2 product3 = new Product2(); 
					product3.setProductId(pendingPartialBarcode);
					int index = products.indexOf(product3);
					 if (index != -1) {
						if(products.get(index).getProductId().equals(product2.getProductId())) {
							if (products.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN) {
								products.get(index).setScanStatus(ScanStatus.NOT_SCANNED);
							}
						}
					}
						
					 index = productsList.indexOf(product3);
					if (index != -1) {
						if (productsList.get(index).getProductId()
								.equals(product2.getProductId())) {
							if (productsList.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN) {
								productsList.get(index).setScanStatus(
										ScanStatus.NOT_SCANNED);
								pendingPartialBarcode = null;
							}
						}
					}
				}
			}
			Log.d(logTag, "productsList="+productsList.toString() + "\nlistOfProducts=" + products.toString());
		}
	}
	
	/**
	 * Returns true when the product's lock source is locked: for SendItemType.PLACE the place
	 * named by productGroup, for SendItemType.JOB the current place or, when that is unlocked, the
	 * job named by productGroup. A null statusReason with the module_block_key extra set returns
	 * false, as does any other reason.
	 */
	public boolean canSelectProduct(Product2 product) {
		if (product.getStatusReason() == null && getIntent().getBooleanExtra("module_block_key", false)) {
			return false;
		}
		if (product.getStatusReason() == SendItemType.PLACE) {
			DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
			Place place = db.getPlace2(product.getProductGroup());
			return place.isLocked();
		} else if (product.getStatusReason() == SendItemType.JOB) {
			DatabaseHelper db = DatabaseHelper.getInstance(getApplicationContext());
			Job job = db.getCheckOffItem(getIntent().getStringExtra("PlaceID"),
					product.getProductGroup());
			DatabaseHelper database = DatabaseHelper.getInstance(getApplicationContext());
			Place place = database.getPlace2(getIntent().getStringExtra("PlaceID"));
			if (place.isLocked()) {
				return true;
			} else {
				return job.isLocked();
			}
			
		} else {
			return false;
		}
	}

}
