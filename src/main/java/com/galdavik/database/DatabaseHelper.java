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
import android.content.ContentValues;
import android.database.Cursor;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Delivery;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Retake;
import com.galdavik.model.TripList;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import android.text.TextUtils;
import com.galdavik.model.NumberedItem;
import com.galdavik.utility.LogUtility.LogType;
import java.util.Iterator;
import android.database.DatabaseUtils;
import com.galdavik.custom.OrderComparator;
import com.galdavik.model.Record;
import com.galdavik.utility.Utility;
import java.io.InputStream;
import java.util.Collections;
import com.galdavik.model.BaseEntity;
import com.galdavik.model.Measurement;
import com.galdavik.model.VehicleConfig;
import com.galdavik.model.Coordinates2;
import com.galdavik.custom.NameComparator;
import com.galdavik.enums.AttachmentType;
import com.galdavik.model.Address;
import com.galdavik.model.Coordinates;
import com.galdavik.model.Itinerary;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Photo;
import com.galdavik.model.SendQuestionPath;
import android.net.NetworkInfo;
import com.galdavik.model.Batch;
import com.galdavik.model.FormField;
import com.galdavik.model.JobRecord;
import com.galdavik.model.SequencedLabel;
import com.galdavik.model.Step;
import com.galdavik.model.TrailerJob;
import com.galdavik.sync.SyncController;
import java.util.Date;
import com.galdavik.enums.ReviewItemType;
import java.util.regex.Pattern;
import java.sql.Timestamp;
import com.galdavik.model.Product;
import com.galdavik.model.ProgressItem;
import com.galdavik.model.ListEntry;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.Route;
import com.galdavik.activity.TXSmartApp;

/**
 * Helper which creates and accesses the application's SQLite database.
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{
    public enum FilterMode
    {
        ALL, NOTFINISHED
    }

    private static final String TAG = "Database Helper";
    private static final String LOG_TAG = "Database Helper";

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
            database.execSQL(DatabaseColumns.CREATE_OUTBOX_TABLE);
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
            database.execSQL(DatabaseColumns.TABLE_CREATE_DRIVER_SETTINGS);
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

                    place.setSignatureMode(place.isEnabled() ? SignatureCaptureActivity.Answer.YES : SignatureCaptureActivity.Answer.NO);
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
            List<TripItem> trips = getTripDetails(FilterMode.ALL);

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
            List<TripItem> trips = getTripDetails(FilterMode.ALL);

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
        tripFromDB.setTripOrder(tripFromServer.getTripOrder());
        tripFromDB.setItemStatus(tripFromServer.getItemFilter().toString());
        tripFromDB.setPriority(tripFromServer.getPriority());

        return tripFromDB;
    }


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
        if (place.getProducts() != null && !place.getProducts().isEmpty()) {
            List<Retake> retakeList = place.getProducts();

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
                        if (update.getProducts() == null || update.getProducts().isEmpty()) {

                            Log.d(LOG_TAG, "Item status is NEW");
                            if (update.getProducts() == null) {
                                List<Retake> list = new ArrayList<Retake>();
                                list.add(retake);
                                update.setProducts(list);
                            } else {
                                update.getProducts().add(retake);
                            }
                            continue;

                        } else {
                            boolean isRetakePresent = false;
                            // Only the first stored retake with the same RetakeId is updated.
                            for (Retake retakeObject : update.getProducts()) {

                                // Check if retake is already added
                                if (retakeObject.getRetakeId()
                                        .equals(retake.getRetakeId())) {

                                    isRetakePresent = true;
                                    retakeObject.setItemStatus(retake
                                            .getItemStatusType().toString());
                                    retakeObject
                                            .setRetakeCode(retake.getRetakeCode());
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
                                update.getProducts().add(retake);
                            continue;
                        }

                    case NEW:
                        Log.d(LOG_TAG, "Item status is NEW");
                        if (update.getProducts() == null) {
                            List<Retake> list = new ArrayList<Retake>();
                            list.add(retake);
                            update.setProducts(list);
                        } else {
                            update.getProducts().add(retake);
                        }
                        continue;

                    default:
                        continue;
                }

                // Only cancelled retakes get here
                if (update.getProducts() != null && !update.getProducts().isEmpty()) {
                    // List.remove(Object) matches by Retake.equals, not by RetakeId as the UPDATE
                    // branch does, and it removes only the first equal entry.
                    update.getProducts().remove(retake);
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
                                    jobInner.setCategory(job.getCategory());
                                    jobInner.setJobType(job.getJobType()
                                            .toString());
                                    jobInner.setTimestamp(job.getTimestamp());
                                    jobInner.setStatus(job.getStatus());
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
                                            .getSourceInfo());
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
            update.setCount(update.getItems() != null ? update.getItems()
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
                    && mCancelledMark.getOrderCode().equalsIgnoreCase("*C")) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns false at the first BUSY place and stores that place's display text under
     * "PlaceDisplay". A trip with no places returns true.
     */
    private boolean allPlacesNotBusy(
            SharedPrefsWrapper prefs, TripItem trip) {
        for (Place place : trip.getPlaces()) {
            if (place.getStatusType() == TaskStatus.BUSY) {
                prefs.putString("PlaceDisplay", place.getPlaceDisplay());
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
    private List<JobRecord> getUserActions() {
        String query = "SELECT ActionID,ActionType,ID,Mileage FROM UserAction WHERE"
                + " ActionType IN ('startActivity','startTrip','stopTrip','startPlace')";
        List<JobRecord> list = null;
        Cursor cursor = database.rawQuery(query, null);

        if (cursor != null) {
            if (cursor.getCount() > 0) {
                list = new ArrayList<JobRecord>();

                while (cursor.moveToNext()) {
                    JobRecord userAction = new JobRecord();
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
                        + "] Place's Driver Display-[" + place.getPlaceDisplay()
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
                                    + "display=" + place.getPlaceDisplay()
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
                            update.setWorkType(place.getWorkType());
                            update.setPlaceComment(place
                                    .getPlaceComment());
                            update.setItemStatus(place.getItemStatusType()
                                    .toString());
                            update.setStatus(place.getStatus());
                            update.setPlaceDate(place.getPlaceDate());
                            update.setLatitude(place.getLatitude());
                            update.setSequence(place.getSequence());
                            update.setReference(place.getReference());
                            update.setDestination(place.getDestination());
                            update.setPlaceName(place.getPlaceName());
                            update.setPlaceType(place.getPlaceType());
                            update.setPlaceAddress(place.getPlaceAddress());
                            update.setSignatureName(place.getName2());
                            update.setPictureLatitudes(place.getPictureLatitudes());
                            update.setPictureLongitudes(place.getPictureLongitudes());
                            update.setPictureComments(place.getPictureComments());
                            update.setSigner(place.getSigner());
                            update.setWorkType(place.getWorkType());
                            update.setLabels((ArrayList<String>) place.getLabels());
                            update.applyComment(place.getComment());
                            update.setWeight(place.getWeight());
                            update.setVolume(place.getVolume());
                            update.setComplete(place.isComplete());
                            update.setReference(place.getReference());
                            update.setSignatureMode(place.getSignatureMode());


                            updateJobs(place, update, isLocationNoteUpdate);
                            updateRetakes(place, update);
                            updateProducts(place, update, isLocationNoteUpdate);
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
                            updateProducts(place, update, isLocationNoteUpdate);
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
                            deletePlace(place.getPlaceId());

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
                                    tripItem.setCount(0);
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
                        totalItemCount = totalItemCount + inner.getItemCount();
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

	/**
	 * Removes cancelled places and cancelled products from a trip received from server.
	 * Returns null for a null or cancelled trip, and for a place-only trip left without places.
	 */
	private TripItem removeCancelledStatus(TripItem tripFromServer)
	{
		Log.d("Database Helper", "removeCancelledStatus method get called");
		TripItem trip = tripFromServer;
		if(tripFromServer != null && tripFromServer.getItemFilter() != ItemFilter.CANCELLED)
		{
			Log.d("Database Helper", "Trip is not null and staus is not cancelled so checking Places");
			List<Place> placeList = tripFromServer.getPlaces();
			if(placeList != null && !placeList.isEmpty())
			{
				Log.d("Database Helper", "Trip contain places,so traversing Places");
				// Iterates over a copy because removing from placeList while iterating it would
				// throw ConcurrentModificationException. Removals change the trip passed in, which
				// is also the object returned.
				List<Place> copyOfPlaceList = new ArrayList<Place>(placeList);
				for(Place place : copyOfPlaceList)
				{
					boolean placeStatus = false;
					if(place.getItemStatusType() == ItemFilter.CANCELLED)
					{
						Log.d("Database Helper", "Place status is cancelled so removing same");
						// List.remove(Object) uses equals and drops only the first equal element.
						placeStatus = placeList.remove(place);
						Log.d("Database Helper", "Cancelled Place with ID="+place.getPlaceId()+" and Place display="+place.getPlaceDisplay()+" has removal status="+placeStatus);
					}
					else
					{
						Log.d("Database Helper", "Place status is NOT cancelled so traversing products");
						List<Product2> products = place.getPlaceProducts();
						if(products != null && !products.isEmpty())
						{
							// Copy for the same reason as the place list: products is changed
							// while looping.
							List<Product2> copyOfProductList = new ArrayList<Product2>();
							copyOfProductList.addAll(products);
							for(Product2 product : copyOfProductList)
							{
								boolean productStatus =  false;
								if(product.getItemStatusType() == ItemFilter.CANCELLED)
								{
									Log.d("Database Helper", "Products status is cancelled so removing it from list");
									productStatus = products.remove(product);
									Log.d("Database Helper", "Cancelled Product with ID="+product.getProductId()+" and Product name="+product.getProductName()+" has removal status="+productStatus);
								}
								else
								{
									Log.d("Database Helper", "Products status is NOT cancelled");
								}
							}
							//End of inner-for loop
						}
						else
						{
							Log.d("Database Helper", "Products list is null or empty");
						}
					}
				}//End of outer for loop
				// A place-only trip whose places were all cancelled is dropped. Other trips are
				// kept even with no places left.
				if(tripFromServer.getExecutionStatus() == TaskStatus.PLACE_WITH_NO_TRIP && (placeList == null || placeList.isEmpty()))
				{
					trip = null;
				}
			}//END OF PLACE LIST NULL CHECK
			else
			{
				Log.d("Database Helper", "Trip does not contain any places");
			}
		}
		else
		{
			Log.d("Database Helper", "Trip is null or its item status is cancelled so setting tripFromServer to null");
			trip = null;
		}
		return trip;
	}

	/**
	 * Get Send-anomaly data for each product from local database 
	 * 
	 * private Manifest loadSendAnomalyData(Manifest jobCheckOffItemBean, String placeID)
	 * 
	 * @param jobCheckOffItemBean:Manifest
	 * @param placeID: String
	 * @return Manifest
	 */
private Manifest loadSendAnomalyData(
                                    Manifest jobCheckOffItemBean,
                                    String placeID)
{
    Log.i("Database Helper", "getSendAnomalyDataForProduct method starts");
    Order jobProduct2, lastKnownJobProduct = null;
    // placeParentID is matched against EntityParentID. placeID is used only for check-off status.
    String lastKnownProductID=null, currentProductID = null, placeParentID = jobCheckOffItemBean.getReference();
    Cursor cursor = null;
    try
    {//joining two tables having same column names with the help of table alias names to avoid confusion of column names.
        cursor = database
                        .rawQuery(
                                        "SELECT pk.Code Code, fk.ID ID, fk.Count Count,fk.EntityID productID FROM AnomalyCodes pk,SendAnomaly fk WHERE  pk.AnomalyID = fk.ID AND fk.EntityType='PRODUCT' AND fk.EntityParentID=? ORDER BY productID;",
                                        new String[] { placeParentID });
        if(cursor != null && cursor.getCount()>0)
        {//populate pojo using cursor.
        List<NumberedItem> anamolyCodelist = new ArrayList<NumberedItem>();
            List<Order> jobProductList = jobCheckOffItemBean.getDrivers();
            while(cursor.moveToNext())
            {
                // Rows arrive ordered by productID, so all codes of one product sit together. A
                // new Order is started on the first row and whenever productID differs from the
                // previous row's. Every row in between appends to the same code list.
                if(lastKnownProductID == null || (lastKnownJobProduct != null && lastKnownJobProduct.getOrderId() != null && !lastKnownProductID.equals(cursor.getString(cursor.getColumnIndex("productID")))))
                {//start if product boundary-1
                    // With no drivers on the manifest a fresh list is made. The new Order gets its
                    // id only at the setOrderId below.
                    if(jobProductList == null)
                    {//start if product boundary-2
                        jobProductList = new ArrayList<Order>();
                        jobProduct2 = new Order();
                        jobProductList.add(jobProduct2);
                    }//end if product boundary-2
                    else
                    {//start else product boundary-2
                        jobProduct2 = new Order();
                        jobProduct2.setOrderId(cursor.getString(cursor.getColumnIndex("productID")));
                        // An Order equal to one already on the manifest is reused, so its codes
                        // are replaced rather than a duplicate being added.
                        if(jobProductList.contains(jobProduct2))
                        {
                            jobProduct2 =  jobCheckOffItemBean.getDrivers().get(jobProductList.indexOf(jobProduct2));
                        }
                        anamolyCodelist = new ArrayList<NumberedItem>();
                        if(!jobProductList.contains(jobProduct2))
                        {
                            jobProductList.add(jobProduct2);
                        }
                    }//end else product boundary-2
                    /*lastKnownJobProduct will now point to latest element on jobProductList;*/
                    lastKnownJobProduct = jobProduct2;
                    currentProductID = cursor.getString(cursor.getColumnIndex("productID"));
                    lastKnownProductID = currentProductID;
                    jobProduct2.setOrderId(currentProductID);
                    updateProductCheckOffStatus(jobProduct2, placeID);
                    // setProducts replaces any codes the Order had. Later rows of the same product
                    // are added to this list by reference.
                    jobProduct2.setProducts(anamolyCodelist);
                }//end if product boundary-1
                NumberedItem code = new NumberedItem();
                try
                {
                    code.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
                    // The Count column is stored as the item's index.
                    code.setIndex(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Count"))));
                    code.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));
                }
                catch (Exception e)
                {
                    Log.e("Database Helper", "Exception in getSendAnomalyData");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID)", e.getMessage());
                }
                // Added even when reading a column failed, so a row can yield a partly filled
                // item.
                anamolyCodelist.add(code);
            }
            // Written back because a list created above is not attached to the manifest otherwise.
            jobCheckOffItemBean.setDrivers(jobProductList);
        }//populate pojo using cursor.
        if(cursor != null && !cursor.isClosed())
        {//closing cursor.
            cursor.close();
            cursor = null;
        }//closing cursor.
    }
    catch (Exception e)
    {
        Log.d("Database Helper", "inside Catch of send anomaly data");
        Log.e("Database Helper", "Exception");
        Log.e("Database Helper", Log.getStackTraceString(e));
        LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID)", e.getMessage());
    }
    Log.i("Database Helper", "getSendAnomalyDataForProduct method ends");
    // The manifest passed in is returned, changed in place. On a query failure it is returned as
    // far as it had been filled.
    return jobCheckOffItemBean;
}

	/**
	 * Save file-content anomaly data in local database  
	 * 
	 * private void insertFileContentCodes(ContentValues values, Delivery delivery)
	 * 
	 * @param values:ContentValues
	 * @param delivery:Delivery
	 */
private void insertFileContentCodes(ContentValues values, Delivery delivery)
{
    // Deliveries without an order code add no row. values comes from the caller, so Code and
    // Description overwrite what it held.
    if(delivery.getOrderCode() != null && delivery.getOrderCode().length()>0)

    {
        values.put("Code", delivery.getOrderCode());
        values.put("Description", delivery.getLabel());
        database.insert("FileContentCodes", null, values);
    }
}

	/**
	 * Clear product details from the existing place 
	 * 
	 * private void clearPlaceProducts(Place place)
	 * 
	 * @param place: Place
	 */
private void clearPlaceProducts(Place place)
{
    // Products under signatures take precedence. The place's own product list is refreshed only
    // when signatures is null, not when it is empty.
    if(place.getSignatures() != null)
    {
        for (Job job : place.getSignatures())
        {
            if(job.getItems() != null)
            {
                refreshProductItems(job.getItems());
            }
        }
    }
    else
    {
        if(place.getPlaceProducts() != null)
        {
            refreshProductItems(place.getPlaceProducts());
        }
    }
    // The place is written back even when nothing was refreshed.
    updatePlace(place);
}

	/**
	 * Update product details for each place 
	 * 
	 * private void updateProducts(Place placeFromServer, Place placeFrOMDB, boolean performBatchScan)
	 * 
	 * @param placeFromServer: Place - place details got from server
	 * @param placeFrOMDB: Place - place details from local database
	 * @param performBatchScan: boolean - true if server boolean is set; otherwise, false
	 */
private void updateProducts(final Place placeFromServer, final Place placeFrOMDB, boolean performBatchScan)
{
    Log.i("Database Helper", "updateProducts method starts");
    if(placeFromServer.getPlaceProducts() == null || placeFromServer.getPlaceProducts().isEmpty())
    {
        Log.d("Update poducts", "Place from server does not contain any products");
    }
    else
    {
        for(Product2 product:placeFromServer.getPlaceProducts())
        {
            // The item status must not be null; a switch on a null enum throws
            // NullPointerException.
            switch(product.getItemStatusType())
            {
                case UPDATE:
                    Log.d("Database Helper", "Item status is UPDATE");
                    if(placeFrOMDB.getPlaceProducts() != null && !placeFrOMDB.getPlaceProducts().isEmpty())
                    {
                        boolean productMatch = false;
                        for(Product2 productFromDB:placeFrOMDB.getPlaceProducts())
                        {
                            // Products are matched by id, so a stored product's id must not be
                            // null.
                            if(productFromDB.getProductId().equals(product.getProductId()))
                            {
                                // With batch scan on, the scan status already on the device is
                                // kept unless the server sent a different product name. Without
                                // batch scan, the server's scan status always wins.
                                if(!performBatchScan || !product.getProductName().equals(productFromDB.getProductName()))
                                {
                                    productFromDB.setScanStatus(product.getScanStatus());
                                }
                                productFromDB.setItemStatus(product.getItemStatusType().toString());
                                productFromDB.setImagePath(product.getImagePath());
                                productFromDB.setRecordTime(product.getRecordTime());
                                productFromDB.setTags(product.getTags());
                                productFromDB.setProductNote(product.getProductNote());
                                productFromDB.setProductId(product.getProductId());
                                productFromDB.setProductName(product.getProductName());
                                productFromDB.setSourceInfo(product.getSourceInfo());
                                productFromDB.setPictureComments(product.getPictureComments());
                                productFromDB.setPictureLatitudes(product.getPictureLatitudes());
                                productFromDB.setPictureLongitudes(product.getPictureLongitudes());
                                productFromDB.setHasPicture(product.getHasPicture());
                                productFromDB.setSameProductAllowed(product.getSameProductAllowed());
                                productFromDB.setProductGroup(product.getProductGroup());
                                productFromDB.setStatusReason(product.getStatusReason());
                                productFromDB.setScanned(product.getScanned());
                                productFromDB.setUploaded(product.getUploaded());
                                productFromDB.setProductCategory(product.getProductCategory());
                                productFromDB.setSequenceNumber(product.getSequenceNumber());

                                productMatch =  true;
                                break;
                            }
                        }
                        if(!productMatch){ /** When no such product exists in the database - adding to the list..*/
                            placeFrOMDB.getPlaceProducts().add(product);
                        }
                        break;
                    }
                    Log.d("Database Helper", "Place recieved from server has a product with status as" +
                            "UPDATE but the product does not EXIST in the device's database for that particular place..");
                    Log.d("Database Helper", "fall back to case NEW...");
                    // no products stored for this place yet: handled as a new product

                case NEW:
                    Log.d("Database Helper", "Item status is NEW");
                    if(placeFrOMDB.getPlaceProducts() == null)
                    {
                        List<Product2> placeProductList = new ArrayList<Product2>();
                        placeProductList.add(product);
                        placeFrOMDB.setPlaceProductsList(placeProductList);
                    }
                    else
                    {
                        placeFrOMDB.getPlaceProducts().add(product);
                    }
                    break;

                case CANCELLED:
                    Log.d("Database Helper", "Item status is CANCELLED");
                    if(placeFrOMDB.getPlaceProducts() == null || placeFrOMDB.getPlaceProducts().isEmpty())
                    {
                        break;
                    }
                    // Only the first product with this id is removed. The break right after remove
                    // ends the loop, so the shifted indexes are never read.
                    for (int i=0; i<placeFrOMDB.getPlaceProducts().size(); i++)
                    {
                        if(product.getProductId().equals(placeFrOMDB.getPlaceProducts().get(i).getProductId()))
                        {
                            Product2 productObject = placeFrOMDB.getPlaceProducts().remove(i);
                            Log.d("CANCELLED", "Removed Product"+productObject);
                            break;
                        }
                    }
                    break;
                // ALL and EXISTING leave the stored products unchanged.
                case ALL:
                case EXISTING:
                    Log.d("Database Helper", "Item status is EXISTING");
                    break;
            }
        }
    }
    Log.i("Database Helper", "updateProducts method ends");
}

	/**
	 * Manipulation of operation over database and trip List 
	 * 
	 * private void insertIntoTripPlanning(TripList tripList, boolean isModificationFromServer)
	 * 
	 * @param tripList:Triplist
	 * @param isModificationFromServer: boolean  
	 */
private void insertIntoTripPlanning(TripList tripList, boolean isModificationFromServer)
{
    Log.d("Database Helper", "insertIntoTripPlanning method get called");
    SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(context);
    List<TripItem> tripListFromServer = tripList.getTrips();
    if(tripListFromServer != null && !tripListFromServer.isEmpty())
    {
    Log.d("Database Helper", "size of trip is > 0");
        String lastKnownMidFrompreferences = preferences.getString(IntentKeys.LAST_MODIFICATION_ID, null);
        // No last modification id stored means nothing has been synced yet. Every trip is inserted
        // as sent, cancelled items included, with no per-status handling.
        if(lastKnownMidFrompreferences == null)
        {
            Log.d("Database Helper", "last known Mod id is null so dumping data");
            TripItem trip;
            boolean tripStatus = true;
            for(Iterator<TripItem> i = tripListFromServer.iterator(); i.hasNext();)
            {
                trip = i.next();
                insertRowIntoTripTable(trip);
                if(trip.getExecutionStatus()==TaskStatus.BUSY)
                {
                    // TripDisplay ends up holding the display of the last busy trip in the list.
                    preferences.putString("TripDisplay", trip.getTripDisplay());
                    if(trip.getPlaces()!=null && !trip.getPlaces().isEmpty())
                    {
                        tripStatus = allPlacesNotBusy(preferences, trip);
                    }
                }

            }
            TripItem tripObjectForSearch = new TripItem();
            tripObjectForSearch.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
            int pos = tripListFromServer.indexOf(tripObjectForSearch);
            if(tripStatus && pos != -1) /** Check through .equal() in Place and Trip class the whether the object is there or not*/
            {
                // The place-only entry is taken from the end of the list, not from pos, so it is
                // expected to be the last trip sent. tripStatus holds the result for the last busy
                // trip that had places, or true when there was none.
                TripItem lastTripObject = tripListFromServer.get(tripListFromServer.size()-1);
                allPlacesNotBusy(preferences, lastTripObject);
            }
        }
        else
        {
            Log.d("Database Helper", "last known Mod id is"+lastKnownMidFrompreferences);
            for (TripItem trip : tripListFromServer)
            {
                Log.d("Database Helper", "tripID-["+trip.getTripId()+"] "+"trip's Display-["+trip.getTripDisplay()+"]"+" trip status is ["+trip.getItemFilter()+"]");
                boolean tripStatus = false;
                // The item filter must not be null; a switch on a null enum throws
                // NullPointerException.
                switch (trip.getItemFilter())
                {
                    // New trips are inserted as sent, without removing cancelled items.
                    case NEW:
                        insertRowIntoTripTable(trip);
                        continue;
                    case UPDATE:
                        TripItem tripFromDB = extractTripBeanFromDB2(trip);
                        if(tripFromDB != null)
                        {
                            // Places are applied under the stored trip's id before updateTrip
                            // merges the server fields.
                            int countOfPlace = applyPlaceListWithFlag(tripFromDB.getTripId(), trip.getPlaces(), isModificationFromServer);/** Apply place list */
                            TripItem updatedTrip = updateTrip(trip,tripFromDB);/**Updating trip bean */
                            // The count comes from the places the server sent, or stays as stored
                            // when the server sent none. Example: 3 places sent and
                            // applyPlaceListWithFlag returns 2, so the count becomes 2. No places
                            // sent, so a stored count of 5 is kept.
                            updatedTrip.setCount((trip.getPlaces()==null || trip.getPlaces().isEmpty())?tripFromDB.getCount():countOfPlace);
                            tripStatus = updatedTrip.getCount()>0? true: false;
                            // setClosed receives true exactly when the count is above zero.
                            updatedTrip.setClosed(tripStatus);
                            updateTripStatus2(updatedTrip);
                            continue;
                        }
                        // Reached only when the trip is not stored yet. The break leaves the
                        // switch and falls to the insertion below instead of continuing the loop.
                        break;
                    case EXISTING:
                    case ALL:
                        TripItem tripFromDb = extractTripBeanFromDB2(trip);
                        if(tripFromDb != null)
                        {
                            int countOfPlace = applyPlaceListWithFlag(trip.getTripId(), trip.getPlaces(), isModificationFromServer);
                            tripFromDb.setCount((trip.getPlaces()==null || trip.getPlaces().isEmpty())?tripFromDb.getCount():countOfPlace);
                            tripStatus = tripFromDb.getCount()>0?true:false;
                            tripFromDb.setClosed(tripStatus);
                            updateTripStatus2(tripFromDb);
                            continue;
                        }
                        // As for UPDATE, a trip missing from the database falls through to the
                        // insertion below.
                        break;
                    case CANCELLED:
                        // Cancelled trips are only deleted here, never inserted.
                        deleteTripRow(trip.getTripId());
                        continue;
                    default:
                        Log.d("Database Helper", "in DEFAULT case");
                        continue;
                }
                // trip is not in the database yet: insert it without its cancelled items
                insertRowIntoTripTable(removeCancelledStatus(trip));
                // The planning item is added after the trip row, keyed by the same trip id.
                insertNewPlanningItem(trip.getTripId());
            }
        }
    }
    else
    {
        Log.d("Database Helper", "List received from server is NULL so aborting operation");
    }
}

	/**
	 * Reads the places of busy trips from database.
	 * Index 0 holds the list of places (null when none), index 1 the trip id of the last place read.
	 */
private Object[] checkBusyTripAndReturnPlaces2(SQLiteDatabase dataBase2)
{
    // The enum's string form is concatenated into the SQL, so it must match what is stored in
    // Planning.Status.
    String aLL_BUSY_PLACES_FOR_ALL_BUSY_TRIPS = "SELECT Place.Value,Place.TripID FROM Place INNER JOIN Planning ON Place.TripID = Planning.TripID WHERE Planning.Status = '"+ TaskStatus.BUSY +"'";
    ArrayList<Place> allPlaces = null;
    Cursor cursor = dataBase2.rawQuery(aLL_BUSY_PLACES_FOR_ALL_BUSY_TRIPS, null);
    Object [] obtainedDataArray = new Object[2];
    if(cursor != null )
    {
        if (cursor.getCount() > 0)
        {
            allPlaces = new ArrayList<Place>();
            while (cursor.moveToNext())
            {
                int blobColumn = cursor.getColumnIndex("Value");
                // Overwritten on every row, so index 1 keeps the last row's trip id, even for a
                // row whose place could not be read. It stays null when there are no rows.
                obtainedDataArray[1] = cursor.getString(cursor.getColumnIndex("TripID"));
                Place place;
                ObjectInputStream objectInputStream;
                try
                {
                    // Value holds a Java-serialized Place. A row that fails to read is logged and
                    // skipped.
                    objectInputStream = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(blobColumn)));
                    try
                    {
                        place = (Place) objectInputStream.readObject();
                        allPlaces.add(place);
                    }
                    catch (ClassNotFoundException e)
                    {
                        Log.e("Database Helper", "ClassNotFoundException");
                        Log.e("Database Helper", Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "checkBusyTripAndReturnPlaces(SQLiteDatabase dataBase2)", e.getMessage());
                    }
                }
                catch (StreamCorruptedException e)
                {
                    Log.e("Database Helper", "StreamCorruptedException");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "checkBusyTripAndReturnPlaces(SQLiteDatabase dataBase2)", e.getMessage());
                }
                catch (IOException e)
                {
                    Log.e("Database Helper", "IOException");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "checkBusyTripAndReturnPlaces(SQLiteDatabase dataBase2)", e.getMessage());
                }
            }
        }
        cursor.close();
        cursor = null;
    }
    // Null, not an empty list, when no busy trip has places or the cursor is null.
    obtainedDataArray[0] = allPlaces;
    return obtainedDataArray;
}

	/**
	 * Getting trip details from database 
	 * 
	 * private TripItem extractTripBeanFromDB2(TripItem tripFromServer)
	 * 
	 * @return TripItem
	 */
private TripItem extractTripBeanFromDB2(TripItem tripFromServer)
{
    Log.d("Database Helper", "extractTripBeanFromDB method get called");
    TripItem tripFromDB = null;
    Cursor cursor = database.query("Planning",
                                    null, "TripID =?",
                                    new String[] { tripFromServer.getTripId() },
                                    null, null, null);
    if(cursor != null && cursor.getCount()>0)
    {
        // Only the first matching row is read.
        cursor.moveToFirst();
        Log.d("Database Helper", "cursor count is:"+cursor.getCount());
        int blobOrpojoStringColumn = cursor.getColumnIndex("Value");
        ObjectInputStream objectInputStream;
        try
        {
            objectInputStream = new ObjectInputStream(new ByteArrayInputStream(cursor.getBlob(blobOrpojoStringColumn)));
            try
            {
                tripFromDB = (TripItem) objectInputStream.readObject();
            }
            catch (ClassNotFoundException e)
            {
                Log.e("Database Helper", "ClassNotFoundException");
                Log.e("Database Helper", Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "extractTripBeanFromDB(TripsBean tripFromServer)", e.getMessage());
            }
        }
        catch (StreamCorruptedException e)
        {
            Log.e("Database Helper", "StreamCorruptedException");
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "extractTripBeanFromDB(TripsBean tripFromServer)", e.getMessage());
        }
        catch (IOException e)
        {
            Log.e("Database Helper", "IOException");
            Log.e("Database Helper", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "extractTripBeanFromDB(TripsBean tripFromServer)", e.getMessage());
        }
    }
    else
    {
        Log.d("Database Helper", "trip from server does not match with any trip in database.");
    }
    if(cursor != null){
        cursor.close();
    }
    // Null when the trip is not stored or its stored object cannot be read.
    return tripFromDB;
}

	/**
	 * Get Send-extra-info data for each product from local database 
	 * 
	 * private Manifest loadSendExtraInfoData(Manifest jobCheckOffItemBean, String placeID)
	 * 
	 * @param jobCheckOffItemBean:Manifest
	 * @param placeID: String
	 * @return Manifest
	 */
private Manifest loadSendExtraInfoData(
                                      Manifest jobCheckOffItemBean,
                                      String placeID)
{
    Log.i("Database Helper", "getSendExtraInfoDataForProduct method starts");
    Order jobProduct2, lastKnownJobProduct = null;
    String lastKnownProductID=null, currentProductID, placeParentID = jobCheckOffItemBean.getReference();
    Cursor cursor = null;
    try
    {//joining two tables having same column names with the help of table alias names to avoid confusion of column names.
        // Unlike anomalies, COMMENT entities are read along with PRODUCT.
        cursor = database
                        .rawQuery(
                                        "SELECT pk.Code Code, fk.ID ID, fk.Message Message, fk.EntityID productID FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND (fk.EntityType='PRODUCT' OR fk.EntityType='COMMENT') AND fk.EntityParentID=? ORDER BY productID;",
                                        new String[] { placeParentID });
        if(cursor != null && cursor.getCount()>0)
        {//populate pojo using cursor.
        List<NamedItem> extraInfoCodelist = new ArrayList<NamedItem>();
            List<Order> jobProductList = jobCheckOffItemBean.getDrivers();
            while(cursor.moveToNext())
            {
                if(lastKnownProductID == null || (lastKnownJobProduct != null && lastKnownJobProduct.getOrderId() != null && !lastKnownProductID.equals(cursor.getString(cursor.getColumnIndex("productID")))))
                {//start if product boundary-1
                    // An empty drivers list is treated like a missing one and replaced by a new
                    // list. The new Order gets its id only at the setOrderId below.
                    if(jobProductList != null && !jobProductList.isEmpty())
                    {//start if product boundary-2
                        jobProduct2 = new Order();
                        jobProduct2.setOrderId(cursor.getString(cursor.getColumnIndex("productID")));
                        if(jobProductList.contains(jobProduct2))
                        {
                            jobProduct2 =  jobCheckOffItemBean.getDrivers().get(jobProductList.indexOf(jobProduct2));
                        }
                        extraInfoCodelist = new ArrayList<NamedItem>();
                        if(!jobProductList.contains(jobProduct2))
                            jobProductList.add(jobProduct2);
                    }//end if product boundary-2
                    else
                    {//start else product boundary-2
                        jobProductList = new ArrayList<Order>();
                        jobProduct2 = new Order();
                        if(!jobProductList.contains(jobProduct2))
                        {
                            jobProductList.add(jobProduct2);
                        }
                    }//end else product boundary-2
                    /*lastKnownJobProduct will now point to latest element on jobProductList;*/
                    lastKnownJobProduct = jobProduct2;
                    currentProductID = cursor.getString(cursor.getColumnIndex("productID"));
                    lastKnownProductID = currentProductID;
                    jobProduct2.setOrderId(currentProductID);
                    updateProductCheckOffStatus(jobProduct2, placeID);
                    jobProduct2.setRetakes(extraInfoCodelist);
                }//end if product boundary-1
                NamedItem extraInfo = new NamedItem();
                try
                {
                    extraInfo.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
                    extraInfo.setName(cursor.getString(cursor.getColumnIndex("Message")));
                    extraInfo.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));
                }
                catch (Exception e)
                {
                    Log.e("Database Helper", "Exception in getSendExtraInfoData");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendExtraInfoDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID)", e.getMessage());
                }
                // Cancel markers are read but never added to the list.
                if(!isCancelMarker(extraInfo))extraInfoCodelist.add(extraInfo);
            }
            jobCheckOffItemBean.setDrivers(jobProductList);
        }//populate pojo using cursor.
        if(cursor != null  && !cursor.isClosed())
        {//closing cursor.
            cursor.close();
            cursor = null;
        }//closing cursor.
        // The place must exist. A null place throws here, and the catch below ends the method with
        // the manifest as filled so far.
        Place place = getPlace2(placeID);
        if(jobCheckOffItemBean.getDrivers()==null || jobCheckOffItemBean.getDrivers().isEmpty())
        {
            jobCheckOffItemBean.setDrivers(new ArrayList<Order>());
        }
        if(place.getSignatures()!=null)
        {
            for(Job job:place.getSignatures())
            {
                // Only jobs whose place id equals the manifest reference contribute items.
                if(job.getJobId().equals(jobCheckOffItemBean.getReference()))
                {
                    if(job.getItems() != null)
                    {
                        for(Product2 product:job.getItems())
                        {
                            Order orderObject = new Order();
                            orderObject.setOrderId(product.getProductId());
                            // Each job item adds a *S entry with its barcode status text, plus a
                            // *G entry when it has a product category. These go to an equal Order
                            // already on the manifest, or to a new Order appended for it.
                            if(jobCheckOffItemBean.getDrivers().contains(orderObject))
                            {
                                Order orderObjectContained = jobCheckOffItemBean.getDrivers().get(jobCheckOffItemBean.getDrivers().indexOf(orderObject));
                                List<NamedItem> extraInfoList = orderObjectContained.getRetakes();
                                // An empty list is replaced, so setRetakes below must attach it. A
                                // non-empty list is appended to in place.
                                if(extraInfoList == null || extraInfoList.isEmpty())
                                {
                                    extraInfoList = new ArrayList<NamedItem>();
                                }
                                NamedItem extraInfoObject = new NamedItem();
                                extraInfoObject.setOrderCode("*S");
                                extraInfoObject.setName(getBarcodeStatusText(product));
                                extraInfoList.add(extraInfoObject);
                                if(!TextUtils.isEmpty(product.getProductCategory()))
                                {
                                    NamedItem extraInfoObjectProductCategory = new NamedItem();
                                    extraInfoObjectProductCategory.setOrderCode("*G");
                                    extraInfoObjectProductCategory.setName(product.getProductCategory());
                                    extraInfoList.add(extraInfoObjectProductCategory);
                                }
                                orderObjectContained.setRetakes(extraInfoList);
                            }
                            else
                            {
                                List<NamedItem> extraInfoList = new ArrayList<NamedItem>();
                                NamedItem extraInfoObject = new NamedItem();
                                extraInfoObject.setOrderCode("*S");
                                extraInfoObject.setName(getBarcodeStatusText(product));
                                extraInfoList.add(extraInfoObject);
                                if(!TextUtils.isEmpty(product.getProductCategory()))
                                {
                                    NamedItem extraInfoObjectProductCategory = new NamedItem();
                                    extraInfoObjectProductCategory.setOrderCode("*G");
                                    extraInfoObjectProductCategory.setName(product.getProductCategory());
                                    extraInfoList.add(extraInfoObjectProductCategory);
                                }
                                orderObject.setRetakes(extraInfoList);
                                jobCheckOffItemBean.getDrivers().add(orderObject);
                            }
                        }
                    }
                }
            }
        }
    }
    catch (Exception e)
    {
        Log.d("Database Helper", "inside Catch of send extra info data");
        Log.e("Database Helper", "Exception");
        Log.e("Database Helper", Log.getStackTraceString(e));
        LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendExtraInfoDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID)", e.getMessage());
    }
    Log.i("Database Helper", "getSendExtraInfoDataForProduct method ends");
    return jobCheckOffItemBean;
}


	/**
	 * Save anomaly data in local database  
	 * 
	 * private void insertAnomalyCodes(ContentValues values, Delivery delivery)
	 * 
	 * @param values:ContentValues
	 * @param delivery:Delivery
	 */
private void insertAnomalyCodes(ContentValues values, Delivery delivery)
{
    if(delivery.getItems() != null && !delivery.getItems().isEmpty())

    {
        values.put("Code", delivery.getOrderCode());
        values.put("Description",
                delivery.getLabel());
        // One row per item type, all with the same Code and Description. EntityType is overwritten
        // in the shared values on each pass. Null or empty items insert nothing.
        for (SendItemType sendItemType : delivery.getItems())
        {
            values.put("EntityType", sendItemType.toString());
            database.insert("AnomalyCodes", null, values);
        }
    }
}

	/**
	 * Adds the PlaceID column to the mileage table when it does not exist yet
	 */
private void addPlaceIDToMileageTable(SQLiteDatabase dataBase)
{
    Log.i("OnUpgrade", "addPlaceIDToMileageTable method starts:");
    // ADD COLUMN fails when the column already exists, so the check lets this run more than once.
    // Existing rows get NULL in the new column.
    if(!columnExists("PlaceID", "MileageAndTrailerInfo", dataBase))

    {
        dataBase.execSQL("ALTER TABLE MileageAndTrailerInfo ADD COLUMN PlaceID TEXT");
    }
    Log.i("OnUpgrade", "addPlaceIDToMileageTable method end:");
}

	/**
	 * Fetches the pallet codes sent for the products of a manifest
	 * @param manifestBean
	 * @param placeID
	 * @return Manifest
	 */
	private Manifest fillSendPalletInfoForProduct(Manifest manifestBean,String placeID) 
	{
		Log.i("Database Helper", "getSendPalletInfoDataForProduct method starts");
		
		final String productId_key = "productID";
		final String palletCode_key = "Code";
		// The manifest passed in is changed in place and returned, not copied.
		Manifest jobCheckOffBean = manifestBean;
		String where = manifestBean.getReference();
		try 
		{
			String selectQuery = "SELECT pk.Code Code, fk.ID ID, fk.Loaded Loaded, fk.Unloaded Unloaded, fk.EntityID productID" +
					" FROM PalletCodes pk,SendPalletCode fk WHERE  pk.PalletID = fk.ID AND fk.EntityType='PRODUCT' " +
					"AND fk.EntityParentID=? ORDER BY productID;";
			// Only PRODUCT pallet rows whose EntityParentID equals the manifest reference are
			// read, joined to their code in PalletCodes.
			Cursor cursor = database.rawQuery(selectQuery,new String[]{where});
			
			if(cursor != null && cursor.getCount() > 0)
			{
				List<com.galdavik.model.TaskStatus> palletCodeInfoList = new ArrayList<com.galdavik.model.TaskStatus>();
				List<Order> jobCheckOffItems = manifestBean.getDrivers();
				String productID = null;
				Order jobCheckOffItem = null;
				while(cursor.moveToNext())
				{
						// Rows come sorted by productID, so each product's pallet codes arrive
						// together. A new Order starts on the first row and whenever the product
						// ID changes while the current Order has a non-null order ID.
						if(productID == null || (jobCheckOffItem != null && jobCheckOffItem.getOrderId() != null && !productID.equals(cursor.getString(cursor.getColumnIndex(productId_key)))))
						{
							//create new order object for the product whose pallet codes follow
							if(jobCheckOffItems != null && !jobCheckOffItems.isEmpty())
							{
								jobCheckOffItem = new Order();
								jobCheckOffItem.setOrderId(cursor.getString(cursor.getColumnIndex(productId_key)));
								// If the manifest already holds an equal Order, that one is
								// reused. Its scan items are then replaced by this query's codes,
								// not appended to.
								if(jobCheckOffItems.contains(jobCheckOffItem))
								{
									jobCheckOffItem = manifestBean.getDrivers().get(jobCheckOffItems.indexOf(jobCheckOffItem));
								}
								// Each product gets a fresh list, so its codes do not carry over
								// to the next product.
								palletCodeInfoList = new ArrayList<com.galdavik.model.TaskStatus>();
								if(!jobCheckOffItems.contains(jobCheckOffItem))
								{
									jobCheckOffItems.add(jobCheckOffItem);
								}
							}
							else
							{
								// When the manifest has no orders, the list is created here with
								// the first product's Order. Later products then take the branch
								// above, because the list is no longer empty.
								jobCheckOffItems = new ArrayList<Order>();
								jobCheckOffItem = new Order();
								if(!jobCheckOffItems.contains(jobCheckOffItem))
								{
									jobCheckOffItems.add(jobCheckOffItem);
								}
							}
							productID = cursor.getString(cursor.getColumnIndex(productId_key));
							jobCheckOffItem.setOrderId(productID);
							updateProductCheckOffStatus(jobCheckOffItem,placeID);
							jobCheckOffItem.setScanItems(palletCodeInfoList);
						}
						
						// A TaskStatus is added for every row. If reading a column throws, it
						// keeps only the fields set before the failure.
						com.galdavik.model.TaskStatus palletInfo= new com.galdavik.model.TaskStatus();
					try 
					{
						palletInfo.setOrderCode(cursor.getString(cursor.getColumnIndex(palletCode_key)));
						palletInfo.setItemState(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Loaded"))));
						palletInfo.setTripState(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Unloaded"))));
						palletInfo.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));
					} 
					catch (Exception e) 
					{
						Log.e("Database Helper", "Exception in getSendPalletInfoDataForPlace");
						Log.e("Database Helper", Log.getStackTraceString(e));
						LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendPalletInfoDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID", e.getMessage());
					}
					palletCodeInfoList.add(palletInfo);
				}
				
				// Orders are replaced only when the query returned rows; otherwise the manifest
				// comes back unchanged.
				jobCheckOffBean.setDrivers(jobCheckOffItems);
			}
			
			if(cursor != null && !cursor.isClosed())
			{
				cursor.close();
			}
		} 
		catch (Exception e) 
		{
			Log.d("Database Helper", "inside Catch of send pallet info data");
			Log.e("Database Helper", "Exception");
			Log.e("Database Helper", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "getSendPalletInfoDataForProduct(JobCheckOffItemBean jobCheckOffItemBean,String placeID", e.getMessage());
		}
		
		Log.i("Database Helper", "getSendPalletInfoDataForProduct method ends");
		return jobCheckOffBean;
	}

    /**
     * Inserts one extra info code row for every entity type of the bean
     * @param cv
     * @param bean
     */
    private void insertExtraInfoCodes(ContentValues cv,Delivery bean)
    {
        // Nothing is inserted when the bean has no entity types.
        if(bean.getItems() != null && !bean.getItems().isEmpty())
        {
            cv.put("Code", bean.getOrderCode());
            cv.put("Description", bean.getLabel());

            if(bean.getItems() != null && !bean.getItems().isEmpty())
            {
                // One row is inserted per entity type with the same Code and Description. cv is
                // reused, so only EntityType changes between rows, and any other value the caller
                // put into cv goes into every row.
                for (SendItemType entityType : bean.getItems())
                {
                    cv.put("EntityType", entityType.toString());
                    database.insert("ExtraInfoCodes", null, cv);
                }
            }
        }
    }

    /**
     * Activity list table modification method
     * @param dataBase
     */
    private void modifyActivityTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifyActivityTable method starts:");
        //Adding the new columns in the activity list table when they are missing
        if(!columnExists("TreatmentCode","ActivityList",dataBase))
        {
            // Only TreatmentCode is checked, so a database that has it is taken to have PathInfo
            // too. The check lets this step run again without ALTER failing on an existing column.
            dataBase.execSQL("ALTER TABLE ActivityList ADD COLUMN TreatmentCode INTEGER DEFAULT 0");
            dataBase.execSQL("ALTER TABLE ActivityList ADD COLUMN PathInfo BLOB");
        }
        Log.i("OnUpgrade", "modifyActivityTable method end:");
    }

    /**
     * Adds a check off item for every product of the place that has none yet,
     * when the place has no jobs
     * @param checkOff
     */
    private void addProductCheckOffItems(Itinerary checkOff)
    {
        String placeId = checkOff.getTitle();
        // Runs only when the place's job list is null; an empty list does not qualify.
        if(getPlace2(placeId).getSignatures() == null)
        {
            List<Order> checkOffItems = checkOff.getAlerts();
            if(checkOffItems == null)
            {
                checkOffItems = new ArrayList<Order>();
            }
            List<Product2> products = Utility.getProductsForPlace(context, placeId);
            if(products != null && !products.isEmpty())
            {
                for(Product2 product : products)
                {
                    Order checkOffItem = new Order();
                    checkOffItem.setOrderId(product.getProductId());
                    // A product already in the list is not added again, so its existing check off
                    // entry is kept.
                    if(!checkOffItems.contains(checkOffItem))
                    {
                        checkOffItem.setOrderId(product.getProductId());
                        updateProductCheckOffStatus(checkOffItem, placeId);
                        checkOffItems.add(checkOffItem);
                    }
                }
                // With no products, the check off is left untouched, even when its list was null.
                checkOff.setAlerts(checkOffItems);
            }
        }
    }

    /**
     * Counts and sorts the items of the trip and inserts it into the planning table,
     * together with its places
     * @param trip
     */
    private void insertRowIntoTripTable(TripItem trip)
    {
        if(trip != null)
        {
            List<Place> places = trip.getPlaces();
            boolean hasPlaces = false;
            if(places != null && !places.isEmpty())
            {
                int tripItemCount = 0;
                for(Place place : places)
                {
                    List<Job> jobs = place.getSignatures();
                    int placeItemCount;
                    if(jobs != null && !jobs.isEmpty())
                    {
                        int productCount = 0;
                        for(Job job : jobs)
                        {
                            if(job.getItems() != null && !job.getItems().isEmpty())
                            {
                                // Sorting and counting happen before serialization, so the blob
                                // stored in Value keeps the sorted order and the counts.
                                sortItems(job.getItems());
                                job.setCount(job.getItems().size());
                                productCount += job.getItems().size();
                            }
                        }
                        sortCheckOffItems(jobs);
                        // Jobs take precedence. When a place has jobs, its own product list is not
                        // counted, and each job counts once besides its products, even a job with
                        // none.
                        placeItemCount = jobs.size() + productCount;
                    }
                    else if(place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty())
                    {
                        sortItems(place.getPlaceProducts());
                        placeItemCount = place.getPlaceProducts().size();
                    }
                    else
                    {
                        placeItemCount = 0;
                    }
                    place.setItemCount(placeItemCount);
                    tripItemCount += placeItemCount;
                }
                // Each place counts once on top of its items. Example: place A has 2 jobs with 3
                // and 1 products (2 + 4 = 6), place B has no jobs and 5 products (5). The trip
                // count is then 6 + 5 + 2 places = 13.
                trip.setCount(tripItemCount + places.size());
            }
            if(trip.getPlaces() != null && !trip.getPlaces().isEmpty())
            {
                hasPlaces = true;
                trip.setClosed(true);
            }
            ContentValues cv = new ContentValues();
            cv.clear();
            ByteArrayOutputStream tripStream = new ByteArrayOutputStream();
            try
            {
                new ObjectOutputStream(tripStream).writeObject(trip);
                cv.put("Value", tripStream.toByteArray());
                cv.put("TripID", trip.getTripId());
                cv.put("OrderSequence", trip.getId());
                cv.put(DatabaseColumns.TRIP_DETAIL_key, trip.getTripDisplay());
                // Status must not be null. Only IOException is caught here, so a null status
                // leaves the method with an exception before the row is inserted.
                cv.put("Status", trip.getExecutionStatus().toString());
                // insert returns -1 on failure, and the places are inserted either way.
                Log.d("Database Helper", "row id for inserting row into database is :" + database.insert("Planning", null, cv));
                if(hasPlaces)
                {
                    insertPlaces(trip.getTripId(), trip.getPlaces());
                }
                else
                {
                    Log.d("Database Helper", "no place will be inserted for this trip with tripID= " + trip.getTripId());
                }
            }
            catch (IOException e)
            {
                Log.e("Database Helper", "IOException");
                Log.e("Database Helper", Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogType.EXCEPTION, "Database Helper", "insertRowIntoTripTable(TripsBean trip)", e.getMessage());
            }
        }
        else
        {
            Log.d("Database Helper", "trip bean is null so aborting insertion operation");
        }
    }

    /**
     * Fills the anomalies, extra info and pallet codes sent for the products of the manifest
     * @param manifestBean
     * @param placeID
     * @return Manifest
     */
    private Manifest getSendCheckOffInfoOfProduct(Manifest manifestBean, String placeID)
    {
        Log.i("Database Helper", "getSendCheckOffInfoOfProduct method starts");
        Manifest checkOffBean = new Manifest();
        // The fills run as anomalies, then extra info, then pallet codes, each taking the manifest
        // returned by the step before.
        checkOffBean = fillSendPalletInfoForProduct(loadSendExtraInfoData(loadSendAnomalyData(manifestBean, placeID), placeID), placeID);
        // The check off status is updated only after all three fills.
        updateProductCodes(manifestBean, placeID);
        Log.i("Database Helper", "getSendCheckOffInfoOfProduct method ends");
        return checkOffBean;
    }

    /**
     * Send question path table creation
     * @param dataBase
     */
    private void createQuestionPathTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "createQuestionPathTable method starts:");

        // IF NOT EXISTS lets this run on a database that already has the table. The key allows one
        // answer per sequence step of an activity run, identified by its start date. SendFlag
        // defaults to the text 'true', not a number.
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendQuestionPath (ActivityID INTEGER, ActivityStartDate VARCHAR, GroupID INTEGER, SequenceID INTEGER, QuestionID VARCHAR, Answer VARCHAR, SendFlag VARCHAR DEFAULT 'true', State INTEGER, PlaceID VARCHAR, PRIMARY KEY (ActivityID, ActivityStartDate, SequenceID));");

        Log.i("OnUpgrade", "createQuestionPathTable method ends:");
    }

    /**
     * Reads every stored place and updates its execution dates
     * @param dataBase
     */
    private void modifyPlaceTable2(SQLiteDatabase dataBase)
    {
        // Reads the serialized Value of every Place row from the database handed in.
        Cursor placeCursor = dataBase.rawQuery("SELECT Value FROM Place ;", null);
        if(placeCursor!=null && placeCursor.getCount()>0)
        {
            while (placeCursor.moveToNext())
            {
                Place changedPlace = null;
                int valueColumnIndex = placeCursor.getColumnIndex("Value");
                ByteArrayInputStream blobStream = new ByteArrayInputStream(placeCursor.getBlob(valueColumnIndex));
                try
                {
                    ObjectInputStream stream = new ObjectInputStream(blobStream);
                    try
                    {
                        changedPlace = (Place)stream.readObject();
                    } 
                    catch (ClassNotFoundException e)
                    {
                        Log.e("Database Helper", "ClassNotFoundException");
                        Log.e("Database Helper", Log.getStackTraceString(e));
                        LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "modifyPlaceTable(SQLiteDatabase dataBase)", e.getMessage());
                    }
                }
                catch (StreamCorruptedException e)
                {
                    Log.e("Database Helper", "StreamCorruptedException");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "modifyPlaceTable(SQLiteDatabase dataBase)", e.getMessage());
                }
                catch (IOException e) 
                {
                    Log.e("Database Helper", "IOException");
                    Log.e("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "modifyPlaceTable(SQLiteDatabase dataBase)", e.getMessage());
                }

                // When a blob cannot be read, changedPlace stays null and updateExecutionDate is
                // still called with null.
                updateExecutionDate(changedPlace,dataBase);
            }
        }

        if(placeCursor != null && !placeCursor.isClosed())
        {
            placeCursor.close();
        }
    }
    /**
     * ExtraInfo table modifications
     * @param dataBase
     */
    private void modifyExtraInfoTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifyExtraInfoTable method starts:");
        // Rebuild pattern: rename the old table, create the new layout with EntityType, copy the
        // old columns, then drop the temp table. The rename fails if ExtraInfoCodes is missing or
        // temp_ExtraInfoCodes already exists. The DROP below it is a no-op after a successful
        // rename.
        dataBase.execSQL("ALTER TABLE ExtraInfoCodes RENAME TO temp_ExtraInfoCodes;");
        dataBase.execSQL("DROP TABLE IF EXISTS ExtraInfoCodes");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS ExtraInfoCodes (ExtraInfoID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
        long rows = DatabaseUtils.longForQuery(dataBase, "SELECT COUNT (*) FROM temp_ExtraInfoCodes", null);
        // With no old rows nothing is copied, and the new table starts empty.
        if ((int) rows > 0)
        {
            dataBase.execSQL("INSERT INTO ExtraInfoCodes (ExtraInfoID,Code,Description) SELECT ExtraInfoID,Code,Description FROM temp_ExtraInfoCodes");
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            // The clause '1' = '1' matches every row, so every copied code is marked PLACE.
            // Without this step EntityType would stay null.
            int updatedRows = dataBase.update("ExtraInfoCodes", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for EXTRAINFO_TABLE:"+updatedRows);
        }
        dataBase.execSQL("DROP TABLE IF EXISTS temp_ExtraInfoCodes;");

        Log.i("OnUpgrade", "modifyExtraInfoTable method ends:");
    }
    /**
     * Anomaly table modifications
     * @param dataBase
     */
    private void modifyAnomalyTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifyAnomalyTable method starts:");
        // Same rebuild as for ExtraInfoCodes, with the same preconditions on the old and temp
        // table names.
        dataBase.execSQL("ALTER TABLE AnomalyCodes RENAME TO temp_AnomalyCodes;");
        dataBase.execSQL("DROP TABLE IF EXISTS AnomalyCodes");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS AnomalyCodes (AnomalyID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
        long rows = DatabaseUtils.longForQuery(dataBase, "SELECT COUNT (*) FROM temp_AnomalyCodes", null);
        if ((int) rows > 0)
        {
            dataBase.execSQL("INSERT INTO AnomalyCodes (AnomalyID,Code,Description) SELECT AnomalyID,Code,Description FROM temp_AnomalyCodes");
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            int updatedRows = dataBase.update("AnomalyCodes", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for ANOMALY_TABLE:"+updatedRows);
        }
        dataBase.execSQL("DROP TABLE IF EXISTS temp_AnomalyCodes;");
        Log.i("OnUpgrade", "modifyAnomalyTable method ends:");
    }
    /**
     * Pallet info table modifications
     * @param dataBase
     */
    private void modifyPalletInfoTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifyPalletInfoTable method starts:");
        // Same rebuild as for ExtraInfoCodes; PalletID values are kept, so SendPalletCode rows
        // still point at their codes.
        dataBase.execSQL("ALTER TABLE PalletCodes RENAME TO temp_PalletCodes;");
        dataBase.execSQL("DROP TABLE IF EXISTS PalletCodes");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS PalletCodes (PalletID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
        long rows = DatabaseUtils.longForQuery(dataBase, "SELECT COUNT (*) FROM temp_PalletCodes", null);
        if ((int) rows > 0)
        {
            dataBase.execSQL("INSERT INTO PalletCodes (PalletID ,Code,Description) SELECT PalletID,Code,Description FROM temp_PalletCodes");
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            int updatedRows = dataBase.update("PalletCodes", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for PALLET_TABLE:"+updatedRows);
        }
        dataBase.execSQL("DROP TABLE IF EXISTS temp_PalletCodes;");
        Log.i("OnUpgrade", "modifyPalletInfoTable method ends:");
    }

    /**
     * This method updates the outbox with the given outbox message beans.
     * @param outboxMsgBeanList
     * @return status of the last update, -1 when there was none
     */
    private int insertOutboxMessages(List<Record> outboxMsgBeanList)
    {   
    	ContentValues outboxMsgCV = new ContentValues();
    
    	Log.d("Database Helper", outboxMsgBeanList != null ? "Outbox Message count = "+outboxMsgBeanList.size() : "outbox message bean recieved is null");
    	int status = -1;
    	if(outboxMsgBeanList != null)
    	{
    		for (Record outboxMsgBean : outboxMsgBeanList) 
    		{
    			// Only the status of the last message is returned; it is -1 when the list is null
    			// or empty.
    			status = updateOutbox(outboxMsgBean);
    			Log.d("Database Helper", "Outbox Rows Updated="+status);
    		}
    	}
    	
    	return status;
	}
    
    /**
     * Rebuilds SendExtraInfo with EntityID, EntityType and EntityParentID in place of PlaceID.
     */
    private void modifySendExtraInfoTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifySendExtraInfoTable method starts:");
        dataBase.execSQL("ALTER TABLE SendExtraInfo RENAME TO temp_SendExtraInfo;");
        dataBase.execSQL("DROP TABLE IF EXISTS SendExtraInfo");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendExtraInfo (ID  INTEGER, EntityID VARCHAR, Message VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES ExtraInfoCodes (ExtraInfoID));");
        Cursor cursor = dataBase.rawQuery("SELECT PlaceID FROM temp_SendExtraInfo", null);
        if(cursor != null && cursor.getCount() > 0)
        {
            // The old PlaceID moves into EntityID.
            dataBase.execSQL("INSERT INTO SendExtraInfo (ID ,EntityID,Message) SELECT ID,PlaceID,Message FROM temp_SendExtraInfo");
            cursor.moveToFirst();
            // Only the first row's place is looked up. Its trip becomes the EntityParentID of
            // every copied row.
            String placeID = cursor.getString(cursor.getColumnIndex("PlaceID"));
            // DatabaseUtils.stringForQuery throws SQLiteDoneException when no Place row has this
            // PlaceID.
            String tripID = DatabaseUtils.stringForQuery(dataBase, "SELECT TripID FROM Place WHERE PlaceID =?", new String[]{placeID});
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            cv.put("EntityParentID", tripID);
            int rows = dataBase.update("SendExtraInfo", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for SEND_EXTRAINFO_TABLE:"+rows);
        }

        dataBase.execSQL("DROP TABLE IF EXISTS temp_SendExtraInfo;");
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        Log.i("OnUpgrade", "modifySendExtraInfoTable method ends:");
    }
    private void modifySendAnomalyTable(SQLiteDatabase dataBase)
    {
        Log.i("OnUpgrade", "modifySendAnomalyTable method starts:");
        dataBase.execSQL("ALTER TABLE SendAnomaly RENAME TO temp_SendAnomaly;");
        dataBase.execSQL("DROP TABLE IF EXISTS SendAnomaly");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendAnomaly (ID INTEGER, EntityID VARCHAR, Count VARCHAR,EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES AnomalyCodes (AnomalyID));");
        Cursor cursor = dataBase.rawQuery("SELECT PlaceID FROM temp_SendAnomaly", null);
        if(cursor != null && cursor.getCount() > 0)
        {
            // Same copy as for SendExtraInfo: PlaceID moves into EntityID, and every row gets the
            // first row's trip as EntityParentID.
            dataBase.execSQL("INSERT INTO SendAnomaly (ID ,EntityID,Count) SELECT ID,PlaceID,Count FROM temp_SendAnomaly");
            cursor.moveToFirst();
            String placeID = cursor.getString(cursor.getColumnIndex("PlaceID"));
            String tripID = DatabaseUtils.stringForQuery(dataBase, "SELECT TripID FROM Place WHERE PlaceID =?", new String[]{placeID});
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            cv.put("EntityParentID", tripID);
            int rows = dataBase.update("SendAnomaly", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for SEND_ANOMALY_TABLE:"+rows);
        }

        dataBase.execSQL("DROP TABLE IF EXISTS temp_SendAnomaly;");
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
        Log.i("OnUpgrade", "modifySendAnomalyTable method ends:");
    }

    /**
     * To move the whole data from one directory to another
     *
     * @param sourcePath
     *            Path of source directory from where data is to be moved.
     * @param destinationPath
     *            Path of destination directory where data is to be moved.
     */
    private void moveFolder2(final String sourcePath, final String destinationPath) {
        Log.d("Database Helper", "Contents of " + sourcePath + " moved to " + destinationPath);
        // The move runs on a background thread. This method, and the log line above, return before
        // it finishes.
        new Thread() {
            @Override
            public void run() {

                int processComplete = 0;


                // Runtime.exec(String) splits the command on whitespace, so neither path may
                // contain spaces.
                String command = "mv "+sourcePath+" "+destinationPath;
                Runtime runtime = Runtime.getRuntime();
                try {
                    Process process = runtime.exec(command);
                    try {
                        processComplete = process.waitFor();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "moveFolder(final String sourcePath, final String destinationPath", e.getMessage());
                    }
                    // The error stream is read only for a non-zero exit code; standard output is
                    // never read.
                    if (processComplete != 0) {
                        InputStream err = process.getErrorStream();
                        int read = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        byte[] buffer = new byte[1024];
                        while ((read = err.read(buffer)) > 0) {
                            baos.write(buffer, 0, read);
                        }
                        baos.close();

                        String message = baos.toString("UTF-8");
                        Log.d("Database Helper", "Process Output ==> " + message);
                    } else {
                        Log.d("Database Helper", "Process terminated successfully");
                    }
                } catch (IOException e) {
                    Log.d("Database Helper", Log.getStackTraceString(e));
                    LogUtility.writeLogToFile(LogType.EXCEPTION, TAG, "moveFolder(final String sourcePath, final String destinationPath", e.getMessage());
                }
            }
        }.start();
    }

    private void refreshProductItems(List<Product2> products)
    {
        for(Product2 product : products)
        {
            product.setProductNote(product.getProductNote());
        }
    }
    /**
     * To sort the jobs with the order comparator
     * @param jobCheckOffItemList
     */
    private List<Job> sortCheckOffItems(List<Job> jobCheckOffItemList)
    {
    	// Sorts the list in place and returns the same list.
    	Collections.sort(jobCheckOffItemList, new OrderComparator());
    	return jobCheckOffItemList;
    }

    /**
     * modifying the Send Pallet table
     * @param dataBase local database
     *
     */
    private void modifySendPalletInfoTable(SQLiteDatabase dataBase) {
        Log.i("OnUpgrade", "modifySendPalletInfoTable method starts:");
        dataBase.execSQL("ALTER TABLE SendPalletCode RENAME TO temp_SendPalletCode;");
        dataBase.execSQL("DROP TABLE IF EXISTS SendPalletCode");
        dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendPalletCode (ID INTEGER, EntityID VARCHAR, Loaded VARCHAR, Unloaded VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES PalletCodes (PalletID));");
        Cursor cursor = dataBase.rawQuery("SELECT PlaceID FROM temp_SendPalletCode", null);
        if(cursor != null && cursor.getCount() > 0)
        {
            // Same copy as for SendExtraInfo, keeping Loaded and Unloaded. This parent is a trip
            // ID, while product rows read above use the manifest reference.
            dataBase.execSQL("INSERT INTO SendPalletCode (ID ,EntityID,Loaded,Unloaded) SELECT ID,PlaceID,Loaded,Unloaded FROM temp_SendPalletCode");
            cursor.moveToFirst();
            String placeID = cursor.getString(cursor.getColumnIndex("PlaceID"));
            String tripID = DatabaseUtils.stringForQuery(dataBase, "SELECT TripID FROM Place WHERE PlaceID =?", new String[]{placeID});
            ContentValues cv = new ContentValues();
            cv.clear();
            cv.put("EntityType", SendItemType.PLACE.toString());
            cv.put("EntityParentID", tripID);
            int rows = dataBase.update("SendPalletCode", cv, "'1' =?", new String[]{"1"});
            Log.d("OnUpgrade", "Rows updated for SEND_PALLETCODE_TABLE:"+rows);
        }

        dataBase.execSQL("DROP TABLE IF EXISTS temp_SendPalletCode;");
        Log.i("OnUpgrade", "modifySendPalletInfoTable method ends:");
        if(cursor != null && !cursor.isClosed())
        {
            cursor.close();
        }
    }

	/**
	 * This method is used to sort the items according to order sequence number.
	 * 
	 * @param productBeanList
	 *            items to sort
	 * @return the sorted list
	 */
	private List<Product2> sortItems(List<Product2> productBeanList) {
		// Null, empty and single-item lists are returned as they are. Otherwise the list is sorted
		// in place, and the same instance is returned.
		if (productBeanList == null || productBeanList.isEmpty()
				 || productBeanList.size() == 1) {
			return productBeanList;
		}
		Collections.sort(productBeanList, new OrderComparator());
		return productBeanList;
	}

	/**
	 * Updates gallery path.
	 */
	private void updateGalleryPathInDb(SQLiteDatabase database) {
		Log.d("Database Helper", "updateGalleryPathInDB() start");
		String oldPatternPath = "Photos_Tx-Smart" + File.separator;
		String oldFullPath = IntentKeys.storagePath + File.separator + oldPatternPath;
		String newFullPath = IntentKeys.storagePath + File.separator
				+ "TXSmart" + File.separator
				+ oldPatternPath;
		// REPLACE swaps every occurrence of the old prefix, e.g. "<storage>/Photos_Tx-Smart/a.jpg"
		// becomes "<storage>/TXSmart/Photos_Tx-Smart/a.jpg". The new path does not contain the old
		// full path, so running this again leaves already moved rows as they are.
		Cursor cursor = database
				.rawQuery(
						"UPDATE GalleryPictures SET PicturePath = REPLACE(PicturePath,?,?)",
						new String[] { oldFullPath, newFullPath });

		if (null != cursor) {
			// The UPDATE passed to rawQuery only runs once the cursor is moved, so moveToFirst is
			// the step that applies the path change; without it no row is touched.
			cursor.moveToFirst();
			cursor.close();
		}

		Log.d("Database Helper", "updateGalleryPathInDB() end");
	}

	private boolean hasOutboxRow(int key) {
		final String query = DatabaseColumns.OUTBOX_COL_RANK + " = ? ";
		final Cursor res = database.query("Outbox", null, query,
				new String[] { String.valueOf(key) }, null, null, null);
		// The cursor is closed on every path that returns after it was opened.
		if (res == null) {
			return false;
		}
		if (res.moveToNext()) {
			res.close();
			return true;
		} else if (res != null && !res.isClosed()) {
			res.close();
		}
		return false;
	}

	public int insertNewPlanningItem(final String itemId) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put("ItemID", itemId);
		// insertOrThrow throws SQLException on failure instead of returning -1. The row ID is cast
		// to int.
		long rowID = database.insertOrThrow(
				"NewPlanningItem", null, values);
		Log.v("DatabaseHelper", "RowID is :" + rowID);
		return (int) rowID;
	}

	public void truncateFileContentCodes() {
		Log.i("Database Helper", "truncateFileContentCodesTable method starts");
		// dropping and recreating the FileContentCodes table.
		database.execSQL("DROP TABLE IF EXISTS FileContentCodes");
		database
				.execSQL("CREATE TABLE IF NOT EXISTS FileContentCodes (ID INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR);");
		Log.i("Database Helper", "truncateFileContentCodesTable method ends");
	}

	public String getQuestionPathSendDate(String placeID) {
		// stringForQuery throws SQLiteDoneException when no row matches, so a place with no
		// pending entry (State 0) raises rather than returning null.
		String dateTime = DatabaseUtils
				.stringForQuery(
						database,
						"SELECT ActivityStartDate FROM SendQuestionPath WHERE PlaceID =? AND State =?;",
						new String[] { placeID, String.valueOf(0) });
		Log.d("DatabaseHelper", "QuestionPath Send date from DB:" + dateTime);
		return dateTime;
	}
	public void truncateAnomalyCodes(){
		Log.i("Database Helper", "truncateAnomalyTable method starts");
		// deleting all the rows from Anomaly table.
		database.execSQL("DROP TABLE IF EXISTS AnomalyCodes");
		database.execSQL("CREATE TABLE IF NOT EXISTS AnomalyCodes (AnomalyID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
		Log.i("Database Helper", "truncateAnomalyTable method ends");			
	}
	public boolean hasBufferedCoordinates(){
		boolean flag = false;
		Log.i("Database Helper", "isBufferedCoordinatesToSend method starts");
		final String query = "SELECT COUNT(*) FROM GpsCoordinatesBufferTable";
		final long count = DatabaseUtils.longForQuery(database, query, null);
		Log.d("Database Helper", "No. of Rows for BufferGPSCoord Table is " + count);
		if ((int) count > 0) {
			Log.i("Database Helper", "Buffered TAble contains some data to be send!!!");
			return true;
		}
		return flag;}
	
	public boolean hasCompletedFreightDocuments(final String placeOfJobID) {
		boolean result = false;
		final String query = "SELECT COUNT(*) FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey WHERE FreightDocuments.PlaceOrJobID =? AND FreightDocumentsStatus.Status =?";
		// Counts only status rows joined to a FreightDocuments row for this place or job with
		// status exactly 3005.
		final long count = DatabaseUtils.longForQuery(database, query,
				new String[] { placeOfJobID, String.valueOf(3005)});
		if (count != 0) {
			result = true;
		}

		return result;
	}
	public void deleteBufferedGpsCoordinates(){
		Log.d("Database Helper","deleteBufferedGPSCoordinates method starts");
		// Removes the 12 lowest IDs, the same rows getBufferedGpsCoordinatesWithLimit reads
		// (ordered by ID, limit 12). Rows inserted in between get higher IDs and survive. The two
		// limits must stay equal or rows are lost or sent twice.
		database.execSQL("DELETE FROM GpsCoordinatesBufferTable WHERE ID IN (SELECT ID FROM GpsCoordinatesBufferTable ORDER BY ID ASC LIMIT 12);");
	Log.d("Database Helper","deleteBufferedGPSCoordinates method ends");		
	}
	public boolean hasFreightDocumentsOverThreshold(final String placeOfJobID) {
		boolean result = false;
		final String query = "SELECT COUNT(*) FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey WHERE FreightDocuments.PlaceOrJobID =? AND FreightDocumentsStatus.Status >=?";
		// Any status of 1000000 or more counts.
		final long count = DatabaseUtils.longForQuery(database, query, new String[] {
				placeOfJobID, String.valueOf(1000000)});

		if (count != 0) {
			result = true;
		}

		return result;
	}
	public int getBufferedGpsCoordinateCount(){
		Log.i("DatabaseHelper", "getBufferedGPSCoordinates method starts");
		return (int) DatabaseUtils.queryNumEntries(database, "GpsCoordinatesBufferTable");
	}
	
	/**
	 * Returns the freight documents with status 3005 for the place or job; when
	 * there are none, the other freight documents ordered by newest status.
	 */
	public Map<String, Integer> getFreightDocumentStatuses(final String placeOfJobID) {
		Map<String, Integer> statuses = new HashMap<String, Integer>();
		final String query = "SELECT FreightDocumentID, Status FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey WHERE Status =? AND PlaceOrJobID =?";

		// A document with status 3005 takes precedence. Only when none exists for the place or job
		// are its other statuses read.
		Cursor res = database.rawQuery(query, new String[] { String.valueOf(3005),placeOfJobID });
		if (res != null && res.getCount() > 0) {
			while (res.moveToNext()) {
				statuses.put(res.getString(res.getColumnIndex("FreightDocumentID")), 3005);
			}
			res.close();
		} else {
			if (null != res) {
				res.close();
			}
			res = database.rawQuery("SELECT FreightDocumentID, Status FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey WHERE PlaceOrJobID =? AND Status !=? ORDER BY datetime(FreightDocumentsStatus.DateTimeStamp) DESC ",
					new String[] { placeOfJobID, Integer.toString(3005)});
			if (res != null && res.getCount() > 0) {
				while (res.moveToNext()) {
					// The result is a HashMap, so the ORDER BY does not survive in iteration
					// order. A document with several status rows keeps the value put last.
					statuses.put(res.getString(res.getColumnIndex("FreightDocumentID")), res.getInt(res.getColumnIndex("Status")));
				}
			} else if (null == res) {
				// A null cursor returns the empty map before close is reached.
				return statuses;
			}
			res.close();
		}
		return statuses;
	}
	public List<Coordinates2> getBufferedGpsCoordinatesWithLimit() {
		Log.i("DatabaseHelper", "getBufferedGPSCoordinatesWithLimit method starts");
		List<Coordinates2> coordinatesBeanList = null;
		final String[] columns = new String[] { "DateTimeStamp",
				"Latitude", "Longitude" };

		// The batch size here must match the LIMIT in deleteBufferedGpsCoordinates.
		final String limit = String.valueOf(12);
		Cursor cursor = database.query("GpsCoordinatesBufferTable", columns, null, null, null, null,
				"ID", limit);
		// Returns null, not an empty list, when the table is empty or the cursor is null; callers
		// must check for null.
		if (cursor != null && cursor.getCount() > 0) {
			coordinatesBeanList = new ArrayList<Coordinates2>();
			while (cursor.moveToNext()) {
				Coordinates2 coordinatesBean = new Coordinates2();
				coordinatesBean.setLabel(cursor.getString(cursor
						.getColumnIndex("DateTimeStamp")));
				coordinatesBean.setLatitude(cursor.getDouble(cursor
						.getColumnIndex("Latitude")));
				coordinatesBean.setLongitude(cursor.getDouble(cursor
						.getColumnIndex("Longitude")));
				coordinatesBeanList.add(coordinatesBean);
			}
			cursor.close();
		} else {
			Log.d("DatabaseHelper", "Unable to retrive list from Database");
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		Log.i("DatabaseHelper", "getBufferedGPSCoordinatesWithLimit method ends");
		return coordinatesBeanList;
	}
	
	public boolean hasFreightDocuments(final String placeOfJobID) {
		boolean result = false;
		final String query = "SELECT COUNT(*) FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey WHERE FreightDocuments.PlaceOrJobID =? ";
		final long count = DatabaseUtils.longForQuery(database, query, new String[] { placeOfJobID });
		if (count != 0) {
			result = true;
		}
		return result;

}
	public List<Address> getCrashLogs() {
		Log.d("Database Helper", "getCrashLogs method starts");
		List<Address> logMsgsList = null;
		final String[] columns = new String[] { "Tag",
				"Level", "LogText",
				"DateTimeStamp" };
		final Cursor cursor = database.query("CrashLogTable", columns, null,
				null, null, null, null);

		// Returns null when there are no rows, not an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			logMsgsList = new ArrayList<Address>();
			while (cursor.moveToNext()) {
				Address address = new Address();
				// The CrashLogEntry setters are reused as Tag to name, Level to street, LogText to
				// city and DateTimeStamp to country; readers must use the same mapping.
				address.setName(cursor.getString(cursor
						.getColumnIndex("Tag")));
				address.setStreet(cursor.getString(cursor
						.getColumnIndex("Level")));
				address.setCity(cursor.getString(cursor
						.getColumnIndex("LogText")));
				address.setCountry(cursor.getString(cursor
						.getColumnIndex("DateTimeStamp")));
				logMsgsList.add(address);
			}
			cursor.close();
		}
		Log.d("Database Helper", logMsgsList != null ? "returning Crash List with size= "
				+ logMsgsList.size() : "crash list is NULL");

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return logMsgsList;
	}
	
	public void deleteCrashLogUserActions() {
		Log.d("Database Helper", "deleteCrashLogsUserActions method starts");
		final int rowsDeleted = database.delete("UserAction", "ActionType =?",
				new String[] { ServiceCommand.sendCrashLogs.toString()});
		Log.d("Database Helper", "No. of rows deleted:" + rowsDeleted);
}
	public void truncateCrashLogTable() {
		Log.d("Database Helper", "truncateSendCrashLogTable method starts");
		// dropping and recreating the CrashLogTable.
		database.execSQL("DROP TABLE IF EXISTS CrashLogTable");
		// SQLite does not enforce the 4000 length on LogText. Dropping the table also resets the
		// AUTOINCREMENT counter, so IDs start at 1 again.
		database.execSQL("CREATE TABLE IF NOT EXISTS CrashLogTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, Tag TEXT, Level TEXT, LogText TEXT(4000), DateTimeStamp TEXT );");
		Log.d("Database Helper", "truncateSendCrashLogTable method ends");

}
	public void clearTemplates() {
		Log.d("Database Helper", "deleteRowFromTemplate method get called");
		// Only rows whose FromServer holds the text 'true' are deleted; other stored forms such as
		// 1 are kept.
		final int rowDeleted = database.delete("Templates", "FromServer = 'true'", null);
		Log.d("Database Helper", "Template rows deleted =" + rowDeleted);
	}
	public void deleteRelatedActivities() {
		Log.d("Database Helper", "deleteRowFromRelated activity");
		final int rowsDeleted = database.delete("RelatedActivityList", null, null);
		Log.d("Database Helper", "Related activity rows deleted =" + rowsDeleted);
	}
	public List<Measurement> getGalleryPictures() {
		List<Measurement> list = new ArrayList<Measurement>();
		Cursor cursor = database.query("GalleryPictures", new String[] {
				"PicturePath", "ID",
				"Status", "Latitude", "Longitude" }, null, null,
				null, null, null, null);

		if (null != cursor) {
			if (cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Measurement bean = new Measurement();
					// Measurement fields carry the picture data: ID to index, path to label,
					// Status to note, latitude to min value and longitude to max value.
					bean.setIndex(cursor.getInt(cursor.getColumnIndex("ID")));
					bean.setLabel(cursor.getString(cursor.getColumnIndex("PicturePath")));
					bean.setNote(cursor.getString(cursor.getColumnIndex("Status")));
					bean.setMinValue(cursor.getDouble(cursor.getColumnIndex("Latitude")));
					bean.setMaxValue(cursor.getDouble(cursor.getColumnIndex("Longitude")));
					list.add(bean);

				}
			}
			cursor.close();
		}
		return list;
	}
	public List<Delivery> getFileContentCodes() {

		final List<Delivery> fileContentCodeList = new ArrayList<Delivery>();
		final String query = "SELECT * FROM FileContentCodes ;";
		final Cursor cursor = database.rawQuery(query, null);
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				Delivery fileContentCodes = new Delivery();
				fileContentCodes.setOrderCode(cursor.getString(cursor
						.getColumnIndex("Code")));
				fileContentCodes.setLabel(cursor.getString(cursor
						.getColumnIndex("Description")));
				fileContentCodeList.add(fileContentCodes);
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return fileContentCodeList;

	}	
	public List<String> getNewPlanningItemIds() {
		final List<String> itemIdList = new ArrayList<String>();
		final String[] columns = new String[] { "ItemID" };
		final Cursor res = database.query("NewPlanningItem",
				columns, null, null, null, null, null);
		if (res != null) {
			if (res.getCount() > 0) {
				while (res.moveToNext()) {
					final String itemID = res.getString(res
							.getColumnIndex("ItemID"));
					itemIdList.add(itemID);
				}
			}
			res.close();
		}
		return itemIdList;
	}

	public void deleteNewPlanningItems() {
		final int rowDeleted = database
				.delete("NewPlanningItem", null, null);
		Log.d("Database Helper", "No. of rows deleted from NEW_PLANNING_ITEM_TABLE:"
				+ (long) rowDeleted);
	}
	
	
	public int getUserActionCount() {
		final String query = "SELECT COUNT(ID) FROM UserAction";
		return (int) DatabaseUtils.longForQuery(database, query, null);
	}
	
	public int getLastUserActionId() {
		int id = -1;
		// Returns -1 when UserAction is empty or the cursor is null.
		final String query = "SELECT ID FROM UserAction ORDER BY ID DESC LIMIT 1 ";
		final Cursor cursor = database.rawQuery(query, null);
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				id = (int) cursor.getLong(cursor.getColumnIndex("ID"));
			}
			cursor.close();
		}
		Log.v("DatabaseHelper", "ID ==" + id);
		return id;
	}
	
	public int getNotStartedTripCount() {
		// Both NOT_EXECUTED and BUSY plans count as not started.
		final String query = "SELECT COUNT(*) FROM Planning WHERE Status =? OR Status =?";
		long tripsCount = DatabaseUtils.longForQuery(database, query,
				new String[] { TaskStatus.NOT_EXECUTED.toString(), TaskStatus.BUSY.toString() });
		Log.d("Database Helper", "value of Not Started Trip count from DB is " + tripsCount);
		return (int) tripsCount;

	}
	
	/**
	 * Delete offline user action.
	 * 
	 * @param rowID
	 *            row ID on the local sqlite database.
	 */
	public int deleteUserAction2(int rowID) {
		int rowdeleted = database.delete("UserAction", "ID=?",
				new String[] { String.valueOf(rowID) });
		Log.d("Database Helper", "Number of rows deleted in user action= " + rowdeleted);
		LogUtility.logWebserviceDump(TAG, "deleteUserAction(int rowID)",
				"Number of rows deleted in user action:" + rowdeleted);
		// check offlineUserActionCount here	
		final SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper
				.getInstance(context);

		int offlineUserActionCount = sharedPrefsWrapper.getInt(
				"offline_user_action_count", 0);
		// The stored counter is decremented even when no row was deleted. Only a result of -1 is
		// lifted to 0, so a stored 0 stays 0. The value is mirrored into IntentKeys before it is
		// persisted.
		offlineUserActionCount = offlineUserActionCount - 1;
		if (offlineUserActionCount == -1) {
			offlineUserActionCount = 0;
		}
		IntentKeys.offlineActionCount = offlineUserActionCount;
		LogUtility.logWebserviceDump(TAG, "deleteUserAction(int rowID)",
				"Remaining count:" + offlineUserActionCount);
		sharedPrefsWrapper.putInt(
				"offline_user_action_count",
				offlineUserActionCount);
		return rowdeleted;
	}
	
	/**
	 * Update offline user action.
	 * 
	 * @param rowID
	 *            row ID on the local sqlite database.
	 * @param count
	 *            number of times this action was attempted to be send.
	 */
	public int updateUserActionCount(final int rowID, final int count) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put("Count", count);
		int rowsUpdated = database.update("UserAction", values, "ID=?",
				new String[] { String.valueOf(rowID) });
		return rowsUpdated;
	}
	
	/**
	 * Updates a place.
	 * 
	 * @param place
	 *            place bean.
	 */
	public synchronized int updatePlace(final Place place) {
		Log.d("Database Helper", "updatePlaceInDB()--start");
		ContentValues values = new ContentValues();
		values.clear();
		ObjectOutputStream out;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			out = new ObjectOutputStream(bos);
			out.writeObject(place);
		} catch (IOException e1) {
			Log.e("Database Helper", "IOException");
			Log.e("Database Helper", Log.getStackTraceString(e1));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
					"updatePlaceInDB(PlaceBean place)", e1.getMessage());
		}
		values.put("Value", bos.toByteArray());
		values.put("OrderSequence", place.getId());
		values.put(DatabaseColumns.REQUEST_STATUS, place.getItemStatusType().toString());
		// Status is stored as the enum ordinal, so reordering or inserting constants in the status
		// type changes the meaning of rows already stored.
		values.put("Status", place.getStatusType().ordinal());

		int rowUpdated = database.update("Place", values,"PlaceID=?",
				new String[] { place.getPlaceId() });
		Log.d("Database Helper", "number of rows updated= " + rowUpdated);
		Log.d("Database Helper", "updatePlaceInDB()--end");
		return rowUpdated;
	}
	
	/**
	 * Updates the driver settings.
	 * 
	 * @param vehicleConfigBean
	 *            vehicle config with the new settings.
	 */
	public int updateDriverSettings(final VehicleConfig vehicleConfigBean) {
		ContentValues values = new ContentValues();
		values.clear();
		values.put(DatabaseColumns.LANGUAGE_ID,
				vehicleConfigBean.getLanguageId());
		values.put(DatabaseColumns.GPS_INTERVAL,
				vehicleConfigBean.getGpsInterval());
		values.put(DatabaseColumns.NEW_MSG_INTERVAL,
				vehicleConfigBean.getNewMsgInterval());
		values.put(DatabaseColumns.FONT_SIZE,
				vehicleConfigBean.getFontSize());
		values.put(DatabaseColumns.THEME,
				vehicleConfigBean.getTheme());
		values.put(DatabaseColumns.MODE, vehicleConfigBean.getMode());
		// Only the row matching vehicle code, PDA ID and company code (bound as text) is updated.
		// With no match 0 is returned and no row is created.
		int driverLanguageRowsUpdated = database.update("DriverSettings", values,
				DatabaseColumns.VEHICLE_CODE + "=? and " + DatabaseColumns.PDA_ID + "=?"
						+ " and " + DatabaseColumns.COMPANY_CODE + "=?", new String[] {
						vehicleConfigBean.getVehicleCode(),
						vehicleConfigBean.getPdaId(),
						String.valueOf(vehicleConfigBean.getCompanyCode()) });
		Log.d("Database Helper", "rows updated=" + driverLanguageRowsUpdated);
		Log.d("Database Helper", "updating driver language");
		return driverLanguageRowsUpdated;
	}
	
	/**
	 * Updates an outbox row.
	 * 
	 * @param record
	 *            outbox record, may be null.
	 * @return number of rows updated
	 */
	public int updateOutbox(final Record record) {
		if (record != null) {
			ContentValues values = new ContentValues();
			values.put(DatabaseColumns.OUTBOX_COL_COUNT, record.getCount());
			values.put(DatabaseColumns.OUTBOX_COL_CODE, record.getCode());
			values.put(DatabaseColumns.OUTBOX_COL_LABEL, record.getLabel());
			values.put(DatabaseColumns.OUTBOX_COL_KIND, record.getKind());
			// The key column is written back with the same rank it is matched on, so the key
			// itself never changes. A record with no matching row updates 0 rows and nothing is
			// inserted.
			values.put(DatabaseColumns.OUTBOX_COL_RANK, record.getRank());
			int rowsUpdated = database.update("Outbox", values,
					DatabaseColumns.OUTBOX_COL_RANK + "=?", new String[] { String.valueOf(record.getRank())});
			Log.d("Database Helper", "Outbox Rows Updated=" + rowsUpdated);
			return rowsUpdated;
		} else {
			return 0;
		}
	}
	
	public int getAnomalyCount(final SendItemType sendItemType) {
		final String query = "SELECT COUNT(AnomalyID) FROM AnomalyCodes WHERE EntityType =?";
		// EntityType is matched against the enum's toString value.
		return (int) DatabaseUtils.longForQuery(database, query, new String[] { sendItemType.toString() });
	}
	
	public int applyPlaceList(final String job, final List<Place> placeList) {
		// Same as applyPlaceListWithFlag with the flag false.
		return updatePlaces2(job, placeList, false);
	}
	
	public int applyPlaceListWithFlag(final String job, final List<Place> placeList, final boolean flag) {
		return updatePlaces2(job, placeList, flag);
	}
	
	/**
	 * Counts the sent anomalies whose parent is one of the items, whose entity
	 * is one of the dependant items and whose type is one of the given types.
	 */
	public int countSendAnomalies(final List<BaseEntity> items,
			final List<BaseEntity> dependantItems,
			final List<SendItemType> sendItemTypes) {
		int response = 0;
		StringBuilder entityParentIds = new StringBuilder("(");
		if (items != null) {
			for (BaseEntity baseBean : items) {
				if (baseBean == null)
					continue;
				if (baseBean instanceof TripItem) {
					// IDs are quoted and escaped with sqlEscapeString because they are joined into
					// the SQL text, not bound as arguments.
					entityParentIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(((TripItem) baseBean).getTripId())));
					entityParentIds.append(',');
				}
				if (baseBean instanceof Place) {
					entityParentIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(((Place) baseBean).getPlaceId())));
					entityParentIds.append(',');
				}
				if (baseBean instanceof Job) {
					entityParentIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(((Job) baseBean).getJobId())));
					entityParentIds.append(',');
				}
			}
		}
		// Every appended value is followed by a comma, so when anything was added the last comma
		// is always the trailing one and never one inside an escaped ID. With nothing added there
		// is no comma and nothing is removed.
		int indexOfComma = entityParentIds.lastIndexOf(String.valueOf(','));
		if (indexOfComma != -1) {
			entityParentIds.replace(indexOfComma, indexOfComma + 1, "");
		}
		entityParentIds.append(")");
		StringBuilder entityIdsList = new StringBuilder("(");
		if (dependantItems != null) {
			for (BaseEntity baseBean : dependantItems) {
				if (baseBean == null)
					continue;
				// A Place counts as a parent when it is in items and as an entity when it is in
				// dependantItems.
				if (baseBean instanceof Job) {
					entityIdsList.append(DatabaseUtils.sqlEscapeString(String.valueOf(((Job) baseBean).getJobId())));
					entityIdsList.append(',');
				}
				if (baseBean instanceof Product2) {
					entityIdsList.append(DatabaseUtils.sqlEscapeString(String.valueOf(((Product2) baseBean).getProductId())));
					entityIdsList.append(',');
				}
				if (baseBean instanceof Place) {
					entityIdsList.append(DatabaseUtils.sqlEscapeString(String.valueOf(((Place) baseBean).getPlaceId())));
					entityIdsList.append(',');
				}
			}
		}
		indexOfComma = entityIdsList.lastIndexOf(String.valueOf(','));
		if (indexOfComma != -1) {
			entityIdsList.replace(indexOfComma, indexOfComma + 1, "");
		}
		entityIdsList.append(")");
		StringBuilder sendItemTypesList = new StringBuilder("(");
		if (sendItemTypes != null) {
			for (SendItemType sendItemType : sendItemTypes) {
				if (sendItemType == null)
					continue;
				if (sendItemType == SendItemType.PLACE) {
					sendItemTypesList.append("\"");
					sendItemTypesList.append(SendItemType.PLACE.toString());
					sendItemTypesList.append("\"");
					sendItemTypesList.append(',');
				}
				if (sendItemType == SendItemType.JOB) {
					sendItemTypesList.append("\"");
					sendItemTypesList.append(SendItemType.JOB.toString());
					sendItemTypesList.append("\"");
					sendItemTypesList.append(',');
				}
				if (sendItemType == SendItemType.PRODUCT) {
					sendItemTypesList.append("\"");
					sendItemTypesList.append(SendItemType.PRODUCT.toString());
					sendItemTypesList.append("\"");
					sendItemTypesList.append(',');
				}
			}
		}
		indexOfComma = sendItemTypesList.lastIndexOf(String.valueOf(','));
		if (indexOfComma != -1) {
			sendItemTypesList.replace(indexOfComma, indexOfComma + 1, "");
		}
		sendItemTypesList.append(")");
		// Each list is built as "(" plus items each followed by a comma, then the last comma is
		// removed, e.g. "('a','b'," becomes "('a','b')". A null or empty list gives "()", which
		// SQLite takes as an empty set, so the count is then 0.
		Cursor res = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendAnomaly WHERE EntityID in "
				+ entityIdsList.toString()
				+ " AND EntityType in "
				+ sendItemTypesList.toString() + " AND EntityParentID in "
				+ entityParentIds.toString(), null);
		if (res != null && res.getCount() > 0) {
			res.moveToFirst();
			response = res.getInt(res.getColumnIndex("COUNT"));
		}
		if (res != null)
			res.close();
		return response;
	}


	/**
	 * Deletes the question paths with state 1 from SendQuestionPath whose activity has the given planning flag.
	 *  
	 * @param isPlanning
	 * @return As a result it returns the number of rows deleted. 
	 */
	public int deleteSendQuestionPathRows(boolean isPlanning) {
		int result = 0;
		String params = "State =? AND ActivityID IN (SELECT ID FROM ActivityList WHERE IsPlanning = ?);";
		// String.valueOf(isPlanning) binds "true" or "false", so only rows whose IsPlanning holds
		// that text match. The State argument is bound as "1".
		String paramsarray[] = {String.valueOf(1), String.valueOf(isPlanning)};
		long temp = database.delete("SendQuestionPath", params, paramsarray);
		Log.d("Database Helper", "No of rows deleted from sendQuestionPathTable= " + temp);

		result = (int) temp;

		return result;

	}

	/**
	 * Insert into the columns "PlaceID" and "PlaceComment" of the table "SendPlaceComment".
	 * 
	 * @param placeComment
	 * @return As a result is returns the row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertSendPlaceComment(KeyValuePair placeComment) {

		Log.d("Database Helper", "insertSendPlaceComment method starts");
		ContentValues values = new ContentValues();

		values.put("PlaceID", placeComment.getKey());
		values.put("PlaceComment", placeComment.getValue());
		return database.insert("SendPlaceComment", null, values);

	}

	/**
	 * Insert data into the database to the table called CrashLogTable, which contains the following columns:
	 * Level, Tag, LogText, DateTimeStamp
	 *
	 * @param logInfo
	 * @return As a result it can return either the row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertCrashLog(Address logInfo) {

		Log.d("Database Helper", "insertCrashLog method starts");
		ContentValues values = new ContentValues();
		long rowid=0;
		values.clear();
		values.put("Level", logInfo.getStreet());
		values.put("Tag", logInfo.getName());
		values.put("LogText", logInfo.getCity());
		values.put("DateTimeStamp", logInfo.getCountry());

		rowid = database.insert("CrashLogTable", null, values);

		Log.d("Database Helper", "returning row ID for crashLog is"+rowid);
		return rowid;
	}



	/**
	 * Inserts a row without a place. Returns the new row ID or -1.
	 */
	public long insertMileageAndTrailerInfo(Integer mileageInfo, String trailerIdentifier) {
		ContentValues values = new ContentValues();
		values.put("Mileage", mileageInfo);
		values.put("TrailerInfo", trailerIdentifier);
		return database.insert("MileageAndTrailerInfo", null, values);
	}

	/**
	 * Writes trailerIdentifier to TrailerInfo and trailerCurrent to TrailerIdentifier, along with
	 * the place ID. Returns the new row ID or -1.
	 */
	public long insertMileageAndTrailerInfoAtPlace(Integer mileageInfo, String trailerIdentifier, String trailerCurrent, String placeId) {
		ContentValues values = new ContentValues();
		values.put("Mileage", mileageInfo);
		values.put("TrailerInfo", trailerIdentifier);
		values.put("TrailerIdentifier", trailerCurrent);
		values.put("PlaceID", placeId);
		return database.insert("MileageAndTrailerInfo", null, values);
	}

	/**
	 * insert data into the Database Table "StopActivityData"
	 * 
	 * @param activityID
	 *            value stored in the ExtraInfo column
	 * @param activityType
	 *            value stored in the ActivityID column
	 * 
	 * @return the Row ID of the newly inserted row, or -1 if an error occurred
	 */
	public long insertStopActivityData(String activityID, long activityType) {
		long rowid = 0;
		ContentValues contentValuesActivityData = new ContentValues();
		contentValuesActivityData.clear();
		contentValuesActivityData.put("ExtraInfo", activityID);
		contentValuesActivityData.put("ActivityID", activityType);
		rowid = database.insert("StopActivityData", null, contentValuesActivityData);
		Log.d("Database Helper", "inserted id for stoping activity is:" + rowid);
		return rowid;
	}

	/**
	 * Insert key-value pair to SendTrafficInfo
	 * 
	 * @param key
	 * @param value
	 * @return As a result is returns the row ID of the newly inserted row, or -1 if an error occurred.
	 */
	public long insertSendTrafficInfo(String key, String value) {

		/* Skipping insertion of Empty Data... */
		if (value.equals("0|0|0|0|0|0")) {
			LogUtility.logDebug(LogUtility.LogType.GENERAL, "DatabaseHelper;insertIntoSendTrafficInfoTable();found 0|0.. pattern, Skipping database insertion for key " + key, DatabaseHelper.class.getSimpleName());
			return -1;
		}

		ContentValues contentValuesSendTrafficInfo = new ContentValues();
		contentValuesSendTrafficInfo.clear();
		contentValuesSendTrafficInfo.put("key", key);

		contentValuesSendTrafficInfo.put("value", value);

		long rowid = database.insert("SendTrafficInfo", null, contentValuesSendTrafficInfo);
		Log.e("Database Helper", "Request added in DB. Value : " + value);
		Log.d("Database Helper", "inserted id for traffic info is:" + rowid);
		return rowid;

	}

	/**
	 * The method getPlaceObject is used for converting a Cursor into a Place object. The place is read from the "Value" column.
	 * 
	 * @param cursor
	 * @return As a result it can return either a Place object, or null when converting the Cursor to the Place object failed.
	 */
	public Place getPlaceObject(Cursor cursor) {

		Place place = null;
		ByteArrayInputStream byteArrayInputStream = null;
		int value = cursor.getColumnIndex("Value");
		byteArrayInputStream = new ByteArrayInputStream(cursor.getBlob(value));
		try {
			ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream);
			try {
				place = (Place) objectInputStream.readObject();
				return place;
			} catch (ClassNotFoundException e) {
				Log.e("Database Helper", "ClassNotFoundException");
				Log.e("Database Helper", Log.getStackTraceString(e));
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlaceObject(Cursor cursor)", e.getMessage());

				return place;
			}
		} catch (StreamCorruptedException e) {
			Log.e("Database Helper", "StreamCorruptedException");
			Log.e("Database Helper", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlaceObject(Cursor cursor)", e.getMessage());

			return place;
		} catch (IOException e) {
			Log.e("Database Helper", "IOException");
			Log.e("Database Helper", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getPlaceObject(Cursor cursor)", e.getMessage());

			return place;
		}

	}


	/**
	 * Collects the anomalies sent for the place, for the jobs of the place and for its products into the given item.
	 * 
	 * @param itinerary item holding the place ID
	 * @return As a result it returns the given item, filled with the anomalies.
	 */
	public Itinerary getSendAnomalyDataForPlace(Itinerary itinerary) {

		Log.i("Database Helper", "getSendAnomalyDataForPlace method starts");
		int parcels;
		List<NumberedItem> listOfParcels;
		String placeId = itinerary.getTitle();
		// The itinerary title carries the place ID. If no place comes back, the
		// NullPointerException that follows is caught below and the itinerary is returned with
		// only the place-level anomalies set.
		Place place = getPlace2(placeId);
		// The entity type is put in by its toString form inside quotes; only the place ID is a
		// bound argument.
		String getSendAnomalyDataForPlace = "SELECT pk.Code Code, fk.ID ID, fk.Count Count FROM AnomalyCodes pk,SendAnomaly fk WHERE  pk.AnomalyID = fk.ID AND fk.EntityID = ? AND fk.EntityType = '" + SendItemType.PLACE + "';";
		Cursor cur = null;
		try {
			cur = database.rawQuery(getSendAnomalyDataForPlace, new String[]{placeId});

			if (cur != null && cur.getCount() > 0) {
				Log.d("Database Helper", "inside send anomaly if statement count > 0" + cur.getCount());
				listOfParcels = new ArrayList<NumberedItem>();
				while (cur.moveToNext()) {
					NumberedItem parcel = new NumberedItem();
					try {
						parcel.setOrderCode(cur.getString(cur.getColumnIndex("Code")));
						parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
						parcels = (cur.getInt(cur.getColumnIndex("ID")));
						parcel.setPriority(parcels);
					} catch (Exception e) {
						Log.e("Database Helper", "Exception in getSendAnomalyData");
						Log.e("Database Helper", Log.getStackTraceString(e));
						LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());

					}
					listOfParcels.add(parcel);
				}
				itinerary.setTitle(placeId);
				itinerary.setPlaceList(listOfParcels);
			}

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}

			List<Manifest> listOfParcelCheckOffItemBean = itinerary.getTrips();
			if (listOfParcelCheckOffItemBean == null) {

				listOfParcelCheckOffItemBean = new ArrayList<Manifest>();
			}

			if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
				// Checking for parcels  which are having signature..if anomalies are made for them
				Iterator<Job> itr = place.getSignatures().iterator();
				while (itr.hasNext()) {
					Job s = itr.next();
					Manifest p = new Manifest();
					p.setReference(s.getJobId());

					// Runs once per signed job, and the cursor is closed at the end of each pass.
					// The manifest is added only if an equal one is not already in the trips list.
					final String getSendAnomalyDataForTrip = "SELECT pk.Code Code, fk.ID ID, fk.Count Count,fk.EntityID jobID FROM AnomalyCodes pk,SendAnomaly fk WHERE  pk.AnomalyID = fk.ID AND fk.EntityType='JOB' AND jobID=? AND fk.EntityParentID=? ORDER BY jobID;";

					cur = database.rawQuery(getSendAnomalyDataForTrip, new String[]{p.getReference(), placeId});
					if (cur.getCount() > 0) {
						listOfParcels = new ArrayList<NumberedItem>();

						while (cur.moveToNext()) {

							NumberedItem parcel = new NumberedItem();
							try {
								parcel.setOrderCode(cur.getString(cur.getColumnIndex("Code")));
								parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
								parcels = (cur.getInt(cur.getColumnIndex("ID")));
								parcel.setPriority(parcels);
							} catch (Exception e) {
								Log.e("Database Helper", "Exception in getSendAnomalyData");
								Log.e("Database Helper", Log.getStackTraceString(e));
								LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());

							}
							listOfParcels.add(parcel);

						}
						p.setParcels(listOfParcels);
					}
					// The manifest is replaced by the returned object, so the returned instance is
					// the one checked against the list and added.
					p = getSendCheckOffInfoOfProduct(p, placeId);
					if (!listOfParcelCheckOffItemBean.contains(p)) {
						listOfParcelCheckOffItemBean.add(p);
					}

					if (cur != null && !cur.isClosed()) {
						cur.close();
					}

				}

			}
			itinerary.setTrips(listOfParcelCheckOffItemBean);

			if (cur != null && !cur.isClosed()) {
				cur.close();
			}
			// Checking if anomalies are created for the products of the place
			if ((place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) || (place.getProducts() != null && !place.getProducts().isEmpty())) {

				String where = "SELECT pk.Code Code, fk.ID ID, fk.Count Count,fk.EntityID productID FROM AnomalyCodes pk,SendAnomaly fk WHERE  pk.AnomalyID = fk.ID AND fk.EntityType='PRODUCT' AND fk.EntityParentID=? ORDER BY productID;";
				cur = database.rawQuery(where, new String[]{placeId});
				if (cur != null && cur.getCount() > 0) {
					Order prod = null;
					listOfParcels = new ArrayList<NumberedItem>();
					String prodId = null;
					List<Order> listOfProduct = itinerary.getAlerts();
					while (cur.moveToNext()) {
						// Rows arrive ordered by productID, so each product's anomalies are
						// contiguous and a new Order starts only when the ID changes after the
						// first row. Changing the ORDER BY would split one product into several
						// groups.
						if ((prodId == null) || ((prod != null && prod.getOrderId() != null) && !prodId.equals(cur.getString(cur.getColumnIndex("productID"))))) {
							if (listOfProduct == null || listOfProduct.isEmpty()) {
								listOfProduct = new ArrayList<Order>();
								prod = new Order();
							} else {
								prod = new Order();
								prod.setOrderId(cur.getString(cur.getColumnIndex("productID")));
								// An order already present in the alerts is reused, and its
								// products list is replaced by the anomalies read here.
								if (listOfProduct.contains(prod))
									prod = itinerary.getAlerts().get(listOfProduct.indexOf(prod));
								listOfParcels = new ArrayList<NumberedItem>();

							}
							if (!listOfProduct.contains(prod))
								listOfProduct.add(prod);
							prodId = cur.getString(cur.getColumnIndex("productID"));
							prod.setOrderId(prodId);
							updateProductCheckOffStatus(prod, placeId);
							// The list is attached before it is filled, so the parcels added in
							// later iterations still land in this order's list. Each later group
							// gets a fresh list from the else branch; the first group uses the
							// list created before the loop.
							prod.setProducts(listOfParcels);
						}
						NumberedItem parcel = new NumberedItem();
						try {
							parcel.setOrderCode(cur.getString(cur.getColumnIndex("Code")));
							parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
							parcels = (cur.getInt(cur.getColumnIndex("ID")));
							parcel.setPriority(parcels);
						} catch (Exception e) {
							Log.e("Database Helper", "Exception in getSendAnomalyData");
							Log.e("Database Helper", Log.getStackTraceString(e));
							LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());

						}
						listOfParcels.add(parcel);

					}
					itinerary.setAlerts(listOfProduct);

				}

				if (cur != null && !cur.isClosed()) {
					cur.close();
				}

			}

		} catch (Exception e) {
			Log.d("Database Helper", "inside Catch of send anomaly data");
			Log.e("Database Helper", "Exception");
			Log.e("Database Helper", Log.getStackTraceString(e));
			LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getSendAnomalyDataForPlace(PlaceCheckOffItemBean placeCheckOffItemBean)", e.getMessage());
		}
		Log.i("Database Helper", "getSendAnomalyDataForPlace method ends");

		return itinerary;
	}



	/**
	 * get Driver Settings from Database for the given vehicle code, PDA ID and device type.
	 * 
	 * @param vehicleConfig
	 * @param pdaID
	 * @param deviceType
	 * @return As a result it can return either the DriverSettings object, or null
	 */

	public VehicleConfig getDriverSettings(String vehicleConfig, String pdaID, String deviceType) {
		VehicleConfig bean = null;
		String whereClause = DatabaseColumns.VEHICLE_CODE + "=? and " + DatabaseColumns.PDA_ID + "=? and " + DatabaseColumns.COMPANY_CODE + "=?";  
		String[] whereArgs = { vehicleConfig,pdaID,deviceType};


	Cursor cursor = database.query("DriverSettings", null, whereClause, whereArgs, null, null, null);
	Log.d("Database Helper", "SELECT LanguageID FROM DriverSettings WHERE VehicleCode='" + vehicleConfig + "' and pdaID ='"+ pdaID +"';    " + "Cursor count=" + cursor.getCount());

	// Only the first matching row is used; null is returned when none match.
	if (cursor != null && cursor.getCount() > 0) {
		Log.d("Database Helper", "Driver already has a track on device!");
		cursor.moveToFirst();
		bean = new VehicleConfig();
		bean.setLanguageId(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.LANGUAGE_ID)));
		bean.setGpsInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.GPS_INTERVAL)));
		bean.setNewMsgInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.NEW_MSG_INTERVAL)));
		bean.setFontSize(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.FONT_SIZE)));
		bean.setTheme(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.THEME)));
		bean.setMode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.MODE)));

		cursor.close();
		return bean;
	} else {
		Log.d("Database Helper", "Driver does not exist!");
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return null;

	}
}

/**
 * Returns the Outbox row with the given time stamp, or null if there is none. When several rows
 * match, the last one read wins.
 */
public Record getOutboxItem(long timeStamp) {
	Record record = null;

	Cursor cursor = database.query("Outbox", null, DatabaseColumns.OUTBOX_ID + "=?", new String[]{String.valueOf(timeStamp)}, null, null, null);
	if (cursor != null && cursor.getCount() > 0) {
		while (cursor.moveToNext()) {
			record = new Record();
			// The time stamp is read as an int and widened to long.
			record.setTimestamp((long) cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_ID)));
			record.setSortKey(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_SORT_KEY)));
			record.setCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_CODE)));
			record.setLabel(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_LABEL)));
			record.appendBuffer(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_BUFFER)));
			record.setRank(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_RANK)));
			record.setCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_COUNT))));

		}
	}

	if (cursor != null && !cursor.isClosed()) {
		cursor.close();
	}

	return record;

}

	/**
	 * Get the gallery pictures whose IDs are listed in the given item, each filled with the item's location data.
	 *
	 * @return List of pictures
	 */
	public List<Photo> getPictures(Coordinates batteryChange, Context context) {
		String pictureCaption = null;

		List<Photo> pictures = new ArrayList<Photo>();

		// When the item is non-null its label must be non-null, because length() is called on it
		// directly.
		if (batteryChange != null && batteryChange.getLabel().length() > 0) {
			String[] pictureIds = batteryChange.getLabel().split(",");
			StringBuilder placeholders = new StringBuilder();
			for (int i = 0; i < pictureIds.length; i++) {
				// The gallery writes the IDs quoted ("'3','7'"), the form updateGalleryPictureStatus puts into its SQL.
				pictureIds[i] = pictureIds[i].trim().replace("'", "");
				if (i > 0) {
					placeholders.append(',');
				}
				placeholders.append('?');
			}
			// One placeholder is bound per ID. For example, the label "3, 7" gives "ID in (?,?)"
			// with the arguments {"3","7"}. An empty label skips the query and returns an empty
			// list.
			Cursor cursor = database.query("GalleryPictures", new String[]{"PictureName", "PicturePath"}, "ID in" + " (" + placeholders + ")", pictureIds,
					null, null, null, null);
			if (cursor != null) {
				if (cursor.getCount() > 0) {
					while (cursor.moveToNext()) {
						Photo picture = new Photo();
						pictureCaption = cursor.getString(cursor.getColumnIndex("PicturePath"));
						picture.setCaption(pictureCaption);
						picture.setLocalPath(batteryChange.getZone());
						picture.setDescription(batteryChange.getAddress());
						picture.setLatitude(batteryChange.getLatitude());
						picture.setLongitude(batteryChange.getLongitude());
						picture.setMediaType(AttachmentType.PICTURE);
						picture.setFileName(cursor.getString(cursor.getColumnIndex("PictureName")));
						pictures.add(picture);
					}
				}
				cursor.close();
			}
		}
		return pictures;
	}

	/**
	 * Select questions for sending from SendQuestionPath taking into account the PlaceID (if not null or empty),
	 * the ActivityID and the ActivityStartDate parameters. If questionState is 914 only questions with state 1 are
	 * selected, and if isDelete is true only questions whose SendFlag is true.
	 * 
	 * @param activityId
	 * @param activityStartDate
	 * @param placeId
	 * @param isDelete
	 * @param questionState
	 * @return As a result it returns a List of SendQuestionPath beans.
	 */
	public List<SendQuestionPath> getQuestionPaths(String activityId, String activityStartDate, String placeId, boolean isDelete, int questionState) {
		List<SendQuestionPath> listOfQuestionPath = new ArrayList<SendQuestionPath>();
		List<String> selectionArgs = new ArrayList<String>();

		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		sql.append("ActivityID");
		sql.append(", ");
		sql.append("ActivityStartDate");
		sql.append(", ");
        sql.append("GroupID");
		sql.append(", ");
		sql.append("SequenceID");
		sql.append(", ");
		sql.append("QuestionID");
		sql.append(", ");
		sql.append("Answer");
		sql.append(", ");
		sql.append("State");
		sql.append(", ");
		sql.append("SendFlag");
		sql.append(" FROM ");
		sql.append("SendQuestionPath");
		sql.append(" WHERE ");
        sql.append("ActivityID");
        sql.append("  = ?");
        // The arguments must be added in the same order as the placeholders. A null activity ID is
        // bound as the text "null".
        selectionArgs.add(String.valueOf(activityId));
        sql.append(" AND ");
		// The literal text "null" is treated like a missing place ID. This block must end with "
		// AND ", because the " AND " before it is always appended and ActivityStartDate always
		// follows.
		if ((placeId != null) && (placeId.length() != 0) && !placeId.equalsIgnoreCase("null")) {
			sql.append("PlaceID");
			sql.append(" = ?");
			sql.append(" AND ");
			selectionArgs.add(placeId);
		}
		sql.append("ActivityStartDate");
		sql.append(" = ?");
		selectionArgs.add(String.valueOf(activityStartDate));

		// 914 is the only value that limits the result to rows whose State is '1'; any other value
		// leaves State unfiltered.
		if (questionState == 914) {
            sql.append(" AND ");
            sql.append("State");
            sql.append(" = ");
            sql.append("'" + 1 + "'");
        }


		// Filter records where SendFlag is true.
		if (isDelete) {
            sql.append(" AND ");
            sql.append("SendFlag");
            sql.append(" = ");
            sql.append("'" + "true" + "'");
        }

        sql.append(';');
        Cursor cursor = database.rawQuery(sql.toString(), selectionArgs.toArray(new String[0]));



		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				SendQuestionPath questionPath = new SendQuestionPath();
				questionPath.setAnswer(cursor.getString(cursor.getColumnIndex("Answer")));
                // GroupID, SequenceID and State must hold integer text. Otherwise parseInt throws
                // NumberFormatException to the caller, and a null SendFlag throws
                // NullPointerException.
                questionPath.setGroupId(Integer.valueOf(Integer.parseInt(cursor.getString(cursor.getColumnIndex("GroupID")))));
				questionPath.setSequenceId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("SequenceID"))));
				questionPath.setQuestionId(cursor.getString(cursor.getColumnIndex("QuestionID")));
				questionPath.setQuestionState(Integer.parseInt(cursor.getString(cursor.getColumnIndex("State"))));
				questionPath.setSendFlag(cursor.getString(cursor.getColumnIndex("SendFlag")).equalsIgnoreCase("true"));

				listOfQuestionPath.add(questionPath);
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG, "(306139) DatabaseHelper ->  getListOfQuestionPath()  called , listOfQuestionPath is " + listOfQuestionPath);
		return listOfQuestionPath;
	}

	public List<TripItem> getTripDetails(FilterMode filter) throws IOException {

		List<TripItem> tripList = new ArrayList<TripItem>();

		ObjectInputStream objectInputStream;
		ByteArrayInputStream byteArrayInputStream;

		String[] projection = new String[]{"Value"};
		Cursor cursor;

		// Any value other than ALL, including null, excludes rows whose Status is the FINISHED
		// name.
		if (filter == FilterMode.ALL){
			cursor = database.query("Planning", projection, null, null, null, null, null);
		}

		else{
			cursor = database.query("Planning", projection, "Status !=?", new String[]{TaskStatus.FINISHED.toString()}, null, null, null);
		}

		if (cursor != null && cursor.getCount() > 0) {
			int value = cursor.getColumnIndex("Value");
			cursor.moveToFirst();
			while (cursor.isAfterLast() == false) {
				byteArrayInputStream = new ByteArrayInputStream(cursor.getBlob(value));
				// A row that cannot be deserialized is skipped and the rest are still read. Other
				// IOExceptions end the read and leave the cursor open.
				try {
					objectInputStream = new ObjectInputStream(byteArrayInputStream);
					try {
						tripList.add((TripItem) objectInputStream.readObject());
					} catch (ClassNotFoundException e) {
						Log.e("Database Helper", "ClassNotFoundException");
						Log.e("Database Helper", Log.getStackTraceString(e));
						LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getTripDetails(TripsFilter filter)", e.getMessage());

					}
				} catch (StreamCorruptedException e) {
					Log.e("Database Helper", "StreamCorruptedException");
					Log.e("Database Helper", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getTripDetails(TripsFilter filter)", e.getMessage());

				}
				cursor.moveToNext();
			}
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return sortStops(tripList);
	}


	public List<Record> getOutboxItems(String filter) {

		Cursor cursor = null;
		List<Record> recordList = null;
		if (filter == null) {
			cursor = database.query("Outbox", null, null, null, null, null, null);
			Log.d("Database Helper", "outbox query with search as null");
		} else {
			// The filter is wrapped in % for a substring match. A % or _ inside the filter also
			// acts as a wildcard.
			cursor = database.query("Outbox", null, DatabaseColumns.OUTBOX_COL_BUFFER + " LIKE ?", new String[]{"%" + filter + "%"}, null, null, null);
			Log.d("Database Helper", "outbox query with search= " + filter);
		}
		// Rows are read from last to first, so the list is in reverse cursor order. With no rows
		// the method returns null, not an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			recordList = new ArrayList<Record>();
			cursor.moveToLast();
			do {
				Record record = new Record();
				record.setTimestamp((long) cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_ID)));
				record.setSortKey(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_SORT_KEY)));
				record.setCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_CODE)));
				record.setLabel(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_LABEL)));
				record.appendBuffer(cursor.getString(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_BUFFER)));
				record.setRank(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_RANK)));
				record.setCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.OUTBOX_COL_COUNT))));
				recordList.add(record);
			} while (cursor.moveToPrevious());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return recordList;

	}


	/**
	 * Flattens the trips into one list, ordered by trip number, each trip sorted with a NameComparator.
	 *
	 * @param tripList
	 * @return the flattened list
	 */
	public List<TripItem> flattenSortedTrips(HashMap<Integer, List<TripItem>> tripList) {

		// get the keys
		List<Integer> tripNumbers = new ArrayList<Integer>(tripList.keySet());

		List<TripItem> stopList = new ArrayList<TripItem>();

		// sort the keys in increasing order
		Collections.sort(tripNumbers);

		// create a flat result.
		for (Integer i : tripNumbers) {
			// Each trip's list is sorted in place, so the caller's map values are reordered too.
			Collections.sort(tripList.get(i), new NameComparator());
			stopList.addAll(tripList.get(i));
		}
		return stopList;
	}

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
                inboxMessageBean.setSequence(Integer.parseInt(cursor.getString(cursor.getColumnIndex("InboxMessageID"))));

                String messageStatus = cursor.getString(cursor.getColumnIndex("Readed"));


                if (messageStatus == null) {
                    messageStatus = "0";
                }

                // A NULL Readed counts as unread; only the value 1 maps to "true".
                inboxMessageBean.setCompleted(Integer.parseInt(messageStatus) == 1 ? "true" : "false");
                inboxMessageBean.setCode(cursor.getString(cursor.getColumnIndex("ArrivalDate")));
                inboxMessageBean.setDescription(cursor.getString(cursor.getColumnIndex("Message")));
                inboxMessageBean.setLabel(cursor.getString(cursor.getColumnIndex("FirstName")));
                inboxMessageBean.setNote(cursor.getString(cursor.getColumnIndex("LastName")));

                inboxMessageBean.setTimestamp(cursor.getLong(cursor.getColumnIndex("ModificationID")));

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
     *            the text message id the server returned, kept as the rank; -1 leaves it unchanged.
     * @param status
     *            the message status.
     */
    public void updateOutboxStatus(long outboxId, int count, int status) {

        ContentValues contentValues = new ContentValues();
        contentValues.clear();
        contentValues.put(DatabaseColumns.OUTBOX_COL_COUNT, status);
        // Any value other than -1 is written, including 0 and other negative numbers.
        if (count != -1) {
            contentValues.put(DatabaseColumns.OUTBOX_COL_RANK, count);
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
                values.put("Status", tripItem.getExecutionStatus().toString());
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
        List<Product2> productList = Utility.getProductsForPlace(context, placeID);

        if (productList != null && !productList.isEmpty()) {
            for (Product2 productBean : productList) {

                if (orderItem.getOrderId().equals(productBean.getProductId())) {

                    // The manual check-off flag wins over any scan status. NEW, FAILED and
                    // MANUAL_CHECK_OFF all map to "Scanned", and only NOT_SCANNED maps to
                    // "NotCheckedOff". When several products share the product ID, the last one in
                    // the list decides.
                    if (productBean.getManualFlag()) {
                        orderItem.setOrderName("Manual");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");

                    } else if (productBean.getScanStatus() == ScanStatus.SCANNED) {

                        orderItem.setOrderName("Scanned");

                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.NOT_SCANNED) {

                        orderItem.setOrderName("NotCheckedOff");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.NEW) {

                        orderItem.setOrderName("Scanned");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.FAILED) {

                        orderItem.setOrderName("Scanned");
                        Log.d("Database Helper", "Product with productID= " + productBean.getProductId()
                                + " and Scan status=" + productBean.getScanStatus() + " is added in list of product check off items.");
                    } else if (productBean.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {

                        orderItem.setOrderName("Scanned");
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
        List<Retake> reTakesList = Utility.getRetakes(context, placeID);

        if (reTakesList != null && !reTakesList.isEmpty()) {
            for (Retake reTakeBean : reTakesList) {

                if (orderItem.getOrderId().equals(reTakeBean.getRetakeId())) {

                    if (reTakeBean.getRetakeScanStatus() == ScanStatus.MANUAL) {
                        orderItem.setOrderName("Manual");
                        Log.d("Database Helper", "Product with productID= " + reTakeBean.getRetakeId()
                                + " and Scan status=" + reTakeBean.getRetakeScanStatus()
                                + " is added in list of product check off items.");
                    } else if (reTakeBean.getRetakeScanStatus() == ScanStatus.SCANNED) {

                        orderItem.setOrderName("Scanned");
                        Log.d("Database Helper", "Product with productID= " + reTakeBean.getRetakeId()
                                + " and Scan status=" + reTakeBean.getRetakeScanStatus()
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
        values.put("OrderSequence", trip.getId());
        values.put("Status", trip.getExecutionStatus().toString());

        int rowsUpdated = database.update("Planning",
                values, "TripID=?", new String[]{trip.getTripId()});
        Log.d("Database Helper", "------row updated for tripstatus" + rowsUpdated + ":"
                + trip.getExecutionStatus());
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
        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);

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
                    .getInstance(context);
            // A fresh object per call serves as the request ID. Its hash code appears only in the
            // log.
            Object requestId = new Object();
            Log.d("Database Helper", "xx--xx--xxInvoking Sync Controller for UserActionType : "
                    + userAction.getStatus().toString() + " RequestID:" + requestId.hashCode());
            syncController.enqueueRequest(requestId, false);
        }
    }

    public void insertTrailerInfo(Batch batch) {

        // The table is emptied first, so after the call it holds only this batch: one serialized
        // row per FormField, in list order. An empty list leaves the table empty.
        resetTrailerTable();
        ContentValues values = new ContentValues();
        values.clear();
        int totalTrlRecords = batch.getItems().size();
        ByteArrayOutputStream os;
        ObjectOutputStream out;

        List<FormField> trailerDetailsList = batch.getItems();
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
     * @param vehicleCode  The code of the vehicle.
     * @param pdaId        The ID of the PDA.
     * @param companyCode  The company code (system number).
     * @param vehicleConfig the driver's settings.
     */
    public void insertDriverSettings(final String vehicleCode, final String pdaId,
                                     final String companyCode, final VehicleConfig vehicleConfig) {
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
        values.put(DatabaseColumns.VEHICLE_CODE, vehicleCode);
        values.put(DatabaseColumns.PDA_ID, pdaId);
        values.put(DatabaseColumns.COMPANY_CODE, companyCode);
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

        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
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
                    inboxMessageBean.getSequence());

            final String message = inboxMessageBean.getDescription();

            // Three cases decide the stored read flag. An unread special update keeps its flag and
            // is not counted. An unread special inbox message is stored as read, and a readMessage
            // state with value 1 is queued for it. Every other message keeps its flag and is
            // counted, including ones already read.
            if (Utility.isSpecialMessageUpdate(message)
                    && inboxMessageBean.isCompleted() == 0) {
                values.put("Readed",
                        inboxMessageBean.isCompleted());
            } else if (Utility.isSpecialInboxMessage(message)
                    && inboxMessageBean.isCompleted() == 0) {
                values.put("Readed", 1);
                Log.d("Database Helper",
                        "Function insertIntoInbox: Special message found so added into requestUserAction task");

                String messsageID = String
                        .valueOf(inboxMessageBean.getSequence());
                Utility.queueStateMessage(
                        ServiceCommand.readMessage,
                        messsageID, 1,
                        context);
            } else {
                values.put("Readed",
                        inboxMessageBean.isCompleted());
                inboxUnreadCount++;
            }

            // Trailing whitespace is stripped before storage. The message must not be null, since
            // replaceAll is called on it directly.
            values.put("Message", message.replaceAll(
                    "\\s+$", ""));
            values.put("ArrivalDate",
                    inboxMessageBean.getCode());
            values.put("FirstName",
                    inboxMessageBean.getLabel());
            values.put("LastName",
                    inboxMessageBean.getNote());

            values.put("ModificationID", inboxMessageBean.getTimestamp());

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
                values.put("RelatedActivityID", item.getSequence());
                values.put("Name", item.getLabel());
                values.put("ParentId", parentId);

                String where = "RelatedActivityID = ? ";
                String[] whereArgs = new String[]{item.getSequence()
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
                            "insertSendQuestionPaths()",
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
                switch (anomalyBeanTemp.getDrop()) {
                    case DELETE:
                        rowDeleted = database.delete(
                                "SendExtraInfo",
                                "EntityID =? AND ID =?",
                                new String[]{entityID,
                                        String.valueOf(anomalyBeanTemp.getPriority())});
                        Log.i("Database Helper",
                                "Rows deleted of SEND_EXTRAINFO_TABLE = "
                                        + rowDeleted);
                        break;
                    case UPDATE: {
                        values.clear();
                        values.put("ID",
                                anomalyBeanTemp.getPriority());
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
                                        String.valueOf(anomalyBeanTemp.getPriority())});

                        Log.i("Database Helper",
                                "Rows updated of SEND_EXTRAINFO_TABLE = "
                                        + rowUpdated);
                    }
                    break;
                    case INSERT: {
                        values.clear();
                        values.put("ID",
                                anomalyBeanTemp.getPriority());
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

    /**
     * With isStartNewPallet, the pending send data and all pallet codes are cleared first and
     * every delivery is inserted again. Otherwise each (code, entity type) pair is updated in
     * place and inserted only when no row matched. In that mode, deliveries with null or empty
     * items are skipped.
     */
    public void insertPalletInfo(List<Delivery> palletInfoBeans, boolean isStartNewPallet) {

        Log.i("Database Helper", "insertPalletInfo method started");

        // One ContentValues is reused, and it is cleared for each delivery so that fields do not
        // carry over between deliveries.
        ContentValues values = new ContentValues();

        if (isStartNewPallet) {
            Log.d("Database Helper", "New User so dumping data");

            // Clearing must come before the inserts; the other order would delete the rows just
            // written.
            truncateSendPalletData();
            truncatePalletTable();

            for (Delivery palletInfo : palletInfoBeans) {
                values.clear();
                insertPalletCodes(values, palletInfo);
            }
        } else {
            for (Delivery palletInfo : palletInfoBeans) {
                values.clear();
                values.put("Description", palletInfo.getLabel());
                if (palletInfo.getItems() != null && !palletInfo.getItems().isEmpty()) {

                    // For distinct EntityType for the given pallet info
                    for (SendItemType entityType : palletInfo.getItems()) {

                        values.put("EntityType", entityType.toString());

                        // Insert the pallet code when no existing row was updated
                        if (database.update("PalletCodes", values, "Code =? AND EntityType =?",
                                new String[]{palletInfo.getOrderCode(),
                                entityType.toString()}) == 0) {

                            // Code is needed only for the insert, since the update matches on it.
                            // Once put, it stays for the later entity types of the same delivery,
                            // with the same value.
                            values.put("Code", palletInfo.getOrderCode());

                            database.insert("PalletCodes", null, values);
                        }
                    }
                }
            }
        }

        Log.i("Database Helper", "insertPalletInfo method ends");
    }

    /**
     * Returns true when at least one SendQuestionPath row matches the place and state. A null
     * entityID leaves out the ActivityID filter, so rows for any activity count.
     */
    public boolean questionPathExistForPlace(String placeID, String entityID, int state) {

        Log.d("DatabaseHelper", "questionPathExistForPlace method starts..");

        long questionCount;

        if (null == entityID) {
            questionCount = DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(QuestionID) Count FROM SendQuestionPath WHERE PlaceID =? AND State =?", new
                    String[]{placeID, String.valueOf(state)});
        } else {
            questionCount = DatabaseUtils.longForQuery(database,
                    "SELECT COUNT(QuestionID) Count FROM SendQuestionPath WHERE PlaceID =? AND State =? AND ActivityID =?", new
                    String[]{placeID, String.valueOf(state), entityID});
        }

        Log.d("DatabaseHelper", "No of questions from table is:" + questionCount);

        return (int) questionCount >
                0;
    }

    /**
     * Returns <b>true</b> if the given place has pending data of the given review item type.
     */
    public boolean hasEntityData(String orderID, String itemId, ReviewItemType itemType) {

        // Pallet and anomaly lookups always use the PLACE entity type.
        String entityType = SendItemType.PLACE.toString();

        Cursor cursor;

        switch (itemType) {
            case JOB:
                Place jobPlace = getPlace2(itemId);
                List<Job> signatureBeans = jobPlace.getSignatures();
                if (signatureBeans != null && !signatureBeans.isEmpty()) {
                    boolean dataAvailable = false;
                    // Builds one "?" per job, separated by commas. For three jobs this gives
                    // "?,?,?", which is used as the placeholder list in every IN clause of the
                    // query below.
                    StringBuffer result = new StringBuffer();
                    List<String> jobIds = new ArrayList<>();
                    for (int c = 0; c < signatureBeans.size(); c++) {
                        List<Product2> jobCheckOffItemBeans =
                                signatureBeans.get(c).getItems();
                        result.append("?");
                        jobIds.add(String.valueOf(signatureBeans.get(c).getJobId()));
                        if (c != signatureBeans.size() - 1) {
                            result.append(",");
                        }
                        if (jobCheckOffItemBeans != null && !jobCheckOffItemBeans.isEmpty()) {
                            // The loop stops at the first job with pending products, which leaves
                            // result and jobIds partly built. The count query runs only when no
                            // break happened, so the lists are always complete when they are used.
                            dataAvailable = hasPendingProducts(null, jobCheckOffItemBeans,
                                    ReportSection.JOBS);
                            if (dataAvailable) {
                                break;
                            }
                        }
                    }
                    if (!dataAvailable) {

                        // Each of the six IN clauses takes the same job IDs
                        String[] args = new String[jobIds.size() * 6];
                        for (int n = 0; n < args.length; n++) {
                            args[n] = jobIds.get(n % jobIds.size());
                        }

                        // UNION drops duplicate rows, so equal counts from two tables merge into
                        // one row. Counts 2, 2, 0 sum to 2, not 4. Only whether the sum is above
                        // zero is used, and UNION does not change that.
                        cursor = database.rawQuery("SELECT SUM(COUNT) AS COUNT FROM ( SELECT COUNT(*)" +
                                " AS COUNT FROM SendExtraInfo SE WHERE SE.EntityID IN (" +
                                result + ") OR SE.EntityParentID IN (" + result + ") UNION SELECT COUNT(*) AS COUNT FROM SendPalletCode SP " +
                                "WHERE SP.EntityID IN (" + result + ") OR SP.EntityParentID IN (" + result + ") UNION SELECT COUNT(*) " +
                                "AS COUNT FROM SendAnomaly SA WHERE SA.EntityID IN (" + result + ") OR SA.EntityParentID IN (" + result + "));", args);

                        // SUM over the union always yields one row.
                        if (cursor != null && cursor.getCount() > 0) {
                            cursor.moveToFirst();
                            int total = cursor.getInt(cursor.getColumnIndex
                                    ("COUNT"));
                            if (total > 0) {
                                dataAvailable = true;
                            }
                        }

                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    return dataAvailable;
                }
                break;
            case PROBLEMS:
                if (getAnomalyCount(orderID, itemId, entityType) > 0) {
                    return true;
                }
                break;
            case PALLETS:
                cursor = database.rawQuery("SELECT COUNT(ID) COUNT FROM SendPalletCode WHERE EntityID =? AND EntityType=? AND EntityParentID=?", new
                        String[]{itemId, entityType, orderID});
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int count = cursor.getInt(cursor.getColumnIndex("COUNT"));
                    cursor.close();
                    if (count > 0) {
                        return true;
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
                break;
            case PRODUCT:
                Place placeBean = getPlace2(itemId);
                List<Product2> itemBeans = placeBean.getPlaceProducts();
                if (itemBeans != null && !itemBeans.isEmpty()) {
                    for (Product2 itemBean : itemBeans) {
                        List<String> stringList = itemBean.getTags();
                        // A product counts as pending when it has tags, is cancelled, or is
                        // scanned or manually checked off. Its scan status must not be null.
                        if ((stringList != null && !stringList.isEmpty()) || itemBean.getCancelled()
                                || itemBean.getScanStatus().toString().equals
                                (ScanStatus.MANUAL_CHECK_OFF.toString()) || itemBean.getScanStatus
                                ()
                                .toString().equals(ScanStatus.SCANNED.toString())) {
                            return true;
                        }
                    }
                }
                break;
            case RETAKE:
                Place place = getPlace2(itemId);
                if (place.getProducts() != null && !place.getProducts().isEmpty()) {
                    int questionCount = place.getProducts().size();
                    if (questionCount > 0) {
                        return true;
                    }
                }
                break;
            case SIGNATURE:
                Place place1 = getPlace2(itemId);
                boolean isDataAvailable = false;
                // The signature is pending unless a signature has "PROP:SRQ" in its driver ID and
                // no code. Even then, the place also needs an order number.
                boolean isCollectionSignPending = true;
                if (place1.getSignatures() != null && !place1.getSignatures().isEmpty()) {
                    // A property request signature without a code blocks the place signature
                    for (Job jobCheckOffBean : place1.getSignatures()) {
                        if (jobCheckOffBean.getDriverId().contains
                                ("PROP:SRQ") && jobCheckOffBean
                                .getCode() == null) {
                            isCollectionSignPending = false;
                            break;
                        }
                    }
                }

                if (isCollectionSignPending && place1.getOrderNumber() != null) {
                    isDataAvailable = true;
                }
                return isDataAvailable;
            default:
                break;
        }
        return false;
    }

    public int countPalletCodes(SendItemType itemType) {

        return (int) DatabaseUtils.longForQuery(database,
                "SELECT COUNT(PalletID) FROM PalletCodes WHERE EntityType =?", new String[]{itemType
                .toString()});
    }

    /**
     * Inserts the fields of the record into the Outbox table.
     */
    public long insertOutbox(Record record) {

        final ContentValues values = new ContentValues();

        values.clear();
        values.put(DatabaseColumns.OUTBOX_COL_RANK, record.getRank());
        values.put(DatabaseColumns.OUTBOX_COL_BUFFER, record.getBuffer());
        values.put(DatabaseColumns.OUTBOX_COL_SORT_KEY, record.getSortKey());
        values.put(DatabaseColumns.OUTBOX_COL_COUNT, record.getCount());
        values.put(DatabaseColumns.OUTBOX_COL_KIND, record.getKind());
        values.put(DatabaseColumns.OUTBOX_COL_CODE, record.getCode());
        values.put(DatabaseColumns.OUTBOX_COL_LABEL, record.getLabel());

        return database.insert("Outbox", null, values);
    }

    /**
     * Returns the new row ID, or -1 if the insert fails.
     */
    public long insertStartActionInfo(String actionId,
                                      long mileageAndTrailerId) {

        final ContentValues contentValues = new ContentValues();

        contentValues.put("ActionID", actionId);
        contentValues.put("MileageAndTrailer", mileageAndTrailerId);

        return database.insert("StartActionInfo", null, contentValues);
    }

    /**
     * Fills send and returns that same object. The place extra info goes into segments, the
     * per-signature job data into trips, and the per-product retakes into alerts. send.getTitle()
     * must hold the place ID. Any exception is logged and swallowed, and send comes back with only
     * the parts set before the failure.
     */
    public Itinerary getSendExtraInfoDataForPlace(Itinerary send) {


        Log.i("Database Helper", "getSendExtraInfoDataForPlace method starts");

        String placeID = send.getTitle();
        NamedItem extraInfo = null;
        String[] arr1 = null;
        String[] arr2 = null;
        Place jobAllItemBean = getPlace2(placeID);

        List<NamedItem> rejections = new ArrayList<>();

        // *T and *F here carry the item condition and picture note. At job level the same codes
        // carry the low and high count strings.
        if (jobAllItemBean.getItemCondition() != null && !jobAllItemBean.getItemCondition().equals("")) {

            extraInfo = new NamedItem();
            extraInfo.setOrderCode("*T");
            extraInfo.setName(jobAllItemBean.getItemCondition());
            rejections.add(extraInfo);
        }
        if (jobAllItemBean.getPictureNote() != null && !jobAllItemBean.getPictureNote().equals
                ("")) {

            extraInfo = new NamedItem();
            extraInfo.setOrderCode("*F");
            extraInfo.setName(jobAllItemBean.getPictureNote());
            rejections.add(extraInfo);
        }
        try {
            // Stored extra-info rows for the place follow the *T and *F entries in the list.
            Cursor cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND fk.EntityID =? AND fk.EntityType = '"
                            + SendItemType.PLACE + "';", new String[]{placeID
                    }
            );
            if (cursor != null && cursor.getCount() > 0) {

                Log.d("Database Helper", "inside send extra info if statement count > 0" + cursor.getCount());
                while (cursor.moveToNext()) {

                    extraInfo = new NamedItem();

                    // If a read fails, the partly filled item is still added below unless it is a
                    // cancel marker.
                    try {

                        extraInfo.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));

                        extraInfo.setName(cursor.getString(cursor.getColumnIndex("Message")));
                        extraInfo.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));

                    } catch (Exception e) {

                        Log.e("Database Helper", "Exception in getSendExtraInfoDataForPlace");
                        Log.e("Database Helper", Log.getStackTraceString(e));

                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                                "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                        "jobCheckOffItemBean,String placeID)", e.getMessage());
                    }

                    if (!isCancelMarker(extraInfo)) {
                        rejections.add(extraInfo);
                    }
                }
            }
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            // The local names do not follow the getters. "to" is the place name (sent as *N),
            // "from" is the address (*E), "time" is the destination and "code" is the source
            // reference.
            int palletCount = jobAllItemBean.getItemCount();
            String from = jobAllItemBean.getPlaceAddress();
            String to = jobAllItemBean.getPlaceName();
            String placeOfArrival = jobAllItemBean.getPlaceComment();
            String time = jobAllItemBean.getDestination();
            String code = jobAllItemBean.getSourceReference();
            String value = jobAllItemBean.getReference();
            boolean isCompleteDelivery = jobAllItemBean.isComplete();
            SignatureCaptureActivity.Answer mode = jobAllItemBean.getSignatureMode();
            // A null mode throws here and lands in the outer catch. Only YES and NO add a *P
            // entry.
            switch (mode) {
                case YES:
                    extraInfo = new NamedItem();
                    extraInfo.setOrderCode("*P");
                    extraInfo.setName(String.valueOf("Yes"));
                    rejections.add(extraInfo);
                    break;
                case NO:
                    extraInfo = new NamedItem();
                    extraInfo.setOrderCode("*P");
                    extraInfo.setName(String.valueOf("No"));
                    rejections.add(extraInfo);
                    break;
                default:
                    break;
            }
            if (to != null && !to.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*N");
                extraInfo.setName(to);
                rejections.add(extraInfo);
            }
            if (from != null && !from.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*E");
                extraInfo.setName(from);
                rejections.add(extraInfo);
            }
            // A count of zero is never sent.
            if (palletCount != 0) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*O");
                extraInfo.setName(String.valueOf(palletCount));
                rejections.add(extraInfo);
            }
            if (placeOfArrival != null && !placeOfArrival.equals("")) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*R");
                extraInfo.setName(placeOfArrival);
                rejections.add(extraInfo);
            }
            if (!TextUtils.isEmpty(value)) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*I");
                extraInfo.setName(value);
                rejections.add(extraInfo);
            }
            // *D is sent only when the scan helper type is non-zero and at least one of its codes
            // is non-empty. Its value is 1 for a complete delivery and 0 otherwise.
            if (jobAllItemBean.getScanHelper().getNosExtraMode() != 0 && (!jobAllItemBean.getScanHelper().getSubtypeAlt().equals("") ||
                    !jobAllItemBean.getScanHelper().getSubtypeExtra().equals(""))) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*D");
                extraInfo.setName(isCompleteDelivery ? "1" : "0");
                rejections.add(extraInfo);
            }

            Log.e("DATABASE","Code for Extra INfo:"+code);
            Log.e("Database","Value for Extra INfo:"+time);

            // Code and destination hold parallel lists joined by "||~||". "A||~||B" with "x||~||y"
            // gives the pairs (A, x) and (B, y). Pattern.quote is needed because split takes a
            // regex, and "|" means alternation there. Each code needs a value at the same index.
            // split also drops trailing empty strings, so "x||~||" yields only one value.
            if(code!=null) {
                if (code.contains("||~||")) {
                    arr1 = code.split(Pattern.quote("||~||"));
                    arr2 = time.split(Pattern.quote("||~||"));
                    if (arr1 != null && arr2 != null) {
                        for (int i = 0; i < arr1.length; i++) {
                            extraInfo = new NamedItem();
                            extraInfo.setOrderCode(arr1[i]);
                            extraInfo.setName(arr2[i]);
                            rejections.add(extraInfo);
                        }
                    }
                } else {
                    extraInfo = new NamedItem();
                    extraInfo.setOrderCode(code);
                    extraInfo.setName(time);
                    rejections.add(extraInfo);
                }
            }


            // Unlike the other fields, an empty remark is still sent; only null is skipped.
            if (jobAllItemBean.getRemark() != null) {
                extraInfo = new NamedItem();
                extraInfo.setOrderCode("*C");
                extraInfo.setName(jobAllItemBean.getRemark());
                rejections.add(extraInfo);
            }
            send.setTitle(placeID);
            send.setSegments(rejections);
            List<Manifest> mlist = send.getTrips();



            if (jobAllItemBean.getSignatures() != null && !jobAllItemBean.getSignatures()
                    .isEmpty()) {

                if (mlist == null || mlist.isEmpty()) {
                    mlist = new ArrayList<Manifest>();
                }
                List<Job> SignatureActivityBean =
                        jobAllItemBean.getSignatures();

                for (int i = 0; i < SignatureActivityBean.size(); i++) {

                    List<NamedItem> jobData = new ArrayList<NamedItem>();

                    String lowCount = buildLowCountString(SignatureActivityBean.get(i).getJobId());
                    if (!lowCount.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*T");
                        extraInfo.setName(lowCount);
                        jobData.add(extraInfo);
                    }

                    String highCount = buildHighCountString(SignatureActivityBean.get(i).getJobId());
                    if (!highCount.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*F");
                        extraInfo.setName(highCount);
                        jobData.add(extraInfo);
                    }

                    // The manifest is taken by index, so send's trips must already hold at least
                    // one manifest per signature, in the same order as the signatures.
                    Manifest j = send.getTrips().get(i);
                    j.setReference(SignatureActivityBean.get(i).getJobId());

                    // The WHERE clause uses the jobID alias from the select list, which SQLite
                    // accepts. It matches the JOB rows of this job whose parent is this place.
                    cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message, fk.EntityID jobID FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND fk.EntityType='JOB' AND jobID=? AND fk.EntityParentID=? ORDER BY jobID;", new
                            String[]{j.getReference(), placeID});

                    if (cursor.getCount() > 0) {

                        while (cursor.moveToNext()) {
                            extraInfo = new NamedItem();
                            try {
                                extraInfo.setOrderCode(cursor.getString(cursor.getColumnIndex
                                        ("Code")));
                                extraInfo.setName(cursor.getString(cursor.getColumnIndex
                                        ("Message")));
                                extraInfo.setPriority(cursor.getInt(cursor.getColumnIndex
                                        ("ID")));
                            } catch (Exception e) {
                                Log.e("Database Helper", "Exception in getSendExtraInfoData");
                                Log.e("Database Helper", Log.getStackTraceString(e));
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                                        "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                                "jobCheckOffItemBean,String placeID" +
                                                ")", e
                                                .getMessage());
                            }
                            jobData.add(extraInfo);
                        }
                    }

                    int count = SignatureActivityBean.get(i).getCount();
                    String signatureNote = SignatureActivityBean.get(i).getSignature();
                    String deliveryNoteNumber = SignatureActivityBean.get(i).getNotes();
                    String palletCondition = SignatureActivityBean.get(i).getTitle();
                    String jobID = SignatureActivityBean.get(i).getCustomerName();
                    // The job's *D value follows isCancelled: 1 when it is set.
                    boolean isJobCompleted = SignatureActivityBean.get(i).isCancelled();
                    SignatureCaptureActivity.Answer mode2 = SignatureActivityBean.get(i).getCaptureState();
                    switch (mode2) {
                        case YES:
                            extraInfo = new NamedItem();
                            extraInfo.setOrderCode("*P");
                            extraInfo.setName(String.valueOf("Yes"));
                            jobData.add(extraInfo);
                            break;
                        case NO:
                            extraInfo = new NamedItem();
                            extraInfo.setOrderCode("*P");
                            extraInfo.setName(String.valueOf("No"));
                            jobData.add(extraInfo);
                            break;
                        default:
                            break;
                    }
                    if (deliveryNoteNumber != null && !deliveryNoteNumber.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*N");
                        extraInfo.setName(deliveryNoteNumber);
                        jobData.add(extraInfo);
                    }
                    if (signatureNote != null && !signatureNote.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*E");
                        extraInfo.setName(signatureNote);
                        jobData.add(extraInfo);
                    }
                    if (count != 0) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*O");
                        extraInfo.setName(String.valueOf(count));
                        jobData.add(extraInfo);
                    }
                    if (palletCondition != null && !palletCondition.equals("")) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*R");
                        extraInfo.setName(palletCondition);
                        jobData.add(extraInfo);
                    }
                    if (!TextUtils.isEmpty(jobID)) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*I");
                        extraInfo.setName(jobID);
                        jobData.add(extraInfo);
                    }
                    if (SignatureActivityBean.get(i).getMode().getNosExtraMode() != 0
                            && (!SignatureActivityBean.get(i).getMode().getSubtypeAlt()
                            .equals("") || !SignatureActivityBean.get(i).getMode().getSubtypeExtra().equals(""
                    ))) {
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*D");
                        extraInfo.setName(isJobCompleted ? "1" : "0");
                        jobData.add(extraInfo);
                    }

                    // Check-off info is loaded only when the manifest has no drivers yet, so a
                    // manifest that already has drivers is kept as it is.
                    if (j.getDrivers() == null || j.getDrivers().isEmpty()) {
                        j = getSendCheckOffInfoOfProduct(j, placeID);
                    }

                    j.setVehicles(jobData);
                    // mlist may be the trips list itself, so this keeps the manifest from being
                    // added twice.
                    if (!mlist.contains(j)) {
                        mlist.add(j);
                    }
                }
            }
            send.setTrips(mlist);

            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
                cursor = null;
            }
            if ((jobAllItemBean.getPlaceProducts() != null && !jobAllItemBean
                    .getPlaceProducts().isEmpty()) || (jobAllItemBean.getProducts() != null
                    && !jobAllItemBean.getProducts().isEmpty()))

            {
                // Rows are ordered by productID so that all rows of one product are next to each
                // other. The grouping loop below starts a new Order only when the ID changes.
                cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Message Message, fk.EntityID productID FROM ExtraInfoCodes pk,SendExtraInfo fk WHERE  pk.ExtraInfoID = fk.ID AND (fk.EntityType='PRODUCT' OR fk.EntityType='COMMENT') AND fk.EntityParentID=? ORDER BY productID;", new
                        String[]{placeID});
                // A fresh list is used because the place-level list has already been passed to
                // send as segments.
                rejections = new ArrayList<NamedItem>();
                Order retakeNScanField = null;
                List<Order> products_temp = null;
                if (cursor != null && cursor.getCount() > 0) {
                    products_temp = send.getAlerts();
                    String prev_productID = null;
                    while (cursor.moveToNext()) {
                        // Start a new product entry when the product ID changes
                        if (prev_productID == null || (retakeNScanField != null &&
                                retakeNScanField.getOrderId() != null
                                && !prev_productID.equals(cursor.getString(cursor
                                .getColumnIndex("productID"))))) {
                            // When alerts exist, the Order equal to a new one with this ID is
                            // reused, so its retakes are rebuilt. Otherwise the new Order is
                            // appended.
                            if (products_temp != null && !products_temp.isEmpty()) {
                                retakeNScanField = new Order();
                                retakeNScanField.setOrderId(cursor.getString(cursor
                                        .getColumnIndex("productID")));
                                if (products_temp.contains(retakeNScanField)) {
                                    retakeNScanField = send.getAlerts()
                                            .get(products_temp.indexOf(retakeNScanField));
                                }
                                // clearing all rejections
                                rejections = new ArrayList<NamedItem>();
                                if (!products_temp.contains(retakeNScanField))
                                    products_temp.add(retakeNScanField);
                            } else {
                                products_temp = new ArrayList<Order>();
                                retakeNScanField = new Order();
                                if (!products_temp.contains(retakeNScanField))
                                    products_temp.add(retakeNScanField);
                            }
                            //set productID
                            prev_productID = cursor.getString(cursor.getColumnIndex("productID"));
                            retakeNScanField.setOrderId(prev_productID);
                            updateProductCheckOffStatus(retakeNScanField, placeID);

                            retakeNScanField.setRetakes(rejections);
                        }
                        //process data
                        extraInfo = new NamedItem();
                        try
                        {
                            extraInfo.setOrderCode(cursor.getString(cursor.getColumnIndex
                                    ("Code")));

                            extraInfo.setName(cursor.getString(cursor.getColumnIndex
                                    ("Message")));
                            extraInfo.setPriority(cursor.getInt
                                    (cursor.getColumnIndex
                                            ("ID")));

                        } catch (Exception e) {
                            Log.e("Database Helper", "Exception in getSendExtraInfoData");
                            Log.e("Database Helper", Log.getStackTraceString(e));
                            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                    "Database Helper",
                                    "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                                            "jobCheckOffItemBean,String placeID)",
                                    e.getMessage());
                        }
                        if (!isCancelMarker(extraInfo)) {
                            rejections.add(extraInfo);
                        }
                    }
                    // put retakeNScanField object in alerts
                    send.setAlerts(products_temp);
                }

                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                    cursor = null;
                }
                List<NamedItem> retakes;

                // Add the barcode status and category of each place product
                products_temp = send.getAlerts();
                if (products_temp == null) {
                    products_temp = new ArrayList<Order>();
                    send.setAlerts(products_temp);
                }

                // Each place product gets a *S barcode status and, when it has a category, a *G
                // entry. An existing Order for the product is extended; otherwise a new Order is
                // added to alerts.
                for (Product2 product : jobAllItemBean.getPlaceProducts()) {
                    retakeNScanField = new Order();
                    retakeNScanField.setOrderId(product.getProductId());

                    if (products_temp.contains(retakeNScanField)) {
                        retakeNScanField = products_temp.get(products_temp.indexOf
                                (retakeNScanField));
                        retakes = retakeNScanField.getRetakes();
                        // An empty list is replaced and then set back on the Order below.
                        if (retakes == null || retakes.isEmpty()) {
                            retakes = new ArrayList<NamedItem>();
                        }
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*S");
                        extraInfo.setName(getBarcodeStatusText(product));
                        retakes.add(extraInfo);

                        if (!TextUtils.isEmpty(product
                                .getProductCategory())) {
                            extraInfo = new NamedItem();
                            extraInfo.setOrderCode("*G");
                            extraInfo.setName(product
                                    .getProductCategory());
                            retakes.add(extraInfo);
                        }
                        retakeNScanField.setRetakes(retakes);
                    } else {

                        retakes = new ArrayList<NamedItem>();
                        extraInfo = new NamedItem();
                        extraInfo.setOrderCode("*S");
                        extraInfo.setName(getBarcodeStatusText(product));
                        retakes.add(extraInfo);

                        if (!TextUtils.isEmpty(product
                                .getProductCategory())) {
                            extraInfo = new NamedItem();
                            extraInfo.setOrderCode("*G");
                            extraInfo.setName(product
                                    .getProductCategory());
                            retakes.add(extraInfo);
                        }
                        retakeNScanField.setRetakes(retakes);
                        products_temp.add(retakeNScanField);
                    }
                }
            }


        } catch (Exception e) {
            Log.d("Database Helper", "inside Catch of send extra info data");
            Log.e("Database Helper", "Exception");
            Log.e("Database Helper", Log.getStackTraceString(e));

            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
                    "getSendAnomalyDataForProduct(JobCheckOffItemBean " +
                            "jobCheckOffItemBean,String placeID)", e.getMessage());
        }
        Log.i("Database Helper", "getSendExtraInfoDataForPlace method ends");

        return send;
    }

    /**
     * Fetches the language name associated with language ID.
     */
    public String getLanguageName(int value) {

        String languageName = null;

        String selectQuery = "SELECT Name FROM Language WHERE ID=" + value + ";";
        Cursor cursor = database.rawQuery(selectQuery, null);
        Log.d("Database Helper", selectQuery + "    Cursor=" + cursor.getCount());
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            languageName = cursor.getString(cursor.getColumnIndex("Name"));
            Log.d("Database Helper", languageName);
            cursor.close();

            if (languageName != null && languageName.equalsIgnoreCase("de")) {
                languageName = "du";
            }

            return languageName;
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return null;
    }
	

	
	
	/**
	 * Reads the Value blob of the Planning row whose TripID equals rowID, deserializes it as a
	 * TripItem and returns its trip ID. Returns null when no row matches or the blob cannot be
	 * read back.
	 */
	public String getTripId(long rowID){
		
		String					    tripID		= null;
		Cursor 					    cursor		= null;
		ObjectInputStream 		    objectInputStream;
		String[]				    colArray	= {"Value"};
			
		cursor = database.query("Planning", colArray, "TripID=?", new String[]{String.valueOf(rowID)}, null, null, null);
		if(cursor!=null&&cursor.getCount()>0){
			cursor.moveToFirst();
			int blobIndex = cursor.getColumnIndex("Value");
			//Store value in byte[] and convert to TripItem
			byte[] blobValue = cursor.getBlob(blobIndex);
			//convert byte[] to Object
			ByteArrayInputStream bStream = new ByteArrayInputStream(blobValue);
			try{
				objectInputStream = new ObjectInputStream(bStream);
				try{
					// The blob must hold a serialized TripItem; only the first matching row is
					// read.
					TripItem trip= (TripItem)objectInputStream.readObject();
					tripID = trip.getTripId();
				}catch(ClassNotFoundException cnfe){
					Log.e("Database Helper", "ClassNotFoundException");
					Log.e("Database Helper", Log.getStackTraceString(cnfe));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getTripID(long tripRowID)", cnfe.getMessage());
				}
			}catch(StreamCorruptedException sce){
				Log.e("Database Helper", "StreamCorruptedException");
				Log.e("Database Helper", Log.getStackTraceString(sce));
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getTripID(long tripRowID)", sce.getMessage());
				
			}catch(IOException ioe){
				Log.e("Database Helper", "IOException");
				Log.e("Database Helper", Log.getStackTraceString(ioe));
				LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "getTripID(long tripRowID)", ioe.getMessage());
				
			}
		}
		if(cursor != null && !cursor.isClosed())
			cursor.close();
		return tripID;
	}
	
	
	public List<Product2> getNewProducts3(String placeID, String jobID){

		Log.d("Database Helper", "getNewProducts()--start");
		List<Product2> newProducts = null;
		Place place = getPlace2(placeID);
		newProducts = new ArrayList<Product2>();
		//Get beans to be signed for this place(if any)
		if(place != null){
			List<Job> beansToSign = place.getSignatures();
			if(beansToSign!=null&&!beansToSign.isEmpty()){
				for(Job beanToSign : beansToSign){
					// Every job with a matching ID contributes, and each job ID must be non-null.
					if(beanToSign.getJobId().equals(jobID)){
						if(beanToSign.getItems()!=null&&!beanToSign.getItems().isEmpty()){
							for(Product2 product : beanToSign.getItems()){
								if(product.getScanStatus().equals(ScanStatus.NEW))
									newProducts.add(product);
							}
						}	
					}
				}
			}
		}
		Log.d("Database Helper", "getNewProducts()--end");
		// Returns null, not an empty list, when no NEW products are found, so callers must check
		// for null.
		return newProducts.isEmpty() ? null : newProducts;
	}
	
	
	
	public List<NamedItem> getExtraInfoData2(String entityType, String entityID, String entityParentID){
		
		Cursor				cursor		= null;
		List<NamedItem> 	extraInfoData	= null;
		NamedItem			extraInfoBean	= null;
		String				query		= "SELECT pk.Code Code,"+
												"pk.Description Description, "+
												"fk.ID ID, "+
												"fk.Message Message, "+
												"pk.ExtraInfoID ExtraInfoID "+
												"FROM ExtraInfoCodes pk "+
												"LEFT OUTER JOIN SendExtraInfo fk "+
												"ON pk.ExtraInfoID = fk.ID "+
												"AND fk.EntityID =? "+
												"WHERE pk.EntityType = ? "+
												"AND Code NOT IN ('*B');";

		// Binding order follows the placeholders: the first ? is fk.EntityID in the ON clause, the
		// second is pk.EntityType. The left join keeps every code of the type, and Message is null
		// where that entity has no SendExtraInfo row.
		cursor		= database.rawQuery(query, new String[]{entityID, String.valueOf(entityType)});
			
		if(cursor!=null&&cursor.getCount()>0){
			Log.d("Database", "inside if statement count > 0" + cursor.getCount());
			extraInfoData = new ArrayList<NamedItem>();
			while(cursor.moveToNext()){
				try{
					extraInfoBean = new NamedItem();
					extraInfoBean.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
					extraInfoBean.setLabel(cursor.getString(cursor.getColumnIndex("Description")));
					extraInfoBean.setName(cursor.getString(cursor.getColumnIndex("Message")));
					extraInfoBean.setPriority(cursor.getInt(cursor.getColumnIndex("ExtraInfoID")));
					extraInfoData.add(extraInfoBean);				
				}catch(Exception e){
					Log.e("Database Helper", "Exception");
					Log.e("Database Helper", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper",
							"getExtraInfoData(String entityType,                                                    String entityID,                                                    String entityParentID)",
							e.getMessage());
				}
			}
		}

		if(cursor != null && !cursor.isClosed())
			cursor.close();
		// Returns null, not an empty list, when the query yields no rows.
		return extraInfoData;
	}

	

	public List<String> cleanUpGalleryPictures(boolean ignoreDate){
		
		// Seven days in milliseconds: 7*24*60*60*1000 = 604,800,000, which still fits in an int,
		// so the product does not overflow.
		Date 			cleanUpDate = new Date(System.currentTimeMillis()-(7*24*60*60*1000));
		Cursor 			cursor 		= null;
		String 			ID    		= "";
		List<String> 	path 		= new ArrayList<String>();
		String 			trialDate	= Utility.formatIsoDateTime(cleanUpDate);
		
 		if(ignoreDate){
 			cursor 		= database.query("GalleryPictures", new String[]{"PicturePath", "ID"}, null, null, null, null, null, null);
 			
 		}else{
 			// The date comparison is textual, so it orders correctly only when CreateDate is
 			// stored in the same format as trialDate.
 			String 		whereClause = "Status = 'SENT' AND CreateDate < '" + trialDate+"'";
			cursor 		= database.query("GalleryPictures", new String[]{"PicturePath", "ID"}, whereClause, null, null, null, null, null);
			
 		}
 		
 		if(cursor != null){	
 			
 			if(cursor.getCount() > 0){	
 				
 				while(cursor.moveToNext()){
 					// Builds a quoted, comma-separated list, for example IDs 3 and 7 give
 					// "'3','7',".
 					ID = ID + "'" + cursor.getInt(cursor.getColumnIndex("ID"))+ "'" +",";
 					path.add(cursor.getString(cursor.getColumnIndex("PicturePath")));
 				}
 			}else{
 				Log.d("Database Helper", "No Gallery Picture found for clean-up");
 			}
 			// The cursor is closed before the delete runs, and the paths are already collected.
 			cursor.close();
 			
 			// An empty list means no rows matched, so no delete is issued and the method returns
 			// an empty list, never null.
 			if(ID.length() > 0){
	 			// Strips the trailing comma, so "'3','7'," becomes "'3','7'".
	 			ID = ID.substring(0, ID.length() - 1);
	 			Log.d("Database Helper", "Gallery Pictures Cleaned Up from DB Count:"+database.delete("GalleryPictures", "ID in ("+ID+")", null));
 			}
 		}
		// Only the rows are removed here; the returned paths are left for the caller.
		return path;
	}
	
	public void resetOutboxTable(){
		database.execSQL("DROP TABLE IF EXISTS Outbox");
		database.execSQL(DatabaseColumns.CREATE_OUTBOX_TABLE);
	}
	
	
	
	/**
	 * Status is stored as the enum ordinal, so reordering the status constants changes the meaning
	 * of stored rows. insertPlaces stores it the same way.
	 */
	public void updatePlaceStatuses(SQLiteDatabase db, List<Place> placeBeans)
	{
		ContentValues values = new ContentValues();
		if(placeBeans != null && !placeBeans.isEmpty())
		{
			for(final Place placeBean : placeBeans)
			{
				values.clear();
				
				values.put("Status", placeBean.getStatusType().ordinal() );
				db.update("Place", values, 
							"PlaceID =?", new String[]{placeBean.getPlaceId()});
			}
		}
	}

	
	/**
	 * Keeps ProductsNotDeliver in line with the place's SCANNED and NEW products. When the place
	 * lists no products, the items of its jobs are used instead.
	 */
	public void syncProductsNotDeliver(Place place, String trip_ID)
	{
		boolean deleteCase = false, addCase = false;
		
		List<Product2> productList = place.getPlaceProducts();
		if ((productList == null || productList.isEmpty()))
		{
			productList = new ArrayList<Product2>();
			List<Job> myJobList = place.getSignatures();
			if (myJobList != null && !myJobList.isEmpty())
			{
				for (Job job : myJobList)
				{
					if (job.getItems() != null && !job.getItems().isEmpty())
					{
						productList.addAll(job.getItems());
					}
				}
			}
		}
		if (!productList.isEmpty())
		{
			String whereClause;
			String[] whereValues, columns;
			String status;
			for (Product2 currentProduct: productList)
			{
				if (currentProduct.getScanStatus() != ScanStatus.SCANNED && currentProduct.getScanStatus() != ScanStatus.NEW)
				{
					continue;
				}
				status = null;
				Cursor cursor;
				columns = new String[] { "Status" };
				// Cancelled products are looked up by display name, all others by product ID.
				if (!currentProduct.getCancelled())
				{
					whereClause = "TripID =? AND ProductID =?";
					whereValues = new String[] { trip_ID, currentProduct.getProductId() };
				}
				else
				{
					whereClause = "TripID =? AND ProductDisplay =?";
					whereValues = new String[] { trip_ID, currentProduct.getProductName() };
				}
				cursor = database.query("ProductsNotDeliver", columns, whereClause, whereValues, null, null, null);
				if (cursor!=null && cursor.getCount()>0)
				{
					cursor.moveToFirst();
					status = cursor.getString(cursor.getColumnIndex("Status"));
				}
				if(cursor != null && !cursor.isClosed())
					cursor.close();
				deleteCase = addCase = false;
				Log.d("Database", "status=" + status + " And product's status:" + currentProduct.getPartNumber());
				// A row is added only when none exists and the product is not both cancelled and
				// at a category-12 place. Product types 2 and 4 are never added.
				if (status == null && (!currentProduct.getCancelled() || place.getCategoryCode() != 12))
				{
					if (currentProduct.getProductType() != 2 && currentProduct.getProductType() != 4)
					{
						addCase = true;
					}
				}
				else if (status != null)
				{
					if (currentProduct.getPartNumber() != null)
					{
						if (!status.equalsIgnoreCase(currentProduct.getPartNumber()))
						{
							deleteCase = true;
						}
					}
					else if (!status.equals(String.valueOf(place.getCategoryCode())))
					{
						deleteCase = true;
					}
				}
				if (addCase)
				{
					Log.d("Database", "Inserting prod in table");
					ContentValues values = new ContentValues();
					values.put("TripID", trip_ID);
					values.put("PlaceID", place.getPlaceId());
					values.put("ProductDisplay", currentProduct.getProductName());
					values.put("ProductID", currentProduct.getProductId());
					values.put("Temperature", (currentProduct.getSubCategory() != null&&!currentProduct.getSubCategory().isEmpty()) ? currentProduct.getSubCategory() : place.getPlaceType());
					// Status holds the part number when it is non-empty, otherwise the place's
					// category code.
					values.put("Status", (currentProduct.getPartNumber() != null&&!currentProduct.getPartNumber().isEmpty()) ? currentProduct.getPartNumber() : String.valueOf(place.getCategoryCode()));
					Log.v("Database", "inserting:" + values.getAsString("TripID") + "," +  values.getAsString("PlaceID") + "," + 
							values.getAsString("ProductDisplay") + "," + values.getAsString("ProductID") + "," + 
							values.getAsString("Temperature") + "," + values.getAsString("Status"));
					database.insert("ProductsNotDeliver", null, values);
				} 
				else if (deleteCase)
				{
					database.delete("ProductsNotDeliver", "ProductID = ?", new String[] { currentProduct.getProductId() });
					Log.d("DatabaseHelper", currentProduct.getProductName() + "has been deleted");
				}
				else if (status != null)
				{
					Log.d("DatabaseHelper", "Bean's action are equal.");
					Log.d("DatabaseHelper", "Not deleting nor adding product to table.");
				}
			}
		}
	}
	
	
	public void insertUserAction2(JobRecord record){
		
		

		@SuppressWarnings("unused")
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();


		ContentValues values = new ContentValues();
		values.clear();
		values.put("ActionType", record.getStatus().toString());
		values.put("ActionID", record.getCode());
		values.put("Count", record.getCount());
		values.put("MessageGroup", record.getFlag());
		values.put("DateTimeStamp", record.getDate());
		values.put("Latitude", record.getLatitude());
		values.put("Longitude", record.getLongitude());
		values.put("MessageGroup", record.getFlag()); 

		database.insert("UserAction", null, values);

		Log.d("Database Helper", "Inside if of putIntoUserAction");
		Log.d("Database Helper", "UserAction type is:"+ record.getStatus());
		
	}
	
	
	/**
	 * Finds or creates the FreightDocuments row for the document and place, then appends a status
	 * row that points to its PrimaryKey.
	 */
	public void setFreightDocumentStatus2(String docId, String placeID, int newStatus)
	{
		Log.d("Database Helper", "setFreightDocumentStatus() --start");
		String sqlQuery = "";
		
		Date  currentDate = new Date();
		Timestamp date = new Timestamp(currentDate.getTime());
		
		Cursor cursor = database.rawQuery("SELECT PrimaryKey FROM FreightDocuments WHERE FreightDocumentID = ? AND PlaceOrJobID = ?", new String[] { docId, placeID });
		int previousItem = 0;
		if (cursor != null && cursor.getCount() > 0)
		{
			cursor.moveToFirst();
			previousItem = cursor.getInt(cursor.getColumnIndex("PrimaryKey"));
            cursor.close();
		}
		else
		{
			if(cursor != null)
				cursor.close();
			
			ContentValues values = new ContentValues();
			values.clear();
			values.put("FreightDocumentID", docId);
			values.put("PlaceOrJobID", placeID);
			
			// insert returns -1 on failure; the re-query then finds nothing and previousItem stays
			// 0.
			long rowId = database.insert("FreightDocuments", null, values);											
			Log.i("Database Helper", "Rows inserted of FREIGHT_DOCUMENTS_TABLE = " + rowId +" for docID = "+docId+ " AND PlaceOrJobID = "+placeID);
			
			cursor = database.rawQuery("SELECT PrimaryKey FROM FreightDocuments WHERE FreightDocumentID = ? AND PlaceOrJobID = ?", new String[] { docId, placeID });
			if (cursor != null && cursor.getCount() > 0)
			{
				cursor.moveToFirst();
				previousItem = cursor.getInt(cursor.getColumnIndex("PrimaryKey"));
				cursor.close();
			}
			else
			{
				if(cursor != null)
					cursor.close();
			}
			
		}
		
		// For example, status 3 and key 12 give "VALUES (3,12, datetime('now'))". SQLite's
		// datetime('now') is UTC.
		sqlQuery = "INSERT INTO FreightDocumentsStatus (Status, FreightDocumentID_PK, DateTimeStamp) VALUES (" + newStatus + "," + previousItem + 
									", datetime('now'))";
													
		Log.d("Database Helper", "Previous item -> PK : "+previousItem);
		Log.d("Database Helper", "INSERTING : "+sqlQuery);
			
		database.execSQL(sqlQuery);
	}

	/**
	 * Each place is stored twice: as a serialized blob in Value and as separate columns. A place
	 * that fails to serialize is logged and skipped, and the rest are still inserted.
	 */
	public void insertPlaces(String tripID, List<Place> listOfPlaces){
		
		Log.d("Database Helper", "insertRowIntoPlaceTable()--start");
		
		if(listOfPlaces != null && !listOfPlaces.isEmpty()){
		
			
			for(Place place : listOfPlaces){
			
				ContentValues values = new ContentValues();
				values.clear();
				ByteArrayOutputStream bs = new ByteArrayOutputStream();
				//convert object to byte[] and insert
				try{
					ObjectOutputStream oos = new ObjectOutputStream(bs);
					oos.writeObject(place);
					values.put("Value", bs.toByteArray());
					
					values.put("PlaceID", place.getPlaceId());
					values.put("Status", place.getStatusType().ordinal() );	
					values.put("OrderSequence", place.getId());
					values.put(DatabaseColumns.PLACE_REFERENCE, place.getReference());
					values.put("TripID", tripID);
					long placeRow = database.insert("Place", null, values);
					Log.d("Database Helper", "row id for inserting row intoPlace  is :"+placeRow);

				}catch(IOException ioe){
					Log.e("Database Helper", "IOException");
					Log.e("Database Helper", Log.getStackTraceString(ioe));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper", "insertRowIntoPlaceTable(String tripID,List<PlaceBean> listOfPlaces)", ioe.getMessage());
				}
			}
		}
		else
			Log.d("Database Helper", "place list for tripID=" + tripID + " is null or empty!");
		
		Log.d("Database Helper", "insertRowIntoPlaceTable()--end");
	}
	
	public void insertOutbox(List<Record> outbox){

		ContentValues values = new ContentValues();
		
		String fileName 		= SharedPrefsWrapper.getInstance(context).getString(IntentKeys.FILE_NAME, null);
		
		// Sorts the caller's list in place, and fails if outbox is null.
		Collections.sort(outbox);
		// With no file name saved, rows are upserted by rank; otherwise the whole list goes to
		// insertOutboxMessages.
		if(fileName == null || fileName.equals("")){
		
			Log.d("Database Helper","truncating outbox table");
			
			for(Record outboxBean : outbox){
				
				if(hasOutboxRow(outboxBean.getRank()))
				{
					updateOutbox(outboxBean);
				}
				else
				{
					values.clear();
					values.put(DatabaseColumns.OUTBOX_COL_RANK, outboxBean.getRank());
					values.put(DatabaseColumns.OUTBOX_COL_BUFFER, outboxBean.getBuffer());
					values.put(DatabaseColumns.OUTBOX_COL_SORT_KEY, outboxBean.getSortKey());
					values.put(DatabaseColumns.OUTBOX_COL_COUNT, outboxBean.getCount());
					values.put(DatabaseColumns.OUTBOX_COL_CODE, outboxBean.getCode());
					values.put(DatabaseColumns.OUTBOX_COL_LABEL, outboxBean.getLabel());
					values.put(DatabaseColumns.OUTBOX_COL_KIND, outboxBean.getKind());					
					database.insert("Outbox", null, values);
				}
			}
		}
		else {
			
			insertOutboxMessages(outbox);
		}
	}
	
/**
 * Applies each item's action to SendAnomaly. UPDATE and DELETE match on EntityID and ID, and an
 * UPDATE with no matching row changes nothing. Count takes the item's index.
 */
public void applySendAnomalies(List<NumberedItem> anomalyBeans, String entityID, String entityType, String entityParentID){
		
		Log.i("Database Helper", "insertIntoSendAnomaly method starts");
		ContentValues	anomalyValues	= new ContentValues();
		int 			deletedRows		= 0;
		long			insertedRow		= 0;
		

		if(anomalyBeans != null && !anomalyBeans.isEmpty())
		{
			for(NumberedItem anomalyBean : anomalyBeans)
			{
				switch(anomalyBean.getDrop())
				{
					case INSERT:
									anomalyValues.clear();
									anomalyValues.put("ID", anomalyBean.getPriority());
									anomalyValues.put("Count", anomalyBean.getIndex());
									anomalyValues.put("EntityID", entityID);
									anomalyValues.put("EntityType", entityType);
									anomalyValues.put("EntityParentID", entityParentID);
									insertedRow = database.insert("SendAnomaly", null, anomalyValues);
									Log.i("Database Helper", "Rows inserted of SEND_ANOMALY_TABLE = " + insertedRow);
									break;
									
									
					case UPDATE:
									anomalyValues.clear();
									
									anomalyValues.put("ID", anomalyBean.getPriority());
									anomalyValues.put("Count", anomalyBean.getIndex());
									anomalyValues.put("EntityID", entityID);
									anomalyValues.put("EntityType", entityType);
									anomalyValues.put("EntityParentID", entityParentID);
									
									insertedRow = database.update("SendAnomaly", anomalyValues, "EntityID =? AND ID =?", new String[]{entityID,String.valueOf(anomalyBean.getPriority())});
									Log.i("Database Helper", "Rows updated of SEND_ANOMALY_TABLE = " + insertedRow);
									
									break;
									
									
					case DELETE:
									deletedRows = database.delete("SendAnomaly", "EntityID =? AND ID =?", new String[]{entityID,String.valueOf(anomalyBean.getPriority())});
									Log.i("Database Helper", "Rows deleted of SEND_ANOMALY_TABLE = " + deletedRows);
									break;
				}

					
				
			}
		}
		Log.i("Database Helper", "insertIntoSendAnomaly method ends");
	}
	
	

	/**
	 * For a new user the table is emptied and refilled. Otherwise each code's Description is
	 * updated, and the code is inserted when no row was updated.
	 */
	public void insertFileContentCodes(List<Delivery> deliveries, boolean isNewUser){
		
		Log.i("Database Helper", "insertFileContentCodes method started");
		ContentValues values = new ContentValues();
		int updatedRow = 0;

		
		if(isNewUser)
		{
			Log.d("Database Helper", "New User so dumping data");
			truncateFileContentCodes();
			for(Delivery delivery : deliveries)
			{
				values.clear();
				insertFileContentCodes(values, delivery);
			}
		}
		else
		{
			for(Delivery delivery : deliveries)
			{
				values.clear();
				values.put("Description", delivery.getLabel());
				
				updatedRow = database.update("FileContentCodes", values, "Code =?", new String[]{delivery.getOrderCode()});
				
				if(updatedRow == 0)
				{
					// values still holds Description, so the inserted row gets both columns.
					values.put("Code", delivery.getOrderCode());
					database.insert("FileContentCodes", null, values);
				}
			}
		}

		Log.i("Database Helper", "insertFileContentCodes method ends");
	}
	
	
	
	/**
	 * Returns {name, id}. When several rows match, the last one wins.
	 */
	public String[] getDriverLanguage(String driverID){
		
		Cursor cursor 						= null;
		String selectedLanguageName 		= null;
		String selectedLanguageID			= null;
		
		String driverLanguageQuery			= "SELECT Name, ID from "+ 
											  "Language INNER JOIN DriverSettings"+
											  " ON Language.ID = "+
											  "DriverSettings."+DatabaseColumns.LANGUAGE_ID+" "+
											  "WHERE DriverSettings."+DatabaseColumns.COMPANY_CODE+
											  " =?";

		cursor = database.rawQuery(driverLanguageQuery, new String[]{String.valueOf(driverID)});
		
		if(cursor!=null && cursor.getCount()>0)
		{
			cursor.moveToLast();
			selectedLanguageName = cursor.getString(cursor.getColumnIndex("Name"));
			selectedLanguageID = String.valueOf(cursor.getInt(cursor.getColumnIndex("ID")));
			cursor.close();
		}		
		// No language found: the ID falls back to "1"
		else
		{
			selectedLanguageName 	= null;
			selectedLanguageID 		= null;
		}

		if(cursor != null && !cursor.isClosed())
			cursor.close();
		
		
		return new String[] { selectedLanguageName ,selectedLanguageID == null ? "1" : selectedLanguageID };
	}


	public int countExtraInfoCodes(SendItemType sendItemType)
	{
		// COUNT(ExtraInfoID) skips rows whose ExtraInfoID is null. The type is matched by its
		// toString() text.
		return (int) DatabaseUtils.longForQuery(database, "SELECT COUNT(ExtraInfoID) FROM ExtraInfoCodes WHERE EntityType =?", new String[] { sendItemType.toString() });
	}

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
        List<com.galdavik.model.TaskStatus> palletCodes = null;
        com.galdavik.model.TaskStatus pallet = null;

        try {
            //get place pallet info
            cursor = database.rawQuery("SELECT pk.Code Code, fk.ID ID, fk.Loaded Loaded, fk.Unloaded Unloaded FROM PalletCodes pk,SendPalletCode fk WHERE  pk.PalletID = fk.ID AND fk.EntityID =? AND fk.EntityType = '"
                    + SendItemType.PLACE + "';", new String[]{placeId});
            if (cursor != null && cursor.getCount() > 0) {
                Log.d(TAG, "inside send pallet info if statement count > 0" + cursor.getCount());
                palletCodes = new ArrayList<>();
                while (cursor.moveToNext()) {
                    pallet = new com.galdavik.model.TaskStatus();
                    // A row whose columns fail to map is still added below, carrying whichever
                    // fields were set before the failure.
                    try {
                        //Create Pallet Code object
                        pallet.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
                        pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                        pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                        pallet.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));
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
                            pallet = new com.galdavik.model.TaskStatus();
                            try {
                                //Create Pallet Code object
                                pallet.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
                                pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                                pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                                pallet.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));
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
            if ((placeBean.getPlaceProducts() != null && !placeBean.getPlaceProducts().isEmpty()) || (placeBean.getProducts() != null && !placeBean.getProducts().isEmpty())) {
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

                        pallet = new com.galdavik.model.TaskStatus();
                        try {
                            //Create Pallet Code object
                            pallet.setOrderCode(cursor.getString(cursor.getColumnIndex("Code")));
                            pallet.setItemState(cursor.getInt(cursor.getColumnIndex("Loaded")));
                            pallet.setTripState(cursor.getInt(cursor.getColumnIndex("Unloaded")));
                            pallet.setPriority(cursor.getInt(cursor.getColumnIndex("ID")));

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
                    extraInfo.setPriority(content.getAsInteger("ID"));
                    extraInfo.setName(content.getAsString("Message"));
                    extraInfo.setOrderCode(content.getAsString("ID"));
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
                insertRelatedActivities(activity.getJobItems(), activity.getJobId());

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
    public void syncSendPalletCodes(List<com.galdavik.model.TaskStatus> codeList, String entityId,
                                         String entityType, String entityParentId) {

        long cnt = 0;
        ContentValues values = new ContentValues();
        values.clear();
        if (codeList != null && !codeList.isEmpty()) {
            for (com.galdavik.model.TaskStatus pallet : codeList) {

                // A pallet with a null sync action throws here from the enum switch and stops the
                // remaining codes.
                switch (pallet.getDrop()) {
                    case INSERT:
                        values.clear();
                        values.put("ID", pallet.getPriority());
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
                        values.put("ID", pallet.getPriority());
                        values.put("EntityID", entityId);
                        values.put("EntityType", entityType);
                        values.put("EntityParentID", entityParentId);
                        values.put("Loaded", pallet.getItemState());
                        values.put("Unloaded", pallet.getTripState());
                        // Rows are matched only on EntityID and pallet ID, so an update may
                        // rewrite the stored EntityType and EntityParentID.
                        cnt = database.update("SendPalletCode", values, "EntityID =? AND ID =?", new String[]{entityId, String.valueOf(pallet.getPriority())});
                        Log.d(TAG, "Rows updated in SEND_PALLETCODE_TABLE =" + cnt);

                        break;
                    case DELETE:
                        cnt = database.delete("SendPalletCode", "EntityID =? AND ID =?", new String[]{entityId, String.valueOf(pallet.getPriority())});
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
        TripItem trip = null;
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
                        trip = (TripItem) obj.readObject();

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
        return trip;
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

    public List<com.galdavik.model.TaskStatus> getPalletCodes(String entityType, String entityID, String entityParentID) {
        List<com.galdavik.model.TaskStatus> extraInfoCodes = null;
        // entityType is bound twice: once to match the sent row in the join, and once to filter
        // the pallet codes themselves.
        Cursor c = database
                .rawQuery(
                        "SELECT pk.Code Code,pk.Description Description, fk.ID ID,fk.Loaded Loaded, fk.Unloaded Unloaded, pk.PalletID PalletID FROM PalletCodes pk LEFT OUTER JOIN "
                                + "SendPalletCode fk ON pk.PalletID = fk.ID AND fk.EntityID =? AND fk.EntityType = ?"
                                + " WHERE pk.entityType = ?;",
                        new String[] { entityID, String.valueOf(entityType), String.valueOf(entityType) });

        if (c != null && c.getCount() > 0) {
            Log.d("Database", "inside if statement count > 0" + c.getCount());
            extraInfoCodes = new ArrayList<com.galdavik.model.TaskStatus>();
            while (c.moveToNext()) {

                com.galdavik.model.TaskStatus taskitem = new com.galdavik.model.TaskStatus();

                try {
                    taskitem.setOrderCode(c.getString(c.getColumnIndex("Code")));
                    taskitem.setPriority(c.getInt(c.getColumnIndex("PalletID")));
                    // Loaded and Unloaded come from the outer-joined SendPalletCode row, so they
                    // are NULL when nothing was sent. getInt would turn NULL into 0, so getString
                    // is checked first to keep null apart from a stored 0.
                    taskitem.setItemState(c.getString(c.getColumnIndex("Loaded")) != null ?
                            Integer.valueOf(c.getInt(c.getColumnIndex("Loaded"))) : null);
                    taskitem.setTripState(c.getString(c.getColumnIndex("Unloaded")) != null ?
                            Integer.valueOf(c.getInt(c.getColumnIndex("Unloaded"))) : null);
                    taskitem.setLabel(c.getString(c.getColumnIndex("Description")));
                }
                catch (Exception ex) {
                    Log.e("Database Helper", "Exception");
                    Log.e("Database Helper", Log.getStackTraceString(ex));
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                            "Database Helper",
                            "getPalletCodeData(String entityType,"
                                    + "                                                      String entityID,"
                                    + "                                                      String entityParentID)",
                            ex.getMessage());
                }
                // The item is added even when reading a column throws, so the list can hold partly
                // filled entries.
                extraInfoCodes.add(taskitem);
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }

        // Returns null, not an empty list, when there are no pallet codes.
        return extraInfoCodes;
    }

    // Orders stops: busy, not executed, places without trip, then finished; stops with a group
    // number other than 1 are kept together per group.
    public List<TripItem> sortStops(List<TripItem> tripItemList) {
        HashMap<Integer, List<TripItem>> sortedTripsNotExecutedMap = new HashMap<Integer, List<TripItem>>();
        HashMap<Integer, List<TripItem>> sortedTripsFinishedMap = new HashMap<Integer, List<TripItem>>();
        List<TripItem> sortedTripsNotExecutedList = new ArrayList<TripItem>();
        List<TripItem> sortedTripsFinishedList = new ArrayList<TripItem>();
        List<TripItem> noExecutedTripsInSequence = new ArrayList<TripItem>();
        List<TripItem> executedTripsInSequence = new ArrayList<TripItem>();
        List<TripItem> sortedTripListForNoExecutedTrip = new ArrayList<TripItem>();
        List<TripItem> sortedTripListForExecutedTrip = new ArrayList<TripItem>();
        List<TripItem> sortedTripListForBusyTrip = new ArrayList<TripItem>();
        List<TripItem> originalTripList = new ArrayList<TripItem>();
        List<TripItem> placesWithNoTrip = new ArrayList<TripItem>();
        List<TripItem> sortedPlacesWithNoTrip = new ArrayList<TripItem>();
        
        for (int i = 0; i < tripItemList.size(); i++) {
            Log.d("Database Helper",
                    "Names Bf'ore sorting :" + tripItemList.get(i).getTripDisplay());
            // A group number of null or 1 counts as ungrouped. Stops with any other status match
            // no branch and are left out of the result.
            if (tripItemList.get(i).getExecutionStatus() == TaskStatus.BUSY) {
                originalTripList.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.NOT_EXECUTED &&
                    (tripItemList.get(i).getId() == null || tripItemList.get(i).getId() == 1)) {
                noExecutedTripsInSequence.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.NOT_EXECUTED) {
                Integer key = tripItemList.get(i).getId();

                List<TripItem> list = sortedTripsNotExecutedMap.get(key);

                if (list == null) {
                    list = new ArrayList<TripItem>();
                    list.add(tripItemList.get(i));
                    sortedTripsNotExecutedMap.put(key, list);
                }
                else {
                    list.add(tripItemList.get(i));
                }
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.PLACE_WITH_NO_TRIP) {
                placesWithNoTrip.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.FINISHED &&
                    (tripItemList.get(i).getId() == null || tripItemList.get(i).getId() == 1)) {
                executedTripsInSequence.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.FINISHED) {
                Integer key = tripItemList.get(i).getId();

                List<TripItem> list = sortedTripsFinishedMap.get(key);

                if (list == null) {
                    list = new ArrayList<TripItem>();
                    list.add(tripItemList.get(i));
                    sortedTripsFinishedMap.put(key, list);
                }
                else {
                    list.add(tripItemList.get(i));
                }
            }
            
        }
        // checking for BUSY trip list size
        if (originalTripList.size() > 0) {
            // sortStopsByTrip sorts the given list in place. When there is no busy stop, the empty
            // list from above is what the others are appended to.
            sortedTripListForBusyTrip = sortStopsByTrip(originalTripList);
        }
        if (placesWithNoTrip.size() > 0) {
            sortedPlacesWithNoTrip = sortStopsByTrip(placesWithNoTrip);
        }
        // checking for grouped not executed trips size
        if (sortedTripsNotExecutedMap.size() > 0) {
            sortedTripsNotExecutedList = flattenSortedTrips(sortedTripsNotExecutedMap);
        }
        // checking for no executed trip list size
        if (noExecutedTripsInSequence.size() > 0) {
            sortedTripListForNoExecutedTrip = sortStopsByTrip(noExecutedTripsInSequence);
        }
        
        if (executedTripsInSequence.size() > 0) {
            sortedTripListForExecutedTrip = sortStopsByTrip(executedTripsInSequence);
        }
        if (sortedTripsFinishedMap.size() > 0) {
            sortedTripsFinishedList = flattenSortedTrips(sortedTripsFinishedMap);
        }

        // The order of these appends fixes the final order: busy, grouped not executed, ungrouped
        // not executed, places without trip, grouped finished, then ungrouped finished.
        sortedTripListForBusyTrip.addAll(sortedTripsNotExecutedList);
        sortedTripListForBusyTrip.addAll(sortedTripListForNoExecutedTrip);
        sortedTripListForBusyTrip.addAll(sortedPlacesWithNoTrip);
        sortedTripListForBusyTrip.addAll(sortedTripsFinishedList);
        sortedTripListForBusyTrip.addAll(sortedTripListForExecutedTrip);
        
        return sortedTripListForBusyTrip;
    }

	public void markInboxMessageRead2(int id) {
		ContentValues values = new ContentValues();
		values.clear();
		// Readed is set to 1 (read), as markInboxMessageRead does, once the server confirmed it.
		values.put("Readed", 1);
		int rowsUpdated = database.update("Inbox", values,
				"InboxMessageID=?", new String[] { String.valueOf(id) });
		Log.d("Database Helper",
				"inbox rows updated to read message unreaded :: " + rowsUpdated);
	}

	public void deleteCompletedStopActivity2(long id) {
        int rowDeleted = database.delete("StopActivityData", "ID=?",
                new String[] { String.valueOf(id) });
        LogUtility.logWebserviceDump(
                TAG,
                "deleteCompletedStopActivity(long id)",
                "Row ID:" + id);
        // The log line is written even when no row matched the ID.
        Log.d("Database Helper", "Number of rows deleted from stop Activity = "
                + rowDeleted);
    }

	public void insertTemplate(String templateMessage, String driverCode){
		Log.d("Database Helper", "insertIntoTemplate method starts");
		ContentValues values = new ContentValues();
		values.put("TemplateMessage", templateMessage);
		// When driverCode is null, the column is left out so the table default applies.
		if (driverCode != null) {
			values.put("DriverCode", driverCode);
		}
		database.insert("Templates", null, values);
	}

    public TrailerJob getActivity(int activityID) {
        Cursor c;
        TrailerJob trailerJobItem = null;
        // activityID is an int, so the quoted literal holds only digits.
        String where = "ID = " + "'" + activityID + "'";
        c = database.query("ActivityList", null, "" + where, null, null, null, "Name");
        if (c != null && c.getCount() > 0) {
            // Rows are ordered by Name, and each row overwrites the item, so the last row wins.
            while (c.moveToNext()) {
                trailerJobItem = new TrailerJob();
                trailerJobItem.setJobName(c.getString(c
                        .getColumnIndex("Name")));
                trailerJobItem.setJobId(Integer.parseInt(c.getString(c
                        .getColumnIndex("ID"))));
                trailerJobItem.setJobDate(c.getString(c
                        .getColumnIndex("IsPlanning")));
                // parseInt throws when TreatmentCode is NULL or not a number.
                trailerJobItem.setJobCode(Integer.parseInt(c.getString(c
                       .getColumnIndex("TreatmentCode"))));
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return trailerJobItem;
    }



    public JobRecord getUserAction() {
        Cursor cursor = database.query("UserAction", null, "MessageGroup=?", new String[] { String.valueOf(1) }, null, null,
                        String.valueOf(1));
        JobRecord userAction = null;
        if (cursor != null && cursor.getCount() > 0) {
            cursor.moveToFirst();
            userAction = new JobRecord();
            userAction.setId(cursor.getInt(cursor.getColumnIndex("ID")));
            userAction.setStatus(ServiceCommand.fromString(cursor.getString(cursor.getColumnIndex("ActionType"))));
            userAction.setCode(cursor.getString(cursor.getColumnIndex("ActionID")));
            userAction.setDate(cursor.getString(cursor.getColumnIndex("DateTimeStamp")));
            userAction.setCount(cursor.getInt(cursor.getColumnIndex("Count")));
        }
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        // Returns null when no row has MessageGroup 1.
        return userAction;
    }


	public String getActivityName(final long stopActivityId) {
		String displayText = null;

		Cursor c = null;
		try {
			final String sql = "SELECT Name FROM ActivityList WHERE ID=?";
			final String[] args = new String[] { String
					.valueOf(stopActivityId) };

			c = database.rawQuery(sql, args);
			if (c != null) {
				if (c != null && c.getCount() > 0) {
					c.moveToFirst();
					displayText = c.getString(c
							.getColumnIndex("Name"));
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return displayText;
	}

	public List<Product2> getNewProducts2(String masterID) {
		Log.d("Database Helper", "getNewProductsWithoutJobs()--start");
		final Place place = getPlace2(masterID);
		final List<Product2> newProducts = new ArrayList<Product2>();
		if (place.getPlaceProducts() != null
				&& !place.getPlaceProducts().isEmpty()) {
			// Category 13 takes every product; any other category keeps only products whose scan
			// status is NEW.
			if (place.getCategoryCode() == 13) {
				newProducts.addAll(place.getPlaceProducts());
			} else {
				for (Product2 product : place.getPlaceProducts()) {
					if (product.getScanStatus().equals(ScanStatus.NEW)) {
						newProducts.add(product);
					}
				}
			}
		}
		Log.d("Database Helper", "getNewProductsWithoutJobs()--end");
		// An empty result is returned as null.
		return (newProducts.isEmpty()) ? null : newProducts;

	}

	public List<NumberedItem> getAnomalies(String entityType,
			String entityID, String entityParentID) {
        List<NumberedItem> anomalyCodes = null;

        // Retakes share the anomaly codes stored for products.
        if (entityType.equals(SendItemType.RETAKE.toString()))
            entityType = SendItemType.PRODUCT.toString();

        try {
            Cursor c = database
							.rawQuery(
									"SELECT pk.Code Code, fk.ID ID, pk.Description Description, fk.Count Count,pk.AnomalyID AnomalyID FROM AnomalyCodes pk LEFT OUTER JOIN "
											+ "SendAnomaly fk ON pk.AnomalyID = fk.ID AND fk.EntityID =? WHERE pk.EntityType ="
											+ "?;",
									new String[] { entityID, entityType });

            if (c != null && c.getCount() > 0) {

                Log.d("Database Helper", "inside send anomaly if statement count > 0" +
                        c.getCount());

                anomalyCodes = new ArrayList<NumberedItem>();

                while (c.moveToNext()) {
                    NumberedItem sendAnomalyCode = new NumberedItem();
                    try {
                        sendAnomalyCode.setOrderCode(c.getString(c
                                .getColumnIndex("Code")));
                        // Count is NULL when no SendAnomaly row matches, so the code stays null
                        // rather than 0. A value that is not an integer throws and leaves this
                        // entry without a count or later fields.
                        sendAnomalyCode.setIndex(c.getString(c.getColumnIndex("Count")) != null ?
                                Integer.valueOf(c.getString(c.getColumnIndex("Count"))) : null);
                        sendAnomalyCode.setPriority(c.getInt(c
                                .getColumnIndex("AnomalyID")));

                        sendAnomalyCode.setLabel(c.getString(c
                                .getColumnIndex("Description")));
                    } catch (Exception ex) {
                        Log.e("Database Helper", "Exception in getSendAnomalyData");
                        Log.e("Database Helper", Log.getStackTraceString(ex));
                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                                "Database Helper",
                                "getAnomalyData(String entityType,"
                                        + "                                                String entityID,"
                                        + "                                                String entityParentID)",
                                ex.getMessage());
                    }
                    anomalyCodes.add(sendAnomalyCode);
                }
            }
            if (c != null && !c.isClosed()) {
                c.close();
            }

        } catch (Exception ex) {
            Log.d("Database Helper", "inside Catch of send anomaly data");
            Log.e("Database Helper", "Exception");
            Log.e("Database Helper", Log.getStackTraceString(ex));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION,
                    "Database Helper",
                    "getAnomalyData(String entityType," +
                            "                                                String entityID,"
                            + "                                                String entityParentID)",
                    ex.getMessage());
        }
        return anomalyCodes;
    }

	public List<TripItem> sortStopsByTrip(List<TripItem> stop) {
		// Sorts the caller's list in place and returns that same list.
		Collections.sort(stop, new NameComparator());
		return stop;
	}

	public boolean templateExists(String value, String driverCode) {
		Cursor cursor = database.query("Templates", null,
                "TemplateMessage LIKE ? AND (DriverCode=? OR DriverCode = '')",
                new String[] { value, String.valueOf(driverCode) }, null, null, null);

		boolean result = false;
		if (cursor.getCount() > 0) {
			result = true;
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		Log.d("Database Helper", "is Template existe in database : " + result);
		return result;
	}

	public int getUnreadMessageCount(){

		// Messages whose text is exactly this settings request are left out of the count. The
		// quotes are typographic characters, so only that exact text matches.
		long vlaue = DatabaseUtils.longForQuery(database,
				"SELECT COUNT(*) FROM Inbox WHERE Readed =? AND Message NOT LIKE ?",
				new String[]{ "0", "{\u201cType\u201d:\u201dGetSettings\u201d,\u201dParams\u201d:\u201dGENERAL\u201d}"});
		Log.d("Database Helper", "value of unreadMessage from DB is " + vlaue);
		// The count is narrowed from long to int.
		return (int)vlaue;
	}

    public List<TrailerJob> getRelatedActivities(int activityID) {
        List<TrailerJob> relatedActivitiesList = new ArrayList<TrailerJob>();
        Cursor c = database.query("RelatedActivityList", null, "ParentId = ?", new String[]{String.valueOf(activityID)},
                null,
                null, null);
        if (c != null && c.getCount() > 0) {
            while (c.moveToNext()) {
                TrailerJob value = new TrailerJob();
                value.setJobName(c.getString(c
                        .getColumnIndex("Name")));
                value.setJobId(Integer.parseInt(c.getString(c
                        .getColumnIndex("RelatedActivityID"))));
                // Every related activity is marked active. Unlike most lookups here, this one
                // returns an empty list rather than null.
                value.setActive(true);
                relatedActivitiesList.add(value);
            }
        }
        if (c != null && !c.isClosed()) {
            c.close();
        }
        return relatedActivitiesList;
    }

    public List<Retake> getNewRetakes2(String masterID) {
		Log.d("Database Helper", "getNewRetaks()--start");
		final List<Retake> newRetakes = getPlace2(masterID).getProducts();
		Log.d("Database Helper", "getNewRetakes()--end");
		// An empty list becomes null; a null list is passed through unchanged.
		return (newRetakes != null && newRetakes.isEmpty()) ? null
				: newRetakes;
	}

	public List<ListEntry> getTemplates(String search, String driverName) {
		Cursor cursor = null;
		List<ListEntry> list = null;
		// Without a search, templates with an empty DriverCode are listed along with the driver's
		// own. With a search, only the driver's own templates are listed.
		if (search == null) {
			cursor = database.rawQuery(
					"SELECT TemplateMessage,DriverCode, ID FROM Templates WHERE DriverCode =? OR DriverCode = ''",
					new String[]{driverName});
			Log.d("Database Helper", "Template query with search as null");
		} else {
			cursor = database
					.query("Templates", null, "TemplateMessage LIKE ? AND DriverCode =?",
							new String[] { "%" + search + "%", driverName }, null, null, null);
			Log.d("Database Helper", "outbox query with search= " + search);
		}

		if (cursor != null && cursor.getCount() > 0) {
			list = new ArrayList<ListEntry>();
			// The cursor is walked from last to first, so entries come out in the reverse of the
			// cursor order.
			cursor.moveToLast();
			do {
				ListEntry value = new ListEntry();
				value.setTitle(cursor.getString(cursor
						.getColumnIndex("TemplateMessage")));
				value.setSubtitle(cursor.getString(cursor
						.getColumnIndex("DriverCode")));
				value.setPosition(Integer.valueOf(cursor.getString(cursor
						.getColumnIndex("ID"))).intValue());
				list.add(value);

			} while (cursor.moveToPrevious());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		// Returns null, not an empty list, when nothing matches.
		return list;
	}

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

            if (place.getProducts() != null && !place.getProducts().isEmpty()) {
                // RETAKES holds the number of entries in the place's product list.
                sectionCountMap.put(ReportSection.RETAKES, place.getProducts().size());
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
                Place place = getPlaceObject(c);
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
                Place place = getPlaceObject(c);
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
                Place place = getPlaceObject(c);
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
        cv.put(DatabaseColumns.LANGUAGE_ID, language);
        int updatedRows = database.update("DriverSettings", cv, DatabaseColumns.COMPANY_CODE + "=?", new String[]{driverId});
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
            tripDetails = getTripDetails(FilterMode.NOTFINISHED);
        } else if (processFlag == 3 || processFlag == 4) {

            Log.v("Databse", "Executing case 3 & 4");
            tripDetails = getTripDetails(FilterMode.ALL);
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
            tripDetails = getTripDetails(FilterMode.ALL);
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
        loadSendPalletInfoForPlace(getSendExtraInfoDataForPlace(getSendAnomalyDataForPlace(sendCheckOffInfo)));
        addProductCheckOffItems(sendCheckOffInfo);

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
	
	public void deleteMileageAndTrailerInfo(int id) {
		// Only the StartActionInfo row's MileageAndTrailer references are followed. Each
		// referenced MileageAndTrailerInfo row is deleted, while the StartActionInfo row itself is
		// kept.
		Cursor cursor = database.query("StartActionInfo",new String[] {
				"MileageAndTrailer" }, "ID=?",new String[] { String.valueOf(id) }, null, null, null);
		
		int rows=0;
		if(cursor !=null){
			if(cursor.getCount() >0){
				while (cursor.moveToNext()) {
					
				  rows = database.delete("MileageAndTrailerInfo",
					"ID=?", new String[] { String.valueOf(cursor.getInt(cursor.getColumnIndex("MileageAndTrailer"))) });
				  Log.d("Database Helper", "Number of rows deleted from MileageAndTrailerInfo= "+ rows);
				  LogUtility.logWebserviceDump(TAG, "deleteMileageAndTrailerInfoTopRow(int id)","Number of rows deleted from MileageAndTrailerInfo:"+rows+" for id: "+id);
				}
			}
		  cursor.close();
		}
	}
	
	public void insertCommentItem() {
		// The comment entry has a single COMMENT item, order code "*C" and an empty label.
		Delivery delivery =new Delivery();
		SendItemType type = SendItemType.COMMENT;
		List<SendItemType> typeslist = new ArrayList<SendItemType>();
		typeslist.add(type);
		delivery.setItems(typeslist);
		delivery.setOrderCode("*C");
		delivery.setLabel("");
		insertExtraInfoCodes(new ContentValues(),delivery);
	}
	
	/**
	 * Deletes the extra info rows that belong to the given comment entity.
	 */
	public void deleteExtraInfoForComment(String activityId){
		int rows = database.delete("SendExtraInfo", "EntityID =? ",new String[]{activityId});
		  Log.i("Database Helper", "Rows deleted of SEND_EXTRAINFO_TABLE of Comment= "+ rows);
	}
		
	/**
	 * Only rows whose EntityID is the comment are removed; rows that merely list it as a parent
	 * are kept.
	 */
	public void deleteAnomaliesForComment(String activityId){
		int rows = database.delete("SendAnomaly", "EntityID =? ",new String[]{activityId});
		  Log.i("Database Helper", "Rows deleted of SEND_ANNOMALY_TABLE of Comment= "+ rows);
	}
	
	
	public void deletePalletCodesForComment(String activityId){
		int rows = database.delete("SendPalletCode", "EntityID =? ",new String[]{activityId});
		  Log.i("Database Helper", "Rows deleted of SEND_PALLETCODE_TABLE of Comment= "+ rows);
	}
	
	
	public void deleteCompletedCheckOffInfo(String activityId ) {

		Log.i("Database Helper", "deleteCompletedCheckOffInfo method starts");
       
		int rows = 0;
		int extrainfoRows = 0;
		int palletRows = 0;

		if (activityId != null) {
			// The place is read before the deletes so its signature jobs can be cleaned up as
			// well.
			Place myPlace = getPlace2(activityId);
			// Rows are matched both as the entity and as children of it, so product-level rows
			// under the activity go too.
			rows = database.delete("SendAnomaly",
					"EntityID =? OR EntityParentID =?",
					new String[] { activityId, activityId });
			extrainfoRows = database.delete("SendExtraInfo",
					"EntityID =? OR EntityParentID =?",
							new String[] { activityId, activityId });
			palletRows = database.delete("SendPalletCode",
					"EntityID =? OR EntityParentID =?",
							new String[] { activityId, activityId });
			
			if (myPlace != null && myPlace.getSignatures() != null
					&& !myPlace.getSignatures().isEmpty()) {
				// Each signature job id gets the same three deletes, and the counts are summed for
				// the log.
				for (Job signature : myPlace.getSignatures()) {
					rows = rows
							+ database
									.delete("SendAnomaly",
											"EntityID =? OR EntityParentID =?", new String[] {
													signature.getJobId(), signature.getJobId() });
					extrainfoRows = extrainfoRows
							+ database
									.delete("SendExtraInfo",
											"EntityID =? OR EntityParentID =?", new String[] {
													signature.getJobId(), signature.getJobId() });
					palletRows = palletRows
							+ database
									.delete("SendPalletCode",
											"EntityID =? OR EntityParentID =?", new String[] { 
													signature.getJobId(), signature.getJobId() });
				}
			}
			Log.d("Database Helper", "No. of rows deleted from SEND_ANOMALY_TABLE :" + rows
					+",from SEND_EXTRAINFO_TABLE:"+extrainfoRows
					+",from SEND_PALLETCODE_TABLE:"+palletRows);
		}
		Log.i("Database Helper", "deleteCompletedCheckOffInfo method ends");
	}	
	
	public int countIncompleteQueuePaths() {
		SharedPrefsWrapper shared = SharedPrefsWrapper.getInstance(context);
		// A missing preference falls back to the text "null", not SQL NULL, so it is bound as an
		// ordinary string.
		String activityId = shared.getString(
				"ActivityID", "null");

		String activityStartTime = shared.getString(
				"ActivityStartTime", "null");
		long count = DatabaseUtils
				.longForQuery(
						database,
						"SELECT COUNT(ActivityID) FROM SendQuestionPath AS SQP JOIN ActivityList AS AL ON SQP.ActivityID=AL.ID WHERE ActivityID =? AND ActivityStartDate =? AND State =? AND IsPlanning=?",
						new String[] {activityId,activityStartTime,String.valueOf(1),"false"});
		Log.d("Database Helper", "value of incomplete Que path from DB is "+count);
		return (int)count;
	}

	public List<Integer> getFreightDocumentStatuses(String quePathId,
			String jobid) {
		List<Integer> statusList = new ArrayList<Integer>();
		Log.d("Database Helper", "getFreightDocumentStatus() --start");
		// Statuses come newest first, ordered by the parsed DateTimeStamp. quePathId is matched
		// against FreightDocumentID.
		String query = "SELECT Status FROM FreightDocumentsStatus INNER JOIN FreightDocuments ON "
				+ "FreightDocumentsStatus.FreightDocumentID_PK=FreightDocuments.PrimaryKey"
				+ " WHERE FreightDocuments.FreightDocumentID =? AND PlaceOrJobID =?"
				+ " ORDER BY datetime(FreightDocumentsStatus.DateTimeStamp) DESC;";
		
		Log.d("Database Helper", "getFreightDocStatus : " + query);

		Cursor statusCursor = database.rawQuery( query, 
				new String[] { String.valueOf(quePathId), jobid });
		if (statusCursor != null && statusCursor.getCount() > 0) {
			while (statusCursor.moveToNext()) {
				statusList
						.add(Integer.valueOf(statusCursor.getInt(statusCursor
								.getColumnIndex("Status"))));
			}
		} else if (statusCursor == null) {
			// A null cursor gives an empty list; an empty cursor is closed below and also gives an
			// empty list.
			return statusList;
		}
		statusCursor.close();
		return statusList;
	}

	public int getFilledCheckOffStatus(String activityId) {
		int filledItems = 0;
		// The literal string "null" is treated the same as a missing id.
		if (activityId != null && !activityId.equals("null")) {
			Place myPlace = getPlace2(activityId);
			if (myPlace == null) {
				// With no stored Place, the result comes from the Send tables instead and stays 0
				// or 1.
				filledItems = getFilledCheckOffItemCount(activityId);
			} else {
				List<Product2> productList = myPlace.getPlaceProducts();
				if (productList != null && !productList.isEmpty()) {
					for (Product2 product : productList) {
						List<String> tags = product.getTags();
						// A single product with tags, a cancellation, or a manual or scanned
						// status is enough to report 1. The loop stops there, so the result is 0
						// or 1.
						if ((tags != null && !tags.isEmpty()) || product.getCancelled() 
								|| product.getScanStatus().toString().equals(ScanStatus.MANUAL_CHECK_OFF.toString()) 
								|| product.getScanStatus().toString().equals(ScanStatus.SCANNED.toString())) {
							filledItems = 1;
							break;
						}
					}
				}
			}
		}
		return filledItems;
	}
	
	public int deleteOldMessages(int messageType) {
		int rows = -1;
		switch (messageType) {
		case 1:
			// Removes messages that arrived 14 or more calendar days before today. For example, a
			// message that arrived on the 1st is removed from the 15th on. Type 1 is Inbox and
			// type 2 is Outbox; any other type deletes nothing and returns -1.
			rows = database.delete( "Inbox","date(ArrivalDate,\"+14 days\")<=date(current_date)",null);
			break;

		case 2:
			rows = database.delete("Outbox","date(ArrivalDate,\"+14 days\")<=date(current_date)",null);
			break;
		}
		Log.d("Database Helper", "Number of rows deleted = " + rows);
		return rows;
	}
	
	public void deleteTemplate(int templateId) {
		int rows = database.delete("Templates",
				"ID =?",
				new String[] { String.valueOf(templateId) });
		Log.d("Database Helper", "Template rows deleted =" + rows);
	}
	
	public int getTreatmentCode(int activityId) {
		// If no ActivityList row matches, the method returns 0.
		int treatmentCode = 0;
		Cursor cursor = database.rawQuery("SELECT TreatmentCode FROM ActivityList WHERE ID=?;",
				new String[] { String.valueOf(activityId) });
		if (cursor != null) {
			try {
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					treatmentCode = cursor.getInt(cursor.getColumnIndex("TreatmentCode"));
				}
			} finally {
				cursor.close();
			}
		}
		return treatmentCode;
	}
	
	public void deleteGalleryPictures(List<Measurement> indexes) {
		StringBuffer indexCondition = new StringBuffer();
		// One "?" is bound per measurement, so three items give "ID IN ( ?, ?, ? );".
		String[] indexArgs = new String[indexes.size()];
		for (int i = 0; i < indexes.size(); i++) {
			indexCondition.append("?");
			indexArgs[i] = String.valueOf(indexes.get(i).getIndex());
			if (i != indexes.size() - 1)
				indexCondition.append(", ");
		}
		int rows = database.delete("GalleryPictures","ID IN ( "
				+ indexCondition.toString() + " );", indexArgs);
		Log.d("Database Helper", "Image path updated :: " + rows);
	}
	
	
	public int getFilledCheckOffItemCount(String entityParentId) {

		int filledItems = 0;
		if (entityParentId != null && !entityParentId.equals("null")) {
			Map<ReportSection, Integer> fillCheckMap = new HashMap<ReportSection, Integer>();
			Cursor cursorPlace = database.rawQuery("SELECT * FROM SendAnomaly WHERE EntityType=? AND EntityParentID=?",
					new String[] { SendItemType.PRODUCT.toString(),entityParentId });
			if (cursorPlace != null && (cursorPlace.getCount() > 0)) {
				fillCheckMap.put(ReportSection.PROBLEMS, cursorPlace.getCount());
				cursorPlace.close();
			}else{
					if(cursorPlace !=null && !cursorPlace.isClosed()){
						cursorPlace.close();
					}
				    cursorPlace= database.rawQuery("SELECT * FROM SendExtraInfo WHERE EntityType=? AND EntityParentID=?",
					new String[] { SendItemType.PRODUCT.toString(),entityParentId });
					if (cursorPlace != null && (cursorPlace.getCount() > 0)) {
						cursorPlace.moveToFirst();
						fillCheckMap.put(ReportSection.EXTRAINFO, cursorPlace.getCount());
						cursorPlace.close();
						}else{
								if(cursorPlace !=null && !cursorPlace.isClosed()){
									cursorPlace.close();
								}
								 cursorPlace = database.rawQuery("SELECT * FROM SendPalletCode WHERE EntityType=? AND EntityParentID=?",
						                   new String[] { SendItemType.PRODUCT.toString(),entityParentId });
										if (cursorPlace != null && (cursorPlace.getCount() > 0)) {
											cursorPlace.moveToFirst();
											fillCheckMap.put(ReportSection.PALLETS, cursorPlace.getCount());
											cursorPlace.close();
									}else{
										if(cursorPlace !=null && !cursorPlace.isClosed()){
											cursorPlace.close();
										}
										Log.i("Database Helper","getFilledCheckOffItems method ends");
									}
							}
					}
			// The three lookups form an else-chain that stops at the first table with matching
			// product rows. The map therefore holds at most one entry, and the result is 0 or 1
			// rather than a per-section total.
			filledItems = fillCheckMap.size();
		}
		return filledItems;
	}
	
	public List<Place> getPlaces() {
		Cursor cursor = database.query("Place", new String[] {"Value" }, null, null, null, null, null);
		// When there are no rows this returns null, not an empty list. Rows that cannot be turned
		// into a Place are skipped.
		List<Place> placeList = null;
		if (cursor != null && (cursor.getCount() > 0)) {
			placeList = new ArrayList<Place>();
			while (cursor.moveToNext()) {
				Place place = getPlaceObject(cursor);
				if (place != null) {
					placeList.add(place);
				}
			}
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return placeList;
	}

	public ArrayList<VehicleConfig> getDriverSettings(int isLogin){

		// The newest rows come first, and the argument is the row limit. For example, 1 returns
		// only the latest settings row and 0 returns an empty list. In SQLite a negative LIMIT
		// means no limit.
		String query="SELECT * FROM DriverSettings ORDER BY rowid DESC LIMIT "+isLogin;
		Cursor cursor=database.rawQuery(query, null);
		if(cursor!=null){
			ArrayList<VehicleConfig> driverSettingsList   = new ArrayList<VehicleConfig>();
			while(cursor.moveToNext()){
				VehicleConfig settings= new VehicleConfig();
				settings.setPdaId(cursor.getString(cursor.getColumnIndex(DatabaseColumns.PDA_ID)));
				settings.setCompanyCode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.COMPANY_CODE)));
				settings.setNewMsgInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.NEW_MSG_INTERVAL)));
				settings.setFontSize(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.FONT_SIZE)));
				settings.setTheme(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.THEME)));
				settings.setMode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.MODE)));
				settings.setVehicleCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.VEHICLE_CODE)));
				driverSettingsList.add(settings);
			}
			cursor.close();
			return driverSettingsList;
		}
		// Null is returned only when the query yields no cursor.
		return null;
	}

	public List<FormField> getTrailerDetails() throws IOException{
		List<FormField> forms = new ArrayList<FormField>();
		String[] projection = new String[] { "Value" };
		Cursor cursor = database.query("TrailerList", projection, null, null, null, null, null);
		if( cursor!= null && cursor.getCount() > 0){
			int valueColumnIndex = cursor.getColumnIndex( "Value" );
			for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
				// Each Value blob holds a serialized FormField. A row with an unknown class or a
				// corrupt stream header is logged and skipped, and any other IOException
				// propagates to the caller.
				ByteArrayInputStream in = new ByteArrayInputStream(cursor.getBlob(valueColumnIndex));
				ObjectInputStream is;
				try {
					is = new ObjectInputStream(in);
					try {
						forms.add((FormField)is.readObject());
					} catch (ClassNotFoundException e) {
						Log.e("Database Helper", "ClassNotFoundException");
						Log.e("Database Helper", Log.getStackTraceString( e ) );
						LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper","getTrailerDetails()",(":"+e.getMessage()));
					}
				} catch (StreamCorruptedException e) {
					Log.e("Database Helper", "StreamCorruptedException");
					Log.e("Database Helper", Log.getStackTraceString( e ) );
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Database Helper","getTrailerDetails():",e.getMessage());
				}
			   
			}
			cursor.close();
		}
		if(cursor !=null && !cursor.isClosed()){
			cursor.close();
		}
		
		return forms;
	}
	
		
	public int deleteInvalidTrafficInfo(){
		Log.d("Database Helper", "deleteInvalidTrafficInfo method starts");
		String where=" value = ? ";
		// Only rows whose value is exactly this string are removed.
		String[] valueList ={("0|0|0|0|0|0")};
		int rows= database.delete("SendTrafficInfo", where, valueList);
		Log.d("Database Helper", "No. of rows deleted:"+rows);
		return rows;
	}
		
	public  List<Route> getSendTrafficInfos() {
		
		List<Route> trafficInfoList = new ArrayList<Route>();
		String[] projection = new String[] { "ID", "key", "value" };
		Cursor cursor = database.query("SendTrafficInfo", projection, null, null, null, null,null);
		if (cursor != null) {
			if(cursor.getCount() > 0) {
				while (cursor.moveToNext()) {
					Route routeInfo = new Route();
					// ID is read as text and parsed, so a non-numeric value throws
					// NumberFormatException.
					routeInfo.setIndex(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ID"))));
					routeInfo.setName(cursor.getString(cursor.getColumnIndex("key")));
					routeInfo.setCode(cursor.getString(cursor.getColumnIndex("value")));
					trafficInfoList.add(routeInfo);
				 }
				}
		}
		if(cursor !=null && !cursor.isClosed()){
            cursor.close();
        }
		
		return trafficInfoList;
	}
	
	
	/**
	 * Type 1 reads Inbox and type 2 reads Outbox; any other type leaves the cursor null and
	 * returns -1.
	 */
	public long getMaximumModificationId(int tableFor) {
		Cursor cursor = null;
		long modificationID = -1;
		switch (tableFor) {
		case 1:
			cursor = database.query("Inbox",
					new String[]{"MAX(ModificationID) AS MaximumModificationID"},null, null, null, null, null,null);
			break;
		case 2:
			cursor = database.query("Outbox",
					new String[]{"MAX(ModificationID) AS MaximumModificationID"},null, null, null, null, null,null);
			break;
		}
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				modificationID = cursor.getLong(cursor.getColumnIndex("MaximumModificationID"));
				Log.d("Database Helper", "Maximum modificaition ID  = "+ modificationID);
			}
			cursor.close();
		}
		// an empty table yields MAX() = NULL, read as 0
		if(modificationID == 0){
			// A real maximum of 0 is also mapped to -1, so callers see the same value for an empty
			// table and for one whose highest ModificationID is 0.
			modificationID = -1;
		}
		return modificationID;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.d("Database Helper", "New database getting created");
		// No tables are created here; this only records the upgrade-success flag as "true".
		SharedPrefsWrapper.getInstance( context ).putString( "IS_DATABASE_UPGRADE_SUCESSFUL", String.valueOf(true));
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		super.onOpen(db);
		
	}
	
	
	@Override
	public void onUpgrade(SQLiteDatabase dataBase, int oldVersion,
			int newVersion) {

		Log.i("Database Helper", "onUpgrade Starts");
		Log.d("Database Helper", "Old Ver=" + oldVersion);
		Log.d("Database Helper", "New Ver=" + newVersion);

		
		
		SharedPrefsWrapper prefs=SharedPrefsWrapper.getInstance(context);
		
		
		// Only upgrades run here; equal or lower versions skip every migration and only the start
		// and end are logged.
		if(newVersion>oldVersion){
			// Cases 10 onward pass this field to columnExists and cases 18 and 19 run SQL through
			// it, so it must be set before the switch.
			this.database=dataBase;
			
			// each case falls through so that all later migrations are applied as well
			switch(oldVersion+1){
			// Entry point is the first version above oldVersion, e.g. old 5 enters at case 6 and
			// falls through until the case matching newVersion breaks; an oldVersion+1 above 19
			// matches no case.
			case 2:
				Log.d("onUpgrade", "upgrading to case 2");
				// Case 2 is the only step wrapped in a transaction; any exception rolls back every
				// table change below and then leaves onUpgrade after the finally block.
				dataBase.beginTransaction();
				try{

					dataBase.execSQL("CREATE TABLE IF NOT EXISTS StartActionInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, ActionID TEXT, MileageAndTrailer INTEGER, FOREIGN KEY (MileageAndTrailer) REFERENCES MileageAndTrailerInfo (ID) ON DELETE CASCADE);");
					Log.d("onUpgrade", "StartActionInfo table created.");
					dataBase.execSQL("CREATE TABLE IF NOT EXISTS MileageAndTrailerInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, Mileage INTEGER, TrailerInfo TEXT, TrailerIdentifier TEXT, PlaceID TEXT);");
					Log.d("onUpgrade", "Mileage_and_trailerInfo table created.");

					List<JobRecord> userActions=getUserActions();
					String trailerId=prefs.getString("TrailerValueToSend", null);

					if (userActions != null) {
						for(JobRecord userAction:userActions){
							String mileage=userAction.getAddress();
							// A non-numeric value here throws NumberFormatException and rolls back
							// the whole step.
							long mileageAndTrailerInfoId = insertMileageAndTrailerInfo((mileage!=null)?Integer.valueOf(mileage):null,trailerId);						

							String mActionCode;
							if(userAction.getStatus()==ServiceCommand.startTrip || userAction.getStatus()==ServiceCommand.stopTrip){
								// Trip actions store a numeric trip key in their code, so it must
								// parse as a long before getTripId looks up the trip.
								mActionCode=getTripId(Long.parseLong(userAction.getCode()));
							}else{
								mActionCode=userAction.getCode();
							}
							long startActionId=insertStartActionInfo(mActionCode,mileageAndTrailerInfoId);

							// After this, the UserAction ActionID holds the new StartActionInfo
							// row ID; case 7 relies on that to find start-place rows.
							int rowsUpdated=updateUserActionId(userAction.getId(),String.valueOf(startActionId));
							if(rowsUpdated>0){
								Log.d("OnUpgrade", "Row updated in UserAction table with ID="+userAction.getId()+" Its actionID is set to "+startActionId);
							}
						}
					}
					else{
						Log.d("OnUpgrade", "selected user actions were null from UserAction Table");
					}


					// backup of inbox and outbox
					Log.d("onUpgrade", "Creating BAckups of Inbox and outbox table");
					// The old tables must be renamed first so the recreated tables below can take
					// the original names.
					dataBase.execSQL("ALTER TABLE Inbox RENAME TO temp_Inbox;");
					dataBase.execSQL("ALTER TABLE Outbox RENAME TO temp_Outbox;");

					// now truncate the Inbox and Outbox table
					Log.d("onUpgrade", "truncating Inbox and outbox table");
					createInboxTable();
					resetOutboxTable();


					// now inserting
					Log.d("onUpgrade", "Populating inbox table");
					// Only the listed columns are copied; any other column in the new tables gets
					// its default.
					dataBase.execSQL("INSERT INTO Inbox(InboxMessageID,Message,Readed,ArrivalDate,FirstName,LastName) SELECT InboxMessageID,Message,Readed,ArrivalDate,FirstName,LastName FROM temp_Inbox;");
					Log.d("onUpgrade", "Populating outbox table");
					dataBase.execSQL("INSERT INTO Outbox(OutbxMsgID,Message,Treated,ArrivalDate,FirstName,LastName) SELECT OutbxMsgID,Message,Treated,ArrivalDate,FirstName,LastName FROM temp_Outbox;");
					dataBase.execSQL("DROP TABLE temp_Inbox");
					dataBase.execSQL("DROP TABLE temp_Outbox");

					// Taking backup of UserActions table
					Log.d("onUpgrade", "Taking backup of userAction table");
					dataBase.execSQL("ALTER TABLE UserAction RENAME TO temp_UserAction;");
					// The rename above already removed UserAction, so this drop finds nothing.
					dataBase.execSQL("DROP TABLE IF EXISTS UserAction;");
					dataBase.execSQL("CREATE TABLE IF NOT EXISTS UserAction (ID INTEGER PRIMARY KEY AUTOINCREMENT, ActionType TEXT,ActionID TEXT,DateTimeStamp TEXT,Count INTEGER,Latitude REAL,Longitude REAL,MessageGroup INTEGER);");
					Log.d("onUpgrade", "Creating new userActionTAble with new schema");
					// ID is not copied, so every row gets a fresh AUTOINCREMENT ID in the rebuilt
					// table.
					dataBase.execSQL("INSERT INTO UserAction(ActionType,ActionID,DateTimeStamp,Count,Latitude,Longitude,MessageGroup) SELECT ActionType,ActionID,DateTimeStamp,Count,Latitude,Longitude,MessageGroup FROM temp_UserAction;"); 
					dataBase.execSQL("DROP TABLE IF EXISTS temp_UserAction;");

					// backup of planning table
					Log.d("onUpgrade", "Altering Planning table");
					dataBase.execSQL("ALTER TABLE Planning RENAME TO temp_Planning;");
					truncatePlanningTable();
					// Only Value survives the rebuild of Planning.
					dataBase.execSQL("INSERT INTO Planning(Value) SELECT Value FROM temp_Planning;");
					dataBase.execSQL("DROP TABLE IF EXISTS temp_Planning;");

					dataBase.setTransactionSuccessful();

					// Set only when the transaction was marked successful; the keys below are
					// cleared even after a rollback.
					prefs.putString("IS_DATABASE_UPGRADE_SUCESSFUL", String.valueOf(true));
				}finally{
					dataBase.endTransaction();
					Log.d("onUpgrade","setting modification key to null.");
					prefs.putString(IntentKeys.MODIFICATION_KEY_PRIMARY, null);
					prefs.putString(IntentKeys.MODIFICATION_KEY_SECONDARY ,null);
					prefs.putString(IntentKeys.MODIFICATION_KEY_TERTIARY ,null);
					prefs.putString("HAS_DATABASE_UPGRADED", String.valueOf(true));
				}
				if(newVersion==2){
					break;
				}
			case 3:
				Log.d("onUpgrade", "upgrading to case 3");

				try {
					Log.d("onUpgrade", "Getting Trip Details to check searalization error");
					// Reads the stored trips only to see whether they still deserialize; a failure
					// is logged and the upgrade goes on.
					getTripDetails(FilterMode.ALL);

				} catch (InvalidClassException e) {
					Log.e("Database Helper", "InvalidClassException");
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e.getMessage());
					prefs.putString("IS_EXCEPTION_CAUSED_FOR_PLANNING_V3", String.valueOf(false));
				} catch (IOException e) {
					Log.e("Database Helper", "IOException");
					Log.e("Database Helper", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e.getMessage());
				} 

				try {
					Log.d("onUpgrade", "Getting traler Details to check searalization error");
					getTrailerDetails();
				} catch (InvalidClassException e) {
					Log.e("Database Helper", "InvalidClassException");
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e.getMessage());
					prefs.putString("IS_EXCEPTION_CAUSED_FOR_TRAILERS_V3", String.valueOf(false));
				} catch (IOException e) {
					Log.e("Database Helper", "IOException");
					Log.e("Database Helper", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e.getMessage());
				} catch (SQLiteException e){
					Log.e("Database Helper", "SQLiteException");
					Log.e("Database Helper", Log.getStackTraceString(e));
					// A SQLiteException while reading trailers is taken to mean TrailerList is
					// missing, so it is created empty.
					dataBase.execSQL("CREATE TABLE IF NOT EXISTS TrailerList (TrailerID INTEGER PRIMARY KEY AUTOINCREMENT,Value BLOB);");
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e.getMessage());

				}
				if(newVersion==3){
					break;
				}
			case 4:
				// Rebuilds MileageAndTrailerInfo keeping ID, Mileage and TrailerInfo; ID is kept
				// so StartActionInfo rows still point at the same rows, while TrailerIdentifier
				// and PlaceID become NULL.
				Log.d("onUpgrade", "upgrading to case 4");
				//Backing up Mileage and TrailerInfo table
				dataBase.execSQL("ALTER TABLE MileageAndTrailerInfo RENAME TO temp_MileageAndTrailerInfo;");

				//Dropping the old MIleage and trailerInfo table
				dataBase.execSQL("DROP TABLE IF EXISTS MileageAndTrailerInfo");

				//Adding new columns for creating the new table
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS MileageAndTrailerInfo (ID INTEGER PRIMARY KEY AUTOINCREMENT, Mileage INTEGER, TrailerInfo TEXT, TrailerIdentifier TEXT, PlaceID TEXT);");

				//Inserting data from backup to the new table
				dataBase.execSQL("INSERT INTO MileageAndTrailerInfo(ID,Mileage,TrailerInfo) SELECT ID,Mileage,TrailerInfo FROM temp_MileageAndTrailerInfo;");

				//Dropping the backup table
				dataBase.execSQL("DROP TABLE IF EXISTS temp_MileageAndTrailerInfo;");
				if(newVersion==4){
					break;
				}
			case 5:
				Log.d("onUpgrade", "upgrading to case 5");
				Log.d("onUpgrade", "Creating table for storing buffered GPS coordinates.");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS GpsCoordinatesBufferTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, Latitude REAL, Longitude REAL, DateTimeStamp TEXT);");

				Log.d("OnUpgrade", "Creating Table for crashLogging");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS CrashLogTable (ID INTEGER PRIMARY KEY AUTOINCREMENT, Tag TEXT, Level TEXT, LogText TEXT(4000), DateTimeStamp TEXT );");

				Log.d("OnUpgrade", "Modifying Planning table");
				modifyProductBeanToV52();

				Log.d("OnUpgrade", "Creating place comment table");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendPlaceComment (ID INTEGER PRIMARY KEY AUTOINCREMENT, PlaceID VARCHAR, PlaceComment VARCHAR);");
				if(newVersion==5){
					break;
				}
			case 6:
				Log.d("onUpgrade", "upgrading to case 6");
				Log.d("onUpgrade", "modifyPathBeanOfProductsToString..");
				modifyPathBeanOfProductsToString2();
				if(newVersion==6){
					break;
				}
			case 7:
				Log.d("onUpgrade", "upgrading to case 7");
				Log.d("onUpgrade", "Migrating trips and places to new schema");
				// Trips must be read before the planning table is truncated; if reading fails the
				// list stays null and the table is still emptied, so no trips are written back.
				List<TripItem> listTrips=null;
				try {
					listTrips=getTripDetails(FilterMode.ALL);
				} catch (InvalidClassException e1) {
					Log.e("Database Helper", Log.getStackTraceString(e1));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e1.getMessage());
				} catch (IOException e1) {
					Log.e("Database Helper", Log.getStackTraceString(e1));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade(SQLiteDatabase dataBase, int oldVersion, int newVersion", e1.getMessage());
				}
				// first truncate table
				truncatePlanningTable();
				// now re-intialize
				dataBase.execSQL(DatabaseColumns.TABLE_CREATE_PLANNING);
				if(listTrips!=null && !listTrips.isEmpty()){
					for(TripItem trip:listTrips){
						insertRowIntoTripTable(trip);
					}
				}else{
					Log.d("Database Helper","List of trips received from the database is either NULL/empty"); 
				}


				// update rows of UserAction table according to new structure
				Cursor userActionRecords=dataBase.rawQuery("SELECT ID,ActionID,ActionType FROM UserAction "+
						"WHERE ActionType IN('"+ServiceCommand.startPlace+"','"+ServiceCommand.stopPlace+"','"+ServiceCommand.createProduct+"')", null);

				if(userActionRecords!=null){
					if(userActionRecords.getCount()>0){
						ContentValues cv=new ContentValues();
						while(userActionRecords.moveToNext()){
							// One ContentValues is reused for every row, so it is cleared first.
							cv.clear();
							String actionId=userActionRecords.getString(userActionRecords.getColumnIndex("ActionID"));
							String actionType=userActionRecords.getString(userActionRecords.getColumnIndex("ActionType"));
							if(actionType.equalsIgnoreCase(ServiceCommand.startPlace.toString())){
								// For start-place actions, ActionID holds a StartActionInfo row ID
								// set in case 2, and the subquery reduces to that same ID when a
								// matching MileageAndTrailerInfo row exists.
								Cursor startplaceRecord=dataBase.rawQuery("SELECT ActionID FROM StartActionInfo WHERE ID=(SELECT ID FROM MileageAndTrailerInfo WHERE ID="+actionId+")", null);
								if(startplaceRecord!=null){

									if(startplaceRecord.getCount()>0){
										startplaceRecord.moveToFirst();
										String sourceStr=startplaceRecord.getString(startplaceRecord.getColumnIndex("ActionID"));
										// Pattern.quote is needed because "|" is a regex operator.
										// "A||~||B" splits into ["A", "B"] and "B" is kept; a
										// value without the separator throws
										// ArrayIndexOutOfBoundsException.
										String[] splitted_string = sourceStr.split(Pattern.quote("||~||"));
										String actionCode=splitted_string[1];

										ContentValues contentValues=new ContentValues();
										contentValues.put("ActionID", actionCode);
										int rowsUpdated=dataBase.update("StartActionInfo", contentValues, "ID=?", new String[]{actionId});
										Log.d("Database Helper", "Number of rows updated in StartActionInfo table ="+rowsUpdated);
									}
									else{
										Log.d("Database Helper","no rows found in StartActionInfo table qualifying the criteria which needs to be updated as per new database schema ");
									}
									startplaceRecord.close();
								}
							}	
							else{
								String sourceStr=actionId;
								String[] splitted_string = sourceStr.split(Pattern.quote("||~||"));
								String actionCode=splitted_string[1];
								cv.put("ActionID", actionCode);
								int rowsUpdated=dataBase.update("UserAction", cv, "ID=?", 
										new String[]{userActionRecords.getString(userActionRecords.getColumnIndex("ID"))});
								Log.d("Database Helper", "Number of rows updated in UserAction table ="+rowsUpdated);
							}

						}
					}
					else{
						Log.d("Database Helper","no rows found in UserAction table qualifying the criteria which needs to be updated as per new database schema ");
					}
					//dealloc.
					userActionRecords.close();
				}


				modifyAnomalyTable(dataBase);
				modifyPalletInfoTable(dataBase);
				modifyExtraInfoTable(dataBase);
				modifySendPalletInfoTable(dataBase);
				modifySendAnomalyTable(dataBase);
				modifySendExtraInfoTable(dataBase);
				if(newVersion==7){
					break;
				}
			case 8:
				modifyPlaceTable2(dataBase);
				if(newVersion == 8){
					break;
				}
			case 9:
				addPlaceIDToMileageTable(dataBase);
				modifyActivityTable(dataBase);
				createQuestionPathTable(dataBase);
				if(newVersion == 9){
					break;
				}
			case 10:
				Log.d("OnUpgrade", "Executing for case 10");
				Log.i("OnUpgrade", "added SendFlag column to SendQuestionPath table");
				// PlaceID is added only together with SendFlag; if SendFlag already exists,
				// PlaceID is not checked. PlaceID is declared without a type, which SQLite allows.
				if(!columnExists("SendFlag","SendQuestionPath",this.database))
				{
					dataBase.execSQL("ALTER TABLE SendQuestionPath ADD COLUMN SendFlag VARCHAR DEFAULT 'true'");
					dataBase.execSQL("ALTER TABLE SendQuestionPath ADD COLUMN PlaceID");
				}
				insertMoreLanguages();
				if(newVersion == 10){
					break;
				}
			case 11:
				Log.d("OnUpgrade", "Executing for case 11");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS FileContentCodes (ID INTEGER PRIMARY KEY AUTOINCREMENT, Code VARCHAR, Description VARCHAR);");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS Templates (ID INTEGER PRIMARY KEY AUTOINCREMENT, TemplateMessage VARCHAR, DriverCode VARCHAR, FromServer VARCHAR DEFAULT 'false');");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS GalleryPictures (ID INTEGER PRIMARY KEY AUTOINCREMENT, PictureName VARCHAR, "+ 
						" PicturePath VARCHAR, CreateDate VARCHAR, Status VARCHAR DEFAULT 'NEW', Latitude REAL , Longitude REAL);");				
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendGalleryPictures (ID INTEGER PRIMARY KEY AUTOINCREMENT, PictureIDs VARCHAR,"+
						" ContentCode VARCHAR, Comment VARCHAR, Latitude REAL , Longitude REAL);");
				if(newVersion == 11){
					break;
				}
			case 12:
				Log.d("OnUpgrade", "Executing for case 12");				
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS NewPlanningItem (ItemID VARCHAR);");
				// Case 14 repeats this guarded check, so upgrades entering at either case end with
				// a single Status column.
				if(!columnExists("Status","Place",this.database)){
					dataBase.execSQL("ALTER TABLE Place ADD COLUMN Status INTEGER");
				}
				updateSignatureStatuses();
				if(newVersion == 12){
					break;
				}
			case 13:
				Log.d("OnUpgrade", "Executing for case 13");
				Log.i("OnUpgrade", "added FromServer column to Templates table");
				if(!columnExists("FromServer","Templates",this.database))
				{
					dataBase.execSQL("ALTER TABLE Templates ADD COLUMN FromServer VARCHAR DEFAULT 'false'");
				}
				if(newVersion == 13){
					break;
				}
			case 14:
				try {
					Log.d("OnUpgrade", "Executing for case 14");
					Log.i("OnUpgrade", "added Status column to Planning Table and Place Table");
					if(!columnExists("Status","Planning",this.database))
					{
						dataBase.execSQL("ALTER TABLE Planning ADD COLUMN Status VARCHAR");
					}
					if(!columnExists("Status","Place",this.database)){

						dataBase.execSQL("ALTER TABLE Place ADD COLUMN Status INTEGER");
					}
					// listTrips is declared in case 7 but is in scope for the whole switch; it is
					// assigned here before use, so upgrades that enter at case 14 also work.
					listTrips=getTripDetails(FilterMode.ALL);	
					if(listTrips!=null && !listTrips.isEmpty()){
						updateTripStatuses(dataBase,listTrips);
					}
					List<Place> places=getPlaces();
					if(places!=null && !places.isEmpty()){
						updatePlaceStatuses(dataBase,places);
					}

				} catch (InvalidClassException e1) {
					Log.e("Database Helper", Log.getStackTraceString(e1));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade():", e1.getMessage());
				} catch (IOException e1) {
					Log.e("Database Helper", Log.getStackTraceString(e1));
					LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG,
					        "onUpgrade():", e1.getMessage());
				}
				if(newVersion == 14){
					break;
				}
			case 15:
				Log.d("OnUpgrade", "Executing for case 15");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS SendTrafficInfo(ID INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR, value VARCHAR);");
				Log.i("OnUpgrade", "added SendTrafficInfo table");

				// getExternalFilesDir returns null when shared storage is unavailable, which would
				// throw here and stop the upgrade.
				String root = TXSmartApp.getContext().getExternalFilesDir(null).toString()+File.separator;
				String oldDownloadsPath = root + "Downloads_Tx-Smart" + File.separator;
				String newDownloadsPath = root + "TXSmart" + File.separator + "Downloads_Tx-Smart" + File.separator;
				// Target folders are created before the move, including the TXSmart parent.
				new File(newDownloadsPath).mkdirs();
				moveFolder2(oldDownloadsPath, newDownloadsPath);

				String oldPhotosPath = root + "Photos_Tx-Smart" + File.separator;
				String newPhotosPath = root + "TXSmart" + File.separator + "Photos_Tx-Smart" + File.separator;
				new File(newPhotosPath).mkdirs();
				moveFolder2(oldPhotosPath, newPhotosPath);

				updateGalleryPathInDb(dataBase);

				String newSignPath = root + "Signature_TXSmart" + File.separator;
				File dirPath = new File(newSignPath);

				// The signature folder is removed only when it exists and is empty; a folder with
				// files is left in place.
				if(dirPath.exists() && dirPath.isDirectory() && dirPath.list().length == 0){
					dirPath.delete();	
					Log.d("Database Helper", dirPath.getAbsolutePath().toString()+" is deleted.");
				}
				if(newVersion == 15){
					break;
				}
			case 16:
				Log.d("OnUpgrade", "Executing for case 16");
				dataBase.execSQL("CREATE TABLE IF NOT EXISTS ProductsNotDeliver(TripID VARCHAR, PlaceID VARCHAR, ProductDisplay VARCHAR, ProductID VARCHAR, Temperature VARCHAR, Status VARCHAR );");
				Object[] objArray2=checkBusyTripAndReturnPlaces2(dataBase);
				// Slot 0 holds the place list and slot 1 the trip ID used for finished places.
				List<Place> places = (ArrayList<Place>)objArray2[0];

				if(places!=null && !places.isEmpty()){					
					for(Place p:places){
						// Every place has its products cleared, but only finished places are
						// copied into ProductsNotDeliver.
						clearPlaceProducts(p);
						if(p.getStatusType()==TaskStatus.FINISHED){
							syncProductsNotDeliver(p, (String)objArray2[1]);
							Log.d("Database", "TripId received:"+(String)objArray2[1]);
						}
					}
				}
				else{
					Log.d("Database Helper", "No List found to manupulate..!!");
				}

				List<Place> notExecutedPlaces=getNotExecutedPlaces(dataBase);
				if(notExecutedPlaces!=null && !notExecutedPlaces.isEmpty()){
					for(Place p:notExecutedPlaces){
						clearPlaceProducts(p);
					}
				}

				if(newVersion == 16){
					break;
				}
			case 17:
				Log.d("OnUpgrade", "Executing for case 17");
				// This ALTER has no columnExists guard and fails if ParentId already exists; case
				// 19 removes the column again.
				dataBase.execSQL("ALTER TABLE ActivityList ADD COLUMN ParentId INTEGER");
				if(newVersion == 17){
					break;
				}
			case 18:
				Log.d("OnUpgrade", "Executing for case 18");
				Log.i("OnUpgrade", "added Latitude and Longitude column to GALLERY_PICTURES_TABLE,SEND_GALLERY_PICTURES_TABLE");
				// This uses the field rather than the parameter; both refer to the same database
				// because of the assignment before the switch.
				if(!columnExists("Latitude", "GalleryPictures", database))
				{
					database.execSQL("ALTER TABLE GalleryPictures ADD COLUMN Latitude REAL");
				}
				if(!columnExists("Longitude", "GalleryPictures", database))
				{
					database.execSQL("ALTER TABLE GalleryPictures ADD COLUMN Longitude REAL");
				}
				if(!columnExists("Latitude", "SendGalleryPictures", database))
				{
					database.execSQL("ALTER TABLE SendGalleryPictures ADD COLUMN Latitude REAL");
				}
				if(!columnExists("Longitude", "SendGalleryPictures", database))
				{
					database.execSQL("ALTER TABLE SendGalleryPictures ADD COLUMN Longitude REAL");
				}
				database.execSQL("CREATE TABLE IF NOT EXISTS FreightDocuments (PrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT, FreightDocumentID VARCHAR, PlaceOrJobID VARCHAR, UNIQUE(FreightDocumentID, PlaceOrJobID));");
				database.execSQL("CREATE TABLE IF NOT EXISTS FreightDocumentsStatus (PrimaryKey INTEGER PRIMARY KEY AUTOINCREMENT, Status\tINTEGER, FreightDocumentID_PK INTEGER, DateTimeStamp TIMESTAMP, FOREIGN KEY (FreightDocumentID_PK) REFERENCES FreightDocuments (PrimaryKey));");
				if(newVersion == 18){
					break;
				}
			case 19: 
				Log.d("OnUpgrade", "Executing for case 19");
				database.execSQL("CREATE TABLE IF NOT EXISTS RelatedActivityList (RelatedActivityID INTEGER ,Name VARCHAR, ParentId INTEGER);");
				// removal of parent Id column from activity list table
				//activityList table backup
				Log.d("onUpgrade", "Creating BAckups of ActivityList table");
				// SQLite cannot drop a column in place here, so the table is renamed, recreated
				// without ParentId and refilled.
				dataBase.execSQL("ALTER TABLE ActivityList RENAME TO temp_ActivityList;");
				//dropping old activity list table
				Log.d("onUpgrade", " Drop ActivityList table");    
				// The rename above already removed ActivityList, so this drop finds nothing.
				database.execSQL("DROP TABLE IF EXISTS ActivityList");
				// recreate new activity list table with removal of parent id column
				Log.d("onUpgrade", "Recreat ActivityList table with removal of parent id column");
				database.execSQL("CREATE TABLE IF NOT EXISTS ActivityList (ID INTEGER PRIMARY KEY,Name VARCHAR, IsPlanning VARCHAR, TreatmentCode INTEGER, PathInfo BLOB);");

				Log.d("onUpgrade", "Insert data from temporary activity list table to newly created activity list table");
				// ParentId values are not copied anywhere, and RelatedActivityList starts empty.
				dataBase.execSQL("INSERT INTO ActivityList(ID,Name,IsPlanning,TreatmentCode,PathInfo) SELECT ID,Name,IsPlanning,TreatmentCode,PathInfo FROM temp_ActivityList;");

				dataBase.execSQL("DROP TABLE temp_ActivityList");
			}
		}

		Log.i("Database Helper", "onUpgrade Ends");
	}

	// *******Code to delete Picture PATH From GALLERY_TABLE END********

	/**
	 * Returns null when no row matches. The key holds PlaceID and the value holds PlaceComment
	 * from the first matching row.
	 */
	public KeyValuePair getPlaceCommentInfo(final String placeId) {
		Log.i("DatabaseHelper", "Inside getSendPlaceCommentInfo comments");
		final String query = "ID =?";
		final Cursor pathCursor = database.query("SendPlaceComment",
				new String[] { "PlaceComment", "PlaceID" }, query, new String[] { placeId }, null,
				null, null);
		KeyValuePair pair = null;
		if (pathCursor != null) {
			if (pathCursor.getCount() > 0) {
				pair = new KeyValuePair();
				pathCursor.moveToFirst();
				int commentIndex = pathCursor.getColumnIndex("PlaceComment");
				pair.setValue(pathCursor.getString(commentIndex));

				int placeIDIndex = pathCursor.getColumnIndex("PlaceID");
				pair.setKey(pathCursor.getString(placeIDIndex));
			}
			pathCursor.close();
		}
		Log.i("DatabaseHelper", "returning from sendPlaceCommetnInfo");
		return pair;
	}

	// *********Truncate Planning Table Start*********

	public void truncatePlanningTable() {
		Log.d("Database Helper", "truncatePlanningTable method get called");

		// Dropping and recreating removes all rows and also resets the table to the schema in the
		// creator statement.
		database.execSQL("DROP TABLE IF EXISTS Planning");
		database.execSQL(DatabaseColumns.TABLE_CREATE_PLANNING);
	}

	// *********Truncate Planning Table End*********

	// *********Code for check anomaly count for the given ID*********

	public long getAnomalyCount(final String InOutentityId) {
		// COUNT returns one row even when nothing matches, so a missing EntityID yields 0.
		final Cursor qurey = database
				.rawQuery("SELECT COUNT (*) FROM SendAnomaly WHERE EntityID=?", new String[] { InOutentityId });
		long count = 0;
		if (qurey != null) {
			if (qurey.getCount() > 0) {
				qurey.moveToFirst();
				count = qurey.getInt(0);
			}
			qurey.close();
		}
		return count;
	}

	public void truncatePlaceTable2() {
		Log.d("Database Helper", "truncatePlaceTable()--start");
		database.execSQL("DROP TABLE IF EXISTS Place");
		database.execSQL(DatabaseColumns.TABLE_CREATE_PLACE);
		Log.d("Database Helper", "truncatePlaceTable()--end");
	}

	public List<Product> getPathInfoList2(final String activityID) {
		final String WHERE_CLAUSE = "ID =?";
		final Cursor cursor = database.query("ActivityList", new String[] { "PathInfo" }, WHERE_CLAUSE,
				new String[] { activityID }, null, null, null);
		List<Product> pathInfo = null;
		// Both operands are evaluated; the row count is read even before the null check
		if (cursor != null & cursor.getCount() > 0) {
			cursor.moveToFirst();
			final int pathInfoIndex = cursor.getColumnIndex("PathInfo");
			final byte[] pathInfoArray = cursor.getBlob(pathInfoIndex);

			if (pathInfoArray == null) {
				cursor.close();
				return null;
			}

			final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(pathInfoArray);
			try {
				final ObjectInputStream inputStream = new ObjectInputStream(byteInputStream);
				try {
					// The cast is unchecked, so element types are not verified here. On any
					// deserialization failure the error is logged and null is returned, not an
					// empty list.
					pathInfo = (ArrayList<Product>) inputStream.readObject();
				} catch (final ClassNotFoundException e) {
					Log.e("Database Helper", "ClassNotFoundException");
					Log.e("Database Helper", Log.getStackTraceString(e));
					LogUtility.writeLogToFile(
							LogUtility.LogType.EXCEPTION,
							"Database Helper",
							"getPathInfoList(String activityID)",
							e.getMessage());
				}
			} catch (final StreamCorruptedException e) {
				Log.e("Database Helper", "StreamCorruptedException");
				Log.e("Database Helper", Log.getStackTraceString(e));
				LogUtility.writeLogToFile(
						LogUtility.LogType.EXCEPTION,
						"Database Helper",
						"getPathInfoList(String activityID)",
						e.getMessage());
			} catch (final IOException e) {
				Log.e("Database Helper", "IOException");
				Log.e("Database Helper", Log.getStackTraceString(e));
				LogUtility.writeLogToFile(
						LogUtility.LogType.EXCEPTION,
						"Database Helper",
						"getPathInfoList(String activityID)",
						e.getMessage());
			}
		}
		// Closes the cursor on every path that did not already return early, including after a
		// failed deserialization.
		if (cursor != null && !cursor.isClosed())
			cursor.close();
		return pathInfo;
	}

	public void resetTrailerTable() {
		database.execSQL("DROP TABLE IF EXISTS TrailerList");
		// Because the table is dropped, its AUTOINCREMENT counter is discarded too, so new
		// TrailerID values start over.
		database.execSQL("CREATE TABLE IF NOT EXISTS TrailerList (TrailerID INTEGER PRIMARY KEY AUTOINCREMENT,Value BLOB);");
	}

	// *********Get Activity Count Start*********

	public int getActivityCount() {
		// The long count is narrowed to int, which truncates any value above Integer.MAX_VALUE.
		final long count = DatabaseUtils.queryNumEntries(database, "ActivityList");
		return (int) count;
	}

	public boolean isQuestionPathPresent2(final String activityID) {
			final String whereClause = "ID =?";
			final Cursor cursor = database.query("ActivityList",
					new String[]{"PathInfo"},
					whereClause, new String[]{activityID}, null, null, null);

			if (cursor != null) {
				List<?> pathList = null;
				if (cursor.getCount() > 0) {
					cursor.moveToFirst();
					final int columnIndex = cursor.getColumnIndex("PathInfo");

					// A missing column (index -1) or a null blob is treated as "no path", never as
					// an error.
					if (columnIndex != -1 && cursor.getBlob(columnIndex) != null) {
						final ByteArrayInputStream byteInputStream = new ByteArrayInputStream(
								cursor.getBlob(columnIndex));
						ObjectInputStream inputStream;
						try {
							try {
								inputStream = new ObjectInputStream(byteInputStream);
								try {
									pathList = (ArrayList<?>) inputStream
											.readObject();
								} catch (final ClassNotFoundException e) {
									Log.e("Database Helper", "ClassNotFoundException");
									Log.e("Database Helper", Log.getStackTraceString(e));
									LogUtility.writeLogToFile(
											LogUtility.LogType.EXCEPTION,
											"Database Helper",
											"isQuestionPathPresent(String activityID)",
											e.getMessage());
								}
							} catch (final StreamCorruptedException e) {
								Log.e("Database Helper", "StreamCorruptedException");
								Log.e("Database Helper", Log.getStackTraceString(e));
								LogUtility.writeLogToFile(
										LogUtility.LogType.EXCEPTION,
										"Database Helper",
										"isQuestionPathPresent(String activityID)",
										e.getMessage());
							} catch (final IOException e) {
								Log.e("Database Helper", "IOException");
								Log.e("Database Helper", Log.getStackTraceString(e));
								LogUtility.writeLogToFile(
										LogUtility.LogType.EXCEPTION,
										"Database Helper",
										"isQuestionPathPresent(String activityID)",
										e.getMessage());
							}
						} catch (final Throwable e) {
							cursor.close();
							throw e;
						}
					}
				}
				cursor.close();
				// True only when the blob deserialized to a list with at least one element. A
				// missing row, null blob or failed read all give false.
				return pathList != null && !pathList.isEmpty();
			}
		if (cursor != null && !cursor.isClosed())
			cursor.close();

		return false;
	}

	// *********Get Trailer Count Start*********

	public int getTrailerCount() {
		final long count = DatabaseUtils.queryNumEntries(database, "TrailerList");
		return (int) count;
	}

	public void truncateSendPalletData() {
		Log.i("Database Helper", "truncateSendPalletData method starts");
		database.execSQL("DROP TABLE IF EXISTS SendPalletCode");
		database.execSQL("CREATE TABLE IF NOT EXISTS SendPalletCode (ID INTEGER, EntityID VARCHAR, Loaded VARCHAR, Unloaded VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES PalletCodes (PalletID));");
		Log.i("Database Helper", "truncateSendPalletData method ends");
	}

	public int deleteFreightAndQuestionPaths(final String entityID) {
		// Status rows are removed before their documents because this subquery joins on
		// FreightDocuments; removing the documents first would leave it matching nothing.
		String deleteFreightStatus = "DELETE FROM "
				+ "FreightDocumentsStatus"
				+ " "
				+ "WHERE "
				+ "FreightDocumentID_PK"
				+ " IN ("
				+ "SELECT FreightDocuments.PrimaryKey FROM FreightDocuments INNER JOIN FreightDocumentsStatus ON FreightDocuments.PrimaryKey = FreightDocumentsStatus.FreightDocumentID_PK "
				+ "WHERE " + "PlaceOrJobID" + " = ?" + ")";
		database.execSQL(deleteFreightStatus, new Object[] { entityID });

		String deleteFreightDocument = "DELETE FROM "
				+ "FreightDocuments" + " " + "WHERE "
				+ "PlaceOrJobID" + " = ?";
		database.execSQL(deleteFreightDocument, new Object[] { entityID });
		Log.d("DatabaseHelper", "Freight documents status rows deleted :");
		final String WHERE_CLAUSE = "PlaceID = ?";
		// Only the SendQuestionPath deletions are counted in the return value; the freight rows
		// removed above are not.
		long i = database.delete("SendQuestionPath", WHERE_CLAUSE,
				new String[] { entityID });
		Log.d("DatabaseHelper", "Question Path rows deleted :" + i);
		return (int) i;
	}

	public void truncateSendExtraInfoData() {
		Log.i("Database Helper", "truncateSendExtraInfoData method starts");
		database.execSQL("DROP TABLE IF EXISTS SendExtraInfo");
		database.execSQL("CREATE TABLE IF NOT EXISTS SendExtraInfo (ID  INTEGER, EntityID VARCHAR, Message VARCHAR, EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES ExtraInfoCodes (ExtraInfoID));");
		Log.i("Database Helper", "truncateSendExtraInfoData method ends");
	}

	public void truncateSendAnomalyData() {
		Log.i("Database Helper", "truncateSendAnomalyData method starts");
		database.execSQL("DROP TABLE IF EXISTS SendAnomaly");
		database.execSQL("CREATE TABLE IF NOT EXISTS SendAnomaly (ID INTEGER, EntityID VARCHAR, Count VARCHAR,EntityType VARCHAR, EntityParentID VARCHAR, FOREIGN KEY (ID) REFERENCES AnomalyCodes (AnomalyID));");
		Log.i("Database Helper", "truncateSendAnomalyData method ends");
	}

	public void deletePicture(final String imagePath) {
		// Removes every row with this exact path; the count is only logged.
		final int i = database.delete("GalleryPictures",
				"PicturePath =?", new String[] { imagePath });

		Log.d("Database Helper", "Image path deleted :: " + i);
	}

	// *********Code for getting values From SEND_GALLERY_PICTURES_TABLE
	// START********
	public Coordinates getSendGalleryPicture(final String entityId) {
		final String WHERE_CLAUSE = "ID = ?";
		final Cursor cursor = database.query("SendGalleryPictures",
				new String[] { "PictureIDs", "ContentCode", "Comment",
						"Latitude", "Longitude" }, WHERE_CLAUSE,
				new String[] { entityId }, null, null, null, null);
		Coordinates coordinates = null;
		if (cursor != null) {
			if (cursor.getCount() > 0) {
				// Every matching row overwrites the previous object, so when several rows share
				// the ID only the last row's values are returned.
				while (cursor.moveToNext()) {
					coordinates = new Coordinates();
					int pictureIdIndex = cursor.getColumnIndex("PictureIDs");
					coordinates.setLabel(cursor.getString(pictureIdIndex));

					int contentCodeIndex = cursor.getColumnIndex("ContentCode");
					coordinates.setAddress(cursor.getString(contentCodeIndex));

					int commentIndex = cursor.getColumnIndex("Comment");
					coordinates.setZone(cursor.getString(commentIndex));

					int latitudeIndex = cursor.getColumnIndex("Latitude");
					coordinates.setLatitude(cursor.getDouble(latitudeIndex));

					int longitudeIndex = cursor.getColumnIndex("Longitude");
					coordinates.setLongitude(cursor.getDouble(longitudeIndex));
				}
			}
			cursor.close();
		}
		return coordinates;
	}

	// *********Code for getting values From SEND_GALLERY_PICTURES_TABLE
	// END********

	public void truncateSendQuestionPathTable() {
		Log.i("Database Helper", "truncateSendQuestionPathTable method starts");
		// Unlike the other truncate methods, this deletes rows but keeps the existing table and
		// its schema.
		database.delete("SendQuestionPath", null, null);
		Log.i("Database Helper", "truncateSendQuestionPathTable method ends");
	}

	public void truncateExtraInfoTable() {
		Log.i("Database Helper", "truncateExtraInfoTable method starts");
		database.execSQL("DROP TABLE IF EXISTS ExtraInfoCodes");
		database.execSQL("CREATE TABLE IF NOT EXISTS ExtraInfoCodes (ExtraInfoID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
		Log.i("Database Helper", "truncateExtraInfoTable method ends");
	}

	// ******Code to start Delete Send_GalleryPicture Table *******

	public void deleteSendGalleryPicture(final String id) {
		// Removes every row whose ID matches; the count is only logged.
		final int i = database.delete("SendGalleryPictures",
				"ID =?", new String[] { id });
		Log.d("Database Helper", "Deleted from SEND_GALLERY_PICTURES TABLE ID:"
				+ id + " Deleted Rows:" + i);
	}

	// ******Code to End Delete Send_GalleryPicture Table *******

	// ******Code to truncate Pallet Table *******

	public void truncatePalletTable() {
		Log.i("Database Helper", "truncatePalletTable method starts");
		database.execSQL("DROP TABLE IF EXISTS PalletCodes");
		database.execSQL("CREATE TABLE IF NOT EXISTS PalletCodes (PalletID INTEGER PRIMARY KEY, Code VARCHAR, Description VARCHAR, EntityType VARCHAR);");
		Log.i("Database Helper", "truncatePalletTable method ends");
	}

	// ******Code to truncate Pallet Table *******

	// *******Code to delete Picture PATH From GALLERY_TABLE START********
	public void deletePicturePath(final String imagePath) {
		// Removes every row with this exact path; the count is only logged.
		final int i = database.delete("GalleryPictures",
				"PicturePath =?", new String[] { imagePath });

		Log.d("Database Helper", "Path deleted from SEND_GALLERY_PICTURES TABLE"
				+ " Path:" + imagePath + " Deleted Rows:" + i);
	}
}
