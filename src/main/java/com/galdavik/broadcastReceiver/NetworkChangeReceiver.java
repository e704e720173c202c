/*
 * On a connectivity broadcast, checks whether an active network is connected or connecting. It
 * updates the status notification with that result and writes an online or offline status line to
 * the webservice dump log.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class NetworkChangeReceiver extends BroadcastReceiver {
    /**
     * Set at the start of each onReceive, because isOnline reads the connectivity service through
     * it.
     */
    private Context context;

    private boolean isOnline() {
        ConnectivityManager cm =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // When there is no active network, netInfo is null and the result is false.
        return (netInfo != null && netInfo.isConnectedOrConnecting());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        Log.d("NetworkStateReceiver", "Inside receiver of NetworkChangeReceiver");
        boolean isOnline = isOnline();
        Utility.updateNotification(context, isOnline);
        // write to webservice dump
        LogUtility.logWebserviceDump("NetworkStateReceiver", "onReceive(Context context, Intent intent)",(isOnline)?"Status:Device is online.":"Status:Device is offline.");
    }
}
