/*
 * Holds one retake entry's id, name, comment, status text, tags, source, code, coordinate and
 * comment maps, and a ScanStatus, and moves part of this between Android components as a
 * Parcelable. writeToParcel writes comment, id, name, status text, tags, source and scan status,
 * and the Parcel constructor reads them back in that order. retakeCode and the three maps are not
 * written, so a recreated copy has them null. Reading from a Parcel collapses the scan status to
 * SCANNED or MANUAL. Identity rests on retakeId alone.
 */
package com.galdavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class Retake extends BaseEntity implements Parcelable, Serializable {
    public Retake() {
    }

    private String retakeComment;
    private String retakeId;
    private String retakeName;
    private String itemStatus;
    private String retakeCode;
    private List<String> retakeTags;
    private String retakeSource;
    private HashMap<Integer, Double> retakeLatitudes;
    private HashMap<Integer, Double> retakeLongitudes;
    private HashMap<Integer, String> retakeComments;
    /**
     * Has no initial value, so it stays null until it is set or read from a Parcel.
     */
    private com.galdavik.enums.ScanStatus retakeScanStatus;

    /**
     * Reads in the same order writeToParcel writes, so a mismatch on either side shifts every
     * later read. The tag list is created first because readStringList fills an existing list.
     */
    Retake(Parcel in) {
        this.retakeComment = in.readString();
        this.retakeId = in.readString();
        this.retakeName = in.readString();
        this.itemStatus = in.readString();

        if (this.retakeTags == null) {
            this.retakeTags = new ArrayList<>();
        }
        in.readStringList(this.retakeTags);

        this.retakeSource = in.readString();
        // Restores the status from its text, and only SCANNED comes back as itself.
        this.retakeScanStatus = parseRetakeStatus(in.readString());
    }

    /**
     * Returns SCANNED when the text matches SCANNED.toString() ignoring case, and MANUAL for
     * anything else. A retake written as FAILED or NEW therefore reads back as MANUAL. value must
     * be non-null.
     */
    private com.galdavik.enums.ScanStatus parseRetakeStatus(String value) {
        com.galdavik.enums.ScanStatus reteakStatus = com.galdavik.enums.ScanStatus.MANUAL;
        if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.SCANNED.toString())) {
            reteakStatus = com.galdavik.enums.ScanStatus.SCANNED;
        } else {
            reteakStatus = com.galdavik.enums.ScanStatus.MANUAL;
        }
        return reteakStatus;
    }

    public void setRetakeScanStatus(com.galdavik.enums.ScanStatus retakeScanStatus) {
        this.retakeScanStatus = retakeScanStatus;
    }

    public void setRetakeComments(HashMap<Integer, String> retakeComments) {
        this.retakeComments = retakeComments;
    }

    public void setRetakeTags(List<String> retakeTags) {
        this.retakeTags = retakeTags;
    }

    public void setRetakeCode(String retakeCode) {
        this.retakeCode = retakeCode;
    }

    public String getRetakeCode() {
        return retakeCode;
    }

    public void setRetakeLatitudes(HashMap<Integer, Double> retakeLatitudes) {
        this.retakeLatitudes = retakeLatitudes;
    }

    public void setRetakeSource(String retakeSource) {
        this.retakeSource = retakeSource;
    }

    public void setRetakeLongitudes(HashMap<Integer, Double> retakeLongitudes) {
        this.retakeLongitudes = retakeLongitudes;
    }

    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }

    public String getRetakeSource() {
        return this.retakeSource;
    }

    public void setRetakeComment(String retakeComment) {
        this.retakeComment = retakeComment;
    }


    /**
     * Maps itemStatus case-insensitively onto ALL, EXISTING, UPDATE, CANCELLED or NEW, and null or
     * any other text gives NEW. For example, "update" gives UPDATE and "" gives NEW.
     */
    public com.galdavik.enums.ItemFilter getItemStatusType() {
        if (itemStatus != null) {
            if (itemStatus.equalsIgnoreCase("ALL")) {
                return com.galdavik.enums.ItemFilter.ALL;
            } else if (itemStatus.equalsIgnoreCase("EXISTING")) {
                return com.galdavik.enums.ItemFilter.EXISTING;
            } else if (itemStatus.equalsIgnoreCase("UPDATE")) {
                return com.galdavik.enums.ItemFilter.UPDATE;
            } else if (itemStatus.equalsIgnoreCase("CANCELLED")) {
                return com.galdavik.enums.ItemFilter.CANCELLED;
            } else if (itemStatus.equalsIgnoreCase("NEW")) {
                return com.galdavik.enums.ItemFilter.NEW;
            }
        }
        return com.galdavik.enums.ItemFilter.NEW;
    }

    public void setRetakeId(String retakeId) {
        this.retakeId = retakeId;
    }

    public String getRetakeComment() {
        return retakeComment;
    }

    public void setRetakeName(String retakeName) {
        this.retakeName = retakeName;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Retakes are equal when their retakeIds are equal, and every other field is ignored. This
     * retake's id must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Retake) {
            Retake itm = (Retake) obj;
            if (this.retakeId.equals(itm.getRetakeId())) {
                return true;
            }
        }
        return false;
    }

    public String getRetakeId() {
        return retakeId;
    }

    public String getRetakeName() {
        return retakeName;
    }

    public List<String> getRetakeTags() {
        return retakeTags;
    }

    public com.galdavik.enums.ScanStatus getRetakeScanStatus() {
        return retakeScanStatus;
    }


    public HashMap<Integer, Double> getRetakeLatitudes() {
        return retakeLatitudes;
    }

    public HashMap<Integer, Double> getRetakeLongitudes() {
        return retakeLongitudes;
    }

    public HashMap<Integer, String> getRetakeComments() {
        return retakeComments;
    }

    /**
     * Fails when assertions are enabled. Otherwise it returns 55 for every retake, which stays
     * consistent with the id-only equals.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 55;
    }

    /**
     * Text dump of comment, id, name, status text and the two coordinate maps.
     */
    @Override
    public String toString() {
        return "RetakeBean [retakeComment=" + retakeComment + ", retakeID="
                + retakeId + ", retakeName=" + retakeName + ", itemStatus=" + itemStatus + ", Latitude= " + retakeLatitudes + " Longitude=" + retakeLongitudes + "]";
    }

    /**
     * The order must match the Parcel constructor. retakeScanStatus has no default and its
     * toString() is written, so it must be set before parceling.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(retakeComment);
        dest.writeString(retakeId);
        dest.writeString(retakeName);
        dest.writeString(itemStatus);
        dest.writeStringList(retakeTags);
        dest.writeString(retakeSource);
        dest.writeString(retakeScanStatus.toString());
    }

    /**
     * Parcelable factory that uses the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<Retake> CREATOR = new Parcelable.Creator<Retake>() {

        @Override
        public Retake createFromParcel(Parcel in) {
            return new Retake(in);
        }

        @Override
        public Retake[] newArray(int size) {
            return new Retake[size];
        }
    };

}
