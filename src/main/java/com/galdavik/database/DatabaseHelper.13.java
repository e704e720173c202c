package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.model.Delivery;
import com.galdavik.model.FormField;
import com.galdavik.model.Job;
import com.galdavik.model.Measurement;
import com.galdavik.model.Place;
import com.galdavik.model.PlaceProduct;
import com.galdavik.model.Route;
import com.galdavik.model.VehicleConfig;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.utility.LogUtility;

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

    private Context context;

    private SQLiteDatabase database;
	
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
			Place myPlace = getPlace(activityId);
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
			Place myPlace = getPlace(activityId);
			if (myPlace == null) {
				// With no stored Place, the result comes from the Send tables instead and stays 0
				// or 1.
				filledItems = getFilledCheckOffItemCount(activityId);
			} else {
				List<PlaceProduct> productList = myPlace.getPlaceProducts();
				if (productList != null && !productList.isEmpty()) {
					for (PlaceProduct product : productList) {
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
				Place place = getPlaceFromCursor(cursor);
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
				settings.setPdaId(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.PDA_ID)));
				settings.setCompanyCode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.COMPANY_CODE)));
				settings.setNewMsgInterval(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.NEW_MSG_INTERVAL)));
				settings.setFontSize(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.FONT_SIZE)));
				settings.setTheme(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.THEME)));
				settings.setMode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.MODE)));
				settings.setVehicleCode(cursor.getString(cursor.getColumnIndex(DatabaseColumns.VEHICLE_CODE)));
				settings.setDriverCode(cursor.getInt(cursor.getColumnIndex(DatabaseColumns.DRIVER_CODE)));
				settings.setPdaName(cursor.getString(cursor.getColumnIndex(DatabaseColumns.PDA_NAME)));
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
}
