/*
 * Runs the runtime-permission flow for an Activity over six permissions: camera, fine location,
 * background location from API 29, external storage write, phone state and phone calls.
 * checkDynamicPermissions2 stores the callback, then reports success at once, shows an explanation
 * dialog, sends the user to MandatoryPermissionActivity, or asks the system with request code 1.
 * The Activity must forward its permission and activity results to onRequestPermissionsResult2 and
 * onActivityResult2, which use the stored callback, so checkDynamicPermissions2 has to run first.
 * A NEVER_ASK boolean in the NewPreferences shared preferences marks a permanent denial and can
 * send later runs to the redirect.
 */
package com.galdavik.controller;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.galdavik.activity.MandatoryPermissionActivity;
import com.galdavik.activity.R;
import com.galdavik.utility.LogUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PermissionController {
    public static String TAG = "PermissionController";
    /**
     * Set by checkDynamicPermissions2 and called from the result handlers, so it is null until
     * that method has run.
     */
    private PermissionCallback callback;

    public interface PermissionCallback {
        void onPermissionGranted();

        /**
         * Receives the explanation dialog that was just shown, so the caller can keep it or
         * dismiss it.
         */
        void onPermissionDenied(Dialog dialog);
    }

    private void notifyPermissionsGranted() {
        callback.onPermissionGranted();
    }

    private void logPermission(Activity activity, String tag, String msg) {
        // Logs through LogUtility only below API 22 or when storage write is granted, and uses
        // logcat otherwise.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1 || ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            LogUtility.logDebug(LogUtility.LogType.GENERAL, msg, tag);
        } else {
            Log.d(tag, msg);
        }
    }

    /**
     * Check External Write permission
     **/
    public static boolean hasStoragePermission(Context context) {
        boolean flag = false;
        // Checks only WRITE_EXTERNAL_STORAGE, and unlike the other checks it accepts any Context.
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            flag = true;
        }
        return flag;
    }


    /**
     * The dialog cannot be cancelled, so the user must pick a button. Grant asks the system again
     * while any rationale can be shown, redirects when NEVER_ASK is stored, and otherwise only
     * dismisses. Cancel finishes the activity.
     */
    private Dialog showAdditionalInfoDialog(final Activity activity) {
        final SharedPreferences settings = activity.getSharedPreferences("NewPreferences",
                Context.MODE_PRIVATE);
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.required_permission_title);
        builder.setCancelable(false);
        builder.setMessage(R.string.required_permission_general_message);
        builder.setPositiveButton(R.string.btn_grant, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                if (shouldShowRationale(activity)) {
                    requestMultiplePermissions(activity);
                } else if (settings.getBoolean("NEVER_ASK", false)) {
                    redirectToMandatoryPermission(activity);
                }
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                activity.finish();
            }
        });
        Dialog dialog = builder.create();
        dialog.show();
        logPermission(activity, TAG, "showAdditionalInfo Dialog shown to user.");
        return dialog;
    }

    private void redirectToMandatoryPermission(Activity activity) {
        // After MandatoryPermissionActivity is started, the current activity is finished and
        // removed from the back stack.
        logPermission(activity, TAG, " Moving MandatoryPermissionActivity, User may clicked never ask.");
        Intent in = new Intent(activity, MandatoryPermissionActivity.class);
        activity.startActivity(in);
        activity.finish();
    }

    private void requestMultiplePermissions(Activity activity) {
        logPermission(activity, TAG, "requestMultiplePermission() called");
        // Only permissions not yet granted are added to the request.
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }
        if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
        }
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }
        // Background location exists only from API 29, so it is skipped below that. From API 30 it
        // is requested on its own, once the other permissions are granted.
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                && (Build.VERSION.SDK_INT < Build.VERSION_CODES.R || listPermissionsNeeded.isEmpty())) {
            listPermissionsNeeded.add(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        // Request code 1 is the only code onRequestPermissionsResult2 handles, and the result
        // reaches the Activity later, not during this call.
        ActivityCompat.requestPermissions(activity, listPermissionsNeeded.toArray(new String[0]), 1);
    }


    public Dialog checkDynamicPermissions2(Activity activity, PermissionCallback permissionCallback) {
        final SharedPreferences settings = activity.getSharedPreferences("NewPreferences",
                Context.MODE_PRIVATE);
        logPermission(activity, TAG, "checkDynamicPermissions() called");
        this.callback = permissionCallback;
        // Below API 23 permissions are granted at install time, so success is reported at once.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) { // API below 23
            notifyPermissionsGranted();
            return null;
        }
        // The order matters because shouldShowRationale is false both before a permission was ever
        // requested and after a permanent denial. NEVER_ASK is checked only after it to tell the
        // two apart, so a first run with nothing stored falls through to the system request.
        if (allPermissionsGranted(activity)) { // All permission granted
            notifyPermissionsGranted();
            return null;

        } else if (shouldShowRationale(activity)) { // Show Additional information Dialog
            return showAdditionalInfoDialog(activity);

        } else if (settings.getBoolean("NEVER_ASK", false)) { // Already ASK permission
            redirectToMandatoryPermission(activity);
            return null;

        } else { //Show system permision Dialog
            requestMultiplePermissions(activity);
        }
        // Only the dialog branch returns a Dialog, and every other path returns null.
        return null;
    }


    public void onActivityResult2(int requestCode, int resultCode, Intent data, Activity activity) {
        logPermission(activity, TAG, "onActivityResult(): called");
        // Only request code 2 is handled. A denial here shows a toast and does not call the
        // callback.
        if (requestCode == 2) {
            if (allPermissionsGranted(activity)) { // Send click Permission granted
                Toast.makeText(activity, R.string.all_permission_granted_message, Toast.LENGTH_LONG).show();
                logPermission(activity, TAG, "onActivityResult(): Permission granted");
                notifyPermissionsGranted();
                return;
            }
            Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG).show();
            logPermission(activity, TAG, "onActivityResult(): Permission Denied");
            return;
        }
    }


    public void onRequestPermissionsResult2(int requestCode, String permissions[], int[] grantResults, Activity activity) {

        switch (requestCode) {
            case 1: {
                // An interrupted request yields empty arrays, and then nothing is done.
                if (grantResults.length > 0) {
                    boolean flag = true;
                    String mMessage;
                    // The loop stops at the first denial, so flag is true only if every entry was
                    // granted. For example, granted, denied, granted ends with flag false after
                    // the second entry.
                    for (int i = 0; i < grantResults.length; i++) {
                        flag = grantResults[i] == PackageManager.PERMISSION_GRANTED;
                        mMessage = "onRequestPermissionsResult(): " +
                                permissions[i] + ":" + flag;
                        logPermission(activity, TAG, mMessage);
                        if (!flag) {
                            break;
                        }
                    }
                    // From API 30 background location is asked for on its own, once the
                    // permissions of this request are granted.
                    if (flag && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                            && !Arrays.asList(permissions).contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                            && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        requestMultiplePermissions(activity);
                        return;
                    }
                    // All six are checked again because this request may have covered only the
                    // ones that were missing.
                    if (flag && allPermissionsGranted(activity)) {
                        Toast.makeText(activity, R.string.permission_granted, Toast.LENGTH_LONG).show();
                        logPermission(activity, TAG, "onRequestPermissionsResult(): Permission granted");
                        notifyPermissionsGranted();
                        return;
                    } else {
                        // A denial with no rationale left means "don't ask again", so NEVER_ASK
                        // is stored. Nothing here ever clears it again.
                        if (!shouldShowRationale(activity)) {
                            // commit writes synchronously, so NEVER_ASK is already stored when the
                            // dialog's Grant button reads it.
                            SharedPreferences settings = activity.getSharedPreferences("NewPreferences",
                                    Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putBoolean("NEVER_ASK", true);
                            editor.commit();
                        }
                        Toast.makeText(activity, R.string.permission_denied, Toast.LENGTH_LONG).show();
                        logPermission(activity, TAG, "onRequestPermissionsResult(): Permission Denied");
                        // The explanation dialog is shown again and handed to the callback.
                        callback.onPermissionDenied(showAdditionalInfoDialog(activity));
                    }
                }
                return;
            }
        }

    }


    /**
     * True if any of the six permissions would show a rationale. Background location is checked
     * only from API 29 and counts as false below that.
     */
    public boolean shouldShowRationale(Activity activity) {
        boolean camera = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA);
        boolean location = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean backGroundLocation = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            backGroundLocation = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        boolean storage = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        boolean phoneState = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE);
        boolean phoneCall = ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CALL_PHONE);
        return (camera || location || storage || backGroundLocation || phoneState || phoneCall);
    }

    /**
     * Background location is required only from API 29 and counts as granted below that. All six
     * must be granted for true.
     */
    public boolean allPermissionsGranted(Activity activity) {
        boolean isCameraGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED);
        boolean isLocationGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED);
        boolean isBackGroundLocationGranted = true;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            isBackGroundLocationGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_BACKGROUND_LOCATION)
                    == PackageManager.PERMISSION_GRANTED);
        }
        boolean isWriteGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
        boolean isPhoneGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED);
        boolean isPhoneCallGranted = (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE)
                == PackageManager.PERMISSION_GRANTED);
        return (isCameraGranted && isLocationGranted && isWriteGranted && isPhoneCallGranted && isBackGroundLocationGranted && isPhoneGranted);
    }
}
