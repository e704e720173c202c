/*
 * Sends a pause for a place, taking the place code, position and date from the JobRecord given at
 * construction, so every request repeats the values recorded with the action rather than current
 * ones, and returns the caller's reply.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.PausePlaceCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;

public class PausePlaceTask extends AbstractTask {

    private JobRecord userAction;
    public PausePlaceCaller builder;

    public PausePlaceTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        builder = new PausePlaceCaller();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
    	Log.d("Pause Place Task","Pause Place is going to be called");
        builder.setSessionId(getSessionId());
        // The builder is created once per task, so when no action is present these fields keep
        // whatever they last held instead of being cleared.
        if(userAction != null) {
            builder.setPlaceId(userAction.getCode());
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
            builder.setDate(userAction.getDate());
        } else {
            Log.d("Pause Place Task","user action is null");
        }
        builder.setFinished(isFinished());

        return builder.sendPausePlace();
    }
}
