/*
 * Reports the device's identity and hardware details to the server as one generic parameter.
 * executeRequest builds a pipe-joined string from the stored device id and Build fields and wraps
 * it in a Route named DeviceInfo_V1. It sends that route through a fresh
 * SendGenericParametersCaller together with the job's position and date and the session id.
 */
package com.galdavik.task;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.galdavik.caller.SendGenericParametersCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.model.Route;
import com.galdavik.prefs.SharedPrefsWrapper;

import java.util.ArrayList;
import java.util.List;

public class SendDeviceInfoTask extends AbstractTask {
    private SendGenericParametersCaller builder;
    private JobRecord request;

    public SendDeviceInfoTask(Context context, JobRecord request) {
        super(context, request.getId());
        builder = new SendGenericParametersCaller();
        this.request = request;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        Log.i("SendGenericParametesTask", "Send Generic parameters is going to be called");
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        StringBuffer strBuffer = new StringBuffer();
        List<Route> routes = new ArrayList<>();
        // Field separator; the release version is appended last and has no separator after it.
        String len ="|";

        //send imei number  in send GenericParameters API 2nd param
        String deviceImeiNo =prefs.getDeviceId();
        // The stored device id stands in for the IMEI. The code is built from
        // seven pipe-separated fields in a fixed order:
        // "<imei>|<model>|<device>|<brand>|<manufacturer>|<product>|<release>".
        strBuffer.append(deviceImeiNo);

        // appends Device Name, Company Name, etc to StringBuffer
        strBuffer = strBuffer.append(len).
                append(Build.MODEL).append(len)
                .append(Build.DEVICE).append(len).
                append(Build.BRAND).append(len).
                append(Build.MANUFACTURER).append(len).
                append(Build.PRODUCT).append(len).
                append(Build.VERSION.RELEASE);
        // A new caller replaces the one made in the constructor, so no values from an earlier run
        // remain set.
        builder = new SendGenericParametersCaller();

        if(request!=null){
            builder.setLatitude(request.getLatitude());
            builder.setLongitude(request.getLongitude());
        }
        builder.setServiceName(getSessionId());
        // The constructor already calls request.getId(), so request is expected to be non-null
        // here as well.
        builder.setClientVersion(request.getDate());
        // adds IMEI number and Device related information to Route
        Route route = new Route();
        route.setName("DeviceInfo_V1");
        route.setCode(strBuffer.toString());

        routes.add(route);
        builder.setParameters(routes);

        // The offline flag is taken from the base task's isFinished() result.
        builder.setOfflineMode(isFinished());
        return builder.sendGenericParameters();
    }
}
