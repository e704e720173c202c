/*
 * Fetches the trip planning, sending the last planning modification id saved in preferences with
 * the session, present UTC time and position, and returns the reply as a TripList.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.TripCaller;
import com.galdavik.constants.IntentKeys;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Response;
import com.galdavik.model.TripList;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class StatusTask extends AbstractTask {

    private TripCaller builder;
    public StatusTask(Context context) {
        super(context);
        builder = new TripCaller();
    }

    /**
     * Covariant return: the inherited retry result is cast to TripList.
     */
    @Override
    public TripList performActionWithBackoff() throws ConnectionException {
        return (TripList) super.executeWithRetryPolicy();
    }

    @Override
    protected Response executeRequest() {
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        // A missing id sends null; otherwise the stored text is parsed with Long.valueOf, which
        // throws NumberFormatException for non-numeric text.
        String tripStatus = prefs.getString(
                IntentKeys.LAST_PLANNING_MODIFICATION_ID,
                null);
        builder.setLastKnownModificationId(tripStatus != null ? Long.valueOf(tripStatus) : null);
        builder.setSessionId(getSessionId());
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());

        return builder.fetchPlanning();
    }
}
