package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.Log;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.custom.OrderComparator;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.model.Manifest;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.PlaceCheckOff;
import com.galdavik.model.Product2;
import com.galdavik.model.Record;
import com.galdavik.model.TaskStatus;
import com.galdavik.model.Trip;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Upgrade helpers take the database as a parameter. The other methods use the database field,
 * which must be open before they run.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

    /** Log Tag Constant */
    private static final String TAG;
    /** Field for singleton instance of DatabaseHelper */
    private static DatabaseHelper instance = null;
    /** Field holding context of the application */
    private Context context;
    /** SQLite Database object */
    private SQLiteDatabase database = null;
    /** Further SQLite Database object */
    private SQLiteDatabase cachedDatabase = null;
    /** ConnectivityManager for network connection information */
	private ConnectivityManager connectivityManager;
	private String databaseName;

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
				List<TaskStatus> palletCodeInfoList = new ArrayList<TaskStatus>();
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
								palletCodeInfoList = new ArrayList<TaskStatus>();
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
						TaskStatus palletInfo= new TaskStatus();
					try 
					{
						palletInfo.setCode(cursor.getString(cursor.getColumnIndex(palletCode_key)));
						palletInfo.setItemState(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Loaded"))));
						palletInfo.setTripState(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Unloaded"))));
						palletInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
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
    private void addProductCheckOffItems(PlaceCheckOff checkOff)
    {
        String placeId = checkOff.getPlaceId();
        // Runs only when the place's job list is null; an empty list does not qualify.
        if(getPlace2(placeId).getJobs() == null)
        {
            List<Order> checkOffItems = checkOff.getCheckOffItems();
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
                    checkOffItem.setOrderId(product.getOrderId());
                    // A product already in the list is not added again, so its existing check off
                    // entry is kept.
                    if(!checkOffItems.contains(checkOffItem))
                    {
                        checkOffItem.setOrderId(product.getOrderId());
                        updateProductCheckOffStatus(checkOffItem, placeId);
                        checkOffItems.add(checkOffItem);
                    }
                }
                // With no products, the check off is left untouched, even when its list was null.
                checkOff.setCheckOffItems(checkOffItems);
            }
        }
    }

    /**
     * Counts and sorts the items of the trip and inserts it into the planning table,
     * together with its places
     * @param trip
     */
    private void insertRowIntoTripTable(Trip trip)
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
                    List<Job> jobs = place.getJobs();
                    int placeItemCount;
                    if(jobs != null && !jobs.isEmpty())
                    {
                        int productCount = 0;
                        for(Job job : jobs)
                        {
                            if(job.getProducts() != null && !job.getProducts().isEmpty())
                            {
                                // Sorting and counting happen before serialization, so the blob
                                // stored in Value keeps the sorted order and the counts.
                                sortItems(job.getProducts());
                                job.setItemCount(job.getProducts().size());
                                productCount += job.getProducts().size();
                            }
                        }
                        sortCheckOffItems(jobs);
                        // Jobs take precedence. When a place has jobs, its own product list is not
                        // counted, and each job counts once besides its products, even a job with
                        // none.
                        placeItemCount = jobs.size() + productCount;
                    }
                    else if(place.getProducts() != null && !place.getProducts().isEmpty())
                    {
                        sortItems(place.getProducts());
                        placeItemCount = place.getProducts().size();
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
                trip.setItemCount(tripItemCount + places.size());
            }
            if(trip.getPlaces() != null && !trip.getPlaces().isEmpty())
            {
                hasPlaces = true;
                trip.setHasPlaces(true);
            }
            ContentValues cv = new ContentValues();
            cv.clear();
            ByteArrayOutputStream tripStream = new ByteArrayOutputStream();
            try
            {
                new ObjectOutputStream(tripStream).writeObject(trip);
                cv.put("Value", tripStream.toByteArray());
                cv.put("TripID", trip.getTripId());
                cv.put("OrderSequence", trip.getOrderSequence());
                cv.put(DatabaseColumns.TRIP_DETAIL_key, trip.getTripDetail());
                // Status must not be null. Only IOException is caught here, so a null status
                // leaves the method with an exception before the row is inserted.
                cv.put("Status", trip.getStatus().toString());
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
        updateManifestCheckOffStatus(manifestBean, placeID);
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
}
