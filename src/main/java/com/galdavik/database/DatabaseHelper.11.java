package com.galdavik.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.galdavik.custom.NameComparator;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.JobRecord;
import com.galdavik.model.ListEntry;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.PalletCode;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Retake;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripItem;
import com.galdavik.utility.LogUtility;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Data access over one open SQLiteDatabase. Methods return null, empty lists or 0 when no rows
 * match, as noted on each.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
	private static final String	TAG;

	private String				databaseName;

	private SQLiteDatabase      database;

    public List<PalletCode> getPalletCodes(String entityType, String entityID, String entityParentID) {
        List<PalletCode> extraInfoCodes = null;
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
            extraInfoCodes = new ArrayList<PalletCode>();
            while (c.moveToNext()) {

                PalletCode taskitem = new PalletCode();

                try {
                    taskitem.setCode(c.getString(c.getColumnIndex("Code")));
                    taskitem.setId(c.getInt(c.getColumnIndex("PalletID")));
                    // Loaded and Unloaded come from the outer-joined SendPalletCode row, so they
                    // are NULL when nothing was sent. getInt would turn NULL into 0, so getString
                    // is checked first to keep null apart from a stored 0.
                    taskitem.setItemState(c.getString(c.getColumnIndex("Loaded")) != null ?
                            Integer.valueOf(c.getInt(c.getColumnIndex("Loaded"))) : null);
                    taskitem.setTripState(c.getString(c.getColumnIndex("Unloaded")) != null ?
                            Integer.valueOf(c.getInt(c.getColumnIndex("Unloaded"))) : null);
                    taskitem.setDescription(c.getString(c.getColumnIndex("Description")));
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
                    (tripItemList.get(i).getGroupNumber() == null || tripItemList.get(i).getGroupNumber() == 1)) {
                noExecutedTripsInSequence.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.NOT_EXECUTED) {
                Integer key = tripItemList.get(i).getGroupNumber();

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
                    (tripItemList.get(i).getGroupNumber() == null || tripItemList.get(i).getGroupNumber() == 1)) {
                executedTripsInSequence.add(tripItemList.get(i));
            }
            else if (tripItemList.get(i).getExecutionStatus() == TaskStatus.FINISHED) {
                Integer key = tripItemList.get(i).getGroupNumber();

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
		// Readed is set to 0, which getUnreadMessageCount counts as unread.
		values.put("Readed", 0);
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

	public int countExtraInfoCodes2(SendItemType entityType) {
        int count = 0;
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(ExtraInfoID) COUNT FROM ExtraInfoCodes WHERE EntityType=?", new String[]{entityType.toString()});
        // COUNT always yields one row, so this branch runs whenever the query succeeds. The cursor
        // is closed on either path.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            cursor.close();
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
        return count;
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
                        sendAnomalyCode.setCode(c.getString(c
                                .getColumnIndex("Code")));
                        // Count is NULL when no SendAnomaly row matches, so the code stays null
                        // rather than 0. A value that is not an integer throws and leaves this
                        // entry without a count or later fields.
                        sendAnomalyCode.setCount(c.getString(c.getColumnIndex("Count")) != null ?
                                Integer.valueOf(c.getString(c.getColumnIndex("Count"))) : null);
                        sendAnomalyCode.setId(c.getInt(c
                                .getColumnIndex("AnomalyID")));

                        sendAnomalyCode.setDescription(c.getString(c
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

	public int countAnomalyCodes(SendItemType entityType) {

        int count = 0;
        Cursor cursor = database.rawQuery(
                "SELECT COUNT(AnomalyID) COUNT FROM AnomalyCodes WHERE EntityType=?", new String[]{entityType.toString()});
        // COUNT always yields one row. The later check avoids closing the cursor a second time.
        if(cursor != null && cursor.getCount() > 0){
            cursor.moveToFirst();
            count = cursor.getInt(cursor.getColumnIndex("COUNT"));
            cursor.close();
        }
        if(cursor != null && !cursor.isClosed()){
            cursor.close();
        }
		return count;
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
		final List<Retake> newRetakes = getPlace2(masterID).getProductList();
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
}
