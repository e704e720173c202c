/*
 * A mutable point holding a latitude and longitude as doubles plus a text label. The coordinates
 * start at 0.0 and the label at null until they are set.
 */
package com.galdavik.model;

public class Coordinates2 {

    private double latitude;
    private double longitude;
    private String label;

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getLabel() {
        return label;
    }

}
