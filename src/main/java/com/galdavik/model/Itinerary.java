/*
 * Groups the data for one itinerary: a title plus lists of alerts (as Order), trips (as Manifest),
 * stops (as TaskStatus), places (as NumberedItem) and segments (as NamedItem). Each list is stored
 * by reference exactly as passed to its setter. Every field stays null until it is set, so callers
 * need a null check before iterating.
 */
package com.galdavik.model;

import java.util.List;

/**
 * Holds the lists of trips, stops, places and segments of an itinerary.
 */
public class Itinerary {

    private String title;

    private List<Order> alerts;

    private List<Manifest> trips;

    private List<TaskStatus> stopList;

    private List<NumberedItem> placeList;

    private List<NamedItem> segments;

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Manifest> getTrips() {
        return trips;
    }

    public String getTitle() {
        return title;
    }

    public List<NumberedItem> getPlaceList() {
        return placeList;
    }

    public void setTrips(List<Manifest> trips) {
        this.trips = trips;
    }

    public void setStopList(List<TaskStatus> stopList) {
        this.stopList = stopList;
    }

    public void setPlaceList(List<NumberedItem> placeList) {
        this.placeList = placeList;
    }

    public List<TaskStatus> getStopList() {
        return stopList;
    }

    public void setSegments(List<NamedItem> segments) {
        this.segments = segments;
    }

    public List<NamedItem> getSegments() {
        return segments;
    }

    public void setAlerts(List<Order> alerts) {
        this.alerts = alerts;
    }

    public List<Order> getAlerts() {
        return alerts;
    }
}
