/*
 * Keeps one process-wide holder through which a screen registers a TaskCallback and a
 * PlaceAdapter, so other code can fetch that adapter or ask the registered screen to refresh
 * through notifyViewUpdate.
 */
package com.galdavik.utility;

import android.content.Context;
import android.util.Log;

import com.galdavik.adapter.PlaceAdapter;
import com.galdavik.service2.TaskCallback;

public class AppViewHolder {

    private static AppViewHolder instance = null;

    private TaskCallback activityChangeListener;

    private Context context;

    private PlaceAdapter dataModel;

    private static final String logTag = "a";


    private AppViewHolder(Context context) {
        this.context = context;
    }


    /**
     * Only the first call's context is stored; later calls return the existing instance and ignore
     * their argument.
     */
    public static synchronized AppViewHolder getInstance(Context context) {
        if (null == instance) {
            instance = new AppViewHolder(context);
        }
        return instance;

    }

    public void notifyViewUpdate() {
        // With no listener registered the update request is only logged, not queued for later.
        if (activityChangeListener != null) {
            activityChangeListener.onComplete();
        } else {
            Log.d(logTag, "updateView() : activity change listener is null");
        }
    }


    public void setActivityChangeListener(TaskCallback activityChangeListener) {
        this.activityChangeListener = activityChangeListener;
    }

    public void setDataModel(PlaceAdapter dataModel) {
        this.dataModel = dataModel;
    }

    public PlaceAdapter getDataModel() {
        return dataModel;
    }

}
