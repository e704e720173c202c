/*
 * Decodes camera images on a dedicated looper thread. The constructor builds one hint map: the
 * supported barcode formats, an optional character set and the result-point callback. run() then
 * creates a DecodeHandler with those hints on this thread's looper. getHandler() blocks on a
 * one-count latch until run() has created the handler, so it must only be called after start();
 * otherwise it waits forever.
 */
package com.galdavik.activity;

import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPointCallback;
import com.galdavik.capture.DecodeHandler;
import com.galdavik.decode.BarcodeFormats;

import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

/**
 * This thread does all the heavy lifting of decoding the images.
 */
public final class DecodeThread extends Thread {

  private final ScanningActivity activity;
  private final Map<DecodeHintType, Object> hints;
  private Handler handler;
  private final CountDownLatch latch;

  public DecodeThread(ScanningActivity activity,
               Collection<BarcodeFormat> decodeFormats,
               String characterSet,
               ResultPointCallback resultPointCallback) {

    this.activity = activity;
    latch = new CountDownLatch(1);

    hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    
    // The formats are copied into a fresh EnumSet rather than handing the supported collection to
    // the decoder directly.
    Collection<BarcodeFormat> PossibleFormats = EnumSet.noneOf(BarcodeFormat.class);
    PossibleFormats.addAll(BarcodeFormats.getSupportedFormats());
    
    hints.put(DecodeHintType.POSSIBLE_FORMATS, PossibleFormats);

    if (characterSet != null) {
      hints.put(DecodeHintType.CHARACTER_SET, characterSet);
    }

    hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, resultPointCallback);
  }

  public Handler getHandler() {
    try {
      latch.await();
    } catch (InterruptedException ie) {
    }
    return handler;
  }

  @Override
  public void run() {
    Looper.prepare();
    handler = new DecodeHandler(activity, hints);
    // The latch is released only after the handler field is assigned, so a caller woken in
    // getHandler() sees the new handler.
    latch.countDown();
    Looper.loop();
  }

}
