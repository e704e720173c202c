/*
 * Fetches the outbox for the session, sending the present UTC time, position and the last outbox
 * modification id the app stored, and returns the reply as a RouteSegment.
 * performActionWithBackoff only forwards to fetchResult, which wraps the inherited retry policy.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.GetOutboxCaller;
import com.galdavik.constants.IntentKeys;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Response;
import com.galdavik.model.RouteSegment;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class MessageCountTask extends AbstractTask {
    private String tripId;
    private GetOutboxCaller builder;

    public MessageCountTask(Context context) {
        super(context);
        builder = new GetOutboxCaller();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return fetchResult();
    }

    @Override
    protected Response executeRequest() {

        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setTreated(showUnidentifiedError());
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        // The last modification id is kept in preferences as text and parsed with Long.valueOf;
        // when none is stored, null is sent, and a stored value that is not a whole number throws
        // NumberFormatException.
        String messageStatus = prefs.getString(
                IntentKeys.LAST_OUTBOX_MODIFICATION_ID,
                null);
        builder.setLastModificationId(messageStatus != null ? Long.valueOf(messageStatus) : null);

        return builder.fetchOutbox();
    }

    public String showUnidentifiedError() {
        return this.tripId;
    }
    public RouteSegment fetchResult() throws ConnectionException {
        return (RouteSegment) super.executeWithRetryPolicy();
    }
}
