/*
 * Background task that refreshes inbox data through the shared helper and records the outcome in
 * the inherited result for the listener.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.listener.SyncListener;
import com.galdavik.utility.LogUtility;

public class CleanupTask extends BaseStatusTask {

    private final String tag = CleanupTask.class.getName();

    public CleanupTask(Context context, SyncListener listener, int state) {

        super(context, listener, state);
    }

    protected Void runCleanup(Void... voids) {

        try {

            // Update inbox
            activityHelper.getInboxData2(false);
            result.setFlag(true);
        } catch (CodedException ce) {

            // A CodedException still counts as a completed run. The flag stays true and the
            // exception is passed along as the value, so the listener can tell it apart from a
            // plain failure.
            result.setFlag(true);
            result.setValue(ce);
        } catch (Exception e) {

            result.setFlag(false);
            LogUtility.logError(
                    LogUtility.LogType.GENERAL, tag,
                    "doInBackground(Void... voids)",
                    "Exception: " + Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runCleanup(voids);
    }
}
