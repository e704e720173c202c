/*
 * Fetches the vehicle settings for the session with the present UTC time and position, and returns
 * them as a KeyValueList. performActionWithBackoff forwards to getKeyValueList, which runs the
 * inherited retry policy and casts its result.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.VehicleSettingsCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.KeyValueList;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class VehicleSettingsTask extends AbstractTask {

    private VehicleSettingsCaller builder;
    public VehicleSettingsTask(Context context) {
        super(context);
        builder = new VehicleSettingsCaller();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return getKeyValueList();
    }

    @Override
    protected Response executeRequest() {
        Log.i("VehicalSettingsTask","Vehical Settings is going to be called");

        builder.setSessionId(getSessionId());
        // The date is taken from the current moment at each call, converted with toUtcDate and
        // formatted, so each call sends its own time.
        builder.setDate(Utility.formatIsoDateTime(Utility
                .toUtcDate(Calendar.getInstance().getTime(),
                        context)));
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());

        return builder.getVehicleSettings();
    }

    public KeyValueList getKeyValueList() throws ConnectionException {
        return (KeyValueList) super.executeWithRetryPolicy();
    }
}
