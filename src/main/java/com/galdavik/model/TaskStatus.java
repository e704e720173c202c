package com.galdavik.model;

import com.galdavik.enums.ChangeType;

/**
 * This is a different type from com.galdavik.enums.TaskStatus, which TripItem uses.
 */
public class TaskStatus extends Delivery {

	private Integer itemState = null;
	private Integer tripState = null;
	
	/**
	 * Both drop and pickup start as NEW, and both states stay null until set.
	 */
	public TaskStatus() {
		setDrop(ChangeType.NEW);
		setPickup(ChangeType.NEW);
	}

	public void setItemState(Integer itemState) {
		this.itemState = itemState;
	}

	public void setTripState(Integer state) {
		tripState = state;
	}
	
	public Integer getItemState() {
		return itemState;
	}
	
	public Integer getTripState() {
		return tripState;
	}
	
	
}
