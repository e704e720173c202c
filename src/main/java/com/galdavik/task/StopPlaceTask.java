/*
 * Stops work at a place, sending the place part of the JobRecord's code, the action's position and
 * date, and a place id set by the caller.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StopPlaceCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;

import java.util.regex.Pattern;

public class StopPlaceTask extends AbstractTask {
    private String placeId;
    private JobRecord userAction;
    /**
     * Public field, created once in the constructor and reused, so values set on an earlier call
     * stay unless overwritten.
     */
    public StopPlaceCaller builder;

    public StopPlaceTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        builder = new StopPlaceCaller();
    }

    public void setPlaceId(String placeId) {
        this.placeId = placeId;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }
    @Override
    protected Response executeRequest() {
    	Log.d("StopPlaceTask","Stop Place is going to be called");

        builder.setSessionId(getSessionId());
        if (userAction != null) {
			/*
			 * The ActionID may be in the form of TripID||~||PlaceID;
			 * in that case only the PlaceID is sent.
			 */
            if (!userAction.getCode().contains("||~||")) {
                Log.d("StopPlaceTask", "ActionID is NOT in the form of TripID||~||PlaceID");
                builder.sizeOfZippedData2(userAction.getCode());
            } else {
                Log.d("StopPlaceTask", "ActionID is in the form of TripID||~||PlaceID");
                // Pattern.quote stops the pipes being read as regex alternation. Index 1 takes the
                // segment after the first separator, e.g. "T12||~||P7" sends "P7", while a code
                // ending in the separator throws ArrayIndexOutOfBoundsException.
                builder.sizeOfZippedData2(userAction.getCode().split(Pattern.quote("||~||"))[1]);
            }
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
            builder.setDate(userAction.getDate());
            // The place id set through setPlaceId is passed as the start date, as the call stands;
            // if it was never set it is null.
            builder.setStartDate(showUnidentifiedError());

        } else {
            Log.d("StopPlaceTask","user action is null");
        }

        builder.setFinished(isFinished());

        return builder.callStopPlace();
    }

    public String showUnidentifiedError() {
        return this.placeId;
    }

}
