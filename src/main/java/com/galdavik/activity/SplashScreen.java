/*
 * Gates app start on runtime permissions, then runs a short splash sequence before opening the
 * login screen. onCreate sets the layout and asks PermissionController for permissions, and only
 * its granted callback calls showSplashDialog. showSplashDialog shows customer logos, compares the
 * stored and current app version, shows a loading dialog and schedules LoginActivity one second
 * later on a Timer. When the version differs, handleAppUpdate resets update preferences, removes
 * the downloaded update file, posts a notification and queues an outbox message through
 * sendUpdateMessage. The lifecycle methods keep the permission dialog, loading dialog and timer in
 * step with the activity.
 */
package com.galdavik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.galdavik.controller.PermissionController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.model.Record;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogoDownloader;
import com.galdavik.utility.Utility;

import java.io.File;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity {

    /**
     * One Timer per activity instance; once the back handler or onDestroy cancels it, a pending
     * login launch is dropped and any further schedule call on it throws IllegalStateException.
     */
    private Timer timer = new Timer();
    private Dialog loadingDialog;
    SharedPrefsWrapper preferences;
    private Context context;
    private Dialog permissionDialog;
    PermissionController permissionHelper;

    private void showSplashDialog() {

        // When this activity is not its task's root and was started by a launcher MAIN intent, the
        // app already has a running task, so the activity finishes instead of opening another
        // login screen over it.
        if (!isTaskRoot()) {
            Log.e("SplashScreen", "isTaskRoot()=" + isTaskRoot());
            Intent intent = getIntent();
            String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                Log.e("", "Main Activity is not the root.  Finishing Main Activity instead of launching.");
                finish();
                return;
            }
        }

        preferences = SharedPrefsWrapper.getInstance(getApplicationContext());
        preferences.putString("KEY_IS_APP_SHUTDOWN_POP_UP_ON_THE_SCREEN", "false");
        showCustomerLogos();
        // Needs the context field, which onCreate assigns before the permission callback can reach
        // here, and the preferences set just above.
        checkVersionChange();

        // Back on the loading dialog dismisses it, cancels the timer so the pending login launch
        // never runs, and closes the splash screen.
        loadingDialog = new Dialog(this) {
            @Override
            public void onBackPressed() {
                super.onBackPressed();
                this.dismiss();
                timer.cancel();
                SplashScreen.this.finish();
            }
        };
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(R.layout.loadingscreen);
        // This bottom gravity is overwritten by the CENTER value written into the same attributes
        // below, so the dialog ends up centred.
        loadingDialog.getWindow().setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams wmlp = loadingDialog.getWindow().getAttributes();
        wmlp.gravity = Gravity.CENTER;
        Display display = getWindowManager().getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The dialog is half the display width and a fifth of its height; a 1080x1920 display
        // gives 540x384 pixels.
        wmlp.width = width / 2;
        wmlp.height = height / 5;
        loadingDialog.getWindow().setAttributes(wmlp);

        loadingDialog.show();
        // Runs on the Timer's background thread one second after showing: it closes the dialog,
        // finishes the splash and opens LoginActivity with CLEAR_TOP, so an existing LoginActivity
        // in the task is reused and the activities above it are removed.
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                final Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                loadingDialog.cancel();
                finish();
                startActivity(intent);
            }
        };
        timer.schedule(task, 1000L);
    }

    /**
     * Called for each detected version change: clears SHOULD_LAUNCH and IS_LATER_SELECTED, deletes
     * UPDATE_BUILD.apk from the app's external Download folder if present, sets
     * IS_UPDATE_AUTOLOGIN to true, then posts a notification and queues a message ending in the
     * new version name, e.g. " 2.4.".
     */
    private void handleAppUpdate(Context context, final String new_version) {
        SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(getApplicationContext());
        preferences.putBoolean("SHOULD_LAUNCH", false);
        Log.i("APP_UPDATE_TAG", "SHOULD_LAUNCH Set to false");
        preferences.putBoolean("IS_LATER_SELECTED", false);
        Log.i("APP_UPDATE_TAG", "IS_LATER_SELECTED Set to false");
        Context appContext = TXSmartApp.getContext();
        String apkFileLocation = appContext.getExternalFilesDir(null).getAbsolutePath() + "/" + Environment.DIRECTORY_DOWNLOADS;
        File apkFile = new File(apkFileLocation, "UPDATE_BUILD.apk");
        if (apkFile.exists()) {
            apkFile.delete();
            Log.i("APP_UPDATE_TAG", "Clean up file " + apkFile.getName());
        }
        preferences.putBoolean("IS_UPDATE_AUTOLOGIN", true);
        Log.i("APP_UPDATE_TAG", "IS_UPDATE_AUTOLOGIN set to true for this call only ");
        String updateDownloadText = context.getString(R.string.update_download);
        String successInstallText = context.getString(R.string.successfully_install);
        showUpdateNotification(context, updateDownloadText, successInstallText);
        String backOfficeMessage = getResources().getString(R.string.back_office_update_message) + " " + new_version + ".";
        sendUpdateMessage(backOfficeMessage);
    }

    /**
     * Static so other code can post the same notification; it uses the fixed id 6660 and the
     * application icon, and posts on the helper's SILENT channel.
     */
    public static void showUpdateNotification(Context context, String title, String message) {
        NotificationData notificationData = new NotificationData();
        notificationData.setTitle(title);
        notificationData.setText(message);
        notificationData.setSmallIcon(R.drawable.application_icon);
        notificationData.setNotificationId(6660);
        DefaultNotificationHelper.getInstance().showNotificationOnChannel(context, notificationData, true, DefaultNotificationHelper.SILENT);
        Log.i("APP_UPDATE_TAG", "Notification Shown with :[" + title + "] and [" + message + "]");
    }

    /**
     * Builds an outbox Record from the text (null or empty becomes an empty buffer), count 2, rank
     * from priority and the current time as ISO sort key. It inserts the record, then queues a
     * sendMessage state message with the new row id and state 1.
     */
    private void sendUpdateMessage(String text) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(getApplicationContext());
        int state = 1;
        ServiceCommand message = ServiceCommand.sendMessage;
        messageType = message;
        Record record = new Record();
        String messageText = "";
        if (null != text && text.length() > 0) {
            messageText = text;
        }
        record.appendBuffer(messageText);
        record.setCount(2);
        record.setRank(priority);
        record.setSortKey(Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
        // get the new outbox ID
        this.outboxMessageId = databaseHelper.insertOutbox(record);
        Log.d("New Message Activity", "Outbox Message ID is: " + outboxMessageId);
        Utility.queueStateMessage(messageType, String.valueOf(outboxMessageId), state, getApplicationContext());

    }

    /**
     * Used by sendUpdateMessage: priority starts at 0 and becomes the record rank, while
     * messageType and outboxMessageId keep the last queued command and outbox row id.
     */
    int priority = 0;
    private ServiceCommand messageType;
    private long outboxMessageId = 0;

    /**
     * The stored version defaults to the current one, so a missing LAST_KNOWN_VERSION counts as no
     * change. An upgrade or a downgrade both call handleAppUpdate with the current version name;
     * equal versions only log.
     */
    private void checkVersionChange() {
        String newVersionName = Utility.getAppVersionName(context);
        String oldVersionName = preferences.getString("LAST_KNOWN_VERSION", Utility.getAppVersionName(context));
        if (Utility.isVersionNewer(newVersionName, oldVersionName)) {
            Log.i("APP_UPDATE_TAG", "Successfully Update from Version old :" + oldVersionName + " to New :" + newVersionName);
            handleAppUpdate(context, newVersionName);
        } else if (Utility.isVersionNewer(oldVersionName, newVersionName)) {
            Log.i("APP_UPDATE_TAG", "Successfully Update from Version old :" + oldVersionName + " to New :" + newVersionName);
            handleAppUpdate(context, newVersionName);
        } else {
            Log.i("APP_UPDATE_TAG", "No Change Version Old :" + oldVersionName + " New :" + newVersionName);
        }
    }

    private void showCustomerLogos() {
        ImageView customerLogo1 = (ImageView) findViewById(R.id.customer_logo_1);
        ImageView customerLogo2 = (ImageView) findViewById(R.id.customer_logo_2);

        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Both logos are squares a third of the screen width, e.g. 360x360 pixels on a
        // 1080-pixel-wide display.
        int DisplayWidth = metrics.widthPixels / 3;

        Log.e("SplashScreen", "checkCustomerLogoAvailableInSDcard: calcutlatedWidth: " + DisplayWidth);
        customerLogo1.getLayoutParams().width = DisplayWidth;
        customerLogo1.getLayoutParams().height = DisplayWidth;
        customerLogo2.getLayoutParams().width = DisplayWidth;
        customerLogo2.getLayoutParams().height = DisplayWidth;

        Context context = TXSmartApp.getContext();
        File targetDir = context.getExternalFilesDir(null);
        // Uri.parse keeps a plain path unchanged, so String.valueOf below turns it back into the
        // same path for the file check.
        Uri logo1Uri = Uri.parse(targetDir.getAbsolutePath() + "/TXSmart/Logos/Splash_Logo1.png");
        Uri logo2Uri = Uri.parse(targetDir.getAbsolutePath() + "/TXSmart/Logos/Splash_Logo2.png");
        // A logo on disk is shown; otherwise the view keeps its layout visibility and
        // LogoDownloader is asked for the file at the computed size.
        if (new File(String.valueOf(logo1Uri)).exists()) {
            customerLogo1.setVisibility(View.VISIBLE);
            customerLogo1.setImageURI(logo1Uri);
        } else {
            Log.d("SplashScreen", " 'Splash_Logo1.png' not available in SD card.");
            LogoDownloader.downloadLogo(this, "Splash_Logo1.png", DisplayWidth, DisplayWidth);
        }

        if (new File(String.valueOf(logo2Uri)).exists()) {
            customerLogo2.setVisibility(View.VISIBLE);
            customerLogo2.setImageURI(logo2Uri);
        } else {
            Log.d("SplashScreen", " 'Splash_Logo2.png' not available in SD card.");
            LogoDownloader.downloadLogo(this, "Splash_Logo2.png", DisplayWidth, DisplayWidth);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        permissionHelper.onActivityResult2(requestCode, resultCode, data, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme(R.style.Theme_Transparent);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // The layout must be set before the permission check, because the granted path reaches
        // showCustomerLogos, which looks up views in it.
        setContentView(R.layout.splashscreen);
        context = SplashScreen.this;
        permissionHelper = new PermissionController();
        // Only a granted result runs showSplashDialog; a denied result just keeps the given dialog
        // so onResume can show it again.
        permissionDialog = permissionHelper.checkDynamicPermissions2(this, new PermissionController.PermissionCallback() {
            @Override
            public void onPermissionGranted() {
                if (permissionDialog != null && permissionDialog.isShowing()) {
                    permissionDialog.dismiss();
                }
                showSplashDialog();
            }

            @Override
            public void onPermissionDenied(Dialog dialog) {
                permissionDialog = dialog;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed here.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                Log.d("SplashScreen", "onDestroy() inside loop--going to dismiss dialog");
                loadingDialog.dismiss();
            } else {
                Log.d("SplashScreen", "onDestroy() outide loop--isFinishing():" + isFinishing() + " dialog:" + loadingDialog);
                Log.d("SplashScreen", "dialog.isShowing():" + loadingDialog.isShowing());
            }
        } else {
            Log.d("SplashScreen", "dialog is null");
        }
        // Cancelling drops a pending login launch so it does not fire after the splash is gone.
        timer.cancel();

        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (permissionDialog != null && permissionDialog.isShowing()) {
            permissionDialog.dismiss();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        permissionHelper.onRequestPermissionsResult2(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume: with all permissions granted the dialog is dismissed, otherwise
        // a hidden one is shown again.
        if (permissionHelper.allPermissionsGranted(this)) {
            if (permissionDialog != null && permissionDialog.isShowing()) {
                permissionDialog.dismiss();
            }
        } else {
            if (permissionDialog != null && !permissionDialog.isShowing()) {
                permissionDialog.show();
            }
        }
    }


}
