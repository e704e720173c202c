/*
 * Finishes the activity 300 seconds after the last restartTimer() call, by scheduling a
 * FinishActivityListener on a single daemon scheduler thread. A battery broadcast receiver cancels
 * the pending countdown whenever a power source is reported as plugged in. Unplugging does not
 * reschedule it; only the next restartTimer() does. startMonitoring() and stopMonitoring()
 * register and unregister that receiver, so they must be called in pairs. After shutdown(),
 * restartTimer() schedules nothing.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Finishes an activity after a period of inactivity if the device is on battery power.
 */
public final class InactivityTimer {

  private static final long INACTIVITY_DELAY_SECONDS = 300L;

  private final Activity activity;
  private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(new DaemonThreadFactory());
  private ScheduledFuture<?> timerFuture = null;
  private final BroadcastReceiver batteryReceiver;

  public InactivityTimer(Activity activity) {
    this.activity = activity;
    batteryReceiver = new BatteryReceiver();
    restartTimer();
  }

  private void cancelPendingTimer() {
    if (timerFuture != null) {
      // Passing true interrupts the finish task if it is already running.
      timerFuture.cancel(true);
      timerFuture = null;
    }
  }

  /**
   * Restart activity timer.
   */
  public void restartTimer() {
    cancelPendingTimer();
    // This skips scheduling once shutdown() has run; the catch covers a shutdown that happens
    // between the check and schedule().
    if (!executor.isShutdown()) {
      try {
        timerFuture = executor.schedule(new FinishActivityListener(activity),
            INACTIVITY_DELAY_SECONDS, TimeUnit.SECONDS);
      } catch (RejectedExecutionException ignored) {
        // the executor no longer accepts tasks
      }
    }
  }

  public void stopMonitoring() {
    cancelPendingTimer();
    activity.unregisterReceiver(batteryReceiver);
  }

  public void startMonitoring() {
    // Battery-changed is a sticky broadcast, so the receiver soon gets the current state. If the
    // device is plugged in, that cancels the countdown this method has just restarted.
    activity.registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
    restartTimer();
  }

  public void shutdown() {
    cancelPendingTimer();
    executor.shutdown();
  }

  private static final class DaemonThreadFactory implements ThreadFactory {
    @Override
    public Thread newThread(Runnable runnable) {
      Thread thread = new Thread(runnable);
      thread.setDaemon(true);
      return thread;
    }
  }

  private final class BatteryReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
      if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        // A value of 0 means battery, and the -1 default for a missing extra also counts as
        // battery. For example, plugged=1 (AC) gives onBatteryNow false, so the timer is
        // cancelled.
        boolean onBatteryNow = plugged <= 0;
        if (!onBatteryNow) { // i.e. on AC or charging
          cancelPendingTimer();
        }
      }
    }
  }

}
