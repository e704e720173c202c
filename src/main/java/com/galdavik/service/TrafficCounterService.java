/*
 * Records mobile data usage on the IntentService worker thread, once for each request, when
 * Utility.checkSimState returns true.
 */
package com.galdavik.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.galdavik.enums.SessionEvent;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class TrafficCounterService extends IntentService {

    public TrafficCounterService() {
        super("TrafficCounterService");
        Log.d("TrafficCounterService", "TrafficCounterService Constructor calls...");

    }

    @Override
    protected void onHandleIntent(Intent intent) {

        Log.i("TrafficCounterService","TrafficCounterService = Start()");
        if(Utility.checkSimState(this.getApplicationContext())) {
            String sessionEvent = SessionEvent.SHUTDOWN.toString();
            SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper.getInstance(this.getApplicationContext());

            String asString = Utility.buildDataUsageLog(this.getApplicationContext(),sessionEvent);
            // The usage log tagged SHUTDOWN replaces any earlier value stored under
            // TRAFFIC_STATES.
            sharedPrefsWrapper.putString("TRAFFIC_STATES", asString);

            Log.i("TrafficCounterService", "Traffic States : " + asString);
            Log.i("TrafficCounterService", "TrafficCounterService = End()");

            // A separate per-app usage report, tagged BOOTUP, goes to the DATA_USAGE log file.
            LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE, "TrafficCounterService",
                    "onHandleIntent(Intent intent)", Utility.buildAllAppDataUsage(this
                    .getApplicationContext(), SessionEvent.BOOTUP.toString()));
        }
        // stopSelf without a start id asks the service to stop after this intent, whether or not
        // the SIM check passed.
        stopSelf();
    }

}
