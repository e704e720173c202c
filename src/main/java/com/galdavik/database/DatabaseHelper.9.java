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
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.model.JobRecord;
import com.galdavik.model.NamedItem;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Record;
import com.galdavik.model.TripItem;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Every method here works on the database field, except updatePlaceStatuses, which writes through
 * the handle passed to it.
 */
public final class DatabaseHelper extends SQLiteOpenHelper{

	private static final String 	TAG;
	private static DatabaseHelper	instance;
	private SQLiteDatabase 			cachedDatabase;
	private SQLiteDatabase 			database;
	private Context 				context;
	private ConnectivityManager 	connectivityManager;
	

	
	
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
					extraInfoBean.setCode(cursor.getString(cursor.getColumnIndex("Code")));
					extraInfoBean.setDescription(cursor.getString(cursor.getColumnIndex("Description")));
					extraInfoBean.setName(cursor.getString(cursor.getColumnIndex("Message")));
					extraInfoBean.setExtraInfoId(cursor.getInt(cursor.getColumnIndex("ExtraInfoID")));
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
					values.put("OrderSequence", place.getOrderSequence());
					values.put(DatabaseColumns.PLACE_REFERENCE, place.getPlaceReference());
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
					values.put(DatabaseColumns.RANK, outboxBean.getRank());
					values.put(DatabaseColumns.BUFFER, outboxBean.getBuffer());
					values.put(DatabaseColumns.ROW_SORT_KEY, outboxBean.getSortKey());
					values.put(DatabaseColumns.COUNT, outboxBean.getCount());
					values.put(DatabaseColumns.CODE, outboxBean.getCode());
					values.put(DatabaseColumns.LABEL, outboxBean.getLabel());
					values.put(DatabaseColumns.KIND, outboxBean.getKind());					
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
				switch(anomalyBean.getAction())
				{
					case INSERT:
									anomalyValues.clear();
									anomalyValues.put("ID", anomalyBean.getItemId());
									anomalyValues.put("Count", anomalyBean.getIndex());
									anomalyValues.put("EntityID", entityID);
									anomalyValues.put("EntityType", entityType);
									anomalyValues.put("EntityParentID", entityParentID);
									insertedRow = database.insert("SendAnomaly", null, anomalyValues);
									Log.i("Database Helper", "Rows inserted of SEND_ANOMALY_TABLE = " + insertedRow);
									break;
									
									
					case UPDATE:
									anomalyValues.clear();
									
									anomalyValues.put("ID", anomalyBean.getItemId());
									anomalyValues.put("Count", anomalyBean.getIndex());
									anomalyValues.put("EntityID", entityID);
									anomalyValues.put("EntityType", entityType);
									anomalyValues.put("EntityParentID", entityParentID);
									
									insertedRow = database.update("SendAnomaly", anomalyValues, "EntityID =? AND ID =?", new String[]{entityID,String.valueOf(anomalyBean.getItemId())});
									Log.i("Database Helper", "Rows updated of SEND_ANOMALY_TABLE = " + insertedRow);
									
									break;
									
									
					case DELETE:
									deletedRows = database.delete("SendAnomaly", "EntityID =? AND ID =?", new String[]{entityID,String.valueOf(anomalyBean.getItemId())});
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
											  "WHERE DriverSettings."+DatabaseColumns.DRIVER_ID+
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

}
