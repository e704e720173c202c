package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.custom.NameComparator;
import com.galdavik.enums.AttachmentType;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Address;
import com.galdavik.model.Coordinates;
import com.galdavik.model.Itinerary;
import com.galdavik.model.Job;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Manifest;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Photo;
import com.galdavik.model.Place;
import com.galdavik.model.Record;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.model.TripItem;
import com.galdavik.model.VehicleConfig;
import com.galdavik.utility.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String TAG;
	private static DatabaseHelper instance = null;
	private SQLiteDatabase database;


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
		Place place = getPlace(placeId);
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
						parcel.setCode(cur.getString(cur.getColumnIndex("Code")));
						parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
						parcels = (cur.getInt(cur.getColumnIndex("ID")));
						parcel.setId(parcels);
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
								parcel.setCode(cur.getString(cur.getColumnIndex("Code")));
								parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
								parcels = (cur.getInt(cur.getColumnIndex("ID")));
								parcel.setId(parcels);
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
			if ((place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) || (place.getProductList() != null && !place.getProductList().isEmpty())) {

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
							parcel.setCode(cur.getString(cur.getColumnIndex("Code")));
							parcel.setIndex(Integer.valueOf(cur.getInt((cur.getColumnIndex("Count")))));
							parcels = (cur.getInt(cur.getColumnIndex("ID")));
							parcel.setId(parcels);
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
		String whereClause = DatabaseColumns.vehicleCode + "=? and " + DatabaseColumns.pdaID + "=? and " + DatabaseColumns.deviceType + "=?";  
		String[] whereArgs = { vehicleConfig,pdaID,deviceType};


	Cursor cursor = database.query("DriverSettings", null, whereClause, whereArgs, null, null, null);
	Log.d("Database Helper", "SELECT LanguageID FROM DriverSettings WHERE VehicleCode='" + vehicleConfig + "' and pdaID ='"+ pdaID +"';    " + "Cursor count=" + cursor.getCount());

	// Only the first matching row is used; null is returned when none match.
	if (cursor != null && cursor.getCount() > 0) {
		Log.d("Database Helper", "Driver already has a track on device!");
		cursor.moveToFirst();
		bean = new VehicleConfig();
		bean.setLanguageId(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.languageID)));
		bean.setGpsInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.gpsInterval)));
		bean.setNewMsgInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.newMsgInterval)));
		bean.setFontSize(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.fontSize)));
		bean.setTheme(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.theme)));
		bean.setMode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.mode)));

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

	Cursor cursor = database.query("Outbox", null, DatabaseColumns.timeStamp + "=?", new String[]{String.valueOf(timeStamp)}, null, null, null);
	if (cursor != null && cursor.getCount() > 0) {
		while (cursor.moveToNext()) {
			record = new Record();
			// The time stamp is read as an int and widened to long.
			record.setTimestamp((long) cursor.getInt(cursor.getColumnIndex(DatabaseColumns.timeStamp)));
			record.setSortKey(cursor.getString(cursor.getColumnIndex(DatabaseColumns.sortKey)));
			record.setCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.code)));
			record.setLabel(cursor.getString(cursor.getColumnIndex(DatabaseColumns.label)));
			record.appendBuffer(cursor.getString(cursor.getColumnIndex(DatabaseColumns.buffer)));
			record.setRank(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.rank)));
			record.setCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.count))));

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
				pictureIds[i] = pictureIds[i].trim();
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
						picture.setLatitude(batteryChange.getLongitude());
						picture.setLongitude(batteryChange.getLatitude());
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
			cursor = database.query("Outbox", null, DatabaseColumns.buffer + " LIKE ?", new String[]{"%" + filter + "%"}, null, null, null);
			Log.d("Database Helper", "outbox query with search= " + filter);
		}
		// Rows are read from last to first, so the list is in reverse cursor order. With no rows
		// the method returns null, not an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			recordList = new ArrayList<Record>();
			cursor.moveToLast();
			do {
				Record record = new Record();
				record.setTimestamp((long) cursor.getInt(cursor.getColumnIndex(DatabaseColumns.timeStamp)));
				record.setSortKey(cursor.getString(cursor.getColumnIndex(DatabaseColumns.sortKey)));
				record.setCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.code)));
				record.setLabel(cursor.getString(cursor.getColumnIndex(DatabaseColumns.label)));
				record.appendBuffer(cursor.getString(cursor.getColumnIndex(DatabaseColumns.buffer)));
				record.setRank(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.rank)));
				record.setCount(Integer.valueOf(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.count))));
				recordList.add(record);
			} while (cursor.moveToPrevious());
		}

		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		return recordList;

	}


	/**
	 * Selects which Planning rows getTripDetails reads. NOTFINISHED drops rows whose Status is
	 * FINISHED.
	 */
	public enum FilterMode {
		ALL, NOTFINISHED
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


}
