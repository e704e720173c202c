/*
 * Holds a serializable longitude/latitude pair plus an optional accuracy and a label, each set and
 * read through plain accessors with no validation. Accuracy is a boxed Integer and stays null
 * until set, while the coordinates default to 0.0.
 */
package com.galdavik.model;

import java.io.Serializable;

/**
 * Geographical longitude/latitude pair.
 */
public class GeoPoint implements Serializable {

    private double longitude;

    private double latitude;

    private Integer accuracy;

    private String label;

    public void setLabel(String label) {
        this.label = label;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setAccuracy(Integer accuracy) {
        this.accuracy = accuracy;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLabel() {
        return label;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
