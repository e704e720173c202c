/*
 * Serializable Response listing trips and places, with a count and two modification ids. Every
 * field stays null or 0 until its setter runs; the SOAP constructor fills only the device fields.
 */
package com.galdavik.model;

import java.io.Serializable;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TripList extends Response implements Serializable {

	private int count;
	private List<TripItem> trips;
	private List<Place> places;

	/**
	 * Boxed Longs, so either id can stay null.
	 */
	private Long maximumModificationId;
	private Long lastModificationId;

	/**
	 * Leaves the device id and device name null, unlike the SOAP constructor.
	 */
	@SuppressWarnings("unused")
	public TripList() {
		super();
	}

	public TripList(SoapObject response) {
		super(response);
	}

	public Long getLastModificationId() {
		return lastModificationId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLastModificationId(Long lastModificationId) {
		this.lastModificationId = lastModificationId;
	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

	public Long getMaximumModificationId() {
		return maximumModificationId;
	}

	public void setMaximumModificationId(Long maximumModificationId) {
		this.maximumModificationId = maximumModificationId;
	}

	public void setTrips(List<TripItem> trips) {
		this.trips = trips;
	}

	public List<Place> getPlaces() {
		return places;
	}

	public List<TripItem> getTrips() {
		return trips;
	}

	public int getCount() {
		return count;
	}

}
