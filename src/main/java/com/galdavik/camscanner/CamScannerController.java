package com.galdavik.camscanner;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.galdavik.activity.R;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.capture2.ScanListener;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.capture2.SendBlockPolicy;
import com.galdavik.model.Endpoint;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

public final class CamScannerController implements SendBlockPolicy {
    private String sourcePath;
    private  int requestCode;

    /**
     * Returns null when the scanner app is present and its version is supported. Otherwise url
     * carries a fixed code and host carries the user message. The installed check must run first
     * because it also creates the scanner used by the version check.
     */
    public Endpoint checkInstallation(Activity activity) {
        Endpoint error = null;
        if (!CamScannerManager.instance.isScannerInstalled()) {
            error = new Endpoint();
            error.setErrorCode("APP_NOT_PRESENT");
            error.setErrorExplanation(activity.getString(R.string.reason_scanner_is_installed));
        } else if (!CamScannerManager.instance.isVersionSupported()) {
            error = new Endpoint();
            error.setErrorCode("UPDATE_APP_VERSION");
            error.setErrorExplanation(activity.getString(R.string.reason_scanner_ver_not_supported));
        }

        return error;
    }

    @Override
    public String getResponseMessage(int responseCode, Context appContext) {
        LogUtility.logInfo(LogUtility.LogType.GENERAL, "Cam Scanner Application Response code... " + responseCode,
                "CamScannerController,");
        Log.d("CamScannerController,","Cam Scanner Application Response code..." + responseCode);
        String message;
        // Unknown codes fall back to the raw number, so 9999 gives "Return code = 9999".
        switch (responseCode) {
            case 4002:
                message = appContext.getString(R.string.msg_app_error_key);
                break;
            case 4003:
                message = appContext.getString(R.string.msg_auth_fail);
                break;
            case 4004:
                message = appContext.getString(R.string.a_msg_invalid_app);
                break;
            case 4005:
                message = appContext.getString(R.string.msg_invalid_signature);
                break;
            case 4006:
                message = appContext.getString(R.string.a_msg_invalid_source);
                break;
            case 4007:
                message = appContext.getString(R.string.msg_invalid_subKey);
                break;
            case 5003:
                message = appContext.getString(R.string.a_msg_auth_expired);
                break;
            case 5006:
                message = appContext.getString(R.string.a_msg_mode_unavailable);
                break;
            case 5007:
                message = appContext.getString(R.string.a_msg_num_limit);
                break;
            case 5008:
                message = appContext.getString(R.string.a_msg_device_limited);
                break;
            case 5009:
                message = appContext.getString(R.string.a_msg_api_version_illegal);
                break;
            case 5010:
                message = appContext.getString(R.string.a_msg_not_login);
                break;
            case 5011:
                message = appContext.getString(R.string.msg_invalid_API);
                break;
            case 6000:
                message = appContext.getString(R.string.a_msg_api_success);
                break;
            case 7001:
                message = appContext.getString(R.string.a_msg_store_jpg_error);
                break;
            case 7002:
                message = appContext.getString(R.string.a_msg_store_pdf_error);
                break;
            case 7003:
                message = appContext.getString(R.string.a_msg_store_org_error);
                break;
            default:
                message = "Return code = " + responseCode;
        }

        return message;
    }

    @Override
    public String startScan(Activity activity, String sourcePath, int requestCode) {
        // Kept so handleResult can pass the same request code and delete this source file later.
        // handleResult therefore has to run on the same instance, after startScan.
        this.sourcePath = sourcePath;
        this.requestCode = requestCode;
        return CamScannerManager.instance.scanDocument(activity, sourcePath, requestCode);
    }

    public final void handleResult(int resultCode, Intent data, ScanListener callback) {

        // getScanner returns null until scanDocument or isScannerInstalled has run.
        com.intsig.csopen.sdk.CSOpenAPI scanner = CamScannerManager.instance.getScanner();
        boolean callBackFlag = scanner.handleResult(this.requestCode, resultCode, data, new ScanCallback(callback, this.sourcePath));
        Log.i("CamScanner", "Callback result status " + callBackFlag);

    }

    @Override
    public boolean isSupported(Context appContext) {
        return SendBlockPolicy.DocumentBlockCheck.isDocumentSendAllowed(this, appContext);
    }

    /**
     * Both callback paths store the code under scanner_error_code, delete the temporary source
     * file, then notify the listener. The stored code is therefore set before the listener runs.
     */
    public static final class ScanCallback implements com.intsig.csopen.sdk.CSOpenApiHandler {
        private final ScanListener callback;
        private final String sourcePath;

        @Override
        public void onSuccess() {
            // 6000 matches the code that getResponseMessage maps to its success text.
            SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putInt("scanner_error_code", 6000);
            ScanUtil.companion.deleteTempFile(this.sourcePath);
            this.callback.onScanFinished();
        }

        @Override
        public void onError(int errorCode) {
            SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putInt("scanner_error_code", errorCode);
            ScanUtil.companion.deleteTempFile(this.sourcePath);
            this.callback.onScanProgress(errorCode);
        }

        @Override
        public void onCancel() {
        }

        public ScanCallback(ScanListener callback, String sourcePath) {
            this.callback = callback;
            this.sourcePath = sourcePath;
        }
    }


}
