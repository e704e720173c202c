package com.galdavik.model;

import java.util.List;

/**
 * A response holding a segment identifier and its records.
 */
public class RouteSegment extends Response {

    /** The segment identifier. */
    private Long segmentId;

    /** The records of this segment. */
    private List<Record> stops;

    /**
     * The root is passed unchanged to Response. This class adds only the segment id and its stops.
     */
    public RouteSegment(org.ksoap2.serialization.SoapObject root) {
        super(root);
    }

    public void setSegmentId(Long segmentId) {
        this.segmentId = segmentId;
    }

    public void setStops(List<Record> stops) {
        this.stops = stops;
    }

    public Long getSegmentId() {
        return segmentId;
    }

    public List<Record> getStops() {
        return stops;
    }
}
