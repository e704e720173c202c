/*
 * Keeps the app running as a foreground service. Each start command posts a status notification
 * showing the online or offline state, holds a partial wake lock and schedules anti-doze alarms.
 * onCreate sets a running flag in the NewPreferences file and registers four receivers. onDestroy
 * clears that flag, unregisters each receiver through the same mechanism that registered it,
 * releases the wake lock and cancels the alarms. The notification and channel builders are public
 * and static, so they need only a Context.
 */
package com.galdavik.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.widget.RemoteViews;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.activity.R;
import com.galdavik.activity.StartActivity;
import com.galdavik.broadcastReceiver.ActivityChangeReceiver;
import com.galdavik.broadcastReceiver.LogoutReceiver;
import com.galdavik.broadcastReceiver.NetworkChangeReceiver;
import com.galdavik.broadcastReceiver.ShutdownReceiver;
import com.galdavik.controller.AlarmController;
import com.galdavik.controller.RxTimerController;
import com.galdavik.notification.ChannelInfo;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class TXSmartForegroundService extends Service {

    /**
     * The receivers are non-null only after registerReceivers has run, which is what onDestroy's
     * null checks test for.
     */
    private NetworkChangeReceiver connectivityReceiver;
    private ActivityChangeReceiver activityChangeReceiver;
    private LogoutReceiver logoutReceiver;

    private ShutdownReceiver shutdownReceiver;
    /**
     * Created at most once, in the first onStartCommand, and released in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;
    /**
     * Picks the status text, icon and accent color from isNetworkConnected: online uses tx and
     * Orange, offline uses tx_grey and darker_gray. Tapping the notification opens StartActivity
     * in a new task.
     */
    public static NotificationData buildNotification(final Context context, final boolean
            isNetworkConnected) {
        final String appStatus = "" + (isNetworkConnected ? context.getString(R.string.status_online)
                : context.getString(R.string.status_offline));
        int icon = (isNetworkConnected ? R.drawable.tx : R.drawable.tx_grey);
        Intent intent = new Intent(context, StartActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // With request code 5 and FLAG_UPDATE_CURRENT, a rebuilt notification reuses and updates
        // the same PendingIntent; recent Android releases require an explicit mutability flag such
        // as FLAG_IMMUTABLE.
        PendingIntent pIntent = PendingIntent.getActivity(context,
                5, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationData data = new NotificationData();
        data.setSmallIcon(icon);
        data.setTitle(context.getString(R.string.app_name));
        data.setText(context.getString(R.string.text_communication_service));
        // The same number is passed to startForeground in onStartCommand.
        data.setNotificationId(19871111);
        data.setContentIntent(pIntent);//Intent on Notification body tap
        data.setSubtitle(appStatus);

        // The custom layout takes its icon and texts back from data, so the view always shows the
        // values set just above.
        RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(), R.layout.notification_ui);
        mRemoteViews.setImageViewResource(R.id.notif_icon, data.getSmallIcon());
        mRemoteViews.setTextViewText(R.id.notif_title, data.getTitle());
        mRemoteViews.setTextViewText(R.id.notif_content, data.getText());
        mRemoteViews.setTextViewText(R.id.appStatus, data.getSubtitle());
        data.setContentView(mRemoteViews);

        data.setColor(isNetworkConnected ? context.getResources().getColor
                (R.color.Orange) : context.getResources().getColor(android.R.color.darker_gray));

        return data;
    }

    /**
     * Id, name and description come from string resources; onStartCommand passes the result to
     * DefaultNotificationHelper together with the notification data.
     */
    public static ChannelInfo buildChannel(final Context context) {
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setId(context.getString(R.string.txsmartForegroundChannelId));
        channelInfo.setName(context.getString(R.string.txsmartForegroundChannelName));
        channelInfo.setDescription(context.getString(R.string.txsmartForegroundChannelDescription));
        return channelInfo;
    }

    /**
     * Returning null means clients cannot bind; the service is used only by starting it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        SharedPreferences preferences = getSharedPreferences
                ("NewPreferences", Context.MODE_PRIVATE);
        // commit writes synchronously, so the true flag is stored before the receivers are
        // registered; onDestroy writes false under the same key.
        preferences.edit().putBoolean("fg_service_status", true).commit();

        LogUtility.logInfo(LogUtility.LogType.GENERAL, TXSmartForegroundService.class.getName(),
                "TXSmartForegroundService onCreate() Called ");

        registerReceivers();
    }

    @Override
    public void onDestroy() {

        LogUtility.logInfo(LogUtility.LogType.GENERAL, TXSmartForegroundService.class.getName(),
                "onDestroy() called");
        RxTimerController.getInstance().clearAll2();
        super.onDestroy();
        LogUtility.logInfo(LogUtility.LogType.GENERAL, "TXSmartFgService",
                "TXSmartForegroundService onDestroy() Called" +
                " ");

        SharedPreferences preferences = getSharedPreferences
                ("NewPreferences", Context.MODE_PRIVATE);
        // Writing false makes the NewPreferences flag show that the service has stopped.
        preferences.edit().putBoolean("fg_service_status", false).commit();

        if (connectivityReceiver != null) {
            // Receivers registered on the service Context are unregistered the same way; the two
            // local receivers below must be removed through LocalBroadcastManager, which
            // registered them.
            unregisterReceiver(connectivityReceiver);
        }

        if (shutdownReceiver != null) {
            unregisterReceiver(shutdownReceiver);
        }

        if (logoutReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(logoutReceiver);
        }

        if (activityChangeReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(activityChangeReceiver);
        }

        // The null check covers a destroy that happens before any onStartCommand has created the
        // lock.
        if (wakeLock != null)
            wakeLock.release();
        AlarmController.cancelAntiDozeAlarms(getApplicationContext());
    }

    /**
     * The connectivity and shutdown receivers hear system broadcasts through the service Context.
     * The logout and activity change receivers hear only in-app broadcasts, through
     * LocalBroadcastManager on the application Context.
     */
    private void registerReceivers() {
        {
            IntentFilter connectivityFilter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            connectivityReceiver = new NetworkChangeReceiver();
            registerReceiver(connectivityReceiver, connectivityFilter);
        }

        {
            IntentFilter pkgFilter = new IntentFilter(Intent.ACTION_PACKAGE_REPLACED);
            pkgFilter.addDataScheme("package");
            pkgFilter.addDataPath(getPackageName(), 0);

            //Shutdown receiver
            IntentFilter shutDownFilter = new IntentFilter(Intent.ACTION_SHUTDOWN);
            shutdownReceiver = new ShutdownReceiver();
            registerReceiver(shutdownReceiver, shutDownFilter);

            // create a filter for the broadcast intent
            IntentFilter logoutFilter = new IntentFilter("com.galdavik.broadcastReceiver.LogoutBoradcast");
            logoutReceiver = new LogoutReceiver();
            // register this receiver locally with the intent
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(logoutReceiver, logoutFilter);

            // create a filter for the broadcast intent
            IntentFilter activityChangeFilter = new IntentFilter(
                    "com.galdavik.broadcastReceiver.ActivityChangeReceiver");
            activityChangeReceiver = new ActivityChangeReceiver();
            // register this receiver locally with the intent
            LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(activityChangeReceiver,
                    activityChangeFilter);
        }

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        LogUtility.logInfo(LogUtility.LogType.GENERAL, "TXSmartFgService",
                "TXSmartForegroundService onLowMemory()");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Runs on every start request, so the notification is rebuilt from the current network
        // state each time.
        super.onStartCommand(intent, flags, startId);

        NotificationData notificationData = buildNotification(getApplicationContext(),
                Utility.isNetworkConnected(getApplicationContext()));

        ChannelInfo channelInfo = buildChannel(getApplicationContext());

        Notification notification = DefaultNotificationHelper.getInstance().buildNotification
                (getApplicationContext(), channelInfo, notificationData, 3, false);


        // Puts the service in the foreground with the notification built above.
        startForeground(19871111, notification);

        LogUtility.logInfo(LogUtility.LogType.GENERAL, TXSmartForegroundService.class.getName(),
                "TXSmartForegroundService onStartCommand() Called ");

        PowerManager powerMgr = (PowerManager) getSystemService(POWER_SERVICE);

        // One wakelock for the service's life: a repeated start command must not leak the last one.
        if (wakeLock == null) {
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may be off; acquire has no
        // timeout, so the lock is held until onDestroy releases it.
        wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK |
                PowerManager.ACQUIRE_CAUSES_WAKEUP, ":TXService");
        wakeLock.acquire();
        }

        // Scheduled on every start command; onDestroy cancels these alarms with
        // cancelAntiDozeAlarms.
        AlarmController.scheduleAntiDozeAlarms2(getApplicationContext());
        // START_STICKY asks the system to recreate the service after it is killed and call
        // onStartCommand again, possibly with a null intent; intent is not read here.
        return START_STICKY;
    }

    /**
     * Called when the user removes the app's task. On KITKAT and earlier it starts
     * StickToForeground; on later releases it keeps the default behavior.
     */
    @Override
    public void onTaskRemoved(Intent rootIntent) {
        {
            if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT) {
                Intent restartIntent = new Intent(this, com.galdavik.activity.StickToForeground
                        .class);
                // NEW_TASK is required to start an activity from a Service context.
                restartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(restartIntent);
            } else {
                super.onTaskRemoved(rootIntent);
            }

            LogUtility.logInfo(LogUtility.LogType.GENERAL, "TXSmartFgService",
                    "TXSmartForegroundService onTaskRemoved()" +
                    "");
        }
    }

}
