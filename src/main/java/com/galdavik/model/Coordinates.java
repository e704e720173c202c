/*
 * Labelled geographic point with an address and a zone, built through the no-argument Response
 * constructor, so its device id and device name stay null.
 */
package com.galdavik.model;

public class Coordinates extends Response {

	private String label, address;
	private String zone;
	/**
	 * Boxed, so a missing coordinate stays null rather than reading as zero.
	 */
	private Double latitude;
	private Double longitude;

	public Coordinates() {
		super();
	}

	/**
	 * Takes latitude before longitude; swapping the two arguments stores a different point with no
	 * error.
	 */
	public Coordinates(String label, String address, String zone, Double lat, Double lng) {
		super();
		this.label = label;
		this.address = address;
		this.zone = zone;
		this.latitude = lat;
		this.longitude = lng;

	}

	public Double getLongitude() {
		return longitude;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Double getLatitude() {
		return latitude;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public String getLabel() {
		return label;
	}

	public void setZone(String zone) {
		this.zone = zone;
	}

	public String getZone() {
		return zone;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getAddress() {
		return address;
	}

}
