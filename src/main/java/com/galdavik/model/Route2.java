/*
 * A Response built from a ksoap2 SoapObject that adds a boxed route id and a list of Step stops;
 * both stay null until set, and the list is kept by reference.
 */
package com.galdavik.model;

import java.util.List;

public class Route2 extends Response {

    private Long routeId;
    private List<Step> stops;

    public Route2(org.ksoap2.serialization.SoapObject srcJson) {
        super(srcJson);
    }

    public Long getRouteId() {
        return routeId;
    }

    public void setRouteId(Long routeId) {
        this.routeId = routeId;
    }

    public void setStops(List<Step> stops) {
        this.stops = stops;
    }

    public List<Step> getStops() {
        return stops;
    }

}
