/*
 * Runs a full refresh off the caller's thread and reports the outcome through the inherited result
 * object rather than a return value. doInBackground delegates to runSync, which always returns
 * null.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.listener.SyncListener;
import com.galdavik.utility.LogUtility;

public class BackgroundSyncTask extends
		BaseStatusTask {

	private final String className = BackgroundSyncTask.class.getName();

	public BackgroundSyncTask(Context context,
			SyncListener listener, int requestId) {
		super(context, listener, requestId);
	}

	protected Void runSync(Void... arg0) {
		try {
			activityHelper.refreshAll(false);
			result.setFlag(true);
		} catch (CodedException ce) {
			// A CodedException still leaves the flag true, with the exception stored as the value
			// for whoever reads the result. Only other exceptions set the flag to false, and they
			// store nothing.
			result.setFlag(true);
			result.setValue(ce);
			LogUtility.logError(LogUtility.LogType.GENERAL, className,
					"doInBackground(Void... voids)", "Exception: "
							+ Log.getStackTraceString(ce));
		} catch (Exception e) {
			result.setFlag(false);
			LogUtility.logError(LogUtility.LogType.GENERAL, className,
					"doInBackground(Void... voids)", "Exception: "
							+ Log.getStackTraceString(e));
		}
		return null;
	}

	@Override
	protected Void doInBackground(Void... voids) {
		return runSync(voids);
	}
}
