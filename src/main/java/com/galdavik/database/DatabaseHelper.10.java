package com.galdavik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Delivery;
import com.galdavik.model.Itinerary;
import com.galdavik.model.Job;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.Product;
import com.galdavik.model.ProgressItem;
import com.galdavik.model.TaskStatus;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.utility.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = "Database Helper";
    private static final String DATABASE_NAME;
    private SQLiteDatabase readDatabase;
    private SQLiteDatabase database;

    /**
     * Loads the detailed send information (check-off and pallet) for a place, including jobs and products.
     *
     * @param trip  itinerary containing the basic place information
     * @return enriched itinerary with stop pallet codes, trips and order alerts populated
     */
    public Itinerary loadSendPalletInfoForPlace(Itinerary trip) {
        Log.i(TAG, "getSendPalletInfoDataForPlace method starts");
        String placeId = trip.getTitle();
        Place placeBean = getPlace2(placeId);

        Cursor cursor = null;
        List<TaskStatus> palletCodes = null;
        TaskStatus pallet = null;

        try {
            //get place pallet info
            cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Loaded Loaded, fk.Unloaded Unloaded FROM PalletCodes pk,SendPalletCode fk WHERE  pk.PalletID = fk.ID AND fk.EntityID =? AND fk.EntityType = '"
                    + SendItemType.PLACE + "';", new String[]{placeId});
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "inside send pallet info if statement count > 0" + cursor.getCount());
                palletCodes = new ArrayList<>();
                while (cursor.moveToNext()) {
                    pallet = new TaskStatus();
                    // A row whose columns fail to map is still added below, carrying whichever
                    // fields were set before the failure.
                    try {
                        //Create Pallet Code object
                        pallet.setPalletCode(cursor.getString(cursor.getColumnIndex("Code")));
                        pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                        pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                        pallet.setPalletId(cursor.getInt(cursor.getColumnIndex("ID")));
                    } catch (Exception e) {
                        Log.e(TAG, "Exception in getSendPalletInfoDataForPlace");
                        Log.e(TAG, Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getSendPalletInfoDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());
                    }
                    palletCodes.add(pallet);
                }
                trip.setTitle(placeId);
                trip.setStopList(palletCodes);
            }

            //close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }

            //trips and jobs
            List<Manifest> trips = trip.getTrips();

            // A null or empty trip list is replaced so the itinerary always ends with a non-null
            // list.
            if (trips == null || trips.isEmpty()) {
                trips = new ArrayList<>();
            }

            //add pallet code of job
            if (placeBean.getSignatures() != null && !placeBean.getSignatures().isEmpty()) {
                List<Job> jobBean = placeBean.getSignatures();

                for (int i = 0; i < jobBean.size(); i++) {
                    Manifest tripBean = null;
                    palletCodes = new ArrayList<>();
                    // The job at index i of the place signatures is paired with the trip at the
                    // same index of trip.getTrips(), not of the local trips list. The itinerary
                    // must therefore already hold at least as many trips as the place has
                    // signatures. Otherwise the index error lands in the outer catch and the
                    // remaining jobs and all products are skipped.
                    tripBean = trip.getTrips().get(i);
                    tripBean.setReference(jobBean.get(i).getJobId());
                    // SQLite accepts the result alias jobID in WHERE, so this matches fk.EntityID
                    // against the job id bound from the reference set just above.
                    cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Loaded Loaded, fk.Unloaded Unloaded, fk.EntityID jobID FROM PalletCodes pk,SendPalletCode fk WHERE  pk.PalletID = fk.ID AND fk.EntityType='JOB' AND jobID=? AND fk.EntityParentID=? ORDER BY jobID;",
                            new String[]{tripBean.getReference(), placeId});

                    if (cursor != null && cursor.getCount() > 0) {
                        while (cursor.moveToNext()) {
                            pallet = new TaskStatus();
                            try {
                                //Create Pallet Code object
                                pallet.setPalletCode(cursor.getString(cursor.getColumnIndex("Code")));
                                pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                                pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                                pallet.setPalletId(cursor.getInt(cursor.getColumnIndex("ID")));
                            } catch (Exception e) {
                                Log.e(TAG, "Exception in getSendPalletInfoDataForPlace");
                                Log.e(TAG, Log.getStackTraceString(e));
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getSendPalletInfoDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());
                            }
                            palletCodes.add(pallet);
                        }
                    }

                    // The product check-off lookup runs only for trips with no drivers yet.
                    if (tripBean.getDrivers() == null || tripBean.getDrivers().isEmpty()) {
                        tripBean = getSendCheckOffInfoOfProduct(tripBean, placeId);
                    }
                    tripBean.setStops(palletCodes);
                    // This relies on Manifest.equals. When trips is the itinerary's own list,
                    // tripBean was taken from it, so it is already present and not added twice.
                    if (!trips.contains(tripBean)) {
                        trips.add(tripBean);
                    }
                }
            }

            trip.setTrips(trips);

            //close the cursor
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }

            //product
            if ((placeBean.getPlaceProducts() != null && !placeBean.getPlaceProducts().isEmpty()) || (placeBean.getProductList() != null && !placeBean.getProductList().isEmpty())) {
                // ORDER BY productID keeps each product's pallets on consecutive rows. The
                // grouping below starts a new Order only when the id changes, so without this
                // ordering one product could be split into several groups.
                cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Loaded Loaded, fk.Unloaded Unloaded, fk.EntityID productID FROM PalletCodes pk,SendPalletCode fk WHERE  pk.PalletID = fk.ID AND fk.EntityType='PRODUCT' AND fk.EntityParentID=? ORDER BY productID;",
                        new String[]{placeId});

                if (cursor != null && cursor.getCount() > 0) {
                    palletCodes = new ArrayList<>();
                    List<Order> orderAlerts = trip.getAlerts();
                    Order order = null;
                    String productId = null;
                    while (cursor.moveToNext()) {
                        // A new group begins on the first row, or when productID differs from the
                        // current group. Rows with the same id fall through and append to the
                        // palletCodes list already attached to the current order.
                        if (productId == null || (order != null && order.getOrderId() != null && !productId.equals(cursor.getString(cursor.getColumnIndex("productID"))))) {
                            // When the itinerary has no alerts, the first group is a new Order
                            // without an id; its id is set a few lines below.
                            if (orderAlerts == null || orderAlerts.isEmpty()) {
                                orderAlerts = new ArrayList<>();
                                order = new Order();
                                if (!orderAlerts.contains(order)) {
                                    orderAlerts.add(order);
                                }

                            } else {
                                order = new Order();
                                order.setOrderId(cursor.getString(cursor.getColumnIndex("productID")));
                                if (orderAlerts.contains(order)) {
                                    // An order already in the alerts with this product id is
                                    // reused instead of duplicated. The index comes from
                                    // orderAlerts but is applied to trip.getAlerts(), which only
                                    // works because orderAlerts is that same list here.
                                    order = trip.getAlerts().get(orderAlerts.indexOf(order));
                                }

                                // Each product gets a fresh list so pallets of different products
                                // never share one list. The list is attached at setScanItems
                                // before its rows are added, and later rows fill it through the
                                // same reference.
                                palletCodes = new ArrayList<>();
                                if (!orderAlerts.contains(order)) {
                                    orderAlerts.add(order);
                                }
                            }
                            productId = cursor.getString(cursor.getColumnIndex("productID"));
                            order.setOrderId(productId);
                            updateProductCheckOffStatus(order, placeId);
                            order.setScanItems(palletCodes);
                        }

                        pallet = new TaskStatus();
                        try {
                            //Create Pallet Code object
                            pallet.setPalletCode(cursor.getString(cursor.getColumnIndex("Code")));
                            pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                            pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                            pallet.setPalletId(cursor.getInt(cursor.getColumnIndex("ID")));

                        } catch (Exception e) {
                            Log.e(TAG, "Exception in getSendPalletInfoDataForPlace");
                            Log.e(TAG, Log.getStackTraceString(e));
                            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getSendPalletInfoDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());
                        }
                        palletCodes.add(pallet);

                    }
                    trip.setAlerts(orderAlerts);
                }

                //close the cursor
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }

        } catch (Exception e) {
            Log.d(TAG, "inside Catch of send pallet data");
            Log.e(TAG, "Exception");
            Log.e(TAG, Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getSendPalletInfoDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());
        }

        Log.i(TAG, "getSendPalletInfoDataForPlace method ends");
        return trip;
    }


    /**
     * Retrieves a single {@link ProgressItem} for the provided stop activity identifier.
     *
     * @param siteRowId stop activity row identifier
     * @return the stop activity info or {@code null} if it is missing
     */
    public ProgressItem getStopActivityData(long siteRowId) {

        Cursor cursor = database.rawQuery("SELECT * FROM StopActivityData WHERE ID=?",
                new String[]{String.valueOf(siteRowId)});
        ProgressItem lblActivity = null;
        if (cursor != null && cursor.getCount() > 0) {

            lblActivity = new ProgressItem();
            // With several rows the last one wins; a missing ID returns null.
            while (cursor.moveToNext()) {

                lblActivity.setCount(cursor.getInt(cursor.getColumnIndex("ActivityID")));
                lblActivity.setLabel(cursor.getString(cursor.getColumnIndex("ExtraInfo")));

            }
        }
        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
        return lblActivity;
    }

    /**
     * Fetches the job check off information for the given job from a place signature list.
     *
     * @param placeId place identifier
     * @param jobId   job identifier
     * @return the job check off entry or a new {@link Job} holding only the job id
     */
    public Job getCheckOffItem(String placeId, String jobId) {

        Place placeBean = getPlace2(placeId);
        Job jobBean = new Job();
        jobBean.setJobId(jobId);
        if (placeBean != null && placeBean.getSignatures() != null && !placeBean.getSignatures().isEmpty()) {

            // The lookup uses Job.equals against a Job holding only jobId. On a hit the stored
            // instance is returned, otherwise the bare new Job.
            if (placeBean.getSignatures().indexOf(jobBean) != -1) {
                jobBean = placeBean.getSignatures().get(placeBean.getSignatures().indexOf(jobBean));
            }

        }
        return jobBean;
    }

    /**
     * Resolves the trip identifier associated with the given place.
     *
     * @param placeId place identifier
     * @return the trip id or {@code null} if not found
     */
    public String getTripIdForPlace(String placeId) {
        Log.d(TAG, "getTripIDForThePlace()--start");

        Cursor cursor = null;
        String tripId = null;
        String[] columns = {"TripID"};

            cursor = database.query("Place", columns, "PlaceID=?", new String[]{placeId}, null, null,
                    null);

        if (cursor != null && cursor.getCount() > 0) {
            // If several rows match, the last TripID read is returned.
            while (cursor.moveToNext()) {

                tripId = cursor.getString(cursor.getColumnIndex("TripID"));
                Log.d(TAG, "tripID= " + tripId + " for the place with placeID= " + placeId);
            }
        }


        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        Log.d(TAG, "getTripIDForThePlace()--end");
        return tripId;

    }

    /**
     * Provides the extra information (comments) list captured for the given entity, limited to the entry with ID 1.
     *
     * @param entityType     send item type of the entity
     * @param entityId       job/place identifier
     * @param modificationId modification identifier, not referenced in the query
     * @return list of named entries or {@code null} when not found
     */
    public List<NamedItem> getSendExtraInfo(String entityType, String entityId, String modificationId) {
        NamedItem extraInfo = null;
        List<NamedItem> extraInfoList = null;
        Cursor cursor = null;

        //get Extra Info
        cursor = database.rawQuery("SELECT * from SendExtraInfo WHERE EntityType = ?  AND EntityID  = ?  AND ID = ? ",
                new String[]{entityType, entityId, "1"});

        if (cursor != null && cursor.getCount() > 0) {
            Log.d("Database", "inside if statement count > 0" + cursor.getCount());
            extraInfoList = new ArrayList<>();

            while (cursor.moveToNext()) {
                try {
                    ContentValues content = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, content);

                    extraInfo = new NamedItem();
                    extraInfo.setItemId(content.getAsInteger("ID"));
                    extraInfo.setName(content.getAsString("Message"));
                    extraInfo.setItemCode(content.getAsString("ID"));
                    extraInfoList.add(extraInfo);

                } catch (Exception e) {
                    Log.e(TAG, "Exception");
                    Log.e(TAG, Log.getStackTraceString(e));
                }
            }
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Returns null, not an empty list, when nothing matches.
        return extraInfoList;
    }

    /**
     * Recreates the inbox table to start a fresh message cache.
     */
    public void createInboxTable() {
        // Dropping the table discards every cached message. The IF NOT EXISTS clause below then
        // always creates the table.
        database.execSQL("DROP TABLE IF EXISTS Inbox");
        database.execSQL("CREATE TABLE IF NOT EXISTS Inbox (InboxMessageID INTEGER PRIMARY KEY, Message VARCHAR, Readed VARCHAR, ArrivalDate VARCHAR, FirstName VARCHAR, LastName VARCHAR, ModificationID INTEGER);");
    }


    /**
     * Marks an inbox message as read.
     *
     * @param inboxId inbox message identifier
     */
    public void markInboxMessageRead(int inboxId) {
        ContentValues values = new ContentValues();
        values.clear();
        // Readed is declared VARCHAR, so SQLite's text affinity stores this integer 1 as the text
        // "1".
        values.put("Readed", 1);

        // An unknown id updates zero rows, and no message is created.
        int r = database.update("Inbox", values, "InboxMessageID=?",
                new String[]{String.valueOf(inboxId)});
        Log.d(TAG, "inbox rows updated: " + r);
    }

    /**
     * Persists trailer job (activity) data, including products and treatments.
     *
     * @param listOfActivties activities to be stored
     */
    public void insertActivities(List<TrailerJob> listOfActivties) {
        createActivityListTable();

        ContentValues values = null;
        List<Product> listOfJobProducts = null;


        for (TrailerJob activity : listOfActivties) {

            listOfJobProducts = activity.getJobProducts();
            values = new ContentValues();
            values.clear();

            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            try {
                ObjectOutputStream outObj = new ObjectOutputStream(outStream);
                // Java serialization needs the product list and every Product in it to be
                // Serializable. A NotSerializableException is an IOException, so such an activity
                // is skipped without inserting its row or its related activities.
                outObj.writeObject(listOfJobProducts);

                byte[] byteData = outStream.toByteArray();
                values.put("PathInfo", byteData);
                values.put("ID", activity.getJobId());
                values.put("Name", activity.getJobName());
                // The job date is stored in the IsPlanning column.
                values.put("IsPlanning", activity.getJobDate());
                values.put("TreatmentCode", activity.computeTreatmentBits());

                // insert returns -1 on a failed row instead of throwing, and the related
                // activities below are still stored.
                database.insert("ActivityList", null, values);
                insertRelatedActivities(activity.getTreatments(), activity.getJobId());

            } catch (IOException e) {
                Log.e(TAG, "IOException");
                Log.e(TAG, Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "insertListOfActivities(List<ActivityBean> listOfActivties)", e.getMessage());
            }


        }
    }

    /**
     * Synchronizes pallet codes with the persistent store based on the provided sync actions.
     *
     * @param codeList       pallet codes to process
     * @param entityId       entity identifier
     * @param entityType     entity type
     * @param entityParentId parent entity identifier
     */
    public void syncSendPalletCodes(List<TaskStatus> codeList, String entityId,
                                         String entityType, String entityParentId) {

        long cnt = 0;
        ContentValues values = new ContentValues();
        values.clear();
        if (codeList != null && !codeList.isEmpty()) {
            for (TaskStatus pallet : codeList) {

                // A pallet with a null sync action throws here from the enum switch and stops the
                // remaining codes.
                switch (pallet.getSyncAction()) {
                    case INSERT:
                        values.clear();
                        values.put("ID", pallet.getPalletId());
                        values.put("EntityID", entityId);
                        values.put("EntityType", entityType);
                        values.put("EntityParentID", entityParentId);
                        values.put("Loaded", pallet.getItemState());
                        values.put("Unloaded", pallet.getTripState());
                        cnt = database.insert("SendPalletCode", null, values);
                        Log.d(TAG, "No. of row inserted in SEND_PALLETCODE_TABLE =" + cnt);

                        break;
                    case UPDATE:
                        values.clear();
                        values.clear();
                        values.put("ID", pallet.getPalletId());
                        values.put("EntityID", entityId);
                        values.put("EntityType", entityType);
                        values.put("EntityParentID", entityParentId);
                        values.put("Loaded", pallet.getItemState());
                        values.put("Unloaded", pallet.getTripState());
                        // Rows are matched only on EntityID and pallet ID, so an update may
                        // rewrite the stored EntityType and EntityParentID.
                        cnt = database.update("SendPalletCode", values, "EntityID =? AND ID =?", new String[]{entityId, String.valueOf(pallet.getPalletId())});
                        Log.d(TAG, "Rows updated in SEND_PALLETCODE_TABLE =" + cnt);

                        break;
                    case DELETE:
                        cnt = database.delete("SendPalletCode", "EntityID =? AND ID =?", new String[]{entityId, String.valueOf(pallet.getPalletId())});
                        Log.i(TAG, "Rows deleted of SEND_PALLETCODE_TABLE = " + cnt);
                        break;

                }
            }
        }
    }

    /**
     * Inserts anomaly codes.
     *
     * @param anomalyCodes list of anomaly items
     * @param firstSync    indicates whether a full dump should be performed
     */
    public void insertAnomalyCodes(List<Delivery> anomalyCodes, boolean firstSync) {

        Log.i(TAG, "insertAnomalyCode starts:");
        ContentValues values = new ContentValues();
        if (firstSync) {

            Log.d(TAG, "New user so deleting table and dumping data");
            // On a first sync the send anomaly data is emptied along with the codes before the
            // full list is inserted.
            truncateSendAnomalyData();
            truncateAnomalyCodes();
            for (Delivery instance : anomalyCodes) {

                values.clear();
                insertAnomalyCodes(values, instance);
            }
        } else {
            for (Delivery instance : anomalyCodes) {
                values.clear();
                values.put("Description", instance.getLabel());
                // An entry with no entity types writes nothing in incremental mode.
                if (instance.getItems() != null && !instance.getItems().isEmpty()) {
                    for (SendItemType entityType : instance.getItems()) {
                        values.put("EntityType", entityType.toString());
                        // This is an upsert per entity type: update by code and type, and insert
                        // only when no row matched. Code stays in values after the first insert,
                        // so later updates also set Code, to the same value.
                        if (database.update("AnomalyCodes", values, "Code =? AND EntityType=?", new String[]{instance.getOrderCode(), entityType.toString()}) == 0) {
                            values.put("Code", instance.getOrderCode());
                            database.insert("AnomalyCodes", null, values);
                        }
                    }
                }
            }
        }

        Log.i(TAG, "insertAnomalyCode ends:");

    }

    public int countPalletCodes2(SendItemType entityType) {
        int count = 0;
        // COUNT always yields exactly one row. It counts only rows whose PalletID is not NULL.
        Cursor cursor = database.rawQuery("SELECT COUNT(PalletID) COUNT FROM PalletCodes WHERE EntityType=?", new String[]{entityType.toString()});
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            cursor.close();
        }
        if (cursor != null &&!cursor.isClosed()) {
            cursor.close();
        }
        return count;
    }


    /**
     * Inserts extra info codes.
     *
     * @param extraInfoCodes list of extra info items
     * @param firstSync      indicates whether a full dump should be performed
     * @return row id of the last inserted code, or 1 when nothing was inserted on an update
     */
    public int insertExtraInfoCodes(List<Delivery> extraInfoCodes, boolean firstSync) {
        Log.i(TAG, "insertExtraInfo starts:");

        // A first sync always returns 1, whatever was inserted.
        int codeId = 1;
        ContentValues values = new ContentValues();
        if (firstSync) {
            Log.d(TAG, "New user so truncating table.");
            truncateSendExtraInfoData();
            truncateExtraInfoTable();
            insertCommentItem();
            insertCommentRecord();

            if (extraInfoCodes != null && !extraInfoCodes.isEmpty()) {
                for (Delivery instance : extraInfoCodes) {

                    values.clear();
                    insertExtraInfoCodes(values, instance);
                }
            }
        } else {

            for (Delivery instance : extraInfoCodes) {
                values.clear();
                values.put("Description", instance.getLabel());
                if (instance.getItems() != null && !instance.getItems().isEmpty()) {
                    for (SendItemType entityType : instance.getItems()) {
                        values.put("EntityType", entityType.toString());

                        if (database.update("ExtraInfoCodes", values, "Code =? AND EntityType =?", new String[]{instance.getOrderCode(), entityType.toString()}) == 0) {
                            values.put("Code", instance.getOrderCode());
                            // The row id is narrowed to int. A failed insert yields -1, and the
                            // last insert made wins the return value.
                            codeId = (int) database.insert("ExtraInfoCodes", null, values);
                        }
                    }
                } else {
                    Log.d(TAG, "Enitity Type is not present");
                }
            }

        }
        Log.i(TAG, "insertExtraInfo ends:");
        return codeId;
    }


    /**
     * Reconstructs a {@link TripItem} using its persisted object representation.
     *
     * @param tripId trip identifier
     * @return deserialized trip item or {@code null} when not found
     */

    public TripItem getTrip2(String tripId) {

        Cursor cursor = null;
        TripItem TripItem = null;
        String[] columns = new String[]{"Value"};

        // String.valueOf turns a null tripId into the text "null", which is then bound as the
        // match value.
        cursor = database.query("Planning", columns, "TripID=?", new String[]{String.valueOf(tripId)}, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // Only the first matching row is deserialized. A class or stream mismatch is
                // logged and null is returned.
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex("Value");
                byte[] blob = cursor.getBlob(columnIndex);

                try {
                    ByteArrayInputStream byteStream = new ByteArrayInputStream(blob);
                    ObjectInputStream obj = new ObjectInputStream(byteStream);
                    try {
                        TripItem = (TripItem) obj.readObject();

                    } catch (ClassNotFoundException e) {
                        Log.e(TAG, "ClassNotFoundException");
                        Log.e(TAG, Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getTrip(String tripID)", e.getMessage());


                    }
                } catch (StreamCorruptedException e) {
                    Log.e(TAG, "StreamCorruptedException");
                    Log.e(TAG, Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getTrip(String tripID)", e.getMessage());

                } catch (IOException e) {
                    Log.e(TAG, "IOException");
                    Log.e(TAG, Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getTrip(String tripID)", e.getMessage());

                }
            }
            cursor.close();
        }
        return TripItem;
    }

    /**
     * Reads the first user action record, ordered by the first column. On failure the
     * database connection is reopened.
     *
     * @return the user action or {@code null} when none is stored
     */
    public JobRecord getTopUserAction2() {

        JobRecord userAction = null;
        Cursor cursor = null;
        try {
            // The orderBy argument "1" sorts by the first result column, and only the first row is
            // read.
            cursor = database.query("UserAction", null, null, null, null, null,
                    String.valueOf(1));

            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    userAction = new JobRecord();
                    userAction.setId(cursor.getInt(cursor.getColumnIndex("ID")));
                    userAction.setStatus(ServiceCommand.fromString(cursor.getString(cursor.getColumnIndex("ActionType"))));
                    userAction.setCode(cursor.getString(cursor.getColumnIndex("ActionID")));
                    userAction.setDate(cursor.getString(cursor.getColumnIndex("DateTimeStamp")));
                    userAction.setCount(cursor.getInt(cursor.getColumnIndex("Count")));
                    Double tmpDouble = cursor.getDouble(cursor.getColumnIndex("Latitude"));
                    // Cursor.getDouble returns 0.0 for a NULL column, so a stored NULL and a real
                    // 0.0 both come back as a null latitude. The same holds for longitude.
                    userAction.setLatitude(((tmpDouble.doubleValue() == 0.0) || (tmpDouble == null)) ? null : tmpDouble);
                    tmpDouble = cursor.getDouble(cursor.getColumnIndex("Longitude"));
                    userAction.setLongitude(((tmpDouble.doubleValue() == 0.0) || (tmpDouble == null)) ? null : tmpDouble);
                }

            }
        } catch (Exception e) {
            Log.e(TAG, "getTopUserAction - Exception obtained while opening connection! ");
            Log.e(TAG, Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "getTopUserAction()", e.getMessage());
            // After any read failure the connection is closed and replaced by a fresh writable
            // one, and this call returns null. Only the database field is reopened; readDatabase
            // is left as it was.
            database.close();
            database = getWritableDatabase();
            Log.d(TAG, "New DB connection opened! ");

        } finally {
            if (cursor != null) cursor.close();
        }
        return userAction;
    }


}
