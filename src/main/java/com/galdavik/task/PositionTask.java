/*
 * Fetches the inbox for the session, passing the present UTC time, position and the last inbox
 * modification id saved in preferences, and returns the reply as Route2. performActionWithBackoff
 * forwards to showUnidentifiedError, which runs the inherited retry policy and casts the result.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.GetInboxCaller;
import com.galdavik.constants.IntentKeys;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Response;
import com.galdavik.model.Route2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class PositionTask extends AbstractTask {

    private GetInboxCaller builder;
    private Context context3;
    public PositionTask(Context context) {
        super(context);
        builder = new GetInboxCaller(context);
        this.context3 = context;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return showUnidentifiedError();
    }

    @Override
    protected Response executeRequest() {
        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context3)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context3);
        // The stored id is text: when absent, null is sent; otherwise Long.valueOf parses it, e.g.
        // "1042" becomes 1042L, and a non-numeric value throws NumberFormatException.
        String messageStatus = prefs.getString(
                IntentKeys.LAST_INBOX_MODIFICATION_ID,
                null);
        builder.setLastModificationId(messageStatus != null ? Long.valueOf(messageStatus) : null);

        return builder.fetchInbox();
    }
    public Route2 showUnidentifiedError() throws ConnectionException {
        return (Route2) super.executeWithRetryPolicy();
    }
}
