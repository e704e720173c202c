/*
 * Application class that runs before any activity: it publishes the application context through a
 * static getter, starts the RxTimerController singleton and Stetho, and restores alarms when a
 * stored flag says the foreground service was running. It also tracks in IntentKeys whether an
 * activity is in front: resume sets the flag true, pause sets it false, and onTrimMemory clears it
 * once the UI is hidden.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.controller.RxTimerController;
import com.galdavik.utility.StethoInitializer;

public class TXSmartApp extends Application {

    /**
     * Set in onCreate; getContext returns null before the Application has been created.
     */
    private static Context appContext;

    public static Context getContext() {
        return appContext;
    }

    private static void setContext(Context context) {
        appContext = context;
        Log.d("TXSmartApp", "setContext for TX-Smart App: " + appContext.toString());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        setContext(getApplicationContext());
        RxTimerController.getInstance();
        Log.d("TXSmartApp", "TXSmartApp onCreate() Called ");

        StethoInitializer.initStetho(this);

        SharedPreferences preference = this.getSharedPreferences("NewPreferences", MODE_PRIVATE);
        // Read from the private NewPreferences file with a default of false, so with no stored
        // value no alarms are restored.
        boolean serviceIsRunning = preference.getBoolean("fg_service_status", false);
        if (serviceIsRunning) {
            AlarmController.restoreAlarms(this);
        }

        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                Log.d("TXSmartApp", "TXSmartApp onActivityCreated " + activity.getLocalClassName());
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d("TXSmartApp", "TXSmartApp onActivityDestroyed " + activity.getLocalClassName());
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d("TXSmartApp", "TXSmartApp onActivityPaused " + activity.getLocalClassName());
                // The old activity's pause comes before the next one's resume, so while switching
                // screens the flag briefly reads false.
                IntentKeys.setActivityVisible(false);
                Log.d("TXSmartApp", "isActivityVisible " +"TXSmartApp onActivityPaused: " + IntentKeys.isActivityVisible());

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d("TXSmartApp", "TXSmartApp onActivityResumed " + activity.getLocalClassName());
                IntentKeys.setActivityVisible(true);
                Log.d("TXSmartApp", "isActivityVisible " +"TXSmartApp onActivityResumed " + IntentKeys.isActivityVisible());

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
                Log.d("TXSmartApp", "TXSmartApp onActivitySaveInstanceState " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d("TXSmartApp", "TXSmartApp onActivityStarted " + activity.getLocalClassName());
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d("TXSmartApp", "TXSmartApp onActivityStopped " + activity.getLocalClassName());
            }
        });

    }

    @Override
    public void onTrimMemory(int level) {
        // TRIM_MEMORY_UI_HIDDEN and every higher level mean the UI is no longer visible, so the
        // flag is cleared even without a pause callback.
        if (level >= TRIM_MEMORY_UI_HIDDEN) {
            IntentKeys.setActivityVisible(false);
        }
        Log.d("TXSmartApp", "isActivityVisible " +"TXSmartApp onTrimMemory: " + IntentKeys.isActivityVisible());
        super.onTrimMemory(level);
    }


}
