/*
 * Decides how to react to a server Response's session error code, using two stored preferences:
 * whether the user logged out and whether the app is visible. When visible, a timeout triggers an
 * auto-login whose result is returned. In the other session cases it throws a CodedException that
 * carries the response state. The method returns false when no session case applies or the
 * auto-login throws.
 */
package com.galdavik.decode;

import android.content.Context;
import android.util.Log;

import com.galdavik.enums.SessionError;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.DetailException;
import com.galdavik.exception.MessageException;
import com.galdavik.constants.IntentKeys;
import com.galdavik.model.Response;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class SessionHandler {
	private Context					context;

	public SessionHandler(Context context) {
		this.context = context;
	}

	public boolean handleSession(Response response) {
		// Handle session errors depending on logout state and app visibility
		Log.i("SessionHandler","performSessionHandlingOperation()--starts");
		SharedPrefsWrapper sharedPref = SharedPrefsWrapper.getInstance(context);
		// Both flags are stored as strings; missing values mean not logged out and visible, and
		// any text other than "true" reads as false.
		boolean isLoggedOut = Boolean.parseBoolean(sharedPref.getString(IntentKeys.IS_LOGGED_OUT, "false"));
		boolean isApplicationVisible = Boolean.valueOf(sharedPref.getString(IntentKeys.IS_APP_VISIBLE, "true"));
		// A logged-out user always gets ERROR_SESSION_CLOSED, whatever the error code, even when
		// the state is null and null is set as the source.
		if (!isLoggedOut) {
			Log.d("SessionHandler", "User has NOT logged out of the app ");
			if (isApplicationVisible) {
				Log.d("SessionHandler", "Application is visible");
				LogUtility.logWebserviceDump("SessionHandler", "performSessionHandlingOperation(Bean bean)", "Application is visible");
				if (response.getState() != null && response.getState().getErrorCode() != null) {
					// Codes are compared ignoring case, so "ERROR_SESSION_TIMEOUT" and
					// "error_session_timeout" both match here.
					if (response.getState().getErrorCode().equalsIgnoreCase("error_session_timeout")) {
						Log.d("SessionHandler", "Error code is ERROR_SESSION_TIME_OUT");
						LogUtility.logWebserviceDump("SessionHandler", "performSessionHandlingOperation(Bean bean)", "Error code is ERROR_SESSION_TIME_OUT");
						try {
							// If auto-login throws DetailException or MessageException, the error
							// is only logged and control falls through to the final return false.
							return Utility.autoLogin(context, false, true);
						} catch (DetailException e) {
							Log.d("SessionHandler", "should not print this");
							LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "SessionHandler", "performSessionHandlingOperation(Bean bean)", e
									.getMessage());
						} catch (MessageException e) {
							Log.e("SessionHandler", e.getMessage());
							LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "SessionHandler", "performSessionHandlingOperation(Bean bean)", e
									.getMessage());
						}
					} else if (response.getState().getErrorCode().equalsIgnoreCase("ERROR_SESSION_CLOSED")) {
						Log.d("SessionHandler", "Error code is ERROR_SESSION_CLOSED");
						CodedException exception = new CodedException(SessionError.ERROR_SESSION_CLOSED);
						exception.setSource(response.getState());
						throw exception;
					}
				}
			} else {
				Log.d("SessionHandler", "Application is NOT visible");
				if (response.getState() != null && response.getState().getErrorCode() != null) {
					if (response.getState().getErrorCode().equalsIgnoreCase("error_session_timeout")) {
						Log.d("SessionHandler", "Error code is ERROR_SESSION_TIME_OUT");
						// When the app is hidden and a session pop-up is already showing, a
						// timeout becomes a closed-session error; otherwise it stays a timeout.
						if (Utility.isSessionPopUpOnScreen(context)) {
							CodedException exception = new CodedException(SessionError.ERROR_SESSION_CLOSED);
							exception.setSource(response.getState());
							throw exception;
						} else {
							CodedException exception = new CodedException(SessionError.ERROR_SESSION_TIMEOUT);
							exception.setSource(response.getState());
							throw exception;
						}
					} else if (response.getState().getErrorCode().equalsIgnoreCase("ERROR_SESSION_CLOSED")) {
						Log.d("SessionHandler", "Error code is ERROR_SESSION_CLOSED");
						CodedException exception = new CodedException(SessionError.ERROR_SESSION_CLOSED);
						exception.setSource(response.getState());
						throw exception;
					}
				}
			}
		}else{
			Log.d("SessionHandler", "User has logged out of the app, session error closed is thrown");
			if (response.getState() != null && response.getState().getErrorCode() != null) {
				Log.d("SessionHandler", "Error code is " + response.getState().getErrorCode() + ", so Session closed exception is thrown.");
			}
			CodedException exception = new CodedException(SessionError.ERROR_SESSION_CLOSED);
			exception.setSource(response.getState());
			throw exception;
		}
		
		Log.i("SessionHandler","performSessionHandlingOperation()--ends");
		// Reached when the user is logged in but there is no state, no code, a code that is not a
		// session code, or a failed auto-login.
		return false;
	}
}
