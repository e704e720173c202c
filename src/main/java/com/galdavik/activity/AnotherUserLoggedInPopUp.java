/*
 * Shows a warning that another user is logged in, naming the value from the error_value extra.
 * Only Yes returns RESULT_OK; No or any other click finishes without setting a result. The layout
 * is rebuilt in applyLanguage, which onResume calls each time the screen returns.
 */
package com.galdavik.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AnotherUserLoggedInPopUp extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Portrait is locked only below Android O.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	/**
	 * Empty, so the back key does not close this screen.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	protected void applyLanguage() {
		super.applyLanguage();
		String errorValue = getIntent().getExtras().getString("error_value");

		setContentView(R.layout.terminate_trip_popup);
		Button yesBtn = (Button) findViewById(R.id.yesbutton);
		Button noBtn = (Button) findViewById(R.id.nobutton);
		TextView warning = (TextView) findViewById(R.id.message_displayed);
		// The value is wrapped in an HTML font tag for the warning, while the caution text gets it
		// plain.
		String error_value = "<font color='#FF6600'>" + errorValue + "</font>";
		warning.setText(Html.fromHtml(getResources().getString(R.string.user_already_loggedin_warning).replace("[[DRIVERCODE]]", error_value)), TextView.BufferType.SPANNABLE);
		TextView caution = (TextView) findViewById(R.id.caution_message);
		caution.setText(getResources().getString(R.string.user_already_loggedin_caution).replace("[[DRIVERCODE]]", errorValue));
		yesBtn.setOnClickListener(this);
		noBtn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		int id = v.getId();

		switch (id) {
		case R.id.nobutton:
			finish();
			break;

		// Yes is the only path that sets a result before finishing.
		case R.id.yesbutton:
			setResult(RESULT_OK);
			finish();
			break;

		default:
			finish();
			break;

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("SessionClosedPopUp", "Session closed pop up is getting resumed");
		applyLanguage();
	}
}
