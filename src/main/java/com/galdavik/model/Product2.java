/*
 * Holds one product's identity, scan state, picture data and tag-derived classification, and moves
 * it between Android components as a Parcelable. setProductNote stores the note and at once parses
 * its bracketed tags through applyScanCode and extractTagValue, which set productType and may set
 * subCategory, partNumber and serialNumber. writeToParcel and the Parcel constructor must list
 * fields in the same order. pictures, sourceInfo and scanRecord are not written, so a recreated
 * copy has them null. equals prefers uniqueKey and otherwise falls back to productId or
 * productName, while hashCode returns a constant.
 */
package com.galdavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Product2 extends BaseEntity implements Parcelable, Serializable {

    private String productComment;
    private String productNote;
    private String productId;
    private String productCode;
    private String productName;
    private String itemStatus;
    /**
     * Starts as NOT_SCANNED, unlike parseScanStatus, whose fallback for unknown text is NEW.
     */
    private com.galdavik.enums.ScanStatus scanStatus = com.galdavik.enums.ScanStatus.NOT_SCANNED;
    private String imagePath;
    private List<String> tags;
    private String remarks;
    private String uniqueKey;
    private HashMap<Integer, String> pictureComments;
    private HashMap<Integer, Double> pictureLatitudes;
    private HashMap<Integer, Double> pictureLongitudes;
    /**
     * Both counts start at 0, and this class only stores, returns and parcels them.
     */
    private int duplicateCount = 0;
    private int scannedDuplicateCount = 0;
    private int sequenceNumber;
    private boolean hasPicture;
    private boolean scanned = false;
    private boolean uploaded = false;
    private boolean verified = false;
    private boolean manualFlag = false;
    private boolean cancelled = false;
    private String productCategory;
    /**
     * Defaults to 1. applyScanCode sets it to 2, 3 or 4 from the note's S, C, G and P tags, and
     * resets it to 1 when no case matches.
     */
    private int productType = 1;
    /**
     * These three start null and are filled only by applyScanCode from note tags or by their
     * setters.
     */
    private String subCategory = null;
    private String partNumber = null;
    private String serialNumber = null;
    /**
     * Both start at -1, and only the Parcel constructor and writeToParcel touch them, as plain
     * ints.
     */
    private int lowerBound = -1;
    private int upperBound = -1;
    private String scanBarcode = null;
    private String productGroup;
    private com.galdavik.enums.SendItemType statusReason;
    private boolean sameProductAllowed = false;
    private Long recordTime;
    private List<String> subItems = null;
    /**
     * pictures, sourceInfo and scanRecord are left out of writeToParcel, so they are lost when the
     * object crosses a Parcel.
     */
    private HashMap<Integer, GeoPoint> pictures;
    private com.galdavik.config2.Configuration205 sourceInfo;
    private Dialog2 scanRecord;

    public Product2() {
    }

    /**
     * Rebuilds a product from a Parcel written by writeToParcel, reading every field in the same
     * order and with the same type. Adding, removing or reordering a field on one side only would
     * shift every later read. The note is assigned directly, so applyScanCode does not run here
     * and the parceled productType, subCategory, partNumber and serialNumber are kept as written.
     */
    Product2(Parcel in) {

        this.productComment = in.readString();
        this.productNote = in.readString();
        this.productId = in.readString();
        this.productName = in.readString();
        this.itemStatus = in.readString();
        // writeToParcel wrote the status as its toString() text, so it is mapped back here through
        // parseScanStatus. Unknown text becomes NEW.
        this.scanStatus = parseScanStatus(in.readString());
        // readValue mirrors writeValue, so a null id survives the round trip.
        this.id = (Integer) in.readValue(Product2.class.getClassLoader());
        this.imagePath = in.readString();
        // readStringList fills an existing list, so a list is created first; in a fresh object the
        // field is null at this point.
        if (this.tags == null) {
            this.tags = new ArrayList<>();
        }
        in.readStringList(this.tags);
        remarks = in.readString();
        uniqueKey = in.readString();
        // readHashMap returns a raw map, so these casts are unchecked. A map written as null reads
        // back as null.
        this.pictureComments = (HashMap<Integer, String>) in.readHashMap(HashMap.class.getClassLoader());
        this.pictureLatitudes = (HashMap<Integer, Double>) in.readHashMap(HashMap.class.getClassLoader());
        this.pictureLongitudes = (HashMap<Integer, Double>) in.readHashMap(HashMap.class.getClassLoader());
        duplicateCount = in.readInt();
        scannedDuplicateCount = in.readInt();
        // Booleans travel as single bytes, 1 for true and 0 for false, in the same six-flag order
        // that writeToParcel uses.
        this.hasPicture = (in.readByte() == 0x01);
        this.scanned = (in.readByte() == 0x01);
        this.manualFlag = (in.readByte() == 0x01);
        this.cancelled = (in.readByte() == 0x01);
        this.uploaded = (in.readByte() == 0x01);
        this.verified = (in.readByte() == 0x01);
        this.productCode = in.readString();
        // recordTime is a boxed Long sent with writeValue, so a null value is preserved.
        this.recordTime = (Long) in.readValue(Product2.class.getClassLoader());
        this.productCategory = in.readString();
        this.sequenceNumber = in.readInt();
        this.productType = in.readInt();
        this.subCategory = in.readString();
        this.partNumber = in.readString();
        this.serialNumber = in.readString();
        this.lowerBound = in.readInt();
        this.upperBound = in.readInt();
        this.scanBarcode = in.readString();
        this.productGroup = in.readString();
        // Read with readSerializable to match writeSerializable, so a null statusReason comes back
        // as null.
        this.statusReason=(com.galdavik.enums.SendItemType) in.readSerializable();
        this.sameProductAllowed = (in.readByte() == 0x01);
        // Same fresh-list step as for tags, needed because readStringList fills an existing list.
        if (this.subItems == null) {
            this.subItems = new ArrayList<>();
        }
        in.readStringList(this.subItems);

    }


    /**
     * Finds the first "[tag:...]" in code and returns the text between the colon and the next "]".
     * For example, for code "[S:1][C:0]" and tag "C" it returns "0". Returns null when the tag is
     * absent and an empty string for "[T:]". The tag is placed into the regex unescaped, so it
     * must not contain regex metacharacters.
     */
    private String extractTagValue(String tag, String code) {
        String valueString = "";
        Pattern p = Pattern.compile("\\[" + tag + ":(.*?)\\]");
        Matcher m = p.matcher(code);
        if (m.find()) valueString = m.group(1);
        else {
            valueString = null;
        }
        return valueString;
    }

    /**
     * Maps the text case-insensitively onto NEW, SCANNED, NOT_SCANNED, FAILED, MANUAL_CHECK_OFF or
     * PARTIAL_SCAN, and any other text gives NEW. value must be non-null.
     */
    private com.galdavik.enums.ScanStatus parseScanStatus(String value) {
        com.galdavik.enums.ScanStatus scanStatus = com.galdavik.enums.ScanStatus.NEW;


        if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.NEW.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.NEW;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.SCANNED.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.SCANNED;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.NOT_SCANNED.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.NOT_SCANNED;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.FAILED.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.FAILED;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.MANUAL_CHECK_OFF.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.MANUAL_CHECK_OFF;
        } else if (value.equalsIgnoreCase(com.galdavik.enums.ScanStatus.PARTIAL_SCAN.toString())) {
            scanStatus = com.galdavik.enums.ScanStatus.PARTIAL_SCAN;
        }

        return scanStatus;
    }

    // Reads the [S:], [C:], [T:], [P:] and [G:] tags of the note to derive the product type.
    private void applyScanCode(String productNote) {
        // A null or empty note skips all tag handling and ends at productType 1.
        if (productNote != null && !productNote.equals("")) {
            String s = extractTagValue("S", productNote);
            String c = extractTagValue("C", productNote);
            String t = extractTagValue("T", productNote);
            String p = extractTagValue("P", productNote);
            String g = extractTagValue("G", productNote);

            // Sub-category and part number are applied whenever present, before and apart from the
            // type decision. They therefore stay set even when the type ends as 1, and values from
            // an earlier note are not cleared.
            if (t != null && !t.equals("")) {
                setSubCategory(t);
            }
            if (p != null && !p.equals("")) {
                setPartNumber(p.trim());
            }
            // Type 2 needs exactly S=1 and C=0, as in "[S:1][C:0]". Each type branch returns
            // early, so the final setProductType(1) is skipped.
            if (s != null && c != null) {
                if (s.equals("1") && c.equals("0") ) {
                    setProductType(2);
                    return;
                }
                // S=0, C=1 and a G tag give type 3 when P is non-blank and type 4 otherwise, with
                // G trimmed as the serial number. For example, "[S:0][C:1][G: 42 ][P:]" yields
                // type 4 and serial "42".
                if (s.equals("0") && c.equals("1") && g != null) {
                    if (p != null && !p.trim().isEmpty()) setProductType(3);
                    else
                        setProductType(4);

                    setSerialNumber(g.trim());
                    return;
                }
            }
        }
        // Reached for an empty note and for every other S/C combination, including a missing S or
        // C.
        setProductType(1);
    }



    public int getDuplicateCount() {
        return duplicateCount;
    }

    public int getScannedDuplicateCount() {
        return scannedDuplicateCount;
    }

    public boolean getCancelled() {
        return cancelled;
    }

    public int getProductType() {
        return productType;
    }

    public String getSubCategory() {
        return subCategory;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public String getScanBarcode() {
        return scanBarcode;
    }


    public HashMap<Integer, Double> getPictureLatitudes() {
        return pictureLatitudes;
    }

    public HashMap<Integer, Double> getPictureLongitudes() {
        return pictureLongitudes;
    }

    public boolean getManualFlag() {
        return manualFlag;
    }


    public List<String> getSubItems() {
        return subItems;
    }

    public void setScanRecord(Dialog2 scanRecord) {
        this.scanRecord = scanRecord;
    }

    public void setRecordTime(Long recordTime) {
        this.recordTime = recordTime;
    }

    public void setStatusReason(com.galdavik.enums.SendItemType statusReason) {
        this.statusReason = statusReason;
    }

    public void setScanStatus(com.galdavik.enums.ScanStatus scanStatus) {
        this.scanStatus = scanStatus;
    }

    public void setSourceInfo(com.galdavik.config2.Configuration205 sourceInfo) {
        this.sourceInfo = sourceInfo;
    }

    public com.galdavik.config2.Configuration205 getSourceInfo() {
        return sourceInfo;
    }

    public void setPictures(HashMap<Integer, GeoPoint> pictures) {
        this.pictures = pictures;
    }

    public void setTags(List<String> tags) {
        this.tags = tags;
    }

    public void setScanned(boolean scanned) {
        this.scanned = scanned;
    }

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setProductCategory(String productCategory) {
        this.productCategory = productCategory;
    }


    public void setPictureComments(HashMap<Integer, String> pictureComments) {
        this.pictureComments = pictureComments;
    }

    public void setSubItems(List<String> subItems) {
        this.subItems = subItems;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }


    public void setDuplicateCount(int duplicateCount) {
        this.duplicateCount = duplicateCount;
    }

    public void setPictureLatitudes(HashMap<Integer, Double> pictureLatitudes) {
        this.pictureLatitudes = pictureLatitudes;
    }

    public void setProductGroup(String productGroup) {
        this.productGroup = productGroup;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setProductCode(String productCode) {
        this.productCode = productCode;
    }

    public void setPictureLongitudes(HashMap<Integer, Double> pictureLongitudes) {
        this.pictureLongitudes = pictureLongitudes;
    }

    public void setSameProductAllowed(boolean sameProductAllowed) {
        this.sameProductAllowed = sameProductAllowed;
    }

    public void setScannedDuplicateCount(int scannedDuplicateCount) {
        this.scannedDuplicateCount = scannedDuplicateCount;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setProductType(int productType) {
        this.productType = productType;
    }

    public void setItemStatus(String itemStatus) {
        this.itemStatus = itemStatus;
    }

    public void setHasPicture(boolean hasPicture) {
        this.hasPicture = hasPicture;
    }

    public boolean getScanned() {
        return scanned;
    }

    /**
     * A non-null uniqueKey decides alone: equal keys match and nothing else is checked. Without a
     * uniqueKey, a match on productId or, failing that, on productName is enough. For example, two
     * products with different ids but the same name are equal.
     */
    @Override
    public boolean equals(Object obj) {

        if (obj instanceof Product2) {
            Product2 itm = (Product2) obj;
            if (this.uniqueKey != null) {
                if (this.uniqueKey.equals(itm.getUniqueKey())) {
                    return true;
                }
            } else {
                if (this.productId != null && this.productId.equals(itm.getProductId())) {
                    return true;
                }
                if (this.productName != null && this.productName.equals(itm.getProductName())) {
                    return true;
                }

            }
        }
        return false;
    }


    public void setProductId(String productid) {
        this.productId = productid;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    public boolean getUploaded() {
        return uploaded;
    }

    public String getProductCategory() {
        return productCategory;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setManualFlag(boolean manualFlag) {
        this.manualFlag = manualFlag;
    }

    public int getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Setting the note always re-runs applyScanCode, which overwrites productType and may
     * overwrite sub-category, part number and serial number. A setProductType call made before
     * this one therefore has no lasting effect.
     */
    public void setProductNote(String productNote) {
        this.productNote = productNote;
        applyScanCode(productNote);
    }

    /**
     * Fails when assertions are enabled. Otherwise it returns 50 for every product, which stays
     * consistent with equals.
     */
    @Override
    public int hashCode() {
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 50;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public boolean getVerified() {
        return verified;
    }

    public String getProductGroup() {
        return productGroup;
    }

    public void setProductComment(String productComment) {
        this.productComment = productComment;
    }

    public void setSubCategory(String subCategory) {
        this.subCategory = subCategory;
    }

    public com.galdavik.enums.SendItemType  getStatusReason() {
        return statusReason;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public boolean getSameProductAllowed() {
        return sameProductAllowed;
    }

    public HashMap<Integer, GeoPoint> getPictures() {
        return pictures;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Dialog2 getScanRecord() {
        return scanRecord;
    }

    public void setScanBarcode(String scanBarcode) {
        this.scanBarcode = scanBarcode;
    }


    public String getUniqueKey() {
        return uniqueKey;
    }

    public List<String> getTags() {
        return tags;
    }


    public com.galdavik.enums.ScanStatus getScanStatus() {
        return scanStatus;
    }

    /**
     * Maps itemStatus case-insensitively onto ALL, EXISTING, UPDATE, CANCELLED or NEW. Null or
     * unrecognised text also yields NEW.
     */
    public com.galdavik.enums.ItemFilter getItemStatusType() {
        if (this.itemStatus != null) {
            if (this.itemStatus.equalsIgnoreCase("ALL")) {
                return com.galdavik.enums.ItemFilter.ALL;
            } else if (this.itemStatus.equalsIgnoreCase("EXISTING")) {
                return com.galdavik.enums.ItemFilter.EXISTING;
            } else if (this.itemStatus.equalsIgnoreCase("UPDATE")) {
                return com.galdavik.enums.ItemFilter.UPDATE;
            } else if (this.itemStatus.equalsIgnoreCase("CANCELLED")) {
                return com.galdavik.enums.ItemFilter.CANCELLED;
            } else if (this.itemStatus.equalsIgnoreCase("NEW")) {
                return com.galdavik.enums.ItemFilter.NEW;
            }
        }
        return com.galdavik.enums.ItemFilter.NEW;
    }


    public Long getRecordTime() {
        return recordTime;
    }

    public String getProductId() {
        return productId;
    }


    /**
     * Builds a one-line text dump of ids, statuses, counts and the three picture maps.
     */
    @Override
    public String toString() {
        return "ProductsBean [orderSequence=" + this.id + ",scanStatus=" + scanStatus
                + ",productType=" + productType
                + ", productComment=" + productNote + ", productID=" + productId + ",scanBc2Value=" + scanBarcode + ", productName=" + productName + ", itemStatus="
                + itemStatus
                + " , Dublicate count=" + duplicateCount
                + " scannedDuplicateProductCount="
                + ", shouldAllowedSameProductAddition=" + this.sameProductAllowed + this.scannedDuplicateCount + ", pictureComment= " + pictureComments
                + ", Picture Latitude=" + this.pictureLatitudes + " ,Picture Longitude="
                + this.pictureLongitudes + " ]";
    }

    public String getProductName() {
        return productName;
    }

    public String getProductNote() {
        return productNote;
    }

    public String getImagePath() {
        return imagePath;
    }

    public HashMap<Integer, String> getPictureComments() {
        return pictureComments;

    }

    public boolean getHasPicture() {
        return hasPicture;
    }

    public String getProductComment() {
        return productComment;
    }

    /**
     * Writes fields in the exact order the Parcel constructor reads them, so any change here needs
     * the same change there.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(productComment);
        dest.writeString(productNote);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeString(itemStatus);
        // scanStatus must be non-null here because its toString() is written. The NOT_SCANNED
        // default covers new objects unless setScanStatus(null) was called.
        dest.writeString(scanStatus.toString());
        dest.writeValue(id);
        dest.writeString(imagePath);
        dest.writeStringList(tags);
        dest.writeString(remarks);
        dest.writeString(uniqueKey);
        dest.writeMap(pictureComments);
        dest.writeMap(pictureLatitudes);
        dest.writeMap(pictureLongitudes);
        dest.writeInt(duplicateCount);
        dest.writeInt(scannedDuplicateCount);
        dest.writeByte((byte) (this.hasPicture ? 0x01 : 0x00));
        dest.writeByte((byte) (this.scanned ? 0x01 : 0x00));
        dest.writeByte((byte) (this.manualFlag ? 0x01 : 0x00));
        dest.writeByte((byte) (this.cancelled ? 0x01 : 0x00));
        dest.writeByte((byte) (this.uploaded ? 0x01 : 0x00));
        dest.writeByte((byte) (this.verified ? 0x01 : 0x00));
        dest.writeString(productCode);
        dest.writeValue(recordTime);
        dest.writeString(productCategory);
        dest.writeInt(sequenceNumber);
        dest.writeInt(this.productType);
        dest.writeString(this.subCategory);
        dest.writeString(this.partNumber);
        dest.writeString(this.serialNumber);
        dest.writeInt(this.lowerBound);
        dest.writeInt(this.upperBound);
        dest.writeString(this.scanBarcode);
        dest.writeString(this.productGroup);
        dest.writeSerializable(this.statusReason);
        dest.writeByte((byte) (this.sameProductAllowed ? 0x01 : 0x00));
        dest.writeStringList(this.subItems);
    }

    /**
     * Parcelable factory that rebuilds instances through the package-private Parcel constructor.
     */
    public static final Parcelable.Creator<Product2> CREATOR = new Parcelable.Creator<Product2>() {
        @Override
        public Product2 createFromParcel(Parcel in) {
            return new Product2(in);
        }

        @Override
        public Product2[] newArray(int size) {
            return new Product2[size];
        }
    };
}
