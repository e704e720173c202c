package com.galdavik.notification;

import android.app.Notification;
import android.content.Context;

/**
 * In DefaultNotificationHelper, the int parameter is the channel type and the boolean marks the
 * notification as ongoing.
 */
public interface NotificationHelper {
    void showNotification(Context context, ChannelInfo channelInfo, NotificationData notificationData, int i, boolean z);

    void showNotificationDefault(Context context, NotificationData notificationData, boolean z);

    void showNotificationOnChannel(Context context, NotificationData notificationData, boolean z, int i);

    Notification buildNotification(Context context, ChannelInfo channelInfo, NotificationData notificationData, int i, boolean z);

    void cancelAll2(Context context);
}
