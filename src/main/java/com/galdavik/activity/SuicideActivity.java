/*
 * Order matters in onCreate: the database is deleted first, the shutdown flag and time keys are
 * then stored as null, and only then is shutDownApp called.
 */
package com.galdavik.activity;

import android.os.Bundle;
import android.util.Log;

import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.prefs.SharedPrefsWrapper;

/**
 * Activity that deletes the local database, clears the shutdown keys and shuts the application down.
 */
public class SuicideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deleteLocalDatabase();
        SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.SHUTDOWN_FLAG, null);
        SharedPrefsWrapper.getInstance(getApplicationContext()).putString(IntentKeys.SHUTDOWN_TIME, null);

        try {
            shutDownApp();
        } catch (Exception e) {
        } finally {
            // finish runs whether or not shutDownApp throws, and the log line below still runs
            // afterwards.
            finish();
        }
        Log.i("APP_UPDATE_TAG", "SuicideActivity:  App shutdown");
    }

    public void deleteLocalDatabase() {
        Log.i("APP_UPDATE_TAG", "deleteDatabase method starts");
        // The shared helper is released first so no open helper holds the database when it is
        // deleted; deleteDatabase returns false when nothing was removed.
        DatabaseHelper.getInstance(getApplicationContext()).releaseInstance();
        boolean result = getApplicationContext().deleteDatabase("database_galdavik");
        if (result) {
            Log.i("APP_UPDATE_TAG", "Database Deleted successfully.");
        }
        Log.i("APP_UPDATE_TAG", "deleteDatabase method Ends");
    }
}
