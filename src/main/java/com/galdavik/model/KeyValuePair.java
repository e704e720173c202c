package com.galdavik.model;

/**
 * DTO to represent key value pair.
 */
public class KeyValuePair {

    /** Value for key. */
    private String key;

    /** Value for value. */
    private String value;

    /**
     * Gets the key.
     * 
     * @return the key
     */
    public String getKey() {
        // Both fields are null until set. With no equals override, two pairs with the same key and
        // value compare by identity.
        return key;
    }

    /**
     * Sets the key.
     * 
     * @param key the new key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Gets the value.
     * 
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /**
     * Sets the value.
     * 
     * @param value the new value
     */
    public void setValue(String value) {
        this.value = value;
    }
    
}
