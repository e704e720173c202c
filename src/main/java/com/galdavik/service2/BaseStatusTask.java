/*
 * Base for the background sync tasks. A subclass fills the shared result holder in doInBackground.
 * onPostExecute then runs on the UI thread, stamps the holder with the state given at construction
 * and hands it to the listener. The helper, context and retry flag are exposed for subclasses to
 * use in their work.
 */
package com.galdavik.service2;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.galdavik.activity.UpdateData;
import com.galdavik.listener.SyncListener;
import com.galdavik.utility.ValueHolder;

public abstract class BaseStatusTask extends AsyncTask<Void, Void, Void> {
    private final String tag = BaseStatusTask.class.getName();

    UpdateData activityHelper;

    SyncListener listener;

    ValueHolder result;


    public Context context;

    private int state;

    public boolean shouldRetry = false;

    public BaseStatusTask(Context context, SyncListener listener, int state) {
        this.listener = listener;
        this.context = context;
        this.state = state;
        // One holder per task; subclasses set its flag and value before onPostExecute reads it.
        result = new ValueHolder();

        if (activityHelper == null) {
            activityHelper = UpdateData
                    .getInstance(this.context);
        }
    }

    /**
     * Wrapper to send Result to given listener.
     *
     */
    protected void handleResult(Void param) {
        super.onPostExecute(param);

        if (listener != null) {
            // Sets the holder's count to the constructor's state just before delivery, overwriting
            // any count a subclass set.
            result.setCount(state);
            listener.onResult(result);
            Log.i(tag, "Class: "+tag+"; Method Name: onPostExecute(Void... voids) ;state: "+ state);
        }
    }

    @Override
    protected void onPostExecute(Void param) {
        handleResult(param);
    }

}
