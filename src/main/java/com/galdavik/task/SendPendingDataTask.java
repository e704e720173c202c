/*
 * Sends the crash logs stored in the local database to the server through SendCrashLogCaller.
 * executeRequest reads the crash logs from getCrashLogs and adds the session id. It then adds
 * either the job's date and position or only the current ISO time when there is no job, plus the
 * stored device id and the offline flag, and calls sendCrashLog.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendCrashLogCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Address;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendPendingDataTask extends AbstractTask {
    private SendCrashLogCaller builder;
    private JobRecord request;

    public SendPendingDataTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.context = context;
        this.request = request;
        // Created once in the constructor, so values set by a previous run stay on the reused
        // caller until they are overwritten.
        builder = new SendCrashLogCaller();
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {

       DatabaseHelper databaseHelper=DatabaseHelper.getInstance(context);
        SharedPrefsWrapper preference = SharedPrefsWrapper.getInstance(context);

       // The list is read from the database each time executeRequest runs, not when the task is
       // built.
       List<Address> listOfCrashLog=databaseHelper.getCrashLogs();
        builder.setServiceName(getSessionId());

        if(request!=null) {
            //send date 1st JobRecord class
            builder.setClientVersion(request.getDate());
            //set latitude
            builder.setLatitude(request.getLatitude());
            //set longitiude
            builder.setLongitude(request.getLongitude());
        }
        else
        {
            //set latest current date
            Date currentDate = Calendar.getInstance().getTime();
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            // In this branch no latitude or longitude is set, and the date is the local current
            // time, with no toUtcDate conversion.
            builder.setClientVersion(strCurrentDate);
        }
        // for getting IMEI No
        String strIMEINum =preference.getDeviceId();
        // The stored device id (created on first use) is sent.
        builder.setDeviceId(strIMEINum);
        //Set List of Crash Log >
        builder.setLoggings(listOfCrashLog);
        //set offline mode > true or false
        builder.setOfflineMode(isFinished());
        //call webservice
        return builder.sendCrashLog();
    }
}
