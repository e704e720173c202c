/*
 * Models one visit to a location: id and address text, float measurements for distance, duration,
 * weight, accuracy and speed, a sequence, a timestamp and three flags. threshold, which defaults
 * to 100, is the bound that accuracy and speed are tested against. isNearby checks accuracy alone,
 * while isValid also requires the visit to be flagged and its speed to be below the bound.
 * toString writes all of this as one semicolon-separated line.
 */
package com.galdavik.model;

public class Visit {

	private String id, code, name, address, status, notes, label, tag;

	/**
	 * threshold starts at 100 while the other floats start at 0, so a new visit is nearby (0 <
	 * 100) but not valid until it is flagged.
	 */
	private float distance, duration, weight, accuracy, speed, threshold = 100;

	private int sequence;

	private long timestamp;

	/**
	 * enabled starts true; arrived and flagged start false.
	 */
	private boolean arrived, flagged, enabled = true;

	public String getTag() {
		return tag;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public String getId() {
		return id;
	}

	public void setDuration(float duration) {
		this.duration = duration;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setArrived(boolean arrived) {
		this.arrived = arrived;
	}

	public String getCode() {
		return code;
	}

	public void setThreshold(float threshold) {
		this.threshold = threshold;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setFlagged(boolean flagged) {
		this.flagged = flagged;
	}

	public String getName() {
		return name;
	}

	public void setWeight(float weight) {
		this.weight = weight;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getStatus() {
		return status;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public float getDistance() {
		return distance;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public float getDuration() {
		return duration;
	}

	public boolean isArrived() {
		return arrived;
	}

	public boolean isValid() {
		// All three conditions must hold, with strict less-than: at threshold 100, a flagged visit
		// with accuracy 40 and speed 120 fails, and a speed of exactly 100 also fails.
		return isFlagged() && getSpeed() < getThreshold() && getAccuracy() < getThreshold();
	}

	public boolean isNearby() {
		// Unlike isValid, this ignores both speed and the flagged state.
		return getAccuracy() < getThreshold();
	}

	public float getThreshold() {
		return threshold;
	}

	public float getWeight() {
		return weight;
	}

	public float getAccuracy() {
		return accuracy;
	}

	public int getSequence() {
		return sequence;
	}

	public String getLabel() {
		return label;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public float getSpeed() {
		return speed;
	}

	public boolean isFlagged() {
		return flagged;
	}

	/**
	 * Fields appear in a fixed order: id, code, status, notes, name, address, distance, duration,
	 * arrived, weight, accuracy, threshold, sequence, label, valid, enabled, tag. Booleans print
	 * as Y or N, nulls as null and floats in Java's form, such as 100.0. Text is not escaped, so a
	 * ';' inside a field adds an extra separator.
	 */
	@Override
	public String toString() {
		// @formatter:off
		return getId() + ";" +
			   getCode() + ";" +
			   getStatus() + ";" +
			   getNotes() + ";" +
			   getName() + ";" +
			   getAddress() + ";" +
			   getDistance() + ";" +
			   getDuration() + ";" +
			   (isArrived() ? "Y" : "N") + ";" +
			   getWeight() + ";" +
			   getAccuracy() + ";" +
			   getThreshold() + ";" +
			   getSequence() + ";" +
			   getLabel() + ";" +
			   (isValid() ? "Y" : "N") + ";" +
			   (enabled ? "Y" : "N") + ";" +
			   getTag();
	}
}
