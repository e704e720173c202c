/*
 * Decides whether a launch should start the app: it reads the activity stack count, opens
 * SplashScreen when it alone is in the stack, and finishes itself in every case.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public class StartActivity extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int count = Utility.getActivityCount(getApplicationContext());
        String message = "Activity count in stack = " + count;
        LogUtility.logInfo(LogUtility.LogType.GENERAL, message, "Stack Activity Count");
        // A count of 1 means only this activity runs; an AppShutDownPopup still current is closed
        // first.
        if (count == 1) {
            Activity currentActivity = BaseActivity.getCurrentActivity();
            if (null != currentActivity && currentActivity instanceof AppShutDownPopup) {
                currentActivity.finish();
            }
            Intent mLoginIntent = new Intent(getApplicationContext(), SplashScreen.class);
            startActivity(mLoginIntent);
        }
        finish();
    }
}
