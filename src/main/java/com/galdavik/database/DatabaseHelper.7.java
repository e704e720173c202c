package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Batch;
import com.galdavik.model.Coordinates;
import com.galdavik.model.FormField;
import com.galdavik.model.JobRecord;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.model.SequencedLabel;
import com.galdavik.model.Step;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.model.VehicleConfig;
import com.galdavik.preferences.AppPreferences;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * SQLiteOpenHelper holding app data for the inbox, activities, trips, outbox, trailers, pictures
 * and send queues. Queries go through the database field, and each cursor is closed by the method
 * that opens it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG;
    private static DatabaseHelper instance;
    private SQLiteDatabase database;
    private Context mContext;

    private String databaseName;

    private ConnectivityManager connectivityManager;

    public List<Step> getInboxMessages(boolean isToogleChecked, String searchText) {

        Cursor cursor = null;

        // A null searchText skips text filtering. A non-null one, even empty, adds a LIKE match on
        // Message with % on both sides. That match leaves out rows with a NULL Message and treats
        // % and _ in the text as wildcards.
        if (searchText == null) {

            // The toggle restricts results to rows with Readed = 0.
            if (isToogleChecked) {
                // unread messages only
                cursor = database.query("Inbox", null,
                        "Readed=?",
                        new String[]{String.valueOf(0)},
                        null, null, null);
                Log.d("Database Helper", "toggle is true and search is null ");
            } else {
                cursor = database.query("Inbox", null, null, null, null, null,
                        null);

                Log.d("Database Helper", "toggle is false and search is null ");
            }
        } else {
            if (isToogleChecked) {
                cursor = database.query("Inbox", null,
                        "Readed=? AND Message LIKE ?",
                        new String[]{String.valueOf(0),
                                "%" + searchText + "%"}, null, null, null);
                Log.d("Database Helper", "toggle is true and search query fired..where search text= " + searchText);
            } else {
                cursor = database.query("Inbox", null, "Message LIKE ?",
                        new String[]{"%" + searchText + "%"}, null,
                        null, null);
                Log.d("Database Helper", "toggle is false and search query fired..where search text= " + searchText);

            }
        }

        List<Step> inboxMessageBeans = null;
        if (cursor != null && cursor.getCount() > 0) {
            inboxMessageBeans = new ArrayList<>();
            Log.d("Database Helper", "inside c.getcount ");
            // Rows are read from last to first, so the list is in reverse of the cursor's order.
            // When no row matches, the method returns null rather than an empty list.
            cursor.moveToLast();
            Step inboxMessageBean;
            do {
                inboxMessageBean = new Step();
                inboxMessageBean.setMessageId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("InboxMessageID"))));

                String messageStatus = cursor.getString(cursor.getColumnIndex("Readed"));


                if (messageStatus == null) {
                    messageStatus = "0";
                }

                // A NULL Readed counts as unread; only the value 1 maps to "true".
                inboxMessageBean.setRead(Integer.parseInt(messageStatus) == 1 ? "true" : "false");
                inboxMessageBean.setArrivalDate(cursor.getString(cursor.getColumnIndex("ArrivalDate")));
                inboxMessageBean.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
                inboxMessageBean.setFirstName(cursor.getString(cursor.getColumnIndex("FirstName")));
                inboxMessageBean.setLastName(cursor.getString(cursor.getColumnIndex("LastName")));

                inboxMessageBean.setModificationId(cursor.getLong(cursor.getColumnIndex("ModificationID")));

                inboxMessageBeans.add(inboxMessageBean);

            } while (cursor.moveToPrevious());

        } else {
            Log.d("Database Helper", "No data inside Inbox table");
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }


        return inboxMessageBeans;
    }

    public List<TrailerJob> getActivities(boolean isPlanning,
                                          boolean getTitleTimeOnly, int driverId) {
        List<TrailerJob> activityList = new ArrayList<>();
        Cursor cursor;

        StringBuilder query = new StringBuilder();
        if (getTitleTimeOnly) {
            // IDs 128 and 130 are left out when only title and time are wanted.
            query.append("ID NOT IN('128','130') AND ");
        }
        // IsPlanning holds text, and a NULL value is treated as not planning. Planning activities
        // must also have TreatmentCode 1.
        query.append("(IsPlanning " + (isPlanning ? "= 'true'" : "IS NULL OR IsPlanning ='false'") + ")");

        if (isPlanning) {
            query.append(" AND TreatmentCode = 1");
        }

        cursor = database.query("ActivityList", null,
                query.toString(), null, null, null, "Name");
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                TrailerJob bean = new TrailerJob();
                bean.setJobName(cursor.getString(cursor.getColumnIndex("Name")));
                bean.setJobId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID"))));
                bean.setJobDate(cursor.getString(cursor.getColumnIndex("IsPlanning")));
                bean.setJobCode(Integer.parseInt(cursor.getString(cursor.getColumnIndex("TreatmentCode"))));

                activityList.add(bean);
            }
        }

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        if (isPlanning) {

            String idQuery = "SELECT COUNT(ID) FROM ActivityList WHERE ID =?";


            // Related activities are merged only when driverId is itself an ID in ActivityList.
            // Entries already present are skipped, as judged by TrailerJob.equals through
            // List.contains. The merged ones are appended after the name-sorted rows.
            if (DatabaseUtils.longForQuery(database, idQuery, new String[]{String.valueOf(driverId)}) > 0) {
                // add the related activities that are not yet in the list
                List<TrailerJob> relatedActivities = getRelatedActivities(driverId);

                if (relatedActivities.size() > 0) {
                    for (int i = 0; i < relatedActivities.size(); i++) {
                        if (!activityList.contains(relatedActivities.get(i))) {

                            activityList.add(relatedActivities.get(i));
                        }

                    }
                }
            }
        }
        return activityList;
    }


    /**
     * Closes and clears the shared instance. instance must be set when this is called, since close
     * is invoked on it directly.
     */
    public void releaseInstance () {
        instance.close();
        instance = null;
    }

    public void updateTemplateMessage(int templateId, String templateMessage) {

        ContentValues contentValues = new ContentValues();
        contentValues.put("TemplateMessage", templateMessage);

        int rowsUpdated = database.update("Templates", contentValues, "ID =?",
                new String[]{String.valueOf(templateId)});
        Log.d("Database Helper", "templates rows updated: " + rowsUpdated);
    }

    public void deleteSendQuestionPaths(int activityId, String startDate, String placeId) {

        int rowsDeleted;
        // A place ID that is null, empty, or the text "null" in any case counts as absent. Rows
        // are then matched by activity and start date. Otherwise they are matched by activity and
        // place, and the start date is ignored.
        if (placeId == null || placeId.length() == 0 || placeId.equalsIgnoreCase("null")) {

            rowsDeleted = database.delete(
                    "SendQuestionPath",
                    "ActivityID =? AND ActivityStartDate=?",
                    new String[]{String.valueOf(activityId), startDate});
        } else {
            rowsDeleted = database.delete("SendQuestionPath",
                    "ActivityID =? AND PlaceID =?", new String[]{String.valueOf(activityId),
                            placeId});
        }

        Log.d("Database Helper", "Rows deleted from SEND_QUESTION_PATH_TABLE is:" + rowsDeleted);
    }

    /**
     * This method updates the outbox message count and
     * status of the message for a specific row id.
     *
     * @param outboxId
     *            the row id of the message.
     * @param count
     *            the number of send attempts; -1 leaves it unchanged.
     * @param status
     *            the message status.
     */
    public void updateOutboxStatus(long outboxId, int count, int status) {

        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put(DatabaseColumns.OUTBOX_STATUS, status);
        // Any value other than -1 is written, including 0 and other negative numbers.
        if (count != -1) {
            contentValues.put(DatabaseColumns.OUTBOX_ATTEMPTS, count);
        }

        int rowsUpdated = database.update("Outbox", contentValues,
                DatabaseColumns.OUTBOX_ID + "=?", new String[]{String.valueOf(outboxId)});
        Log.d("Database Helper", "outbox rows updated: " + rowsUpdated);
    }

    /**
     * This method updates the status of the trips.
     *
     * @param db       a SQLiteDatabase.
     * @param tripList a list of trips.
     */
    public void updateTripStatuses(SQLiteDatabase db, List<TripItem> tripList) {

        // Writes go through the given db, not the helper's own database field. A null or empty
        // list changes nothing, and only the Status column is touched.
        ContentValues values = new ContentValues();
        if (tripList != null && !tripList.isEmpty()) {

            for (TripItem tripItem : tripList) {
                values.clear();
                values.put("Status", tripItem.getTripStatus().toString());
                db.update("Planning", values, "TripID =?",
                        new String[]{tripItem.getTripId()});
            }
        }
    }

    /**
     * This method updates the place status for specific place.
     *
     * @param place  input place.
     * @param status updating status.
     */

    public void setPlaceStatus(Place place, String status) {
        // The caller's Place is changed before it is written, so it carries the new status on
        // return.
        place.setStatus(status);
        Log.d("Database Helper", "Status of Place set to:" + status);
        Log.d("Database Helper", "Place ID:" + place.getPlaceId());
        updatePlace(place);
    }

    public void updateProductCheckOffStatus(Order orderItem, String placeID) {

        // Sets the order's check-off status from the products and retakes stored for the place. If
        // nothing matches the order's product ID, the status is left untouched.
        List<Product2> productList = Utility.getProducts(mContext, placeID);

        if (productList != null && !productList.isEmpty()) {
            for (Product2 productBean : productList) {

                if (orderItem.getProductId().equals(productBean.getProductId())) {

                    // The manual check-off flag wins over any scan status. NEW, FAILED and
                    // MANUAL_CHECK_OFF all map to "Scanned", and only NOT_SCANNED maps to
                    // "NotCheckedOff". When several products share the product ID, the last one in
                    // the list decides.
                    if (productBean.isManuallyCheckedOff()) {
                        orderItem.setCheckOffStatus("Manual");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");

                    } else if (productBean.getScanStatus() == ScanStatus.SCANNED) {

                        orderItem.setCheckOffStatus("Scanned");

                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.NOT_SCANNED) {

                        orderItem.setCheckOffStatus("NotCheckedOff");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.NEW) {

                        orderItem.setCheckOffStatus("Scanned");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.FAILED) {

                        orderItem.setCheckOffStatus("Scanned");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {

                        orderItem.setCheckOffStatus("Scanned");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    }

                }
            }
        } else {

            Log.d("Database Helper", "Product list is empty..so ListOfProductCheckOffItems will be set as null");
        }


        // Retakes are checked after products. A matching retake with MANUAL or SCANNED status
        // therefore overrides the status set from the product list. Other retake statuses leave it
        // as it was.
        List<Retake> reTakesList = Utility.getRetakes(mContext, placeID);

        if (reTakesList != null && !reTakesList.isEmpty()) {
            for (Retake reTakeBean : reTakesList) {

                if (orderItem.getProductId().equals(reTakeBean.getProductId())) {

                    if (reTakeBean.getScanStatus() == ScanStatus.MANUAL) {
                        orderItem.setCheckOffStatus("Manual");
                        Log.d("Database Helper", "Product with productID= " + reTakeBean.getProductId()
                                + " and Scan status=" + reTakeBean.getScanStatus()
                                + " is added in list of product check off items.");
                    } else if (reTakeBean.getScanStatus() == ScanStatus.SCANNED) {

                        orderItem.setCheckOffStatus("Scanned");
                        Log.d("Database Helper", "Product with productID= " + reTakeBean.getProductId()
                                + " and Scan status=" + reTakeBean.getScanStatus()
                                + " is added in list of product check off items.");
                    }
                }
            }
        } else {

            Log.d("Database Helper", "Retake list is empty..so ListOfProductCheckOffItems will be set as null");
        }
    }

    /**
     * This method updates a trip status.
     *
     * @param trip the trip which needs to updated.
     */
    public void updateTripStatus2(TripItem trip) {
        Log.d("Database Helper", "updateTripStatus method get called");
        ContentValues values = new ContentValues();

        values.clear();

        ByteArrayOutputStream os = new ByteArrayOutputStream();

        ObjectOutputStream out;
        try {
            out = new ObjectOutputStream(os);
            out.writeObject(trip);
        } catch (IOException e) {
            Log.e("Database Helper", "IOException");
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                    "updateTripStatus(TripsBean tripsBeans)", e.getMessage());
        }
        // The whole trip is stored as a Java-serialized blob in Value. OrderSequence and Status
        // are copied into their own columns in the same update.
        values.put("Value", os.toByteArray());
        values.put("OrderSequence", trip.getOrderSequence());
        values.put("Status", trip.getTripStatus().toString());

        int rowsUpdated = database.update("Planning",
                values, "TripID=?", new String[]{trip.getTripId()});
        Log.d("Database Helper", "------row updated for tripstatus" + rowsUpdated + ":"
                + trip.getTripStatus());
    }

    /**
     * This method saves the generated schedule.
     *
     * @param tripList a TripsList
     */
    public void saveSchedule(TripList tripList) {

        // Test mode is off for this overload.
        insertIntoTripPlanning(tripList, false);
    }

    /**
     * This method saves the generated schedule.
     *
     * @param tripList          the trip list.
     * @param isTestModeEnabled is test mode enabled or not.
     */
    public void saveSchedule(TripList tripList, boolean isTestModeEnabled) {

        insertIntoTripPlanning(tripList, isTestModeEnabled);

    }

    /**
     * This method inserts the specified data.
     *
     * @param userAction the actual data which needs to be stored.
     */
    public void insertUserAction(final JobRecord userAction) {

        // Connectivity is read once, before the insert. That one reading drives both the offline
        // counter and the sync decision, so both see the same state.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        ContentValues values = new ContentValues();
        values.clear();
        values.put("ActionType", userAction.getStatus()
                .toString());
        values.put("ActionID", userAction.getCode());
        values.put("Count", userAction.getCount());
        values.put("MessageGroup", userAction.getFlag());
        values.put("Latitude",
                userAction.getLatitude());
        values.put("Longitude",
                userAction.getLongitude());
        values.put("MessageGroup", userAction.getFlag());
        values.put("DateTimeStamp", userAction.getDate());

        // The row is stored whatever the network state; only counting and syncing depend on it.
        database.insert("UserAction", null, values);

        Log.d("Database Helper", "Inside if of putIntoUserAction");
        Log.d("Database Helper", "UserAction type is:" + userAction.getStatus());
        AppPreferences pref = AppPreferences.getInstance(mContext);

        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {

            LogUtility
                    .logWebserviceDump(
                            TAG,
                            "putIntoUserAction(final UserActionBean bean)",
                            "Added data into USER_ACTION_TABLE:"
                                    + values.toString());

            // Increment user action count
            int userActionCount = pref.getInt(
                    "offline_user_action_count", 0) + 1;
            pref.putInt("offline_user_action_count",
                    userActionCount);
            LogUtility
                    .logWebserviceDump(
                            TAG,
                            "putIntoUserAction(final UserActionBean bean)",
                            "Current offline data count into USER_ACTION_TABLE:"
                                    + userActionCount);

            // The offline count is kept both in preferences and in the static
            // IntentKeys.offlineActionCount, and both get the same value here.
            IntentKeys.offlineActionCount = userActionCount;
        }

        // No sync task is started if the application was shut down or if
        // traffic states are being sent
        if (Boolean.valueOf(pref.getString("KEY_WAS_APP_SHUT_DOWN",
                "false"))
                || userAction.getStatus().equals(
                ServiceCommand.sendTrafficStates)) {
            // Boolean.valueOf is true only for the text "true" in any case. A missing key reads as
            // "false", so the sync branch can still run.
            Log.d("Database Helper", "UserAction Type is " + userAction.getStatus());

        } else if (networkInfo != null
                && networkInfo.isConnectedOrConnecting()) {
            // Reached only when the app is not flagged as shut down, the action is not
            // sendTrafficStates, and a network is connected or connecting. When offline, no sync
            // is started here.
            SyncController syncController = SyncController
                    .getInstance(mContext);
            // A fresh object per call serves as the request ID. Its hash code appears only in the
            // log.
            Object requestId = new Object();
            Log.d("Database Helper", "xx--xx--xxInvoking Sync Controller for UserActionType : "
                    + userAction.getStatus().toString() + " RequestID:" + requestId.hashCode());
            syncController.startSync(requestId, false);
        }
    }

    public void insertTrailerInfo(Batch batch) {

        // The table is emptied first, so after the call it holds only this batch: one serialized
        // row per FormField, in list order. An empty list leaves the table empty.
        resetTrailerTable();
        ContentValues values = new ContentValues();
        values.clear();
        int totalTrlRecords = batch.getTrailerDetails().size();
        ByteArrayOutputStream os;
        ObjectOutputStream out;

        List<FormField> trailerDetailsList = batch.getTrailerDetails();
        for (int index = 0; index < totalTrlRecords; index++) {
            os = new ByteArrayOutputStream();
            try {
                out = new ObjectOutputStream(os);
                out.writeObject(trailerDetailsList.get(index));
            } catch (IOException e) {
                Log.e("Database Helper", "IOException");
                Log.e("Database Helper", Log.getStackTraceString(e));
                LogUtility
                        .writeLogToFile(
                                LogUtility.LogType.EXCEPTION,
                                "Database Helper",
                                "insertIntoTrailerInfo(GetTrailerDetails trlDetails)",
                                e.getMessage());

            }
            values.put("Value", os.toByteArray());
            database.insert("TrailerList", null,
                    values);

            // values is reused across iterations and cleared after each insert.
            values.clear();

        } // end of for loop

    }

    /**
     * Inserts a gallery picture's path, name, latitude and longitude into
     * the gallery pictures table, together with the creation date.
     *
     * @param picPath       picture path that captured through cameraBtn.
     * @param picNameToSave the name of the picture.
     * @param latitude      user's current location latitude.
     * @param longitude     user's current location longitude.
     */
    public void insertGalleryPicture(String picPath, String picNameToSave,
                                     Double latitude, Double longitude) {
        ContentValues cv = new ContentValues();
        cv.clear();
        cv.put("PicturePath", picPath);
        cv.put("PictureName", picNameToSave);
        cv.put("Latitude", latitude);
        cv.put("Longitude", longitude);
        // CreateDate is the time of this insert, not when the picture was taken.
        cv.put("CreateDate",
                Utility.formatIsoDateTime(new Date()));
        database.insert("GalleryPictures", null, cv);
    }

    /**
     * Inserts driver settings into the table.
     *
     * @param driverCode   The code of the driver.
     * @param driverName   The name of the driver.
     * @param vehicleCode  The code of the vehicle.
     * @param vehicleConfig the driver's settings.
     */
    public void insertDriverSettings(final String driverCode, final String driverName,
                                     final String vehicleCode, final VehicleConfig vehicleConfig) {
        // check limit of 'Rows Count'- If 10 or more, delete the driver
        // information of old driver.
        Cursor cursor = database.rawQuery("SELECT * FROM DriverSettings;", null);
        // Keeps the table bounded. When 10 or more rows exist before this insert, the single row
        // with the lowest rowid is deleted first. With 10 rows that gives 9, then 10 after the
        // insert. With 12 rows it gives 11, then 12, because only one row is removed per call.
        if (cursor != null && cursor.getCount() >= 10) {
            Log.d("Database Helper", "Limit exceeds...Deleting old driver!");
            Log.d("Database Helper", "DELETE FROM DriverSettings WHERE rowid=(SELECT MIN(rowid) FROM DriverSettings);");
            database.execSQL("DELETE FROM DriverSettings WHERE rowid=(SELECT MIN(rowid) FROM DriverSettings);");
        }

        // Add the driver's settings now in the database.
        ContentValues values = new ContentValues();
        values.clear();
        values.put(DatabaseColumns.DRIVER_CODE, driverCode);
        values.put(DatabaseColumns.DRIVER_NAME, driverName);
        values.put(DatabaseColumns.VEHICLE_CODE, vehicleCode);
        values.put(DatabaseColumns.LANGUAGE_ID,
                vehicleConfig.getLanguageId());
        values.put(DatabaseColumns.GPS_INTERVAL,
                vehicleConfig.getGpsInterval());
        values.put(DatabaseColumns.NEW_MSG_INTERVAL,
                vehicleConfig.getNewMsgInterval());
        values.put(DatabaseColumns.FONT_SIZE,
                vehicleConfig.getFontSize());
        values.put(DatabaseColumns.THEME,
                vehicleConfig.getTheme());
        values.put(DatabaseColumns.MODE,
                vehicleConfig.getMode());

        database.insert("DriverSettings", null, values);

        if (cursor != null) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }

        Log.d("Database Helper", "New Driver's settings saved!");
    }

    /**
     * Inserts the buffered coordinates into the database.
     *
     * @param latitude  the latitude of the location.
     * @param longitude the longitude of the location.
     * @param captureTime the time this coordinate has been captured.
     */
    public void insertBufferedCoordinates(final String latitude, final String longitude,
                                          final Date captureTime) {

        Log.i("Database Helper", "putBufferedCoordinates method starts");
        ContentValues values = new ContentValues();
        values.clear();
        // Both strings are parsed before the insert. A null or non-numeric value throws, and
        // nothing is stored.
        values.put("Latitude", Double.valueOf(latitude));
        values.put("Longitude", Double.valueOf(longitude));
        values.put("DateTimeStamp", Utility.formatIsoDateTime(captureTime));
        database.insert("GpsCoordinatesBufferTable", null, values);
        Log.i("Database Helper", "putBufferedCoordinates method Ends");
    }

    /**
     * Method to insert a list of inbox messages into the Inbox table.
     *
     * @param inboxMessages list received through service call
     */
    public void insertInbox(final List<Step> inboxMessages) {

        AppPreferences pref = AppPreferences.getInstance(mContext);
        Log.d("Database Helper", "Function insertIntoInbox: before insert message Count:"
                + inboxMessages.size());
        ContentValues values = new ContentValues();
        int inboxUnreadCount = 0;

        // Sort the messages before inserting them.
        Collections.sort(inboxMessages);

        for (Step inboxMessageBean : inboxMessages) {
            values.clear();
            values.put(
                    "InboxMessageID",
                    inboxMessageBean.getMessageId());

            final String message = inboxMessageBean.getMessage();

            // Three cases decide the stored read flag. An unread special update keeps its flag and
            // is not counted. An unread special inbox message is stored as read, and a readMessage
            // state with value 1 is queued for it. Every other message keeps its flag and is
            // counted, including ones already read.
            if (Utility.isSpecialMessageUpdate(message)
                    && inboxMessageBean.getReadStatus() == 0) {
                values.put("Readed",
                        inboxMessageBean.getReadStatus());
            } else if (Utility.isSpecialInboxMessage(message)
                    && inboxMessageBean.getReadStatus() == 0) {
                values.put("Readed", 1);
                Log.d("Database Helper",
                        "Function insertIntoInbox: Special message found so added into requestUserAction task");

                String messsageID = String
                        .valueOf(inboxMessageBean.getMessageId());
                Utility.queueStateMessage(
                        ServiceCommand.readMessage,
                        messsageID, 1,
                        mContext);
            } else {
                values.put("Readed",
                        inboxMessageBean.getReadStatus());
                inboxUnreadCount++;
            }

            // Trailing whitespace is stripped before storage. The message must not be null, since
            // replaceAll is called on it directly.
            values.put("Message", message.replaceAll(
                    "\\s+$", ""));
            values.put("ArrivalDate",
                    inboxMessageBean.getArrivalDate());
            values.put("FirstName",
                    inboxMessageBean.getFirstName());
            values.put("LastName",
                    inboxMessageBean.getLastName());

            values.put("ModificationID", inboxMessageBean.getModificationId());

            database.insert("Inbox", null, values);
        }
        Log.d("Database Helper",
                "Function insertIntoInbox: after insert message Count in SharedPref:"
                        + inboxUnreadCount);

        // Overwrites the stored unread count with the count from this batch alone. It is not added
        // to the previous value.
        pref.putInt(IntentKeys.inboxUnreadCount, inboxUnreadCount);

    }

    /**
     * This Method will update and insert related activities.
     *
     * @param relatedActivityList list of sub activities.
     * @param parentId            parent activity id
     */
    public void insertRelatedActivities(final List<SequencedLabel> relatedActivityList, final int parentId) {
        if (relatedActivityList != null && !relatedActivityList.isEmpty()) {

            for (SequencedLabel item : relatedActivityList) {

                ContentValues values = new ContentValues();
                values.clear();
                values.put("RelatedActivityID", item.getId());
                values.put("Name", item.getName());
                values.put("ParentId", parentId);

                String where = "RelatedActivityID = ? ";
                String[] whereArgs = new String[]{item.getId()
                        + ""};

                // Upsert keyed on RelatedActivityID: the row is updated if it exists, otherwise
                // inserted. An existing row gets the latest name and parentId.
                int count = database.update("RelatedActivityList", values,
                        where, whereArgs);

                if (count == 0) {
                    database.insert("RelatedActivityList", null, values);
                }
            }
        }
    }

    /**
     * Inserts send question paths into the database.
     *
     * @param questionPath  a SendQuestionPath {@link SendQuestionPath}.
     * @param activityID    the ID of the activity.
     * @param activityStart the start date of the activity.
     * @param processId     the ID of the process.
     * @param placeId       the ID of the place.
     */
    public void insertSendQuestionPaths(List<SendQuestionPath> questionPath, int activityID,
                                        String activityStart, int processId, String placeId) {

        Log.d("Database Helper", "insertSendQuestionPath()--start");

        // first delete previous questionPath of current activity
        deleteSendQuestionPaths(activityID, activityStart, placeId);

        // Replaces the stored path for this activity. The old rows were removed by the same
        // place-or-start-date rule as deleteSendQuestionPaths, and every item is now inserted
        // anew. ActivityStartDate is stored even when placeId decided the delete.
        for (SendQuestionPath questionPathItem : questionPath) {

            ContentValues values = new ContentValues();
            values.clear();

            values.put(
                    "ActivityID",
                    activityID);
            values.put(
                    "ActivityStartDate",
                    activityStart);
            values.put(
                    "QuestionID",
                    questionPathItem.getQuestionId());
            values.put(
                    "GroupID",
                    questionPathItem.getGroupId());
            values.put(
                    "SequenceID",
                    questionPathItem.getSequenceId());
            values.put(
                    "Answer",
                    questionPathItem.getAnswer());
            values.put("State", processId);
            values.put(
                    "PlaceID",
                    placeId);
            // Stored as the text "true" or "false".
            values.put(
                    "SendFlag",
                    String.valueOf(questionPathItem.isSendFlag()));
            long rowCount = database.insert(
                    "SendQuestionPath", null, values);

            LogUtility
                    .logWarning(
                            LogUtility.LogType.GENERAL,
                            TAG,
                            "(306139) DatabaseHelper ->  insertSendQuestionPath() called  and loop iteration values , and insert status id "
                                    + rowCount
                                    + " , questionPathBean values is "
                                    + questionPathItem);
        }
        Log.d("Database Helper", "insertSendQuestionPath()--end");
    }

    /**
     * Inserts the gallery pictures into the a database.
     *
     * @param coordinatesList the list of coordinates.
     * @param context         a context.
     */
    public void insertSendGalleryPictures(List<Coordinates> coordinatesList, Context context) {
        ContentValues values = new ContentValues();
        values.clear();

        long rowCount;

        if (coordinatesList != null && !coordinatesList.isEmpty()) {
            for (Coordinates coordinate : coordinatesList) {
                // values is not cleared between items, but every key is overwritten each time, so
                // nothing carries over from the previous item.
                values.put("PictureIDs",
                        coordinate.getLabel());
                values.put("ContentCode",
                        coordinate.getAddress());
                values.put("Comment", coordinate.getZone());
                values.put("Latitude",
                        coordinate.getLatitude());
                values.put("Longitude",
                        coordinate.getLongitude());

                rowCount = database.insert(
                        "SendGalleryPictures", null, values);

                Log.d("Database Helper",
                        "No. of row inserted in SEND_GALLERY_PICTURES_TABLE = "
                                + rowCount);

                updateGalleryPictureStatus(coordinate.getLabel(),
                        "SENDING");
                // The new row's ID returned by insert is the value queued with sendPictures, after
                // the picture's status has been set to SENDING.
                Utility.queueStateMessage(
                        ServiceCommand.sendPictures,
                        String.valueOf(rowCount), 0, context);

                Log.d("DataBase Helper ::",
                        "logSendGalleryPicturesRequests "
                                + coordinate.getLabel()
                                + "SENDING");
            }
        }
    }

    /**
     * Inserts extra information into the database.
     *
     * @param anomalyBeanList a list of AnomalyBean.
     * @param entityID        the ID of the entity.
     * @param detailStatus    the status of details.
     * @param parentId        the ID of the parent.
     */
    public void insertSendExtraInfo(List<NamedItem> anomalyBeanList,
                                    String entityID, String detailStatus, String parentId) {
        Log.i("Database Helper", "insertIntoSendAnomaly method starts");

        long rowCount;
        int rowUpdated;
        int rowDeleted;
        ContentValues values = new ContentValues();
        values.clear();

        if (anomalyBeanList != null && !anomalyBeanList.isEmpty()) {

            for (NamedItem anomalyBeanTemp : anomalyBeanList) {

                // Each item carries its own action, applied to the row keyed by entityID and the
                // item's ID. UPDATE changes nothing when no row matches, since it does not insert.
                // Actions outside the three cases are ignored.
                switch (anomalyBeanTemp.getAction()) {
                    case DELETE:
                        rowDeleted = database.delete(
                                "SendExtraInfo",
                                "EntityID =? AND ID =?",
                                new String[]{entityID,
                                        String.valueOf(anomalyBeanTemp.getId())});
                        Log.i("Database Helper",
                                "Rows deleted of SEND_EXTRAINFO_TABLE = "
                                        + rowDeleted);
                        break;
                    case UPDATE: {
                        values.clear();
                        values.put("ID",
                                anomalyBeanTemp.getId());
                        values.put(
                                "Message",
                                anomalyBeanTemp.getName());
                        values.put("EntityID", entityID);
                        values.put("EntityType",
                                detailStatus);
                        values.put("EntityParentID", parentId);

                        rowUpdated = database.update(
                                "SendExtraInfo", values,
                                "EntityID =? AND ID =?",
                                new String[]{entityID,
                                        String.valueOf(anomalyBeanTemp.getId())});

                        Log.i("Database Helper",
                                "Rows updated of SEND_EXTRAINFO_TABLE = "
                                        + rowUpdated);
                    }
                    break;
                    case INSERT: {
                        values.clear();
                        values.put("ID",
                                anomalyBeanTemp.getId());
                        values.put(
                                "Message",
                                anomalyBeanTemp.getName());
                        values.put("EntityID", entityID);
                        values.put("EntityType",
                                detailStatus);
                        values.put("EntityParentID", parentId);

                        rowCount = database.insert(
                                "SendExtraInfo", null, values);
                        Log.i("Database Helper",
                                "Rows inserted of SEND_EXTRAINFO_TABLE = "
                                        + rowCount);
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        Log.i("Database Helper", "insertIntoSendAnomaly method ends");
    }


}
