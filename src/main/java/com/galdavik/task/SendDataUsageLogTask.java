/*
 * Sends a data-usage log request to the server through SendDataUsageLogCaller. executeRequest
 * first adds the data-usage settings to the request when the request asks for them. It then fills
 * the caller with the session id, the current time formatted as ISO, the stored device id and the
 * request itself, and returns the caller's result.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.SendDataUsageLogCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.LogRequest;
import com.galdavik.model.Response;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.HashMap;

public class SendDataUsageLogTask extends AbstractTask {
    /**
     * Created once in the constructor and reused, so values set on it by one run stay until the
     * next run overwrites them.
     */
    private SendDataUsageLogCaller builder;

    protected LogRequest request;

    public SendDataUsageLogTask(Context context, LogRequest request) {
        super(context);
        this.context = context;
        this.request = request;

        builder = new SendDataUsageLogCaller(context);
        Log.d("SendDataUsageLogAsPerFilesTask", " Started.");
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        SharedPrefsWrapper preference = SharedPrefsWrapper.getInstance(context);

        // The settings are attached to the request object itself before the request is handed to
        // the caller.
        if(request.isGetSetting()) {
            HashMap<String, String> settings = Utility.getSettingsForDataUsage(context);
            request.setSettings(settings);
        }

        //send Service name
        builder.setServiceName(getSessionId());

        //send time
        builder.setClientVersion(Utility.formatIsoDateTime(Calendar.getInstance().getTime()));

        // for getting IMEI No
        String strIMEINum =preference.getDeviceId();
        builder.setDeviceId(strIMEINum);

        // set data
        builder.setLogSpecialMessageBean(request);
        return builder.sendDataUsageLog();
    }

}
