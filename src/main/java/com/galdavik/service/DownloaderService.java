package com.galdavik.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class DownloaderService extends Service {
    public static final String serviceName = DownloaderService.class.getSimpleName();

    @Override
    public IBinder onBind(Intent intent) {
        // Only started use is supported; binding throws.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
        Log.i("APP_UPDATE_TAG","DownloaderService in OnCreate");

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i("APP_UPDATE_TAG","DownloaderService in OnDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("APP_UPDATE_TAG","DownloaderService in onStartCommand");
        // Each start command queues a new download task, and nothing cancels earlier ones.
        new ApkDownloadTask(this.getApplicationContext(),"UPDATE_BUILD").execute(new String[0]);
        return super.onStartCommand(intent, flags, startId);
    }
}
