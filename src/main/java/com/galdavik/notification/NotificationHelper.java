/*
 * Contract for showing, building and cancelling app notifications; DefaultNotificationHelper
 * implements it.
 */
package com.galdavik.notification;

import android.app.Notification;
import android.content.Context;

/**
 * channelType is one of DefaultNotificationHelper's channel types; ongoing marks the notification
 * as ongoing.
 */
public interface NotificationHelper {
    void showNotification(Context context, ChannelInfo channelInfo, NotificationData notificationData, int channelType, boolean ongoing);

    /**
     * The implementation takes the channel type from the stored mode preference instead of a
     * parameter.
     */
    void showNotificationDefault(Context context, NotificationData notificationData, boolean ongoing);

    void showNotificationOnChannel(Context context, NotificationData notificationData, boolean ongoing, int channelType);

    /**
     * Returns the notification without posting it.
     */
    Notification buildNotification(Context context, ChannelInfo channelInfo, NotificationData notificationData, int channelType, boolean ongoing);

    void cancelAll(Context context);
}
