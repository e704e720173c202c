package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.DownloaderService;

/**
 * Offers the update whose APK address CheckModfctnServc stored under REMOTE_UPDATE_URL. "Update"
 * clears the later flags and starts DownloaderService, which downloads and installs the APK.
 * "Later" keeps IS_LATER_SELECTED, so the login screen offers the update again; the home screen
 * flag is cleared either way, or the home screen would reopen this dialog on every resume.
 */
public class UpdateDialogActivity extends Activity implements View.OnClickListener {

	private Button updateButton;
	private Button laterButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_dialog);
		setFinishOnTouchOutside(false);
		updateButton = (Button) findViewById(R.id.updateNowButton);
		laterButton = (Button) findViewById(R.id.updateLaterButton);
		updateButton.setOnClickListener(this);
		laterButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());
		prefs.putBoolean("IS_LATER_SELECTED_HOME_ACTIVITY", false);
		if (view.getId() == R.id.updateNowButton) {
			prefs.putBoolean("IS_LATER_SELECTED", false);
			startService(new Intent(getApplicationContext(), DownloaderService.class));
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back counts as "Later".
		onClick(laterButton);
	}
}
