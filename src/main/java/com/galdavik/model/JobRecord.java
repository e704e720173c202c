/*
 * Mutable record of one job event: id, status command, position, address, code, a timestamp kept
 * as text, a counter and a flag. Dates arrive either as a Date, formatted through
 * Utility.formatIsoDateTime, or as a ready-made string, and both overloads write the same field,
 * so whichever ran last wins.
 */
package com.galdavik.model;

import com.galdavik.enums.ServiceCommand;
import com.galdavik.utility.Utility;

import java.util.Date;

public class JobRecord {

	private int id;
	private ServiceCommand status;
	private Double latitude;
	private Double longitude;
	/**
	 * Starts at 0 and changes only through setCount and resetCount.
	 */
	private int count = 0;
	private String code;
	private String date;
	private String address;
	private int flag = 0;

	public String getAddress() {
	    return address;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setStatus(ServiceCommand status) {
		this.status = status;
	}

	public void setLatitude(Double latitude) {
		this.latitude = latitude;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * Converts the Date to text at once, so later changes to that Date object do not alter the
	 * stored value.
	 */
	public void setDate(Date date){
		this.date = Utility.formatIsoDateTime(date);
	}

	public int getId() {
		return id;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setLongitude(Double longitude) {
		this.longitude = longitude;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ServiceCommand getStatus() {
		return status;
	}

	public void setFlag(int flag){
		this.flag= flag;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getCode() {
		return code;
	}

	public String getDate() {
		return date;
	}

	public void resetCount() {
		count = 0;
	}

	public int getCount() {
		return count;
	}

	public Double getLatitude() {
		return latitude;
	}

	public Double getLongitude() {
		return longitude;
	}

	public int getFlag() {
		return flag;
	}

}
