/*
 * Requests the inactive function blocks for the current session, stamped with the present time
 * converted to UTC and the inherited latitude, longitude and finished flag, and returns the reply
 * as a LabelList.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.InactiveFunctionBlocksCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.LabelList;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class DriverStatusTask extends AbstractTask {

    private InactiveFunctionBlocksCaller builder;
    public DriverStatusTask(Context context) {
        super(context);
        builder = new InactiveFunctionBlocksCaller();
    }

    /**
     * Runs through the inherited executeWithRetryPolicy and casts its result, so any reply that is
     * not a LabelList ends in a ClassCastException.
     */
    @Override
    public LabelList performActionWithBackoff() throws ConnectionException {
        return (LabelList) super.executeWithRetryPolicy();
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

        return builder.fetchInactiveFunctionBlocks();
    }
}
