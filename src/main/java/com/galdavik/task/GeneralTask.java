/*
 * Fetches the activity list for the current session, stamping the request with the present moment
 * converted to UTC plus the inherited position and finished flag, and hands the reply back as a
 * TripBean.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.ActivityListCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Response;
import com.galdavik.model.TripBean;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class GeneralTask extends AbstractTask {

    private ActivityListCaller builder;
    public GeneralTask(Context context) {
        super(context);
        builder = new ActivityListCaller();
    }

    /**
     * The retry policy's generic result is cast to TripBean; a reply of any other type throws
     * ClassCastException here.
     */
    @Override
    public TripBean performActionWithBackoff() throws ConnectionException {
        return (TripBean) super.executeWithRetryPolicy();
    }

    @Override
    protected Response executeRequest() {

        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setFinished(isFinished());

        return builder.fetchActivityList();
    }
}
