/*
 * Gives feedback after a scan: a match or mismatch tone, a short vibration, or both, each switched
 * by a stored string preference. The constructor calls refreshSettings, which reads those
 * preferences and creates the one shared MediaPlayer when beeping is on. Each playFeedback call
 * reloads that player with the chosen tone before starting it. If a tone fails to load, the player
 * is released and dropped, and beeping stays silent until refreshSettings runs again and builds a
 * new one.
 */
package com.galdavik.decode;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Vibrator;
import android.util.Log;

import com.galdavik.activity.R;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

import java.io.IOException;

/**
 * @Description : This class handles the settings of Beep sound/Vibration for Barcode Detection.
 */
public final class BeepManager {

  private final Activity activity;
  private MediaPlayer mediaPlayer;
  private boolean vibrateEnabled;
  private boolean beepEnabled;

  public BeepManager(Activity activity) {
    this.activity = activity;
    this.mediaPlayer = null;
    refreshSettings();
  }

  /**
   * A player is only created when none exists; turning the beep off later keeps the old player,
   * but playFeedback ignores it because beepEnabled is false.
   */
  public void refreshSettings() {
    final SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(activity.getApplicationContext());
    beepEnabled = isBeepEnabled(activity);
    // Preferences are stored as strings; a missing value gives "false", and any text other than
    // "true" also parses to false.
    vibrateEnabled = Boolean.parseBoolean(pref.getString("preferences_vibrate", String.valueOf(false)));
    if (beepEnabled && mediaPlayer == null) {
      // Play on the music stream and let the volume keys control it
      activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
      mediaPlayer = createMediaPlayer();
    }
  }

  /**
   * Beep and vibration are checked separately, so both can fire on one call; the vibration lasts
   * 200 ms.
   */
  public void playFeedback(boolean hasBarcodeMatched) {

    if (beepEnabled && mediaPlayer != null) {
      MediaPlayer mpPlayer = this.loadTone(hasBarcodeMatched);
      if (mpPlayer != null) {
        mpPlayer.start();
      }
    } // end if beep is enabled and mediaplayer is not null

    if (vibrateEnabled) {
      ((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).vibrate(200L);
    } // end if vibrator enabled

  }

  private static boolean isBeepEnabled(Context context) {
    // The beep preference defaults to true when missing, but a silent or vibrate ringer mode still
    // turns it off.
    boolean shouldPlayBeep = Boolean.parseBoolean((SharedPrefsWrapper.getInstance(context.getApplicationContext())).getString("preferences_play_beep", String.valueOf(true)));
    if (shouldPlayBeep) {
      // Beep only while the device ringer is in normal mode
      final AudioManager audioService = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
      if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
        shouldPlayBeep = false;
      }
    }
    return shouldPlayBeep;
  }

  private static MediaPlayer createMediaPlayer() {
    final MediaPlayer mediaPlayer = new MediaPlayer();
    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

      @Override
      public void onCompletion(MediaPlayer player) {
        player.reset();
      }
    });
    return mediaPlayer;
  }

  /**
   * Loads the tone synchronously into the shared player (reset, set source, prepare). On
   * IOException it returns null after releasing the player and clearing the field, so playFeedback
   * skips the beep from then on.
   */
  private MediaPlayer loadTone(boolean isMatched) {
    final AssetFileDescriptor mediaFile;
    String log = "";
    if (isMatched) {
      mediaFile = activity.getResources().openRawResourceFd(R.raw.beep);
      log = "barcode MATCH tone will be played";
    } else {
      mediaFile = activity.getResources().openRawResourceFd(R.raw.beep_mismatch);
      log = "barcode MISMATCH tone will be played";
    }
    Log.d("BeepManager", log);
    try {
      mediaPlayer.reset();
      mediaPlayer.setVolume(1.0F, 1.0F);
      mediaPlayer.setDataSource(mediaFile.getFileDescriptor(), mediaFile.getStartOffset(), mediaFile.getDeclaredLength());
      // The descriptor is closed as soon as the data source is set, because the player does not
      // need it after that.
      mediaFile.close();
      mediaPlayer.prepare();
    } catch (IOException e) {
      Log.e(BeepManager.class.getSimpleName(), Log.getStackTraceString(e));
      LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, BeepManager.class.getSimpleName(), "setScanTone(boolean hasBarcodeMatched)", e.getMessage());
      try {
        mediaFile.close();
      } catch (IOException ignored) {
      }
      mediaPlayer.release();
      mediaPlayer = null;
    }
    return mediaPlayer;
  }

}
