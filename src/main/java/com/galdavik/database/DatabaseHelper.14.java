package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.util.Log;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Place;
import com.galdavik.model.TripItem;
import com.galdavik.constants.DatabaseColumns;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import java.io.File;
import java.io.IOException;
import java.io.InvalidClassException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class DatabaseHelper extends SQLiteOpenHelper {

	private static DatabaseHelper instance;

	private String databaseName;

	private Context context;

	private SQLiteDatabase cachedDatabase;
	private SQLiteDatabase database;

	private ConnectivityManager connectivityManager;

	private static final String TAG;
	
	public enum FilterMode {
		ALL, NOTFINISHED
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
					getTripDetails2(FilterMode.ALL);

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
					getTrailerDetails2();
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
					listTrips=getTripDetails2(FilterMode.ALL);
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
				dataBase.execSQL(DatabaseColumns.CREATE_TABLE_PLANNING);
				if(listTrips!=null && !listTrips.isEmpty()){
					for(TripItem trip:listTrips){
						insertRowIntoTripTable2(trip);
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
					listTrips=getTripDetails2(FilterMode.ALL);	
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

}
