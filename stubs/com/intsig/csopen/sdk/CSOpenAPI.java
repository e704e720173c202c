// Small stand-in for the document-scanner (CamScanner) open SDK's API; the SDK is not served by
// the registries here. Written from the app's callers in camscanner/. As the SDK does for its app,
// it asks the PackageManager for the scanner app, starts the app's scan screen for a result with
// the source and target paths, and turns that result into CSOpenApiHandler callbacks. The scanner
// app itself is another program and is not part of this build.
package com.intsig.csopen.sdk;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CSOpenAPI {

    /** The scanner app's package and the action of its scan screen. */
    public static final String SCANNER_PACKAGE = "com.intsig.camscanner";
    public static final String ACTION_SCAN = "com.intsig.camscanner.ACTION_SCAN";
    /** The oldest scanner app version code that takes these extras. */
    public static final int MIN_SUPPORTED_VERSION_CODE = 1;

    public static final String EXTRA_APP_KEY = "app_key";
    public static final String EXTRA_SUB_APP_KEY = "sub_app_key";
    public static final String EXTRA_SOURCE_IMAGE = "source_image";
    public static final String EXTRA_TARGET_IMAGE = "target_image";
    public static final String EXTRA_TARGET_PDF = "target_pdf";
    public static final String EXTRA_TARGET_ORIGINAL_IMAGE = "target_original_image";
    public static final String EXTRA_JPG_QUALITY = "jpg_quality";
    /** The error code the scanner app returns with a result other than OK or CANCELED. */
    public static final String EXTRA_RESPONSE_CODE = "response_code";

    private final Context context;
    private final String appKey;
    private final String subAppKey;
    private int requestCode = -1;

    CSOpenAPI(Context context, String appKey, String subAppKey) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appKey = appKey;
        this.subAppKey = subAppKey;
    }

    /** Starts the scanner app for a result; false when it is missing or cannot be started. */
    public boolean scanImage(Activity activity, int requestCode, CSOpenAPIParam param) {
        if (!isCamScannerAvailable()) {
            return false;
        }
        Intent intent = new Intent(ACTION_SCAN);
        intent.setPackage(SCANNER_PACKAGE);
        intent.putExtra(EXTRA_APP_KEY, appKey);
        intent.putExtra(EXTRA_SUB_APP_KEY, subAppKey);
        intent.putExtra(EXTRA_SOURCE_IMAGE, param.srcImage);
        intent.putExtra(EXTRA_TARGET_IMAGE, param.dstImage);
        intent.putExtra(EXTRA_TARGET_PDF, param.dstPdf);
        intent.putExtra(EXTRA_TARGET_ORIGINAL_IMAGE, param.dstOrgImage);
        intent.putExtra(EXTRA_JPG_QUALITY, param.jpgQuality);
        try {
            activity.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            return false;
        }
        this.requestCode = requestCode;
        return true;
    }

    /**
     * Turns the scanner app's result into a callback: RESULT_OK gives onSuccess, RESULT_CANCELED
     * onCancel, any other result onError with the code the app returned. False when requestCode is
     * not the one scanImage started.
     */
    public boolean handleResult(int requestCode, int resultCode, Intent data, CSOpenApiHandler handler) {
        if (requestCode != this.requestCode) {
            return false;
        }
        if (resultCode == Activity.RESULT_OK) {
            handler.onSuccess();
        } else if (resultCode == Activity.RESULT_CANCELED) {
            handler.onCancel();
        } else {
            handler.onError(data != null ? data.getIntExtra(EXTRA_RESPONSE_CODE, resultCode) : resultCode);
        }
        return true;
    }

    public boolean isCamScannerInstalled() {
        return getScannerPackage() != null;
    }

    /** Installed in a version that supports this API. */
    public boolean isCamScannerAvailable() {
        PackageInfo info = getScannerPackage();
        return info != null && info.versionCode >= MIN_SUPPORTED_VERSION_CODE;
    }

    private PackageInfo getScannerPackage() {
        try {
            return context.getPackageManager().getPackageInfo(SCANNER_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
