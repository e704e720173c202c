/*
 * After this app's own package is replaced, opens the splash screen once if a stored SHOULD_LAUNCH
 * flag asks for it. onReceive filters on the MY_PACKAGE_REPLACED action and hands the context to
 * launchSplashIfNeeded, which reads the flag from SharedPrefsWrapper and then resets it.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.activity.SplashScreen;
import com.galdavik.prefs.SharedPrefsWrapper;

public class AppUpdateBroadcastReciever extends BroadcastReceiver {

    public static final String TAG = "AppUpdateBroadcastReciever";

    /**
     * Launches the splash screen if the SHOULD_LAUNCH flag is set, then clears the flag.
     */
    public void launchSplashIfNeeded(Context applicationContext) {
        SharedPrefsWrapper splashHelper = SharedPrefsWrapper.getInstance(applicationContext);
        boolean shouldLaunch = splashHelper.getBoolean("SHOULD_LAUNCH", false);

        if (shouldLaunch) {
            Log.i("APP_UPDATE_TAG", TAG + " checkLaunchingStatus " + "SHOULD_LAUNCH" + " " + Boolean.valueOf(shouldLaunch));
            Intent intent = new Intent();
            intent.setClass(applicationContext, SplashScreen.class);
            // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a receiver's
            // context, not from an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            applicationContext.startActivity(intent);

            // The flag is cleared only after the activity is started, so a later package
            // replacement does not relaunch the splash unless something sets the flag again.
            splashHelper.putBoolean("SHOULD_LAUNCH", false);
        }

        else {
            Log.e("APP_UPDATE_TAG", TAG + " checkLaunchingStatus " + "SHOULD_LAUNCH" + " " + Boolean.valueOf(shouldLaunch));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d("APP_UPDATE_TAG", "Inside receiver of " + TAG);
        if (intent.getAction().equals("android.intent.action.MY_PACKAGE_REPLACED")) {
            Log.i("APP_UPDATE_TAG", TAG + " ACTION_PACKAGE_REPLACED");
            launchSplashIfNeeded(context);
        }
    }
}
