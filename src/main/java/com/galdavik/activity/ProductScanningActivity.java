/*
 * Drives barcode check-off for the products of one place or of a set of jobs. Camera decodes
 * (handleDecode2), hardware-scanner input (handlePidionScan2) and manually entered codes (request
 * 786 in onActivityResult) all lead to processScannedBarcode or onBarcodeScanned.
 * updateProductsStatusToScanned2 moves a matching product to SCANNED, or to PARTIAL_SCAN when it
 * carries a tray barcode that must be scanned next; partialScanProductId and flashMode record that
 * pending tray. Codes no eligible product takes go to performActionOnScannedBarcode4, which on a
 * worker thread opens a comment or new-barcode screen; on their result saveNewProduct files the
 * product into a job, the place or a job the user picks. The jobs list, the products list and
 * foundBarcodes are changed in place and passed to FoundBarcodeListActivity on back.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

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
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Reads and reassigns the superclass fields products, foundBarcodes, decodeResult, flashMode,
 * scanBuffer and beepManager, which are not declared here.
 */
public class ProductScanningActivity extends ScanningActivity {

	private final String TAG="ProductScanningActivity";
	/**
	 * One request code for both ProductCommentActivity and NewBarcodePopUp, so onActivityResult
	 * handles their results the same way.
	 */
	private final int REQUEST_CODE=1;
	/**
	 * Codes that went down the new-product path; Collections.frequency over it tells a first scan
	 * of a name (count 1) from a repeat (count 2 or more).
	 */
	private List<String> scannedBarcodes;
	/**
	 * Null when the LIST_OF_JOBS extra is absent, and that null selects the place-only branches
	 * throughout; otherwise most lookups search the jobs' items rather than products.
	 */
	private List<Job> jobs;
	/**
	 * Id of the job being scanned; when null, isProductInOtherJob always returns false.
	 */
	private String jobsId;
	/**
	 * From the ShowAllJobProduct extra; when true, saveNewProduct adds a new product to every job
	 * that already holds it, or asks the user to choose a job.
	 */
	private boolean showAllJobProducts;
	/**
	 * Id of the product waiting for its tray barcode after it moved to PARTIAL_SCAN; a scan of a
	 * different product or resetViews reverts the earlier one to NOT_SCANNED, so at most one
	 * product stays pending.
	 */
	private String partialScanProductId;
	/**
	 * On-screen indicator: onBarcodeScanned shows the tray prompt text, and onScanStarted is
	 * called wherever that prompt is cleared.
	 */
	private ScanListener progressIndicator;
	private boolean manualBarcodeScanned;
	/**
	 * A single reused Toast, so repeated messages replace its text instead of queueing new toasts;
	 * isToastShown keeps it from being shown twice.
	 */
	private Toast toast;
	private DatabaseHelper databaseHelper;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		databaseHelper=DatabaseHelper.getInstance(getApplicationContext());
		jobs=getIntent().getParcelableArrayListExtra("LIST_OF_JOBS");
		// Passes the job list to the superclass before products is read, so both are set by the
		// time stopCapture runs.
		setTripList(jobs);
		// Replaces the superclass products list with the one passed in the intent; it may be null.
		products=getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");
		showAllJobProducts=getIntent().getBooleanExtra("ShowAllJobProduct",false);

		if(products!=null) {
			Log.d("Prod Scan", products.toString());
		}
		jobsId=getIntent().getStringExtra("jobsId");
		scannedBarcodes=new ArrayList<String>();
		// Seeds foundBarcodes in the background from products already SCANNED or NEW.
		stopCapture();
		progressIndicator= IndefiniteToast.getInstance(getApplicationContext());
		// Created once with empty text; each use sets the text before showing it.
		toast= Toast.makeText(this, "",Toast.LENGTH_SHORT);
		Log.e(TAG,"On create get called");
	}

	/**
	 * On a new thread, uses the job items when there is at least one job and products otherwise,
	 * and passes each item to addToFoundBarcodes.
	 */
	private void stopCapture() {
		Thread stopProcess=new Thread(){
			@Override
			public void run() {
				if(jobs!=null && !jobs.isEmpty()) {
					for(Job job:jobs) {
						if(job.getItems()!=null && !job.getItems().isEmpty()) {
							for(Product2 scannedProduct:job.getItems()) {
								addToFoundBarcodes(scannedProduct);
							}
						}
					}
				}else {
					if(products!=null && !products.isEmpty()) {
						for(Product2 scannedProduct:products) {
							addToFoundBarcodes(scannedProduct);
						}

					}
				}
				super.run();
			}
		};
		stopProcess.start();
	}
	@Override
	protected void onDestroy() {
		Log.e(TAG,"onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Calls onScanStarted before pausing, the same call used elsewhere to clear the tray
		// prompt.
		progressIndicator.onScanStarted();
		Log.e(TAG,"onPause");
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.e("onResume","onResume");
	}

	/**
	 * Checks a scanned value against the products whose tray barcode equals it. Returns true when
	 * no product has that tray barcode, or when any of them is PARTIAL_SCAN, since the tray then
	 * completes a pending product. Otherwise a NOT_SCANNED or MANUAL_CHECK_OFF match rejects it
	 * with the scan-product-first message, and failing that a SCANNED match rejects it with the
	 * already-scanned message. Each rejection runs resetViews and restarts the preview after 500
	 * ms.
	 */
	private boolean validateTrayScan(String scannedProductName) {
		boolean validate=true;
		int scanflag=0;
		ArrayList<Product2> listOfProductsWhichAreHavingTrayId = getProductsWithTrayId();
		Log.d(TAG,"listOfProductsWhichAreHavingTrayId="+listOfProductsWhichAreHavingTrayId.toString());
		Log.d(TAG,"scannedProductName="+scannedProductName);
		ArrayList<Product2> trayIdProductListHavingSameName=new ArrayList<Product2>();
		for(Product2 prod:listOfProductsWhichAreHavingTrayId) {
			// Every entry here has a non-empty tray barcode, so equals is never called on null.
			if(prod.getScanBarcode().equals(scannedProductName)) {
				trayIdProductListHavingSameName.add(prod);
			}
		}
		Log.d(TAG,"trayIdProductListHavingSameName="+trayIdProductListHavingSameName.toString());
		if(!trayIdProductListHavingSameName.isEmpty()) {
			// Check any product is in Partial scan State Or not
			for(Product2 partialScannedProduct:trayIdProductListHavingSameName) {
				// Setting scanflag to 1 skips both rejection loops below. Example: products A and
				// B share tray T1, A is PARTIAL_SCAN and B is NOT_SCANNED; scanning T1 returns
				// true because A's pending state wins over B.
				if(partialScannedProduct.getScanStatus()==ScanStatus.PARTIAL_SCAN) {
					scanflag=1;
					break;
				}
			}
			// Product existed and is in Pending State.
			if(scanflag==0) { 
				for(Product2 trayIdProduct:trayIdProductListHavingSameName) {
					// The pending check runs before the scanned check, so if tray T1 holds one
					// SCANNED and one MANUAL_CHECK_OFF product, the scan-product-first message
					// wins.
					if(trayIdProduct.getScanStatus()==ScanStatus.NOT_SCANNED || trayIdProduct.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) {
						progressIndicator.onScanStarted();
						resetViews();
						if(!isToastShown(toast)) {
							toast.setText(getString(R.string.scanProductFirst));
							toast.show();
						}
						restartPreviewDelayed(500);
						scanflag=1;
						validate=false;
						break;
					}
				}
			}
			// Product existed and is in ScannedState.
			if(scanflag==0) {
				for(Product2 trayIdProduct:trayIdProductListHavingSameName) {
					if(trayIdProduct.getScanStatus()==ScanStatus.SCANNED) {
						progressIndicator.onScanStarted();
						resetViews();
						if(!isToastShown(toast)) {
							toast.setText(getString(R.string.barcodeAlreadyScanned));
							toast.show();
						}
						restartPreviewDelayed(500);
						validate=false;
						break;
					}
				}
			}
		}
		return validate;
	}

	@Override
	public void handleDecode2(com.google.zxing.Result rawResult,Bitmap barcode) {
		// decodeResult is read only after super.handleDecode2, and its display contents are the
		// value checked below.
		super.handleDecode2(rawResult,barcode);

		// A blocked product (locked job or place, see canAccessProduct) only gets a toast and a
		// 500 ms preview restart; no status changes.
		if (!isProductBlocked(decodeResult.getDisplayContents().toString())) {

			if(validateTrayScan(decodeResult.getDisplayContents().toString())) {
				if(toast!=null) {
					if (isToastShown(toast)) {
						toast.cancel();
					}
				}
				// Already scanned or new: the toast is shown on the UI thread, the result goes to
				// handleDecodeInternally2, resetViews drops any pending tray, and the 500 ms
				// preview restart is queued 2000 ms later.
				if(containsScannedOrNew(products, decodeResult.getDisplayContents().toString())) {

					runOnUiThread(new Runnable() {
						public void run() {
							if(progressIndicator.isScanning()) {
								progressIndicator.onScanStarted();
							}
	
							toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
							if(!isToastShown(toast)) {
								toast.show();
							}
						}
					});
					handleDecodeInternally2(rawResult,decodeResult, barcode);
					resetViews();
					new Handler().postDelayed(new Runnable() {
	
						public void run() {
							restartPreviewDelayed(500);
						}
					}, 2000);
					return;
				}

				// On a partial-scan match resetViews clears flashMode and the pending product, and
				// the toast appears only when the indicator is not scanning.
				if(containsPartialScan(products, decodeResult.getDisplayContents().toString())) {
					runOnUiThread(new Runnable() {
						public void run() {
							if(!progressIndicator.isScanning()) {
								if(!isToastShown(toast)) {
									toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
									if(!isToastShown(toast)) {
										toast.show();
									}
								}
							}
							restartPreviewDelayed(500);
						}
	
					});
					resetViews();
					return;
				}

				boolean isNew = true;
	
				// For a code held by another job, a manual check-off there is promoted to SCANNED,
				// so isNew turns false and processScannedBarcode is skipped; products is rebuilt
				// from all job items when hasCompletedProduct reports one.
				if(isProductInOtherJob(decodeResult.getDisplayContents().toString())) {
					Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT)
					.show();
					isNew=markManualCheckOffAsScanned(decodeResult.getDisplayContents().toString(),false);
					if (hasCompletedProduct(decodeResult.getDisplayContents().toString())) {
						products=getAllProducts();
					}
				}
				drawResultPoints(barcode, rawResult);
				handleDecodeInternally2(rawResult,decodeResult, barcode);
				Log.d(TAG,"barcode found="+decodeResult.getDisplayContents());
				// isNew is false only when markManualCheckOffAsScanned already marked the product,
				// so all that remains is the delayed preview restart.
				if(isNew) {
					processScannedBarcode(decodeResult.getDisplayContents().toString(),false);
				}else {
					new Handler().postDelayed(new Runnable() {
						public void run() {
							restartPreviewDelayed(500);
						}
					}, 2000);
				}
				
			}
		}else {
			Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
			restartPreviewDelayed(500);
		}
	}


	private void addToFoundBarcodes(Product2 scannedProduct) {
		// Statuses are compared by toString, so only SCANNED and NEW qualify; the bean is keyed by
		// product name and always recorded as SCANNED, and contains relies on ItemStatusBean
		// equality to drop duplicates.
		if(scannedProduct.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()) || scannedProduct.getScanStatus().toString().equals(ScanStatus.NEW.toString())) {
			ItemStatusBean bean=new ItemStatusBean();
			bean.setStatus(ScanStatus.SCANNED);
			bean.setReference(scannedProduct.getProductName());
			if(!foundBarcodes.contains(bean)) foundBarcodes.add(bean);
		}
	}


	/**
	 * Copies both duplicate counts from the first product in the list with the same name and
	 * returns the given instance itself; with a null list or no match it is returned unchanged.
	 */
	private Product2 mergeProductDetails(Product2 product,
			List<Product2> products) {

		if(products!=null) {
			for(Product2 productScanned:products) {
				if(productScanned.getProductName().equals(product.getProductName())) {
					product.setScannedDuplicateCount(productScanned.getScannedDuplicateCount());
					product.setDuplicateCount(productScanned.getDuplicateCount());
					break;
				}
			}
		}
		return product;
	}



	@Override
	public void handlePidionScan2(String scannedBarcode) {

		String searchCode=findValueInList(products, scannedBarcode);

		super.handlePidionScan2(searchCode);

		if(containsScannedOrNew(products, searchCode)) {
			runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned),
							Toast.LENGTH_SHORT).show();

				}
			});
		}else {
			boolean isNew=true;

			if(isProductInOtherJob(searchCode)) {
				// isNew turns false when a manual check-off of this name was promoted, and then
				// processScannedBarcode is not called.
				isNew=markManualCheckOffAsScanned(searchCode,false);
				if (hasCompletedProduct(searchCode)) {
					products=getAllProducts();
				}
			}
			Log.d(TAG,"barcode found="+searchCode);
			if(isNew) {
				processScannedBarcode(searchCode,true);
			}
		}
		// Pidion timers are removed on the UI thread in every branch, including the
		// already-scanned one.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				removePidionTimers2();
			}
		});
	}

	/**
	 * Only the first product with this name, searched job by job, decides, and the result is true
	 * when its job differs from jobsId. Example: with jobsId J1 and the name first found in J2,
	 * the result is true even if J1 lists it later. Returns false when jobsId is null, jobs is
	 * null or empty, or no product has the name.
	 */
	public boolean isProductInOtherJob(String selectedItem) {
		if(jobs!=null && !jobs.isEmpty()) {
			for(Job job:jobs) {
				if(job.getItems()!=null && !job.getItems().isEmpty()) {
					for(Product2 product:job.getItems()) {
						if(product.getProductName().equals(selectedItem) && jobsId!=null) {
							return !job.getJobId().equals(jobsId);
						}
					}
				}
			}
		}
		return false;
	}

	/**
	 * On a new thread, stores the reason as a priority 2 COMMENT row with ChangeType INSERT
	 * against productId, filed under jobsId or, when that is null, under the PlaceID extra.
	 */
	private void saveCommentAsync(final String barcodeReason,
			final String productId) {
		Thread thread = new Thread() {
			public void run() {
				DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
				List<NamedItem> list = new ArrayList<>();
				NamedItem item = new NamedItem();
				item.setPriority(2);
				item.setName(barcodeReason);
				ChangeType changeType = ChangeType.INSERT;
				item.setDrop(changeType);
				list.add(item);
				String commentSendInfoFileName=jobsId!=null?jobsId:getIntent().getStringExtra("PlaceID");

				dbHelper.insertSendExtraInfo(list, productId, SendItemType.COMMENT.toString(), commentSendInfoFileName );


				super.run();
			};

		};
		thread.start();
	}


	/**
	 * Stores the comment as a priority 1 COMMENT row on the calling thread; an existing COMMENT
	 * row for this product and parent switches the change type from INSERT to UPDATE.
	 */
	private void saveProductComment(String comment,String parentId,String productId) {
		Product2 product=new Product2();
		product.setProductComment(comment);
		product.setProductId(getIntent().getStringExtra("product_id"));

		List<NamedItem> namedItems=new ArrayList<>();

		NamedItem namedItem=new NamedItem();
		namedItem.setPriority(1);
		namedItem.setName(comment);
		ChangeType changeType=ChangeType.INSERT;
		List<NamedItem> insertedRow=databaseHelper.getSendExtraInfo(SendItemType.COMMENT.toString(), productId, parentId);
		if(insertedRow!=null && !insertedRow.isEmpty()) {
			changeType=ChangeType.UPDATE;

		}else {
			changeType=ChangeType.INSERT;
		}
		namedItem.setDrop(changeType);
		namedItems.add(namedItem);
		databaseHelper.insertSendExtraInfo(namedItems, productId, SendItemType.COMMENT.toString(), parentId );

	}

	/**
	 * Returns "" and does nothing more when a MANUAL_CHECK_OFF product of this name existed and
	 * was promoted to SCANNED instead. Otherwise it builds, files and persists a new product and
	 * returns its id. A non-null reason becomes the hasPicture flag in both cases.
	 */
	private String saveNewProduct(String barcodeValue,String barcodeReason) {

		boolean isfound=false;
		String productId="";
		if(markManualCheckOffAsScanned(barcodeValue,barcodeReason!=null?true:false)) {
			String placeId=getIntent().getStringExtra("PlaceID");
			String jobID=getIntent().getStringExtra("jobsId");
			Product2 product=makeNewProduct2(barcodeValue);
			addToFoundBarcodeList(ScanStatus.NEW,barcodeValue);

			// The jobsId field decides whether the null comment is filed under the jobsId or the
			// PlaceID extra.
			if(!Utility.isBlank(jobsId)) {
				saveComment(null,jobID,product.getProductId());

			}else {
				saveComment(null,placeId,product.getProductId());
			}

			if(barcodeReason!=null) {
				product.setHasPicture(true);
				saveCommentAsync(barcodeReason, product.getProductId());	
			}

			product.setCancelled(true);

			Product2 productFound=mergeProductDetails(product, products);

			// Example: with show-all on and jobs J1 and J2 both holding an equal product, it is
			// inserted, commented, appended and recorded as NEW for both; with no job holding it,
			// selectJobForProduct picks one.
			if(showAllJobProducts && jobs!=null && jobs.size()>0){


				for(Job job:jobs) {
					if(job.getItems()!=null) {
						if(job.getItems().contains(productFound)){
							insertNewProductIntoDatabase2(productFound,job.getJobId());
							saveCommentInBackground(barcodeReason,job.getJobId(),productFound.getProductId());
							addProductToJob(productFound,job.getJobId());
							addToFoundBarcodeList(ScanStatus.NEW, barcodeValue);
							isfound=true;

						}
					}
				}


				if(!isfound) {
					// product is not found in any Job List

					selectJobForProduct(productFound,barcodeReason,barcodeValue);
				}

			}else {

				// isProductInOtherJob is false whenever jobs is null, so this loop only runs over
				// an actual job list.
				if(isProductInOtherJob(barcodeValue)) {
					for(Job job:jobs) {
						if(job.getItems()!=null) {
							if(job.getItems().contains(productFound)){
								addProductToJob(productFound, job.getJobId());
								insertNewProductIntoDatabase2(productFound,job.getJobId());
							}
						}
					}
				}else {

					addProductToJob(productFound, jobsId);
					insertNewProductIntoDatabase2(productFound,jobsId);
				}


			}
			// productFound is the same object as product, because mergeProductDetails returns its
			// argument.
			productId=productFound.getProductId();
		}

		return productId;
	}

	/**
	 * Picks the target job. With show-all on it is jobId as given. Otherwise it is the job holding
	 * an equal product when the name belongs to another job, and jobsId in all other cases, which
	 * also overwrites the parameter. A probe Job carrying only that id is found with indexOf, so
	 * Job equality decides the match. The product is appended to that job's items, creating the
	 * list if needed, and always to products.
	 */
	private void addProductToJob(Product2 product,String jobId) {
		if(jobs!=null && !jobs.isEmpty()) {

			Job tempJob=new Job();
			if(!showAllJobProducts) {
				if(isProductInOtherJob(product.getProductName())) {
					for(Job job:jobs) {

						if(job.getItems()!=null) {
							if(job.getItems().contains(product)){
								tempJob.setJobId(job.getJobId());
							}
						}
					}
				}else{
					tempJob.setJobId(jobId=jobsId);
				}

			}else{
				tempJob.setJobId(jobId);
			}

			int place=jobs.indexOf(tempJob);
			if(place!=-1) {
				if(jobs.get(place).getItems()==null) {
					ArrayList<Product2> items=new ArrayList<Product2>();
					jobs.get(place).setItems(items);
				}
				jobs.get(place).getItems().add(product);
			}else {
				Log.d(TAG,"Job List does not contain any job with Id:"+jobsId);
			}
		}
		if(products==null) {
			products=new ArrayList<Product2>();
		}
		products.add(product);
	}

	/**
	 * A null id from updateProductsStatusToScanned2 means no product was eligible, so the code is
	 * treated as new: beep, clear the prompt, and count it in scannedBarcodes when products holds
	 * the name. Example: the first scan of X gives frequency 1, so the last argument (showComment)
	 * is true; a second scan gives 2, so oneTimePopUp is true. A code absent from products leaves
	 * both false.
	 */
	private void processScannedBarcode(String barcode,boolean isPidion) {

		boolean startNewScanning=false;
		boolean isProductInTheNextLocationList=false;
		boolean showDifferentPopupMessage=false;

		String scanBarcode=findValueInList(products, barcode);

		if(updateProductsStatusToScanned2(scanBarcode, false)==null) {
			startNewScanning=true;

			progressIndicator.onScanStarted();
			beepManager.playFeedback(false);

			if(products!=null) {
				for(Product2 productFromTheList:products) {
					if(productFromTheList.getProductName().equals(scanBarcode)) {
						scannedBarcodes.add(scanBarcode);
						if(Collections.frequency(scannedBarcodes, scanBarcode)==1) {
							isProductInTheNextLocationList=true;

						}else if(Collections.frequency(scannedBarcodes, scanBarcode)>1) {
							showDifferentPopupMessage=true;

						}
						break;
					}
				}
			}

		}else {


			// A matched product, SCANNED or now PARTIAL_SCAN, is added to the found list as
			// SCANNED, and performActionOnScannedBarcode4 then only restarts the preview.
			addToFoundBarcodeList(ScanStatus.SCANNED, scanBarcode);

			if(isProductInOtherJob(scanBarcode)) {
				// A Pidion scan runs on the timer thread, so the toast goes to the UI thread.
				runOnUiThread(new Runnable() {
					public void run() {
				Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT)
				.show();
					}
				});
			}

			startNewScanning=false;

		}

		
		performActionOnScannedBarcode4(startNewScanning, isPidion, scanBarcode,null,showDifferentPopupMessage,isProductInTheNextLocationList);



	}

	/**
	 * On a worker thread, reads the photo source from the place when there is no jobsId extra and
	 * from the job otherwise; isFourthMode(3) chooses ProductCommentActivity over the new-barcode
	 * popup. Camera scans wait 2000 ms first and Pidion scans do not. The branches below handle a
	 * repeated new code, any other new code and a known code.
	 */
	private void performActionOnScannedBarcode4(final boolean isNewProduct,final boolean isPidion,
			final String barcode,final String reason,final boolean oneTimePopUp,final boolean showComment) {

		Thread performActionThread=new Thread(){
			@Override
			public void run() {
				String jobID=getIntent().getStringExtra("jobsId");
				String placeId=getIntent().getStringExtra("PlaceID");
				String entityId="";
				boolean show205ConfigActivity=false;
				Configuration205 photoSource=null;
				if(Utility.isBlank(jobID)) {
					Place place=databaseHelper.getPlace2(getIntent().getStringExtra("PlaceID"));
					photoSource=place.getPhotoSource();
					entityId=place.getPlaceId();
				}else {
					Job job=databaseHelper.getCheckOffItem(placeId,jobID);
					photoSource=job.getCategory();
					entityId=job.getJobId();
				}
				// False when there is no photo source.
				show205ConfigActivity=photoSource!=null?photoSource.isFourthMode(3):false;

				try {
					if(!isPidion) sleep(2000);
				} catch (InterruptedException e) {
					Log.e(TAG,Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "performActionOnScannedBarcode(final boolean isNewProduct,final boolean isPidion,final String barcode,final String reason,final boolean oneTimePopUp,final boolean showComment)", e.getMessage());
				}



				// Repeat scan of a name already in products with no manual flag: ask for a comment
				// when the config is on, else save it directly through saveNewScannedProduct with
				// no reason.
				if(isNewProduct && oneTimePopUp && !isProductAlreadyScanned(barcode)) {
					runOnUiThread(new Runnable(){

						@Override
						public void run() {


							if(isProductInOtherJob(barcode)) {
								Toast.makeText(getApplicationContext(), getString(R.string.product_resides_in_another_job_updationg_product_status), Toast.LENGTH_SHORT)
								.show();
							}

						}
					});
					if(show205ConfigActivity) {
						Intent intent = new Intent(getApplicationContext(), ProductCommentActivity.class);
						intent.putExtra("BarcodeReason", reason);
						intent.putExtra("NEW_BARCODE", barcode);
						intent.putExtra("entityParentID", entityId);
						intent.putExtra("PlaceID", placeId);
						intent.putExtra("jobsId", jobID);
						intent.putExtra("NEW_PRODUCT_COMMENT",true);
						intent.putExtra("Token", 3);
						intent.putExtra("IS_205_CONFIG", show205ConfigActivity);
						startActivityForResult(intent, REQUEST_CODE);	
					}else {

						saveNewScannedProduct(barcode);
					}
				}else if (isNewProduct) {

					// isProductAlreadyScanned is true only for a same-named product with the
					// manual flag; such codes get just the already-scanned toast and a preview
					// restart.
					if (!isProductAlreadyScanned(barcode)) {

						// When the count of matching products exceeds the duplicate count, the
						// product is saved or sent to the comment screen without the new-barcode
						// popup.
						if (isProductLimitReached(barcode)) {

							runOnUiThread(new Runnable() {

								@Override
								public void run() {

									if (isProductInOtherJob(barcode)) {
										Toast.makeText(
												getApplicationContext(),
												getString(R.string.product_resides_in_another_job_updationg_product_status),
												Toast.LENGTH_SHORT).show();
									}

								}
							});
							if(show205ConfigActivity) {
								Intent intent = new Intent(getApplicationContext(), ProductCommentActivity.class);
								intent.putExtra("BarcodeReason", reason);
								intent.putExtra("NEW_BARCODE", barcode);
								intent.putExtra("entityParentID", entityId);
								intent.putExtra("PlaceID", placeId);
								intent.putExtra("jobsId", jobID);
								intent.putExtra("NEW_PRODUCT_COMMENT",true);
								intent.putExtra("Token", 3);
								intent.putExtra("IS_205_CONFIG", show205ConfigActivity);
								startActivityForResult(intent, REQUEST_CODE);	
							}else {
								saveNewProduct(barcode, reason);
							}
						} else {
							Log.d(TAG, "New Product is found to add into DB");
							final Intent intent = new Intent(
									getApplicationContext(),
									NewBarcodePopUp.class);

							intent.putExtra("MAX_LIMIT_CROSSED",
									showComment);
							if (barcode != null) {
								// scanBuffer keeps the code for the superclass; a Pidion code
								// loses one trailing newline there, while the extras still carry
								// the raw barcode.
								scanBuffer = barcode;
								resetViews();
								if (isPidion && barcode.endsWith("\n")) {
									scanBuffer = barcode.substring(0,
											barcode.length() - 1);
								}
								intent.putExtra("BARCODE_IN_DIFFERENT_JOB",isProductInOtherJob(barcode));
								intent.putExtra("NEW_BARCODE", barcode);
								intent.putExtra("BarcodeReason", reason);
								intent.putExtra("MAX_LIMIT_CROSSED",showComment);

							} else {
								intent.putExtra("NEW_BARCODE", barcode);
							}

							// isNewProduct is always true in this branch, so the popup opens when
							// showComment is set or the config is off; only a config-on, non-first
							// scan goes straight to ProductCommentActivity, and that intent has no
							// IS_205_CONFIG.
							if (isNewProduct && showComment || !show205ConfigActivity) {
								intent.putExtra("entityParentID", entityId);
								intent.putExtra("PlaceID", placeId);
								intent.putExtra("jobsId", jobID);
								intent.putExtra("NEW_PRODUCT_COMMENT",true);
								intent.putExtra("Token", 3);
								intent.putExtra("IS_205_CONFIG", show205ConfigActivity);
								startActivityForResult(intent, REQUEST_CODE);
							} else {
								Intent intent1 = new Intent(getApplicationContext(), ProductCommentActivity.class);
								intent1.putExtra("BarcodeReason", reason);
								intent1.putExtra("NEW_BARCODE", barcode);
								intent1.putExtra("entityParentID", entityId);
								intent1.putExtra("PlaceID", placeId);
								intent1.putExtra("jobsId", jobID);
								intent1.putExtra("NEW_PRODUCT_COMMENT",true);
								intent1.putExtra("Token", 3);
								startActivityForResult(intent1, REQUEST_CODE);
							}


						}

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								restartPreviewDelayed(1000);
							}
						});
					} else {
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(
										getApplicationContext(),
										getString(R.string.barcodeAlreadyScanned),
										Toast.LENGTH_SHORT).show();
								resetViews();

							}
						});

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								restartPreviewDelayed(1000);
							}
						});
					}


				}else {
					Log.d(TAG, "NO New Product is found to add into DB");
					// A known code from the Pidion scanner needs nothing more, since that path
					// does not restart the camera preview here.
					if(isPidion) {
						return;
					}
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							restartPreviewDelayed(1000);
						}
					});
				}

			}
		};
		performActionThread.start();


	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		boolean isSelected=false;
		if(requestCode==REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "Result Code is RESULT_OK");

				String barcodeValue = data!=null?data.getStringExtra("BarcodeValue"):null;

				barcodeValue=barcodeValue!=null?barcodeValue:decodeResult.getDisplayContents().toString();

				// Without result data nothing is saved, even though barcodeValue has been
				// resolved.
				if (data != null) {

					String productId=saveNewProduct(barcodeValue, data.getStringExtra("BarcodeReason"));
					boolean isNewProduct = data.getBooleanExtra("isNewProduct",false);
					if(isNewProduct) {
						saveProductComment(data.getStringExtra("BarcodeComment"),data.getStringExtra("entityParentID"),productId);
					}

				}


			}else if(resultCode==RESULT_CANCELED) {

				if (data != null && data.getStringExtra("BarcodeValue")!=null) {
					Product2 product=findProductByName(data.getStringExtra("BarcodeValue"));
					if(product!=null) {


						// With jobs, only the first job holding the name gets addProductToPlace;
						// without jobs it is called once for each matching entry in products,
						// always with the same found product.
						if(jobs!=null) {
							for(Job job:jobs) {
								if(job.getItems()!=null) {
									for(Product2 p:job.getItems()) {
										if(p .getProductName().equals(product.getProductName())) {
											product.setSameProductAllowed(true);
											product.setItemStatus("UPDATE");
											addProductToPlace(product, job.getJobId());
											isSelected=true;
											break;
										}
									}
								}



								if(isSelected) break;

							}


						}else {
							if(products!=null && !products.isEmpty()) {
								for(Product2 p:products) {
									if(p.getProductName().equals(product.getProductName())) {
										product.setSameProductAllowed(true);
										product.setItemStatus("UPDATE");
										addProductToPlace(product, jobsId);
									}
								}
							}
						}
					}
				}
			}


		}else if(requestCode==786) {
			// result of the manual barcode entry

			if(resultCode== RESULT_OK) {
				manualBarcodeScanned=true;
				Log.d(TAG, "Request code received with REQUEST_CODE_manual_BARCODE");
				if(data!=null && data.getStringExtra("BarcodeValue")!=null) {
					String barcodeValue = data.getStringExtra("BarcodeValue");
					if(!isProductBlocked(barcodeValue)) {
						if(validateTrayScan(barcodeValue)) {
							onBarcodeScanned(barcodeValue, data.getStringExtra("BarcodeReason"));
						}
					}else {
						Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
					}
				}
			}else {
				// A cancelled manual entry shows the pending tray prompt again when flashMode
				// holds one.
				if (flashMode.length()>0) {
					progressIndicator.onBarcodeScanned(flashMode);
				}
			}

		}
		// super.onActivityResult runs last, for every request code.
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Handles a manually entered barcode: marks it scanned (or starts the tray scan)
	 * and then performs the follow-up action for the product.
	 *
	 * @param barcode entered barcode
	 * @param reason reason given for the barcode, may be null
	 */
	private void onBarcodeScanned(final String barcode,final String reason) {

		boolean isProductInTheNextLocationList=false;
		boolean showDifferentPopupMessage=false;

		// A non-null reason also becomes the hasPicture flag for a promoted manual check-off.
		boolean isAttachScanningNeeded=reason!=null;

		boolean isNew;
		if(isProductInOtherJob(barcode)) {
			Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT)
			.show();
			isNew=markManualCheckOffAsScanned(barcode,isAttachScanningNeeded);
			if (hasCompletedProduct(barcode)) {
				products=getAllProducts();
			}
		}else {
			isNew=true;
		}

		// isNew is false only when a manual check-off of this name was promoted, and then nothing
		// further happens.
		if(isNew) {
			String productId=updateProductsStatusToScanned2(barcode, true);
			if(productId==null) {
				progressIndicator.onScanStarted();
				beepManager.playFeedback(false);

				if(products!=null) {
					for(Product2 productFromTheList:products) {
						if(productFromTheList.getProductName().equals(barcode)) {
							scannedBarcodes.add(barcode);
							if(Collections.frequency(scannedBarcodes, barcode)==1) {
								isProductInTheNextLocationList=true;

							}else if(Collections.frequency(scannedBarcodes, barcode)>1) {
								showDifferentPopupMessage=true;

							}
							break;
						}
					}
				}
				// Here isNewProduct is passed as true and isPidion as false, so the 2000 ms wait
				// applies to manual entries too.
				performActionOnScannedBarcode4(true, false, barcode,reason,showDifferentPopupMessage,isProductInTheNextLocationList);

			}else {
				addToFoundBarcodeList(ScanStatus.SCANNED, barcode);

				if(isProductInOtherJob(barcode)) {
					Toast.makeText(getApplicationContext(), R.string.product_resides_in_another_job_updationg_product_status, Toast.LENGTH_SHORT)
					.show();
				}

				performActionOnScannedBarcode4(false, false, barcode,reason,false,false);
				// For a known product the reason is also stored as an async comment against its
				// id.
				saveCommentAsync(reason, productId);
			}
		}

	}

	/**
	 * Same logic as saveProductComment, keyed by entityId; saveNewProduct calls it with a null
	 * comment.
	 */
	private void saveComment(String comment, String entityId, String productId) {
		Product2 product=new Product2();
		product.setProductComment(comment);
		product.setProductId(getIntent().getStringExtra("product_id"));

		List<NamedItem> namedItems=new ArrayList<>();

		NamedItem namedItem=new NamedItem();
		namedItem.setPriority(1);
		namedItem.setName(comment);
		ChangeType changeType=ChangeType.INSERT;
		List<NamedItem> insertedRow=databaseHelper.getSendExtraInfo(SendItemType.COMMENT.toString(), productId, entityId);
		if(insertedRow!=null && !insertedRow.isEmpty()) {
			changeType=ChangeType.UPDATE;

		}else {
			changeType=ChangeType.INSERT;
		}
		namedItem.setDrop(changeType);
		namedItems.add(namedItem);
		databaseHelper.insertSendExtraInfo(namedItems, productId, SendItemType.COMMENT.toString(), entityId );


	}
	
	/**
	 * Returns the first job that holds a same-named product whose status is not SCANNED; null when
	 * every same-named product is SCANNED or none exists.
	 */
	private String findJobIdForProduct(Product2 scannedProduct) {
		if(jobs!=null && !jobs.isEmpty()) {
			for(Job job:jobs) {
				List<Product2> items=job.getItems();
				if(items!=null && !items.isEmpty()) {
					for(Product2 product:items) {
						if(product.getProductName().equals(scannedProduct.getProductName())) {
							
							if(!product.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()) ) {
								return job.getJobId();
							}
						}
					}
				}
			}

		}
		Log.i(TAG, "Returning with Null jobID");
		return null;
	}

	/**
	 * The flag becomes hasPicture. Returns the id of the product changed, or null when none was
	 * eligible. With jobs it walks the flattened job items, which are the jobs' own objects, and
	 * mirrors the status into products; without jobs it walks products and persists with a null
	 * job id.
	 */
	private String updateProductsStatusToScanned2(String barcode, boolean flag) {
		Log.i(TAG,"updateProductsStatusToScanned()--start");
		String productId=null;

		
		if(jobs!=null) {

			List<Product2> items=getAllProducts();


			if(items!=null && !items.isEmpty()) {
				for(Product2 scannedProduct:items) {
					// A product matches by name, or by tray barcode when it is already
					// PARTIAL_SCAN. NEW and SCANNED matches are skipped and the search moves to
					// the next item; a MANUAL_CHECK_OFF with no tray goes straight to SCANNED and
					// is persisted.
					if(scannedProduct.getProductName().equals(barcode.trim())
							|| (scannedProduct.getScanStatus().toString().equals(ScanStatus.PARTIAL_SCAN.toString()) && scannedProduct.getScanBarcode().equals(barcode))) {
						Log.e(TAG, "Scan Status is "+scannedProduct.getScanStatus());
						if(scannedProduct.getScanStatus()==ScanStatus.NEW || scannedProduct.getScanStatus()==ScanStatus.SCANNED 
								|| ( scannedProduct.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) ) {

							if(scannedProduct.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) {
								if(!(scannedProduct.getScanBarcode() !=null && scannedProduct.getScanBarcode().trim().length()>0)) {
									// manually checked off product without tray is marked as scanned
									scannedProduct.setScanStatus(ScanStatus.SCANNED);
									scannedProduct.setHasPicture(flag);
									scannedProduct.setItemStatus(ItemFilter.UPDATE.toString());
									productId=scannedProduct.getProductId();
									insertNewProductIntoDatabase2(scannedProduct,jobsId);
									partialScanProductId=null;
									progressIndicator.onScanStarted();
									flashMode="";
									// When products holds no equal entry the mirroring is skipped;
									// either way the loop ends here.
									if(products==null || !products.contains(scannedProduct)) {
										break;
									}
									int place=products.indexOf(scannedProduct);
									if(place!=-1) {
										products.get(place).setScanStatus(ScanStatus.SCANNED);
										products.get(place).setHasPicture(flag);
									}
									break;
								}
							}else {
								continue;
							}

						}
						String jobIdFound=findJobIdForProduct(scannedProduct);
						Log.d(TAG, "JobID found for Product is:"+jobIdFound);

						ScanStatus currentScanStatus=ScanStatus.SCANNED;
						// A different product still waiting for its tray is reverted to
						// NOT_SCANNED in products and in the job items; partialScanProductId is
						// cleared only when the job-item copy is reverted. The lookup relies on
						// Product2 equality matching a probe that carries only the id.
						if(partialScanProductId!=null) {

							Product2 tempProduct=new Product2();
							tempProduct.setProductId(partialScanProductId);

							int partialScannedProduct=products.indexOf(tempProduct);

							if(partialScannedProduct!=-1  ) {
								if( (!products.get(partialScannedProduct).getProductId().equals(scannedProduct.getProductId())) 
										&& products.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN) {
									products.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);

								} 
							}
							partialScannedProduct=items.indexOf(tempProduct);

							if(partialScannedProduct!=-1  ) {
								if( (!items.get(partialScannedProduct).getProductId().equals(scannedProduct.getProductId())) 
										&& items.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN) {
									items.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);
									partialScanProductId=null;

								}


							}
						}

						// Example: product A with tray T1 is NOT_SCANNED. Scanning A sets
						// PARTIAL_SCAN, stores A's id and shows the prompt with [[PRODUCTNAME]]
						// and [[TRAYID]] filled in. Scanning T1 then matches A by tray, finds it
						// PARTIAL_SCAN and takes the else branch, which marks it SCANNED and
						// persists it under the job found above. A MANUAL_CHECK_OFF product with a
						// tray also reaches here and becomes PARTIAL_SCAN.
						if((scannedProduct.getScanStatus()!=ScanStatus.PARTIAL_SCAN) 
								&& ((scannedProduct.getScanBarcode() !=null && scannedProduct.getScanBarcode().length()>0 ))) {
							// case when tray is existed and product is scanned
							String title=getString(R.string.scan_tray_message);
							title=title.replace("[[PRODUCTNAME]]",scannedProduct.getProductName());
							title=title.replace("[[TRAYID]]",scannedProduct.getScanBarcode());
							scannedProduct.setScanStatus(ScanStatus.PARTIAL_SCAN);
							scannedProduct.setHasPicture(flag);
							productId=scannedProduct.getProductId();
							partialScanProductId=productId;
							currentScanStatus=ScanStatus.PARTIAL_SCAN;
							// flashMode keeps the prompt so a cancelled manual entry can show it
							// again.
							flashMode=title;
							final String trayPrompt=title;
							runOnUiThread(new Runnable() {
								public void run() {
									progressIndicator.onBarcodeScanned(trayPrompt);
								}
							});
						}else {
							scannedProduct.setScanStatus(ScanStatus.SCANNED);
							scannedProduct.setHasPicture(flag);
							scannedProduct.setItemStatus(ItemFilter.UPDATE.toString());
							productId=scannedProduct.getProductId();
							insertNewProductIntoDatabase2(scannedProduct,jobIdFound);
							partialScanProductId=null;
							progressIndicator.onScanStarted();
							flashMode="";
						}

						// The products entry receives the same PARTIAL_SCAN or SCANNED status as
						// the job item.
						if(products.contains(scannedProduct)){
							int place=products.indexOf(scannedProduct);
							if(place!=-1) {
								products.get(place).setScanStatus(currentScanStatus);
								products.get(place).setHasPicture(flag);
							}
						}

						break;
					} 

				}	

			}

		}else{
			// update the products status to Scanned
			if(products!=null && !products.isEmpty()) {
				// Same rules as the jobs branch, but persistence uses a null job id and only the
				// products list is searched when a pending tray product is reverted.
				for(Product2 scannedProduct:products) {
					if(scannedProduct.getProductName().equals(barcode.trim()) || (
							scannedProduct.getScanStatus()==ScanStatus.PARTIAL_SCAN && scannedProduct.getScanBarcode().equals(barcode))) {
						Log.d(TAG, "Scan Status is "+scannedProduct.getScanStatus());
						if( (scannedProduct.getScanStatus()==ScanStatus.NEW  || scannedProduct.getScanStatus()==ScanStatus.SCANNED  
								|| ( scannedProduct.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) )) {
							if(scannedProduct.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) {
								if(!(scannedProduct.getScanBarcode() !=null && scannedProduct.getScanBarcode().trim().length()>0)) {
									// manually checked off product without tray is marked as scanned
									partialScanProductId=null;
									scannedProduct.setScanStatus(ScanStatus.SCANNED);
									scannedProduct.setHasPicture(flag);
									scannedProduct.setItemStatus(ItemFilter.UPDATE.toString());
									productId=scannedProduct.getProductId();
									insertNewProductIntoDatabase2(scannedProduct,null);
									progressIndicator.onScanStarted();
									flashMode="";
									break;
								}
							}else {
								continue;
							}

						}
						if(partialScanProductId!=null) {

							Product2 tempProduct=new Product2();
							tempProduct.setProductId(partialScanProductId);

							int partialScannedProduct=products.indexOf(tempProduct);

							if(partialScannedProduct!=-1  ) {
								if( (!products.get(partialScannedProduct).getProductId().equals(scannedProduct.getProductId())) 
										&& products.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN) {
									products.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);
									partialScanProductId=null;

								} 
							}

						}
						if((scannedProduct.getScanStatus()!=ScanStatus.PARTIAL_SCAN) 
								&& ((scannedProduct.getScanBarcode() !=null && scannedProduct.getScanBarcode().length()>0 ))) {
							// case when tray is existed and product is scanned
							String title=getString(R.string.scan_tray_message);
							title=title.replace("[[PRODUCTNAME]]",scannedProduct.getProductName());
							title=title.replace("[[TRAYID]]",scannedProduct.getScanBarcode());
							scannedProduct.setScanStatus(ScanStatus.PARTIAL_SCAN);
							scannedProduct.setHasPicture(flag);
							productId=scannedProduct.getProductId();
							partialScanProductId=productId;
							flashMode=title;
							final String trayPrompt=title;
							runOnUiThread(new Runnable() {
								public void run() {
									progressIndicator.onBarcodeScanned(trayPrompt);
								}
							});

						}else {
							scannedProduct.setScanStatus(ScanStatus.SCANNED);
							scannedProduct.setHasPicture(flag);
							scannedProduct.setItemStatus(ItemFilter.UPDATE.toString());
							productId=scannedProduct.getProductId();
							insertNewProductIntoDatabase2(scannedProduct,null);
							partialScanProductId=null;
							progressIndicator.onScanStarted();
							flashMode="";
						}


						break;
					}
				}
			}
		}

		Log.i(TAG, "updateProductsStatusToScanned()--end");
		return productId;
	}

	/**
	 * True when any product of this name carries the manual flag, searching job items when jobs is
	 * non-null and products otherwise; scan status plays no part.
	 */
	private boolean isProductAlreadyScanned(String barcode) {

		boolean isAlreadyEntered=false;
		if(jobs!=null) {
			
			for(Job job:jobs) {
				List<Product2> items=job.getItems();
				if(items!=null && !items.isEmpty()) {
					for(Product2 product:items) {
						if(product.getProductName().equals(barcode) && product.getManualFlag()) {
							isAlreadyEntered=true;
							break;
						}
					}
				}
			}


		}else {
			if(products!=null && !products.isEmpty()) {
				for(Product2 p:products) {
					if(p.getProductName().equals(barcode) && p.getManualFlag()) {
						isAlreadyEntered=true;
						break;
					}
				}
			}
		}

		return isAlreadyEntered;
	}

	/**
	 * Counts same-named products in products that are MANUAL_CHECK_OFF, SCANNED or NEW and
	 * compares that count with the duplicate count of the last same-named entry. Example:
	 * duplicate count 1 and two same-named SCANNED entries give count 2, and 1 < 2 returns true;
	 * with one entry, 1 < 1 returns false.
	 */
	private boolean isProductLimitReached(String barcode) {
		boolean limitReached=false;
		int count=0;
		Product2 product=new Product2();
		List<Product2> listProductsFound=new ArrayList<Product2>();
		if(products!=null && !products.isEmpty()) {
			for(Product2 p:products) {
				if(p.getProductName().equals(barcode)) {
					listProductsFound.add(p);
					product=p;
				}
			}

		}
		for(Product2 productScannedBefore:listProductsFound) {
			if(productScannedBefore.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF
					|| productScannedBefore.getScanStatus()==ScanStatus.SCANNED || productScannedBefore.getScanStatus()==ScanStatus.NEW ) {
				count=count+1;

			}

		}

		limitReached=product.getDuplicateCount()<count;


		return limitReached;

	}

	/**
	 * Returns the first product with exactly this name, from the job items when jobs is non-null
	 * and from products otherwise; null when none matches.
	 */
	private Product2 findProductByName(String barcode) {
		Product2 newProduct=null;
		if(jobs!=null) {
			
			
		List<Product2> items=getAllProducts();

			if(items!=null && !items.isEmpty()) {
				for(Product2 product:items) {
					if(product.getProductName().equals(barcode) ) {
						newProduct=product;
						break;
					}
				}
			}


		}else {
			if(products!=null && !products.isEmpty()) {
				for(Product2 p:products) {
					if(p.getProductName().equals(barcode)  ) {

						newProduct=p;
						break;
					}
				}
			}
		}

		return newProduct;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Log.d(TAG, "On Back Pressed..!!");
		Log.d(TAG, "case of job/product scanning");
		progressIndicator.onScanStarted();
		resetViews();

		Intent jobsList=new Intent(this,FoundBarcodeListActivity.class);
		// ShowAllProducts is added only on scanner devices; it is read from shared preferences as
		// a string with default "false".
		if(Utility.isScannerDevice(getApplicationContext()))
			jobsList.putExtra("ShowAllProducts", SharedPrefsWrapper.getInstance(getApplicationContext()).getString("ShwoNotScannedProductsOnly", "false"));
		jobsList.putParcelableArrayListExtra("LIST_OF_JOBS",(ArrayList) jobs);
		jobsList.putParcelableArrayListExtra("LIST_OF_PRODUCTS",(ArrayList) products);
		jobsList.putParcelableArrayListExtra("FOUND_BARCODES", foundBarcodes);
		jobsList.putExtra("TripID",getIntent().getStringExtra("TripID"));
		// The total is the products size, or 0 when products is null or empty.
		jobsList.putExtra("TOTAL_NUMBER_OF_PRODUCTS",products!=null && !products.isEmpty()?(0+products.size()):0);
		jobsList.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
		jobsList.putExtra("PlaceName",getIntent().getStringExtra("PlaceName"));
		jobsList.putExtra("jobsId",jobsId);
		jobsList.putExtra("ShowAllJobProduct",showAllJobProducts);
		jobsList.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));
		startActivity(jobsList);

	}

	/**
	 * Collects the products with a non-empty tray barcode, from the job items when jobs is
	 * non-null and from products otherwise; the result is never null.
	 */
	private ArrayList<Product2> getProductsWithTrayId() {
		ArrayList<Product2> listOfProductsWhichAreHavingTrayId=new ArrayList<Product2>();
		if(jobs!=null) {
			List<Product2> allProducts = getAllProducts();
			if(allProducts!=null && !allProducts.isEmpty()) {
				for(Product2 product:allProducts) {
					if(product.getScanBarcode()!=null && product.getScanBarcode().length()>0) {
						listOfProductsWhichAreHavingTrayId.add(product);
					}
				}
			}


		}else {
			if(products!=null && !products.isEmpty()) {
				for(Product2 product:products) {
					if(product.getScanBarcode()!=null && product.getScanBarcode().length()>0) {
						listOfProductsWhichAreHavingTrayId.add(product);
					}
				}
			}
		}

		return listOfProductsWhichAreHavingTrayId;
	}



	/**
	 * Clears flashMode and reverts the product named by partialScanProductId from PARTIAL_SCAN to
	 * NOT_SCANNED. Example: with A pending on tray T1, A returns to NOT_SCANNED and the id is
	 * cleared, so a later scan of T1 fails validateTrayScan with scan-product-first.
	 */
	private void resetViews() {
		flashMode="";
		if(jobs!=null) {
			
			List<Product2> items=getAllProducts();

			if(items!=null && !items.isEmpty()) {
				for(Product2 p:items) {

					if(p.getScanStatus()==ScanStatus.PARTIAL_SCAN ) {

						if(partialScanProductId!=null) {

							Product2 tempProduct=new Product2();
							tempProduct.setProductId(partialScanProductId);

							// In the jobs branch the products entry is reverted first, and
							// partialScanProductId is cleared only once the job item is reverted.
							int partialScannedProduct=products.indexOf(tempProduct);

							if(partialScannedProduct!=-1 && ((products.get(partialScannedProduct).getProductId().equals(p.getProductId())) 
									&& products.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN)) {
								products.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);
							}
							partialScannedProduct=items.indexOf(tempProduct);

							if(partialScannedProduct!=-1 && ((items.get(partialScannedProduct).getProductId().equals(p.getProductId())) 
									&& items.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN)) {
								items.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);
								partialScanProductId=null;
							}
						}
					}
				}	
			}

		}else {
			if(products!=null && !products.isEmpty()) {
				for(Product2 p:products) {

					if(p.getScanStatus()==ScanStatus.PARTIAL_SCAN ) {

						if(partialScanProductId!=null) {

							Product2 tempProduct=new Product2();
							tempProduct.setProductId(partialScanProductId);

							int partialScannedProduct=products.indexOf(tempProduct);

							if(partialScannedProduct!=-1 && ((products.get(partialScannedProduct).getProductId().equals(p.getProductId())) 
									&& products.get(partialScannedProduct).getScanStatus()==ScanStatus.PARTIAL_SCAN)) {
								products.get(partialScannedProduct).setScanStatus(ScanStatus.NOT_SCANNED);
								partialScanProductId=null;
							}
						}
					}
				}
			}

		}

	}

	/**
	 * Builds a new product with no reason, records it as NEW in the found list and files it into
	 * the first job holding a same-named product only; with no jobs, nothing is added to a job or
	 * the database here. The preview restarts after 1000 ms on the UI thread.
	 */
	private void saveNewScannedProduct(String barcodeValue) {
		Product2 product=makeNewProduct2(barcodeValue);
		addToFoundBarcodeList(ScanStatus.NEW,barcodeValue);
		product.setCancelled(true);

		boolean isfound=false;

		Product2 productFound=mergeProductDetails(product, products);
		if(jobs!=null) {
			for(Job job:jobs) {
				if(job.getItems()!=null) {
					for(Product2 productFromTheList:job.getItems()) {
						if(productFromTheList.getProductName().equals(productFound.getProductName())) {
							addProductToJob(productFound, job.getJobId());
							insertNewProductIntoDatabase2(productFound,job.getJobId());
							isfound=true;
							break;
						}
					}
					if(isfound) break;
				}

			}
		}


		runOnUiThread(new Runnable(){
			@Override
			public void run() {
				restartPreviewDelayed(1000);
			}
		});
	}

	/**
	 * Concatenates every job's items into a new list of the same Product2 objects, so status
	 * changes made through it reach the jobs; empty when there are no jobs.
	 */
	private List<Product2> getAllProducts(){
		List<Product2> allProductsAvailable=new ArrayList<Product2>();
		if(jobs!=null && jobs.size()>0) {
			for(Job jobObj:jobs) {
				if(jobObj.getItems()!=null && !jobObj.getItems().isEmpty()) {
					allProductsAvailable.addAll(jobObj.getItems());
				}
			}
		}


		return allProductsAvailable;
	}
	/**
	 * Null when there are no jobs; otherwise the jobs whose database record is not locked, which
	 * may be none.
	 */
	private ArrayList<Job> getJobsNotBlocked(){
		ArrayList<Job> list=null;
		if(jobs!=null && !jobs.isEmpty()) {
			list=new ArrayList<Job>();
			for(int i=0; i<jobs.size();i++) {
				if(!isJobBlocked(jobs.get(i).getJobId())) {
					list.add(jobs.get(i));
				}
			}
		}
		return list;
	}
	
	private boolean isPlaceBlocked(){
		boolean isPlaceBlocked=false;
		
		DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
		Place place=dbHelper.getPlace2(getIntent().getStringExtra("PlaceID"));
		// Reads the lock flag of the place named by the PlaceID extra from the database.
		isPlaceBlocked=place.isLocked();
		return isPlaceBlocked;
	}


	/**
	 * When the place is not locked, assigns the new product to an unlocked job. With exactly one
	 * job it is inserted, appended, commented and recorded as NEW at once. With several, a dialog
	 * lists their vehicle ids and the tapped row picks the job. UI work goes through runOnUiThread
	 * because callers may be on a worker thread.
	 */
	private void selectJobForProduct(final Product2 product,final String comment,final String barcodeValue) {


		if(!isPlaceBlocked()) {
			final AlertDialog.Builder builder=new AlertDialog.Builder(this);
			final ArrayList<Job> listOfJobs=getJobsNotBlocked();

			if(listOfJobs==null) {
				Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
				return;
			}


			// Entries are filled in list order, so the dialog's which index maps straight back to
			// listOfJobs.
			String[] itemList=new String[listOfJobs.size()];
			String itemName=null;
			int i=0;
			for(Job p:listOfJobs) {
				itemName=p.getVehicleId();
				itemList[i]=itemName;
				i=i+1;
			}

			Runnable runnable;
			if(listOfJobs.size()==1) {
				insertNewProductIntoDatabase2(product,listOfJobs.get(0).getJobId());
				addProductToJob(product, listOfJobs.get(0).getJobId());
				saveCommentInBackground(comment, listOfJobs.get(0).getJobId(),product.getProductId());
				addToFoundBarcodeList(ScanStatus.NEW, barcodeValue);
				runnable=new Runnable() {

					@Override
					public void run() {
						// For a single job only applyLanguage runs on the UI thread; no dialog is
						// shown.
						applyLanguage();
					}
				};
			}else {
				builder.setItems(itemList,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface arg0, int which) {
						Log.d(TAG,"product to added at position:"+which);
						insertNewProductIntoDatabase2(product,listOfJobs.get(which).getJobId());
						addProductToJob(product, listOfJobs.get(which).getJobId());
						saveCommentInBackground(comment, listOfJobs.get(which).getJobId(),product.getProductId());
						addToFoundBarcodeList(ScanStatus.NEW, barcodeValue);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								applyLanguage();
							}
						});

					}
				});
				runnable=new Runnable() {

					@Override
					public void run() {
						builder.create().show();
					}
				};
			}
			runOnUiThread(runnable);

		}else {
			Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));

		}

	}
	
	/**
	 * Returns true when the product is blocked: it has no status reason while the module_block_key
	 * extra is set, or for PLACE its product-group place is locked, or for JOB the intent's place
	 * or the job is locked. Any other reason gives false.
	 */
	public boolean canAccessProduct(Product2 product) {

		if( product.getStatusReason()==null && getIntent().getBooleanExtra("module_block_key", false)) {
			return false;
		}

		if(product.getStatusReason() ==SendItemType.PLACE) {
			DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
			Place place=dbHelper.getPlace2(product.getProductGroup());
			return place.isLocked();
		}else if(product.getStatusReason() == SendItemType.JOB) {
			// Here we will return true if place or job is locked
			DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
			Job job=dbHelper.getCheckOffItem(getIntent().getStringExtra("PlaceID"),product.getProductGroup());
			DatabaseHelper dbHelper1=DatabaseHelper.getInstance(getApplicationContext());
			if(dbHelper1.getPlace2(getIntent().getStringExtra("PlaceID")).isLocked()) {
				return true;

			}else {
				return job.isLocked();
			}
		}

		return false;
	}
	
	/**
	 * The first job product whose name equals the trimmed value decides through canAccessProduct;
	 * false when none matches, which includes every case where jobs is null.
	 */
	private boolean isProductBlocked(String productId) {
		boolean returnVal=false;
		List<Product2> allProducts = getAllProducts();
		if(allProducts!=null && !allProducts.isEmpty()) {
			for(Product2 p:allProducts) {
				if(p.getProductName().equals(productId.trim())) {
					return canAccessProduct(p);
				}
			}
		}
		
		return returnVal;
	}

	private boolean isJobBlocked(String entityId) {
		DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
		// Loads the job by the PlaceID extra and the given id and returns its lock flag.
		Job job=dbHelper.getCheckOffItem(getIntent().getStringExtra("PlaceID"),entityId);
		return job.isLocked();
	}

	/**
	 * Promotes the first MANUAL_CHECK_OFF product of this name in each job to SCANNED and persists
	 * it under that job. Returns false when any was promoted and true otherwise, including when
	 * there are no jobs. The flag becomes hasPicture.
	 */
	private boolean markManualCheckOffAsScanned(String scannedProductName,boolean flag) {
		boolean status=true;
		if(jobs!=null && !jobs.isEmpty()) {
			for(Job job:jobs) {
				// indexOf relies on Job equality to give this job's own position.
				int position=jobs.indexOf(job);
				if(position!=-1) {
					List<Product2> items=job.getItems();
					String jobUniqueId=jobs.get(position).getJobId();
					if(items!=null && !items.isEmpty()) {
						for(Product2 product:items) {
							if(product.getProductName().equals(scannedProductName) ) {
								if(product.getScanStatus()==ScanStatus.MANUAL_CHECK_OFF) {
									product.setScanStatus(ScanStatus.SCANNED);
									product.setHasPicture(flag);
									product.setItemStatus(ItemFilter.UPDATE.toString());
									insertNewProductIntoDatabase2(product,jobUniqueId);
									status=false;
									break;
								}
							}
						}
					}

				}

			}


		}

		return status;
	}

	/**
	 * Does nothing for a null reason. Otherwise, on a new thread, stores it as a priority 2
	 * COMMENT INSERT with entityParentId in the product slot and entityId as the file name;
	 * callers pass the product id and the job id for these.
	 */
	private void saveCommentInBackground(final String barcodeReason,final String entityId,final String entityParentId) {
		if(barcodeReason!=null) {
			Thread thread = new Thread() {
				public void run() {
					DatabaseHelper dbHelper=DatabaseHelper.getInstance(getApplicationContext());
					List<NamedItem> list = new ArrayList<>();
					NamedItem item = new NamedItem();
					item.setPriority(2);
					item.setName(barcodeReason);
					ChangeType changeType = ChangeType.INSERT;
					item.setDrop(changeType);
					list.add(item);
					String commentSendInfoFileName=entityId;

					dbHelper.insertSendExtraInfo(list, entityParentId, SendItemType.COMMENT.toString(), commentSendInfoFileName );


					super.run();
				};

			};
			thread.start();
		}

	}
}
