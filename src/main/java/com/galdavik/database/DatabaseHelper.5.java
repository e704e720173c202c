package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.Log;

import com.galdavik.custom.OrderComparator;
import com.galdavik.model.BaseEntity;
import com.galdavik.bean.CrashLogEntry;
import com.galdavik.model.Measurement;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.VehicleConfig;
import com.galdavik.model.TripItem;
import com.galdavik.model.Coordinates2;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.model.Record;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.utility.LogUtility;
import com.galdavik.prefs.SharedPrefsWrapper;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG;

	// Singleton instance.
	private static DatabaseHelper instance;

	private SQLiteDatabase database;

	private Context context;

	private String databaseName;

	private ConnectivityManager connectivityManager;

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
		final String query = DatabaseColumns.OUTBOX_KEY + " = ? ";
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
	public List<CrashLogEntry> getCrashLogs() {
		Log.d("Database Helper", "getCrashLogs method starts");
		List<CrashLogEntry> logMsgsList = null;
		final String[] columns = new String[] { "Tag",
				"Level", "LogText",
				"DateTimeStamp" };
		final Cursor cursor = database.query("CrashLogTable", columns, null,
				null, null, null, null);

		// Returns null when there are no rows, not an empty list.
		if (cursor != null && cursor.getCount() > 0) {
			logMsgsList = new ArrayList<CrashLogEntry>();
			while (cursor.moveToNext()) {
				CrashLogEntry address = new CrashLogEntry();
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
		IntentKeys.offlineUserActionCount = offlineUserActionCount;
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
		values.put("OrderSequence", place.getOrderSequence());
		values.put(DatabaseColumns.REQUEST_STATUS, place.getRequestStatus());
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
			values.put(DatabaseColumns.OUTBOX_COUNT, record.getCount());
			values.put(DatabaseColumns.OUTBOX_CODE, record.getCode());
			values.put(DatabaseColumns.OUTBOX_LABEL, record.getLabel());
			values.put(DatabaseColumns.OUTBOX_KIND, record.getKind());
			// The key column is written back with the same rank it is matched on, so the key
			// itself never changes. A record with no matching row updates 0 rows and nothing is
			// inserted.
			values.put(DatabaseColumns.OUTBOX_KEY, record.getRank());
			int rowsUpdated = database.update("Outbox", values,
					DatabaseColumns.OUTBOX_KEY + "=?", new String[] { String.valueOf(record.getRank())});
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
					entityParentIds.append(DatabaseUtils.sqlEscapeString(String.valueOf(((TripItem) baseBean).getItemId())));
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
	
	
}
