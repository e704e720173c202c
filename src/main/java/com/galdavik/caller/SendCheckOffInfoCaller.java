package com.galdavik.caller;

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
	private org.ksoap2.serialization.SoapObject response;
	private String tripId, elementName;

	// constructor
	public SendCheckOffInfoCaller() {
		methodName = "http://galdavik.org/Send_CheckOffInfo";
		elementName = "Send_CheckOffInfo";
	}
 
	// method that forms the places
	private void buildPlaceCheckOffItems(List<Itinerary> placeCheckOffs, org.ksoap2.serialization.SoapObject parent) {
		// create the parent node for the place checkoff items
		org.ksoap2.serialization.SoapObject placeCheckOffItems = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PlaceCheckOffItems");

		// iterate through the place checkoffs
		for (Itinerary item : placeCheckOffs) {
			// create the place checkoff item
			org.ksoap2.serialization.SoapObject placeCheckOffItem = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PlaceCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getStopList();

			// anomalyList
			List<NumberedItem> anomalyList = item.getPlaceList();

			// extraInfoList
			List<NamedItem> extraInfoList = item.getSegments();
 
			// Each of the three lists follows the same rule. A non-null list is sent as its
			// wrapper, so an empty list gives an empty wrapper. A null list is sent as an element
			// with a null value.
			org.ksoap2.serialization.SoapObject infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				for (TaskStatus palletInfo : palletInfoList) {
					// PalletInfo_V2 always sends Count and Export as null. Loaded takes the item
					// state and Unloaded takes the trip state.
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfo_V2");
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", palletInfo.getOrderCode());
					_info.addProperty("Loaded", palletInfo.getItemState());
					_info.addProperty("Unloaded", palletInfo.getTripState());
					infos.addProperty("PalletInfo_V2", _info);
				}
				placeCheckOffItem.addProperty("PalletInfos", infos);
			} else
				placeCheckOffItem.addProperty("PalletInfos", null);

			// build the anomalies element
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Anomalies");
			if (anomalyList != null) {
				// populate the list
				for (NumberedItem _item : anomalyList) {
					// Anomalies reuse the ExtraInfo_V2 element name, with Count taken from the
					// item index and no Message.
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Count", _item.getIndex());
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", _item.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				placeCheckOffItem.addProperty("Anomalies", infos);
			} else
				placeCheckOffItem.addProperty("Anomalies", null);

			// build the extra infos element
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfos");
			if (extraInfoList != null) {
				// populate the list
				for (NamedItem _item : extraInfoList) {
					// Extra infos carry the name as Message and always a null Count.
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Message", _item.getName());
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", _item.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				placeCheckOffItem.addProperty("ExtraInfos", infos);
			} else
				placeCheckOffItem.addProperty("ExtraInfos", null);

			// populate the item
			placeCheckOffItem.addProperty("PlaceId", item.getTitle());
			// An empty trip list is treated like null and sends JobCheckOffItems as null.
			if (item.getTrips() != null && !item.getTrips().isEmpty())
				buildJobCheckOffItems(item.getTrips(), placeCheckOffItem);
			else
				placeCheckOffItem.addProperty("JobCheckOffItems", null);
			// With no alerts, a place gets no ProductCheckOffItems element at all, rather than a
			// null one as jobs do.
			if (item.getAlerts() != null && !item.getAlerts().isEmpty()) {
				buildProductCheckOffItems(item.getAlerts(), placeCheckOffItem);
			}

			// add the place checkoff item in the collection
			placeCheckOffItems.addProperty("PlaceCheckOffItem", placeCheckOffItem);
		}
		parent.addProperty("PlaceCheckOffItems", placeCheckOffItems);
	}

	// method that forms the jobs
	private void buildJobCheckOffItems(List<Manifest> jobCheckOffs, org.ksoap2.serialization.SoapObject parent) {
		// create the parent node for the job checkoff items
		org.ksoap2.serialization.SoapObject jobCheckOffItems = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "JobCheckOffItems");

		// iterate through the job checkoffs
		for (Manifest item : jobCheckOffs) {
			// create the job checkoff item
			org.ksoap2.serialization.SoapObject jobCheckOffItem = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "JobCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getStops();
			// anomaly list
			List<NumberedItem> extraInfoList = item.getParcels();
			// Parcels become Anomalies and vehicles become ExtraInfos below.
			List<NamedItem> extraIList = item.getVehicles();
			// build the pallet info list
			org.ksoap2.serialization.SoapObject infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				// populate the list
				for (TaskStatus palletInfo : palletInfoList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfo_V2");
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", palletInfo.getOrderCode());
					_info.addProperty("Loaded", palletInfo.getItemState());
					_info.addProperty("Unloaded", palletInfo.getTripState());
					infos.addProperty("PalletInfo_V2", _info);
				}
				jobCheckOffItem.addProperty("PalletInfos", infos);
			} else
				jobCheckOffItem.addProperty("PalletInfos", null);

			// build the anomalies list
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Anomalies");
			if (extraInfoList != null) {
				// populate the list
				for (NumberedItem extraInfo : extraInfoList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Count", extraInfo.getIndex());
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", extraInfo.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				jobCheckOffItem.addProperty("Anomalies", infos);
			} else
				jobCheckOffItem.addProperty("Anomalies", null);

			// build the extra info list
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfos");
			if (extraIList != null) {
				// populate the list
				for (NamedItem extraInfo : extraIList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Message", extraInfo.getName());
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", extraInfo.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				jobCheckOffItem.addProperty("ExtraInfos", infos);
			} else
				jobCheckOffItem.addProperty("ExtraInfos", null);

			// populate the item
			jobCheckOffItem.addProperty("JobId", item.getReference());
			// JobId is the manifest reference. Drivers become product items, and a null or empty
			// driver list sends ProductCheckOffItems as null.
			if (item.getDrivers() != null && !item.getDrivers().isEmpty()){
				buildProductCheckOffItems(item.getDrivers(), jobCheckOffItem);
			}else
				jobCheckOffItem.addProperty("ProductCheckOffItems", null);
			// add the job checkoff item in the collection
			jobCheckOffItems.addProperty("JobCheckOffItem", jobCheckOffItem);
		}
		parent.addProperty("JobCheckOffItems", jobCheckOffItems);
	}

	// method that forms the products
	private void buildProductCheckOffItems(List<Order> productCheckOffs, org.ksoap2.serialization.SoapObject parent) {
		// create the parent node for the product checkoff items
		org.ksoap2.serialization.SoapObject productCheckOffItems = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ProductCheckOffItems");

		// iterate through the product checkoffs
		for (Order item : productCheckOffs) {
			// create the product checkoff item
			org.ksoap2.serialization.SoapObject productCheckOffItem = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ProductCheckOffItem");

			// palletInfoList
			List<TaskStatus> palletInfoList = item.getScanItems();

			// anomaly list
			List<NumberedItem> extraInfoList = item.getProducts();

			// extraInfoList
			List<NamedItem> extraIList = item.getRetakes();

			// build the pallet info list
			org.ksoap2.serialization.SoapObject infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfos");
			if (palletInfoList != null) {
				// populate the list
				for (TaskStatus palletInfo : palletInfoList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "PalletInfo_V2");
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", palletInfo.getOrderCode());
					_info.addProperty("Loaded", palletInfo.getItemState());
					_info.addProperty("Unloaded", palletInfo.getTripState());
					infos.addProperty("PalletInfo_V2", _info);
				}
				productCheckOffItem.addProperty("PalletInfos", infos);
			} else
				productCheckOffItem.addProperty("PalletInfos", null);

			// build the anomalies list
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Anomalies");
			if (extraInfoList != null) {
				// populate the list
				for (NumberedItem extraInfo : extraInfoList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Count", extraInfo.getIndex());
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", extraInfo.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				productCheckOffItem.addProperty("Anomalies", infos);
			} else
				productCheckOffItem.addProperty("Anomalies", null);

			// build the extra info list
			infos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfos");
			if (extraIList != null) {
				// populate the list
				for (NamedItem extraInfo : extraIList) {
					org.ksoap2.serialization.SoapObject _info = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "ExtraInfo_V2");
					_info.addProperty("Message", extraInfo.getName());
					_info.addProperty("Count", null);
					_info.addProperty("Export", null);
					_info.addProperty("TypeCode", extraInfo.getOrderCode());
					infos.addProperty("ExtraInfo_V2", _info);
				}
				productCheckOffItem.addProperty("ExtraInfos", infos);
			} else
				productCheckOffItem.addProperty("ExtraInfos", null);

			// populate the item
			productCheckOffItem.addProperty("ProductId", item.getOrderId());
			// ProductId comes from the order id and Type from the order name.
			productCheckOffItem.addProperty("Type", item.getOrderName());
			// add the product checkoff item in the collection
			productCheckOffItems.addProperty("ProductCheckOffItem", productCheckOffItem);
		}
		parent.addProperty("ProductCheckOffItems", productCheckOffItems);
	}

	// method that forms the checkoff info
	private org.ksoap2.serialization.SoapObject buildCheckOffInfo() {
		org.ksoap2.serialization.SoapObject obj = null;
		// The trip id must be set through sizeOfZippedData2 before this runs, or the marker
		// comparison throws NullPointerException. When the id equals PLACE_WITH_NO_TRIP,
		// TripCheckOffItems is left out entirely instead of sent as null.
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items
		obj.addProperty("DefaultCheckOff", "Scanned");

		// add the trip unless the places have no trip
		if (!getTripId().equals(com.galdavik.enums.TaskStatus.PLACE_WITH_NO_TRIP.toString())) {
			// create the parent node for the trip checkoff items
			org.ksoap2.serialization.SoapObject tripCheckOffItems = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "TripCheckOffItems");

			// create the trip checkoff item
			org.ksoap2.serialization.SoapObject tripCheckOffItem = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "TripCheckOffItem");

			// add the pallet, extra and anomalies info
			tripCheckOffItem.addProperty("PalletInfos", null);
			// The trip level always sends these three as null. Only places, jobs and products
			// carry their own lists.
			tripCheckOffItem.addProperty("ExtraInfos", null);
			tripCheckOffItem.addProperty("Anomalies", null);

			// populate the item
			tripCheckOffItem.addProperty("TripId", getTripId());
			// Only null is tested here, so an empty list still sends an empty PlaceCheckOffItems
			// wrapper.
			if (tripPlaceCheckOffs != null)
				buildPlaceCheckOffItems(tripPlaceCheckOffs, tripCheckOffItem);
			else
				tripCheckOffItem.addProperty("PlaceCheckOffItems", null);

			// add the trip checkoff item in the collection
			tripCheckOffItems.addProperty("TripCheckOffItem", tripCheckOffItem);

			// add to the checkoff info
			obj.addProperty("TripCheckOffItems", tripCheckOffItems);
		}

		// iterate through the place checkoffs
		if (placeCheckOffs != null)
			buildPlaceCheckOffItems(placeCheckOffs, obj);
		else
			obj.addProperty("PlaceCheckOffItems", null);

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
	protected org.ksoap2.serialization.SoapObject createResult() {
		org.ksoap2.serialization.SoapObject obj = null;
		obj = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// populate the items
		obj.addProperty("SessionID", getServiceName());
		obj.addProperty("PDADateTime", getClientVersion());
		org.ksoap2.serialization.SoapObject obj_pos = null;
		obj_pos = new org.ksoap2.serialization.SoapObject("http://galdavik.org", "Position");
		obj_pos.addProperty("Longitude", getLongitude());
		obj_pos.addProperty("Latitude", getLatitude());
		obj.addProperty("Position", obj_pos);

		return obj;
	}

	// method that returns a reference to the trip id
	public String getTripId() {
		return tripId;
	}

	public Response callService() {
		// form the top-level element
		ImageRequest resultObject = null;
		request = new org.ksoap2.serialization.SoapObject("http://galdavik.org", elementName);

		// append the session
		request.addProperty("session", createResult());

		// add the checkoff info in xml format
		request.addProperty("CheckOffInfo", buildCheckOffInfo());

		LogUtility.logWebserviceDump(TAG, "callServiceAndReturnResult()", request.toString());

		// prepare the envelope
		envelope = new org.ksoap2.serialization.SoapSerializationEnvelope(org.ksoap2.SoapEnvelope.VER11);
		envelope.setOutputSoapObject(request);

		// make the call
		response = performCall();
		if (response != null) {
			resultObject = new ImageRequest(response);
			// retrieve the result
			if (response.hasProperty("Success"))
				resultObject.setStatus(response.getProperty("Success").toString());

			// retrieve the errors
			if (response.hasProperty("Errors")) {
				org.ksoap2.serialization.SoapObject errors = (org.ksoap2.serialization.SoapObject) response.getProperty("Errors");
				if (errors.hasProperty("Error")) {
					org.ksoap2.serialization.SoapObject item = (org.ksoap2.serialization.SoapObject) errors.getProperty("Error");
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
