package com.galdavik.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.galdavik.exception.DetailException;
import com.galdavik.exception.MessageException;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

/**
 * Pop up shown when the session has been closed. It lets the user log in
 * again or close the application.
 */
public class SessionClosedPopUp extends BaseActivity implements OnClickListener {

	/**
	 * This button starts a re-login.
	 */
	private Button proceedButton;

	/**
	 * This button causes the activity to be finished without logging in again.
	 */
	private Button closeButton;

	/**
	 * Title of the pop up.
	 */
	private TextView titleView;

	/**
	 * Message of the pop up.
	 */
	private TextView messageView;

	/**
	 * Thread that logs in again, so that this work does not run on the UI
	 * thread.
	 */
	class ReloginThread extends Thread {

		/**
		 * Passed on as the last argument of Utility.autoLogin. The proceed button takes it from
		 * the isLoginDoubleLoginAuto preference, and confirming the warning dialog always
		 * passes true.
		 */
		private boolean autoLogin;

		public ReloginThread(boolean autoLogin) {
			this.autoLogin = autoLogin;
		}

		@Override
		public void run() {
			super.run();
			try {
				// finish() runs after the login attempt, so a warning dialog raised by the catch
				// below is built while this activity is still showing.
				Utility.autoLogin(getApplicationContext(), false, autoLogin ? true : false);
				finish();
			} catch (final DetailException ex) {
				// The exception is caught on the worker thread, but the dialog must be created on
				// the UI thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showLoggedInWarning(ex.getDetail());
						LogUtility.writeLogToFile(LogType.EXCEPTION, "SessionClosedPopUp :: AnotherUserLoggedInException",
								"onClick(View view)", ex.getMessage());
					}
				});
			} catch (MessageException e) {
				Log.e("SessionClosedPopUp", e.getMessage());
				LogUtility.writeLogToFile(LogType.EXCEPTION, "SessionClosedPopUp", "onClick(View view)",
						e.getMessage());
				finish();
			}
		}
	}

	/**
	 * Show the warning of a user who is already logged in.
	 * 
	 * @param driverCode
	 *            -- driver code of the one who is already logged in
	 */
	private void showLoggedInWarning(final String driverCode) {
		final Dialog dialog = new Dialog(SessionClosedPopUp.this) {
			@Override
			public void onBackPressed() {
				// do nothing
			}
		};
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.terminate_trip_popup);
		dialog.setCancelable(true);
		dialog.show();

		Button yesBut = (Button) dialog.findViewById(R.id.yesbutton);
		yesBut.setTag(getString(R.string.tag_yes_button));
		Button noBut = (Button) dialog.findViewById(R.id.nobutton);
		noBut.setTag(getString(R.string.tag_no_button));

		TextView loginWarningText = (TextView) dialog.findViewById(R.id.message_displayed);
		loginWarningText.setTag(getString(R.string.tag_message_displayed));

		// Only the driver code is wrapped in the orange font tag before Html.fromHtml parses the
		// text. The caution text below gets the plain code.
		String testString = "<font color='#FF6600'>" + driverCode + "</font>";
		loginWarningText.setText(Html.fromHtml(
				getResources().getString(R.string.user_already_loggedin_warning).replace("[[DRIVERCODE]]", testString)),
				BufferType.SPANNABLE);

		((TextView) dialog.findViewById(R.id.caution_message)).setText(
				getResources().getString(R.string.user_already_loggedin_caution).replace("[[DRIVERCODE]]", driverCode));

		yesBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Yes retries the login with autoLogin forced to true, whatever the preference
				// says.
				ReloginThread rt = new ReloginThread(true);
				rt.start();
				dialog.dismiss();
			}
		});
		noBut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("SessionClosedPopUp", "Application will close as user does not want to login");
				// No sends the app killer message, then closes both the dialog and this pop up.
				Utility.sendAppKillerMessage(getAppState());
				dialog.dismiss();
				finish();

			}
		});
	};

	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		// This runs on every onResume, so the layout, texts and listeners are rebuilt each time
		// the pop up comes back.
		setContentView(R.layout.session_close_pop_up);

		// Position and size of the pop up window
		WindowManager.LayoutParams cmlp = getWindow().getAttributes();
		// Gravity TOP|LEFT makes x and y offsets from the top-left corner. For a 1080x1920
		// display: x = 540 - 270 = 270, y = 384, width 1080, height 960.
		int windowWidth = getWindowManager().getDefaultDisplay().getWidth();
		int windowHeight = getWindowManager().getDefaultDisplay().getHeight();
		cmlp.gravity = Gravity.TOP | Gravity.LEFT;

		cmlp.x = windowWidth / 2 - (windowWidth / 4);
		cmlp.y = windowHeight / 5;

		cmlp.width = windowWidth;
		cmlp.height = windowHeight / 2;
		getWindow().setAttributes(cmlp);

		proceedButton = (Button) findViewById(R.id.proceedbutton);
		closeButton = (Button) findViewById(R.id.closebutton);
		titleView = (TextView) findViewById(R.id.sessionClosePopUpTitle);
		messageView = (TextView) findViewById(R.id.message_displayed);

		messageView.setText(getResources().getString(R.string.sessionCloseMessage));
		titleView.setText(getResources().getString(R.string.sessionCloseTitle));

		proceedButton.setText(getResources().getString(R.string.proceed));
		closeButton.setText(getResources().getString(R.string.later));

		proceedButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
	}

	@Override
	public void onBackPressed() {
		// do nothing, if the user wants to press back he can press either one of the
		// buttons
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Only the proceed path leaves the pop up open here, because ReloginThread finishes it.
		// When the app has shut down, any click just finishes it.
		boolean isActivityToBeFinished = false;
		// no action will take place if App has shut down!
		if (Utility.wasAppShutDown(getApplicationContext())) {
			String logMessage = "App has shut down no event will take place now. Pop up will simply be finished!";
			Log.d(this.getClass().getSimpleName(), logMessage);
			isActivityToBeFinished = true;
		} else {
			switch (v.getId()) {
				case R.id.proceedbutton: {
					// A missing preference counts as "true". Any value other than "true" (ignoring
					// case) turns auto login off.
					String message = SharedPrefsWrapper.getInstance(getApplicationContext()).getString("isLoginDoubleLoginAuto","true");
					ReloginThread rt = new ReloginThread(message.equalsIgnoreCase("true") ? true : false);
					rt.start();
					break;
				}
				case R.id.closebutton: {
					isActivityToBeFinished = true;
					Utility.sendAppKillerMessage(getAppState());
					break;
				}
				default: {
					isActivityToBeFinished = true;
					Log.d(this.getClass().getSimpleName(), "no view selected!");
				}
			}
		}
		// Popup state updated
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_SESSION_POP_UP_ON_THE_SCREEN", String.valueOf(false));
		// finish activity if true
		if (isActivityToBeFinished) {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The on-screen flag set below is written back to false in onClick and on a suicide intent.
		super.onCreate(savedInstanceState);

		// Orientation is locked to portrait only on releases before Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// NOW SESSION POP UP IS ON THE SCREEN
		SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_SESSION_POP_UP_ON_THE_SCREEN", String.valueOf(true));

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.d(this.getClass().getSimpleName(), "onNewIntent()--starts");
		super.onNewIntent(intent);
		// if Activity receives suicide intent, it will finish
		if (intent.hasExtra("suicide")) {
			// An intent with a "suicide" extra finishes the pop up, whatever the extra's value.
			Log.d(this.getClass().getSimpleName(), "Pop will be finished now,..as SUICIDE has been received in the intent");
			Log.d(this.getClass().getSimpleName(), "onNewIntent()--ends");
			SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_SESSION_POP_UP_ON_THE_SCREEN", String.valueOf(false));
			finish();
		}
		Log.d(this.getClass().getSimpleName(), "onNewIntent()--ends");

	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d(this.getClass().getSimpleName(), "Session closed pop up is getting resumed");
		applyLanguage();
	}
}
