/*
 * Pairs a reference string with a ScanStatus so the pair can move between Android components as a
 * Parcelable. writeToParcel writes the reference and then the status text. The Parcel constructor
 * reads them back in that order and turns the text into a ScanStatus through parseStatus. Identity
 * rests on the reference alone: equals compares references and hashCode is constant.
 */
package com.galdavik.model;

import android.os.Parcel;
import android.os.Parcelable;

public class ItemStatusBean implements Parcelable {
    private String reference;
    private com.galdavik.enums.ScanStatus status;

    public ItemStatusBean() {

    }

    /**
     * Reads in the order writeToParcel writes. Swapping the two reads would put the status text
     * into reference.
     */
    public ItemStatusBean(Parcel in) {
        this.reference = in.readString();
        this.status = parseStatus(in.readString());
    }

    /**
     * Matches the text case-insensitively against the toString() of NEW, SCANNED, NOT_SCANNED and
     * FAILED, and any other text falls back to NEW. For example, "scanned" gives SCANNED and
     * "PARTIAL" gives NEW. value must be non-null.
     */
    private com.galdavik.enums.ScanStatus parseStatus(String value) {
        com.galdavik.enums.ScanStatus itemStatus = com.galdavik.enums.ScanStatus.NEW;
        if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.NEW.toString())) {
            itemStatus = com.galdavik.enums.ScanStatus.NEW;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.SCANNED.toString())) {
            itemStatus = com.galdavik.enums.ScanStatus.SCANNED;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.NOT_SCANNED.toString())) {
            itemStatus = com.galdavik.enums.ScanStatus.NOT_SCANNED;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.FAILED.toString())) {
            itemStatus = com.galdavik.enums.ScanStatus.FAILED;
        } else {
            itemStatus = com.galdavik.enums.ScanStatus.NEW;
        }

        return itemStatus;
    }

    public String getReference() {
        return reference;
    }

    public void setStatus(com.galdavik.enums.ScanStatus status) {
        this.status = status;
    }


    public void setReference(String reference) {
        this.reference = reference;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Two beans are equal when their reference strings are equal, and status is ignored. This
     * bean's reference must be non-null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof ItemStatusBean) {
            ItemStatusBean itm = (ItemStatusBean) obj;
            if (this.reference.equals(itm.getReference())) {
                return true;
            }
        }
        return false;
    }

    /**
     * A fixed value puts every bean in the same hash bucket, which stays consistent with the
     * reference-only equals.
     */
    @Override
    public int hashCode() {

        return 32;
    }

    /**
     * status must be set before parceling because its toString() is written, and the no-argument
     * constructor leaves it null.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(reference);
        dest.writeString(status.toString());

    }

    public static final Parcelable.Creator<ItemStatusBean> CREATOR = new Parcelable.Creator<ItemStatusBean>() {
        @Override
        public ItemStatusBean createFromParcel(Parcel in) {
            return new ItemStatusBean(in);
        }

        @Override
        public ItemStatusBean[] newArray(int size) {
            return new ItemStatusBean[size];
        }
    };
}
