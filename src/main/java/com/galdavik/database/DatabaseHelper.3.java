package com.galdavik.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;
import com.galdavik.constants.IntentKeys;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.TaskStatus;
import com.galdavik.model.Delivery;
import com.galdavik.model.Job;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 
 * This class perform operation on local Database based on Users actions <br><br>
 * 
 * Defines SQLiteOpenHelper class functions
 * 
 */
public final class DatabaseHelper extends SQLiteOpenHelper
{/**
 * String class's constant
 */
	private static final String TAG = DatabaseHelper.class.getSimpleName();

	private SQLiteDatabase dataBase;
	
	/**
	 * checkBusyTripAndReturnPlaces2 takes a parameter of the same name, which shadows this field
	 * inside it.
	 */
	private SQLiteDatabase dataBase2;

	private Context context;

	/**
	 * DatabaseHelper class's object
	 */
	private static DatabaseHelper instance;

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
						Log.d("Database Helper", "Cancelled Place with ID="+place.getPlaceId()+" and Place display="+place.getLatitude()+" has removal status="+placeStatus);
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
        cursor = dataBase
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
                    code.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    // The Count column is stored as the item's index.
                    code.setIndex(Integer.valueOf(cursor.getInt(cursor.getColumnIndex("Count"))));
                    code.setId(cursor.getInt(cursor.getColumnIndex("ID")));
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
        dataBase.insert("FileContentCodes", null, values);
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
                                productFromDB.setProductInfo(product.getProductInfo());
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
                insertRowIntoTripTable2(trip);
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
                        insertRowIntoTripTable2(trip);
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
                insertRowIntoTripTable2(removeCancelledStatus(trip));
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
    Cursor cursor = dataBase.query("Planning",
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
        cursor = dataBase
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
                    extraInfo.setCode(cursor.getString(cursor.getColumnIndex("Code")));
                    extraInfo.setName(cursor.getString(cursor.getColumnIndex("Message")));
                    extraInfo.setId(cursor.getInt(cursor.getColumnIndex("ID")));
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
                if(job.getPlaceId().equals(jobCheckOffItemBean.getReference()))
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
                                extraInfoObject.setCode("*S");
                                extraInfoObject.setName(getBarcodeStatusText(product));
                                extraInfoList.add(extraInfoObject);
                                if(!TextUtils.isEmpty(product.getProductCategory()))
                                {
                                    NamedItem extraInfoObjectProductCategory = new NamedItem();
                                    extraInfoObjectProductCategory.setCode("*G");
                                    extraInfoObjectProductCategory.setName(product.getProductCategory());
                                    extraInfoList.add(extraInfoObjectProductCategory);
                                }
                                orderObjectContained.setRetakes(extraInfoList);
                            }
                            else
                            {
                                List<NamedItem> extraInfoList = new ArrayList<NamedItem>();
                                NamedItem extraInfoObject = new NamedItem();
                                extraInfoObject.setCode("*S");
                                extraInfoObject.setName(getBarcodeStatusText(product));
                                extraInfoList.add(extraInfoObject);
                                if(!TextUtils.isEmpty(product.getProductCategory()))
                                {
                                    NamedItem extraInfoObjectProductCategory = new NamedItem();
                                    extraInfoObjectProductCategory.setCode("*G");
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
            dataBase.insert("AnomalyCodes", null, values);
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
}
