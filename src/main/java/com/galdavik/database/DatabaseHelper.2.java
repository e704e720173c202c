package com.galdavik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.Log;

import com.galdavik.constants.DatabaseColumns;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.model.UserAction;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * SQLite helper that stores trips, places, jobs, products, retakes and user actions.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG;
    private static final String LOG_TAG = "Database Helper";

    private SQLiteDatabase database;

    private static DatabaseHelper instance;

    private ConnectivityManager connectivityManager;

    /**
     * Writes one PalletCodes row per SendItemType, all sharing the same Code and Description. The
     * same ContentValues is reused: EntityType is overwritten on each pass, and anything the
     * caller already put in is repeated in every row. Nothing is written when items is null or
     * empty.
     */
    private void insertPalletCodes(ContentValues contentValues, Delivery signatureBean) {
        if (signatureBean.getItems() != null && !signatureBean.getItems().isEmpty()) {
            contentValues.put("Code", signatureBean.getOrderCode());
            contentValues.put("Description", signatureBean.getLabel());
            for (SendItemType sendItemType : signatureBean.getItems()) {
                contentValues.put("EntityType", sendItemType.toString());
                database.insert("PalletCodes", null, contentValues);
            }
        }
    }

    /**
     * Returns null, not an empty list, when the query gives no rows or no cursor. A place appears
     * once for each NOT_EXECUTED Planning row with the same TripID.
     */
    private List<Place> getNotExecutedPlaces(SQLiteDatabase dataBase2) {
        String selectQuery = "SELECT Place.Value FROM Place INNER JOIN Planning ON Place.TripID = Planning.TripID WHERE Planning.Status = '" + TaskStatus.NOT_EXECUTED + "'";
        List<Place> list = null;
        ByteArrayInputStream byteArrayInputStream;
        ObjectInputStream objectInputStream;
        Cursor cursor = dataBase2.rawQuery(selectQuery, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<Place>();
                while (cursor.moveToNext()) {

                    // GEt Column values
                    int valueIndex = cursor.getColumnIndex("Value");
                    byte[] rawValue = cursor.getBlob(valueIndex);
                    byteArrayInputStream = new ByteArrayInputStream(rawValue);
                    // A row whose blob fails to deserialize is logged and skipped, so the list can
                    // be shorter than the row count.
                    try {
                        objectInputStream = new ObjectInputStream(byteArrayInputStream);
                        try {
                            list.add((Place) objectInputStream
                                    .readObject());
                        } catch (ClassNotFoundException cnfE) {
                            Log.e(LOG_TAG, "ClassNotFoundException");
                            Log.e(LOG_TAG,
                                    Log.getStackTraceString(cnfE));
                            LogUtility.writeLogToFile(
                                    LogUtility.LogType.EXCEPTION, TAG,
                                    "checkNETripAndReturnPlaces(SQLiteDatabase dataBase2)",
                                    cnfE.getMessage());
                        }
                    } catch (StreamCorruptedException streamCorruptedException) {
                        Log.e(LOG_TAG, "StreamCorruptedException");
                        Log.e(LOG_TAG,
                                Log.getStackTraceString(streamCorruptedException));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                TAG,
                                "checkNETripAndReturnPlaces(SQLiteDatabase dataBase2)",
                                streamCorruptedException.getMessage());
                    } catch (IOException ioE) {
                        Log.e(LOG_TAG, "IOException");
                        Log.e(LOG_TAG, Log.getStackTraceString(ioE));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                TAG, " onUpgrade():", ioE.getMessage());
                    }

                }

            }
            // The cursor is closed here only after every row has been read.
            cursor.close();
        }
        return list;
    }

    /**
     * The Value blob is rewritten with the serialized place, so the stored object carries the same
     * date as the EXECUTION_DATE column. The row is matched by PlaceID.
     */
    private void updateExecutionDate(Place place, SQLiteDatabase dataBase) {

        ContentValues contentValues = new ContentValues();
        place.setPlaceDate(place.getPlaceDate());
        contentValues.put(DatabaseColumns.EXECUTION_DATE,
                place.getPlaceDate());

        // Serialize the place object
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(
                    baos);
            objectOutputStream.writeObject(place);
        } catch (IOException ioE) {
            Log.e(LOG_TAG, "IOException");
            Log.e(LOG_TAG, Log.getStackTraceString(ioE));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                    TAG, "updateExecutionDateForPlace("
                            + "PlaceBean place,SQLiteDatabase dataBase)", ioE.getMessage());
        }
        contentValues.put("Value", baos.toByteArray());

        // The update returns 0 when no row has this PlaceID; that is only logged.
        int placeRowUpdate = dataBase.update("Place", contentValues,
                "PlaceID = ?",
                new String[]{place.getPlaceId()});
        Log.e(LOG_TAG, "No of place Row updated:"
                + placeRowUpdate);

    }

    private void updateRetakes(Place place, Place update) {

        Log.d(LOG_TAG, "updateRetakes method gets called");
        if (place.getProductList() != null && !place.getProductList().isEmpty()) {
            List<Retake> retakeList = place.getProductList();

            // Incoming retakes are merged into the stored place: NEW appends, UPDATE copies fields
            // onto the retake with the same RetakeId or appends, and CANCELLED removes.
            for (Retake retake : retakeList) {
                Log.d(LOG_TAG, "RetakeID-[" + retake.getRetakeId() + "] Retake's Display-["
                        + retake.getRetakeName() + "]  and status is ["
                        + retake.getItemStatusType() + "]");
                // Only CANCELLED leaves this switch with break and reaches the removal code below
                // it; every other status ends with continue and never gets there.
                switch (retake.getItemStatusType()) {
                    case CANCELLED:
                        break;

                    // With no stored retakes, an UPDATE is handled like NEW and appended.
                    case UPDATE:
                        if (update.getProductList() == null || update.getProductList().isEmpty()) {

                            Log.d(LOG_TAG, "Item status is NEW");
                            if (update.getProductList() == null) {
                                List<Retake> list = new ArrayList<Retake>();
                                list.add(retake);
                                update.setProducts(list);
                            } else {
                                update.getProductList().add(retake);
                            }
                            continue;

                        } else {
                            boolean isRetakePresent = false;
                            // Only the first stored retake with the same RetakeId is updated.
                            for (Retake retakeObject : update.getProductList()) {

                                // Check if retake is already added
                                if (retakeObject.getRetakeId()
                                        .equals(retake.getRetakeId())) {

                                    isRetakePresent = true;
                                    retakeObject.setItemStatus(retake
                                            .getItemStatusType().toString());
                                    retakeObject
                                            .setRetakeStatusCode(retake.getRetakeStatusCode());
                                    retakeObject
                                            .setRetakeSource(retake.getRetakeSource());
                                    retakeObject
                                            .setRetakeComments(retake.getRetakeComments());
                                    retakeObject.setRetakeComment(retake.getRetakeComment());
                                    retakeObject.setRetakeId(retake.getRetakeId());
                                    retakeObject.setRetakeName(retake.getRetakeName());
                                    retakeObject.setRetakeTags(retake.getRetakeTags());
                                    retakeObject
                                            .setRetakeScanStatus(retake.getRetakeScanStatus());
                                    break;
                                }

                            }
                            if (!isRetakePresent)
                                update.getProductList().add(retake);
                            continue;
                        }

                    case NEW:
                        Log.d(LOG_TAG, "Item status is NEW");
                        if (update.getProductList() == null) {
                            List<Retake> list = new ArrayList<Retake>();
                            list.add(retake);
                            update.setProducts(list);
                        } else {
                            update.getProductList().add(retake);
                        }
                        continue;

                    default:
                        continue;
                }

                // Only cancelled retakes get here
                if (update.getProductList() != null && !update.getProductList().isEmpty()) {
                    // List.remove(Object) matches by Retake.equals, not by RetakeId as the UPDATE
                    // branch does, and it removes only the first equal entry.
                    update.getProductList().remove(retake);
                } else {
                    Log.d(LOG_TAG, "The place bean obtained from databasedoes not "
                            + "have retakes associated with it,so the retake is not"
                            + " removed expilicitly as it is not present..!");
                }
            }
        } else {
            Log.d(LOG_TAG, "retake list is empty for the place with ID: "
                    + place.getPlaceId());
        }

    }

    private void updateJobs(Place place, Place update, boolean locationNoteUpdate) {

        Log.d(LOG_TAG, "updateJobs method gets called");
        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            Log.d(LOG_TAG, "Place conatins Jobs");
            List<Job> jobList = place.getSignatures();
            // Once set, updateJobList is the same list object that update holds, so adding to it
            // changes the stored place directly.
            List<Job> updateJobList = null;
            if (update != null) {
                updateJobList = update.getSignatures();
            }
            for (Job job : jobList) {
                Log.d(LOG_TAG, "JobID-[" + job.getJobId() + "] Job's Display Name-["
                        + job.getVehicleId() + "] Jobs status is ["
                        + job.getJobType() + "]");
                // Incoming jobs are merged into the stored place by status. NEW appends. UPDATE
                // copies fields onto the job with the same JobId. ALL/EXISTING merges only that
                // job's products. CANCELLED removes the job.
                switch (job.getJobType()) {
                    case NEW:
                        Log.d(LOG_TAG, "The Item status is NEW, so a new job is inserted"
                                + " into the database");
                        if (update.getSignatures() == null) {
                            updateJobList = new ArrayList<Job>();
                            updateJobList.add(job);
                            update.setSignatureList(updateJobList);
                        } else {
                            updateJobList.add(job);
                        }
                        break;

                    case UPDATE:
                        if (update.getSignatures() == null || update.getSignatures().isEmpty()) {
                            Log.d(LOG_TAG, "Place "
                                    + "recieved from server has a job with status UPDATE "
                                    + "but the product does not EXIST in the device's database "
                                    + "for that particular place.");
                            Log.d(LOG_TAG, "fall back to case NEW.");
                            Log.d(LOG_TAG, "The Item status is NEW, so a new job is inserted"
                                    + " into the database");

                            if (update.getSignatures() == null) {
                                updateJobList = new ArrayList<Job>();
                                updateJobList.add(job);
                                update.setSignatureList(updateJobList);
                            } else {
                                updateJobList.add(job);
                            }

                        } else {
                            boolean flag = false;
                            for (Job jobInner : updateJobList) {
                                if (jobInner.getJobId().equals(job.getJobId())) {
                                    flag = true;
                                    jobInner.setDriverId(job.getDriverId());
                                    jobInner.setSequence(job.getSequence());
                                    jobInner.setVehicleId(job.getVehicleId());
                                    jobInner.setCategory(job.getCategoryCode());
                                    jobInner.setJobType(job.getJobType()
                                            .toString());
                                    jobInner.setTimestamp(job.getTimestamp());
                                    jobInner.setStatus(job.getStatusCode());
                                    jobInner.setCode(job.getCode());
                                    jobInner.setTitle(job.getTitle());
                                    jobInner.setSignature(job.getSignature());
                                    jobInner.setNotes(job.getNotes());
                                    jobInner.setPictureComments(job
                                            .getPictureComments());
                                    jobInner.setComments(job.getComments());
                                    jobInner.setCount(job.getCount());
                                    jobInner.setPictureLatitudes(job
                                            .getPictureLatitudes());
                                    jobInner.setPictureLongitudes(job
                                            .getPictureLongitudes());
                                    jobInner.setLatitude(job.getLatitude());
                                    jobInner.setLongitude(job.getLongitude());
                                    jobInner.setCancelled(job.isCancelled());
                                    jobInner.setCustomerName(job
                                            .getCustomerName());
                                    jobInner.setTags(job.getTags());
                                    jobInner.setCaptureState(job
                                            .getCaptureState());
                                    updateProducts(job, jobInner, locationNoteUpdate);
                                    break;
                                }
                            }
                            // An UPDATE for a JobId that is not stored is appended. Planning rows
                            // are also inserted for both the job and its place, which the
                            // empty-list branch above does not do.
                            if (!flag) {
                                updateJobList.add(job);
                                insertNewPlanningItem(job.getJobId());
                                insertNewPlanningItem(place.getPlaceId());
                            }
                        }
                        break;

                    case ALL:
                    case EXISTING:
                        // ALL/EXISTING copies no job fields; it only merges products into the
                        // matching stored job. An incoming job with no JobId match in a non-empty
                        // list is dropped.
                        if (updateJobList != null && !updateJobList.isEmpty()) {
                            for (Job updateJobInner : updateJobList) {
                                if (job.getJobId().equals(
                                        updateJobInner.getJobId())) {
                                    updateProducts(job, updateJobInner, locationNoteUpdate);
                                    break;
                                }
                            }
                        } else {
                            Log.d(LOG_TAG, "Places from Database is null/empty so"
                                    + " inserting in database!");
                            updateJobList = new ArrayList<Job>();
                            updateJobList.add(job);
                            update.setSignatureList(updateJobList);

                            insertNewPlanningItem(job.getJobId());
                            insertNewPlanningItem(place.getPlaceId());
                        }

                        break;

                    case CANCELLED:
                        // Job does not exist for current place, so do not delete.
                        if (update.getSignatures() == null || update.getSignatures().isEmpty()) {
                            Log.d(LOG_TAG,
                                    "The place bean obtained from databasedoes not"
                                            + " have jobs associated with it,so the job"
                                            + " is not removed expilicitly as it is not"
                                            + " present..!");
                        } else {
                            // Removal goes by Job.equals on the incoming object, not by JobId.
                            update.getSignatures().remove(job);
                        }
                        break;

                    default:
                        break;
                }// end switch
            }

            int totalItemCount = 0;

            // Item count is the products of all jobs (or the place's products
            // when it has no jobs) plus the number of jobs
            if (update.getSignatures() != null && !update.getSignatures().isEmpty()) {
                sortCheckOffItems(update.getSignatures());
                for (Job job : update.getSignatures()) {
                    totalItemCount = totalItemCount + (job.getItems() != null ? job.getItems().size() : 0);
                }
            } else if (update.getPlaceProducts() != null && !update.getPlaceProducts().isEmpty()) {
                totalItemCount = update.getPlaceProducts().size();
            }
            // The job count is added in both cases. It is 0 when the signature list is null or
            // empty.
            update.setItemCount(totalItemCount + (update.getSignatures() != null ? update.getSignatures().size() : 0));

        } else {
            Log.d(LOG_TAG, "Jobs list is empty for the place with ID: "
                    + place.getPlaceId());
        }

    }

    private void updateProductCodes(Manifest product, String placeId) {

        // A null driver list is replaced by an empty one and set back on the product, so every
        // product id counts as not yet present.
        List<Order> drivers = product.getDrivers();
        if (drivers == null || drivers.isEmpty())
            drivers = new ArrayList<>();
        Place place = getPlace2(placeId);
        List<Job> jobs = place.getSignatures();
        List<Product2> singleProductList = null;
        // When several jobs carry the manifest's reference, the last one with a non-null item list
        // wins.
        for (Job job : jobs) {
            if (job.getJobId().equals(product.getReference())) {
                if (job.getItems() == null)
                    continue;
                singleProductList = job.getItems();
            }
        }
        if (singleProductList != null && !singleProductList.isEmpty()) {
            for (Product2 singleProduct : singleProductList) {
                Order driver = new Order();
                driver.setOrderId(singleProduct.getProductId());
                // The check uses Order.equals against a fresh Order holding only the product id.
                // Check-off status is updated only for products with no equal order in the
                // manifest.
                if (!drivers.contains(driver)) {
                    driver.setOrderId(singleProduct.getProductId());
                    updateProductCheckOffStatus(driver, placeId);
                }
                product.setDrivers(drivers);


            }


        }

    }

    private void updateProducts(Job job, Job update, boolean isLocationNote) {

        Log.d(LOG_TAG, "updateProducts method gets called");
        if (job.getItems() != null && !job.getItems().isEmpty()) {

            List<Product2> productList = job.getItems();
            for (Product2 product : productList) {

                Log.d(LOG_TAG, "ProductID-[" + product.getProductId() + "] Product's Display-["
                        + product.getProductName() + "] Product status is ["
                        + product.getItemStatusType() + "]");

                // Statuses are applied against the stored job's products matched by ProductId.
                // ALL/EXISTING leaves the stored product unchanged.
                switch (product.getItemStatusType()) {
                    case ALL:
                    case EXISTING:
                        Log.d("updateProducts", "Item status is: ALL");
                        break;


                    case UPDATE:
                        // An UPDATE against a null or empty stored list has nothing to match, so
                        // it falls through to the NEW case below and is appended.
                        if (update.getItems() == null || update.getItems().isEmpty()) {
                            Log.d(LOG_TAG, "Place "
                                    + "recieved from server has a product with status as"
                                    + "UPDATE but the product does not EXIST in the device's "
                                    + "database for that particular place..");
                            Log.d(LOG_TAG, "fall back to case NEW...");
                        } else {
                            boolean flag = false;
                            for (Product2 productInner : update.getItems()) {
                                if (productInner.getProductId().equals(
                                        product.getProductId())) {
                                    // On a location-note update, a product whose name is unchanged
                                    // keeps its stored scan status. Every other field is still
                                    // overwritten.
                                    if (isLocationNote && product.getProductName().equals(productInner.getProductName())) {

                                    } else {
                                        productInner.setScanStatus(product.getScanStatus());
                                    }
                                    flag = true;
                                    productInner.setItemStatus(product
                                            .getItemStatusType().toString());
                                    productInner.setImagePath(product
                                            .getImagePath());
                                    productInner.setRecordTime(product
                                            .getRecordTime());
                                    productInner.setSourceInfo(product
                                            .getPictureMap());
                                    productInner.setProductNote(product
                                            .getProductNote());
                                    productInner.setProductId(product
                                            .getProductId());
                                    productInner.setPictureComments(product
                                            .getPictureComments());
                                    productInner.setPictureLatitudes(product
                                            .getPictureLatitudes());
                                    productInner.setPictureLongitudes(product
                                            .getPictureLongitudes());
                                    productInner.setHasPicture(product
                                            .getHasPicture());
                                    productInner.setProductName(product
                                            .getProductName());
                                    productInner.setTags(product.getTags());
                                    productInner.setSameProductAllowed(product.getSameProductAllowed());
                                    productInner
                                            .setScanned(product.getScanned());
                                    productInner.setUploaded(product
                                            .getUploaded());
                                    productInner.setProductCategory(product
                                            .getProductCategory());
                                    productInner
                                            .setSequenceNumber(product
                                                    .getSequenceNumber());
                                    break;
                                }
                            }

                            // An UPDATE whose ProductId is not stored is appended as it came in.
                            if (!flag)
                                update.getItems().add(product);
                            break;
                        }
                        // falls through to NEW

                    case NEW:
                        Log.d(LOG_TAG, "Item status is NEW");
                        if (update.getItems() == null) {
                            List<Product2> list = new ArrayList<Product2>();
                            list.add(product);
                            update.setItems(list);
                        } else {
                            update.getItems().add(product);
                        }
                        break;


                    case CANCELLED:
                        Log.d("updateProducts", "Item status is: Cancelled");
                        if (update.getItems() == null || update.getItems().isEmpty()) {
                            Log.d(LOG_TAG,
                                    "The place bean obtained from database for "
                                            + "this place does not"
                                            + "have products associated...so the product is "
                                            + "not being removed expilicitly as it is already"
                                            + " not present..!");
                        } else {
                            // Only the first stored product with the same ProductId is removed;
                            // the loop stops right after removing by index.
                            for (int iCount = 0; iCount < update.getItems()
                                    .size(); iCount++) {
                                Product2 productObj = update.getItems()
                                        .get(iCount);
                                if (product.getProductId().equals(
                                        productObj.getProductId())) {
                                    Log.d("CANCELLED",
                                            "Removed Product"
                                                    + update.getItems().remove(iCount));
                                    break;

                                }
                            }
                        }

                    // CANCELLED falls into this case, which only ends the switch.
                    default:
                        break;
                }
            }

            // Sorting and the count run after every status is applied. The count is 0 when the
            // stored list is null.
            sortItems(update.getItems());
            update.setProductCount(update.getItems() != null ? update.getItems()
                    .size() : 0);
        } else {
            Log.d(LOG_TAG, "product list is empty for the place with ID: "
                    + job.getJobId());
        }

    }

    /**
     * True only for an item with no name whose status text is "*C" in either case. Null input
     * gives false.
     */
    private boolean isCancelMarker(NamedItem mCancelledMark) {
        boolean result = false;
        if (mCancelledMark != null) {
            if (mCancelledMark.getName() == null
                    && mCancelledMark.getStatusText().equalsIgnoreCase("*C")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false at the first BUSY place and stores that place's getLatitude() value under
     * "PlaceDisplay". A trip with no places returns true.
     */
    private boolean allPlacesNotBusy(
            SharedPrefsWrapper prefs, TripItem trip) {
        for (Place place : trip.getPlaces()) {
            if (place.getStatusType() == TaskStatus.BUSY) {
                prefs.putString("PlaceDisplay", place.getLatitude());
                return false;
            }

        }
        return true;
    }

    /**
     * This is a text match on the table's CREATE statement in sqlite_master, not a lookup of real
     * columns. LIKE is case-insensitive for ASCII letters, and any CREATE text containing
     * columnName counts as a match. A % or _ in columnName acts as a wildcard.
     */
    private boolean columnExists(String columnName, String tableName, SQLiteDatabase database) {
        Log.i("OnUpgrade", "checkColumnExistInDatabase method starts:");
        String queryCheck = "select * from sqlite_master where name = ? and sql like ? ";

        Cursor cursor = database.rawQuery(queryCheck,
                new String[]{tableName, "%" + columnName + "%"});
        if (cursor != null) {
            // Any matching row is enough; the cursor is closed on both return paths.
            if (cursor.moveToFirst()) {
                cursor.close();
                Log.i("OnUpgrade",
                        "column exits in database:" + columnName);
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Returns true at the first pending product. That is one NOT_SCANNED with tags, or any product
     * in NEW, SCANNED, MANUAL_CHECK_OFF or MANUAL status, or one whose group has filled check-off
     * items. An empty list returns false.
     */
    private boolean hasPendingProducts(Map<ReportSection, Integer> errorCodes, List<Product2> products, ReportSection type) {

        List<String> productIDList = new ArrayList<String>();
        for (Product2 product : products) {
            productIDList.add(product.getProductId());
            List<String> tags = product.getTags();

            // Statuses are compared through toString, so two values with the same text are treated
            // as equal.
            if (product.getScanStatus().toString().equals(ScanStatus.NOT_SCANNED.toString())) {
                if (tags != null && !tags.isEmpty()) {
                    if (errorCodes != null) {
                        // The first two conditions record the error under the caller's section.
                        // The check-off condition always records it under PRODUCTS.
                        errorCodes.put(type, 1);
                        return true;
                    }
                    return true;
                }
            } else if (getFilledCheckOffItemCount(product.getProductGroup()) > 0) {
                errorCodes.put(ReportSection.PRODUCTS, 1);
                return true;
            }

            if (product.getScanStatus().toString().equals(ScanStatus.NEW.toString())
                    || product.getScanStatus().toString().equals(ScanStatus.SCANNED.toString())
                    || product.getScanStatus().toString().equals(ScanStatus.MANUAL_CHECK_OFF.toString())
                    || product.getScanStatus().toString().equals(ScanStatus.MANUAL.toString())) {
                if (errorCodes != null) {
                    errorCodes.put(type, 1);
                    return true;
                }
                return true;
            } else if (getFilledCheckOffItemCount(product.getProductGroup()) > 0) {
                errorCodes.put(ReportSection.PRODUCTS, 1);
                return true;
            }

        }
        return false;
    }

    /**
     * Only the four action types listed are read. Returns null, not an empty list, when nothing
     * matches.
     */
    private List<UserAction> getUserActions() {
        String query = "SELECT ActionID,ActionType,ID,Mileage FROM UserAction WHERE"
                + " ActionType IN ('startActivity','startTrip','stopTrip','startPlace')";
        List<UserAction> list = null;
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<UserAction>();

                while (cursor.moveToNext()) {
                    UserAction userAction = new UserAction();
                    userAction.setStatus(ServiceCommand.fromString(cursor.getString(cursor
                            .getColumnIndex("ActionType"))));
                    userAction.setCode(cursor.getString(cursor
                            .getColumnIndex("ActionID")));
                    userAction.setId(cursor.getInt(cursor
                            .getColumnIndex("ID")));
                    // Mileage is read as an int and stored as its decimal text through setAddress.
                    userAction.setAddress(String.valueOf(cursor.getInt(cursor
                            .getColumnIndex("Mileage"))));

                    list.add(userAction);

                }

            }
        }

        if ((cursor != null) && !cursor.isClosed()) {
            cursor.close();
        }
        return list;
    }

    /**
     * Returns the number of rows changed, which is 0 when no UserAction row has this ID.
     */
    private int updateUserActionId(int id, String actionId) {

        // Update the specified row

        ContentValues contentValues = new ContentValues();

        contentValues.put("ActionID", actionId);
        return database.update("UserAction", contentValues, "ID=?",
                new String[]{String.valueOf(id)});
    }

    private int updatePlaces2(String tripId, List<Place> sourceList,
                              boolean isLocationNoteUpdate) {
        Log.d(LOG_TAG, "updatePlaces()--start");
        int totalItemCount = 0;

        if (sourceList != null && !sourceList.isEmpty()) {
            Log.d(LOG_TAG, "trip conatins places...");


            for (Place place : sourceList) {

                Log.d(LOG_TAG, "PlaceID-[" + place.getPlaceId()
                        + "] Place's Driver Display-[" + place.getLatitude()
                        + "] Place ItemStatus is ["
                        + place.getItemStatusType() + "]");

                Place update;
                // Each incoming place is applied by ItemStatusType. NEW always inserts. UPDATE
                // inserts when no place with that PlaceID is stored. ALL/EXISTING and CANCELLED do
                // nothing for a place that is not stored.
                switch (place.getItemStatusType()) {
                    case NEW:
                        Log.d(LOG_TAG, "Case NEW being called for places..");
                        List<Place> placesList = new ArrayList<Place>();
                        placesList.add(place);
                        insertPlaces(tripId, placesList);
                        break;

                    case UPDATE:
                        update = getPlace2(place.getPlaceId());
                        if (update == null) {
                            Log.d(LOG_TAG, "There is no place in the database with "
                                    + "placeID= " + place.getPlaceId() + " and place "
                                    + "display=" + place.getLatitude()
                                    + " ,so this place will be added as NEW place "
                                    + "in the database");
                            Log.d(LOG_TAG, "Case NEW being called for places..");
                            placesList = new ArrayList<Place>();
                            placesList.add(place);
                            insertPlaces(tripId, placesList);
                        } else {

                            // For UPDATE the place's own fields are copied first, then jobs,
                            // retakes and products are merged into the same stored object.
                            // updatePlace writes it back last, so it saves all of these changes
                            // together.
                            update.setPlaceNumber(place
                                    .getPlaceNumber());
                            update.setWorkType(place.getSignature());
                            update.setPlaceStatusText(place
                                    .getPlaceComment());
                            update.setItemStatus(place.getItemStatusType()
                                    .toString());
                            update.setStatus(place.getStatus());
                            update.setPlannedTime(place.getPlannedTime());
                            update.setLatitude(place.getLatitude());
                            update.setSequence(place.getSequence());
                            update.setReference(place.getReference());
                            update.setDestination(place.getDestination());
                            update.setPlaceName(place.getPlaceName());
                            update.setPlaceType(place.getPlaceType());
                            update.setPlaceAddress(place.getPlaceAddress());
                            update.setTimeWindow(place.getTimeWindow());
                            update.setPictureLatitudes(place.getPictureLatitudes());
                            update.setPictureLongitudes(place.getPictureLongitudes());
                            update.setPictureComments(place.getPictureComments());
                            update.setContactName(place.getContactName());
                            update.setContactPhone(place.getContactPhone());
                            update.setTags(place.getTags());
                            update.setInstructions(place.getInstructions());
                            update.setGeoLatitude(place.getGeoLatitude());
                            update.setGeoLongitude(place.getGeoLongitude());
                            update.setCancelled(place.isCancelled());
                            update.setCustomerName(place.getCustomerName());
                            update.setCaptureState(place.getCaptureState());


                            updateJobs(place, update, isLocationNoteUpdate);
                            updateRetakes(place, update);
                            updatePlaceProducts(place, update, isLocationNoteUpdate);
                            updatePlace(update);

                        }
                        break;


                    case ALL:
                    case EXISTING:
                        update = getPlace2(place.getPlaceId());
                        if (update == null) {
                            Log.d(LOG_TAG, "There is no place with placeID="
                                    + place.getPlaceId() + " in the database");
                        } else {
                            // ALL/EXISTING copies no place fields. It merges place products before
                            // jobs, the reverse of the UPDATE order.
                            updatePlaceProducts(place, update, isLocationNoteUpdate);
                            updateJobs(place, update, isLocationNoteUpdate);
                            updateRetakes(place, update);
                            updatePlace(update);
                        }
                        break;

                    case CANCELLED:
                        update = getPlace2(place.getPlaceId());
                        if (update == null) {
                            Log.d(LOG_TAG,
                                    "Place from Database is null/empty so can"
                                            + " not complete cancel operation");
                        } else {

                            // The place is deleted before the count query below, so that query
                            // sees the trip without it.
                            deletePlace2(place.getPlaceId());

                            // Check whether the trip still has places left
                            Cursor cursorForTrip = database.query(
                                    "Place", new String[]{
                                            "PlaceID"},
                                    "TripID=?",
                                    new String[]{tripId}, null, null, null);
                            // When the trip's last place goes, the PLACE_WITH_NO_TRIP trip row is
                            // deleted. A real trip is kept and resaved as open, with zero places
                            // and status UPDATE. A null cursor skips both paths.
                            if ((cursorForTrip != null) && (cursorForTrip.getCount() == 0)) {

                                if (tripId.equals(TaskStatus.PLACE_WITH_NO_TRIP
                                        .toString())) {

                                    Log.d(LOG_TAG, "Place has TripID as "
                                            + "PLACE_WITH_NO_TRIP and it has no "
                                            + "places now..so deleting it from database.");
                                    deleteTripRow(tripId);

                                } else {
                                    Log.d(LOG_TAG, "Trip with tripID: " + tripId
                                            + " has no places now!");
                                    TripItem tripItem = getTrip2(tripId);
                                    tripItem.setClosed(false);
                                    tripItem.setPlaceCount(0);
                                    tripItem.setItemStatus(ItemFilter.UPDATE.toString());


                                    List<TripItem> tripList = new ArrayList<TripItem>();
                                    tripList.add(tripItem);
                                    TripList tripItems = new TripList();
                                    tripItems.setTrips(tripList);
                                    saveSchedule(tripItems);
                                }
                            }
                            if ((cursorForTrip != null) && !cursorForTrip.isClosed()) {
                                cursorForTrip.close();
                            }
                        }
                        break;

                    default:
                        break;
                }
            }

            // The total is counted from all places now stored for the trip, not only the ones in
            // sourceList. Example: places with 2, 0 and 4 items give 6 + 3 places = 9. It stays 0
            // when sourceList is null or empty, or tripId is null.
            if (tripId != null) {
                List<Place> placesList = getPlacesForTrip(tripId);
                if (placesList != null && !placesList.isEmpty()) {

                    for (Place inner : placesList) {
                        totalItemCount = totalItemCount + inner.countItems();
                    }
                    totalItemCount = totalItemCount
                            + placesList.size();
                }
            }
        } else {
            Log.d(LOG_TAG, "Trip contains no places!");
        }

        Log.d(LOG_TAG, "updatePlaces()--end");

        return totalItemCount;
    }

}
