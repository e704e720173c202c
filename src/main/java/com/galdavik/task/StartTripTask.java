/*
 * Starts a trip: date and position come from the JobRecord, and the DriverInfo found for it
 * through the inherited findRecord supplies trip id, retry count, vehicle id and a text value. The
 * trip id sent is also kept and returned by showUnidentifiedError after the request; it stays null
 * if no DriverInfo was found.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StartTripCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;

public class StartTripTask extends AbstractTask {

    private JobRecord userAction;
    private String tripName;
    public StartTripTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        builder = new StartTripCaller();
    }

    /**
     * Public and assigned in the constructor; it has no initializer, so field initialization does
     * not overwrite the constructor's value.
     */
    public StartTripCaller builder;

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        Log.d("StartTripTask","Start Trip is going to be called");
        builder.setSessionId(getSessionId());
        if (userAction != null) {
            DriverInfo driverInfo = findRecord(userAction);
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
            builder.setDate(userAction.getDate());
            // When no DriverInfo is found, the trip fields stay as the reused builder last had
            // them, and the request is still sent.
            if(driverInfo != null) {
            	tripName = driverInfo.getZip();
                builder.setTripId(driverInfo.getZip());
                builder.setRetryCount(driverInfo.getId());
                builder.setVehicleId(driverInfo.getName());
                builder.sizeOfZippedData2(driverInfo.getAddress());
            } else {
            	Log.d("Start Activity Task","StartActionBean is null");
            }
        } else {
            Log.d("StartTripTask","user action is null");
        }
        builder.setFinished(isFinished());

        return builder.startTrip();
    }
    public String showUnidentifiedError() {
        return this.tripName;
    }

}
