package com.galdavik.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.galdavik.controller.AlarmController;
import com.galdavik.utility.Utility;

public class LoginScreenService extends Service {

    private static String TAG = LoginScreenService.class.getSimpleName();

    /**
     * True if any running service has this class name. All entries are scanned without stopping at
     * the first match.
     */
    public static boolean isLoginServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        boolean status = false;
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (LoginScreenService.class.getName().equals(
                    service.service.getClassName())) {
                status = true;
            }
        }
        Log.d(TAG, "service isLoginServiceRunning  = " + status);
        return status;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d(TAG, "service started onCreate");
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "service destroyed onDestroy()");
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Intents with no extras do nothing here. An intent with extras but no LOGIN_SCREEN_DATA
        // reads as 0 and starts the temporary GPS.
        if (intent != null) {
            if (intent.getExtras() != null) {

                int receivedData = intent.getIntExtra("LOGIN_SCREEN_DATA", 0);
                // Values other than 0, 1 or 2 are ignored and leave the service running.
                if (receivedData == 0) {                                                                    //start temporary gps for login screen
                    if (!Utility.isFunctionBlocked(getApplicationContext(), 0)) {
                        AlarmController.startGPSService2(getApplicationContext());
                        Log.d(TAG, "start temp gps for Login screen");
                    }
                } else if (receivedData == 1) {                                                             //stop temporary gps for login screen
                    AlarmController.cancelGPSServiceAlarm2(getApplicationContext());
                    Log.d(TAG, "stops temp started gps for Login screen");
                    stopSelf();
                } else if (receivedData == 2) {                                                             //restart actual gps service after login screen
                    // The temporary alarm is cancelled first. GPS is then restarted under the same
                    // block check as case 0, and the service stops itself either way.
                    AlarmController.cancelGPSServiceAlarm2(getApplicationContext());
                    Log.d(TAG, "stops temp started gps for Login screen");
                    if (!Utility.isFunctionBlocked(getApplicationContext(), 0)) {
                        AlarmController.startGPSService2(getApplicationContext());
                        Log.d(TAG, "Start Actual GPS service with actual interval");
                    }
                    stopSelf();
                }
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {

        // Removing the app task cancels the GPS alarm and stops the service, so no GPS alarm stays
        // scheduled from here.
        AlarmController.cancelGPSServiceAlarm2(getApplicationContext());
        Log.d(TAG, "stops temp started gps for Login screen onTaskRemoved");
        stopSelf();
        super.onTaskRemoved(rootIntent);
    }

}
