/*
 * Tells the server that a driver activity has started, using StartActivityCaller. With no job
 * record, the activity id comes from setPosition, and the position and current UTC time come from
 * the task itself. With a job record, the date and position come from the record, and the activity
 * details come from the DriverInfo returned by findRecord. Both overridden execute methods cast
 * the base result to AuthRequest, so the response must be of that type.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StartActivityCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.AuthRequest;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class StartActivityTask extends AbstractTask {
    private StartActivityCaller builder;
    private JobRecord request;
    private int position;

    /**
     * Used when there is no job record; request stays null, which selects the first branch of
     * executeRequest.
     */
    public StartActivityTask(Context context) {
        super(context);
        builder = new StartActivityCaller();
    }

    public StartActivityTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.request = request;
        builder = new StartActivityCaller();
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    @Override
    public Response executeWithTries(boolean isBlocking) {
        // The cast throws ClassCastException if the base result is another Response type; a null
        // result passes through.
        return (AuthRequest) super.executeWithTries(isBlocking);
    }

    @Override
    public Response executeWithRetryPolicy() throws ConnectionException {
        return (AuthRequest) super.executeWithRetryPolicy();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        Log.d("ReadMessageTask", "Start Activity is going to be called");
        //send JOBID in Start activity API 1st param
        builder.setServiceName(getSessionId());

        if (request == null) {
            //send date 2nd param
            Date currentDate = Utility.toUtcDate(Calendar.getInstance().getTime(), context);
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);

            builder.setActivityId(getPosition());
            //set latitude
            builder.setLatitude(getLatitude());
            //set longitude
            builder.setLongitude(getLongitude());

        }
        else{
            // findRecord may return null; in that case only the date and position are sent, and
            // the activity fields stay unset.
            DriverInfo reqStartActivity = findRecord(request);
            //send date 1st param from JobRecord class
            builder.setClientVersion(request.getDate());
            //send latitude
            builder.setLatitude(request.getLatitude());
            //send longitude
            builder.setLongitude(request.getLongitude());
            if (reqStartActivity!= null) {

                // The activity id is held in the record's zip field as a decimal string; for
                // example, "12" becomes activity id 12, and a non-numeric value makes parseLong
                // throw.
                builder.setActivityId(Long.parseLong(reqStartActivity.getZip()));
                builder.setRetryCount(reqStartActivity.getId());
                builder.setTrailerId(reqStartActivity.getName());
                builder.sizeOfZippedData2(reqStartActivity.getAddress());
                builder.setPlaceId(reqStartActivity.getCity());

            }else{
                Log.d("Start Activity Task","StartActionBean is null");
            }
        }

        //set offline mode > true or false
        builder.setOfflineMode(isFinished());
        return builder.callService();
    }
}
