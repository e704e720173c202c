/*
 * Posts Android notifications in one of four alert styles (beep, vibrate, beep plus vibrate,
 * silent), chosen by an int channel type. On Android O and later, each public call first builds a
 * NotificationChannel for the type and registers it with NotificationManager; postNotification
 * then builds the notification on the matching channel id. Before O, the same sound and vibration
 * are set on the notification itself. The single shared instance from getInstance caches the
 * channels it builds for plain channel types, while calls that pass a ChannelInfo build a fresh
 * channel every time.
 */
package com.galdavik.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.RingtoneManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.galdavik.activity.R;
import com.galdavik.prefs.SharedPrefsWrapper;

public class DefaultNotificationHelper implements NotificationHelper {

    /**
     * Channel type values taken by the public methods; a number outside 0 to 3 behaves like BEEP
     * in the channel, id, importance, priority and pre-O sound choices.
     */
    private static final int BEEP = 0;
    private static final int VIBRATE = 1;
    private static final int BEEP_VIBRATE = 2;
    public static final int SILENT = 3;

    /**
     * Created lazily in getInstance; the class lock makes concurrent first calls share one
     * instance.
     */
    private static NotificationHelper instance;

    /**
     * Filled by getChannel and kept for the life of the shared instance, so later calls reuse the
     * object first built for each type.
     */
    private NotificationChannel beepChannel;
    private NotificationChannel vibrateChannel;
    private NotificationChannel beepVibrateChannel;
    private NotificationChannel silentChannel;

    private DefaultNotificationHelper() {
    }

    public static NotificationHelper getInstance() {
        synchronized (DefaultNotificationHelper.class) {
            if (instance == null) {
                instance = new DefaultNotificationHelper();
            }
        }

        return instance;
    }

    /**
     * Only SILENT maps to PRIORITY_LOW; every other type, unknown ones included, gets
     * PRIORITY_DEFAULT. Before O, where channels do not exist, this priority sets how the
     * notification is presented.
     */
    private int toPriority(int channelType) {
        int result;
        switch (channelType) {
            case SILENT:
                result = NotificationCompat.PRIORITY_LOW;
                break;
            default:
                result = NotificationCompat.PRIORITY_DEFAULT;
                break;
        }
        return result;
    }

    /**
     * Same split as toPriority, but as channel importance for O and later; IMPORTANCE_LOW keeps
     * the silent channel from making a sound.
     */
    private int toImportance(int channelType) {
        int result;
        switch (channelType) {
            case SILENT:
                result = NotificationManager.IMPORTANCE_LOW;
                break;
            default:
                result = NotificationManager.IMPORTANCE_DEFAULT;
                break;
        }
        return result;
    }

    /**
     * An empty ChannelInfo makes createChannel take the id, name and description for the type from
     * string resources.
     */
    private NotificationChannel buildChannel(Context context, int channelType) {
        return createChannel(context, channelType, new ChannelInfo());
    }

    /**
     * Starts from the beep id, so an unknown type yields it; these ids match the defaults
     * createChannel uses, which lets postNotification post on the channel registered before it.
     */
    private String getChannelId(Context context, int channelType) {
        String channelId = context.getString(R.string.beep_channel_Id);
        switch (channelType) {
            case BEEP:
                channelId = context.getString(R.string.beep_channel_Id);
                break;
            case VIBRATE:
                channelId = context.getString(R.string.vibrate_channel_Id);
                break;
            case BEEP_VIBRATE:
                channelId = context.getString(R.string.beep_vibrate_channel_Id);
                break;
            case SILENT:
                channelId = context.getString(R.string.silent_channel_Id);
                break;
        }
        return channelId;
    }

    /**
     * Builds each type's channel on first use and returns the cached object afterwards; the
     * default branch stores into beepChannel, so unknown types and BEEP share one channel.
     */
    private NotificationChannel getChannel(final Context context,
                                         int channelType) {
        NotificationChannel channel;
        switch (channelType) {
            case BEEP:
                if (beepChannel == null) {
                    beepChannel = buildChannel(context, channelType);
                }
                channel = beepChannel;
                break;
            case VIBRATE:
                if (vibrateChannel == null) {
                    vibrateChannel = buildChannel(context, channelType);
                }
                channel = vibrateChannel;
                break;
            case BEEP_VIBRATE:
                if (beepVibrateChannel == null) {
                    beepVibrateChannel = buildChannel(context, channelType);
                }
                channel = beepVibrateChannel;
                break;
            case SILENT:
                if (silentChannel == null) {
                    silentChannel = buildChannel(context, channelType);
                }
                channel = silentChannel;
                break;
            default:
                if (beepChannel == null) {
                    beepChannel = buildChannel(context, channelType);
                }
                channel = beepChannel;
                break;
        }

        return channel;
    }

    /**
     * Fills each empty id, name or description from the type's string resources, then builds the
     * channel with the importance from toImportance. It is reached only inside the SDK_INT >= O
     * checks, as NotificationChannel exists only from Android O.
     */
    private NotificationChannel createChannel(
            Context context,
            int channelType,
            ChannelInfo channelInfo) {
        String channelId = channelInfo.getId();
        String name = channelInfo.getName();
        String description = channelInfo.getDescription();
        NotificationChannel channel;
        switch (channelType) {
            case BEEP:
                if (TextUtils.isEmpty(channelId)) {
                    channelId = context.getString(R.string.beep_channel_Id);
                }
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.beep_channel_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.beep_channel_description);
                }
                channel = new NotificationChannel(
                        channelId,
                        name,
                        toImportance(channelType));
                break;
            case VIBRATE:
                if (TextUtils.isEmpty(channelId)) {
                    channelId = context.getString(R.string.vibrate_channel_Id);
                }
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.vibrate_channel_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.vibrate_channel_description);
                }
                channel = new NotificationChannel(
                        channelId,
                        name,
                        toImportance(channelType));
                channel.setDescription(description);
                // Clearing the sound makes this channel vibrate only; the pattern waits 100 ms and
                // then vibrates for 1000 ms.
                channel.setSound(null, null);
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 1000});
                // VIBRATE and BEEP_VIBRATE return here after setting their own description, so the
                // shared setDescription below serves only BEEP, SILENT and unknown types.
                return channel;
            case BEEP_VIBRATE:
                if (TextUtils.isEmpty(channelId)) {
                    channelId = context.getString(R.string.beep_vibrate_channel_Id);
                }
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.beep_vibrate_channel_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.beep_vibrate_channel_description);
                }
                channel = new NotificationChannel(
                        channelId,
                        name,
                        toImportance(channelType));
                channel.setDescription(description);
                // Unlike VIBRATE, the channel's default sound is kept, so this type both sounds
                // and vibrates with the same pattern.
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{100, 1000});
                return channel;
            case SILENT:
                if (TextUtils.isEmpty(channelId)) {
                    channelId = context.getString(R.string.silent_channel_Id);
                }
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.silent_channel_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.silent_channel_description);
                }
                channel = new NotificationChannel(
                        channelId,
                        name,
                        toImportance(channelType));
                break;
            default:
                if (TextUtils.isEmpty(channelId)) {
                    channelId = context.getString(R.string.beep_channel_Id);
                }
                if (TextUtils.isEmpty(name)) {
                    name = context.getString(R.string.beep_channel_name);
                }
                if (TextUtils.isEmpty(description)) {
                    description = context.getString(R.string.beep_channel_description);
                }
                channel = new NotificationChannel(
                        channelId,
                        name,
                        toImportance(channelType));
                break;
        }
        channel.setDescription(description);
        return channel;
    }

    @Override
    public void showNotification(
            Context context,
            ChannelInfo channelInfo,
            NotificationData data,
            int channelType,
            boolean ongoing) {
        // On O and later the channel must exist before a notification is posted on its id;
        // registering an id that already exists with the same settings does not fail.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createChannel(context, channelType, channelInfo);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        // The notification goes on channelInfo's id when it is non-empty, otherwise on the type's
        // default id, which is also the id createChannel fell back to.
        postNotification(context, ongoing, data, channelType, channelInfo.getId());
    }

    @Override
    public void showNotificationDefault(Context context, NotificationData data, boolean ongoing) {
        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
        // The type is the stored "CurrentModeIndex" string parsed as an int, and is BEEP_VIBRATE
        // when nothing is stored.
        int channelType = Integer.parseInt(sharedPrefs.getString("CurrentModeIndex", String.valueOf(BEEP_VIBRATE)));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannel(context, channelType);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        postNotification(context, ongoing, data, channelType, null);
    }

    @Override
    public void showNotificationOnChannel(
            Context context,
            NotificationData data,
            boolean ongoing,
            int channelType) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = getChannel(context, channelType);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
        postNotification(context, ongoing, data, channelType, null);
    }

    /**
     * Returns the notification without posting it. It uses the channel id from the
     * txsmartForegroundChannelId resource and the data's content view; title, text and color are
     * not set.
     */
    @Override
    public Notification buildNotification(
            Context context,
            ChannelInfo channelInfo,
            NotificationData notificationData,
            int channelType,
            boolean ongoing) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = createChannel(context, channelType, channelInfo);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }

        // Ongoing notifications alert again on each update with the same id; the others alert only
        // the first time.
        boolean onlyAlertOnce = !ongoing;

        return new NotificationCompat.Builder(
                context,
                context.getString(R.string.txsmartForegroundChannelId))
                .setContent(notificationData.getContentView())
                .setSmallIcon(notificationData.getSmallIcon())
                .setOngoing(ongoing)
                .setPriority(toPriority(channelType))
                .setContentIntent(notificationData.getContentIntent())
                .setOnlyAlertOnce(onlyAlertOnce)
                .build();
    }

    /**
     * Cancels every notification this app has shown, not only those posted through this class.
     */
    @Override
    public void cancelAll(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Builds and posts one notification under the data's id, so a later post with the same id
     * replaces it.
     */
    private void postNotification(
            Context context,
            boolean ongoing,
            NotificationData data,
            int channelType,
            String overrideChannelId) {
        NotificationCompat.Builder notificationBuilder;
        boolean onlyAlertOnce = !ongoing;
        // A color of 0 counts as unset and is replaced by the Orange color resource.
        int color = data.getColor() == 0 ? context.getResources().getColor(R.color.Orange) : data.getColor();
        String channelId = (!TextUtils.isEmpty(overrideChannelId)) ?
                overrideChannelId :
                getChannelId(context, channelType);
        // Without a custom view, a standard notification is built from title, text and color; with
        // one, the view is shown instead and title, text and color are not set.
        if (data.getContentView() == null) {
            notificationBuilder = new NotificationCompat.Builder
                    (context, channelId)
                    .setSmallIcon(data.getSmallIcon())
                    .setContentTitle(data.getTitle())
                    .setContentText(data.getText())
                    .setContentIntent(data.getContentIntent())
                    .setPriority(toPriority(channelType))
                    .setOnlyAlertOnce(onlyAlertOnce)
                    .setColor(color)
                    .setOngoing(ongoing);
        } else {
            notificationBuilder = new NotificationCompat.Builder
                    (context, channelId)
                    .setContent(data.getContentView())
                    .setSmallIcon(data.getSmallIcon())
                    .setOngoing(ongoing)
                    .setContentIntent(data.getContentIntent())
                    .setPriority(toPriority(channelType))
                    .setOnlyAlertOnce(onlyAlertOnce);
        }
        // Before Android O, sound and vibration are set on the notification instead of the channel
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            // Before Android O, every type except SILENT and VIBRATE plays the default
            // notification sound.
            if (channelType != SILENT && channelType != VIBRATE) {
                notificationBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            }
            // Uses the same 100 ms delay and 1000 ms vibration as the O channels, so before O BEEP
            // only sounds, VIBRATE only vibrates and SILENT does neither.
            if (channelType == BEEP_VIBRATE || channelType == VIBRATE) {
                notificationBuilder.setVibrate(new long[]{100, 1000});
            }
        }
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(data.getNotificationId(), notificationBuilder.build());
    }
}
