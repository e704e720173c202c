/*
 * Groups a manifest reference with four lists: stops as TaskStatus, drivers as Order, parcels as
 * NumberedItem and vehicles as NamedItem. Each list is stored and returned by reference, and two
 * manifests are equal when their references match.
 */
package com.galdavik.model;

import java.util.List;

public class Manifest {

	private String reference;
	private List<TaskStatus> stops;
	private List<Order> drivers;
	private List<NumberedItem> parcels;
	private List<NamedItem> vehicles;

	public String getReference() {
		return reference;
	}

	public void setReference(String value) {
		this.reference = value;
	}

	public void setDrivers(List<Order> drivers) {
		this.drivers = drivers;
	}

	public List<Order> getDrivers() {
		return drivers;
	}

	public void setParcels(List<NumberedItem> parcels) {
		this.parcels = parcels;
	}

	public List<NumberedItem> getParcels() {
		return parcels;
	}

	public void setStops(List<TaskStatus> stops) {
		this.stops = stops;
	}

	public List<TaskStatus> getStops() {
		return stops;
	}

	public void setVehicles(List<NamedItem> vehicles) {
		this.vehicles = vehicles;
	}

	public List<NamedItem> getVehicles() {
		return vehicles;
	}

	public int hashCode() {
		assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
		return 42;
	}

	public boolean equals(Object obj) {
		if (obj instanceof Manifest) {
			Manifest that = (Manifest) obj;
			// this.reference must be non-null; if the other manifest's reference is null,
			// String.equals gives false.
			return this.reference.equals(that.reference);
		} else {
			// Object.equals is an identity check, so an argument that is not a Manifest is never
			// equal.
			return super.equals(obj);
		}
	}

}
