package com.galdavik.scanner;

import com.galdavik.custom.ViewfinderView;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

/**
 * Passes the points the decoder finds while searching a frame on to the viewfinder, which draws
 * them over the preview.
 */
public final class CameraController implements ResultPointCallback {

	private final ViewfinderView viewfinderView;

	public CameraController(ViewfinderView viewfinderView) {
		this.viewfinderView = viewfinderView;
	}

	@Override
	public void foundPossibleResultPoint(ResultPoint point) {
		if (viewfinderView != null) {
			viewfinderView.addPossibleResultPoint(point);
		}
	}
}
