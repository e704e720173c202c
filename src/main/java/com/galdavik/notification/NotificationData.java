/*
 * Mutable bag of values that DefaultNotificationHelper reads when it builds a notification;
 * callers create it with the no-argument constructor and fill it through the setters.
 */
package com.galdavik.notification;

import android.app.PendingIntent;
import android.widget.RemoteViews;

public class NotificationData {

    /**
     * Passed to NotificationManager.notify, so reusing an id updates the notification already
     * shown under it.
     */
    private int notificationId;
    private PendingIntent contentIntent;
    private String title;
    /**
     * When non-null, this custom view is shown instead of the title, text and color.
     */
    private RemoteViews contentView;
    /**
     * Drawable resource id handed to setSmallIcon.
     */
    private int smallIcon;
    private String text;
    /**
     * 0 means unset, and postNotification then uses the Orange color resource.
     */
    private int color;
    private String subtitle;

    public NotificationData() {
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public void setContentIntent(PendingIntent contentIntent) {
        this.contentIntent = contentIntent;
    }

    public void setContentView(RemoteViews contentView) {
        this.contentView = contentView;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public PendingIntent getContentIntent() {
        return contentIntent;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public String getText() {
        return text;
    }

    public int getSmallIcon() {
        return smallIcon;
    }

    public String getTitle() {
        return title;
    }

    public RemoteViews getContentView() {
        return contentView;
    }

    public int getColor() {
        return color;
    }

    public String getSubtitle() {
        return subtitle;
    }
}
