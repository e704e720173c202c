/*
 * Carries one place on a route: identity and display fields, coordinates, status strings,
 * products, signatures, pictures with per-index comments and coordinates, and configuration
 * objects for signing, scanning and photos. Raw status strings are kept as given and interpreted
 * on demand by getStatusType and getItemStatusType, and each falls back to a default for null or
 * unknown text. applyComment derives placeType and categoryCode from a bracketed tag inside the
 * comment. Pending documents live in a lazily created list managed by addDocument and
 * removeDocument. The lock state is delegated to DialogUtils using the order number and the
 * signature helper.
 */
package com.galdavik.model;

import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.config2.DialogUtils;
import com.galdavik.config2.LegacyConfiguration;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.TaskStatus;
import com.galdavik.utility.Utility;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A DTO for PLACE operations.
 */
public class Place extends BaseEntity implements Serializable {

    /** Value for place identifier. */
    private String placeId;

    /** Value for place name. */
    private String placeName;

    /** Value for place display name. */
    private String placeDisplay;

    /** Value for longitude. */
    private Double longitude;

    /** Value for latitude. */
    private Double latitude;

    /** Value for status. */
    private String status;

    /** Value for status. */
    private Dialog2 placeStatus;

    /** Whether the place's row is expanded in the list. */
    private boolean expanded;

    /** Value for place number. */
    private String placeNumber;

    /** Value for comment. */
    private String comment;

    /** Value for signer. */
    private String signer;

    /** Value for signature mode. */
    private SignatureCaptureActivity.Answer signatureMode = SignatureCaptureActivity.Answer.NA;

    /** Whether the place is complete. */
    private boolean complete;

    /** Value of source reference. */
    private String sourceReference;

    /** Value of reference. */
    private String reference;

    /** Value of source identifier. */
    private Long sourceId;

    /**
     * Holds the Product2 entries for the place, which are distinct from the Retake list kept in
     * products.
     */
    private List<Product2> placeProducts;

    private List<Job> signatures;

    /**
     * Created on the first successful addDocument and null before that; hasPendingDocuments
     * reports false for both null and empty.
     */
    private List<Job> pendingDocuments;

    private Double weight;

    private Double volume;

    private String destination;

    /**
     * Separate from orderNumber; only setOrderId and getOrderId touch it.
     */
    private Long orderId;

    /** The order number. */
    private String orderNumber;

    /** The remark. */
    private String remark;

    /** The place comment. */
    private String placeComment;

    /** The status of items attached to the place. */
    private String itemStatus;

    /** The condition of items attached to the place. */
    private String itemCondition;

    /** The place item count. */
    private int itemCount = 0;

    /** The category code. */
    private int categoryCode;

    private String placeDate;

    /** The place type. */
    private String placeType;

    /** The place address. */
    private String placeAddress;

    /** Whether the place is enabled. */
    private boolean enabled = true;

    /** The products. */
    private List<Retake> products;

    /** Whether value has been modified. */
    private boolean modified;

    /**
     * Written by setSignatureName and read by getName2.
     */
    private String name2;

    private String arrivalTime;

    private String departureTime;

    /**
     * May stay null until getNotes first runs, and setNotes can store null again.
     */
    private List<String> notes;

    private String pictureNote;

    private String workType;

    private ArrayList<String> labels;

    /**
     * Held only so callers can read it back; no method in this class consults it or scanHelper.
     */
    private com.galdavik.config2.Configuration205 photoSource;

    private int sequence;

    /**
     * Passed with orderNumber to DialogUtils.isAccessible each time isLocked is called, and a null
     * value here is passed on as is.
     */
    private LegacyConfiguration signatureHelper;

    private com.galdavik.config2.Configuration2 scanHelper;

    /**
     * The three picture maps share an Integer picture index as key but are set separately, so a
     * given index may appear in some maps and not in others.
     */
    private HashMap<Integer, String> pictureComments;

    private HashMap<Integer, Double> pictureLatitudes;

    private HashMap<Integer, Double> pictureLongitudes;

    public Place() {
    }

    public Double getLatitude() {
        return latitude;
    }
    public String getComment() {
        return comment;
    }

    public String getPlaceDisplay() {
        return placeDisplay;
    }

    public String getPlaceDate() {
        return placeDate;
    }

    /**
     * The execution date as sent by the server.
     */
    public void setPlaceDate(String placeDate) {
        this.placeDate = placeDate;
    }

    /**
     * The raw status text; getStatusType interprets it.
     */
    public String getStatus() {
        return status;
    }

    public boolean isExpanded() {
        return expanded;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    public List<Product2> getPlaceProducts() {
        return placeProducts;
    }

    public int getSequence() {
        return sequence;
    }

    public boolean isComplete() {
        return complete;
    }

    public String getReference() {
        return reference;
    }

    public Dialog2 getPlaceStatus() {
        return placeStatus;
    }

    public Double getLongitude() {
        return longitude;
    }
    public List<Job> getSignatures() {
        return signatures;
    }
    /**
     * Starts true for every new Place.
     */
    public boolean isEnabled() {
        return enabled;
    }
    public String getPlaceName() {
        return placeName;
    }

    public String getPlaceAddress() {
        return placeAddress;
    }

    public int getItemCount() {
        return itemCount;
    }

    /**
     * Starts as Answer.NA rather than null.
     */
    public SignatureCaptureActivity.Answer getSignatureMode() {
        return signatureMode;
    }

    public String getName2() {
        return name2;
    }

    public String getArrivalTime() {
        return arrivalTime;
    }

    public String getDepartureTime() {
        return departureTime;
    }

    public int getCategoryCode() {
        return categoryCode;
    }

    public String getPlaceType() {
        return placeType;
    }

    public boolean hasPendingDocuments() {
        return pendingDocuments != null && !pendingDocuments.isEmpty();
    }

    public HashMap<Integer, String> getPictureComments() {
        return pictureComments;
    }

    public HashMap<Integer, Double> getPictureLatitudes() {
        return pictureLatitudes;
    }

    public HashMap<Integer, Double> getPictureLongitudes() {
        return pictureLongitudes;
    }

    /**
     * Creates and keeps an empty list on first use and returns the stored list itself, so a
     * caller's additions persist in this Place.
     */
    public List<String> getNotes(){
        if(notes == null)
            notes = new ArrayList<String>();
        return notes;
    }

    public void setSignatureMode(SignatureCaptureActivity.Answer signatureMode) {
        this.signatureMode = signatureMode;
    }

    /**
     * The Dialog2 status is separate from the String status that getStatusType reads.
     */
    public void setPlaceStatus(Dialog2 status) {
        this.placeStatus = status;
    }

    public void setScanHelper(com.galdavik.config2.Configuration2 scanHelper) {
        this.scanHelper = scanHelper;
    }

    public void setSignatureHelper(LegacyConfiguration signatureHelper) {
        this.signatureHelper = signatureHelper;
    }

    public void setPhotoSource(com.galdavik.config2.Configuration205 photoSource) {
        this.photoSource = photoSource;
    }

    public void setVolume(Double volume) {
        this.volume = volume;
    }

    public void setOrderId(Long orderId) {
        this.orderId = orderId;
    }

    public void setLabels(ArrayList<String> labels) {
        this.labels = labels;
    }

    /**
     * The date is stored as the string from Utility.formatIsoDateTime. setArrivalTime stores its
     * string as given.
     */
    public void setDepartureTime(Date date) {
        departureTime = Utility.formatIsoDateTime(date);
    }

    public void setPictureComments(HashMap<Integer, String> pictureComments) {
        this.pictureComments = pictureComments;
    }

    public void setProducts(List<Retake> productList) {
        this.products = productList;
    }

    public List<Retake> getProducts() {
        return products;
    }

    /**
     * Only stored here; nothing in this class sets it when other fields change.
     */
    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * A null record is refused with false and no list is created. Otherwise the list is created on
     * first use, the record is appended (duplicates included) and true is returned.
     */
    public boolean addDocument(Job record) {
        if (record != null) {
            if (pendingDocuments == null) {
                pendingDocuments = new ArrayList<Job>();
            }
            pendingDocuments.add(record);
            return true;
        } else {
            return false;
        }
    }

    public com.galdavik.config2.Configuration2 getScanHelper() {
        return scanHelper;
    }
    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public void setPictureLatitudes(HashMap<Integer, Double> pictureLatitudes) {
        this.pictureLatitudes = pictureLatitudes;
    }

    /**
     * Fills placeProducts, the list read by getPlaceProducts and printed by toString; the Retake
     * list behind setProducts and getProducts is separate.
     */
    public void setPlaceProductsList(List<Product2> productList) {
        this.placeProducts = productList;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public void setSigner(String signer) {
        this.signer = signer;
    }

    /**
     * Stored as given; it is not derived from status or getStatusType.
     */
    public void setComplete(boolean complete) {
        this.complete = complete;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }
    /**
     * Removes the first element equal to the record and returns whether one was found. A null
     * record, or a list never created by addDocument, gives false.
     */
    public boolean removeDocument(Job record) {
        if (record != null) {
            if (pendingDocuments != null) {
                return pendingDocuments.remove(record);
            }
        }
        return false;
    }
    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setPictureLongitudes(HashMap<Integer, Double> longitudes) {
        this.pictureLongitudes = longitudes;
    }

    public void setSignatureList(List<Job> signatureList) {
        this.signatures = signatureList;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setNotes(List<String> notes) {
        this.notes = notes;
    }

    public void setItemCondition(String itemCondition) {
        this.itemCondition = itemCondition;
    }

    public void setCategoryCode(int categoryCode) {
        this.categoryCode = categoryCode;
    }

    /**
     * The lock state comes wholly from DialogUtils.isAccessible, given orderNumber and
     * signatureHelper as they stand, and either may still be null.
     */
    @Override
    public boolean isLocked() {
        return DialogUtils.isAccessible(this.orderNumber,this.signatureHelper);
    }
    public Double getVolume() {
        return volume;
    }

    public void setPictureNote(String pictureNote) {
        this.pictureNote = pictureNote;
    }

    /**
     * Equality rests only on placeId, read from this object first, so placeId must be set on the
     * receiver; all other fields are ignored.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj instanceof Place){
            Place place = (Place)obj;
            if(placeId.equals(place.getPlaceId())){
                return true;
            }
        }
        return false;
    }

    public Double getWeight() {
        return weight;
    }

    /**
     * @param sourceReference the sourceReference to set
     */
    public void setSourceReference(String sourceReference) {
        this.sourceReference = sourceReference;
    }

    public String getSigner() {
        return signer;
    }
    public void setDestination(String destination) {
        this.destination = destination;
    }

    public List<String> getLabels() {
        return labels;
    }

    public void setWorkType(String placeWorkType) {
        this.workType = placeWorkType;
    }

    /**
     * Returns the same value for every Place, which keeps it consistent with equals. When Java
     * assertions are enabled, the call throws AssertionError first.
     */
    @Override
    public int hashCode()
    {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 42; // any arbitrary constant will do
    }

    public LegacyConfiguration getSignatureHelper() {
        return signatureHelper;
    }

    public void setPlaceComment(String placeComment) {
        this.placeComment = placeComment;
    }

    public com.galdavik.config2.Configuration205 getPhotoSource() {
        return photoSource;
    }
    /**
     * Writes orderNumber, which isLocked and getOrderNumber use; the separate Long orderId field
     * is set only by setOrderId.
     */
    public void setOrderNumber(String orderId) {
        this.orderNumber = orderId;
    }

    public String getRemark() {
        return remark;
    }

    /**
     * @param itemStatus the itemStatus to set
     */
    public void setItemStatus(String itemStatus) {
        // Stored raw with no check; getItemStatusType interprets it.
        this.itemStatus = itemStatus;
    }

    public String getItemCondition() {
        return itemCondition;
    }

    public void setPlaceNumber(String placeNumber) {
        this.placeNumber = placeNumber;
    }

    public String getPictureNote() {
        return pictureNote;
    }

    /**
     * Stored raw, and any text is accepted; getStatusType reads it later.
     */
    public void setStatus(String status) {
        this.status = status;
    }

    public String getSourceReference() {
        return sourceReference;
    }

    /**
     * placeId is what equals compares, so changing it changes which Places count as equal.
     */
    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }
    public String getDestination() {
        return destination;
    }

    public void setPlaceDisplay(String placeDisplay) {
        this.placeDisplay = placeDisplay;
    }

    /**
     * Stores the comment and derives the place type and category code from
     * the product action tag it contains.
     */
    public void applyComment(String comment) {
        // comment must be non-null, because contains is called on it. The tags are tested in this
        // order, so a comment holding both USE PRODUCTS and ADD PRODUCTS is treated as USE
        // PRODUCTS. Example: "Load [ADD PRODUCTS pallets ]" sets placeType to "pallets" and
        // categoryCode to 11.
        this.comment = comment;
        if (comment.contains("USE PRODUCTS")) {
            int code = 13;

            // If the words appear without the bracketed form, extractBetween returns null and
            // placeType is cleared while the code is still set.
            setPlaceType(extractBetween("USE PRODUCTS",comment));
            setCategoryCode(code);
        } else if (comment.contains("ADD PRODUCTS")) {
            int code = 11;

            setPlaceType(extractBetween("ADD PRODUCTS",comment));
            setCategoryCode(code);
        } else if (comment.contains("CHECK-OFF PRODUCTS")) {
            // Only the code changes here, and any placeType set earlier is left in place. A
            // comment with none of the three tags changes neither field.
            this.setCategoryCode(12);
        }

    }

    public String getWorkType() {
        return workType;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    public Long getOrderId() {
        return orderId;
    }
    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getPlaceComment() {
        return placeComment;
    }

    /**
     * identifier goes into the pattern as is, and the callers' plain words and space match
     * literally. The lazy group ends at the first closing bracket after the identifier and only
     * the first match counts. Its text is trimmed, and no match returns null.
     */
    private String extractBetween(String identifier, String input) {
        Pattern regex = Pattern.compile("\\[" + identifier + "(.*?)\\]");
        Matcher regexMatcher = regex.matcher(input);

        if (regexMatcher.find()) {
            return regexMatcher.group(1).trim();
        }
        return null;
    }

    public void setPlaceAddress(String placeAddress) {
        this.placeAddress = placeAddress;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setSignatureName(String signatureName) {
        this.name2 = signatureName;
    }
    public boolean isModified() {
        return modified;
    }

    public void setArrivalTime(String arrivalTime) {
        this.arrivalTime = arrivalTime;
    }

    /**
     * Matches, ignoring case, against ALL, EXISTING, UPDATE, CANCELLED and NEW. A null status or
     * any other text falls back to NEW.
     */
    public ItemFilter getItemStatusType() {

        if (itemStatus != null) {

            if (itemStatus.equalsIgnoreCase("ALL")) {
                return ItemFilter.ALL;
            } else if (itemStatus.equalsIgnoreCase("EXISTING")) {
                return ItemFilter.EXISTING;
            } else if (itemStatus.equalsIgnoreCase("UPDATE")) {
                return ItemFilter.UPDATE;
            } else if (itemStatus.equalsIgnoreCase("CANCELLED")) {
                return ItemFilter.CANCELLED;
            } else if (itemStatus.equalsIgnoreCase("NEW")) {
                return ItemFilter.NEW;
            }
        }
        return ItemFilter.NEW;
    }
    public void setPlaceType(String placeType) {
        this.placeType = placeType;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public String getPlaceNumber() {
        return placeNumber;
    }

    /**
     * Ignores case: "busy", "Finished" and "SUSPENDED" map to their constants, while null, empty
     * or any other text maps to NOT_EXECUTED.
     */
    public TaskStatus getStatusType() {
        if (status != null) {
            if (status.equalsIgnoreCase("BUSY")) {
                return TaskStatus.BUSY;
            }else if (status.equalsIgnoreCase("FINISHED")) {
                return TaskStatus.FINISHED;
            }else if (status.equalsIgnoreCase("SUSPENDED")) {
                return TaskStatus.SUSPENDED;
            }
        }
        return TaskStatus.NOT_EXECUTED;
    }

    public String getPlaceId() {
        return placeId;
    }

    @Override
    public String toString() {
        // id comes from the superclass and is printed under the placeOrderSequence label. Lists
        // and maps print through their own toString, and null fields print as null.
        return "PlaceBean [comment=" + comment + ", placeDate=" + placeDate
                + ", placeDisplay=" + placeDisplay + ", placeID=" + placeId
                + ", placeOrderSequence=" + id + ", products="
                + placeProducts + ", status=" + status
                + ", itemStatus=" + itemStatus + ", pictureComments"
                + pictureComments + ", pictureLatitude=" + pictureLatitudes
                + ", pictureLongitude=" + pictureLongitudes + " ]";
    }
}
