/*
 * Handles the broadcast sent when the session time limit is reached. It logs the event, records in
 * preferences that the six-hour limit has passed and asks Utility to send the app shutdown
 * message.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class LogoutReceiver extends BroadcastReceiver {
    private final String tag = "LogoutBoradcast";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(tag, "Inside receiver of " + tag);
        Log.e(tag, "shutting dowm app as 6 Hrs has been passed");
        LogUtility.logInfo(LogUtility.LogType.GENERAL,tag +" onReceive() called, shutting dowm app as 6 Hrs has been passed", tag);
        // The flag is stored as the string "true", not as a boolean.
        SharedPrefsWrapper.getInstance(context).putString("Has_6_Hour_Passed", "true");
        Utility.sendAppShutdownMessage(context.getApplicationContext());
    }
}
