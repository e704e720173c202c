package com.galdavik.capture;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;
import com.galdavik.activity.DecodeThread;
import com.galdavik.activity.R;
import com.galdavik.activity.ScanningActivity;
import com.galdavik.camera.CameraManager;
import com.galdavik.scanner.CameraController;

import java.util.Collection;

/**
 * This class handles the messaging between the scanning activity, the camera
 * manager and the DecodeThread worker class. It asks the CameraManager to start
 * the preview and to send preview frames to the decode thread so that a barcode
 * decode can be attempted.
 */
public final class CaptureHandler extends Handler
{

	private static final String TAG = "c";

	private final ScanningActivity activity;
	
	private final DecodeThread decodeThread;
	
	private CaptureState state;
	
	private final CameraManager cameraManager;

	/**
	 * Constructs an instances of this class and sets the decodethread and starts the camera.
	 * 
	 * @param activity
	 *            The activity in which the class will be started
	 * @param barcodeFormats
	 *            the barcode formats to decode
	 * @param characterSet
	 *            the character set encoding
	 * @param cameraManager
	 *            the object responsible for handling the camera
	 */
	public CaptureHandler(ScanningActivity activity, Collection<com.google.zxing.BarcodeFormat> barcodeFormats, String characterSet, CameraManager cameraManager)
	{
		this.activity = activity;

		// Started before restartPreviewAndDecode(), which sends frame requests to
		// decodeThread.getHandler().
		decodeThread = new DecodeThread(activity, barcodeFormats, characterSet, new CameraController(activity.getViewfinderView()));
		decodeThread.start();

		// Starting in SUCCESS lets restartPreviewAndDecode() pass its state check and request the
		// first frame.
		state = CaptureState.SUCCESS;
		this.cameraManager = cameraManager;
		cameraManager.startCamera();
		restartPreviewAndDecode();
	}

	/**
	 * Restarts the camera preview and requests a new frame for decoding
	 */
	private void restartPreviewAndDecode()
	{
		// Continue capturing camera frames
		if (state == CaptureState.SUCCESS)
		{
			// The state check makes repeat calls do nothing unless the last decode succeeded.
			state = CaptureState.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			cameraManager.requestAutoFocus(this, R.id.auto_focus);
			activity.refreshViewfinder();
		}
	}

	/**
	 * Stops the camera and the decode thread and drops any pending decode results.
	 */
	public void quitSynchronously()
	{
		// DONE is set first, so auto_focus stops re-arming and restart_preview is ignored.
		state = CaptureState.DONE;
		cameraManager.stopCamera();
		// The decode thread quits its own loop. The join waits at most 500 ms and continues even
		// if the thread is still running.
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try
		{
			// Wait at most half a second
			decodeThread.join(500L);
		}
		catch (InterruptedException e)
		{
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		// Results posted before the thread stopped are discarded, so the activity receives no
		// decode after quitting.
		removeMessages(R.id.decode_failed);
	}

	/**
	 * Handles the auto focus, decode result and restart preview messages.
	 * A decoded result is passed to the activity; when decoding fails a new
	 * preview frame is requested.
	 */
	@Override
	public void handleMessage(Message message)
	{
		switch (message.what)
		{
		case R.id.auto_focus:
			// When one auto focus pass finishes, start another. This is the
			// closest thing to continuous AF.
			if (state == CaptureState.PREVIEW)
			{
				cameraManager.requestAutoFocus(this, R.id.auto_focus);
			}
			break;
		case R.id.decode_succeeded:
			Log.d(TAG, "Got decode succeeded message");
			// No frame is requested here. The next one comes only when restart_preview arrives in
			// SUCCESS.
			state = CaptureState.SUCCESS;
            Bundle bundle = message.getData();
            // A missing bundle is passed to the activity as a null bitmap.
            Bitmap barcode = bundle == null ? null :
                    (Bitmap) bundle.getParcelable("barcode_bitmap");
			activity.handleDecode2((Result) message.obj, barcode);
			break;
		case R.id.decode_failed:
			// We're decoding as fast as possible, so when one decode fails, start another
			state = CaptureState.PREVIEW;
			// Each failed frame immediately requests another, which keeps decoding continuous.
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			break;
		case R.id.restart_preview:
			Log.d(TAG, "Got restart preview message");
			restartPreviewAndDecode();
			break;
		}
	}

	/**
	 * PREVIEW is set when a frame is requested, SUCCESS after a barcode is found, and DONE after
	 * quitSynchronously().
	 */
	private enum CaptureState
	{
		PREVIEW, SUCCESS, DONE, FAILED
	}
}
