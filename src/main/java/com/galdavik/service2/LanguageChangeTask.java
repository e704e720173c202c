/*
 * After a language change, logs in again in the background and refreshes stored place names from
 * newly fetched activity data, while a non-cancelable spinner is shown. Progress value 111
 * dismisses that spinner and shows a refresh toast. The result is SUCCESS, FAILED or
 * SESSIONCLOSED. On SESSIONCLOSED the app-killer message is sent through a handler built on the
 * context, and in every case onPostExecute dismisses the spinner.
 */
package com.galdavik.service2;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.UpdateData;
import com.galdavik.capture.BaseActivityHandler;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.DetailException;
import com.galdavik.exception.MessageException;
import com.galdavik.model.Place;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripBean;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.List;

public class LanguageChangeTask extends AsyncTask<String, Integer, LanguageChangeTask.Result> {

	public static enum Result {
		SUCCESS, FAILED, SESSIONCLOSED
	};

	ProgressDialog progressDialog;
	SharedPrefsWrapper preferenceStore;

	private Context context;
	private final String tag = "LanguageChangeTask";

	public LanguageChangeTask(Context context) {
		this.context = context;
		this.preferenceStore = SharedPrefsWrapper.getInstance(context);

	}

	/**
	 * Fetches activity data and copies each matching job's name onto stored places. Returns FAILED
	 * when no data or no orders came back, SESSIONCLOSED on a CodedException, and SUCCESS
	 * otherwise, including when there are no places.
	 */
	private Result fetchActivityList(boolean fromRetry) {
		Log.i(tag, "getActivityListForNewLanguage starts");
		Result result = Result.SUCCESS;
		// The helper is obtained with a flag that is true only while function 0 is not blocked.
		UpdateData updateData = UpdateData.getInstance(context, !Utility.isFunctionBlocked(context, 0));
		try {

			TripBean tripData = updateData.getActivitySelectionData2(false, fromRetry);
			if (tripData != null && tripData.getOrders() != null) {
				DatabaseHelper dbHelper = DatabaseHelper
						.getInstance(context);
				List<Place> allPlacesPerRound = dbHelper.getPlaces();
				if (allPlacesPerRound != null
						&& !allPlacesPerRound.isEmpty()) {
					List<TrailerJob> pendingTransportOrders = tripData
							.getOrders();
					for (int place = 0; place < allPlacesPerRound.size(); place++) {
						for (int pto = 0; pto < pendingTransportOrders
								.size(); pto++) {
							// A place matches the first order whose job id equals its sequence.
							// For example, a place with sequence 7 takes the name of the first
							// order with job id 7 and is saved; later orders with id 7 are
							// ignored.
							if (allPlacesPerRound.get(place).getSequence() == pendingTransportOrders
									.get(pto).getJobId()) {
								allPlacesPerRound.get(place)
										.setPlaceNumber(
												pendingTransportOrders
														.get(pto)
														.getJobName());
								dbHelper.updatePlace(allPlacesPerRound
										.get(place));
								break;
							}
						}
					}
				}
			} else {

				result = Result.FAILED;
			}

		} catch (CodedException e) {
			Log.e("Application Constants", Log.getStackTraceString(e));

			LogUtility
					.writeLogToFile(LogUtility.LogType.EXCEPTION, this.getClass()
							.getSimpleName(),
							"getActivityListForNewLanguage(boolean shouldRetry)",
							e.getMessage());
			result = Result.SESSIONCLOSED;
		}

		Log.i(tag, "getActivityListForNewLanguage ends");
		return result;
	}

	@Override
	protected Result doInBackground(final String... localeCode) {
		Result result = Result.SUCCESS;
		try {
			boolean autologinBypassed = false;
			boolean autologin = Utility.autoLogin(context, null, true);

			if (!autologin) {
				int attemptCount = 0;
				Log.d(tag, "Autologin with new language preference is failed. Retry enabled");
				// 111 signals a hard refresh to the GUI
				this.publishProgress(111);
				// After the first failure, up to three more logins are tried. For example, failing
				// once and then succeeding on attempt 2 stops the loop with autologin true.
				while (attemptCount < 3) {
					attemptCount++;
					Log.d(tag, "Autologin with new language preference. Attempt(" + attemptCount + ") of 3.");
					autologin = Utility.autoLogin(context, null, true);
					if (autologin) {
						break;
					}

				}

				// Set whenever the first login failed, even if a retry succeeded, marking that the
				// hard refresh signal was already sent.
				autologinBypassed = true;

			}
			if (autologin) {
				Log.d(tag, "Autologin success!");

				//Get activity list once autologin is successful
				result = fetchActivityList(false);
				if (result == Result.FAILED) {
					Log.v(tag, "Again retrying for fetching Activity list");
					if (!autologinBypassed) {
						//Show hardrefresh dialog in gui
						this.publishProgress(111);
					}
					// The second fetch passes true for the retry argument, and its result is
					// final.
					result = fetchActivityList(true);
				}

			} else {
				Log.e(tag, "Autologin failed!");
				result = Result.FAILED;
			}

		} catch (DetailException e) {
			Log.d(tag, "No need to perform any operaton as condition will never reach here");
			LogUtility
					.writeLogToFile(LogUtility.LogType.EXCEPTION, this.getClass()
							.getSimpleName(),
							"protected Result doInBackground(String... localeCode) {",
							e.getMessage());
			result = Result.FAILED;
		} catch (MessageException e) {
			// Either caught exception sets result to FAILED.
			Log.e(tag, e.getMessage());
			result = Result.FAILED;

		}
		// On cancellation the spinner is dismissed here, since AsyncTask then calls onCancelled
		// instead of onPostExecute.
		if (isCancelled()) {
			dismissDialog();
		}
		return result;
	}

	/**
	 * The null check plus clearing the field in finally make every call after the first do
	 * nothing. An IllegalArgumentException, which a dialog whose window is already gone can raise,
	 * is only logged.
	 */
	public void dismissDialog() {
		String message = "Activity May forced destroyed, don't close dialog, Dialog forced close by OS";
		try {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (IllegalArgumentException ex) {
			Log.d(tag, "Activity is forced destroyed, don't close dialog, Dialog forced close by OS");
		} catch (Exception ex) {

			Log.d(tag, message);
		} finally {
			progressDialog = null;
		}
	}

	protected void handleResult(LanguageChangeTask.Result result) {

		if (result == Result.SESSIONCLOSED) {
			// Requires the context to be a BaseActivity on this path, or the cast throws.
			BaseActivityHandler handler = new BaseActivityHandler((BaseActivity) context
			);
			Utility.sendAppKillerMessage(handler);
		}
		dismissDialog();
	}

	protected void showRefreshToast(Integer... values) {
		int signal = values[0];
		// Only signal 111 has an effect; other values just reach the base handler.
		switch (signal) {
			// hard refresh
			case 111:
				progressDialog.dismiss();
				Toast.makeText(context, R.string.refresh_requested, Toast.LENGTH_LONG).show();
				break;
		}
		super.onProgressUpdate(values);
	}

	@Override
	protected void onPostExecute(LanguageChangeTask.Result result) {
		handleResult(result);
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(context);
		progressDialog
				.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(context.getResources().getString(
				R.string.Refreshing)
				+ "...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		showRefreshToast(values);
	}
}
