/*
 * Background task that loads trip planning data unless function 2 is blocked, passing the retry
 * flag to the helper, and reports the outcome through the inherited result. A service failure with
 * retry enabled leaves a preference marker behind.
 */
package com.galdavik.service2;

import android.content.Context;
import android.util.Log;

import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.listener.SyncListener;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class PlanningTask extends BaseStatusTask {

    private final String tag = PlanningTask.class.getName();

    public PlanningTask(Context context, SyncListener listener, int state) {

        super(context, listener, state);
    }

    protected Void runPlanning(Void... voids) {

        // When blocked, nothing is set and the holder is delivered as created.
        if (!Utility.isFunctionBlocked(context, 2)) {
            try {
                activityHelper.getTripPlanningData2(false, shouldRetry);
                result.setFlag(true);
            } catch (ServiceException e) {
                result.setFlag(false);
                // Remember to retry planning later
                if (shouldRetry) {
                    SharedPrefsWrapper.getInstance(context).putString("should_retry_planning", "true");
                }
            } catch (CodedException ce) {
                // Unlike the sibling tasks, a CodedException here is both passed on as the value
                // with a true flag and written to the error log.
                result.setFlag(true);
                result.setValue(ce);

                LogUtility.logError(
                        LogUtility.LogType.GENERAL, tag,
                        "doInBackground(Void... voids)",
                        "Exception: " + Log.getStackTraceString(ce));
            } catch (Exception e) {

                result.setFlag(false);
                LogUtility.logError(
                        LogUtility.LogType.GENERAL, tag,
                        "doInBackground(Void... voids)",
                        "Exception: " + Log.getStackTraceString(e));
            }
        }
        return null;
    }

    /**
     * Must be called before execute, since runPlanning reads the flag on the background thread.
     */
    public void setShouldRetry(boolean shouldRetry) {
        this.shouldRetry = shouldRetry;
    }

    @Override
    protected Void doInBackground(Void... voids) {
        return runPlanning(voids);
    }
}
