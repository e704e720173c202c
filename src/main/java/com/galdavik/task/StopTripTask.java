/*
 * Stops a trip: the JobRecord's code is parsed as an int to load the stored start action info,
 * whose trip id and id are sent with the action's date and position. The trip id is kept for
 * showUnidentifiedError, which returns null until a request has found the info.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StopTripCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;

public class StopTripTask extends AbstractTask {
    public StopTripCaller builder;
    private JobRecord userAction;
    private String tripId;
    /**
     * Shadows the inherited context field with the same constructor argument.
     */
    private Context context;
    public StopTripTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        this.context = context;
        builder = new StopTripCaller();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
    	Log.i("ReadMessageTask","Stop Trip is going to be called");

        builder.setSessionId(getSessionId());
        if (userAction != null) {
        	// Integer.parseInt throws NumberFormatException for a non-numeric code, e.g. a
        	// TripID||~||PlaceID value, before anything is sent.
        	DriverInfo driverInfo = DatabaseHelper.getInstance(context).getStartActionInfo2(Integer.parseInt(userAction.getCode()));
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
            builder.setDate(userAction.getDate());
            if(driverInfo != null) {
            	tripId = driverInfo.getZip();
                builder.sizeOfZippedData2(driverInfo.getZip());
                builder.setRetryCount(driverInfo.getId());
            }
        } else {
            Log.d("StartTripTask","user action is null");
        }

        builder.setFinished(isFinished());
        return builder.callStopTrip();
    }

    public String showUnidentifiedError() {
        return this.tripId;
    }
}
