/*
 * Parses the text of a rule describing a section to read: kind, width, depth with a section name,
 * start index, length, and an action with its value. Each setter turns its text into an int,
 * mapping "*" to a default and recording bad input by clearing valid, so a caller checks isValid
 * after running all setters. Instances travel between Android components as a Parcelable, and the
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.galdavik.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SectionRange implements Parcelable {

    private String label = null;
    /**
     * Each int field starts at -1 until its setter fills it.
     */
    private int kind = -1;
    private int width = -1;
    private int depth = -1;
    private int startIndex = -1;
    private int lengthToRead = -1;
    private int action = -1;
    /**
     * Starts true; setters only ever clear it, and only setValid can set it again.
     */
    private boolean valid = true;
    private String sectionName;
    private String actionValue; // one of action string, compare string or string
    /**
     * Stands for "to the end": setLengthToRead and setWidth store it when given "*".
     */
    private int maxIndex = 99999;

    public SectionRange() {
    }

    /**
     * Reads fields in writeToParcel's order; reordering one method without the other scrambles the
     * values.
     */
    public SectionRange(Parcel in) {
        this.label = in.readString();
        this.kind = in.readInt();
        this.width = in.readInt();
        this.depth = in.readInt();
        this.sectionName = in.readString();
        this.startIndex = in.readInt();
        this.lengthToRead = in.readInt();
        this.action = in.readInt();
        this.actionValue = in.readString();
        this.valid = in.readByte() == 1;
        this.maxIndex = in.readInt();
    }

    public String getSectionName() {
        return sectionName;
    }

    public void setSectionName(String sectionName) {
        this.sectionName = sectionName;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public String getActionValue() {
        return actionValue;
    }

    public void setActionValue(String actionValue) {
        this.actionValue = actionValue;
    }

    public int getStartIndex() {
        return startIndex;
    }

    /**
     * Accepts "*" as 0 or a decimal integer; "-3" is stored but clears valid, while "x" clears
     * valid and rethrows NumberFormatException. A null argument throws NullPointerException.
     */
    public void setStartIndex(String startIndex) {
        if (startIndex.equals("*")) {
            this.startIndex = 0;
        } else {
            try {
                this.startIndex = Integer.valueOf(startIndex);
                if (this.startIndex < 0) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
                throw e;
            }
        }
    }

    public int getLengthToRead() {
        return lengthToRead;
    }

    /**
     * Same rules as setStartIndex except that "*" becomes maxIndex, 99999 by default.
     */
    public void setLengthToRead(String lengthToRead) {
        if (lengthToRead.equals("*")) {
            this.lengthToRead = maxIndex;
        } else {
            try {
                this.lengthToRead = Integer.valueOf(lengthToRead);
                if (this.lengthToRead < 0) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
                throw e;
            }
        }

    }

    public int getAction() {
        return this.action;
    }

    /**
     * Classifies the text in a fixed order: quoted text, then COMPARE, then EXTRAINFO, so
     * "'COMPARE'" counts as a direct string. Null, empty or anything else clears valid and leaves
     * action unchanged.
     */
    public void setAction(String action) {
        if (action != null && action.length() > 0) {

            String tmpString;
            if (action.startsWith("'") && action.endsWith("'")) {
                this.action = 0; // 0 direct string
                // The lazy group stops at the next quote, e.g. "'abc'" yields abc; a lone "'"
                // finds no match, leaving action 0 and actionValue as before.
                Pattern pattern = Pattern.compile("\\'(.*?)\\'");
                Matcher matcher = pattern.matcher(action);
                if (matcher.find()) {
                    tmpString = matcher.group(1);
                    setActionValue(tmpString); // group value
                } else {
                    return;
                }

                return;
            } else if (action.contains("COMPARE")) {
                this.action = 1; // 1 for compare
                // The value is everything after the keyword, e.g. "COMPAREfoo" gives foo and "x
                // COMPARE y" gives " y".
                int startindex = action.indexOf("COMPARE") + 7;
                tmpString = action.substring(startindex);
                setActionValue(tmpString);
                return;
            } else if (action.contains("EXTRAINFO")) {

                this.action = 2; // 2 for extra info ;
                // Skips the 9-letter keyword plus one separator, e.g. "EXTRAINFO:abc" gives abc;
                // Math.min turns a bare "EXTRAINFO" into an empty value instead of throwing.
                int startindex = action.indexOf("EXTRAINFO") + 10;
                tmpString = action.substring(Math.min(startindex, action.length()));
                setActionValue(tmpString);
                return;
            }
        }
        setValid(false);

    }

    public int getKind() {
        return this.kind;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public int getWidth() {
        return width;
    }

    /**
     * Parses like setStartIndex: "*" becomes 0, a negative clears valid, and a non-number clears
     * valid and rethrows.
     */
    public void setKind(String kind) {
        if (kind.equals("*")) {
            this.kind = 0;
        } else {
            try {
                this.kind = Integer.valueOf(kind);
                if (this.kind < 0) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
                throw e;
            }
        }
    }

    public int getDepth() {
        return depth;
    }

    /**
     * A negative or non-numeric value clears valid; the non-numeric case also rethrows.
     */
    public void setWidth(String width) {
        if (width.equals("*")) {
            // we have to set width to big number which is maxIndax
            this.width = maxIndex;
        } else {
            try {
                this.width = Integer.valueOf(width);
                if (this.width < 0) {
                    valid = false;
                }
            } catch (NumberFormatException e) {
                valid = false;
                throw e;
            }
        }

    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Mirrors setAction but writes depth and sectionName: quoted text, then COMPARE, then
     * EXTRAINFO, otherwise invalid, with the same offsets and the same Math.min guard.
     */
    public void setDepth(String depth) {
        if (depth != null && depth.length() > 0) {

            String tmpString;
            if (depth.startsWith("'") && depth.endsWith("'")) {
                this.depth = 0; // 0 direct section name
                Pattern pattern = Pattern.compile("\\'(.*?)\\'");
                Matcher matcher = pattern.matcher(depth);
                if (matcher.find()) {
                    tmpString = matcher.group(1);
                    setSectionName(tmpString); // group value
                } else {
                    return;
                }
                return;
            } else if (depth.contains("COMPARE")) {
                this.depth = 1; // 1 section name to compare
                int startindex = depth.indexOf("COMPARE") + 7;
                tmpString = depth.substring(startindex);
                setSectionName(tmpString);
                return;

            } else if (depth.contains("EXTRAINFO")) {

                this.depth = 2; // 2 extra info
                int startindex = depth.indexOf("EXTRAINFO") + 10;
                tmpString = depth.substring(Math.min(startindex, depth.length()));
                setSectionName(tmpString);
                return;
            }
        }
        setValid(false);

    }

    /**
     * 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Shows only the start, length and action fields; kind, width, depth and validity do not
     * appear.
     */
    public String toString() {
        return "secStartIndex =" + this.startIndex + "  \n"
                + "secLenghtToRead = " + this.lengthToRead + " \n"
        + "secAction = " + this.action + "\n"
        + " sceActionValue = " + this.actionValue;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(label);
        dest.writeInt(this.kind);
        dest.writeInt(this.width);
        dest.writeInt(this.depth);
        dest.writeString(this.sectionName);
        dest.writeInt(this.startIndex);
        dest.writeInt(this.lengthToRead);
        dest.writeInt(this.action);
        dest.writeString(actionValue);
        // valid goes as one byte, 1 for true, which the constructor reads back by comparing with
        // 1.
        dest.writeByte((byte) (this.valid ? 1 : 0));
        dest.writeInt(this.maxIndex);
    }

    public static final Parcelable.Creator<SectionRange> CREATOR
            = new Parcelable.Creator<SectionRange>() {
        @Override
        public SectionRange createFromParcel(Parcel in) {
            return new SectionRange(in);
        }

        @Override
        public SectionRange[] newArray(int size) {
            return new SectionRange[size];
        }
    };
}
