package com.galdavik.caller;

import com.galdavik.enums.PlaceType;
import com.galdavik.model.ImageRequest;
import com.galdavik.model.Itinerary;
import com.galdavik.model.Manifest;
import com.galdavik.model.NamedItem;
import com.galdavik.model.NumberedItem;
import com.galdavik.model.Order;
import com.galdavik.model.Response;
import com.galdavik.model.TaskStatus;
import com.galdavik.utility.LogUtility;

import java.util.List;

/*
 * This class is used to submit check-off info to the server
 */
public class SendCheckOffInfoCaller extends BaseWebServiceCaller {
	/**
	 * Request tree: CheckOffInfo holds an optional TripCheckOffItems with a single
	 * TripCheckOffItem, whose places come from tripPlaceCheckOffs. PlaceCheckOffItems from
	 * placeCheckOffs sits directly under CheckOffInfo. Each place may hold JobCheckOffItems and
	 * ProductCheckOffItems, and each job may hold ProductCheckOffItems.
	 */
	private String TAG = SendCheckOffInfoCaller.class.getSimpleName();
	private List<Itinerary> tripPlaceCheckOffs, placeCheckOffs;
	private org.a.b.i response;
	private String tripId, elementName;

	// constructor
	public SendCheckOffInfoCaller() {
		methodName = "http://galdavik.org/Send_CheckOffInfo";
		elementName = "Send_CheckOffInfo";
	}
 
	// method that forms the places
	private void buildPlaceCheckOffItems(List<Itinerary> placeCheckOffs, org.a.b.i parent) {
		// create the parent node for the place checkoff items
		org.a.b.i placeCheckOffItems = new org.a.b.i("http://galdavik.org", "PlaceCheckOffItems");

		// iterate through the place checkoffs
		for (Itinerary item : placeCheckOffs) {
			// create the place checkoff item
			org.a.b.i placeCheckOffItem = new org.a.b.i("http://galdavik.org", "PlaceCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getStopList();

			// anomalyList
			List<NumberedItem> anomalyList = item.getPlaceList();

			// extraInfoList
			List<NamedItem> extraInfoList = item.getSegments();
 
			// Each of the three lists follows the same rule. A non-null list is sent as its
			// wrapper, so an empty list gives an empty wrapper. A null list is sent as an element
			// with a null value.
			org.a.b.i infos = new org.a.b.i("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				for (TaskStatus palletInfo : palletInfoList) {
					// PalletInfo_V2 always sends Count and Export as null. Loaded takes the item
					// state and Unloaded takes the trip state.
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "PalletInfo_V2");
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", palletInfo.getTypeCode());
					_info.b("Loaded", palletInfo.getItemState());
					_info.b("Unloaded", palletInfo.getTripState());
					infos.b("PalletInfo_V2", _info);
				}
				placeCheckOffItem.b("PalletInfos", infos);
			} else
				placeCheckOffItem.b("PalletInfos", null);

			// build the anomalies element
			infos = new org.a.b.i("http://galdavik.org", "Anomalies");
			if (anomalyList != null) {
				// populate the list
				for (NumberedItem _item : anomalyList) {
					// Anomalies reuse the ExtraInfo_V2 element name, with Count taken from the
					// item index and no Message.
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Count", _item.getIndex());
					_info.b("Export", null);
					_info.b("TypeCode", _item.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				placeCheckOffItem.b("Anomalies", infos);
			} else
				placeCheckOffItem.b("Anomalies", null);

			// build the extra infos element
			infos = new org.a.b.i("http://galdavik.org", "ExtraInfos");
			if (extraInfoList != null) {
				// populate the list
				for (NamedItem _item : extraInfoList) {
					// Extra infos carry the name as Message and always a null Count.
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Message", _item.getName());
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", _item.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				placeCheckOffItem.b("ExtraInfos", infos);
			} else
				placeCheckOffItem.b("ExtraInfos", null);

			// populate the item
			placeCheckOffItem.b("PlaceId", item.getTitle());
			// An empty trip list is treated like null and sends JobCheckOffItems as null.
			if (item.getTrips() != null && !item.getTrips().isEmpty())
				buildJobCheckOffItems(item.getTrips(), placeCheckOffItem);
			else
				placeCheckOffItem.b("JobCheckOffItems", null);
			// With no alerts, a place gets no ProductCheckOffItems element at all, rather than a
			// null one as jobs do.
			if (item.getAlerts() != null && !item.getAlerts().isEmpty()) {
				buildProductCheckOffItems(item.getAlerts(), placeCheckOffItem);
			}

			// add the place checkoff item in the collection
			placeCheckOffItems.b("PlaceCheckOffItem", placeCheckOffItem);
		}
		parent.b("PlaceCheckOffItems", placeCheckOffItems);
	}

	// method that forms the jobs
	private void buildJobCheckOffItems(List<Manifest> jobCheckOffs, org.a.b.i parent) {
		// create the parent node for the job checkoff items
		org.a.b.i jobCheckOffItems = new org.a.b.i("http://galdavik.org", "JobCheckOffItems");

		// iterate through the job checkoffs
		for (Manifest item : jobCheckOffs) {
			// create the job checkoff item
			org.a.b.i jobCheckOffItem = new org.a.b.i("http://galdavik.org", "JobCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getStops();
			// anomaly list
			List<NumberedItem> extraInfoList = item.getParcels();
			// Parcels become Anomalies and vehicles become ExtraInfos below.
			List<NamedItem> extraIList = item.getVehicles();
			// build the pallet info list
			org.a.b.i infos = new org.a.b.i("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				// populate the list
				for (TaskStatus palletInfo : palletInfoList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "PalletInfo_V2");
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", palletInfo.getTypeCode());
					_info.b("Loaded", palletInfo.getItemState());
					_info.b("Unloaded", palletInfo.getTripState());
					infos.b("PalletInfo_V2", _info);
				}
				jobCheckOffItem.b("PalletInfos", infos);
			} else
				jobCheckOffItem.b("PalletInfos", null);

			// build the anomalies list
			infos = new org.a.b.i("http://galdavik.org", "Anomalies");
			if (extraInfoList != null) {
				// populate the list
				for (NumberedItem extraInfo : extraInfoList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Count", extraInfo.getIndex());
					_info.b("Export", null);
					_info.b("TypeCode", extraInfo.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				jobCheckOffItem.b("Anomalies", infos);
			} else
				jobCheckOffItem.b("Anomalies", null);

			// build the extra info list
			infos = new org.a.b.i("http://galdavik.org", "ExtraInfos");
			if (extraIList != null) {
				// populate the list
				for (NamedItem extraInfo : extraIList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Message", extraInfo.getName());
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", extraInfo.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				jobCheckOffItem.b("ExtraInfos", infos);
			} else
				jobCheckOffItem.b("ExtraInfos", null);

			// populate the item
			jobCheckOffItem.b("JobId", item.getReference());
			// JobId is the manifest reference. Drivers become product items, and a null or empty
			// driver list sends ProductCheckOffItems as null.
			if (item.getDrivers() != null && !item.getDrivers().isEmpty()){
				buildProductCheckOffItems(item.getDrivers(), jobCheckOffItem);
			}else
				jobCheckOffItem.b("ProductCheckOffItems", null);
			// add the job checkoff item in the collection
			jobCheckOffItems.b("JobCheckOffItem", jobCheckOffItem);
		}
		parent.b("JobCheckOffItems", jobCheckOffItems);
	}

	// method that forms the products
	private void buildProductCheckOffItems(List<Order> productCheckOffs, org.a.b.i parent) {
		// create the parent node for the product checkoff items
		org.a.b.i productCheckOffItems = new org.a.b.i("http://galdavik.org", "ProductCheckOffItems");

		// iterate through the product checkoffs
		for (Order item : productCheckOffs) {
			// create the product checkoff item
			org.a.b.i productCheckOffItem = new org.a.b.i("http://galdavik.org", "ProductCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getScanItems();

			// anomaly list
			List<NumberedItem> extraInfoList = item.getProducts();

			// extraInfoList
			List<NamedItem> extraIList = item.getRetakes();

			// build the pallet info list
			org.a.b.i infos = new org.a.b.i("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				// populate the list
				for (TaskStatus palletInfo : palletInfoList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "PalletInfo_V2");
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", palletInfo.getTypeCode());
					_info.b("Loaded", palletInfo.getItemState());
					_info.b("Unloaded", palletInfo.getTripState());
					infos.b("PalletInfo_V2", _info);
				}
				productCheckOffItem.b("PalletInfos", infos);
			} else
				productCheckOffItem.b("PalletInfos", null);

			// build the anomalies list
			infos = new org.a.b.i("http://galdavik.org", "Anomalies");
			if (extraInfoList != null) {
				// populate the list
				for (NumberedItem extraInfo : extraInfoList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Count", extraInfo.getIndex());
					_info.b("Export", null);
					_info.b("TypeCode", extraInfo.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				productCheckOffItem.b("Anomalies", infos);
			} else
				productCheckOffItem.b("Anomalies", null);

			// build the extra info list
			infos = new org.a.b.i("http://galdavik.org", "ExtraInfos");
			if (extraIList != null) {
				// populate the list
				for (NamedItem extraInfo : extraIList) {
					org.a.b.i _info = new org.a.b.i("http://galdavik.org", "ExtraInfo_V2");
					_info.b("Message", extraInfo.getName());
					_info.b("Count", null);
					_info.b("Export", null);
					_info.b("TypeCode", extraInfo.getTypeCode());
					infos.b("ExtraInfo_V2", _info);
				}
				productCheckOffItem.b("ExtraInfos", infos);
			} else
				productCheckOffItem.b("ExtraInfos", null);

			// populate the item
			productCheckOffItem.b("ProductId", item.getOrderId());
			// ProductId comes from the order id and Type from the order name.
			productCheckOffItem.b("Type", item.getOrderName());
			// add the product checkoff item in the collection
			productCheckOffItems.b("ProductCheckOffItem", productCheckOffItem);
		}
		parent.b("ProductCheckOffItems", productCheckOffItems);
	}

	// method that forms the checkoff info
	private org.a.b.i buildCheckOffInfo() {
		org.a.b.i obj = null;
		// The trip id must be set through sizeOfZippedData2 before this runs, or the marker
		// comparison throws NullPointerException. When the id equals PLACE_WITH_NO_TRIP,
		// TripCheckOffItems is left out entirely instead of sent as null.
		obj = new org.a.b.i("http://galdavik.org", elementName);

		// populate the items
		obj.b("DefaultCheckOff", "Scanned");

		// add the trip unless the places have no trip
		if (!getTripId().equals(PlaceType.PLACE_WITH_NO_TRIP.toString())) {
			// create the parent node for the trip checkoff items
			org.a.b.i tripCheckOffItems = new org.a.b.i("http://galdavik.org", "TripCheckOffItems");

			// create the trip checkoff item
			org.a.b.i tripCheckOffItem = new org.a.b.i("http://galdavik.org", "TripCheckOffItem");

			// add the pallet, extra and anomalies info
			tripCheckOffItem.b("PalletInfos", null);
			// The trip level always sends these three as null. Only places, jobs and products
			// carry their own lists.
			tripCheckOffItem.b("ExtraInfos", null);
			tripCheckOffItem.b("Anomalies", null);

			// populate the item
			tripCheckOffItem.b("TripId", getTripId());
			// Only null is tested here, so an empty list still sends an empty PlaceCheckOffItems
			// wrapper.
			if (tripPlaceCheckOffs != null)
				buildPlaceCheckOffItems(tripPlaceCheckOffs, tripCheckOffItem);
			else
				tripCheckOffItem.b("PlaceCheckOffItems", null);

			// add the trip checkoff item in the collection
			tripCheckOffItems.b("TripCheckOffItem", tripCheckOffItem);

			// add to the checkoff info
			obj.b("TripCheckOffItems", tripCheckOffItems);
		}

		// iterate through the place checkoffs
		if (placeCheckOffs != null)
			buildPlaceCheckOffItems(placeCheckOffs, obj);
		else
			obj.b("PlaceCheckOffItems", null);

		// PlaceCheckOffItems is always present, built or null, whether or not the trip part was
		// added.
		return obj;
	}

	// method that set the checkoff parameters
	public void setPlaceCheckOffs(List<Itinerary> placeCheckOffs) {
		this.placeCheckOffs = placeCheckOffs;
	}

	public void setTripPlaceCheckOffs(List<Itinerary> tripPlaceCheckOffs) {
		this.tripPlaceCheckOffs = tripPlaceCheckOffs;
	}

	public void sizeOfZippedData2(String tripId) {
		this.tripId = tripId;
	}

	// method that forms the session element of the call
	@Override
	protected org.a.b.i createResult() {
		org.a.b.i obj = null;
		obj = new org.a.b.i("http://galdavik.org", elementName);

		// populate the items
		obj.b("SessionID", getServiceName());
		obj.b("PDADateTime", getClientVersion());
		org.a.b.i obj_pos = null;
		obj_pos = new org.a.b.i("http://galdavik.org", "Position");
		obj_pos.b("Longitude", getLongitude());
		obj_pos.b("Latitude", getLatitude());
		obj.b("Position", obj_pos);

		return obj;
	}

	// method that returns a reference to the trip id
	public String getTripId() {
		return tripId;
	}

	public Response callService() {
		// form the top-level element
		ImageRequest resultObject = null;
		request = new org.a.b.i("http://galdavik.org", elementName);

		// append the session
		request.b("session", createResult());

		// add the checkoff info in xml format
		request.b("CheckOffInfo", buildCheckOffInfo());

		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", request.toString());

		// prepare the envelope
		envelope = new org.a.b.k(110);
		envelope.a(request);

		// make the call
		response = performCall();
		if (response != null) {
			resultObject = new ImageRequest(response);
			// retrieve the result
			if (response.d("Success"))
				resultObject.setSuccess(response.c("Success").toString());

			// retrieve the errors
			if (response.d("Errors")) {
				org.a.b.i errors = (org.a.b.i) response.c("Errors");
				if (errors.d("Error")) {
					org.a.b.i item = (org.a.b.i) errors.c("Error");
					// retrieve the target error and status
					populateResult(item, resultObject);
				}
			}
			// The trace entry carries no detail.
			appendTraceLog(SendCheckOffInfoCaller.class.getSimpleName(), "callServiceAndReturnResult()", "");
		} else {
			// something bad happened
			resultObject = null;
		}
		// Null only when performCall gave null; otherwise an ImageRequest is returned even when it
		// holds errors.
		return resultObject;
	}

}
