/*
 * Finishes itself in onCreate, so starting it shows no screen.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.os.Bundle;

public class StickToForeground extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }

}
