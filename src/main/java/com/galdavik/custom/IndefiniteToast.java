/*
 * Keeps one toast on screen indefinitely by re-showing it from a countdown timer. onBarcodeScanned
 * replaces the toast with the new text and starts the timer. Each 10 ms tick calls show(), and
 * onFinish restarts the 30-second countdown while repeating is set. onScanStarted clears both
 * flags and cancels the timer, which ends the cycle.
 */
package com.galdavik.custom;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.decode.ScanListener;

public class IndefiniteToast extends CountDownTimer implements ScanListener {

	private static IndefiniteToast instance = null;
	private Toast toast;
	private Context context;
	private final String tag = "IndefiniteToast";
	private boolean repeating = true;
	// Whether the timer is re-showing the toast; stands in for the toast's view, which is null
	// for text toasts on newer SDKs.
	private boolean showing = false;

	// The duration is measured in milliseconds
	@SuppressLint("ShowToast")
	private IndefiniteToast(long duration, long interval, Context ctx) {
		super(duration, interval);
		context = ctx;
		toast = Toast.makeText(ctx, "", Toast.LENGTH_SHORT);
	}

	/**
	 * Only the context from the first call is kept; later calls get the same instance whatever
	 * context they pass.
	 */
	public synchronized static IndefiniteToast getInstance(Context ctx) {
		if (instance == null) {
			instance = new IndefiniteToast(30000, 10, ctx);
		}
		return instance;
	}

	@Override
	public void onScanStarted() {
		Log.d(tag, "inside dismissToast");
		repeating = false;
		showing = false;
		cancel();
	}

	@SuppressLint("ShowToast")
	@Override
	public void onBarcodeScanned(String barcodes) {
		Log.d(tag, "inside showToast");
		repeating = true;
		// dismiss the toast
		if (isToastShown()) {
			toast.cancel();
		}
		toast = Toast.makeText(context, barcodes, Toast.LENGTH_SHORT);
		showing = true;
		start();
	}

	@Override
	public boolean isScanning() {
		if (isToastShown()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onFinish() {
		Log.d(tag, "inside onFinish");
		if (repeating) {
			start();
		} else {
			showing = false;
		}
	}

	private boolean isToastShown() {
		return toast.getView() != null ? toast.getView().isShown() : showing;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		Log.d(tag, "inside onTick" + millisUntilFinished);
		toast.show();
	}
}
