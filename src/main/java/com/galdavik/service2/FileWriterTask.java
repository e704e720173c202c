/*
 * Drains the offline buffer in the background, calling serveOfflineData with the given count until
 * the buffer stops reporting that it is serving or one of two exceptions ends the loop. Afterwards
 * it resets the login-origin flag and the stored buffer count in shared preferences. When built
 * with an activity, it shows a blocking spinner during the work. On completion it then either
 * opens the logout popup from the home screen or calls performLogin2 on the login screen.
 */
package com.galdavik.service2;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.galdavik.activity.HomeActivity;
import com.galdavik.activity.LoginActivity;
import com.galdavik.activity.LogoutPopUp;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.useraction.UserActionTask2;
import com.galdavik.utility.LogUtility;

public class FileWriterTask extends AsyncTask<Integer, String, Void> {
	private Activity activity;
	private ProgressDialog progressDialog;
	private UserActionTask2 offlineBuffer;
	private final String tag = "FileWriterAsyncTask";
	private Context context;

	public FileWriterTask(Activity activity, Context context) {
		this.activity = activity;
		this.context = context;
		this.offlineBuffer = UserActionTask2.getInstance(this.context);
	}

	/**
	 * Context-only form: no dialog is shown and nothing follows completion, because activity stays
	 * null.
	 */
	public FileWriterTask(Context context) {
		this.context = context;
		this.offlineBuffer = UserActionTask2.getInstance(this.context);
	}

	@Override
	protected Void doInBackground(Integer... params) {
		Log.i(tag, "Writing to file starts...-----------------------------");
		// The first argument is required; executing with no arguments throws here.
		int count = params[0];
		Log.i(tag, "count Received = " + count);
		// Starting true makes the loop run at least one pass.
		boolean isOfflineBufferEmpty = true;

		// Repeats serveOfflineData while isServing() still reports true after a pass; either of the
		// two caught exceptions ends the loop early.
		while (isOfflineBufferEmpty) {

			try {

				offlineBuffer.serveOfflineData(count);
				isOfflineBufferEmpty = offlineBuffer.isServing();

			} catch (ServiceException e) {
				Log.d(tag, "NetworkException");
				LogUtility
						.writeLogToFile(LogUtility.LogType.EXCEPTION, tag,
								"doInBackground(Integer... params)",
								e.getMessage());

				e.printStackTrace();

				break;
			} catch (CodedException e) {
				Log.d(tag, "SessionClosedException");
				e.printStackTrace();
				LogUtility
						.writeLogToFile(LogUtility.LogType.EXCEPTION, tag,
								"doInBackground(Integer... params)",
								e.getMessage());
				break;
			}

		}
		Log.i(tag, "Writing to file ends.");
		// Runs after a normal exit or either break, so the preferences are reset even when serving
		// failed; any other exception skips this.
		SharedPrefsWrapper sw=SharedPrefsWrapper.getInstance(context);
		sw.putString("From_Login", "false");
		sw.putString("Offline_Buffer_Count", String.valueOf(0));

		return null;
	}

	/**
	 * Closes the progress dialog and hands control back to the calling activity.
	 */
	protected void onWriteFinished(Void param) {
		if (progressDialog != null) {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}
		if (activity != null) {
			// The home screen gets the logout popup with request code 1 and a login screen gets
			// performLogin2. Any other activity gets nothing beyond the dismissal.
			if (activity instanceof HomeActivity) {
				Intent intent = new Intent(activity, LogoutPopUp.class);
				activity.startActivityForResult(intent, 1);
			} else if (activity instanceof LoginActivity) {

				((LoginActivity) activity).performLogin2();
			}
		}
	}
	
	/**
	 * Only forwards to the base class; nothing in this task publishes progress.
	 */
	protected void updateProgress(String... messages) {
		super.onProgressUpdate(messages);
	}

	@Override
	protected void onPostExecute(Void param) {
		onWriteFinished(param);
	}

	@Override
	protected void onPreExecute() {

		if (activity != null) {
			this.progressDialog = new ProgressDialog(this.activity);
			this.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			this.progressDialog.setMessage("Writing request to file");
			this.progressDialog.setIndeterminate(true);
			this.progressDialog.setCancelable(false);
			this.progressDialog.show();
		}
	}

	@Override
	protected void onProgressUpdate(String... messages) {
		updateProgress(messages);
	}

}
