package com.galdavik.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.galdavik.utility.LogUtility;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Process-wide wrapper over the "DRIVER DETAILS" preferences file. One shared editor serves every
 * write, so all writes synchronize on this instance.
 */
public class SharedPrefsWrapper {

	private static SharedPreferences preferences;
	private static SharedPreferences.Editor editor;
	private static SharedPrefsWrapper instance;

	private ReentrantLock sessionLock;

	private SharedPrefsWrapper(Context context) {

		sessionLock = new ReentrantLock();

		// preferences and editor are static but are set only here, and getInstance constructs at
		// most once.
		preferences = context.getSharedPreferences("DRIVER DETAILS",
				Context.MODE_PRIVATE);
		editor = preferences.edit();
	}

	/**
	 * Synchronized so that concurrent first calls create a single instance. The context is used
	 * only on the first call and ignored afterwards.
	 */
	public static synchronized SharedPrefsWrapper getInstance(Context context) {
		if (null == instance) {
			instance = new SharedPrefsWrapper(context);
			Log.d("SharedPreferncesWrapper",
					"new SharedPreferences wrapper object created!");
		}
		return instance;
	}

	public int getInt(String key, int val) {
		return preferences.getInt(key, val);
	}

	/**
	 * Locks the session ID; readers of "SessionID" wait until it is unlocked.
	 * */
	public void lockSessionId() {
		try {

			LogUtility.logInfo(LogUtility.LogType.WEBSERVICE_DUMP,
					"SharedPreferenceWrapper : lockSessionIDField()",
					"session lock");
			// The ReentrantLock is owned by the calling thread. unlockSessionId must run on that
			// same thread, because unlock() from another thread throws and the exception is only
			// logged.
			sessionLock.lock();
		} catch (Exception e) {

			LogUtility.logInfo(LogUtility.LogType.EXCEPTION,
					"SharedPreferenceWrapper : lockSessionIDField()",
					Log.getStackTraceString(e));
		}

	}

	public void putString(String key, String value) {
		synchronized (this) {

			editor.putString(key, value);
			editor.commit();
		}
	}

	/**
	 * All entries are written with one commit. An empty map still commits, with nothing changed.
	 */
	public void putAll(Map<String, String> map) {
		synchronized (this) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				String key = entry.getKey();
				String value = entry.getValue();
				editor.putString(key, value);
			}
			editor.commit();
		}
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public String getString(String key, String defaultValue) {
		// Only the "SessionID" key, matched ignoring case, is gated by the session lock. Other
		// keys are read at once.
		if ("SessionID".equalsIgnoreCase(key)){

			if (sessionLock.isLocked()) {
				try {
					synchronized (sessionLock) {

						LogUtility.logError(
								LogUtility.LogType.WEBSERVICE_DUMP,
								"SharedPreferncesWrapper:getValue(), wait()",
								"Waiting on get session Id");
						// Blocks while the lock is held, woken by unlockSessionId's notifyAll. If
						// the wait is interrupted, that is logged and the read goes ahead anyway.
						while (sessionLock.isLocked()) {
							sessionLock.wait();
						}
					}
				} catch (Exception e) {

					LogUtility.logError(
							LogUtility.LogType.EXCEPTION,
							"SharedPreferncesWrapper:getValue(), wait() Exception ",
							Log.getStackTraceString(e));

				}

			} else {

				LogUtility.logError(
						LogUtility.LogType.WEBSERVICE_DUMP,
						"SharedPreferncesWrapper:getValue() ",
						"Session Id access granted");
			}
		}
		return preferences.getString(key, defaultValue);
	}

	/**
	 * Unlocks the session ID and wakes up threads waiting on it
	 * */

	public void unlockSessionId() {

		try {
			if (sessionLock.isLocked()) {
				synchronized (sessionLock) {

					LogUtility.logInfo(
							LogUtility.LogType.WEBSERVICE_DUMP,
							"SharedPreferenceWrapper : unLockSessionIDField()",
							"session unlocked");
					// The lock is released before waking readers, and notifyAll requires holding
					// the lock's monitor, hence the synchronized block.
					sessionLock.unlock();
					sessionLock.notifyAll();
				}
			}

		} catch (Exception e) {

			LogUtility.logInfo(LogUtility.LogType.EXCEPTION,
					"SharedPreferenceWrapper : unLockSessionIDField()",
					Log.getStackTraceString(e));
		}

	}

	public void putInt(String key, int value) {
		synchronized (this) {

			editor.putInt(key, value);
			editor.commit();
		}
	}

	public void putBoolean(String key, boolean value) {
		synchronized (this) {

			editor.putBoolean(key, value);
			editor.commit();
		}
	}

	/**
	 * Will generate a new deviceId if not saved else will fetch the same from
	 * session preference editor holder
	 * *
	 */
	public synchronized String getDeviceId() {
		String DEVICE_ID = getString("deviceID", null);

		// A missing or empty id gets a new random UUID, which is stored so later calls return the
		// same value.
		if (TextUtils.isEmpty(DEVICE_ID)) {
			DEVICE_ID = UUID.randomUUID().toString();
			putString("deviceID", DEVICE_ID);
		}
		return DEVICE_ID;
	}

	/**
	 * Will generate a new subscribeId if not saved else will fetch the same
	 * from session preference editor holder
	 * *
	 */
	public synchronized String getSubscribeId() {
		String SUBSCRIBE_ID = getString("subscribeId", null);

		if (TextUtils.isEmpty(SUBSCRIBE_ID)) {
			// generate subscribe id and save
			SUBSCRIBE_ID = UUID.randomUUID().toString();
			putString("subscribeId", SUBSCRIBE_ID);
		}

		return SUBSCRIBE_ID;
	}

	public boolean isTermsOfServiceAccepted() {
		return getBoolean("TermsOfServiceAccepted", false);
	}

	public void acceptTermsOfService() {
		putBoolean("TermsOfServiceAccepted", true);
	}


}
