/*
 * Handles the anti-doze alarm by first scheduling the next alarm through AlarmController, then
 * acquiring and releasing a partial wake lock around a single log line.
 */
package com.galdavik.broadcastReceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.Log;

import com.galdavik.controller.AlarmController;

public class AntiDozeWakeUpReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Rescheduling comes first, so the next alarm is already set before any wake-lock step
        // runs.
        AlarmController.scheduleAntiDozeAlarms2(context);
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,":TXService");
        wakeLock.acquire();
        Log.d(AntiDozeWakeUpReceiver.class.getSimpleName(),"AntiDozeWakeUpReceiver Receive");
        wakeLock.release();
    }
}
