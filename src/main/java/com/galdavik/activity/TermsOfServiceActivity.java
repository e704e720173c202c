package com.galdavik.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.galdavik.prefs.SharedPrefsWrapper;

public class TermsOfServiceActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.terms_of_service_activity);

        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(getApplicationContext());

        // Once acceptance has been stored, this screen is skipped: the splash screen starts and
        // the button listener below is never attached.
        if (prefs.isTermsOfServiceAccepted()) {
            // if it was already accepted, we will move on
            startSplashScreen();
            // Finishing keeps this screen out of the back stack, so Back from the splash screen
            // does not return here.
            finish();
            return;
        }

        // if accept button is clicked, we will move on
        findViewById(R.id.accept_and_cont_button).setOnClickListener(this::onAcceptClicked);
    }

    private void startSplashScreen() {
        final Intent nextIntent = new Intent(getApplicationContext(), SplashScreen.class);
        startActivity(nextIntent);
    }

    private void onAcceptClicked(View v) {
        // set this flag in the prefs
        SharedPrefsWrapper.getInstance(getApplicationContext()).acceptTermsOfService();
        // The flag is stored before leaving, so later launches take the early exit in onCreate.
        startSplashScreen();
        finish();
    }
}
