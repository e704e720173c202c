/*
 * Plain mutable record of a driver's id, name, address, city and zip, with no validation and no
 * derived values.
 */
package com.galdavik.model;

public class DriverInfo {
	private String zip;
	/**
	 * Boxed, so an id that was never set reads as null rather than 0.
	 */
	private Integer id;
	private String city;
	private String name;
	private String address;

	public String getAddress() {
	    return address;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Integer getId() {
		return id;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getName() {
		return name;
	}


	public void setZip(String zip) {
		this.zip = zip;
	}


	public String getZip() {
		return zip;
	}


	public void setCity(String city) {
		this.city = city;
	}


	public String getCity() {
		return city;
	}

}
