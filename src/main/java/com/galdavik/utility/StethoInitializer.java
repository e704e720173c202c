/*
 * Only logs a verbose message that Stetho is unavailable for release builds.
 */
package com.galdavik.utility;

import android.app.Application;
import android.util.Log;

public final class StethoInitializer {

    public static void initStetho(Application application){
        Log.v("StethoUtility", "Stetho not available for release builds.");
    }
}
