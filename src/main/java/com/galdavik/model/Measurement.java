package com.galdavik.model;

/**
 * Holds the required measurement data.
 *
 */
public class Measurement {

    /** Value for label. */
    private String label;

    /** Value for note. */
    private String note;

    /** Value for min value. */
    private Double minValue;

    /** Value for max value. */
    private Double maxValue;

    /** Value for index. */
    private int index;


    /**
     * Gets the label.
     *
     * @return the label
     */
    public String getLabel() {
        return label;
    }

    /**
     * Sets the index.
     *
     * @param index the new index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Sets the min value.
     *
     * @param minValue the new min value
     */
    public void setMinValue(Double minValue) {
        // The bounds are boxed, so they stay null until set.
        this.minValue = minValue;
    }

    /**
     * Sets the label.
     *
     * @param label the new label
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * Gets the index.
     *
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * Sets the max value.
     *
     * @param maxValue the new max value
     */
    public void setMaxValue(Double maxValue) {
        this.maxValue = maxValue;
    }

    /**
     * Sets the note.
     *
     * @param note the new note
     */
    public void setNote(String note) {
        this.note = note;
    }

    /**
     * Gets the note.
     *
     * @return the note
     */
    public String getNote() {
        return note;
    }

    /**
     * Gets the min value.
     *
     * @return the min value
     */
    public Double getMinValue() {
        return minValue;
    }

    /**
     * Gets the max value.
     *
     * @return the max value
     */
    public Double getMaxValue() {
        return maxValue;
    }



    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        // Equality uses index only; label, note and bounds are ignored. Two measurements whose
        // index was never set both have 0 and compare equal.
        if(obj instanceof Measurement){
            Measurement product = (Measurement)obj;
            if((index == product.getIndex())){
                return true;
            }
        }
        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The constant keeps equal measurements with equal hashes. With assertions enabled, any
        // call throws an AssertionError.
        assert false : "hashCode not designed to be inserted in HashMaps or Hashtable";
        return 45; // any arbitrary constant will do
    }
}
