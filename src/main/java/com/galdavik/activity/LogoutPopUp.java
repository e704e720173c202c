/*
 * Confirms logout in a centered popup. Yes starts a background thread that marks the user logged
 * out, clears the current activity and records two trip entries. When the SIM check passes, that
 * thread also logs and sends data usage. Meanwhile the UI thread cancels notifications and alarms,
 * resets preferences and starts the logout alarm; both buttons then set a result and finish.
 */
package com.galdavik.activity;

import android.app.NotificationManager;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;

import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

public class LogoutPopUp extends BaseActivity {

	private Button yesButton;
	private Button noButton;

	private void logoutUser() {

		SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(getApplicationContext());
		// The delayed GPS warning in LocationSettingPopup reads this flag and stays silent once it
		// is "true".
		preferences.putString(IntentKeys.IS_LOGGED_OUT, "true");
		String logoutTime = String.valueOf(System.currentTimeMillis());
		preferences.putString(IntentKeys.LOGOUT_TIME, logoutTime);
		preferences.putString("ActivityValue", "No Activity");
		preferences.putString("ActivityID", String.valueOf(0));
		preferences.putString("ActivityStartTime", " ");
		DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
		databaseHelper.deleteSendQuestionPathRows(false);
		// Each saveTripData call returns a time that is passed to notifyMessage with the
		// startActivity command, and the two codes are recorded in this order.
		long logoutEpoctime = saveTripData(String.valueOf(130), null, null);
		notifyMessage(ServiceCommand.startActivity, String.valueOf(logoutEpoctime), 0);
		long noActivityTime = saveTripData(String.valueOf(1001), null, null);
		notifyMessage(ServiceCommand.startActivity, String.valueOf(noActivityTime), 0);
	}

	protected void applyLanguage() {
		super.applyLanguage();
		setContentView(R.layout.logout);
		android.view.WindowManager.LayoutParams wlmp = getWindow().getAttributes();
		int width = getWindowManager().getDefaultDisplay().getWidth();
		int height = getWindowManager().getDefaultDisplay().getHeight();
		wlmp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
		// Same sizing as the location popup: five sixths of the width and two fifths of the
		// height.
		wlmp.width = width - (width / 6);
		wlmp.height = height / 2 - (height / 10);
		getWindow().setAttributes(wlmp);
		yesButton = (Button) findViewById(R.id.yesbutton);
		noButton = (Button) findViewById(R.id.nobutton);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

	}

	public void onBackPressed() {
		super.onBackPressed();
	}

	public void onClick(View view) {
		super.onClick(view);

		switch (view.getId()) {

		case R.id.yesbutton:
			// Database and traffic work runs off the UI thread, and the popup sets its result and
			// finishes without waiting for it, so that work may still be running afterwards.
			Thread logoutThread = new Thread() {
				@Override
				public void run() {
					logoutUser();
					boolean flag = Utility.checkSimState(getApplicationContext());
					// Data usage is logged, sent and cleared only when the SIM check returns true.
					if (flag) {
						DatabaseHelper dbHelper = DatabaseHelper.getInstance(getApplicationContext());
						String logstates = Utility.buildDataUsageLog(getApplicationContext(), SessionEvent.LOGOUT.toString());
						dbHelper.insertSendTrafficInfo("Traffic_V1", logstates);
						notifyMessage(ServiceCommand.sendTrafficStates, SessionEvent.LOGOUT.toString(), 0);
						Utility.clearTrafficStates(getApplicationContext());

					}
				}
			};

			logoutThread.start();
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			manager.cancel(1234);
			manager.cancel(1235);

			SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(getApplicationContext());
			preferences.putString("PLANNING_NOTIFICATION_FLAG", "false");
			preferences.putString("MSG_NOTIFICATION_FLAG", "false");

			// Cancels the GPS service alarm and resets the image url and the Has_6_Hour_Passed
			// flag before the logout alarm is started.
			AlarmController.cancelGPSServiceAlarm2(getApplicationContext());
			preferences.putString("ImageUrl", "");
			preferences.putString("Has_6_Hour_Passed", "false");

			AlarmController.startLogoutAlarm(getApplicationContext());
			setResult(RESULT_OK);
			break;
		case R.id.nobutton:
			setResult(RESULT_CANCELED);
			break;
		}
		// Any click ends the popup after super.onClick has run, including one on neither button.
		finish();

	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		Log.d("LogoutPopUp", "Logout pop up is getting created");
		applyLanguage();

	}

}
