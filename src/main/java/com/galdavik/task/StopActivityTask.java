/*
 * Stops an activity, sending the JobRecord's date and position together with a timestamp, reason
 * code and remarks that the caller sets beforehand.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StopActivityCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;

public class StopActivityTask extends AbstractTask {
    private StopActivityCaller builder;
    private String remarks;
    private JobRecord userAction;
    private Integer reasonCode;
    /**
     * A primitive long, so it is 0 when setTimestamp is never called; it is sent as the activity
     * id.
     */
    private long timestamp;

    public StopActivityTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        builder = new StopActivityCaller();
    }

    public void setTimestamp(long ts) {
        this.timestamp = ts;
    }
    /**
     * Integer rather than int, so an unset reason code stays null instead of 0.
     */
    public void setReasonCode(Integer code) {
        this.reasonCode = code;
    }
    public void setRemarks(String remarks) {
        this.remarks = remarks;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        builder.setSessionId(getSessionId());
        // Values as sent: timestamp to setActivityId, reason code to setRetryCount and remarks to
        // sizeOfZippedData2; a reason code or remarks never set are passed as null.
        if (userAction != null) {
            builder.setDate(userAction.getDate());
            builder.setActivityId(getTimestamp());
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
            builder.setRetryCount(showUnidentifiedError());
            builder.sizeOfZippedData2(getRemarks());
        } else {
            Log.e("Stop Activity Task", "userAction is null!");
        }
        builder.setFinished(isFinished());

        return builder.callStopActivity();
    }
    public Integer showUnidentifiedError() {
        return this.reasonCode;
    }
    public String getRemarks() {
        return this.remarks;
    }
    public long getTimestamp() {
        return this.timestamp;
    }
}
