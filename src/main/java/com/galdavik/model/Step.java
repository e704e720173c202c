/*
 * A route stop with a code, description, label, note, sequence, timestamp and a completion flag
 * stored as 0 or 1. Steps sort by the date parsed from their code, with the latest first.
 */
package com.galdavik.model;

import com.galdavik.utility.Utility;

import java.util.Date;

public class Step implements Comparable {

    private String code;
    private String description;
    private String label;
    private String note;
    private int completed;
    private int sequence;
    private Long timestamp;

    public int compareCode(Step that) {
        // The operands are swapped, so that's date is compared to this one's; for codes parsing to
        // 10:00 (this) and 09:00 (that), the result is negative, so the later step sorts first.
        Date d1 = Utility.parseArrivalDateTime(that.getCode());
        Date d2 = Utility.parseArrivalDateTime(this.code);
        return d1.compareTo(d2);

    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getNote() {
        return note;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }

    public void setCompleted(String completed) {
        // Only text equal to "true" ignoring case gives 1, so "TRUE" gives 1 and "yes" gives 0; a
        // null argument throws NullPointerException.
        this.completed = completed.equalsIgnoreCase("true") ? 1 : 0;
    }

    public int compareTo(Object obj) {
        // An argument that is not a Step throws ClassCastException.
        Step that = (Step) obj;
        return this.compareCode(that);
    }

    public int getSequence() {
        return sequence;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the int flag, 1 when completed and 0 otherwise, not a boolean.
     */
    public int isCompleted() {
        return completed;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

}
