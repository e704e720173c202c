package com.galdavik.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.Log;

import com.galdavik.activity.R;
import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.constants.IntentKeys;
import com.galdavik.model.GeoPoint;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.TripItem;
import com.galdavik.model.Job;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.TaskStatus;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Helper which creates and accesses the application's SQLite database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
    public enum FilterMode
    {
        ALL, NOTFINISHED
    }

    private static final String TAG = "a";

    private Context context;
    private String databaseName;
    private static DatabaseHelper instance;
    private SQLiteDatabase database;
    /**
     * Read-only handle opened only by databaseExists, or null when the file is absent or could not
     * be opened.
     */
    private SQLiteDatabase cachedDatabase;
    private ConnectivityManager connectivityManager;
    /**
     * Deletes every Planning row of the trip and returns how many were removed. Returns 0 when the
     * trip has no rows.
     */
    private int deleteTripRow(String tripID) {

        Log.d("Database Helper", "deleteTripRow method get called");

        // delete all rows with TripID=tripID
        int rowsDeleted = database.delete("Planning", "TripID =?",
                new String[] { tripID });
        Log.d("Database Helper", "rows deleted =" + rowsDeleted);

        return rowsDeleted;
    }
    /**
     * Deletes a place from the database.
     */
    private void deletePlace(String placeId)
    {
        Log.d("Database Helper", "deletePlace()--start");
        // Removes every Place row with this PlaceID. Nothing happens if no such row exists.
        database.delete("Place", "PlaceID=?", new String[] { placeId });
        Log.d("Database Helper", "deletePlace()--end");
    }

    private String buildLowCountString(String docId)
    {
        Map<String, Integer> docStatusMap = new HashMap<String, Integer>();
        docStatusMap = getFreightDocumentStatuses(docId);

        List<String> listOFDocStat = new ArrayList<String>(docStatusMap.keySet());
        String docStatus = "";

        for (int i = 0; i < listOFDocStat.size(); i++)
        {
            int fDocstatus = docStatusMap.get(listOFDocStat.get(i));

            // Only statuses below 1000000 are listed here, unchanged: a status of 7 for document
            // "D1" adds "[D1:7]". An empty map gives "". Keys come from a HashMap, so the order of
            // the brackets is not fixed.
            if (fDocstatus < 1000000)
                docStatus = docStatus + "[" + listOFDocStat.get(i) + ":" + fDocstatus + "]";
        }

        return docStatus;
    }

    private String buildHighCountString(String docId)
    {
        Map<String, Integer> docStatusMap = new HashMap<String, Integer>();
        docStatusMap = getFreightDocumentStatuses(docId);

        List<String> listOFDocStat = new ArrayList<String>(docStatusMap.keySet());
        String docStatus = "";

        for (int i = 0; i < listOFDocStat.size(); i++)
        {
            int fDocstatus = docStatusMap.get(listOFDocStat.get(i));

            // Statuses of 1000000 and above form the high group and are shown with 1000000 taken
            // off, so 1000003 appears as "[id:3]". Anything below goes to buildLowCountString, so
            // each status lands in exactly one of the two strings.
            if (fDocstatus >= 1000000)
                docStatus = docStatus + "[" + listOFDocStat.get(i) + ":" + (fDocstatus - 1000000) + "]";
        }

        return docStatus;
    }

    /**
     * Constructor method creating a new Database Object
     */
    private DatabaseHelper(Context context)
    {
        // The name and schema version 19 are handed to SQLiteOpenHelper, which compares the
        // version with the one stored in the file when getWritableDatabase opens it.
        super(context, "database_galdavik", null, 19);

        this.context = context;
        // This is a directory path ending in a slash. databaseExists appends the file name
        // "database_galdavik", which has to match the name given to super and to
        // openOrCreateDatabase.
        this.databaseName = "/data/data/com.galdavik.activity/databases/";

        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // createDatabase must run before openConnection. It builds the schema through a separate
        // handle and closes that handle before getWritableDatabase opens the connection this
        // helper keeps.
        createDatabase();
        openConnection();
    }

    /**
     * Method to retrieve an instance of the Database. Synchronized to avoid concurrency issues regarding the same class instance
     */
    public static synchronized DatabaseHelper getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new DatabaseHelper(context);
            Log.d("Database Helper", "new DB object created  "+instance);
        }

        return instance;
    }

    /**
     * Method to get the text for the product's barcode status. Depending on the barcode status (not scanned, scanned) this method
     * will return the correct text.
     * @param product  the product which we need to know its barcode status text.
     * @return  the barcode status text.
     */
    private String getBarcodeStatusText(Product2 product)
    {
        String barcodeText = "";

        // When the product has a picture, only SCANNED is told apart. Every other status gets the
        // text for a new barcode.
        if (product.getHasPicture())
        {
            if (product.getScanStatus() == ScanStatus.SCANNED)
                barcodeText = context.getResources().getString(R.string.planned_barcode_manualy_scanned);
            else
                barcodeText = context.getResources().getString(R.string.new_barcode_manualy_scanned);
        }
        else
        {
            // A status not matched below leaves the text empty.
            if (product.getScanStatus() == ScanStatus.SCANNED)
                barcodeText = context.getResources().getString(R.string.planned_barcode_scanned);
            else if (product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF)
                barcodeText = context.getResources().getString(R.string.product_checked_off_manually);
            else if (product.getScanStatus() == ScanStatus.NOT_SCANNED)
                barcodeText = context.getResources().getString(R.string.product_not_checked_off);
            else if (product.getScanStatus() == ScanStatus.NEW)
                barcodeText = context.getResources().getString(R.string.new_barcode_scanned);
        }

        return barcodeText;
    }

    /**
     * Creates the database if it does not exist in the application directory.
     */
    private void createDatabase()
    {
        SQLiteDatabase openedDatabase = null;

        if (!databaseExists())
        {
            Log.d("Database Helper", "Creating new database!");

            database = context.openOrCreateDatabase("database_galdavik", Context.MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS Inbox (InboxMessageID INTEGER PRIMARY KEY, Message VARCHAR, Readed VARCHAR, ArrivalDate VARCHAR, FirstName VARCHAR, LastName VARCHAR, ModificationID INTEGER);");
            database.execSQL(DatabaseColumns.TABLE_CREATE_PLANNING);
            database.execSQL(DatabaseColumns.TABLE_CREATE_PLACE);
            database.execSQL("CREATE TABLE IF NOT EXISTS Language (ID INTEGER PRIMARY KEY AUTOINCREMENT, Name text);");
            database.execSQL("CREATE TABLE IF NOT EXISTS UserAction (ID INTEGER PRIMARY KEY AUTOINCREMENT, ActionType TEXT,ActionID TEXT,DateTimeStamp TEXT,Count INTEGER,Latitude REAL,Longitude REAL,MessageGroup INTEGER);");
            database.execSQL("CREATE TABLE IF NOT EXISTS ActivityList (ID INTEGER PRIMARY KEY,Name VARCHAR, IsPlanning VARCHAR, TreatmentCode INTEGER, PathInfo BLOB);");
            database.execSQL("CREATE TABLE IF NOT EXISTS AnomalyCodes (AnomalyID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS ExtraInfoCodes (ExtraInfoID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
            // A freight document may be linked to several places or jobs, but only once to each.
            database.execSQL("CREATE TABLE IF NOT EXISTS FreightDocuments (PrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT, FreightDocumentID VARCHAR, PlaceOrJobID VARCHAR, UNIQUE(FreightDocumentID, PlaceOrJobID));");
            database.execSQL("CREATE TABLE IF NOT EXISTS FreightDocumentsStatus (PrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT, Status\tINTEGER, FreightDocumentID_PK INTEGER, DateTimeStamp TIMESTAMP, FOREIGN KEY (FreightDocumentID_PK) REFERENCES FreightDocuments (PrimaryKey));");
            database.execSQL("CREATE TABLE IF NOT EXISTS PalletCodes (PalletID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendExtraInfo (ID  INTEGER, EntityID VARCHAR, Message VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES ExtraInfoCodes (ExtraInfoID));");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendAnomaly (ID INTEGER, EntityID VARCHAR, Count VARCHAR,EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES AnomalyCodes (AnomalyID));");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendPalletCode (ID INTEGER, EntityID VARCHAR, Loaded VARCHAR, Unloaded VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES PalletCodes (PalletID));");
            database.execSQL(DatabaseColumns.TABLE_CREATE_JOB);
            database.execSQL("CREATE TABLE IF NOT EXISTS StopActivityData (ID INTEGER PRIMARY KEY AUTOINCREMENT, ActivityID INTEGER, ExtraInfo VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS TrailerList (TrailerID INTEGER PRIMARY KEY AUTOINCREMENT,Value BLOB);");
            database.execSQL("CREATE TABLE IF NOT EXISTS MileageAndTrailerInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, Mileage INTEGER, TrailerInfo TEXT, TrailerIdentifier TEXT, PlaceID TEXT);");
            // Deleting a MileageAndTrailerInfo row also deletes the StartActionInfo rows that
            // reference it, but only while foreign keys are on.
            database.execSQL("CREATE TABLE IF NOT EXISTS StartActionInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, ActionID TEXT, MileageAndTrailer INTEGER, FOREIGN KEY (MileageAndTrailer) REFERENCES MileageAndTrailerInfo (ID) ON DELETE CASCADE);");
            database.execSQL("CREATE TABLE IF NOT EXISTS GpsCoordinatesBufferTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, Latitude REAL, Longitude REAL, DateTimeStamp TEXT);");
            database.execSQL("CREATE TABLE IF NOT EXISTS CrashLogTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, Tag TEXT, Level TEXT, LogText TEXT(4000), DateTimeStamp TEXT );");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendPlaceComment (ID INTEGER PRIMARY KEY AUTOINCREMENT, PlaceID VARCHAR, PlaceComment VARCHAR);");
            // One answer is stored per activity, start date and sequence. SendFlag and the other
            // flags are kept as text, not as booleans.
            database.execSQL("CREATE TABLE IF NOT EXISTS SendQuestionPath (ActivityID INTEGER, ActivityStartDate VARCHAR, GroupID INTEGER, SequenceID INTEGER, QuestionID VARCHAR, Answer VARCHAR, SendFlag VARCHAR DEFAULT 'true', State INTEGER, PlaceID VARCHAR, PRIMARY KEY (ActivityID, ActivityStartDate, SequenceID));");
            database.execSQL("CREATE TABLE IF NOT EXISTS Templates (ID INTEGER PRIMARY KEY AUTOINCREMENT, TemplateMessage VARCHAR, DriverCode VARCHAR, FromServer VARCHAR DEFAULT 'false');");
            database.execSQL("CREATE TABLE IF NOT EXISTS FileContentCodes (ID INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS GalleryPictures (ID INTEGER PRIMARY KEY AUTOINCREMENT, PictureName VARCHAR,  PicturePath VARCHAR, CreateDate VARCHAR, Status VARCHAR DEFAULT 'NEW', Latitude REAL , Longitude REAL);");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendGalleryPictures (ID INTEGER PRIMARY KEY AUTOINCREMENT, PictureIDs VARCHAR, ContentCode VARCHAR, Comment VARCHAR, Latitude REAL , Longitude REAL);");
            database.execSQL("CREATE TABLE IF NOT EXISTS NewPlanningItem (ItemID VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS SendTrafficInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value VARCHAR);");
            database.execSQL("CREATE TABLE IF NOT EXISTS ProductsNotDeliver(TripID VARCHAR, PlaceID VARCHAR, ProductDisplay VARCHAR, ProductID VARCHAR, Temperature VARCHAR, Status VARCHAR );");
            database.execSQL(DatabaseColumns.TABLE_CREATE_ASSET);
            database.execSQL("CREATE TABLE IF NOT EXISTS RelatedActivityList (RelatedActivityID INTEGER ,Name VARCHAR, ParentId INTEGER);");

            // Language IDs are AUTOINCREMENT and follow insertion order: en gets 1 and it gets 7.
            // Reordering these lines or the ones in insertMoreLanguages changes the ID of each
            // language.
            database.execSQL("INSERT INTO Language(Name) VALUES('en');");
            database.execSQL("INSERT INTO Language(Name) VALUES('fr');");
            database.execSQL("INSERT INTO Language(Name) VALUES('es');");
            database.execSQL("INSERT INTO Language(Name) VALUES('du');");
            database.execSQL("INSERT INTO Language(Name) VALUES('pl');");
            database.execSQL("INSERT INTO Language(Name) VALUES('nl');");
            database.execSQL("INSERT INTO Language(Name) VALUES('it');");

            insertMoreLanguages();

            openedDatabase = database;
        }
        else
        {
            Log.d("Database Helper", "Database already exists!");
            openedDatabase = cachedDatabase;
        }

        // Both branches end with their handle closed: the newly created database, or the read-only
        // one that databaseExists left in cachedDatabase. The field database then points to a
        // closed handle until openConnection assigns it again.
        openedDatabase.close();
    }

    private void insertMoreLanguages()
    {
        // These continue the numbering after the seven inserts in createDatabase: sv gets 8 and no
        // gets 18. They must run after those inserts.
        database.execSQL("INSERT INTO Language(Name) VALUES('sv');");
        database.execSQL("INSERT INTO Language(Name) VALUES('cs');");
        database.execSQL("INSERT INTO Language(Name) VALUES('ro');");
        database.execSQL("INSERT INTO Language(Name) VALUES('pt');");
        database.execSQL("INSERT INTO Language(Name) VALUES('tr');");
        database.execSQL("INSERT INTO Language(Name) VALUES('bg');");
        database.execSQL("INSERT INTO Language(Name) VALUES('sk');");
        database.execSQL("INSERT INTO Language(Name) VALUES('sl');");
        database.execSQL("INSERT INTO Language(Name) VALUES('ru');");
        database.execSQL("INSERT INTO Language(Name) VALUES('da');");
        database.execSQL("INSERT INTO Language(Name) VALUES('no');");
    }

    /**
     * Method which check if database already exists in the application directory.
     * @return boolean value, true if database exists, false otherwise.
     */
    private boolean databaseExists()
    {
        cachedDatabase = null;

        try
        {
            String myPath = databaseName + "database_galdavik";
            File dbFile = new File(myPath);

            if (dbFile.exists() && !dbFile.isDirectory())
            {
                // The file is opened read-only only to prove it is a readable database. The handle
                // stays in cachedDatabase so that createDatabase can close it.
                cachedDatabase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY);
            }
        }
        catch (SQLiteException e)
        {
            Log.e("Database Helper", "In checkDBExists()--SQLiteException obtained!");
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "checkDbExists()", e.getMessage());
        }

        Log.d("Database Helper", "In checkDBExists(), DB object is "+cachedDatabase);

        return cachedDatabase == null ? false : true;
    }

    /**
     * Stores the signature and scan answers of every busy or finished place.
     */
    private void updateSignatureStatuses()
    {
        List<Place> places = getPlaces();

        if (places != null && !places.isEmpty())
        {
            for (Place place : places)
            {
                // Only busy or finished places are rewritten. The others keep their stored answers
                // and are not written back.
                if (place.getStatusType() == TaskStatus.BUSY || place.getStatusType() == TaskStatus.FINISHED)
                {
                    List<Job> jobs = place.getSignatures();
                    if (jobs != null && !jobs.isEmpty())
                    {
                        for (Job job : jobs)
                        {
                            // Each job's boolean active flag becomes a YES or NO answer. The
                            // place's enabled flag is mapped the same way below.
                            job.setCaptureState(job.isActive() ? SignatureCaptureActivity.Answer.YES : SignatureCaptureActivity.Answer.NO);
                        }
                    }

                    place.setScanHelper(place.isEnabled() ? SignatureCaptureActivity.Answer.YES : SignatureCaptureActivity.Answer.NO);
                    updatePlace(place);
                }
            }
        }
    }

    /**
     * Splits the labelled picture points of each product into separate comment, latitude and longitude maps and stores
     * the trips again when something changed.
     */
    @SuppressWarnings("unused")
    private void modifyPathBeanOfProductsToString2()
    {
        Log.i("Database Helper", "modifyPathBeanOfProductsToString()--start");

        try
        {
            List<TripItem> trips = getTrips(FilterMode.ALL);

            boolean needToUpdate = false;

            if (trips != null && !trips.isEmpty())
            {
                for (TripItem trip : trips)
                {
                    List<Place> places = trip.getPlaces();
                    if (places != null && !places.isEmpty())
                    {
                        for (Place place : places)
                        {
                            List<Product2> products = place.getPlaceProducts();

                            if (products != null && !products.isEmpty())
                            {
                                for (Product2 product : products)
                                {
                                    HashMap<Integer, GeoPoint> pictures = product.getPictures();
                                    // Every product gets fresh empty comment, latitude and
                                    // longitude maps, even one without pictures. Only products
                                    // that have pictures set needToUpdate, though.
                                    HashMap<Integer, String> pictureComments = new HashMap<Integer, String>();
                                    product.setPictureComments(pictureComments);
                                    HashMap<Integer, Double> pictureLatitudes = new HashMap<Integer, Double>();
                                    product.setPictureLatitudes(pictureLatitudes);
                                    HashMap<Integer, Double> pictureLongitudes = new HashMap<Integer, Double>();
                                    product.setPictureLongitudes(pictureLongitudes);
                                    if (pictures != null && !pictures.isEmpty())
                                    {
                                        for (Map.Entry<Integer, GeoPoint> entry : pictures.entrySet())
                                        {
                                            pictureComments.put(entry.getKey(), entry.getValue().getLabel());
                                            pictureLatitudes.put(entry.getKey(), entry.getValue().getLatitude());
                                            pictureLongitudes.put(entry.getKey(), entry.getValue().getLongitude());
                                        }

                                        // The points are now held in the three maps, so the
                                        // combined map is dropped. The UPDATE and EXISTING
                                        // statuses mark what changed at each level of the trip.
                                        product.setPictures(null);
                                        product.setItemStatus(ItemFilter.UPDATE.toString());
                                        place.setItemStatus(ItemFilter.EXISTING.toString());
                                        trip.setItemStatus(ItemFilter.EXISTING.toString());

                                        needToUpdate = true;
                                    }
                                }
                            }

                        }
                    }
                }

                if (needToUpdate)
                {
                    Log.d("Database Helper", "Trips are going to be updated in the database");
                    // The whole Planning table is cleared and every trip is written back, changed
                    // or not. Skipping the loop below would lose the unchanged trips as well.
                    truncatePlanningTable();
                    Log.d("Database Helper", "Planning table has been truncated");

                    for (TripItem trip : trips)
                    {
                        insertRowIntoTripTable(trip);
                    }
                }
            }
        }
        catch (InvalidClassException e)
        {
            truncatePlanningTable();
            SharedPrefsWrapper.getInstance(context).putString(IntentKeys.KEY_RESET_ON_INVALID_CLASS, null);

            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "DatabaseHelper", "modifyPathBeanOfProductsToString()", e.getMessage());
        }
        catch (IOException e)
        {
            truncatePlanningTable();
            SharedPrefsWrapper.getInstance(context).putString(IntentKeys.KEY_RESET_ON_IO_ERROR, null);

            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "DatabaseHelper", "modifyPathBeanOfProductsToString()", e.getMessage());
        }

        Log.i("Database Helper", "modifyPathBeanOfProductsToString()--end");
    }

    /**
     * Cycles through all trips stored in the database and replaces the separate picture comment, latitude and
     * longitude maps of each product with one map of labelled points, then stores the trips again when something
     * changed.
     */
    @SuppressWarnings("unused")
    private void modifyProductBeanToV52() {

        Log.i("Database Helper", "modifyProductBeanToV5()--start");

        try {
            List<TripItem> trips = getTrips(FilterMode.ALL);

            boolean needToUpdate = false;

            if (trips != null && !trips.isEmpty()) {
                for (TripItem trip : trips) {
                    List<Place> places = trip.getPlaces();
                    if (places != null && !places.isEmpty()) {
                        for (Place place : places) {
                            List<Product2> products = place.getPlaceProducts();

                            if (products != null && !products.isEmpty()) {
                                for (Product2 product : products) {
                                    HashMap<Integer, String> pictureComments = product.getPictureComments();
                                    HashMap<Integer, Double> pictureLatitudes = product.getPictureLatitudes();
                                    HashMap<Integer, Double> pictureLongitudes = product.getPictureLongitudes();
                                    // A product whose comment map is null or empty is left as it
                                    // is, including its old latitude and longitude maps.
                                    if (pictureComments != null && !pictureComments.isEmpty()) {
                                        HashMap<Integer, GeoPoint> picturesWithLabels = new HashMap<Integer, GeoPoint>();
                                        for (Map.Entry<Integer, String> entry : pictureComments.entrySet()) {
                                            GeoPoint tmp = new GeoPoint();
                                            // Every key in pictureComments must also be present in
                                            // both the latitude and the longitude maps. The value
                                            // is unboxed to double here.
                                            double latitude = pictureLatitudes.get(entry.getKey());
                                            double longitude = pictureLongitudes.get(entry.getKey());
                                            Log.d("Database Helper", "Key = " + entry.getKey() + " Value=" + entry.getValue()
                                                    + " latitude=" + latitude + " and longitude="+longitude);
                                            tmp.setAccuracy(null);
                                            tmp.setLabel(entry.getValue());
                                            tmp.setLatitude(pictureLatitudes.get(entry.getKey()));
                                            tmp.setLongitude(pictureLongitudes.get(entry.getKey()));
                                            picturesWithLabels.put(entry.getKey(), tmp);
                                            Log.d("Database Helper", "Product with productID=" + product.getProductId()
                                                    + " and product display=" + product.getProductName()
                                                    + " has been updated with new picture comments(with latitude longitude) and references");
                                            needToUpdate = true;
                                        }
                                        // After this, only the combined map holds the data: the
                                        // three separate maps are cleared, so a later run finds no
                                        // comments and skips the product.
                                        product.setPictures(picturesWithLabels);
                                        product.setPictureComments(null);
                                        product.setPictureLatitudes(null);
                                        product.setPictureLongitudes(null);
                                        product.setItemStatus(ItemFilter.UPDATE.toString());
                                        place.setItemStatus(ItemFilter.EXISTING.toString());
                                        trip.setItemStatus(ItemFilter.EXISTING.toString());
                                    }
                                }
                            }
                        }
                    }
                }
                if (needToUpdate) {
                    Log.d("Database Helper", "Trips are going to be updated in the database");
                    // Same rewrite as in modifyPathBeanOfProductsToString2: the table is emptied
                    // and all trips, changed or not, are inserted again.
                    truncatePlanningTable();
                    Log.d("Database Helper", "Planning table has been truncated");
                    for (TripItem trip : trips) {
                        insertRowIntoTripTable(trip);
                    }
                }
            }
        } catch (InvalidClassException e) {
            truncatePlanningTable();
            SharedPrefsWrapper.getInstance(context).putString(IntentKeys.KEY_RESET_ON_INVALID_CLASS, null);
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "DatabaseHelper",
                    "modifyProductBeanToV5()", e.getMessage());
            Log.e("Database Helper", Log.getStackTraceString(e));
        } catch (IOException e) {
            truncatePlanningTable();
            SharedPrefsWrapper.getInstance(context).putString(IntentKeys.KEY_RESET_ON_IO_ERROR, null);
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility
                    .writeLogToFile(LogUtility.LogType.EXCEPTION, "DatabaseHelper",
                            "modifyProductBeanToV5()", e.getMessage());
        }

        Log.i("Database Helper", "modifyProductBeanToV5()--end");
    }

    private void openConnection()
    {
        try
        {
            database = getWritableDatabase();
            // Foreign key enforcement is set per connection, so it has to run on each connection
            // opened here. The FOREIGN KEY clauses and the ON DELETE CASCADE of StartActionInfo
            // are enforced only while it is on.
            database.execSQL("PRAGMA foreign_keys = ON;");
        }
        catch (SQLException e)
        {
            Log.e("Database Helper", "SQLException obtained while opening connection! ");
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "openConnection()", e.getMessage());

            database.close();
            database = getWritableDatabase();

            Log.d("Database Helper", "New DB connection opened! ");
        }

        Log.d("Database Helper", "DB connection is now open! ");
    }

    /**
     * Update trip
     */
    private TripItem updateTrip(TripItem tripFromServer, TripItem tripFromDB)
    {
        Log.d("Database Helper", "updateTrip method get called");

        Log.d("Database Helper", "updating trip details for TripID:" + tripFromServer.getTripId());

        Log.d("Database Helper", "updating trip Status");
        tripFromDB.setComment(tripFromServer.getComment());
        tripFromDB.setName(tripFromServer.getName());
        tripFromDB.setTripDisplay(tripFromServer.getTripDisplay());
        tripFromDB.setPriority(tripFromServer.getBasePriority());
        tripFromDB.setItemStatus(tripFromServer.getItemFilter().toString());
        tripFromDB.setPriority(tripFromServer.getPriority());

        return tripFromDB;
    }

}
