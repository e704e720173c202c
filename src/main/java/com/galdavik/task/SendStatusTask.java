/*
 * Sends the device position through SendPositionCaller. The task reports itself as not runnable,
 * and performActionWithBackoff goes through the base executeWithRetryPolicy. executeRequest builds
 * and sends the request in showUnidentifiedError, taking the date and position from the job
 * record, or only the current ISO time when there is no record.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendPositionCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.DownloadRequest;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class SendStatusTask extends AbstractTask {
    private SendPositionCaller builder;
    private JobRecord request;

    public SendStatusTask(Context context, JobRecord request) {
        super(context, request.getId());
        builder = new SendPositionCaller();
        this.request = request;
        this.taskContext = context;
    }

    @Override
    public boolean isRunnable() {
        return false;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        // Routing to executeWithRetryPolicy replaces the base backoff path that the other tasks'
        // overrides call.
        return super.executeWithRetryPolicy();
    }

    @Override
    public Response executeRequest() {

        return showUnidentifiedError();
    }

    public DownloadRequest showUnidentifiedError() {
        builder.setServiceName(getSessionId());
        // Without a job record no latitude or longitude is set; only the current time is sent.
        if (request == null) {
            Date currentDate = Calendar.getInstance().getTime();
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);
        } else {
            builder.setClientVersion(request.getDate());
            builder.setLatitude(request.getLatitude());
            builder.setLongitude(request.getLongitude());
        }
        builder.setOfflineMode(isFinished());
        return builder.sendPosition();
    }

    private Context taskContext;
}
