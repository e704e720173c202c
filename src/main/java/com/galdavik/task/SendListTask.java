/*
 * Sends a list of routes as generic parameters through SendGenericParametersCaller. setItems must
 * be called before the task runs. executeRequest adds the session id and then either the job's
 * date and position or, with no job, the current time converted by toUtcDate and formatted as ISO.
 * It also adds the offline flag.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendGenericParametersCaller;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.model.Route;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendListTask extends AbstractTask {
    private SendGenericParametersCaller builder;
    private JobRecord request;
    /**
     * Kept for the toUtcDate conversion in executeRequest.
     */
    private Context taskContext;
    private List<Route> items;

    public SendListTask(Context context, JobRecord request) {
        super(context, request.getId());
        taskContext = context;
        this.request = request;

        builder = new SendGenericParametersCaller();
    }

    public List<Route> showUnidentifiedError() {
        return items;
    }

    public void setItems(List<Route> items) {
        this.items = items;
    }

    @Override
    protected Response executeRequest() {
        builder.setServiceName(getSessionId());
        builder.setParameters(showUnidentifiedError());

        // Latitude and longitude are set only from the job record; with no record, the caller gets
        // no position.
        if (request == null) {
            Date currentDate = Utility.toUtcDate(Calendar.getInstance().getTime(), taskContext);
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);
        } else {
            builder.setClientVersion(request.getDate());
            builder.setLatitude(request.getLatitude());
            builder.setLongitude(request.getLongitude());
        }

        builder.setOfflineMode(isFinished());

        return builder.sendGenericParameters();
    }
}
