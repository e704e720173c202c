package com.galdavik.capture;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.galdavik.activity.R;
import com.galdavik.activity.ScanningActivity;
import com.galdavik.custom.CroppedYuvSource;

import java.util.Map;

public final class DecodeHandler extends Handler
{

	private final ScanningActivity activity;
	
	private final MultiFormatReader multiFormatReader;
	
	private boolean running = true;

	public DecodeHandler(ScanningActivity activity, Map<DecodeHintType, Object> hints)
	{
		multiFormatReader = new MultiFormatReader();
		multiFormatReader.setHints(hints);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message message)
	{
		// Once quit has been handled, frames still in the queue are dropped without decoding.
		if (!running)
		{
			return;
		}
		switch (message.what)
		{
		case R.id.decode:
			// obj carries the raw preview bytes, and arg1 and arg2 carry the frame width and
			// height.
			decode((byte[]) message.obj, message.arg1, message.arg2);
			break;
		case R.id.quit:
			running = false;
			// Runs on this handler's own thread, so it ends that thread's message loop.
			Looper.myLooper().quit();
			break;
		}
	}

	/**
	 * Decode the data within the viewfinder rectangle, and time how long it took. For efficiency, reuse the same reader objects from one decode to the next.
	 * 
	 * @param data
	 *            The YUV preview frame.
	 * @param width
	 *            The width of the preview frame.
	 * @param height
	 *            The height of the preview frame.
	 */
	private void decode(byte[] data, int width, int height)
	{
		long start = System.currentTimeMillis();
		Result rawResult = null;
		CroppedYuvSource source = activity.getCameraManager().buildLuminanceSource(data, width, height);
		// A null source skips decoding and is reported as decode_failed.
		if (source != null)
		{
			BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
			try
			{
				// A thrown ReaderException leaves rawResult null, which is then sent on as decode_failed.
				rawResult = multiFormatReader.decodeWithState(bitmap);
			}
			catch (ReaderException re)
			{
				// continue
			}
			finally
			{
				// In finally, so it runs after every attempt, whether it found a result or threw.
				multiFormatReader.reset();
			}
		}

		// With no capture handler the outcome is dropped, and this class requests no further
		// frame.
		Handler handler = activity.getCaptureHandler();
		if (rawResult != null)
		{
			// Don't log the barcode contents for security.
			long end = System.currentTimeMillis();
			Log.d("DecodeHandler", "Found barcode in " + (end - start) + " ms");
			
			if (handler != null)
			{
				Message message = Message.obtain(handler, R.id.decode_succeeded, rawResult);
				Bundle bundle = new Bundle();
				// source is non-null here, because rawResult can only be set when a source exists.
				bundle.putParcelable("barcode_bitmap", source.renderBitmap());
				message.setData(bundle);
				message.sendToTarget();
			}
		}
		else
		{
			if (handler != null)
			{
				Message message = Message.obtain(handler, R.id.decode_failed);
				message.sendToTarget();
			}
		}
	}

}
