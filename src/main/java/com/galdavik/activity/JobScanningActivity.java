/*
 * Drives barcode scanning for the jobs of one place. Each camera decode, key-scanner read or
 * manual entry is matched against the products of every job, and either marks a listed product
 * scanned (possibly through a two-step product-then-tray scan) or turns an unknown barcode into a
 * new product for a job. Camera decodes and manual entries first pass block and tray checks. The
 * jobs list and the place-level products list arrive as intent extras in onCreate and are changed
 * in place. partialScanProductId and flashMode carry a pending tray step across calls, and
 * scannedBarcodes counts repeats of unmatched barcodes. Unknown barcodes are handled on a worker
 * thread in performActionOnScannedBarcode3, which may open a popup or comment screen whose result
 * returns to onActivityResult with request code 1; back press hands both lists and the found
 * barcodes to the found list screen.
 */
package com.galdavik.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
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
import com.galdavik.enums.TaskStatus;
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
import java.util.Iterator;
import java.util.List;

public class JobScanningActivity extends ScanningActivity
{
    /**
     * Log tag for most log lines here; the tray and reset debug lines pass the same text as a
     * literal instead.
     */
    private final String tag7 = "JobScanningActivity";

    /**
     * Jobs of the current place, read from the LIST_OF_JOBS extra in onCreate. getAllProducts
     * replaces a null value with a one-job placeholder. The job item lists are what every lookup
     * in this class walks, and new products are appended to them.
     */
    private List<Job> jobs;

    /**
     * Each unmatched barcode whose name is also in the place-level products list is appended here.
     * Collections.frequency over it separates a first sighting (count 1, hasBarcode true) from a
     * repeat (count above 1, isSameProductAllowed true). It is created once in onCreate and never
     * cleared, so counts last for the life of the activity.
     */
    private List<String> scannedBarcodes;

    /**
     * Product id of the product whose own barcode has been scanned while its tray barcode is still
     * awaited. It is set when a product enters PARTIAL_SCAN, cleared when a scan completes, and
     * may be cleared by resetViews when it reverts that product; a new partial scan of a different
     * product first reverts the old one to NOT_SCANNED.
     */
    private String partialScanProductId;
    /**
     * Obtained from IndefiniteToast in onCreate. onBarcodeScanned is given the tray prompt text,
     * and onScanStarted is called when a scan completes, fails tray validation, or the screen
     * pauses or closes.
     */
    private ScanListener messagePlayer;
    /**
     * Created once in onCreate and reused through setText. The isToastShown checks keep a
     * message from being shown again while it is still visible.
     */
    private Toast toast;

    /**
     * Helper fetched once in onCreate. The worker thread in performActionOnScannedBarcode3,
     * openProductComment and saveCommentToDatabase use it, while several other methods fetch the
     * instance again through getInstance.
     */
    private DatabaseHelper database;

    /**
     * Builds a new flat list of the products of all jobs on every call. The list itself is new,
     * but the Product2 objects are the ones the jobs hold, so a status set on an entry changes the
     * job's item as well. Each job's items first pass through markDuplicateProducts, which
     * refreshes their duplicate counts as a side effect. Example: jobs with items [A, B] and [C]
     * give [A, B, C].
     */
    private List<Product2> getAllProducts()
    {
        List<Product2> products = new ArrayList<Product2>();

        // When no jobs arrived, a placeholder job with the PRODUCTS_WITH_NO_JOBS id is stored, so
        // later jobs.size() and jobs.get(0) calls find one entry. Its item list is the list this
        // call returns, which stays empty here.
        if(jobs == null)
        {
            jobs = new ArrayList<Job>();

            Job job = new Job();
            job.setJobId(TaskStatus.PRODUCTS_WITH_NO_JOBS.toString());
            job.setItems(products);
            jobs.add(job);
        }

        for (Job job : jobs)
        {
            // Jobs with null or empty item lists are skipped, so an empty result means no job
            // holds any product.
            if (job.getItems() != null && !job.getItems().isEmpty())
            {
                products.addAll(markDuplicateProducts(job.getItems()));
            }
        }

        return products;
    }

    /**
     * Creates list of non blocked jobs
     * @return List of unblocked jobs
     */
    private ArrayList<Job> getUnblockedJobs()
    {
        // Returns null rather than an empty list when jobs is null or empty. Otherwise it keeps
        // job order and drops each job for which isJobBlocked reads a locked record, so it costs
        // one database lookup per job.
        ArrayList<Job> unblockedJobs = null;

        if (jobs != null && !jobs.isEmpty())
        {
            unblockedJobs = new ArrayList<Job>();

            for (int i = 0; i < jobs.size(); i++)
            {
                if (!isJobBlocked(jobs.get(i).getJobId()))
                {
                    unblockedJobs.add(jobs.get(i));
                }
            }
        }

        return unblockedJobs;
    }

    /**
     * Method to check if Place is blocked
     * @return true if Place is blocked false otherwise
     */
    private boolean isPlaceBlocked()
    {
        // Looks up the place named by the PlaceID extra on every call instead of caching it, so a
        // lock set while this screen is open is seen by the next check.
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        Place place = databaseHelper.getPlace2(getIntent().getStringExtra("PlaceID"));

        return place.isLocked();
    }

    /**
     * Copies the product details in the product of barcode detected from the product list of all
     * jobs. Find the product with matched barcode of scanned product and copies its details to
     * scanned product.
     *
     * @param product
     *            product of scanned barcode
     * @param jobs
     *            List of all jobs in the place
     * @return Product after copying the details of product
     */
    private Product2 copyProductDetails(Product2 product, List<Job> jobs)
    {
        // In each job, the first item with the same product name supplies its duplicate counts,
        // and break leaves only that inner loop. The outer loop goes on, so when several jobs hold
        // the name, the last such job's counts win. A null jobs list returns the product
        // unchanged, and the returned object is the one passed in.
        if (jobs != null)
        {
            for (Job job : jobs)
            {
                if (job.getItems() != null)
                {
                    for (Product2 prod : job.getItems())
                    {
                        if (prod.getProductName().equals(product.getProductName()))
                        {
                            product.setScannedDuplicateCount(prod.getScannedDuplicateCount());
                            product.setDuplicateCount(prod.getDuplicateCount());
                            break;
                        }
                    }
                }
            }
        }
        return product;
    }

    // This method is used to update the Product Status to Scanned
    private String updateProductStatusToScanned(String barcode, boolean pictureTaken)
    {
        Log.i(tag7, "updateProductsStatusToScanned()--start");
        String barcodeProductId = null;
        // The flattened list holds the jobs' own item objects, so status changes made on its
        // entries land on the job items that back the found list and the database writes.
        List<Product2> barcodeList = getAllProducts();
        if (barcodeList != null && !barcodeList.isEmpty())
        {
            for (Product2 product : barcodeList)
            {

                // Matches the trimmed barcode against each product name. For a product already in
                // PARTIAL_SCAN it also compares the untrimmed barcode with that product's tray
                // barcode (getScanBarcode). Both status branches below end with break, so at most
                // one product changes; a name match in SCANNED or in NEW status falls through, and
                // the loop goes on to later products.
                if (product.getProductName().equals(barcode.trim())
                        || (product.getScanStatus() == ScanStatus.PARTIAL_SCAN && product
                        .getScanBarcode().equals(barcode)))
                {
                    // The first branch takes products that are not done yet (any status other than
                    // NEW, MANUAL_CHECK_OFF and SCANNED, which includes PARTIAL_SCAN), and
                    // manually checked off products that carry a non-empty tray barcode. Only
                    // these may start or finish the tray step.
                    Log.d(tag7, "Scan Status is " + product.getScanStatus());

                    // product is in another status, or is manually checked off and has a tray id

                    if ((product.getScanStatus() != ScanStatus.NEW
                            && product.getScanStatus() != ScanStatus.MANUAL_CHECK_OFF && product.getScanStatus() != ScanStatus.SCANNED)
                            || (product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF
                            && product.getScanBarcode() != null && product.getScanBarcode().trim().length() > 0))
                    {
                        // The job is resolved before the status changes, because
                        // getJobIdForProduct skips items already SCANNED; resolved afterwards, it
                        // could return another job holding the same name, or null.
                        String jobId = getJobIdForProduct(product);

                        // A different product still waiting for its tray is reverted to
                        // NOT_SCANNED, both in the place-level products list and in the flattened
                        // job list. The lookup builds a Product2 carrying only that id as the key
                        // for indexOf, and the pending id is cleared only when the job-list copy
                        // was reverted.
                        if (partialScanProductId != null)
                        {
                            // If another product is still in partial scan
                            // status, it is reset to not scanned.

                            Product2 partialProduct = new Product2();
                            partialProduct.setProductId(partialScanProductId);
                            int index = products.indexOf(partialProduct);
                            if (index != -1
                                    && !products.get(index).getProductId()
                                    .equals(product.getProductId())
                                    && products.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN)
                            {
                                products.get(index).setScanStatus(
                                        ScanStatus.NOT_SCANNED);
                            }
                            index = barcodeList.indexOf(partialProduct);
                            if (index != -1 && !barcodeList.get(index).getProductId().equals(product.getProductId()) && barcodeList.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN)
                            {
                                barcodeList.get(index).setScanStatus(ScanStatus.NOT_SCANNED);
                                partialScanProductId = null;
                            }
                        }

                        // Records which state to copy into the place-level products list below; it
                        // stays SCANNED unless the tray step starts.
                        ScanStatus status = ScanStatus.SCANNED;
                        barcodeProductId = product.getProductId();
                        // A product with a tray barcode that is not yet in PARTIAL_SCAN starts the
                        // two-step flow: it becomes PARTIAL_SCAN, its id is remembered, the tray
                        // prompt is shown, and nothing is written to the database. A PARTIAL_SCAN
                        // product reaching here was matched by its tray barcode, so it completes.
                        // Example: scanning product P1 with tray T9 puts P1 in PARTIAL_SCAN;
                        // scanning T9 next matches the tray test and completes P1 as SCANNED,
                        // stored through insertNewProductIntoDatabase2.
                        if (product.getScanStatus() != ScanStatus.PARTIAL_SCAN && product.getScanBarcode() != null && product.getScanBarcode().length() > 0)
                        {
                            product.setScanStatus(ScanStatus.PARTIAL_SCAN);
                            product.setHasPicture(pictureTaken);
                            partialScanProductId = product.getProductId();
                            status = ScanStatus.PARTIAL_SCAN;

                            // the tray of the product has to be scanned next

                            flashMode = getString(R.string.scan_tray_message);
                            // flashMode keeps the filled prompt after this call. onActivityResult
                            // shows it again when the manual barcode popup closes without a
                            // result, and resetViews empties it.
                            flashMode = flashMode.replace("[[PRODUCTNAME]]",
                                    product.getProductName());
                            flashMode = flashMode.replace("[[TRAYID]]",
                                    product.getScanBarcode());
                            // The prompt is copied into a final local, so the UI-thread runnable
                            // shows this text even if flashMode changes before it runs.
                            final String trayPrompt = flashMode;
                            runOnUiThread(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    messagePlayer.onBarcodeScanned(trayPrompt);
                                }
                            });
                        }
                        else
                        {
                            // Update the scanned status to database

                            product.setScanStatus(ScanStatus.SCANNED);
                            product.setHasPicture(pictureTaken);
                            product.setItemStatus(ItemFilter.UPDATE.toString());
                            barcodeProductId = product.getProductId();
                            insertNewProductIntoDatabase2(product, jobId);
                            flashMode = "";
                            partialScanProductId = null;
                            messagePlayer.onScanStarted();
                        }

                        // set the status to Scanned or Partial scanned in the
                        // global list of job screen if product contains in
                        // place
                        if (products.contains(product))
                        {
                            // The place-level products list is updated apart from the job lists;
                            // the entry it finds gets PARTIAL_SCAN or SCANNED, whichever the
                            // branch above chose, along with the picture flag.
                            int index = products.indexOf(product);
                            if (index != -1)
                            {
                                products.get(index).setScanStatus(status);
                                products.get(index).setHasPicture(pictureTaken);
                            }
                        }
                        break;
                    }
                    // set Manual check Off Products as "Scanned"
                    else if (product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
                    {
                        // Manually checked off products without a tray barcode skip the tray step
                        // and complete at once, written to the database under the first job that
                        // holds an unscanned item of that name.
                        String jobId = getJobIdForProduct(product);
                        product.setScanStatus(ScanStatus.SCANNED);
                        product.setHasPicture(pictureTaken);
                        product.setItemStatus(ItemFilter.UPDATE.toString());
                        barcodeProductId = product.getProductId();
                        insertNewProductIntoDatabase2(product, jobId);
                        partialScanProductId = null;
                        messagePlayer.onScanStarted();
                        flashMode = "";

                        if (products.contains(product))
                        {
                            int index = products.indexOf(product);
                            if (index != -1)
                            {
                                products.get(index).setScanStatus(ScanStatus.SCANNED);
                                products.get(index).setHasPicture(pictureTaken);
                            }
                        }
                        break;
                    }
                }
            }
        }
        else
        {
            Log.d(tag7, "updateProductsStatusToScanned()-- product list is null!");
        }
        Log.i(tag7, "updateProductsStatusToScanned()--end");
        // returns the product id of the product matched by the barcode, or null
        return barcodeProductId;
    }

    /**
     * Method to add new Product to Job selected
     * @param product new scanned product
     * @param mjob job to add the product to
     */
    private void addProductToJob(Product2 product, Job mjob)
    {
        // Creates the item list on first use, then appends without a duplicate check, so calling
        // it twice adds the product twice.
        if(mjob.getItems() == null)
        {
            mjob.setItems(new ArrayList<Product2>());
        }

        mjob.getItems().add(product);
    }

    /**
     * Builds and displays the Job selection Dialog
     * @param product New Scanned Product
     * @param comment comment to save for the product
     * @param barcode new Scanned barcode
     * @param reason Reason entered in comment box
     */
    private void showJobSelectionDialog(final Product2 product, final String comment, final String barcode, final String reason)
    {
        // Shows the block message toast and no dialog when the place is locked or no job is
        // unlocked. The list shows vehicle ids; the tapped index maps back into unblockedJobs
        // because jobNames was filled in the same order.
        if(!isPlaceBlocked())
        {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            final ArrayList<Job> unblockedJobs = getUnblockedJobs();

            if(unblockedJobs.size() == 0){
                Utility.showShortToast(
                        getApplicationContext(),
                        getString(R.string.Block_module_message));
                return;
            }

            String[] jobNames = new String[unblockedJobs.size()];

            for (int i = 0; i < unblockedJobs.size(); i++)
            {
                jobNames[i] = unblockedJobs.get(i).getVehicleId();
            }

            builder.setItems(jobNames, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // On a pick, the product is stored under that job, appended to its items, and
                    // its comment saved on a worker thread. The place-level list is then updated
                    // and the barcode recorded as NEW. A non-blank reason is saved as a separate
                    // COMMENT record through saveCommentToDatabase on the click thread.
                    Log.d(tag7, "product to added at position:" + which);
                    String jobId = unblockedJobs.get(which).getJobId();
                    insertNewProductIntoDatabase2(product, jobId);
                    addProductToJob(product, unblockedJobs.get(which));
                    saveCommentAsync(comment, jobId, product.getProductId());
                    addProductToJobList(product, jobId);
                    addToFoundBarcodeList(ScanStatus.NEW, barcode);
                    if (!Utility.isBlank(reason))
                    {
                        saveCommentToDatabase(reason, jobId, product.getProductId());
                    }
                }
            });
            // The dialog is created and shown on the UI thread, since this method can be reached
            // from the worker in performActionOnScannedBarcode3. The preview restarts one second
            // later, whatever the user picks.
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    Dialog dialog = builder.create();
                    dialog.show();
                    restartPreviewDelayed(1000L);
                }
            });
        }else{
            Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
        }
    }

    /**
     * Creates a product for an unlisted or over-limit barcode and places it in a job.
     * setCancelled(true) keeps it out of the name tally that sets duplicateCount in
     * markDuplicateProducts, and copyProductDetails gives it the counts of an existing item with
     * the same name. A non-null comment marks it as having a picture.
     */
    private void handleNewScannedProduct(String barcode, String comment)
    {
        Product2 product = makeNewProduct2(barcode);
        product.setCancelled(true);

        product = copyProductDetails(product, jobs);
        if (comment != null)
        {
            product.setHasPicture(true);
        }

        // With more than one job, each job whose items already contain this product receives it;
        // only when none does is the user asked to choose a job through showJobSelectionDialog.
        if (jobs.size() > 1) // if we have multiple jobs then we will show a pop
            // to select
        {

            Log.d(tag7, "Size of jobList>1 so showing list of jobs");

            if (jobs != null)
            {
                boolean unblocked = false;
                for(Job job : jobs){
                    if(job.getItems() != null && job.getItems().contains(product))
                    {
                        // product already belongs to this job

                        insertNewProductIntoDatabase2(product, job.getJobId());
                        addProductToJob(product, job);
                        saveCommentAsync(comment, job.getJobId(), product.getProductId());
                        addProductToJobList(product, job.getJobId());
                        addToFoundBarcodeList(ScanStatus.NEW, barcode);
                        unblocked = true;
                    }
                }

                if(!unblocked)
                {
                    showJobSelectionDialog(product, comment, barcode, null);
                }
            }

        }
        else
        {
            Log.d(tag7, "Size of jobList is 1 so adding product to job.");

            // The single-job path checks both the place lock and the job lock itself, because it
            // does not go through showJobSelectionDialog, where those checks are made for the
            // multi-job case.
            if(!isPlaceBlocked() && !isJobBlocked(jobs.get(0).getJobId())){
                insertNewProductIntoDatabase2(product, jobs.get(0).getJobId());
                addProductToJob(product, jobs.get(0));
                saveCommentAsync(comment, jobs.get(0).getJobId(), product.getProductId());
                addProductToJobList(product, jobs.get(0).getJobId());
                addToFoundBarcodeList(ScanStatus.NEW, barcode);
            }else{
                Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
            }
        }
    }

    /**
     * Adds the comment in DB and barcode to found barcodeList
     *
     * @param barcode manually entered barcode
     * @param comment comment entered for the barcode
     */
    private void performActionOnManualBarcode(final String barcode, final String comment, Boolean hasBarcode, Boolean isSameProductAllowed, String barcodeOwnersJobId)
    {
        Log.i(tag7, "performActionOnManualBarcode method starts");
        // barcodeOwnersJobId holds the product id returned by updateProductStatusToScanned. Null
        // means the manual barcode matched no listed product, so it is handled as a new product,
        // with newProduct true.
        if (barcodeOwnersJobId == null)
        {
            performActionOnScannedBarcode3(true, false, barcode, comment, isSameProductAllowed, hasBarcode);
        }
        else
        {
            // A matched manual barcode is recorded as SCANNED. The worker still runs with
            // newProduct false, so it waits two seconds and then only restarts the preview; the
            // comment is then saved against that product id under the job found by name.
            addToFoundBarcodeList(ScanStatus.SCANNED, barcode);
            performActionOnScannedBarcode3(false, false, barcode, comment, isSameProductAllowed, hasBarcode);
            String jobId = null;
            Product2 product;
            List<Product2> barcodeList = getAllProducts();

            if (barcodeList != null && !barcodeList.isEmpty())
            {
                Iterator<Product2> barcodeListIterator = barcodeList.iterator();

                while (barcodeListIterator.hasNext())
                {
                    product = barcodeListIterator.next();

                    // Every match has the same name, and findJobIdForProduct returns the first job
                    // holding that name, so jobId ends as that job, or stays null when nothing
                    // matches.
                    if (product.getProductName().equals(barcode.trim()))
                    {
                        jobId = findJobIdForProduct(product);

                    }
                }
            }

            product = new Product2();
            product.setProductId(barcodeOwnersJobId);
            saveCommentAsync(comment, jobId, barcodeOwnersJobId);
        }

        Log.i(tag7, "performActionOnManualBarcode method ends");

    }

    /**
     * Handles a barcode on a background thread: opens the comment or new
     * barcode screen or adds the product to a job, then restarts the preview.
     */
    private void performActionOnScannedBarcode3(final boolean newProduct, final boolean pidion, final String barcode, final String comment, final boolean isSameProductAllowed, final boolean hasBarcode)
    {

        new Thread()
        {
            @Override
            public void run()
            {
                // Photo settings come from the job named by the jobsId extra when it is set, and
                // from the place otherwise. isFourthMode(3) on that setting turns on photo
                // validation, which sends new barcodes to the comment screen instead of adding
                // them directly.
                String jobId = getIntent().getStringExtra("jobsId");
                String placeId = getIntent().getStringExtra("PlaceID");
                Configuration205 imgCaptureSource = null;
                String parentId = "";
                boolean isPhotoValidationEnabled = false;
                if (Utility.isBlank(jobId))
                {
                    Place place = database.getPlace2(getIntent()
                            .getStringExtra("PlaceID"));
                    imgCaptureSource = place.getPhotoSource();
                    parentId = place.getPlaceId();
                }
                else
                {
                    Job job = database.getCheckOffItem(placeId, jobId);
                    imgCaptureSource = job.getCategory();
                    parentId = job.getJobId();
                }

                if (imgCaptureSource != null && imgCaptureSource.isFourthMode(3))
                {
                    isPhotoValidationEnabled = true;
                }
                // Camera scans wait two seconds before acting, while key-scanner (pidion) scans go
                // on at once. An interrupt during the wait is logged and handling continues.
                try
                {
                    // Let the loading show for 2 seconds to the user
                    if (!pidion)
                    {
                        Thread.sleep(2000);
                    }

                }
                catch (InterruptedException e1)
                {
                    Log.e(tag7, Log.getStackTraceString(e1));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, tag7,
                            "performActionOnScannedBarcode(final boolean isNewProduct,                                             final boolean isPidion,                                             final String barcode,                                             final String reason,                                             final boolean oneTimePopUp,                                             final boolean showComment)",
                            e1.getMessage());
                }

                // A repeated unknown barcode (isSameProductAllowed) whose product is not flagged
                // as already scanned is added straight to a job, or sent to the comment screen
                // when photos are validated. isProductAlreadyScanned is true only for a listed
                // product whose sameProductAllowed flag is set, which markProductAsUpdated does
                // after a cancelled popup.
                if (newProduct && isSameProductAllowed && !isProductAlreadyScanned(barcode))
                {
                    if (isPhotoValidationEnabled)
                    {
                        openProductComment(comment, barcode);
                    }
                    else
                    {
                        addNewProductToJob(barcode);
                    }

                }
                else
                {

                    // For other new barcodes the order is: a flagged product gets the
                    // already-scanned toast; a name over its duplicate limit gets the comment
                    // screen or handleNewScannedProduct; anything else opens NewBarcodePopUp or
                    // ProductCommentActivity with request code 1, whose result onActivityResult
                    // handles.
                    if (newProduct)
                    {

                        if (isProductAlreadyScanned(barcode))
                        {

                            // The toast and resetViews run on the UI thread, since this code is on
                            // the worker thread.
                            runOnUiThread(new Runnable()
                            {

                                @Override
                                public void run()
                                {
                                    Toast.makeText(
                                            getApplicationContext(),
                                            getString(R.string.barcodeAlreadyScanned),
                                            Toast.LENGTH_SHORT).show();
                                    resetViews();
                                }
                            });
                        }
                        else if (isProductOverLimit(barcode))
                        {

                            // Now its time to show the comment pop up
                            if (isPhotoValidationEnabled)
                            {
                                openProductComment(comment, barcode);

                            }
                            else
                            {
                                handleNewScannedProduct(barcode, comment);
                            }

                        }
                        else
                        {

                            // scanBuffer holds the barcode passed to the popup. For key-scanner
                            // input a trailing newline is dropped: "ABC\n" has length 4, so
                            // substring(0, 3) gives "ABC".
                            scanBuffer = "";

                            Intent intent = new Intent(getApplicationContext(), NewBarcodePopUp.class);

                            // hasBarcode is true only on the first unmatched scan of a name that
                            // is present in the place-level products list.
                            intent.putExtra("MAX_LIMIT_CROSSED", hasBarcode);

                            if (barcode != null)
                            {
                                scanBuffer = barcode;

                                resetViews();
                                // In case of pidion we need to remove \n char
                                if (pidion && barcode.endsWith("\n"))
                                {
                                    scanBuffer = barcode.substring(0, barcode.length() - 1);
                                }

                                intent.putExtra("NEW_BARCODE", scanBuffer);
                                intent.putExtra("BarcodeReason", comment);
                            }
                            else
                            {
                                intent.putExtra("NEW_BARCODE", barcode);
                            }

                            // NewBarcodePopUp is used when hasBarcode is set or photo validation
                            // is off, and gets the place id as its parent. Otherwise
                            // ProductCommentActivity opens with FROM_JOB_SCANNING, which
                            // onActivityResult uses to build the product from the returned barcode
                            // rather than through handleNewScannedProduct.
                            if (hasBarcode || !isPhotoValidationEnabled)
                            {
                                intent.putExtra("entityParentID", placeId);
                                intent.putExtra("PlaceID", placeId);
                                intent.putExtra("NEW_PRODUCT_COMMENT", true);
                                intent.putExtra("Token", 3);
                                intent.putExtra("IS_205_CONFIG", isPhotoValidationEnabled);

                                startActivityForResult(intent, 1);
                            }
                            else
                            {
                                Intent intent1 = new Intent(getApplicationContext(), ProductCommentActivity.class);
                                intent1.putExtra("BarcodeReason", comment);
                                intent1.putExtra("NEW_BARCODE", barcode);
                                intent1.putExtra("entityParentID", placeId);
                                intent1.putExtra("PlaceID", placeId);
                                intent1.putExtra("FROM_JOB_SCANNING", true);
                                intent1.putExtra("Token", 3);

                                startActivityForResult(intent1, 1);
                            }
                        }

                        // Each newProduct path ends by restarting the preview one second later,
                        // posted to the UI thread because this runs on the worker.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                restartPreviewDelayed(1000L);
                            }
                        });

                    }
                    else if (!pidion)
                    {
                        // A matched camera scan only restarts the preview here; a matched
                        // key-scanner scan does nothing more in this thread.
                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                restartPreviewDelayed(1000L);
                            }
                        });
                    }

                }

            }

        }.start();

    }

    /**
     * Returns the first job, in list order, that holds an item with the same product name whose
     * status is not SCANNED. Items are compared by name only. Example: J1 holds A as SCANNED and
     * J2 holds A as NOT_SCANNED, so J2 is returned. Null when no such item exists.
     */
    private String getJobIdForProduct(Product2 product)
    {
        if (jobs != null && !jobs.isEmpty())
        {
            for (Job job : jobs)
            {
                List<Product2> products = job.getItems();
                if (products != null && !products.isEmpty())
                {
                    for (Product2 item : products)
                    {
                        if (item.getProductName().equals(product.getProductName()))
                        {
                            if (!item.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()))
                            {
                                return job.getJobId();
                            }
                        }
                    }
                }
            }
        }
        Log.i(tag7, "Returning with Null jobID");
        return null;

    }

    /**
     * Sets duplicate counts on the given items in place and returns the same list. duplicateCount
     * is the number of non-cancelled items sharing the name; scannedDuplicateCount is the number
     * of items of that name, cancelled or not, in SCANNED, MANUAL_CHECK_OFF or NEW status. Names
     * that occur exactly once among non-cancelled items are left as they are. Example: A(SCANNED),
     * A(NOT_SCANNED) and a cancelled A(NEW) each get duplicateCount 2 and scannedDuplicateCount 2.
     */
    private List<Product2> markDuplicateProducts(List<Product2> products)
    {
        List<String> allProducts = new ArrayList<String>();
        List<Product2> nonDuplicateProducts = new ArrayList<Product2>();
        List<String> allScanStatusProducts = new ArrayList<String>();
        for (int i = 0; i < products.size(); i++)
        {
            // skip cancelled products when collecting product names
            if (!products.get(i).getCancelled())
                allProducts.add(products.get(i).getProductName());

            // Name and status are joined into one key, so a single frequency call counts the items
            // of a name in one given status.
            allScanStatusProducts.add(products.get(i).getProductName() + products.get(i).getScanStatus().toString());
        }
        for (int i = 0; i < products.size(); i++)
        {
            if (Collections.frequency(allProducts, products.get(i).getProductName()) == 1)
            { // this is to check if product is not duplicate and is not
                // canceled
                nonDuplicateProducts.add(products.get(i));
            }
            else
            {
                products.get(i).setDuplicateCount(
                        Collections.frequency(allProducts, products.get(i)
                                .getProductName()));
                int count = Collections.frequency(allScanStatusProducts,
                        products.get(i).getProductName()
                                + ScanStatus.SCANNED.toString())
                        + Collections.frequency(
                        allScanStatusProducts,
                        products.get(i).getProductName()
                                + ScanStatus.MANUAL_CHECK_OFF.toString())
                        + Collections.frequency(
                        allScanStatusProducts,
                        products.get(i).getProductName()
                                + ScanStatus.NEW.toString());
                products.get(i).setScannedDuplicateCount(count);
                if (!nonDuplicateProducts.contains(products.get(i)))
                    nonDuplicateProducts.add(products.get(i));
            }

        }
        return products;
    }

    /**
     * Starts ProductCommentActivity with request code 1, passing the barcode, the reason, the
     * place id, and as parent the job id when the jobsId extra is set, or the place id otherwise.
     * It repeats the photo-source lookup of performActionOnScannedBarcode3 to fill IS_205_CONFIG.
     */
    private void openProductComment(String comment, String barcode)
    {
        String jobId = getIntent().getStringExtra("jobsId");
        String placeId = getIntent().getStringExtra("PlaceID");
        Configuration205 imgCaptureSource = null;
        String parentId = "";
        if (Utility.isBlank(jobId))
        {
            Place place = database.getPlace2(getIntent().getStringExtra("PlaceID"));
            imgCaptureSource = place.getPhotoSource();
            parentId = place.getPlaceId();
        }
        else
        {
            Job job = database.getCheckOffItem(placeId, jobId);
            imgCaptureSource = job.getCategory();
            parentId = job.getJobId();
        }

        boolean entityWithPhotoValidation = false;
        if (imgCaptureSource != null && imgCaptureSource.isFourthMode(3))
        {
            entityWithPhotoValidation = true;
        }

        Intent intent = new Intent(getApplicationContext(),
                ProductCommentActivity.class);
        intent.putExtra("BarcodeReason", comment);
        intent.putExtra("NEW_BARCODE", barcode);
        intent.putExtra("entityParentID", parentId);
        intent.putExtra("PlaceID", placeId);
        intent.putExtra("jobsId", jobId);
        intent.putExtra("NEW_PRODUCT_COMMENT", true);
        intent.putExtra("Token", 3);
        intent.putExtra("IS_205_CONFIG",
                entityWithPhotoValidation);

        startActivityForResult(intent, 1);
    }

    /**
     * Does nothing for a null comment. Otherwise a worker thread writes one COMMENT record, with
     * priority 2 and an INSERT change type, for the product and job; the caller does not wait, so
     * the write may finish after this method returns.
     */
    private void saveCommentAsync(final String comment, final String jobId, final String productId)
    {
        if (comment != null)
            new Thread()
            {
                @Override
                public void run()
                {
                    DatabaseHelper databaseHelper = DatabaseHelper
                            .getInstance(getApplicationContext());
                    List<NamedItem> namedItems = new ArrayList<>();

                    NamedItem namedItem = new NamedItem();
                    namedItem.setPriority(2);
                    namedItem.setName(comment);
                    namedItem.setDrop(ChangeType.INSERT);
                    namedItems.add(namedItem);
                    databaseHelper.insertSendExtraInfo(
                            namedItems, productId,
                            SendItemType.COMMENT.toString(),
                            jobId);
                    super.run();
                }
            }.start();
    }

    /**
     * Returns Job Id for the corresponding product
     *
     * @param product
     *            Product whose Job Id has to be returned
     * @return jobId corresponding to the given product
     */
    private String findJobIdForProduct(Product2 product)
    {

        // Unlike getJobIdForProduct, ignores scan status and returns the first job holding any
        // item of that name, or null.
        if (jobs != null && !jobs.isEmpty())
        {
            for (Job job : jobs)
            {
                List<Product2> products = job.getItems();
                if (products != null && !products.isEmpty())
                {
                    for (Product2 item : products)
                    {
                        if (item.getProductName().equals(product.getProductName()))
                        {
                            return job.getJobId();
                        }
                    }
                }
            }
        }
        Log.i(tag7, "Returning with Null jobID");
        return null;
    }

    /**
     * @param product
     *            product to be added to the place side list, or to the list of
     *            its job if the place side list already contains it
     * @param jobId
     *            Job Id of the Product
     */
    private void addProductToJobList(Product2 product, String jobId)
    {
        // Returns at once when jobs is null or empty, and otherwise creates the place-level list
        // when it is null. The job is found with a Job carrying only jobId as the indexOf key; an
        // unknown id is logged and ignored, and the product is never added to the same job list
        // twice.
        if (jobs != null && !jobs.isEmpty())
        {
            Job job = new Job();
            job.setJobId(jobId);

            if (products == null)
            {
                products = new ArrayList<Product2>();
            }

            int index;

            if (!products.contains(product))
            {
                products.add(product);
                return;
            }

            if ((index = jobs.indexOf(job)) == -1)
            {
                Log.d(tag7, "Job List does not contain any job with Id:" + jobId);
                return;
            }
            if (jobs.get(index).getItems() == null)
            {
                List<Product2> jobProducts = new ArrayList<Product2>();
                jobs.get(index).setItems(jobProducts);
            }
            if (!jobs.get(index).getItems().contains(product))
            {
                jobs.get(index).getItems().add(product);
            }

        }

    }

    /**
     * Writes the reason as a COMMENT record with priority 1 on the calling thread. The change type
     * is UPDATE when a COMMENT record already exists for that product and job, and INSERT
     * otherwise.
     */
    private void saveCommentToDatabase(String reason, String jobId, String productId)
    {
        Product2 product = new Product2();
        product.setProductCode(reason);
        product.setProductId(getIntent().getStringExtra("product_id"));

        List<NamedItem> namedItems = new ArrayList<>();

        NamedItem namedItem = new NamedItem();
        namedItem.setPriority(1);
        namedItem.setName(reason);

        List<NamedItem> sentNamedItems = database.getSendExtraInfo(SendItemType.COMMENT.toString(), productId, jobId);

        if (sentNamedItems != null && !sentNamedItems.isEmpty())
        {
            namedItem.setDrop(ChangeType.UPDATE);
        }
        else
        {
            namedItem.setDrop(ChangeType.INSERT);
        }
        namedItems.add(namedItem);

        database.insertSendExtraInfo(namedItems, productId, SendItemType.COMMENT.toString(), jobId);

    }

    /**
     * Flags the product so isProductAlreadyScanned treats later scans of its name as already
     * scanned, marks it UPDATE, and passes it to addProductToPlace with the first job, in list
     * order, holding an item of the same name. tempIndex only carries the exit out of both loops,
     * so addProductToPlace runs at most once.
     */
    private void markProductAsUpdated(Product2 product)
    {
        product.setSameProductAllowed(true);
        product.setItemStatus("UPDATE");
        int tempIndex = 0;

        if (jobs != null)
        {
            for (Job job : jobs)
            {
                if (job.getItems() != null)
                {
                    for (Product2 barcodeProduct : job.getItems())
                    {

                        if (barcodeProduct.getProductName().equals(product.getProductName()))
                        {

                            addProductToPlace(product, job.getJobId());
                            tempIndex = 1;
                            if (tempIndex == 1)
                            {
                                break;
                            }
                        }
                    }
                }

                if (tempIndex == 1)
                {
                    break;
                }
            }
        }
    }

    /**
     * Validate the Tray Id if matches then check for product id. If matches then validation success else fail.
     * if fail then show an error message
     *
     * @return true if validation is success false otherwise
     */
    private boolean validateTrayScan(String scannedProductName)
    {
        // Only products whose tray barcode equals the scan take part, and a scan matching no tray
        // passes. If matching trays exist but none is in PARTIAL_SCAN, a tray product still
        // NOT_SCANNED or MANUAL_CHECK_OFF gives the scan-product-first message, and one already
        // SCANNED gives the already-scanned message. Both cases reset views, restart the preview
        // after half a second and return false. Example: tray T1 of product P scanned while P is
        // NOT_SCANNED fails with scanProductFirst.
        ArrayList<Product2> listOfProductsWhichAreHavingTrayId = showCameraErrorDialog();
        Log.d("JobScanningActivity", "listOfProductsWhichAreHavingTrayId=" + listOfProductsWhichAreHavingTrayId.toString());
        Log.d("JobScanningActivity", "scannedProductName=" + scannedProductName);
        ArrayList<Product2> trayIdProductListHavingSameName = new ArrayList<>();

        for (Product2 tempProduct : listOfProductsWhichAreHavingTrayId)
        {

            if (tempProduct.getScanBarcode().equals(scannedProductName))
            {
                trayIdProductListHavingSameName.add(tempProduct);
            }
        }

        Log.d("JobScanningActivity", "trayIdProductListHavingSameName=" + trayIdProductListHavingSameName.toString());
        if (!trayIdProductListHavingSameName.isEmpty())
        {
            boolean isPartialScanProduct = false;

            // first check whether product exist in list and whether its having partial scan status
            // or not. if yes then continue further else fail this condition.
            for (Product2 product : trayIdProductListHavingSameName)
            {

                if (product.getScanStatus() == ScanStatus.PARTIAL_SCAN)
                {
                    // yes product is in partial scan status. so continue further.
                    isPartialScanProduct = true;
                    break;
                }

            }
            if (!isPartialScanProduct)
            {
                for (Product2 product : trayIdProductListHavingSameName)
                {
                    if (product.getScanStatus() == ScanStatus.NOT_SCANNED || product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
                    {
                        messagePlayer.onScanStarted();
                        resetViews();
                        if (!isToastShown(toast))
                        {
                            toast.setText(getString(R.string.scanProductFirst));
                            toast.show();
                        }
                        restartPreviewDelayed(500L);
                        return false;
                    }
                }
                for (Product2 product : trayIdProductListHavingSameName)
                {
                    if (product.getScanStatus() == ScanStatus.SCANNED)
                    {
                        messagePlayer.onScanStarted();
                        resetViews();
                        if (!isToastShown(toast))
                        {
                            toast.setText(getString(R.string.barcodeAlreadyScanned));
                            toast.show();
                        }
                        restartPreviewDelayed(500L);
                        return false;
                    }
                }
                return true;
            } else
                return true;

        }
        return true;
    }

    /**
     * @param scannedProductName barcode result
     * @return true : product name or order Id is already scanned
     * false : product name or order Id is not scanned yet
     */
    private boolean isProductAlreadyScanned(String scannedProductName)
    {
        // Returns true only when a product with exactly this name has sameProductAllowed set; a
        // name match alone gives false, and so does a null jobs list.
        boolean isProductAlreadyScanned = false;
        if (jobs != null)
        {
            List<Product2> barcodeList = getAllProducts();

            if (barcodeList != null && !barcodeList.isEmpty())
            {
                for (Product2 product : barcodeList)
                {
                    if (product.getProductName().equals(scannedProductName))
                    {
                        if (product.getSameProductAllowed())
                        {
                            isProductAlreadyScanned = true;
                            break;
                        }

                    }
                }
            }
        }
        return isProductAlreadyScanned;
    }

    /**
     * Counts the products of this name in SCANNED, MANUAL_CHECK_OFF or NEW status and compares
     * that with the duplicateCount of the last product of that name found.
     */
    private boolean isProductOverLimit(String scannedProductName)
    {
        Product2 product = new Product2();
        List<Product2> filteredProducts = new ArrayList<Product2>();
        if (jobs != null)
        {
            List<Product2> barcodeList = getAllProducts();

            if (barcodeList != null && !barcodeList.isEmpty())
            {
                for (Product2 itemProducts : barcodeList)
                {
                    if (itemProducts.getProductName().equals(scannedProductName))
                    {
                        product = itemProducts;
                        filteredProducts.add(itemProducts);
                    }
                }
            }
        }
        // count the scanned product list
        int scannedProductCount = 0;
        for (Product2 product2 : filteredProducts)
        {
            if ((product2.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) || (product2.getScanStatus() == ScanStatus.SCANNED) || (product2.getScanStatus() == ScanStatus.NEW))
            {
                scannedProductCount++;
            }
        }

        // True when more items of the name are scanned, checked off or NEW than the duplicate
        // count; equal counts are not over the limit. Example: duplicateCount 2 with three such
        // items returns true, with two returns false.
        return (product.getDuplicateCount() < scannedProductCount) ? true : false;
    }

    /**
     * Places a new product like handleNewScannedProduct, but without a comment. With several jobs
     * it stops at the first job already containing the product, and in the single-job case it does
     * not call addProductToJobList. The preview restart is posted to the UI thread at the end of
     * every branch.
     */
    private void addNewProductToJob(String scannedProductName)
    {
        final Product2 product = makeNewProduct2(scannedProductName);
        product.setCancelled(true);

        // The return value can be ignored because copyProductDetails changes and returns the same
        // object.
        copyProductDetails(product, jobs);

        if (jobs.size() > 1) // if we have multiple jobs then we will show a pop
            // to select
        {
            Log.d(tag7, "Size of jobList>1 so showing list of jobs");

            if (jobs != null)
            {
                boolean unblocked = false;
                for(Job job : jobs){
                    if(job.getItems() != null && job.getItems().contains(product))
                    {
                        // product already belongs to this job

                        insertNewProductIntoDatabase2(product, job.getJobId());
                        addProductToJob(product, job);
                        saveCommentAsync(null, job.getJobId(), product.getProductId());
                        addProductToJobList(product, job.getJobId());
                        addToFoundBarcodeList(ScanStatus.NEW, scannedProductName);
                        unblocked = true;
                        break;
                    }
                }


                if(!unblocked)
                {
                    showJobSelectionDialog(product, null, scannedProductName, null);
                }
            }
        }
        else
        {
            Log.d(tag7, "Size of jobList is 1 so adding product to job.");
            // The single-job path checks both locks itself, since showJobSelectionDialog, which
            // makes those checks, is not used here.
            if(!isPlaceBlocked() && !isJobBlocked(jobs.get(0).getJobId())){
                insertNewProductIntoDatabase2(product, jobs.get(0).getJobId());
                addProductToJob(product, jobs.get(0));
                saveCommentAsync(null, jobs.get(0).getJobId(), product.getProductId());
                addToFoundBarcodeList(ScanStatus.NEW, scannedProductName);
            }else{
                showToast(getString(R.string.Block_module_message));
            }
        }

        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                restartPreviewDelayed(1000L);
            }
        });
    }

    /**
     * @param barcode barcode
     * @return Product2
     */
    private Product2 findProductByBarcode(String barcode)
    {
        // Returns the first product, in job order, whose name equals the barcode exactly with no
        // trimming, or null when jobs is null or nothing matches.
        Product2 product = null;
        if (jobs != null)
        {
            List<Product2> barcodeList = getAllProducts();
            if (barcodeList != null && !barcodeList.isEmpty())
            {
                for (Product2 product2 : barcodeList)
                {
                    if (product2.getProductName().equals(barcode))
                    {
                        return product2;
                    }
                }
            }
        }
        return product;
    }

    /**
     * Compares names with the trimmed barcode and returns isProductAllowed for the first match,
     * where true means blocked. An unknown barcode counts as not blocked, so it can go on to the
     * new-product flow.
     */
    private boolean isProductBlocked(final String barcode)
    {
        List<Product2> barcodeList = getAllProducts();
        // validation begins
        if (barcodeList != null && !barcodeList.isEmpty())
        {
            for (Product2 product : barcodeList)
            {
                if (product.getProductName().equals(barcode.trim()))
                {
                    return isProductAllowed(product);
                }
            }
        }

        return false;
    }

    /**
     * jobId must name a job stored for the current place, since the lock flag of the returned
     * record is read directly.
     */
    private boolean isJobBlocked(String jobId)
    {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        Job job = databaseHelper.getCheckOffItem(getIntent().getStringExtra("PlaceID"), jobId);

        return job.isLocked();
    }

    /**
     * Called from onCreate. A worker thread adds each SCANNED or NEW item of every job to
     * foundBarcodes as a SCANNED entry keyed by product name, skipping entries the list already
     * contains, so statuses carried in with the jobs appear in the found list.
     */
    private void stopCapture()
    {
        new Thread()
        {

            @Override
            public void run()
            {
                if (jobs != null && !jobs.isEmpty())
                {
                    for (Job job : jobs)
                    {
                        if (job.getItems() != null && !job.getItems().isEmpty())
                        {
                            for (Product2 product : job.getItems())
                            {
                                // Statuses are compared through toString, and NEW items are
                                // recorded as SCANNED entries as well.
                                if (product.getScanStatus().toString().equals(ScanStatus.SCANNED.toString()) ||
                                        product.getScanStatus().toString().equals(ScanStatus.NEW.toString()))
                                {
                                    ItemStatusBean bean = new ItemStatusBean();
                                    bean.setStatus(ScanStatus.SCANNED);
                                    bean.setReference(product.getProductName());
                                    if (!foundBarcodes.contains(bean))
                                    {
                                        foundBarcodes.add(bean);
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    Log.d(tag7, "No job is there for given Place");
                }

                super.run();
            }

        }.start();
    }

    /**
     * Filters the flattened job products to those with a non-empty tray barcode; it is called by
     * validateTrayScan and displays nothing.
     */
    private ArrayList<Product2> showCameraErrorDialog()
    {
        ArrayList<Product2> listOfProductsWhichAreHavingTrayId = new ArrayList<>();
        List<Product2> barcodeList = getAllProducts();
        if (barcodeList != null && !barcodeList.isEmpty())
        {
            for (Product2 tempProduct : barcodeList)
            {
                if (tempProduct.getScanBarcode() != null && tempProduct.getScanBarcode().length() > 0)
                {
                    listOfProductsWhichAreHavingTrayId.add(tempProduct);
                }
            }
        }

        return listOfProductsWhichAreHavingTrayId;
    }

    /**
     * used to reset views
     */
    private void resetViews()
    {
        // Clears the tray prompt and reverts the pending partial-scan product to NOT_SCANNED in
        // both the place-level list and the job lists. partialScanProductId is cleared only when
        // the job-list copy was reverted; with no product in PARTIAL_SCAN, only flashMode changes.
        flashMode = "";

        List<Product2> barcodeList = getAllProducts();
        if (barcodeList != null && !barcodeList.isEmpty())
        {
            for (Product2 tempProduct : barcodeList)
            {
                if (tempProduct.getScanStatus() == ScanStatus.PARTIAL_SCAN && partialScanProductId != null)
                {
                    Product2 partialProduct = new Product2();

                    partialProduct.setProductId(partialScanProductId);
                    int index = products.indexOf(partialProduct);

                    if (index != -1 && products.get(index).getProductId().equals(tempProduct.getProductId())
                            && products.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN)
                    {
                        products.get(index).setScanStatus(ScanStatus.NOT_SCANNED);
                    }


                    index = barcodeList.indexOf(partialProduct);
                    if (index != -1 && barcodeList.get(index).getProductId().equals(tempProduct.getProductId()) && barcodeList.get(index).getScanStatus() == ScanStatus.PARTIAL_SCAN)
                    {
                        barcodeList.get(index).setScanStatus(ScanStatus.NOT_SCANNED);

                        partialScanProductId = null;
                    }
                }
            }
            Log.d("JobScanningActivity", "productsList=" + barcodeList.toString() + "\nlistOfProducts=" + products.toString());
        }

    }

    /**
     * super.handleDecode2 runs first, and decodeResult then supplies the text. A camera decode
     * passes these checks in order: blocked product (toast, preview restart after 500 ms), tray
     * validation, already scanned or NEW in the place-level list, and pending partial scan. Only a
     * barcode past all of them is matched and, if unmatched, passed to the new-product worker.
     */
    @Override
    public void handleDecode2(com.google.zxing.Result rawResult, Bitmap barcode)
    {
        super.handleDecode2(rawResult, barcode);
        if (isProductBlocked(decodeResult.getDisplayContents().toString()))
        {
            Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
            restartPreviewDelayed(500);
            return;
        }

        if (validateTrayScan(decodeResult.getDisplayContents().toString()))
        {
            // A message still visible from an earlier scan is cancelled before this scan's outcome
            // is shown.
            if (toast != null && isToastShown(toast))
            {
                toast.cancel();
            }
            // already scanned barcode

            if (containsScannedOrNew(products, decodeResult.getDisplayContents().toString()))
            {
                // A repeat of a finished barcode stops the tray prompt if it is running, shows the
                // already-scanned text, clears any partial scan, and schedules
                // restartPreviewDelayed(500L) after two seconds.
                if (messagePlayer.isScanning())
                {
                    messagePlayer.onScanStarted();
                }
                toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
                if (!isToastShown(toast))
                {
                    toast.show();
                }
                handleDecodeInternally2(rawResult, decodeResult, barcode);
                resetViews();
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        restartPreviewDelayed(500L);
                    }
                }, 2000);
            }
            else if (containsPartialScan(products, decodeResult.getDisplayContents().toString()))
            {
                // For a barcode caught by containsPartialScan, the already-scanned toast is shown
                // only when messagePlayer.isScanning() is false and no toast is visible; the
                // preview restarts either way.
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (!messagePlayer.isScanning() && !isToastShown(toast))
                        {
                            toast.setText(getResources().getString(R.string.barcodeAlreadyScanned));
                            if (!isToastShown(toast))
                            {
                                toast.show();
                            }
                        }
                        restartPreviewDelayed(500L);
                    }
                });
                resetViews();
            }

            else
            {
                // Draw the result points
                drawResultPoints(barcode, rawResult);
                handleDecodeInternally2(rawResult, decodeResult, barcode);
                Log.d(tag7, "barcode found=" + decodeResult.getDisplayContents());

                // The returned value is a product id; null means no listed product changed state,
                // so the negative beep plays and the barcode is treated as new. Any non-null
                // value, including the start of a tray step, plays the positive beep and records
                // the barcode as SCANNED.
                boolean scanStatus = true; // scanStatus is true on none status
                // false on status is scanned
                String jobIdBarcode = updateProductStatusToScanned(decodeResult.getDisplayContents().toString(), false);
                if (jobIdBarcode == null){
                    messagePlayer.onScanStarted();
                    beepManager.playFeedback(false);
                }
                else
                {
                    scanStatus = false;
                    beepManager.playFeedback(true);
                    addToFoundBarcodeList(ScanStatus.SCANNED, decodeResult.getDisplayContents().toString());
                }
                boolean isSameProductAllowed = false;
                boolean hasBarcode = false;
                // For a new barcode whose name is in the place-level list, scannedBarcodes chooses
                // between the popup and a direct add. Example: the first scan of X makes its count
                // 1, so hasBarcode is true; the second makes it 2, so isSameProductAllowed is
                // true. A name absent from the list leaves both false.
                if (scanStatus)
                {
                    if (products != null)
                    {
                        Iterator<Product2> productIterator = products.iterator();
                        while (productIterator.hasNext())
                        {
                            Product2 product = productIterator.next();
                            if (product.getProductName().equals(decodeResult.getDisplayContents().toString()))
                            {
                                scannedBarcodes.add(decodeResult.getDisplayContents().toString());
                                if (Collections.frequency(scannedBarcodes, decodeResult.getDisplayContents().toString()) == 1)
                                {
                                    isSameProductAllowed = false;
                                    hasBarcode = true;
                                    break;
                                }
                                else if (Collections.frequency(scannedBarcodes, decodeResult.getDisplayContents().toString()) > 1)
                                {
                                    isSameProductAllowed = true;
                                    hasBarcode = false;
                                    break;
                                }
                            }
                        }
                    }
                }
                performActionOnScannedBarcode3(scanStatus,
                        false, decodeResult.getDisplayContents().toString(),
                        null,
                        isSameProductAllowed, hasBarcode);
            }

        }

    }

    /**
     * @return true if the place or job the product belongs to is blocked
     */
    public boolean isProductAllowed(Product2 product)
    {
        // Checks the place whose id is the product group for a PLACE reason, and both the current
        // place and the job whose id is the product group for a JOB reason. A null reason, or any
        // other reason, returns false.
        boolean isProductBlocked = false;

        // A product with no status reason returns false here when module_block_key is set, and
        // reaches false below otherwise.
        if(product.getStatusReason() == null && getIntent().getBooleanExtra("module_block_key", false)){
            return false;
        }

        if (product.getStatusReason() == SendItemType.PLACE)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            Place place = databaseHelper.getPlace2(product.getProductGroup());

            isProductBlocked = place.isLocked();

        }
        else if (product.getStatusReason() == SendItemType.JOB)
        {
            DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
            Job job = databaseHelper.getCheckOffItem(getIntent().getStringExtra("PlaceID"), product.getProductGroup());

            //check if the place is blocked or the job is blocked
            DatabaseHelper helper = DatabaseHelper.getInstance(getApplicationContext());
            Place place = helper.getPlace2(getIntent().getStringExtra("PlaceID"));

            // A JOB reason counts as blocked when either its job or the current place is locked.
            isProductBlocked = place.isLocked() || job.isLocked();

        }

        return isProductBlocked;
    }

    /**
     * Handles key-scanner input: the raw text is first looked up through findValueInList against
     * the place-level list. The matching then follows handleDecode2 without the block, tray and
     * partial-scan checks, and the worker starts with pidion true, so it skips the two-second
     * wait.
     */
    @Override
    public void handlePidionScan2(String pidionScanBarcode)
    {
        String barcode;

        barcode = findValueInList(products,
                pidionScanBarcode);

        super.handlePidionScan2(barcode);
        if (containsScannedOrNew(products, barcode))
        {
            // already scanned barcode; this runs on the timer thread, so the toast goes to the UI thread
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.barcodeAlreadyScanned), Toast.LENGTH_SHORT).show();
                }
            });
        }
        else
        {

            boolean scanStatus = true; // scanStatus is true on none status
            // false on status is scanned
            Log.d(tag7, "barcode found=" + barcode);
            String jobIdBarcode = updateProductStatusToScanned(barcode, false);
            if (jobIdBarcode == null)
            {
                beepManager.playFeedback(false);
            }
            else
            {
                scanStatus = false;
                beepManager.playFeedback(true);
                addToFoundBarcodeList(ScanStatus.SCANNED, barcode);
            }
            boolean isSameProductAllowed = false;
            boolean hasBarcode = false;
            if (scanStatus)
            {
                if (products != null)
                {
                    for (Product2 product : products)
                    {
                        if (product.getProductName().equals(barcode))
                        {
                            scannedBarcodes.add(barcode);
                            if (Collections.frequency(scannedBarcodes, barcode) == 1)
                            {
                                isSameProductAllowed = false;
                                hasBarcode = true;
                                break;
                            }
                            else if (Collections.frequency(scannedBarcodes, barcode) > 1)
                            {
                                isSameProductAllowed = true;
                                hasBarcode = false;
                                break;
                            }
                        }
                    }
                }
            }
            performActionOnScannedBarcode3(scanStatus, true, barcode, null,
                    isSameProductAllowed, hasBarcode);
        }

        // The pidion timers are removed on the UI thread after every key-scanner read, matched or
        // not.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                removePidionTimers2();

            }
        });
    }

    /**
     * Request code 1 carries results from NewBarcodePopUp or ProductCommentActivity started for a
     * new barcode; 786 is the manual barcode popup. The base class receives every result after
     * this handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent intent)
    {
        if (requestCode == 1)
        {
            if (resultCode == RESULT_OK)
            {
                Log.d(tag7, "Result Code is RESULT_OK for BarcodePopUp");

                // The returned BarcodeValue is preferred; without it, the text of the last camera
                // decode is used.
                String barcode = "";
                if (intent != null
                        && intent.getStringExtra("BarcodeValue") != null)
                {
                    barcode = intent.getStringExtra("BarcodeValue");

                }
                else
                {
                    barcode = decodeResult.getDisplayContents().toString();
                }

                if (intent != null)
                {
                    String comment = intent.getStringExtra("BarcodeReason");

                    // FROM_JOB_SCANNING marks a result from the comment screen opened by the
                    // worker. The product is built here without the cancelled flag or copied
                    // duplicate counts, and with more than one job the user picks a job in the
                    // dialog.
                    if (intent.getBooleanExtra("FROM_JOB_SCANNING", false))
                    {
                        Product2 newProduct = makeNewProduct2(barcode);

                        String reason = intent.getStringExtra("BarcodeComment");

                        if (jobs.size() > 1)
                        {
                            showJobSelectionDialog(newProduct, comment, barcode, reason);
                        }
                        else
                        {
                            // With one job, the new product, its comment and any non-blank reason
                            // all go straight to that job.
                            String jobId = jobs.get(0).getJobId();
                            insertNewProductIntoDatabase2(newProduct, jobId);
                            addProductToJob(newProduct, jobs.get(0));
                            saveCommentAsync(comment, jobId, newProduct.getProductId());
                            addProductToJobList(newProduct, jobId);
                            addToFoundBarcodeList(ScanStatus.NEW, barcode);

                            if (!Utility.isBlank(reason))
                            {
                                saveCommentToDatabase(reason, jobId, newProduct.getProductId());
                            }

                        }

                    }
                    else
                    {
                        // Results without FROM_JOB_SCANNING go through handleNewScannedProduct,
                        // with the returned reason as the comment.
                        handleNewScannedProduct(barcode, intent
                                .getStringExtra("BarcodeReason"));
                    }
                }

            }
            else if (resultCode == RESULT_CANCELED)
            {
                // A cancelled popup that still reports its barcode flags the listed product of
                // that name through markProductAsUpdated, so a later scan of it counts as already
                // scanned.
                if (intent != null
                        && intent.getStringExtra("BarcodeValue") != null)
                {
                    String barcode = intent.getStringExtra("BarcodeValue");
                    Product2 product = findProductByBarcode(barcode);

                    if (product != null)
                    {
                        markProductAsUpdated(product);
                    }
                }

            }
        }
        else if (requestCode == 786)
        {
            // manual Barcode popup
            if (resultCode == RESULT_OK)
            {
                Log.d(tag7, "Result Ok for Manual Barcode");

                if (intent != null
                        && intent.getStringExtra("BarcodeValue") != null)
                {
                    String barcode = intent.getStringExtra("BarcodeValue");

                    // Manual entries pass the same block and tray checks as camera decodes;
                    // updateProductStatusToScanned then runs with pictureTaken true.
                    if (isProductBlocked(barcode))
                    {
                        Utility.showShortToast(getApplicationContext(), getString(R.string.Block_module_message));
                    }
                    else if (validateTrayScan(barcode))
                    {

                        String barcodeOwnersJobId = updateProductStatusToScanned(barcode, true);
                        boolean isSameProductAllowed = false;
                        boolean hasBarcode = false;
                        // The repeat counting matches handleDecode2, but only runs when the entry
                        // matched no listed product.
                        if (barcodeOwnersJobId == null && products != null)
                        {
                            Iterator<Product2> productIterator = products
                                    .iterator();
                            Product2 product;
                            while (productIterator.hasNext())
                            {
                                product = productIterator.next();
                                if (product.getProductName().equals(barcode))
                                {
                                    scannedBarcodes.add(barcode);
                                    if (Collections.frequency(scannedBarcodes, barcode) == 1)
                                    {
                                        isSameProductAllowed = false;
                                        hasBarcode = true;
                                        break;
                                    }
                                    else if (Collections.frequency(scannedBarcodes, barcode) > 1)
                                    {
                                        isSameProductAllowed = true;
                                        hasBarcode = false;
                                        break;
                                    }
                                }
                            }
                        }

                        performActionOnManualBarcode(barcode,
                                intent.getStringExtra("BarcodeReason"), hasBarcode,
                                isSameProductAllowed, barcodeOwnersJobId);

                    }
                }
            }
            else if (flashMode.length() > 0)
            {
                // When the manual popup closes without a result while a tray step is pending, the
                // tray prompt is shown again.
                messagePlayer.onBarcodeScanned(flashMode);
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * After the base back handling, the tray prompt is stopped and any partial scan reverted, then
     * FoundBarcodeJobListActivity starts with the jobs, the place-level products and the found
     * barcodes. The lists are cast to ArrayList for the parcelable extras.
     */
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        Log.d(tag7, "On Back Pressed..!!");

        Log.d(tag7, "case of job scanning");

        messagePlayer.onScanStarted();
        resetViews();
        Intent intent;
        // Scanner devices also pass the ShwoNotScannedProductsOnly preference, read as a string
        // that defaults to "false", in the ShowAllProducts extra.
        if (Utility.isScannerDevice(getApplicationContext()))
        {
            intent = new Intent(getApplicationContext(), FoundBarcodeJobListActivity.class);
            SharedPrefsWrapper prefsWrapper = SharedPrefsWrapper.getInstance(getApplicationContext());
            intent.putExtra("ShowAllProducts", prefsWrapper.getString("ShwoNotScannedProductsOnly", "false"));
        }
        else
        {
            intent = new Intent(getApplicationContext(), FoundBarcodeJobListActivity.class);
        }
        intent.putParcelableArrayListExtra("LIST_OF_JOBS", (ArrayList<? extends Parcelable>) jobs);
        intent.putParcelableArrayListExtra("FOUND_BARCODES", foundBarcodes);
        intent.putParcelableArrayListExtra("LIST_OF_PRODUCTS", (ArrayList<? extends Parcelable>) products);
        // TOTAL_NUMBER_OF_PRODUCTS counts the job items whose product type is neither 3 nor 4,
        // across all jobs.
        int productCount = 0;

        if (jobs != null && !jobs.isEmpty())
        {
            for (Job job : jobs)
            {
                if (job.getItems() != null)
                {
                    for (Product2 product2 : job.getItems())
                    {
                        if (product2.getProductType() != 4
                                && product2.getProductType() != 3)
                        {
                            productCount++;
                        }
                    }
                }
            }
        }
        intent.putExtra("TOTAL_NUMBER_OF_PRODUCTS",
                productCount);
        intent.putExtra("PlaceID", getIntent().getStringExtra("PlaceID"));
        intent.putExtra("PlaceName", getIntent().getStringExtra("PlaceName"));
        intent.putExtra("job", "job");
        intent.putExtra("TripID", getIntent().getStringExtra("TripID"));
        intent.putExtra("jobsId", getIntent().getStringExtra("jobsId"));
        intent.putExtra("module_block_key", getIntent().getBooleanExtra("module_block_key", false));

        startActivity(intent);
    }

    /**
     * Order matters: jobs and products are read before stopCapture starts its thread, which walks
     * jobs. scannedBarcodes, messagePlayer and the reusable empty toast are also created here,
     * since the scan handlers use them without null checks.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        jobs = getIntent().getParcelableArrayListExtra("LIST_OF_JOBS");
        products = getIntent().getParcelableArrayListExtra("LIST_OF_PRODUCTS");
        database = DatabaseHelper.getInstance(getApplicationContext());
        scannedBarcodes = new ArrayList<String>();
        stopCapture();
        messagePlayer = IndefiniteToast.getInstance(getApplicationContext());
        toast = Toast.makeText(getApplicationContext(), "", Toast.LENGTH_SHORT);


    }

    /**
     * Calls messagePlayer.onScanStarted before pausing, as back press and completed scans do.
     */
    @Override
    protected void onPause()
    {
        messagePlayer.onScanStarted();
        super.onPause();
    }


}
