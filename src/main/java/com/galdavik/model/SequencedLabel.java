/*
 * Serializable pair of a text label and an int sequence number, read and written through plain
 * accessors. The sequence defaults to 0 and the label to null.
 */
package com.galdavik.model;

import java.io.Serializable;

public class SequencedLabel implements Serializable {
    private String label;
    private int sequence;

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getLabel() {
        return label;
    }
}
