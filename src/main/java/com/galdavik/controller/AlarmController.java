/*
 * Starts, stops and restores the app's periodic background work. The jobs are RxTimerController
 * timers that launch services or send a local logout broadcast, AlarmManager alarms for the
 * nightly log clean-up, the nightly traffic count and the anti-doze wake-up, location updates
 * through FusedLocationController or GPSService, and a foreground service. Each start method for a
 * job that restoreAlarms knows writes true under its tag into one JSON object kept in shared
 * preferences under key_alarm_json, and the matching cancel method writes false. restoreAlarms
 * reads those flags back and calls the start methods again, so a job is restored only if its start
 * method recorded the flag.
 */
package com.galdavik.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import com.galdavik.broadcastReceiver.AntiDozeWakeUpReceiver;
import com.galdavik.broadcastReceiver.LogoutReceiver;
import com.galdavik.constants.IntentKeys;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.CheckModfctnServc;
import com.galdavik.service.GPSController;
import com.galdavik.service.GPSService;
import com.galdavik.service.NightlyTrafficCounterService;
import com.galdavik.service.TXSmartForegroundService;
import com.galdavik.service.TrafficCounterService;
import com.galdavik.utility.LogCleanUpService;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class AlarmController {

    private static final String TAG = "AlarmController";


    /**
     * Registers a repeating timer under TX_DATA_TRAFIC_TAG with a fixed 15-minute period, and each
     * tick starts TrafficCounterService. The same tag string names both the timer and the
     * persisted flag, so cancelTrafficCounterAlarm2 and restoreAlarms find both.
     */
    public static void startTrafficCounterAlarm(final Context context) {
        LogUtility.logInfo(LogType.GENERAL, "startDataTrafficService() called with fixed delay 15 Minutes", TAG);

        RxTimerController.getInstance().setRepetitiveTimer2("TX_DATA_TRAFIC_TAG", 15L, TimeUnit.MINUTES, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                LogUtility.logInfo(LogType.GENERAL, "startDataTrafficService (IntentService) Callback received Current Delay :15 Minutes", TAG);
                Intent myServiceIntent = new Intent(context, TrafficCounterService.class);
                context.startService(myServiceIntent);
            }
        });
        setAlarmFlag(context, "TX_DATA_TRAFIC_TAG", true);
    }


    /**
     * Persists whether the given alarm is active, so that restoreAlarms can start it again.
     */
    private static void setAlarmFlag(Context context, String key, boolean flag) {
        // The whole JSON object is read, changed and written back, so other tags keep their flags
        // and only this key changes: for example {CHCK_MOD: true} becomes {CHCK_MOD: true,
        // TX_GPS_TAG: false}. A missing preference starts from an empty JSON object.
        String jsonString = SharedPrefsWrapper.getInstance(context).getString("key_alarm_json", "{}");
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
            jsonObject.put(key, flag);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // If the stored text is not valid JSON the constructor throws, jsonObject stays null and
        // the stored string is left as it was.
        if (jsonObject != null) {
            SharedPrefsWrapper.getInstance(context).putString("key_alarm_json", jsonObject.toString());
        }
    }

    /**
     * True only when Build.MODEL equals ONEPLUS, ignoring case, and the device runs API 28 (P) or
     * newer. Both anti-doze methods return at once otherwise.
     */
    private static boolean isAntiDozeSupported() {
        return (android.os.Build.MODEL.equalsIgnoreCase("ONEPLUS")) && (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P);
    }


    /**
     * Returns false when the key was never written or the stored text cannot be parsed, because
     * getBoolean throws JSONException for a missing key and the exception is swallowed here.
     */
    private static boolean getAlarmFlag(Context context, String key) {
        String jsonString = SharedPrefsWrapper.getInstance(context).getString("key_alarm_json", "{}");
        boolean flag = false;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            flag = jsonObject.getBoolean(key);

        } catch (JSONException e) {
        }
        return flag;
    }


    /**
     * Stops the timer and clears the flag so restoreAlarms will not restart it. A
     * TrafficCounterService run already in progress is not stopped here.
     */
    public static void cancelTrafficCounterAlarm2(final Context context) {
        LogUtility.logInfo(LogType.GENERAL, "cancelTrafficCounterAlarm() called", TAG);
        RxTimerController.getInstance().stopRepetitiveTimer("TX_DATA_TRAFIC_TAG");
        setAlarmFlag(context, "TX_DATA_TRAFIC_TAG", false);
    }





    /**
     * Reads the period in minutes from the Messsage Frequency preference, which is stored as a
     * string and defaults to 5. It then registers a repeating CHCK_MOD timer that starts
     * CheckModfctnServc on each tick.
     */
    public static void startCheckForModfctnTrigger2(final Context context) {
        LogUtility.logInfo(LogType.GENERAL, "startCheckForModfctnTrigger() Called ", TAG);
        // Integer.parseInt throws NumberFormatException if the stored string is not a decimal
        // integer, and nothing here catches it.
        int frequency = Integer.parseInt(SharedPrefsWrapper.getInstance(context).getString("Messsage Frequency", String.valueOf(5)));
        // A frequency of 0 switches the check off. The timer and any running service are stopped
        // and the flag is set to false, so restoreAlarms will not start it again.
        if (frequency == 0) {
            LogUtility.logInfo(LogType.GENERAL, "startCheckForModfctnTrigger() MESSAGE_FREQUENCY is Zero, Timer Not started.", TAG);
            cancelCheckFrModfctnAlarm2(context);
            return;
        }
        RxTimerController.getInstance().setRepetitiveTimer2("CHCK_MOD", frequency, TimeUnit.MINUTES, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                LogUtility.logInfo(LogType.GENERAL, "startCheckForModfctnTrigger (IntentService) Callback received Current Delay : " + frequency, TAG);
                Intent myServiceIntent = new Intent(context, CheckModfctnServc.class);
                context.startService(myServiceIntent);

            }
        });
        setAlarmFlag(context, "CHCK_MOD", true);
    }

    /**
     * This will cancel already set alarm
     *
     * @param mContext
     */
    public static void cancelCheckFrModfctnAlarm2(Context mContext) {
        // Besides stopping the timer, this stops any running CheckModfctnServc before clearing the
        // flag.
        LogUtility.logInfo(LogType.GENERAL, "cancelCheckFrModfctnAlarm() Called ", TAG);
        RxTimerController.getInstance().stopRepetitiveTimer("CHCK_MOD");
        Intent myServiceIntent = new Intent(mContext, CheckModfctnServc.class);
        mContext.stopService(myServiceIntent);
        setAlarmFlag(mContext, "CHCK_MOD", false);
    }


    /**
     * Starts location updates: fused provider when Play services are available, else GPSService
     *
     * @param mContext
     */
    public static void startGPSService2(Context mContext) {
        LogUtility.logInfo(LogType.GENERAL, "startGPSService() called", TAG);
        // Both branches set the TX_GPS_TAG flag, so on restore the branch is chosen again by
        // whether Play services are available at that moment.
        if (Utility.isGooglePlayServicesAvailable(mContext)) {
            int frequency = Utility.getGpsFrequency(mContext);
            LogUtility.logInfo(LogType.GENERAL, " startGPSService() called Play service enable device, Fused Location Provider Used with delay " + frequency + " Seconds", TAG);
            FusedLocationController mFusedLocationController = FusedLocationController.getInstance2(mContext);
            // The frequency is in seconds and is turned into milliseconds as a long: 30 gives
            // 30000. The same millisecond value is also passed to GPSController.setInterval.
            mFusedLocationController.startLocationUpdates(frequency * 1000L);
            GPSController.getInstance().setInterval(frequency * 1000L);

        } else {
            LogUtility.logInfo(LogType.GENERAL, "startGPSService() called Play service Not available, LocationManager Used", TAG);
            // GPSService is started once here. This method does not start the repeating TX_GPS_TAG
            // timer that scheduleGPSManagerService2 sets up.
            mContext.startService(new Intent(mContext, GPSService.class));
        }
        setAlarmFlag(mContext, "TX_GPS_TAG", true);
    }


    /**
     * This will set a repetitive timer to start GPSService.class
     *
     * @param mContext
     */
    public static void scheduleGPSManagerService2(final Context mContext) {
        // The interval is the same GPS frequency in seconds, and each tick starts GPSService
        // again. No flag is written here, so restoreAlarms does not recreate this timer on its
        // own.
        int INTERVAL = Utility.getGpsFrequency(mContext);
        LogUtility.logInfo(LogType.GENERAL, "scheduleGPSManagerService() with interval " + INTERVAL, TAG);
        RxTimerController.getInstance().setRepetitiveTimer2("TX_GPS_TAG", INTERVAL, TimeUnit.SECONDS, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                Intent serviceIntent = new Intent(mContext, GPSService.class);
                mContext.startService(serviceIntent);
                LogUtility.logInfo(LogType.GENERAL, "scheduleGPSManagerService() Service Started GPSService ", TAG);
            }
        });
    }

    /**
     * this will stop alarm which is set already
     *
     * @param mContext
     */
    public static void cancelGPSServiceAlarm2(Context mContext) {
        LogUtility.logInfo(LogType.GENERAL, "cancelGPSServiceAlarm() called()", TAG);
        // Stops whichever mechanism startGPSService2 would pick now: fused updates when Play
        // services are available, otherwise GPSService together with the TX_GPS_TAG timer.
        if (Utility.isGooglePlayServicesAvailable(mContext)) {
            FusedLocationController mFusedLocationController = FusedLocationController.getInstance2(mContext);
            mFusedLocationController.stopLocationUpdates2();
            LogUtility.logInfo(LogType.GENERAL, "cancelGPSServiceAlarm() called Play service enable device, Fused Location Provider Used, stopLocationUpdates called", TAG);
        } else {
            mContext.stopService(new Intent(mContext, GPSService.class));
            RxTimerController.getInstance().stopRepetitiveTimer("TX_GPS_TAG");
            LogUtility.logInfo(LogType.GENERAL, "cancelGPSServiceAlarm() called Play service Not available, LocationManager Used. cancelRepetitiveTimer called", TAG);
        }
        setAlarmFlag(mContext, "TX_GPS_TAG", false);

    }

    /**
     * Session length in minutes: 360 minutes is six hours.
     */
    private static final int TIME_TO_LOG_OUT = 360;

    /**
     * Schedules a one-shot TX_LOGOUT_TAG timer that sends a local broadcast for LogoutReceiver
     * when the session measured from the stored LOGIN_TIME runs out.
     */
    public static void startLogoutAlarm(final Context context) {
        String startTimeString = SharedPrefsWrapper.getInstance(context).getString(IntentKeys.LOGIN_TIME, "");
        // Minutes left of the logout limit, counted from the stored start time
        long minuteTillLogout;
        if (!TextUtils.isEmpty(startTimeString)) {
            long startTime = Long.parseLong(startTimeString);
            long currentTime = System.currentTimeMillis();
            // Counts whole minutes elapsed since the stored start time in epoch milliseconds.
            // Integer division truncates, so 100 minutes 59 seconds counts as 100 and leaves 260.
            long workingTime = (currentTime - startTime) / 1000 / 60;
            minuteTillLogout = TIME_TO_LOG_OUT - workingTime;
        } else {
            minuteTillLogout = TIME_TO_LOG_OUT;
        }
        // An expired session gives 0 or less, and a start time in the future gives a negative
        // elapsed time and so more than 360. Both fall back to a full 360-minute delay.
        if (minuteTillLogout <= 0 || minuteTillLogout > TIME_TO_LOG_OUT)
            minuteTillLogout = TIME_TO_LOG_OUT;

        LogUtility.logInfo(LogType.GENERAL, "logoutAlarm() called with trigger delay " + minuteTillLogout, TAG);
        // Copied into a final local because the anonymous Consumer can only capture effectively
        // final variables, and minuteTillLogout is reassigned above.
        final long capturedDelay = minuteTillLogout;
        RxTimerController.getInstance().startTimer("TX_LOGOUT_TAG", minuteTillLogout, TimeUnit.MINUTES, new io.reactivex.functions.Consumer() {
            @Override
            public void accept(Object o) {
                LogUtility.logInfo(LogType.GENERAL, "logoutAlarm Callback received Current Delay :" + capturedDelay + " Minutes", TAG);

                Intent intent = new Intent(context, LogoutReceiver.class);
                // LocalBroadcastManager delivers only within this process, to receivers registered
                // with it for a matching action, so the receiver must be registered there with
                // this action string.
                intent.setAction("com.galdavik.broadcastReceiver.LogoutBoradcast");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
        setAlarmFlag(context, "TX_LOGOUT_TAG", true);

    }

    public static void cancelLogoutAlarm(Context context) {
        LogUtility.logInfo(LogType.GENERAL, "logoutAlarmStopper()", TAG);
        // The logout timer was created with startTimer, not setRepetitiveTimer2, and is stopped
        // here with stopTimer2 under the same tag.
        RxTimerController.getInstance().stopTimer2("TX_LOGOUT_TAG");
        setAlarmFlag(context, "TX_LOGOUT_TAG", false);
    }


    /**
     * Schedules LogCleanUpService to be started once a day
     *
     * @param mContext
     */
    public static void startDataLogCleanUpService2(Context mContext) {

        // Set the alarm to start at approximately 00:00 a.m.
        Calendar calendar = Calendar.getInstance();
        // Sets today's date at 23:59:50 in the default time zone, with milliseconds left at their
        // current value. If that time has already passed, AlarmManager fires the first trigger at
        // once.
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 50);
        Intent intent = new Intent(mContext, LogCleanUpService.class);
        intent.putExtra("cleanUpLogFileKey", "cleanUpLogFile");
        PendingIntent alarmIntentStr = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        AlarmManager alarmManagerStr = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        // Cancelling first drops any earlier schedule of this PendingIntent. Request code 0 is
        // also used by startNightlyTrafficCounter, but the intents target different services, so
        // the two PendingIntents are distinct.
        alarmManagerStr.cancel(alarmIntentStr);
        // RTC_WAKEUP wakes the device at that wall-clock time and INTERVAL_DAY repeats it daily.
        // From API 19 repeating alarms are inexact, so the run can drift from 23:59:50.
        alarmManagerStr.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntentStr);

        LogUtility.logInfo(LogType.GENERAL, "startDataLogCleanUpService() called", TAG);
    }


    public static void startNightlyTrafficCounter(Context mContext) {
        LogUtility.logInfo(LogType.GENERAL, "NightlyTrafficCounterService() called", TAG);
        AlarmManager alarmManager = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // Hour 24 is out of the usual range, and the lenient default Calendar rolls it into 00:00
        // of the next day. Seconds and milliseconds are not reset, so a call at 14:37:12 first
        // runs at 00:00:12 the following day.
        calendar.set(Calendar.HOUR_OF_DAY, 24);
        calendar.set(Calendar.MINUTE, 0);
        Intent serviceIntent = new Intent(mContext, NightlyTrafficCounterService.class);
        PendingIntent pendingIntent = PendingIntent.getService(mContext, 0, serviceIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // No cancel is made first. Setting an alarm with an equal PendingIntent replaces the
        // earlier one, so repeated calls keep one nightly schedule.
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }




    public static void startForegroundService2(Context context) {
        // The flag is written before the start call, so it stays recorded even if starting the
        // service throws.
        setAlarmFlag(context, "TXSmartFgService", true);
        LogUtility.logInfo(LogType.GENERAL, "startForegroundService() called, service is starting", TAG);

        LogUtility.logInfo(LogType.GENERAL, "startCheckForModfctnTrigger() called", TAG);


        Intent serviceIntent = new Intent(context, TXSmartForegroundService.class);
        serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // From API 26 startForegroundService is required here, and the started service must then
        // call startForeground within a few seconds or the system raises an error. Older releases
        // use startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(serviceIntent);
        } else {
            context.startService(serviceIntent);
        }

    }



    public static void stopForegroundService2(Context context) {
        LogUtility.logInfo(LogType.GENERAL, "stopForegroundService() called, service is stopping", TAG);
        context.stopService(new Intent(context, TXSmartForegroundService.class));
        setAlarmFlag(context, "TXSmartFgService", false);
    }


    /**
     * Replays the persisted flags in a fixed order: foreground service, traffic counter,
     * modification check, location, then logout. Each start method sets its flag to true again,
     * and a missing or unreadable flag counts as false. The logout timer is re-armed with the time
     * left since LOGIN_TIME, and the modification check clears its own flag when its frequency is
     * 0.
     */
    public static void restoreAlarms(Context context) {
        if (getAlarmFlag(context, "TXSmartFgService")) {
            AlarmController.startForegroundService2(context);
        }
        if (getAlarmFlag(context, "TX_DATA_TRAFIC_TAG")) {
            AlarmController.startTrafficCounterAlarm(context);
        }
        if (getAlarmFlag(context, "CHCK_MOD")) {
            AlarmController.startCheckForModfctnTrigger2(context);
        }
        if (getAlarmFlag(context, "TX_GPS_TAG")) {
            AlarmController.startGPSService2(context);
        }
        if (getAlarmFlag(context, "TX_LOGOUT_TAG")) {
            AlarmController.startLogoutAlarm(context);
        }
    }


    /**
     * Schedules a one-shot anti-doze wake up alarm one minute from now, on supported devices only
     */
    public static void scheduleAntiDozeAlarms2(Context context) {
        if (!isAntiDozeSupported())
            return;

        LogUtility.logInfo(LogType.GENERAL, "scheduleAntiDozeAlarms() called with(Anti-doze wake up Alarm)", TAG);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Request code 0 with FLAG_IMMUTABLE. cancelAntiDozeAlarms builds an equal PendingIntent,
        // so it matches this one.
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AntiDozeWakeUpReceiver.class), PendingIntent.FLAG_IMMUTABLE);

        // From API 21 setAlarmClock is used, API 19 and 20 use setExact, and older releases use
        // set, which was exact there. Each branch fires once, 60000 ms (one minute) after now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            long triggerTime = System.currentTimeMillis() + 60000L;
            alarmManager.setAlarmClock(new AlarmManager.AlarmClockInfo(triggerTime, null), pendingIntent);
            // Wakes up the device in Doze Mode
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            long triggerTime = System.currentTimeMillis() + 60000L;
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
        } else {
            long triggerTime = System.currentTimeMillis() + 60000L;
            alarmManager.set(AlarmManager.RTC_WAKEUP, triggerTime, pendingIntent);
            // Old APIs
        }
    }


    /**
     * Utility.cancelModificationAlarm also cancels the session pop-up, cannot-stop pop-up and place
     * landing alarms. Nothing in this app schedules those, so there is nothing to cancel; these
     * only log.
     */
    public static void cancelSessionPopUpAlarm(Context context) {
        LogUtility.logInfo(LogType.GENERAL, "cancelSessionPopUpAlarm() called, no such alarm is scheduled", TAG);
    }

    public static void cancelCannotStopPopUpAlarm(Context context) {
        LogUtility.logInfo(LogType.GENERAL, "cancelCannotStopPopUpAlarm() called, no such alarm is scheduled", TAG);
    }

    public static void cancelPlaceLandingAlarm(Context context) {
        LogUtility.logInfo(LogType.GENERAL, "cancelPlaceLandingAlarm() called, no such alarm is scheduled", TAG);
    }

    /**
     * Cancels the anti-doze wake up alarm
     */
    public static void cancelAntiDozeAlarms(Context context) {
        // Returns early on the same devices where scheduleAntiDozeAlarms2 sets no alarm.
        if (!isAntiDozeSupported())
            return;
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        final PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
                new Intent(context, AntiDozeWakeUpReceiver.class), PendingIntent.FLAG_IMMUTABLE);
        // Cancels by PendingIntent equality: the same request code and the same receiver component
        // match the alarm scheduleAntiDozeAlarms2 set.
        alarmManager.cancel(pendingIntent);
    }
}
