/*
 * A serializable bag of state for one dialog: ids linking it to a trip, place, parent and child,
 * plus a place name, entity type and reason, six boolean flags, a ticked mark and a view-only key.
 * Each field is set and read independently through its own setter or getter, and none is derived
 * from another. toString lists most fields under a DialogBean heading for logging, leaving out
 * confirmed, reason and moduleBlockKey.
 */
package com.galdavik.model;

public class Dialog2 implements java.io.Serializable {

	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}

	public String getPlaceId() {
		return placeId;
	}

	public String getTripId() {
		return tripId;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public void setChildId(String childId) {
		this.childId = childId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public void setConfirmed(boolean confirmed) {
		this.confirmed = confirmed;
	}

	public void setTicked(boolean ticked) {
		this.ticked = ticked;
	}

	public void setProblem(boolean problem) {
		this.problem = problem;
	}

	public void setExtraInfo(boolean extraInfo) {
		this.extraInfo = extraInfo;
	}

	public void setPicture(boolean picture) {
		this.picture = picture;
	}

	public boolean isConfirmed() {
		return confirmed;
	}

	public void setPallet(boolean pallet) {
		this.pallet = pallet;
	}

	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}

	public void setTripId(String tripId) {
		this.tripId = tripId;
	}

	public String getParentId() {
		return parentId;
	}

	public boolean isTicked() {
		return ticked;
	}

	public boolean isProducts() {
		return products;
	}

	/**
	 * True when the module opened for this dialog is view-only.
	 */
	public boolean getModuleBlockKey() {
		return moduleBlockKey;
	}

	public void setModuleBlockKey(boolean moduleBlockKey) {
		this.moduleBlockKey = moduleBlockKey;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public String getPlaceName() {
		return placeName;
	}

	public boolean isExtraInfo() {
		return extraInfo;
	}

	public boolean isProblem() {
		return problem;
	}

	public boolean isPallet() {
		return pallet;
	}

	public String getChildId() {
		return childId;
	}

	public String getEntityType() {
		return entityType;
	}

	public boolean isPicture() {
		return picture;
	}

	public String getReason() {
		return reason;
	}

	/**
	 * All flags start false and all ids null, so a freshly built dialog reports nothing confirmed,
	 * ticked, flagged or blocked.
	 */
	private boolean problem, pallet, picture, extraInfo, products, confirmed;
	private String parentId, childId, entityType, placeName, reason, tripId;
	private String placeId;

	private boolean ticked;

	private boolean moduleBlockKey;

	@Override
    public String toString() {
        // Builds one line with quoted strings and bare booleans, for example parentID='P1',
        // ticked=true; a null id prints as 'null'.
        return "DialogBean{" +
                "problem=" + problem +
                ", pallet=" + pallet +
                ", picture=" + picture +
                ", extraInfo=" + extraInfo +
                ", products=" + products +
                ", parentID='" + parentId + '\'' +
                ", childID='" + childId + '\'' +
                ", entityType='" + entityType + '\'' +
                ", placeName='" + placeName + '\'' +
                ", tripID='" + tripId + '\'' +
                ", placeID='" + placeId + '\'' +
                ", ticked=" + ticked +
                '}';
    }
}
