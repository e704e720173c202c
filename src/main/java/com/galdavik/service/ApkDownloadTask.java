/*
 * Downloads an update APK from a URL kept in shared preferences into the app's external files
 * Download folder, posts a progress notification while it runs, then asks for the file to be
 * installed. onPreExecute reads REMOTE_UPDATE_URL on the main thread and sets up the notification
 * objects. doInBackground hands the work to downloadApk on a worker thread, and onPostExecute
 * hands the result to onDownloadFinished back on the main thread. The cancelled flag and
 * errorMessage carry a failure from either earlier step to the finish step, which asks
 * DownloaderService to stop in both outcomes.
 */
package com.galdavik.service;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.galdavik.activity.R;
import com.galdavik.activity.SplashScreen;
import com.galdavik.activity.SuicideActivity;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.Utility;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

class ApkDownloadTask extends AsyncTask<String, Integer, String> {
    /**
     * Created only in onPreExecute and only when a URL is stored; downloadApk uses them without
     * null checks and relies on cancelled returning early when no URL was found.
     */
    NotificationManager notificationManager;
    NotificationCompat.Builder notificationBuilder;
    String apkName;
    File apkFile;

    public static final String TAG = "a";
    private Context context;
    /**
     * One id for every progress update, so each notify replaces the previous notice, and
     * onDownloadFinished cancels this same id on failure.
     */
    int notificationId = 6660;
    String downloadUrl = null;
    /**
     * Set by onPreExecute when no URL is stored, or by downloadApk on any exception;
     * onDownloadFinished chooses its branch from it.
     */
    boolean cancelled = false;
    private String errorMessage;

    ApkDownloadTask(Context context, String name) {
        this.context = context;
        this.apkName = name;
    }

    /**
     * Returns null in every case, so the outcome travels only through cancelled and errorMessage;
     * the bytes go to apkFile, named apkName plus .apk, and installation is later requested by
     * apkName.
     */
    protected String downloadApk(String... f_url) {
        if (cancelled)
            return null;
        try {
            // The result of getExternalFilesDir is used directly, so if it is null the
            // NullPointerException lands in the catch below and the task ends as cancelled.
            String externalDirPath = TXSmartApp.getContext().getExternalFilesDir(null).getAbsolutePath() + "/Download";
            String message = "APKDownload: Download Dir already exist";
            File nDir = new File(externalDirPath);
            if (!nDir.exists()) {
                nDir.mkdirs();
                message = "APKDownload: Dir not exist, So created one";
            }
            Log.i("APP_UPDATE_TAG", message);

            apkFile = new File(externalDirPath, apkName + ".apk");
            // An earlier file with the same name is deleted before writing, so the new download
            // starts from an empty file.
            if (apkFile.exists()) {
                apkFile.delete();
                Log.e("APP_UPDATE_TAG", "APKDownload:file" + apkName + " already exist performed clean up.");
            }

            Log.i("APP_UPDATE_TAG", "APKDownload: found URL : " + downloadUrl);

            URL url = new URL(downloadUrl);

            /* Open a connection to that URL. */
            URLConnection connection = url.openConnection();
            connection.connect();
            // this will be useful so that you can show a typical 0-100% progress bar
            int fileLength = connection.getContentLength();

            // download the file

            try (InputStream input = new BufferedInputStream(url.openStream(), 8192);
                 OutputStream output = new FileOutputStream(apkFile)) {

            byte data[] = new byte[1024];
            long total = 0;
            int count;
            while ((count = input.read(data)) != -1) {
                total += count;
                // publishing the progress....
                int newProgress = fileLength > 0 ? (int) (total * 100 / fileLength) : -1;
                // Posts only on multiples of ten; several reads can round to the same multiple,
                // and each of those reads posts again.
                if (newProgress % 10 == 0) {
                    notificationBuilder.setProgress(100, newProgress, false);
                    notificationManager.notify(notificationId, notificationBuilder.build());
                    // At 100 the text changes to the completion message, and setProgress(0, 0,
                    // false) removes the bar.
                    if (newProgress == 100) {
                        notificationBuilder.setContentText("Download complete").setProgress(0, 0, false);
                        notificationManager.notify(notificationId, notificationBuilder.build());
                    }
                }
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
            }

        } catch (Exception e) {
            Log.e("APP_UPDATE_TAG", " EXCEPTION : " + e.getMessage());
            e.printStackTrace();
            Log.i("APP_UPDATE_TAG", "APKDownload: EXCEPTION" + context);
            errorMessage = e.getMessage();
            cancelled = true;
        }

        return null;
    }

    /**
     * Runs on the main thread through onPostExecute. On success it sets SHOULD_LAUNCH and, when
     * REMOTE_DOWNGRADE is set, starts SuicideActivity before requesting the install; on failure it
     * clears the notice and shows any error in a toast.
     */
    protected void onDownloadFinished(String s) {
        if (!cancelled) {
            Log.i("APP_UPDATE_TAG", "APKDownload: onPostExecute.");
            SharedPrefsWrapper wrapper = SharedPrefsWrapper.getInstance(context);

            wrapper.putBoolean("SHOULD_LAUNCH", true);
            Log.i("APP_UPDATE_TAG", "APKDownload: onPostExecute Set SHOULD_LAUNCH true.");
            boolean downgradeFlag = wrapper.getBoolean("REMOTE_DOWNGRADE", false);

            if (downgradeFlag) {
                Intent intent = new Intent(context, SuicideActivity.class);
                // NEW_TASK is needed because context need not be an Activity; CLEAR_TASK removes
                // the activities already in that task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                context.startActivity(intent);
            }
            Utility.installApk(context, apkName);
        } else {
            Log.i("APP_UPDATE_TAG", "APKDownload: Cancelled.");
            if (notificationManager != null) notificationManager.cancel(notificationId); // the ongoing start notice goes
            // errorMessage is set only in downloadApk's catch, so a missing URL ends with just the
            // log line and no toast.
            if (errorMessage != null)
                Toast.makeText(context, "Server error : " + errorMessage, Toast.LENGTH_SHORT).show();

        }
        try {
            // Runs after either branch; an exception from stopService is only printed, so it does
            // not propagate out of onPostExecute.
            context.stopService(new Intent(context, DownloaderService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected String doInBackground(String... strings) {
        return downloadApk(strings);
    }

    @Override
    protected void onPostExecute(String s) {
        onDownloadFinished(s);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        Log.i("APP_UPDATE_TAG", "APKDownload: starting Download.");
        SharedPrefsWrapper sharedPrefsWrapper = SharedPrefsWrapper.getInstance(context);
        // Read on the main thread before the background step starts; a null value marks the task
        // cancelled, so downloadApk returns at once.
        downloadUrl = sharedPrefsWrapper.getString("REMOTE_UPDATE_URL", null);
        if (downloadUrl != null) {
            notificationManager = (NotificationManager) context.getSystemService(Context
                    .NOTIFICATION_SERVICE);
            // SplashScreen shows the first update notice, then a builder on the silent channel is
            // prepared for the progress updates posted under notificationId.
            SplashScreen.showUpdateNotification(context, context.getString(R.string.update_download), context.getString(R.string.download_in_progress));
            notificationBuilder = new NotificationCompat.Builder(context, context.getString(R.string.silent_channel_Id));
            notificationBuilder.setContentTitle(context.getString(R.string.update_download)).setContentText(context.getString(R.string
                    .download_in_progress)).setSmallIcon(R.drawable.application_icon);
        } else {
            cancelled = true;
            Log.i("APP_UPDATE_TAG", "APKDownload: Invalid URL.");

        }
    }


}
