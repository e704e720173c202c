/*
 * Asks the service whether modifications are available, sending session, present UTC time,
 * position and a second, percent-encoded form of the current time. performActionWithBackoff
 * forwards to showUnidentifiedError, which casts the retry result to Paging.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.CheckModificationsCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Paging;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class TimestampTask extends AbstractTask {

    private CheckModificationsCaller builder;
    public TimestampTask(Context context) {
        super(context);
    }

    /**
     * Encodes the formatted UTC time for use in a URL: dashes become %2F, the encoded slash, and
     * colons become %3A. For example, text shaped YYYY-MM-DDThh:mm:ss becomes
     * YYYY%2FMM%2FDD%20hh%3Amm%3Ass. The T is swapped for a space first so that the last step
     * turns it into %20.
     */
    private String formatNow() {
        return Utility.formatIsoDateTime(
                Utility.toUtcDate(
                        new Date(),
                        context))
                .replace( "T", " ")
                .replace( "-", "%2F")
                .replace( ":", "%3A")
                .replace( " ", "%20");
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return showUnidentifiedError();
    }

    @Override
    protected Response executeRequest() {
        this.builder = new CheckModificationsCaller();
        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.sizeOfZippedData2(formatNow());

        return builder.getModificationsAvailable();
    }
    public Paging showUnidentifiedError() throws ConnectionException {
        return (Paging) super.executeWithRetryPolicy();
    }
}
