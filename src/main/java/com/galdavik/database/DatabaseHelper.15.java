package com.galdavik.database;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.galdavik.model.Product;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Coordinates;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.utility.LogUtility;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.List;

/**
 * Each method uses the database field directly, so it must hold an open database before any method
 * is called.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {

	public enum FilterMode {
		ALL, NOTFINISHED
	}

	private SQLiteDatabase database;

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
		database.execSQL(DatabaseColumns.PLANNING_TABLE_CREATOR);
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
		database.execSQL(DatabaseColumns.PLACE_TABLE_CREATOR);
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

	public int deleteSendPalletCodes(final String entityID) {
		final String WHERE_CLAUSE = "EntityID = ?";
		// Returns the number of rows removed, which is 0 when no row has this EntityID.
		return (int) database.delete("SendPalletCode", WHERE_CLAUSE,
				new String[] { entityID });
	}

	public int deleteSendAnomalies(final String entityID) {
		final String WHERE_CLAUSE = "EntityID = ?";
		// Returns the number of rows removed, which is 0 when no row has this EntityID.
		return (int) database.delete("SendAnomaly", WHERE_CLAUSE,
				new String[] { entityID });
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
		Cursor cursor = database.rawQuery(deleteFreightStatus, new String[] { entityID });
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}

		String deleteFreightDocument = "DELETE FROM "
				+ "FreightDocuments" + " " + "WHERE "
				+ "PlaceOrJobID" + " = ?";
		cursor = database.rawQuery(deleteFreightDocument, new String[] { entityID });
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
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

	// *******Code to delete Picture PATH From GALLERY_TABLE END********

}
