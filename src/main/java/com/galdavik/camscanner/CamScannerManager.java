package com.galdavik.camscanner;

import android.app.Activity;
import android.os.SystemClock;
import android.util.Log;

import com.intsig.csopen.sdk.CSOpenApiFactory;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.constants.IntentKeys;
import com.galdavik.utility.LogUtility;

import java.io.File;

/**
 * CamScanner integration.
 */

public final class CamScannerManager {

    /**
     * Must stay declared before TAG. Static fields initialise in source order, and TAG reads
     * instance, so TAG would throw NullPointerException if instance were still null.
     */
    public final static CamScannerManager instance = new CamScannerManager();
    private final static String TAG = instance.getClass().getSimpleName();
    private static com.intsig.csopen.sdk.CSOpenAPI scanner;

    private CamScannerManager() {
    }

    //waits until the source file has content, polling every 500 ms at most 20 times.
    private boolean waitForFile2(File sourceFile) {

        // A file counts as ready once it holds at least 2 bytes. The worst case is 20 polls of 500
        // ms, about 10 s, before giving up. A file that is ready on the third poll logs roughly
        // 1500 ms.
        boolean result = (sourceFile.length() > 1);
        if (!result) {
            long startTime = System.nanoTime();
            int loopCount = 0;
            while (!result && loopCount < 20) {
                SystemClock.sleep(500);
                result = (sourceFile.length() > 1);
                loopCount++;
            }
            long ms = (System.nanoTime() - startTime) / 1000000;
            StringBuilder sb = new StringBuilder();
            sb.append((result) ? "Source file ready in " : ("Timeout while waiting for source file to be ready ("));
            sb.append(ms).append((result) ? "ms" : "ms)");
            LogUtility.logInfo(LogUtility.LogType.GENERAL, "waitForFile()", sb.toString());
        }
        return result;

    }

    private String getApiKey() {
        return "YOUR_CAMSCANNER_APP_KEY";
    }

    public com.intsig.csopen.sdk.CSOpenAPI getScanner() {
        return CamScannerManager.scanner;
    }


    /**
     * Returns the path where the scanned document is saved. Returns null when the source file is
     * missing, never gets content, or the scanner refuses the request.
     */
    public String scanDocument(Activity activity, String captureFilePath, int requestCode) {

        // The scanner is created once and shared through the static field. isScannerInstalled does
        // the same.
        if (CamScannerManager.scanner == null) {
            String appKey = getApiKey();
            CamScannerManager.scanner = CSOpenApiFactory.createCSOpenApi(TXSmartApp.getContext(), appKey, "");
        }

        File sourceFile = new File(captureFilePath);
        // Checked before waiting so a missing file fails at once instead of polling for about 10
        // s.
        if (!sourceFile.exists()) {
            Log.i(TAG, "Source file not exists");
            return null;
        }

        String targetFilePath = IntentKeys.STORAGE_PATH + File.separator + "TXSmart" + File.separator + "Photos_Tx-Smart" + File.separator;
        File targetFile = new File(targetFilePath);
        targetFile.mkdirs();//final saved location for doc

        // Example: source IMG_1.jpg gives STORAGE_PATH/TXSmart/Photos_Tx-Smart/Doc_IMG_1.jpg.
        targetFilePath = targetFilePath + "Doc_" + sourceFile.getName();

        if (!waitForFile2(sourceFile)) {
            return null;//source file not ready
        }

        String fileName = captureFilePath; //file used to process further for doc
        String targetFinalName = targetFilePath; //final name for doc saved in storage
        String scannerType = null;
        String richGallery = null;
        float colorPreserved = 1.0f;

        com.intsig.csopen.sdk.CSOpenAPIParam scanParam = new com.intsig.csopen.sdk.CSOpenAPIParam(fileName, targetFinalName, scannerType, richGallery, colorPreserved);

        boolean openAdapterStatus = scanner != null && scanner.scanImage(activity, requestCode, scanParam);

        if (openAdapterStatus == true) {
            return targetFilePath;
        } else {
            return null;
        }

    }

    public final boolean isScannerInstalled() {
        if (CamScannerManager.scanner == null) {
            String apiKey = this.getApiKey();
            CamScannerManager.scanner = CSOpenApiFactory.createCSOpenApi(TXSmartApp.getContext(), apiKey, "");
        }

        com.intsig.csopen.sdk.CSOpenAPI scanner2 = CamScannerManager.scanner;
        boolean isAppInstalled = scanner2.isCamScannerInstalled();
        return isAppInstalled;
    }

    /**
     * Relies on the scanner already being set by isScannerInstalled or scanDocument.
     * checkInstallation calls isScannerInstalled first.
     */
    public final boolean isVersionSupported() {
        com.intsig.csopen.sdk.CSOpenAPI scanner = CamScannerManager.scanner;

        boolean isVersionSupport = scanner.isCamScannerAvailable();
        return isVersionSupport;
    }

}
