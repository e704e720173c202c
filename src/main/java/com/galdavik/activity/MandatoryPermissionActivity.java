package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.galdavik.controller.PermissionController;

/**
 * Shown by PermissionController once the user chose "don't ask again": the app cannot run
 * without its permissions, so this screen sends the user to the app's system settings (request
 * code 2) and goes back to the splash screen once everything is granted there.
 */
public class MandatoryPermissionActivity extends Activity implements View.OnClickListener {

	private PermissionController permissionController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mandatory_permission);
		permissionController = new PermissionController();
		Button settingsButton = (Button) findViewById(R.id.openSettingsButton);
		settingsButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 2);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 2) {
			if (permissionController.allPermissionsGranted(this)) {
				Toast.makeText(this, R.string.all_permission_granted_message, Toast.LENGTH_LONG).show();
				startActivity(new Intent(this, SplashScreen.class));
				finish();
			} else {
				Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_LONG).show();
			}
		}
	}
}
