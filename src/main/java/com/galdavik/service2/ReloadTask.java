/*
 * Background task that refreshes outbox data through the shared helper and reports the outcome to
 * the listener via the inherited result.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.listener.SyncListener;
import com.galdavik.utility.LogUtility;

public class ReloadTask extends BaseStatusTask {

    private final String tag = ReloadTask.class.getName();

    public ReloadTask(Context context, SyncListener listener, int state) {

        super(context, listener, state);
    }

    protected Void runReload(Void... voids) {

        try {

            activityHelper.getOutboxData2(false);
            result.setFlag(true);
        } catch (CodedException ce) {

            result.setFlag(true);
            result.setValue(ce);
        } catch (Exception e) {

            // Any other exception marks failure with a false flag and no value; only this path
            // writes to the error log.
            result.setFlag(false);
            LogUtility.logError(LogUtility.LogType.GENERAL, tag, "doInBackground(Void... voids)", "Exception: " + Log.getStackTraceString(e));
        }
        return null;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runReload(voids);
    }
}
