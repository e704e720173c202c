/*
 * Response for one trip's contents: a title, lists of loads, unloads, pickups and deliveries,
 * trailer jobs and notes. Every list stays null until its setter runs, and each getter returns the
 * stored list itself rather than a copy, so callers share it.
 */
package com.galdavik.model;

import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class TripBean extends Response {

	private String tripTitle;
	private List<Delivery> loads;
	private List<Delivery> unloads;
	private List<TrailerJob> orders;
	private List<String> notes;

	private List<Delivery> pickups;
	
	private List<Delivery> deliveries;


	/**
	 * Fills only the device fields from the SOAP object; the title and all lists must be set
	 * afterwards through the setters.
	 */
	public TripBean(SoapObject response) {
		super(response);
	}

	public List<TrailerJob> getOrders() {
	    return this.orders;
	}

	public void setTripTitle(String title){
		this.tripTitle = title;
	}

	public void setOrders(List<TrailerJob> orders) {
		this.orders = orders;
	}

	public List<Delivery> getPickups() {
		return this.pickups;
	}
	
	public void setPickups(List<Delivery> pickups) {
		this.pickups = pickups;
	}

	public List<Delivery> getDeliveries() {
		return this.deliveries;
	}
	
	public void setDeliveries(List<Delivery> deliveries) {
		this.deliveries = deliveries;
	}
	
	public void setLoads(List<Delivery> loads){
		this.loads = loads;
	}

	public List<Delivery> getLoads(){
		return this.loads;
	}

	public String getTripTitle(){
		return tripTitle;
	}

	public void setUnloads(List<Delivery> unloads) {
		this.unloads = unloads;
	}
	
	public List<Delivery> getUnloads(){
		return this.unloads;
	}

	public void setNotes(List<String> notes) {
		this.notes = notes;
	}

	public List<String> getNotes() {
		return notes;
	}

}
