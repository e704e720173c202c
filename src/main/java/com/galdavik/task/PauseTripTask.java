/*
 * Asks the service for an IMWS URL using four values set by the caller and returns the reply cast
 * to Preferences. Callers set action id, vehicle code, trip id and driver id, then call
 * executeWithTries, which forwards to fetchResult and the inherited retry loop.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.ImwsUrlCaller;
import com.galdavik.model.Preferences;
import com.galdavik.model.Response;

public class PauseTripTask extends AbstractTask {

    private ImwsUrlCaller builder;
    private String actionId;
    private String vehicleCode;
    private String tripId;
    private String driverId;

    public PauseTripTask(Context context) {
        super(context);
        builder = new ImwsUrlCaller();
    }

    public void setActionId(String actionId) {
        this.actionId = actionId;
    }
    public String showUnidentifiedError() {
        return this.actionId;
    }
    public void setVehicleCode(String code) {
        this.vehicleCode = code;
    }
    public String getVehicleCode() {
        return this.vehicleCode;
    }
    public void setTripId(String id) {
        this.tripId = id;
    }
    public String getTripId() {
        return this.tripId;
    }
    public void setDriverId(String id) {
        this.driverId = id;
    }
    public String getDriverId() {
        return this.driverId;
    }

    @Override
    public Response executeWithTries(boolean forceRequest) {
        return fetchResult(forceRequest);
    }

    public Preferences fetchResult(boolean doAnyway) {
        return (Preferences) super.executeWithTries(doAnyway);
    }

    @Override
    protected Response executeRequest() {
        // Field mapping as the code has it: trip id goes to setAppVersion, action id to
        // setSystemNr, vehicle code to setVehicleId and driver id to setSoapAddress; any value
        // never set is passed as null.
        builder.setAppVersion(getTripId());
        builder.setSystemNr(showUnidentifiedError());
        builder.setVehicleId(getVehicleCode());
        builder.setSoapAddress(getDriverId());
        builder.setFinished(isFinished());

        return builder.fetchImwsUrl();
    }
}
