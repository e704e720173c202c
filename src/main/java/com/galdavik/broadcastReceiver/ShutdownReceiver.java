/*
 * On device shutdown, logs per-app data usage tagged with the SHUTDOWN event and stores a
 * preference flag recording that the app was shut down, so later code can read it.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.enums.SessionEvent;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

/**
 * Class to Receive Shutdown broadcast
 */
public class ShutdownReceiver extends BroadcastReceiver {
	private final String tag = "ShutdownReceiver";
	@Override
	public void onReceive(
            final Context      __context,
            final Intent     __intent)
	{
		Log.d(tag, "Inside receiver of " + tag);
		LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE,tag, "onReceive(Context context, Intent arg1)",
				Utility.buildAllAppDataUsage(__context, SessionEvent.SHUTDOWN.toString()));

		//remember that the app was shut down
		SharedPrefsWrapper preference = SharedPrefsWrapper.getInstance(__context.getApplicationContext());
		// Stored as the string "true" in preferences obtained through the application context
		// rather than the receiver's context.
		preference.putString("KEY_WAS_APP_SHUT_DOWN","true");
	}

}
