/*
 * Shows a centred, fixed-size confirmation window that back cannot dismiss; it stores "true" in
 * the shutdown-popup preference on creation and stores "false", returns RESULT_OK and finishes
 * only when the yes button is pressed.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

public class AppShutDownPopup extends BaseActivity {

    private Button yesButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("LogoutPopUp", "App Shut down pop up is getting created");
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "App Shut down pop up is getting created",
                AppShutDownPopup.class.getSimpleName());
        setCurrentActivity(this);

        // The flag is stored as the string "true" rather than a boolean and stays set until the
        // yes button resets it.
        SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_APP_SHUTDOWN_POP_UP_ON_THE_SCREEN", String.valueOf(true));
        // applyLanguage inflates the layout and wires the button, so it must run before any click
        // can arrive.
        applyLanguage();
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
        // The content view is set here and not in onCreate, so each call to applyLanguage rebuilds
        // the layout.
        setContentView(R.layout.app_shut_down);

        final WindowManager.LayoutParams params = getWindow().getAttributes();

        final int width = getWindowManager().getDefaultDisplay().getWidth();
        final int height = getWindowManager().getDefaultDisplay().getHeight();

        params.gravity = Gravity.CENTER;
        // Keeps five sixths of the display width, for example 1080 - 180 = 900 pixels.
        params.width = width - width / 6;
        // Just under half the display height, for example 1920 / 2 - 1920 / 20 = 960 - 96 = 864
        // pixels.
        params.height = height / 2 - height / 20;
        getWindow().setAttributes(params);

        yesButton = (Button) findViewById(R.id.yesbutton);
        yesButton.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        // The back button is disabled on purpose.
    }

    @Override
    protected void onDestroy() {
        // The current-activity reference is cleared before the base teardown.
        setCurrentActivity(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "onClick() : App Shut down pop up button clicked ",
                AppShutDownPopup.class.getSimpleName());

        if (view.getId() == R.id.yesbutton) {
            // Only this branch clears the on-screen flag, so any other way of leaving the popup
            // leaves it "true".
            SharedPrefsWrapper.getInstance(getApplicationContext()).putString("KEY_IS_APP_SHUTDOWN_POP_UP_ON_THE_SCREEN", String.valueOf(false));
            setResult(Activity.RESULT_OK);
            finish();
            LogUtility.logDebug(LogUtility.LogType.GENERAL, "onClick() : App Shut down pop up YES button is clicked ",
                    AppShutDownPopup.class.getSimpleName());
        }
    }
}
