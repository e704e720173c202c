/*
 * Background task that reloads activity selection data, with the first argument true, and reports
 * the outcome through the inherited result.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.listener.SyncListener;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class RetrySyncTask extends BaseStatusTask {

    private final String tag = RetrySyncTask.class.getName();

    public RetrySyncTask(Context context, SyncListener listener, int state) {
        super(context, listener, state);
    }

    protected Void sync(Void... voids) {

        try {

            // The fetch is skipped only when functions 3 and 2 are both blocked. In that case the
            // flag is never set here, and the holder keeps whatever it held on creation.
            if (!Utility.isFunctionBlocked(context, 3) || !Utility.isFunctionBlocked(context, 2)) {
                activityHelper.getActivitySelectionData2(true, false);
                result.setFlag(true);
            }
        } catch (CodedException ce) {

            // A coded exception counts as completed, carrying the exception as the value.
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
        return sync(voids);
    }
}
