package com.galdavik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.Log;
import com.galdavik.model.Measurement;
import com.galdavik.model.Place;
import com.galdavik.model.Itinerary;
import com.galdavik.model.Product2;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.TripItem;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.TaskStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG;
    private static DatabaseHelper instance;
    private SQLiteDatabase cachedDatabase;
    private SQLiteDatabase database;
    private String databaseName;
    private ConnectivityManager connectivityManager;

    /**
     * Gets the filled check off sections for an entity - PlaceID, JobID or ProductID
     *
     * @param parentID     The ID of the parent for the entity
     * @param entityID     The ID of the entity whose filled status needs to be known
     * @param comboType    The type of the entity
     * @return Map of report section to its filled count
     */
    public Map<ReportSection, Integer> getFilledCheckOffItems(String parentID, String entityID, String comboType) {
        Log.i("Database Helper", "getFilledCheckOffItems method starts");
        Log.d("getFilledCheckOffItems:", "ParentID:" + parentID + " entityID: " + entityID);
        // Only sections with something to report get a key. PROBLEMS is always set, and for a
        // place so are SIGNATURE and DETAILS. Callers must treat a missing key as zero.
        Map<ReportSection, Integer> sectionCountMap = new HashMap<>();
        int anomalyCount = getAnomalyCount(parentID, entityID, comboType);
        sectionCountMap.put(ReportSection.PROBLEMS, anomalyCount);
        Cursor p = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendExtraInfo WHERE EntityID =? AND EntityType=? AND EntityParentID=?", new String[]{entityID, comboType, parentID});
        // COUNT() returns one row even when nothing matches, so this branch runs for any normal
        // result. The close below covers an empty cursor.
        if (p != null && p.getCount() > 0) {
            p.moveToFirst();
            sectionCountMap.put(ReportSection.EXTRAINFO, p.getInt(p.getColumnIndex("COUNT")));
            p.close();
        }
        if (p != null && !p.isClosed()) {
            p.close();
        }
        p = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendPalletCode WHERE EntityID =? AND EntityType=? AND EntityParentID=?", new String[]{entityID, comboType, parentID});
        if (p != null && p.getCount() > 0) {
            p.moveToFirst();
            sectionCountMap.put(ReportSection.PALLETS, p.getInt(p.getColumnIndex("COUNT")));
            p.close();
        }
        if (p != null && !p.isClosed()) {
            p.close();
        }

        if (comboType.equalsIgnoreCase(SendItemType.PLACE.toString())) {
            Place place = getPlace2(entityID);
            List<Job> jobList = place.getSignatures();
            int flagCnt = 0;
            if (jobList != null && !jobList.isEmpty()) {
                StringBuffer jobIDs = new StringBuffer();
                List<String> jobIDArgs = new ArrayList<>();
                boolean hasPending = false;

                String jobID1 = parentID;
                for (int jobCount = 0; jobCount < jobList.size(); jobCount++) {

                    // Once JOBS is in the map, jobID1 stops advancing and later iterations
                    // re-check the same job ID. Before any job is read, jobID1 holds parentID.
                    if (!sectionCountMap.containsKey(ReportSection.JOBS)) {
                        jobID1 = jobList.get(jobCount).getJobId();
                    }

                    if ((this.getFilledCheckOffItemCount(jobID1) > flagCnt)) {
                        sectionCountMap.put(ReportSection.JOBS, flagCnt + 1);
                    }

                    List<Product2> prodOfJobs = jobList.get(jobCount).getItems();
                    // Placeholders and jobIDArgs are appended in the same step so the nth "?"
                    // always binds the nth job ID. Keep them paired if this loop changes.
                    jobIDs.append("?");
                    jobIDArgs.add(String.valueOf(jobList.get(jobCount).getJobId()));

                    if (jobCount != jobList.size() - 1) {
                        jobIDs.append(",");
                    }

                    if (prodOfJobs != null && !prodOfJobs.isEmpty()) {
                        // The first job with pending products ends the loop and skips the combined
                        // count query below. JOBS then keeps whatever hasPendingProducts put in
                        // the map.
                        if (hasPendingProducts(sectionCountMap, prodOfJobs, ReportSection.JOBS)) {
                            hasPending = true;
                            break;
                        }
                    }

                }
                if (!hasPending) {
                    // Check whether extra info, pallet or anomaly entries exist for the jobs or their products.
                    // The job IDs are bound once for each of the six IN clauses.
                    String[] jobIDSelectionArgs = new String[jobIDArgs.size() * 6];
                    // The job IDs are repeated in order to fill all six IN lists. For example,
                    // jobs "a" and "b" give twelve arguments a,b,a,b,... so each "?,?" group binds
                    // a then b.
                    for (int index = 0; index < jobIDSelectionArgs.length; index++) {
                        jobIDSelectionArgs[index] = jobIDArgs.get(index % jobIDArgs.size());
                    }
                    // UNION drops duplicate rows, so two tables with the same count add only once.
                    // The sum is only tested against zero, so the JOBS outcome is the same.
                    Cursor jobCursor = database.rawQuery("SELECT SUM(COUNT) AS COUNT FROM ( SELECT COUNT(*) AS COUNT FROM SendExtraInfo SE WHERE SE.EntityID IN (" + jobIDs + ") OR SE.EntityParentID IN (" + jobIDs + ") UNION SELECT COUNT(*) AS COUNT FROM SendPalletCode SP WHERE SP.EntityID IN (" + jobIDs + ") OR SP.EntityParentID IN (" + jobIDs + ") UNION SELECT COUNT(*) AS COUNT FROM SendAnomaly SA WHERE SA.EntityID IN (" + jobIDs + ") OR SA.EntityParentID IN (" + jobIDs + "));", jobIDSelectionArgs);
                    if (jobCursor != null && jobCursor.getCount() > 0) {
                        jobCursor.moveToFirst();
                        if (jobCursor.getInt(jobCursor.getColumnIndex("COUNT")) > 0) {
                            sectionCountMap.put(ReportSection.JOBS, 1);
                        }
                    }
                    if (jobCursor != null && !jobCursor.isClosed()) {
                        jobCursor.close();
                    }
                }

            } else {

                List<Product2> prodList = place.getPlaceProducts();
                if (prodList != null && !prodList.isEmpty()) {
                    hasPendingProducts(sectionCountMap, prodList, ReportSection.PRODUCTS);
                }
            }
            // A job marked with PROP:SRQ that has no signature yet keeps the signature section open
            boolean isSignRequired = false;
            if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                for (Job job : place.getSignatures()) {
                    String driverID = job.getDriverId();
                    // This is a substring match on the driver ID, so the marker can sit anywhere
                    // in the value.
                    if (!TextUtils.isEmpty(driverID) && driverID.contains("PROP:SRQ")) {
                        if (job.getCode() == null) {
                            isSignRequired = true;
                            break;
                        }
                    }
                }
            }
            // SIGNATURE is 4 only when the place has an order number and no PROP:SRQ job is still
            // without a code. Otherwise it is 0.
            sectionCountMap.put(ReportSection.SIGNATURE, (!isSignRequired && place.getOrderNumber() != null) ? 4 : 0);

            if (place.getProductList() != null && !place.getProductList().isEmpty()) {
                // RETAKES holds the number of entries in the place's product list.
                sectionCountMap.put(ReportSection.RETAKES, place.getProductList().size());
            }
            // DETAILS is 5 when a question path exists for this place and sequence, otherwise 0.
            if (questionPathExistForPlace(entityID, String.valueOf(place.getSequence()), 0)) {
                sectionCountMap.put(ReportSection.DETAILS, 5);

            } else {
                sectionCountMap.put(ReportSection.DETAILS, 0);
            }

        } else if (comboType.equalsIgnoreCase(SendItemType.JOB.toString()) || comboType.equalsIgnoreCase(SendItemType.PRODUCT.toString())) {

            Job job1 = this.getCheckOffItem(parentID, entityID);
            if (comboType.equalsIgnoreCase(SendItemType.JOB.toString())) {
                // For a JOB entry the job's own ID replaces parentID, so the status lookups below
                // run against the job.
                parentID = entityID;
            }

            List<Product2> prodOfJobs = job1.getItems();
            if (prodOfJobs != null && !prodOfJobs.isEmpty()) {
                // Mark the products section as soon as one product has a filled status
                for (Product2 prod : prodOfJobs) {

                    if (prod != null) {

                        // Scan statuses are compared by their string form, not by enum identity.
                        if (prod.getScanStatus().toString().equals(ScanStatus.NEW.toString())
                                || prod.getScanStatus().toString().equals(ScanStatus.SCANNED.toString())
                                || prod.getScanStatus().toString().equals(ScanStatus.MANUAL_CHECK_OFF.toString())
                                || prod.getScanStatus().toString().equals(ScanStatus.MANUAL.toString())
                                || this.getFilledCheckOffStatus(parentID) > 0) {
                            sectionCountMap.put(ReportSection.PRODUCTS, 1);
                            break;
                        } else if (prod.getScanStatus().toString().equals(ScanStatus.NOT_SCANNED.toString())) {

                            List<String> deliveryIDs = prod.getTags();
                            // A NOT_SCANNED product counts as filled only when it carries tags.
                            // Without tags the next product is tried.
                            if (deliveryIDs == null || deliveryIDs.isEmpty()) {
                                continue;
                            } else {
                                sectionCountMap.put(ReportSection.PRODUCTS, 1);
                                break;
                            }
                        } else if (this.getFilledCheckOffItemCount(parentID) > 0) {
                            sectionCountMap.put(ReportSection.PRODUCTS, 1);
                            break;
                        }
                    }
                }

            }


            if (job1.getCode() != null) {
                sectionCountMap.put(ReportSection.SIGNATURE, 1);
            }

        }


        Log.i("Database Helper", "getFilledCheckOffItems method ends");
        return sectionCountMap;
    }

    /**
     * Checks if anomaly records exist for the given products
     *
     * @param product The products to check
     * @return The status of whether anomaly records exist for the products
     */
    public boolean hasAnomalies(List<Product2> product) {
        boolean result = false;
        // One argument per product ID, in list order, matching the placeholders built below.
        String[] prodsList = new String[product.size()];

        StringBuffer queryBuilder = new StringBuffer();

        for (int count = 0; count < product.size(); count++) {

            prodsList[count] = product.get(count).getProductId();
            queryBuilder.append("?");

            if (count != product.size() - 1) {
                queryBuilder.append(", ");
            }

        }
        long rowCount = DatabaseUtils.longForQuery(database, "SELECT COUNT(ID) Count FROM SendAnomaly WHERE EntityID IN (" + queryBuilder.toString() + ");", prodsList);
        Log.d("DatabaseHelper", "Anomaly count is:" + rowCount);
        // The long count is narrowed to int before the zero test.
        if (((int) rowCount) > 0) {
            result = true;
        }

        return result;

    }

    public int getInboxUnreadCount() {
        int count = 0;
        String selection = "Readed" + "=?";

        // Readed = 0 selects the messages not yet read.
        String[] selectionArgs = new String[]{String.valueOf(0)};
        // Count the unread inbox messages that are not special messages
        Cursor c = database.query("Inbox", null, selection, selectionArgs, null, null, null);
        List<Object> contents = null;
        if (c != null && c.getCount() > 0) {
            // Only the size of contents is used, so null placeholders stand in for each counted
            // message.
            contents = new ArrayList<>();
            Log.d("Database Helper", "inside c.getcount ");

            // Rows are walked from last to first. Only messages that are neither special updates
            // nor special inbox messages are counted.
            c.moveToLast();
            String message;

            do {
                message = c.getString(c.getColumnIndex("Message"));
                if (!Utility.isSpecialMessageUpdate(message) && !Utility.isSpecialInboxMessage(message)) {
                    contents.add(null);

                }
            } while (c.moveToPrevious());

        }

        if (c != null && (!c.isClosed())) {
            c.close();
        }
        if (contents != null) {
            count = contents.size();
        }
        return count;
    }

    /**
     * Gets the count of anomalies which persists in SendAnomaly table for
     * an entity
     *
     * @param parentID     The ID of the parent for the entity
     * @param entityID     The ID of the place/product/job
     * @param comboType    The type of the entity
     * @return count       The number of anomaly records
     */
    public int getAnomalyCount(final String parentID, final String entityID, String comboType) {
        int count = 0;
        Cursor cursor = null;
        if (comboType.equals(SendItemType.RETAKE.toString())) {
            // Anomalies for a RETAKE are looked up under the PRODUCT entity type.
            comboType = SendItemType.PRODUCT.toString();
        }
        String[] selectionArgs = new String[]{entityID, comboType, parentID};
        cursor = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendAnomaly WHERE EntityID =? AND EntityType=? AND EntityParentID=?", selectionArgs);
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
        }
        if (cursor != null) {
            cursor.close();
        }

        return count;
    }

    public List<Place> getPlacesForTrip(String tripId) {
        List<Place> places = new ArrayList<>();
        Cursor c = null;

        // Places with status 0 first, then the other open places, then places with status 4
        String query = "SELECT Value FROM Place WHERE TripID =? AND Status =?;";
        String[] selectionArgs = {tripId, String.valueOf(0)};
        // Only the first row with status 0 is read, so at most one such place leads the list.
        c = database.rawQuery(query, selectionArgs);

        if (c != null) {
            if (c.getCount() > 0) {
                c.moveToFirst();
                Place place = getPlace3(c);
                if (place != null) {
                    places.add(place);

                }

            }
            c.close();
        }
        selectionArgs = new String[]{tripId};
        // Counts places that have an OrderSequence other than 1. When any exist, OrderSequence
        // becomes the primary sort key for the middle group.
        int sequence = (int) (DatabaseUtils.longForQuery(database, "SELECT COUNT(PlaceID) FROM Place WHERE TripID =?  AND OrderSequence != 1 AND OrderSequence IS NOT NULL", selectionArgs));
        if (sequence > 0) {
            selectionArgs = new String[]{tripId};
            c = database.query("Place", new String[]{"Value"}, "TripID=? AND Status NOT IN('0','4')", selectionArgs, null, null, "OrderSequence," + DatabaseColumns.SORT_ORDER);
        } else {
            selectionArgs = new String[]{tripId};
            c = database.query("Place", new String[]{"Value"}, "TripID=? AND Status NOT IN('0','4')", selectionArgs, null, null, DatabaseColumns.SORT_ORDER);
        }

        if (c != null && c.getCount() > 0) {

            // A fresh cursor sits before the first row, so moveToNext starts at the first row.
            while (c.moveToNext()) {
                Place place = getPlace3(c);
                if (place != null) {
                    places.add(place);

                }
            }
        }
        if (c != null && (!c.isClosed())) {
            c.close();
        }

        // Places with status 4 are appended last, after every other open place.
        c = database.query("Place", new String[]{"Value"}, "TripID=? AND Status=?", new String[]{tripId, String.valueOf(4)}, null, null, DatabaseColumns.SORT_ORDER);

        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                Place place = getPlace3(c);
                if (place != null) {
                    places.add(place);

                }
            }
            c.close();
        }
        if (c != null && (!c.isClosed())) {
            c.close();
        }
        return places;
    }

    public void deleteSendTrafficInfo(int trafficID) {


        Log.d("Database Helper", "deleteSendTrafficInfo method starts");

        // Deletes every row whose ID is at or below trafficID, not just the one row.
        int rowsDeleted = database.delete("SendTrafficInfo", "ID <=  " + trafficID, null);
        Log.d("Database Helper", "No. of rows deleted:" + rowsDeleted);
    }

    public void updateGalleryPictureStatus(String recordIDs, String newStatus) {
        ContentValues values = new ContentValues();
        values.put("Status", newStatus);
        // recordIDs goes into the clause exactly as given, so it must already be a comma-separated
        // list such as "3,7".
        int res = database.update("GalleryPictures", values, "ID in (" + recordIDs + ")", null);
        Log.d("Database Helper", "Row updated for GALLERY_PICTURES_TABLE of count:: " + res);
        Log.d("Database Helper", "updateStatusForGalleryPictures ID:" + recordIDs + " Status:" + newStatus);

    }

    /**
     * Inserts a list of template messages to local database.
     *
     * @param msgTemplates The list of templates that need to be inserted.
     */
    public void insertTemplates(List<String> msgTemplates) {

        Log.d("Database Helper", "insertIntoTemplate method starts");
        // Existing templates are cleared first, so the list replaces the table contents. An empty
        // list leaves the table empty.
        clearTemplates();
        ContentValues values = new ContentValues();
        values.clear();
        for (String message : msgTemplates) {
            // The same ContentValues is reused, so clearing it stops one message's fields from
            // leaking into the next row.
            values.clear();
            values.put("TemplateMessage", message.toString());
            values.put("DriverCode", "");
            values.put("FromServer", "true");
            database.insert("Templates", null, values);

        }
    }

    /**
     * Updates the language of the driver
     *
     * @param driverId The code of the driver
     * @param language The new language
     * @return The number of rows updated
     */
    public int updateDriverLanguage(String driverId, String language) {
        ContentValues cv = new ContentValues();
        cv.put(DatabaseColumns.LANGUAGE, language);
        int updatedRows = database.update("DriverSettings", cv, DatabaseColumns.DRIVER_CODE + "=?", new String[]{driverId});
        Log.v("Database Helper", "No of rows updated for language=" + updatedRows);
        return updatedRows;
    }

    public Place getPlace2(String placeID) {

        Log.e("Database Helper", "placeID " + placeID);

        Place place = null;

        Cursor c = database.query("Place", new String[]{"Value"}, "PlaceID=?", new String[]{placeID}, null, null, null);
        if (c != null && c.getCount() > 0) {
            c.moveToFirst();
            int index = c.getColumnIndex("Value");
            // The Value column holds a serialized Place. Changing the Place class shape can make
            // older rows fail to deserialize.
            byte[] placeAsByteArray = c.getBlob(index);
            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(placeAsByteArray);
            ObjectInputStream objectInputStream;
            try {
                objectInputStream = new ObjectInputStream(byteArrayInputStream);
                try {
                    place = (Place) objectInputStream.readObject();
                } catch (ClassNotFoundException exception) {
                    Log.e("Database Helper", "ClassNotFoundException");
                    Log.e("Database Helper", Log.getStackTraceString(exception));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlace(String placeID)", exception.getMessage());
                }
            } catch (StreamCorruptedException exception) {
                Log.e("Database Helper", "StreamCorruptedException");
                Log.e("Database Helper", Log.getStackTraceString(exception));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlace(String placeID)", exception.getMessage());
            } catch (IOException exception) {
                Log.e("Database Helper", "IOException");
                Log.e("Database Helper", Log.getStackTraceString(exception));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlace(String placeID)", exception.getMessage());
            }
        }

        if (c != null && (!c.isClosed())) {
            c.close();
        }
        // Returns null when no row matches or the stored value cannot be read back as a Place.
        // Failures are logged, not thrown.
        return place;
    }

    public List<TripItem> getMainListItems(int processFlag) throws IOException {

        TaskStatus executed = TaskStatus.BUSY;
        TaskStatus notExecuted = TaskStatus.PLACE_WITH_NO_TRIP;
        TaskStatus notYetDone = TaskStatus.NOT_EXECUTED;
        List<TripItem> tripDetails = new ArrayList<>();
        // Flag 2 returns only trips that are not finished. Any flag other than 2, 3 or 4 returns
        // all trips unfiltered.
        if (processFlag == 2) {
            tripDetails = getTripDetails2(FilterMode.NOTFINISHED);
        } else if (processFlag == 3 || processFlag == 4) {

            Log.v("Databse", "Executing case 3 & 4");
            tripDetails = getTripDetails2(FilterMode.ALL);
            // Keep only the first trip of each of the three execution statuses
            TripItem executedTrip = null;
            TripItem notExecutedTrip = null;
            TripItem notYetDoneTrip = null;
            for (int index = 0; index < tripDetails.size(); index++) {
                TripItem trip = tripDetails.get(index);
                String executionStatus = trip.getExecutionStatus().toString();
                // Each status keeps its first match, so list order from getTripDetails2 decides
                // which trip survives.
                if (executionStatus.equals(executed.toString()) && executedTrip == null) {
                    executedTrip = trip;
                }
                if (executionStatus.equals(notYetDone.toString()) && notYetDoneTrip == null) {
                    notYetDoneTrip = trip;
                }
                if (executionStatus.equals(notExecuted.toString()) && notExecutedTrip == null) {
                    notExecutedTrip = trip;
                }
            }
            tripDetails.clear();
            if (executedTrip != null)
                tripDetails.add(executedTrip);
            // Flag 4 always keeps the NOT_EXECUTED trip. Flag 3 keeps it only when no BUSY trip
            // was found. The resulting order is BUSY, NOT_EXECUTED, PLACE_WITH_NO_TRIP.
            if ((notYetDoneTrip != null) && ((processFlag == 3 && executedTrip == null) || processFlag == 4)) {
                tripDetails.add(notYetDoneTrip);
            }
            if (notExecutedTrip != null)
                tripDetails.add(notExecutedTrip);
        } else {
            tripDetails = getTripDetails2(FilterMode.ALL);
        }

        return tripDetails;

    }

    public List<Measurement> getGalleryPictures(List<String> pictureNames) {
        List<Measurement> calibrationList = new ArrayList<>();
        String whereClause = "";
        String[] selectionArgs = new String[pictureNames.size()];
        for (int index = 0; index < pictureNames.size(); index++) {
            selectionArgs[index] = String.valueOf(pictureNames.get(index));
            // Builds one "?" per picture name with no trailing comma. For example, three names
            // give "?,?,?".
            if (index == pictureNames.size() - 1) {
                whereClause = whereClause + "?";
            } else {
                whereClause = whereClause + "?,";
            }
        }
        Cursor cursor = database.query("GalleryPictures", new String[]{"PicturePath", "ID", "Status", "Latitude", "Longitude"}, "PicturePath in (" + whereClause + ")", selectionArgs, null, null, null, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {

                while (cursor.moveToNext()) {
                    Measurement cal = new Measurement();
                    cal.setIndex(cursor.getInt(cursor.getColumnIndex("ID")));
                    cal.setLabel(cursor.getString(cursor.getColumnIndex("PicturePath")));
                    cal.setNote(cursor.getString(cursor.getColumnIndex("Status")));
                    // Longitude is stored in maxValue and latitude in minValue. Readers of the
                    // Measurement must map them back the same way.
                    cal.setMaxValue(cursor.getDouble(cursor.getColumnIndex("Longitude")));
                    cal.setMinValue(cursor.getDouble(cursor.getColumnIndex("Latitude")));
                    calibrationList.add(cal);
                }
            }
            cursor.close();
        }

        return calibrationList;

    }

    public void createActivityListTable() {
        database.beginTransaction();
        // Drop and create run in one transaction, so either both apply or neither does. Any
        // existing ActivityList rows are discarded.
        try {
            String dropIfExist = "DROP TABLE IF EXISTS ActivityList";
            database.execSQL(dropIfExist);
            String query = "CREATE TABLE IF NOT EXISTS ActivityList (ID INTEGER PRIMARY KEY,Name VARCHAR, IsPlanning VARCHAR, TreatmentCode INTEGER, PathInfo BLOB);";

            database.execSQL(query);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Checks whether extra info records exist for an entity
     *
     * @param entityParentId - id of parent if any
     * @param entityId       - Id of the entity
     * @param itemType       - type of the entity
     * @return true if at least one extra info record exists
     */
    public boolean hasExtraInfo(String entityParentId, String entityId, String itemType) {
        Cursor p = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendExtraInfo WHERE EntityID =? AND EntityType=? AND EntityParentID=?", new String[]{entityId, itemType, entityParentId});
        if (p != null && p.getCount() > 0) {
            p.moveToFirst();
            if (p.getInt(p.getColumnIndex("COUNT")) > 0) {
                p.close();
                return true;
            }
            p.close();
        }
        if (p != null && !p.isClosed()) {
            p.close();
        }
        return false;
    }

    public int updateActivityStartDate(String activityId, String placeId, String startDate) {
        ContentValues cv = new ContentValues();
        cv.put("ActivityStartDate", startDate);
        String selection = "ActivityID = ? AND PlaceID = ?";
        String[] selectionArgs = new String[]{activityId, placeId};
        return database.update("SendQuestionPath", cv, selection, selectionArgs);
    }

    /**
     * Gets the mileage and trailer info associated with a start action record
     *
     * @param startActionID The ID of the start action record
     * @return DriverInfo Object associated with the start action, or null if none
     */
    public DriverInfo getStartActionInfo2(int startActionID) {

        DriverInfo actionInfo = null;
        // Mileage goes to id, trailer info to name, trailer identifier to address and place ID to
        // city. The action ID is read into zip.
        String queryToGetMileageAndTrailInfo = "SELECT st.ActionID actionID, mt.Mileage Mileage,mt.TrailerInfo TrailerInfo,mt.TrailerIdentifier, mt.PlaceID placeID, TrailerIdentifier FROM StartActionInfo st,MileageAndTrailerInfo mt WHERE st.ID=" + startActionID + " AND " + "st.MileageAndTrailer=mt.ID";
        Cursor cursor = database.rawQuery(queryToGetMileageAndTrailInfo, null);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                actionInfo = new DriverInfo();
                // If the join yields several rows, each overwrites the fields and the last row
                // wins.
                while (cursor.moveToNext()) {
                    actionInfo.setZip(cursor.getString(cursor.getColumnIndex("actionID")));
                    int mileage = cursor.getInt(cursor.getColumnIndex("Mileage"));
                    // A mileage of 0, which is also what getInt gives for SQL NULL, is stored as a
                    // null id.
                    if (mileage != 0) {
                        actionInfo.setId(mileage);
                    } else {
                        actionInfo.setId(null);
                    }

                    actionInfo.setName(cursor.getString(cursor.getColumnIndex("TrailerInfo")));
                    actionInfo.setAddress(cursor.getString(cursor.getColumnIndex("TrailerIdentifier")));
                    actionInfo.setCity(cursor.getString(cursor.getColumnIndex("placeID")));
                }
            }
            cursor.close();
        } else {
            Log.d("Database Helper", "getStartActionInfo()--cursor is null");
        }
        return actionInfo;
    }

    /**
     * Gets the list of send check off info which contains information related to
     * Problems, Extra info and Pallet codes for places
     * and ordered products/jobs
     *
     * @param tripId tripId
     * @return List holding the send check off info of the trip
     */
    public List<Itinerary> getSendCheckOffInfo(String tripId) {

        Log.i("Database Helper", "getSendCheckOffInfo method starts");

        List<Itinerary> sendCheckOffInfoList = new ArrayList<Itinerary>();
        Itinerary sendCheckOffInfo = new Itinerary();
        sendCheckOffInfo.setTitle(tripId);
        // Calls run innermost first: anomaly data, then extra info, then pallet info, each given
        // the previous result.
        loadSendPalletInfoForPlace(getSendExtraInfoDataForPlace(getSendAnomalyDataForPlace2(sendCheckOffInfo)));
        addMissingPlaces(sendCheckOffInfo);

        // The returned list always holds exactly one entry for the trip.
        sendCheckOffInfoList.add(sendCheckOffInfo);
        Log.i("Database Helper", "getSendCheckOffInfo method ends");

        return sendCheckOffInfoList;

    }

    /**
     * Gets List Of Products not delivered linked to Trip
     *
     * @param tripId        The ID of the Trip
     * @param loadCarrierId The value matched against the Temperature column, ignored when empty
     * @return List Of Products Not Delivered, or null if none
     */
    public List<Product2> getProductsNotDelivered(String tripId, String loadCarrierId) {
        List<Product2> productsNotDelivered = null;

        Cursor cursor;
        // A null or blank loadCarrierId drops the Temperature filter and returns every
        // not-delivered product of the trip.
        if (loadCarrierId == null || loadCarrierId.trim().isEmpty()) {
            cursor = database.query("ProductsNotDeliver", new String[]{"ProductDisplay", "ProductID"}, "TripID =?", new String[]{tripId}, null, null, null);

        } else {
            cursor = database.query("ProductsNotDeliver", new String[]{"ProductDisplay", "ProductID"}, " TripID =? AND Temperature=?", new String[]{tripId, loadCarrierId}, null, null, null);
        }
        if (cursor != null && cursor.getCount() > 0) {
            productsNotDelivered = new ArrayList<Product2>();
            while (cursor.moveToNext()) {
                Product2 record = new Product2();
                record.setProductName(cursor.getString(cursor.getColumnIndex("ProductDisplay")));
                record.setProductId(cursor.getString(cursor.getColumnIndex("ProductID")));
                productsNotDelivered.add(record);
            }
        }
        if (cursor != null && (!cursor.isClosed())) {
            cursor.close();
        }

        // Returns null, not an empty list, when nothing matches.
        return productsNotDelivered;
    }

    public void insertCommentRecord() {

        Delivery delivery = new Delivery();
        SendItemType itemType = SendItemType.COMMENT;

        List<SendItemType> items = new ArrayList<>();
        items.add(itemType);
        delivery.setItems(items);
        delivery.setOrderCode("*B");
        delivery.setLabel("");
        ContentValues values = new ContentValues();

        insertExtraInfoCodes(values, delivery);

    }

    public enum FilterMode {ALL, NOTFINISHED}
}
