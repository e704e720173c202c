/*
 * Contract for a scan backend that starts a scan from an activity, maps response codes to messages
 * and reports device support; the nested check allows document sending only while
 * "SEND_DOCUMENT_BLOCK" reads exactly "false", which is also its default.
 */
package com.galdavik.capture2;

import android.app.Activity;
import android.content.Context;

import com.galdavik.prefs.SharedPrefsWrapper;

public interface SendBlockPolicy {

    String getResponseMessage(int responseCode, Context appContext);

    String startScan(Activity activity, String sourcePath, int requestCode);

    boolean isSupported(Context appContext);

    public static final class DocumentBlockCheck {
        public static boolean isDocumentSendAllowed(SendBlockPolicy policy, Context appContext) {
            return "false".equals(SharedPrefsWrapper.getInstance(appContext).getString("SEND_DOCUMENT_BLOCK", "false"));
        }
    }

}
