/*
 * Fetches the trailers for the session, sending the present time converted to UTC and the
 * inherited position, and returns the reply cast to Batch.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.GetTrailersCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Batch;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class TripStatusTask extends AbstractTask {

    private GetTrailersCaller builder;

    public TripStatusTask(Context context) {
        super(context);
        builder = new GetTrailersCaller();
    }

    /**
     * A reply of another type makes this cast throw ClassCastException instead of returning.
     */
    @Override
    public Batch performActionWithBackoff() throws ConnectionException {
        return (Batch) super.executeWithRetryPolicy();
    }

    @Override
    protected Response executeRequest() {
        // The builder is created once, so each call overwrites all four values it sets.
        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());

        return builder.fetchTrailers();
    }
}
