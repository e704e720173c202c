/*
 * Closes the given activity from any of three entry points: a dialog cancel, a dialog button
 * click, or being run as a task. Both dialog callbacks delegate to run().
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Simple listener that finishes the given activity when run, clicked or cancelled.
 */
public final class FinishActivityListener implements DialogInterface.OnCancelListener,
                                                     DialogInterface.OnClickListener, Runnable {

  private final Activity activity;

  public FinishActivityListener(Activity activity) {
    this.activity = activity;
  }

  public void onCancel(DialogInterface dialogInterface) {
    run();
  }

  public void onClick(DialogInterface dialogInterface, int i) {
    run();
  }

  /**
   * InactivityTimer schedules this on its executor thread, so finish() can be reached off the UI
   * thread.
   */
  @Override
  public void run() {
    activity.finish();
  }

}
