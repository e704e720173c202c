/*
 * Asks the user to turn on device location in a centered popup. The yes button opens the system
 * location settings for a result. Returning from there, pressing no, or pressing back each
 * finishes the popup and schedules a delayed toast. That toast appears only if GPS is still off
 * and the user is not logged out.
 */
package com.galdavik.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galdavik.constants.IntentKeys;
import com.galdavik.prefs.SharedPrefsWrapper;

public class LocationSettingPopup extends BaseActivity {

    /**
     * Passed as the request code when opening settings; onActivityResult reacts to any result
     * without checking it.
     */
    public static int LOCATION_SETTINGS_REQUEST = 644;
    private Button yesButton, noButton;
    private Handler handler;

    // Shows the warning after a delay unless the user is logged out or GPS has been turned on.
    private void showGpsWarning(final String gpsWarnMsg) {
        // A new Handler replaces the field on each call, and the check runs two seconds later,
        // after the popup has already been finished.
        handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // LogoutPopUp writes "true" under this key at logout; any other value, including
                // the "false" default, lets the warning continue.
                boolean shutdown = "true".equals(SharedPrefsWrapper.getInstance(getApplicationContext()).getString(IntentKeys.IS_LOGGED_OUT, "false"));
                if (shutdown) {
                    return;
                }
                LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                boolean gpsStatus = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                if (gpsStatus) {
                    return;
                }
                Toast.makeText(getApplicationContext(), gpsWarnMsg, Toast.LENGTH_LONG).show();
            }
        }, 2 * 1000);
    }

    @Override
    protected void applyLanguage() {
        super.applyLanguage();
        // Reuses the logout layout and overrides its message, title and icon below.
        setContentView(R.layout.logout);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        android.view.WindowManager.LayoutParams wlmp = getWindow().getAttributes();
        int width = getWindowManager().getDefaultDisplay().getWidth();
        int height = getWindowManager().getDefaultDisplay().getHeight();
        wlmp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
        // The popup takes five sixths of the screen width and two fifths of its height: on a 1080
        // by 1920 display that is 1080 - 180 = 900 wide and 960 - 192 = 768 high.
        wlmp.width = width - (width / 6);
        wlmp.height = height / 2 - (height / 10);
        getWindow().setAttributes(wlmp);
        yesButton = (Button) findViewById(R.id.yesbutton);
        noButton = (Button) findViewById(R.id.nobutton);
        yesButton.setOnClickListener(this);
        noButton.setOnClickListener(this);
        TextView logoutPopupTxt = (TextView) findViewById(R.id.message_displayed);
        logoutPopupTxt.setText(getString(R.string.msg_do_you_want_activate_pos_on_device));
        ((TextView) findViewById(R.id.logoutPopUpTitle)).setText(getString(R.string.title_locations));
        ((ImageView) findViewById(R.id.logout_icon)).setImageResource(R.drawable.loc_setting_icon);
    }

    protected void onActivityResult(int requestCode, int resultcode, Intent data) {
        showGpsWarning(getString(R.string.msg_pos_are_not_sent_to_server));
        finish();
    }

    public void onBackPressed() {
        showGpsWarning(getString(R.string.msg_pos_are_not_sent_to_server));
        finish();
        return;
    }

    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.yesbutton:
                Intent gpsIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                // Returns without finishing, so the popup stays open until settings come back
                // through onActivityResult.
                startActivityForResult(gpsIntent, LOCATION_SETTINGS_REQUEST);
                return;
            case R.id.nobutton:
                showGpsWarning(getString(R.string.msg_pos_are_not_sent_to_server));
                finish();
                break;

        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Log.d("LogoutPopUp", "Logout pop up is getting created");
        applyLanguage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Full screen is applied one second after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }
        }, 1000);
    }

}
