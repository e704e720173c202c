/*
 * Serializable trip summary extending BaseEntity: status texts, trip id and display text, ordering
 * numbers, places and three configuration objects. Status strings map to enums on request through
 * getItemFilter and getExecutionStatus, and identity rests on tripId alone.
 */
package com.galdavik.model;

import com.galdavik.config2.Configuration205;
import com.galdavik.config2.Configuration2;
import com.galdavik.config2.LegacyConfiguration;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.TaskStatus;

import java.io.Serializable;
import java.util.List;

public class TripItem extends BaseEntity implements Serializable {

	private String comment;
	private String status;
	private String tripId;
	private String tripDisplay;
	private String executionDate;
	/**
	 * tripOrder and priority are boxed Longs, so either can stay null when unset.
	 */
	private Long tripOrder;
	private Long priority;
	private boolean closed;
	private Place startPlace;
	/**
	 * Transient, so Java serialization skips it and a deserialized item has null places.
	 */
	private transient List<Place> places;
	private String itemStatus;
	/**
	 * info, schedule and order are only stored and returned here, each by its own setter and
	 * getter.
	 */
	private Configuration205 info;
	private LegacyConfiguration schedule;
	private Configuration2 order;
	/** Number of places of the trip plus the items they hold. */
	private int count;
	
	public void setStartPlace(Place startPlace) {
    this.startPlace = startPlace;
  }

  public void setOrder(Configuration2 order) {
	    this.order = order;
	}

	public void setSchedule(LegacyConfiguration schedule) {
		this.schedule = schedule;
	}

	public void setInfo(Configuration205 info) {
		this.info = info;
	}

	public void setPriority(Long priority) {
		this.priority = priority;
	}

	/**
	 * Stores the value as executionDate rather than BaseEntity's name, so the inherited name stays
	 * unset through this method.
	 */
	@Override
	public void setName(String executionDate) {
		this.executionDate = executionDate;

	}

	public void setPlaces(List<Place> places) {
		this.places = places;
	}

	public void setClosed(boolean closed) {
		this.closed = closed;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setTripOrder(Long order){
		this.tripOrder = order;
	}

	public void setItemStatus(String itemStatus){
		this.itemStatus = itemStatus;
	}
	
	/**
	 * Returns executionDate, pairing with setName.
	 */
	@Override
	public String getName() {
		return executionDate;
	}

	public void setStatus(String status){
		this.status = status;
	}

	public void setTripId(String id) {
		this.tripId = id;
	}

	public LegacyConfiguration getSchedule(){
		return this.schedule;
	}

	public void setTripDisplay(String display) {
		this.tripDisplay = display;
	}

	public Configuration205 getInfo() {
		return info;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	/**
	 * Case-insensitive match on itemStatus; null or any unknown text, e.g. "DONE", falls back to
	 * NEW.
	 */
	public ItemFilter getItemFilter() {
		if (itemStatus != null) {
			if (itemStatus.equalsIgnoreCase("ALL")) {
				return ItemFilter.ALL;
			} else if (itemStatus.equalsIgnoreCase("EXISTING")) {
				return ItemFilter.EXISTING;
			} else if (itemStatus.equalsIgnoreCase("UPDATE")) {
				return ItemFilter.UPDATE;
			}else if (itemStatus.equalsIgnoreCase("CANCELLED")) {
				return ItemFilter.CANCELLED;
			}else if (itemStatus.equalsIgnoreCase("NEW")) {
				return ItemFilter.NEW;
			}
		}
		return ItemFilter.NEW;
	}

	public Long getPriority() {
		return priority;
	}

	/**
	 * Two items are equal when their tripId strings match; a null tripId on this item throws
	 * NullPointerException.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof TripItem) {
			TripItem tripItem = (TripItem) o;
			if (tripId.equals(tripItem.getTripId()))
				return true;
		}
		return false;
	}
	
	/**
	 * Every instance returns 56, and with assertions enabled the assert fails before the return.
	 */
	@Override
	public int hashCode() {
		assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
		return 56;
	}

	/**
	 * Case-insensitive; a null status counts as NOT_EXECUTED, while an unrecognized non-null
	 * status such as "PAUSED" gives PLACE_WITH_NO_TRIP.
	 */
	public TaskStatus getExecutionStatus() {
		if (status != null) {
			if (status.equalsIgnoreCase("BUSY")) {
				return TaskStatus.BUSY;
			} else if (status.equalsIgnoreCase("FINISHED")) {
				return TaskStatus.FINISHED;
			} else if (status.equalsIgnoreCase("NOT_EXECUTED")) {
				return TaskStatus.NOT_EXECUTED;
			}
			return TaskStatus.PLACE_WITH_NO_TRIP;
		}

		return TaskStatus.NOT_EXECUTED;
	}

	public String getTripId() {
		return tripId;
	}

	public String getTripDisplay() {
		return tripDisplay;
	}

	public String getComment() {
		return comment;
	}

	public List<Place> getPlaces() {
		return places;
	}

	public Configuration2 getOrder() {
	    return this.order;
	}

	public Long getTripOrder() {
		return tripOrder;
	}

	public boolean isClosed() {
		return closed;
	}

	@Override
	public String toString() {
		return "TripsBean [comment=" + comment + ", executionDate=" + executionDate + ", places=" + places
				+ ", status=" + status + ", tripDisplay=" + tripDisplay + ", tripID=" + tripId + ", tripOrder=" + id
				+ " , itemStatus=" +itemStatus+" ]";
	}

}
