/*
 * Draws the scanning overlay around the camera's framing rectangle and the points the decoder
 * reports. The decode thread adds points through addPossibleResultPoint while onDraw, on the UI
 * thread, takes the current batch; both lock on this view to swap the lists. Each draw shows the
 * newest points full size and the batch before it smaller and fainter, then schedules a redraw of
 * the frame area 80 ms later, so the laser pulses and points fade out over two draws.
 */
package com.galdavik.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.galdavik.activity.R;
import com.galdavik.camera.CameraManager;
import com.google.zxing.ResultPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Drawn over the camera preview: darkens the screen outside the framing rectangle, draws its
 * border, a blinking laser line across its middle and the possible result points the decoder
 * reports.
 */
public final class ViewfinderView extends View {

	/**
	 * Milliseconds between redraws; the laser steps through eight alphas, one full pulse every
	 * eight redraws, about 640 ms.
	 */
	private static final long ANIMATION_DELAY = 80L;
	private static final int[] LASER_ALPHA = {0, 64, 128, 192, 255, 192, 128, 64};
	/**
	 * When the list grows past this, its oldest points are dropped.
	 */
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int laserColor;
	private final int resultPointColor;
	private CameraManager cameraManager;
	private int laserAlphaIndex;
	/**
	 * Replaced by a fresh list on every draw.
	 */
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
	/**
	 * The batch drawn the time before, shown small and faint; null when that batch was empty.
	 */
	private List<ResultPoint> lastPossibleResultPoints;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		frameColor = getResources().getColor(R.color.viewfinder_frame);
		laserColor = getResources().getColor(R.color.viewfinder_laser);
		resultPointColor = getResources().getColor(R.color.possible_result_points);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Nothing is drawn until a camera manager is set and it reports a framing rectangle.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setStyle(Paint.Style.FILL);
		paint.setColor(maskColor);
		// Four rectangles above, left, right and below the frame; the +1 treats right and bottom
		// as inside the frame.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		paint.setColor(frameColor);
		// The border is 2 pixels thick on each side.
		canvas.drawRect(frame.left, frame.top, frame.right + 1, frame.top + 2, paint);
		canvas.drawRect(frame.left, frame.top + 2, frame.left + 2, frame.bottom - 1, paint);
		canvas.drawRect(frame.right - 1, frame.top, frame.right + 1, frame.bottom - 1, paint);
		canvas.drawRect(frame.left, frame.bottom - 1, frame.right + 1, frame.bottom + 1, paint);

		paint.setColor(laserColor);
		paint.setAlpha(LASER_ALPHA[laserAlphaIndex]);
		// Wraps from 7 back to 0.
		laserAlphaIndex = (laserAlphaIndex + 1) % LASER_ALPHA.length;
		// For example top 100 and height 300 give 250, and the laser covers rows 249 to 251.
		int middle = frame.height() / 2 + frame.top;
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			// Swapping under the lock lets the decode thread add into a fresh list while this draw
			// reads the taken one; an empty batch clears the faint points.
			lastPossibleResultPoints = currentPossible.isEmpty() ? null : currentPossible;
			possibleResultPoints = new ArrayList<ResultPoint>(5);
		}
		paint.setColor(resultPointColor);
		for (ResultPoint point : currentPossible) {
			// Point coordinates are treated as relative to the frame's top-left corner.
			canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), POINT_SIZE, paint);
		}
		if (currentLast != null) {
			// The faint points use alpha 255 / 2 = 127 and radius 3.
			paint.setAlpha(LASER_ALPHA[LASER_ALPHA.length / 2] / 2);
			for (ResultPoint point : currentLast) {
				canvas.drawCircle(frame.left + point.getX(), frame.top + point.getY(), POINT_SIZE / 2, paint);
			}
		}

		// Redraw only the frame, for the laser animation.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
				frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
	}

	/**
	 * Asks for a fresh draw of the viewfinder (after the preview restarts).
	 */
	public void drawViewfinder() {
		// Redraws the whole view, unlike the partial redraws onDraw schedules.
		invalidate();
	}

	/**
	 * Called from the decode thread for each point the decoder thinks may belong to a barcode.
	 */
	public synchronized void addPossibleResultPoint(ResultPoint point) {
		possibleResultPoints.add(point);
		if (possibleResultPoints.size() > MAX_RESULT_POINTS) {
			// At 21 points this removes the oldest 11, keeping the newest 10.
			possibleResultPoints.subList(0, possibleResultPoints.size() - MAX_RESULT_POINTS / 2).clear();
		}
	}
}
