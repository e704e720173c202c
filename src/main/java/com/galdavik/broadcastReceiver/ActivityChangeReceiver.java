/*
 * Reacts to an activity-change broadcast by reading three extras. Unless the activity id is
 * missing or equals 1001, it refreshes the status notification with the broadcast's online flag
 * and asks the shared view holder, when there is one, to redraw.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.utility.AppViewHolder;
import com.galdavik.utility.Utility;

public class ActivityChangeReceiver extends BroadcastReceiver {

    private final String tag = "ActivityChangeReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.v(tag,"Inside Receiver...");
        // Both booleans default to false when the extra is missing; isDriving is only logged, and
        // the branch below is chosen by activityId alone.
        boolean isDriving = intent.getBooleanExtra("IsDriving", false);
        boolean isOnline = intent.getBooleanExtra("isOnline",false);
        String activityId = intent.getStringExtra("ActivityId");
        // 1001 is the driving activity
        if(activityId != null && !activityId.equals(String.valueOf(1001))) {
            Log.i(tag, "isDriving = " + isDriving + ", activityId = " + activityId + ", isOnline = " + isOnline);
            Utility.updateNotification(context, isOnline);
            AppViewHolder viewHolder = AppViewHolder.getInstance(context);
            if(viewHolder!=null){
                viewHolder.notifyViewUpdate();
            }


        }
        else {
            Log.d(tag,"Current Activity is Driving so not refreshing Notification");
        }
    }
}
