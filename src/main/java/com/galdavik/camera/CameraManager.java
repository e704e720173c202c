package com.galdavik.camera;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.SurfaceHolder;

import com.galdavik.custom.CroppedYuvSource;

import java.io.IOException;
import java.util.List;

/**
 * Owns the back camera for the scanning screens: opens and closes it on the preview surface,
 * starts and stops the preview, hands single preview frames and auto-focus results to handlers,
 * switches the torch and computes the framing rectangle that the decoder reads.
 */
public final class CameraManager {

	private static final String TAG = "CameraManager";

	// Pause between the end of one auto-focus pass and the message that starts the next.
	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static final int MIN_FRAME_WIDTH = 240;
	private static final int MIN_FRAME_HEIGHT = 240;
	private static final int MAX_FRAME_WIDTH = 1200;
	private static final int MAX_FRAME_HEIGHT = 675;

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private Point previewSize;
	private boolean previewing;
	// The flash mode that lights the flash: "torch", "on", or "" when the camera has no flash.
	private String flashMode = "";
	private boolean autoFocusSupported;

	private Handler previewHandler;
	private int previewMessage;
	private Handler autoFocusHandler;
	private int autoFocusMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			Handler handler = previewHandler;
			Point size = previewSize;
			// One frame per request: the handler asks again for the next one.
			previewHandler = null;
			if (handler != null && size != null && data != null) {
				handler.obtainMessage(previewMessage, size.x, size.y, data).sendToTarget();
			}
		}
	};

	private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			Handler handler = autoFocusHandler;
			autoFocusHandler = null;
			if (handler != null) {
				handler.sendMessageDelayed(handler.obtainMessage(autoFocusMessage, success), AUTO_FOCUS_INTERVAL_MS);
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Opens the camera (once) and shows its preview on the given surface.
	 */
	public synchronized void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("No back-facing camera");
			}
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			autoFocusSupported = focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO);
			if (autoFocusSupported) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
			}
			List<String> flashModes = parameters.getSupportedFlashModes();
			if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
				flashMode = Camera.Parameters.FLASH_MODE_TORCH;
			} else if (flashModes != null && flashModes.contains(Camera.Parameters.FLASH_MODE_ON)) {
				flashMode = Camera.Parameters.FLASH_MODE_ON;
			} else {
				flashMode = "";
			}
			try {
				camera.setParameters(parameters);
			} catch (RuntimeException re) {
				Log.w(TAG, "Camera rejected parameters", re);
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			if (size != null) {
				previewSize = new Point(size.width, size.height);
			}
			framingRect = null;
		}
		camera.setPreviewDisplay(holder);
	}

	/**
	 * Stops the preview and releases the camera.
	 */
	public synchronized void closeDriver() {
		if (camera != null) {
			stopCamera();
			camera.release();
			camera = null;
			framingRect = null;
		}
	}

	/**
	 * Starts the preview; does nothing when it runs already or no camera is open.
	 */
	public synchronized void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void startCamera() {
		startPreview();
	}

	/**
	 * Stops the preview and drops pending frame and focus requests.
	 */
	public synchronized void stopCamera() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			if (autoFocusSupported) {
				try {
					camera.cancelAutoFocus();
				} catch (RuntimeException re) {
					Log.w(TAG, "cancelAutoFocus failed", re);
				}
			}
			camera.stopPreview();
			previewing = false;
		}
		previewHandler = null;
		autoFocusHandler = null;
	}

	/**
	 * Asks for one preview frame; it arrives at the handler as message what with arg1 = width,
	 * arg2 = height and obj = the NV21 bytes.
	 */
	public synchronized void requestPreviewFrame(Handler handler, int what) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = what;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * Runs one auto-focus pass; when it ends the handler gets message what (obj = success).
	 */
	public synchronized void requestAutoFocus(Handler handler, int what) {
		if (camera != null && previewing && autoFocusSupported) {
			autoFocusHandler = handler;
			autoFocusMessage = what;
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException re) {
				Log.w(TAG, "autoFocus failed", re);
				autoFocusHandler = null;
			}
		}
	}

	/**
	 * The part of the screen, centred, in which the barcode is to be placed.
	 */
	public synchronized Rect getFramingRect() {
		if (framingRect == null) {
			if (camera == null) {
				return null;
			}
			Point screen = getScreenResolution();
			int width = frameSize(screen.x, MIN_FRAME_WIDTH, MAX_FRAME_WIDTH);
			int height = frameSize(screen.y, MIN_FRAME_HEIGHT, MAX_FRAME_HEIGHT);
			int left = (screen.x - width) / 2;
			int top = (screen.y - height) / 2;
			framingRect = new Rect(left, top, left + width, top + height);
		}
		return framingRect;
	}

	/**
	 * Crops a preview frame to the framing rectangle, scaled from screen to frame size.
	 */
	public CroppedYuvSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		if (rect == null || data == null || width <= 0 || height <= 0) {
			return null;
		}
		Point screen = getScreenResolution();
		int left = rect.left * width / screen.x;
		int top = rect.top * height / screen.y;
		int cropWidth = Math.min(rect.width() * width / screen.x, width - left);
		int cropHeight = Math.min(rect.height() * height / screen.y, height - top);
		if (cropWidth <= 0 || cropHeight <= 0) {
			return null;
		}
		return new CroppedYuvSource(data, width, height, left, top, cropWidth, cropHeight, false);
	}

	/**
	 * True when the open camera has neither a torch nor a flash mode.
	 */
	public synchronized boolean isFlashUnsupported() {
		return camera == null || flashMode.length() == 0;
	}

	/**
	 * Lights the flash (torch, or flash "on" where no torch exists) or switches it off, then runs
	 * done when given.
	 */
	public synchronized void setTorch(boolean on, Runnable done) {
		if (camera != null && flashMode.length() > 0) {
			try {
				Camera.Parameters parameters = camera.getParameters();
				parameters.setFlashMode(on ? flashMode : Camera.Parameters.FLASH_MODE_OFF);
				camera.setParameters(parameters);
			} catch (RuntimeException re) {
				Log.w(TAG, "Could not set flash mode", re);
			}
		}
		if (done != null) {
			done.run();
		}
	}

	/**
	 * The flash mode used to light the flash: "torch", "on", or "" without a flash.
	 */
	public String getFlashMode() {
		return flashMode;
	}

	private Point getScreenResolution() {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(Math.max(1, metrics.widthPixels), Math.max(1, metrics.heightPixels));
	}

	private static int frameSize(int resolution, int min, int max) {
		int size = resolution * 5 / 8;
		if (size < min) {
			size = Math.min(min, resolution);
		} else if (size > max) {
			size = max;
		}
		return size;
	}
}
