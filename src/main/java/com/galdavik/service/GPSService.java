package com.galdavik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.galdavik.capture.CrashReportHandler;
import com.galdavik.controller.AlarmController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

/**
 * This Service runs a GPS thread at the configured GPS frequency and keeps a static flag
 * that is cleared on creation and set on destruction.
 */
public class GPSService extends Service {
    private static boolean stopped = false;
    private int interval;
    private GPSThread gpsThread;

    public static boolean isStopped() {
        return stopped;
    }

    private void startThread2() {
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "Thread startThread() called", "GPS_MANAGER");
        gpsThread = new GPSThread(this, interval);
        gpsThread.start();
    }

    public void stopService2() {
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "stopService() called", "GPS_MANAGER");
        stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        LogUtility.logDebug(LogUtility.LogType.GENERAL, "onCreate() Service created", "GPS_MANAGER");
        interval = Utility.getGpsFrequency(getApplicationContext());
        // This replaces the default handler for every thread in the process, not only the GPS
        // thread.
        Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler(this, getClass().toString()));
        // A frequency of 0 means the service stops itself without scheduling the alarm or starting
        // the thread.
        if (interval != 0) {
            GPSService.stopped = false;
            AlarmController.scheduleGPSManagerService2(getApplicationContext());
            startThread2();

        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // gpsThread stays null when the interval was 0. The manual flag is set before the
        // interrupt so it is already in place when the thread wakes.
        if (gpsThread != null) {
            gpsThread.setManual(true);
            gpsThread.interrupt();

        }
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "Service Destroyed", "GPS_MANAGER");
        GPSService.stopped = true;

    }
}
