/*
 * Receives messages for a BaseActivity and acts on its `what` code. `app_killer` shuts the app
 * down, sets a shut-down flag in shared prefs and restarts HomeActivity. Before that restart,
 * `shouldShutDownPopUpBeShown` picks either the `AppShutDown` extra (plus a traffic report) or the
 * `suicide` extra. `app_shutdown` only shuts down, and `start_session_close_pop_up` opens the
 * session close pop up. Any other code is ignored.
 */
package com.galdavik.capture;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.SessionClosedPopUp;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

/**
 * This handler receives messages to trigger further actions in base
 * activity or handles the message itself
 * 
 * 
 */
public class BaseActivityHandler extends Handler
{
	/**
	 * Every message case calls back into this activity or uses it as the Context.
	 */
	private BaseActivity activity;

	public BaseActivityHandler(BaseActivity activity)
	{
		this.activity = activity;
	}

	/**
	 * Checks whether the shut down pop up should be shown when the app is
	 * killed, based on the app state, the log out state and the session
	 * close pop up
	 */
	private boolean shouldShutDownPopUpBeShown()
	{
		Log.i("BaseActivityHandler", "shouldShutDownPopUpBeShown()--starts");
		SharedPrefsWrapper mPrefsWrapper = SharedPrefsWrapper.getInstance(activity);
		// Flags are stored as strings. A missing key means live and not logged out, and any value
		// other than "true", ignoring case, parses as false.
		boolean isAppLive = Boolean.valueOf(mPrefsWrapper.getString(IntentKeys.KEY_IS_APP_LIVE, "true"));
		boolean hasUserLoggedOut = Boolean.parseBoolean(mPrefsWrapper.getString(IntentKeys.KEY_HAS_USER_LOGGED_OUT, "false"));
		boolean isSessionClosePopUpOnTheScreen = Utility.isSessionPopUpOnScreen(activity);

		Log.d("BaseActivityHandler", "isAppLive= " + isAppLive + " hasUserLoggedOut= " + hasUserLoggedOut + " isSessionClosePopUpOnTheScreen=" + isSessionClosePopUpOnTheScreen);
		Log.i("BaseActivityHandler", "shouldShutDownPopUpBeShown()--ends");
		// A logged-out user always gets false. Otherwise the app being live gives true, and a
		// non-live app gives true only if the session pop up is not showing. Example:
		// isAppLive=false, hasUserLoggedOut=false, pop up on screen gives false.
		if ((isAppLive && !hasUserLoggedOut) || (!isAppLive && !hasUserLoggedOut && !isSessionClosePopUpOnTheScreen)) return true;
		else return false;
	}

	/*
	 * (non-Javadoc)
	 * @see android.os.Handler#handleMessage(android.os.Message)
	 */
	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
			case R.id.app_killer: {
				Log.d("BaseActivityHandler", "app_killer message received");
				LogUtility.logDebug(LogType.GENERAL, BaseActivityHandler.class.getSimpleName(), "handleMessage() : app_killer message received");
				SharedPrefsWrapper mPrefsWrapper;

				// The shut-down runs first, before the flag write and the HomeActivity restart.
				this.activity.shutDownApp();
				mPrefsWrapper = SharedPrefsWrapper.getInstance(activity);
				Intent intent = new Intent(activity, HomeActivity.class);

				Log.d("BaseActivityHandler", "setting KEY_WAS_APP_SHUT_DOWN flag to true");
				// Stored as the string "true", matching how the other flags are read.
				mPrefsWrapper.putString("KEY_WAS_APP_SHUT_DOWN", "true");
				// If HomeActivity is already in the task, the activities above it are finished
				// instead of a new copy being stacked.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				if (shouldShutDownPopUpBeShown()) {
					Log.d("BaseActivityHandler", "Shut Down pop up will be triggered");
					// When app is killed while user is still logged in
					intent.putExtra("AppShutDown", true);
					// Requesting traffic info if user hasn't logged out at shutdown
					if (Utility.checkSimState(activity.getApplicationContext())) {
						Log.d("BaseActivityHandler", "Requesting Sendtraffic_info call");
						// Runs only when checkSimState passes. A SESSION_EXPIRES traffic record is
						// stored, then a sendTrafficStates message is queued, then the traffic
						// states are cleared.
						DatabaseHelper.getInstance(activity.getApplicationContext()).insertSendTrafficInfo("Traffic_V1", Utility.buildDataUsageLog(activity.getApplicationContext(), SessionEvent.SESSION_EXPIRES.toString()));
						Utility.queueStateMessage(ServiceCommand.sendTrafficStates, SessionEvent.SESSION_EXPIRES.toString(), 0, activity.getApplicationContext());
						Utility.clearTrafficStates(activity.getApplicationContext());
					}
				}
				else {
					intent.putExtra("suicide", true);
					Log.d("BaseActivityHandler", "Shut Down pop up will NOT be triggered");
				}
				activity.startActivity(intent);
				
				break;
			}
			case R.id.app_shutdown: {
				Log.d("BaseActivityHandler", "app_shutdown message Received:");
				LogUtility.logDebug(LogType.GENERAL, BaseActivityHandler.class.getSimpleName(), "handleMessage() : app_shutdown message Received");
				this.activity.shutDownApp();

				break;
			}
			case R.id.start_session_close_pop_up: {
				Log.d("BaseActivityHandler", "start_session_close_pop_up message received");
				LogUtility.logDebug(LogType.GENERAL, BaseActivityHandler.class.getSimpleName(), "handleMessage() : start_session_close_pop_up message received");

				// Session Close confirmation pop up
				Intent sessionClosePopUpIntent = new Intent(activity, SessionClosedPopUp.class);
				// Stops the activity being paused from getting onUserLeaveHint for this launch.
				sessionClosePopUpIntent.setFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
				activity.startActivity(sessionClosePopUpIntent);
				break;
			}

		}
	}
}
