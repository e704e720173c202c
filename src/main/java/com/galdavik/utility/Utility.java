/*
 * Static helpers used across the app. The dialog helpers build the capture and details popups, and
 * each tap turns into an intent for a capture, pallet, problem or extra-info screen.
 * queueStateMessage and its two variants store service commands as JobRecord rows, stamped with
 * time and, when allowed, GPS coordinates; completePlaceCheckOff chains several of these queues in
 * a fixed order when a place is finished. Other helpers read and write string flags in
 * SharedPrefsWrapper, log in while holding the session-id lock, validate typed answers against
 * masks, parse server message formats and dates, and report storage, network and traffic figures.
 * The only state the class keeps itself is the lazily created popupController, which every
 * document-scanner path checks before starting a screen.
 */
package com.galdavik.utility;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Message;
import android.os.Parcelable;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.galdavik.activity.AppShutDownPopup;
import com.galdavik.activity.BaseActivity;
import com.galdavik.activity.ExtraInfoActivity;
import com.galdavik.activity.PalletsActivity;
import com.galdavik.activity.PlaceAndJobPictureActivity;
import com.galdavik.activity.ProblemsActivity;
import com.galdavik.activity.ProductImagesActivity;
import com.galdavik.activity.R;
import com.galdavik.activity.SessionClosedPopUp;
import com.galdavik.activity.SignatureCaptureActivity;
import com.galdavik.activity.TXSmartApp;
import com.galdavik.caller.LoginCaller;
import com.galdavik.capture.BaseActivityHandler;
import com.galdavik.capture2.ScanAction;
import com.galdavik.capture2.ScanType;
import com.galdavik.capture2.ScanUtil;
import com.galdavik.camscanner.CamScannerController;
import com.galdavik.config.InjectionPropertyReader;
import com.galdavik.config2.DialogUtils;
import com.galdavik.constants.IntentKeys;
import com.galdavik.controller.AlarmController;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.AttachmentType;
import com.galdavik.enums.ProgressScope;
import com.galdavik.enums.ReportSection;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SendItemType;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.enums.SessionEvent;
import com.galdavik.enums.TaskStatus;
import com.galdavik.exception.DetailException;
import com.galdavik.exception.MessageException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Credential;
import com.galdavik.model.Dialog2;
import com.galdavik.model.Endpoint;
import com.galdavik.model.Job;
import com.galdavik.model.JobRecord;
import com.galdavik.model.KeyValue;
import com.galdavik.model.LogRequest;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Photo;
import com.galdavik.model.Place;
import com.galdavik.model.Product2;
import com.galdavik.model.Remark;
import com.galdavik.model.Retake;
import com.galdavik.model.Statistics;
import com.galdavik.model.VehicleConfig;
import com.galdavik.notification.ChannelInfo;
import com.galdavik.notification.DefaultNotificationHelper;
import com.galdavik.notification.NotificationData;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.GPSController;
import com.galdavik.service.TXSmartForegroundService;
import com.galdavik.sync.SyncController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class has all methods which are commonly used through out TX Smart.
 */
public class Utility {

    /**
     * Log tag used by the LogUtility calls and by clearTrailerValue; most methods here log under
     * the literal "Utility" instead.
     */
    private static final String TAG = "k";
    /**
     * Created on first use by getPopupController and then kept for the life of the process. Every
     * document-scanner path calls checkInstallation on it before starting a capture screen.
     */
    private static CamScannerController popupController;

    /**
     * This method is used to get available external storage.
     *
     * @return available storage value as Double.
     */
    public static double getAvailableStoragePercent() {
        // Returns the free share of the app's external files volume as a percentage from 0 to 100,
        // not a ratio. It counts only the blocks available to apps, leaving out reserved blocks.
        StatFs stat = new StatFs(TXSmartApp.getContext().getExternalFilesDir(null).getAbsolutePath());
        // Multiplies available blocks by block size to get free bytes. Casting each factor to
        // double before multiplying keeps the int product from overflowing on large volumes.
        double sdAvailSize = (double) stat.getAvailableBlocks() * (double) stat.getBlockSize();
        double sdTotalSize = (double) stat.getBlockCount() * (double) stat.getBlockSize();
        // Fallback of 50 is returned when the formatted text has no percent sign or cannot be
        // parsed back into a number.
        Double availableStorage = 50.0;
        double freeRatio = sdAvailSize / sdTotalSize;
        // The percent pattern multiplies by 100 and keeps up to two decimals, so a ratio of 0.4567
        // formats as "45.67%". The number is then read back from that text rather than computed
        // directly.
        DecimalFormat df = new DecimalFormat("#.##%");
        try {
            if (df.format(freeRatio).contains("%")) {
                String percentString = df.format(freeRatio).replace("%", "");
                // Locales with a comma decimal separator produce "45,67". Double.parseDouble only
                // accepts a dot, so the comma is swapped first. Grouping separators cannot appear,
                // because the value never exceeds 100.
                if (percentString.contains(",")) {
                    availableStorage = Double.parseDouble(percentString.replace(",", "."));
                } else {
                    availableStorage = Double.parseDouble(percentString);
                }
            }
            Log.e("Utility", "Class: Utility  availableStorage: " + availableStorage);
        } catch (NumberFormatException e) {
            Log.e("Utility", "Class: Utility : Exception: " + e);
        }
        return availableStorage;
    }

    /**
     * method that builds the product options popup.
     *
     * @return the constructed dialog.
     */
    public static Dialog showProductOptionsDialog(final Activity activity, final Dialog2 item, final Product2 product) {

        // Builds a list with two actions for one product (picture and document scanner), shows it,
        // and returns it so the caller can keep a handle for dismissing it.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.placebuttonpopup, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.placeItems);
        // Clears any rows the layout ships with, so only the two options added below appear in the
        // list.
        layout.removeAllViews();

        // The returned wrapper is discarded here. The call only makes sure the preferences
        // singleton exists for the given activity.
        SharedPrefsWrapper.getInstance(activity);

        TextView headerTextView = (TextView) dialogView.findViewById(R.id.textView1);
        headerTextView.setText(R.string.select_action);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Picture option:
        final View itemView = View.inflate(activity, R.layout.place_button_popup_item, null);
        TextView textView = (TextView) itemView.findViewById(R.id.placePopupTextView);
        textView.setText(R.string.Take_a_picture);
        ImageView image = (ImageView) itemView.findViewById(R.id.placePopupImage);
        image.setVisibility(View.GONE);

        // The drawable id goes into the default view tag, and the capture tag string goes under
        // the text view's id. The same "tag_picture" string is also passed to the next screen as
        // the capture tag extra.
        itemView.setTag(R.drawable.picture_small);
        itemView.setTag(R.id.placePopupTextView, "tag_picture");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Capture needs mounted external storage. Without it a toast explains the problem,
                // and the dialog still closes.
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

                    // A product with a null or empty tag list starts no screen, but the dialog is
                    // still dismissed below.
                    if (product.getTags() != null && !product.getTags().isEmpty()) {
                        //Start the appropriate activity.
                        Intent intent = new Intent(activity, ProductImagesActivity.class);
                        List<Product2> listOfBeans = new ArrayList<Product2>();
                        listOfBeans.add(product);
                        // The single product is wrapped in a list because the receiving screen
                        // reads a parcelable list under the PRODUCTBEANLIST key.
                        intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<? extends Parcelable>) listOfBeans);
                        intent.putExtra("TripID", item.getTripId());
                        intent.putExtra("PlaceID", item.getPlaceId());
                        intent.putExtra("PlaceName", item.getPlaceName());
                        intent.putExtra("entityParentID", item.getParentId());
                        // jobsId is only added when the item's place id and parent id differ,
                        // compared ignoring case. A product whose parent is the place itself
                        // therefore carries no jobsId extra.
                        if (!item.getPlaceId().equalsIgnoreCase(item.getParentId())) {
                            intent.putExtra("jobsId", item.getParentId());
                        }
                        intent.putExtra("product_id", product.getProductId());
                        intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
                        intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_picture");
                        intent.putExtra("module_block_key", item.getModuleBlockKey());
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.sd_card_no_mounted),
                            Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        layout.addView(itemView);

        // Document Scanner option:

        final View itemDocScannerView = View.inflate(activity, R.layout.place_button_popup_item, null);
        TextView docScannerTextView = (TextView) itemDocScannerView.findViewById(R.id.placePopupTextView);
        docScannerTextView.setText(R.string.doc_scanner);
        ImageView docScannerImage = (ImageView) itemDocScannerView.findViewById(R.id.placePopupImage);
        docScannerImage.setVisibility(View.GONE);

        itemDocScannerView.setTag(R.drawable.cam_scanner_small);
        itemDocScannerView.setTag(R.id.placePopupTextView, "tag_scanner");
        itemDocScannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // checkInstallation returns null when the scanner can be used. A non-null Endpoint
                // carries the explanation shown in the toast, and this early return leaves the
                // dialog open.
                Endpoint message = getPopupController().checkInstallation(activity);
                if (message != null) {
                    showToast(activity, message.getErrorExplanation(), Toast.LENGTH_LONG);
                    return;
                }

                String state = Environment.getExternalStorageState();

                if (Environment.getExternalStorageState().equals(
                        Environment.MEDIA_MOUNTED)) {
                    Endpoint secondMessage = getPopupController().checkInstallation(activity);
                    if (secondMessage != null) {
                        showToast(activity, secondMessage.getErrorExplanation(), Toast.LENGTH_LONG);
                        return;
                    }
                    if (product.getTags() != null && !product.getTags().isEmpty()) {
                        //Start the appropriate activity.
                        Intent intent = new Intent(activity, ProductImagesActivity.class);
                        List<Product2> listOfBeans = new ArrayList<Product2>();
                        listOfBeans.add(product);
                        intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<? extends Parcelable>) listOfBeans);
                        intent.putExtra("TripID", item.getTripId());
                        intent.putExtra("PlaceID", item.getPlaceId());
                        intent.putExtra("PlaceName", item.getPlaceName());
                        intent.putExtra("entityParentID", item.getParentId());
                        if (!item.getPlaceId().equalsIgnoreCase(item.getParentId())) {
                            intent.putExtra("jobsId", item.getParentId());
                        }
                        intent.putExtra("product_id", product.getProductId());
                        intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
                        intent.putExtra("module_block_key", item.getModuleBlockKey());
                        // Uses the same extras as the picture option, except that the capture tag
                        // "tag_scanner" tells the receiving screen to use the document scanner.
                        intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_scanner");
                        activity.startActivity(intent);
                    }
                } else {
                    Toast.makeText(
                            activity,
                            activity.getString(R.string.sd_card_no_mounted),
                            Toast.LENGTH_LONG).show();
                }
                dialog.dismiss();
            }
        });

        layout.addView(itemDocScannerView);
        dialog.show();
        return dialog;
    }

    /**
     * This method is used to create place level Option Menu Dialog
     * which will expose options to open place level Pictures and doc scanner
     *
     * @param activity
     * @param item
     * @return the constructed dialog.
     */
    public static Dialog showPlaceOptionsDialog(Dialog2 item, BaseActivity activity) {

        // Same two-option layout as the product dialog, but each tap routes by the item's entity
        // type. JOB items go to openPlaceOrJobCapture; any other type goes to openPlaceCapture.
        // That choice decides which ids fill TripID, PlaceID and jobsId.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        final View dialogView = activity.getLayoutInflater().inflate(R.layout.placebuttonpopup, null);
        dialog.setContentView(dialogView);
        dialog.setCanceledOnTouchOutside(true);
        final LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.placeItems);
        layout.removeAllViews();

        SharedPrefsWrapper.getInstance(activity);

        TextView headerTextView = (TextView) dialogView.findViewById(R.id.textView1);
        headerTextView.setText(R.string.select_action);
        Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
        btnCancel.setVisibility(View.VISIBLE);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        // Picture option:
        final View itemView = View.inflate(activity, R.layout.place_button_popup_item, null);
        TextView textView = (TextView) itemView.findViewById(R.id.placePopupTextView);
        textView.setText(R.string.Take_a_picture);
        ImageView image = (ImageView) itemView.findViewById(R.id.placePopupImage);
        image.setVisibility(View.GONE);

        itemView.setTag(R.drawable.picture_small);
        itemView.setTag(R.id.placePopupTextView, "tag_picture");
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The entity type string is compared ignoring case against the enum's toString, so
                // stored values in any letter case still route correctly.
                if (item.getEntityType().equalsIgnoreCase(SendItemType.JOB.toString())) {
                    openPlaceOrJobCapture(activity, item, "tag_picture");
                } else {
                    openPlaceCapture(activity, item, "tag_picture");
                }
                dialog.dismiss();
            }
        });

        layout.addView(itemView);

        // Document Scanner option:

        final View itemDocScannerView = View.inflate(activity, R.layout.place_button_popup_item, null);
        TextView docScannerTextView = (TextView) itemDocScannerView.findViewById(R.id.placePopupTextView);
        docScannerTextView.setText(R.string.doc_scanner);
        ImageView docScannerImage = (ImageView) itemDocScannerView.findViewById(R.id.placePopupImage);
        docScannerImage.setVisibility(View.GONE);

        itemDocScannerView.setTag(R.drawable.cam_scanner_small);
        itemDocScannerView.setTag(R.id.placePopupTextView, "tag_scanner");
        itemDocScannerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getEntityType().equalsIgnoreCase(SendItemType.JOB.toString())) {
                    openPlaceOrJobCapture(activity, item, "tag_scanner");
                } else {
                    openPlaceCapture(activity, item, "tag_scanner");
                }
                dialog.dismiss();
            }
        });

        layout.addView(itemDocScannerView);
        dialog.show();
        return dialog;

    }

    /**
     * This method is used to build the Login request for the Galdavik server.
     *
     * @param systemnr     SystemNr of the CWS.
     * @param vehicleId    VehicleId of this PDA.
     * @param PDAId        PdaId of this PDA.
     * @param drivercode   Drivercode for the login.
     * @param isOffline    boolean value indicating the offline status of the app.
     * @param isForceLogin boolean value indicating as weather failsafe login or not
     * @return the configured login caller.
     */
    private static LoginCaller buildLoginRequest(String systemnr, String vehicleId, String PDAId, String drivercode, String language, Boolean isOffline, Boolean isForceLogin) {
        // Copies the arguments into a new LoginCaller. isForceLogin is unboxed by booleanValue, so
        // a null Boolean throws NullPointerException here before any request is made.
        LoginCaller caller = new LoginCaller();
        caller.setSystemNr(systemnr);
        caller.setVehicleId(vehicleId);
        caller.setPdaId(PDAId);
        caller.setDriverId(drivercode);
        caller.setLanguage(language);
        caller.setOffline(isOffline);
        caller.setForcedLogin(isForceLogin.booleanValue());
        return caller;
    }

    public static Remark loginSync(Context context, String systemnr, String vehicleId, String PDAId, String drivercode, String language, Boolean isOffline, Boolean isForceLogin) throws ServiceException {
        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
        sharedPrefs.lockSessionId();
        // Takes the session-id lock, then runs the LoginCaller's login and returns its Remark. The
        // finally block releases the lock whether login returns or throws, and a ServiceException
        // is rethrown so the caller still sees it.
        try {
            return buildLoginRequest(systemnr, vehicleId, PDAId, drivercode, language, isOffline, isForceLogin).login();
        } catch (ServiceException e) {
            sharedPrefs.unlockSessionId();
            throw e;
        } finally {
            sharedPrefs.unlockSessionId();
        }
    }

    /**
     * Function: getDriverDetailsUsedInSendingLogDataUsage() return string combining
     * the stored driver details.
     *
     * @return string containing the driver details.
     */
    private static String getDriverDetailsForLog(int noOfCharacters) {
        Log.d("Utility ", "function getDriverDetailsUsedInSendingLogDataUsage() started.");
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(TXSmartApp.getContext());
        // Starts empty, so the result is never null; a null or empty list of VehicleConfig yields
        // "".
        String toBeStored = "";
        // noOfCharacters is passed straight to the database helper; getSettingsForDataUsage calls
        // this with 10. Each VehicleConfig's toString is joined with commas into one string.
        List<VehicleConfig> vehicleConfigs = mDbHelper.getDriverSettings(noOfCharacters);
        if (vehicleConfigs != null && vehicleConfigs.size() > 0) {
            List<String> vehicleConfigStrings = new ArrayList<String>();
            for (VehicleConfig vConfig : vehicleConfigs) {
                vehicleConfigStrings.add(vConfig.toString());
            }
            toBeStored = TextUtils.join(",", vehicleConfigStrings);
        }
        Log.d("Utility ", "Stored string: " + toBeStored);
        Log.d("Utility ", "function getDriverDetailsUsedInSendingLogDataUsage() end.");
        return toBeStored;
    }


    /**
     * This method is used to mark place as finished by updating status in the database.
     *
     * @return Place the place object.
     */
    public static Place markPlaceFinished(Context context, String TripId, Place place) {
        // Mutates and returns the same Place. The finish time is stored as the departure time.
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        //add DateFinished to the place bean object
        place.setDepartureTime(new Date());
        //Set the status of the place to finished.
        mDbHelper.setPlaceStatus(place, TaskStatus.FINISHED.toString());
        return place;
    }

    /**
     * Returns the text after the marker, up to the first newline, carriage return, space or ']'.
     * It skips a fixed four characters from the marker's start, which fits four-character markers
     * such as "TEL:". Example: "call TEL:0123 now" gives substring "0123 now", then split gives
     * "0123". Callers check contains first, since indexOf returns -1 for a missing marker.
     */
    public static String extractValue(String barcodeRaw, String startString) {

        int startIndex = barcodeRaw.indexOf(startString);
        String value = barcodeRaw.substring(startIndex + 4, barcodeRaw.length());
        if (value != null && !value.equals("")) {
            /** Breakdown of RegEx:
             *  \\n = newline,
             *  \\r = carriage return,
             *  \\ = space,
             *  | = OR (logical),
             *  \\] = ']' (squareClosingBracket),
             */

            value = value.trim().split("\n|\\\r|\\ |\\]")[0].trim().replace("\n", "").replace("\r", "");
        }
        return value;

    }

    /**
     * This method is used to format date to the string.
     *
     * @param date
     * @return
     */
    public static String formatIsoDateTime(Date date) {
        //Create a DateFormat object
        SimpleDateFormat formatterDateOnly = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat formatterTimeOnly = new SimpleDateFormat("HH:mm:ss");
        // Formats date and time separately, in the device's default time zone and locale, and
        // joins them with 'T'. The result follows the yyyy-MM-dd pattern, then 'T', then HH:mm:ss,
        // with no zone suffix or milliseconds. saveActivityStartTime, clearTrailerValue and the
        // data-usage builders use this format.
        String dateFormatString = formatterDateOnly.format(date) + "T" + formatterTimeOnly.format(date);
        return dateFormatString;
    }

    /**
     * This method read the list files from the directory and returns the StringBuilder containing the
     * file contents in string. Reading stops at the first file that fails.
     *
     * @param fileList
     * @return
     */
    public static StringBuilder readFilesToString(File[] fileList) {

        // One builder collects every file in array order. Each line is appended with a trailing
        // "\n", so CR-LF endings come out as plain LF, because readLine strips both characters.
        StringBuilder jsonString = new StringBuilder();

        InputStream FINForFile = null;
        BufferedReader br = null;
        // fileList itself must not be null, since the for-each loop dereferences it. Entries that
        // do not exist are logged and skipped without stopping the loop.
        for (File file : fileList) {
            Log.d("Utility", "reading file from path: " + file + " file size: " + file.length());
            if (file != null && file.exists()) {
                try {
                    FINForFile = new FileInputStream(file.toString());
                    br = new BufferedReader(new InputStreamReader(FINForFile));
                    String strLine;
                    // The length test runs after each readLine. Once the builder reaches the cap,
                    // the line just read is dropped and nothing more is appended, from this file
                    // or from any later one.
                    while ((strLine = br.readLine()) != null
                            && (jsonString.length() < 2147483547)) {
                        jsonString.append(strLine).append("\n");
                    }
                    Log.d("Utility ", "In getStringBuilderFromFile(), String: " + jsonString.toString() + " with length : " + jsonString.toString().length());
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getStringBuilderFromFile(File[] fileList, int startIndex , int lastIndex) ",
                            e.getMessage());
                    // Any read failure, including OutOfMemoryError, returns the text gathered so
                    // far. The finally block below still closes the reader and stream before the
                    // return completes.
                    return jsonString;
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getStringBuilderFromFile(File[] fileList, int startIndex , int lastIndex) ",
                            e.getMessage());
                    return jsonString;
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getStringBuilderFromFile(File[] fileList, int startIndex , int lastIndex) ",
                            e.getMessage());
                    return jsonString;
                } finally {
                    //to release all resources used in reading the files.
                    if (br != null) {
                        try {
                            br.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getStringBuilderFromFile(File[] fileList, int startIndex , int lastIndex) ",
                                    e.getMessage());
                        }
                    }
                    if (FINForFile != null) {
                        try {
                            FINForFile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Log.d("Utility", " File does not exist or NULL.");
            }
        }

        return jsonString;
    }

    /**
     * This method is used to return the utc Date corresponding to the passed date in local timezone.
     *
     * @param orignalDate
     * @return
     */
    public static Date toUtcDate(Date orignalDate, Context context) {
        // The date is shifted only when the UseUTCInWs preference is "true", ignoring case.
        // Otherwise the same Date object is returned unchanged.
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        String shouldUTCBeUsed = prefs.getString("UseUTCInWs", "false");
        Date utcDate = null;
        if (shouldUTCBeUsed != null && shouldUTCBeUsed.equalsIgnoreCase("true")) {
            // Formats the instant as UTC wall-clock text, then parses that text back as local
            // time, which moves the instant by the local offset. At UTC+2, a local 14:00:30
            // (12:00:30 UTC) becomes a Date whose local reading is 12:00:30. Milliseconds are
            // dropped by the pattern.
            SimpleDateFormat orignalFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
            orignalFormat.setTimeZone(TimeZone.getTimeZone("Etc/Utc"));
            String dateString = orignalFormat.format(orignalDate);
            try {
                utcDate = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss").parse(dateString);

            } catch (ParseException e) {
                e.printStackTrace();
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getUTCDate(Date orignalDate, Context context) ",
                        e.getMessage());
                // A parse failure returns null, so callers that format or store the result must
                // cope with a null date.
                utcDate = null;
            }
        } else {
            utcDate = orignalDate;
        }
        return utcDate;
    }

    /**
     * This method is used to return List of Products for the place Id irrespective of the list to be
     * displayed in place landing screen or product screen.
     *
     * @param context
     * @param placeId
     * @return
     */
    public static List<Product2> getProductsForPlace(Context context, String placeId) {
        // The place must exist, because the result of getPlace2 is dereferenced without a check on
        // the next line.
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        Place place = mDbHelper.getPlace2(placeId);
        List<Job> jobs = place.getSignatures();
        List<Product2> products = new ArrayList<Product2>();
        // Job products take priority. Place-level products are used only when the place has no
        // jobs at all; if jobs exist but all have empty item lists, the result is empty.
        if (jobs != null && !jobs.isEmpty()) {
            for (Job jobInfo : jobs) {
                if (jobInfo.getItems() != null && !jobInfo.getItems().isEmpty()) {
                    for (Product2 product : jobInfo.getItems()) {
                        products.add(product);
                    }
                }
            }
        }
        //If no job is planned for the place then list of products should be retrieved from product list object.
        else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            for (Product2 product : place.getPlaceProducts()) {
                products.add(product);
            }
        }
        // Never null. It is an empty list when neither source holds products, and the Product2
        // objects are the same instances held by the loaded place.
        return products;
    }

    /**
     * This method builds the list of Photo Object for passed Place; it looks into the tags,
     * valid comments and coordinates if present.
     *
     * @param place   Place object
     * @param context Application context
     * @return List<Photo> list of photo objects.
     */
    public static List<Photo> buildPlaceMediaList(Place place, Context context) {
        Log.i("Utility", "makePlaceObjectWithImages()--start");
        // Stays null when place is null, so callers must check. sendFiles does, treating null like
        // an empty list.
        List<Photo> imageListPlace = null;
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);

        if (place != null) {
            //The place's trip is the parent ID of place level pictures.
            String originalPlaceID = mDbHelper.getTripIdForPlace(place.getPlaceId());
            imageListPlace = new ArrayList<Photo>();
            {
                // Products nested in jobs are collected only when the place has jobs. Place-level
                // products are read in the else branch below, which mirrors the choice in
                // getProductsForPlace.
                if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                    //Iterating through the list of jobs to get the jobs which are part of this place.
                    for (Job job : place.getSignatures()) {
                        //Add the job to the Arraylist if present
                        if (job.getItems() != null && !job.getItems().isEmpty()) {
                            for (Product2 product : job.getItems()) {
                                //Add the picture to the list.
                                if (product.getTags() != null && !product.getTags().isEmpty()) {
                                    // index counts tags within one product. It selects the
                                    // matching comment and coordinates and is appended to the
                                    // product id to make each file name distinct: product "P7"
                                    // with two tags yields "P70" and "P71".
                                    int index = 0;
                                    for (String tag : product.getTags()) {
                                        Photo pictureListObject = new Photo();
                                        pictureListObject.setRemotePath(product.getProductId());
                                        pictureListObject.setChecksum(place.getPlaceId());
                                        pictureListObject.setCaption(tag);
                                        pictureListObject.setFileName(product.getProductId() + index); // Set CAN number unique to product so its not replaced from next
                                        pictureListObject.setMediaType(AttachmentType.PICTURE);
                                        //This represents the object is of Product type.
                                        pictureListObject.setUploadState(ProgressScope.PRODUCT);
                                        //check for valid comment for this picture object and set this to the object.
                                        pictureListObject.setLocalPath(product.getPictureComments().size() >= index ? product.getPictureComments().get(index) : null);
                                        //Check for the coordinates for this picture object and set this to the object.
                                        Double latitude = 0.0;
                                        Double longitude = 0.0;
                                        // Each coordinate defaults to 0.0 and is replaced only
                                        // when the list entry at this index is non-null.
                                        // get(index) runs without a bounds check, so each
                                        // coordinate list must have an entry for every tag.
                                        if (product.getPictureLatitudes().get(index) != null) {
                                            latitude = product.getPictureLatitudes().get(index);
                                        }
                                        if (product.getPictureLongitudes().get(index) != null) {
                                            longitude = product.getPictureLongitudes().get(index);
                                        }
                                        pictureListObject.setLatitude(product.getPictureLatitudes().size() >= index ? latitude.doubleValue() : 0.0);
                                        pictureListObject.setLongitude(product.getPictureLongitudes().size() >= index ? longitude.doubleValue() : 0.0);
                                        imageListPlace.add(pictureListObject);
                                        index++;
                                    }
                                }
                            }
                        }
                        //Add the signature of this job to the list if it was captured.
                        if (job.getCode() != null && !job.getCode().equals("")) {
                            // A job signature is added only when its code is non-null and
                            // non-empty. The job's title goes into the local path field, and the
                            // job id alone is the file name, so there is at most one signature
                            // entry per job.
                            Photo signatureListObject = new Photo();
                            signatureListObject.setRemotePath(job.getJobId());
                            signatureListObject.setChecksum(place.getPlaceId());
                            signatureListObject.setCaption(job.getCode());
                            signatureListObject.setLocalPath(job.getTitle());
                            signatureListObject.setFileName(job.getJobId());
                            signatureListObject.setMediaType(AttachmentType.DIGITAL_SIGNATURE);
                            //This represents the object is of Job type.
                            signatureListObject.setUploadState(ProgressScope.JOB);
                            signatureListObject.setLongitude(job.getLongitude());
                            signatureListObject.setLatitude(job.getLatitude());
                            imageListPlace.add(signatureListObject);
                        }
                        //Add the pictures of this job to the list.
                        if (job.getComments() != null && job.getComments().size() >= 0) {
                            // Only a null picture list is skipped. Each entry becomes a PICTURE
                            // item scoped to JOB, named by job id plus index, using the same
                            // per-index comment and coordinate lookup as products.
                            int index = 0;
                            for (String tag : job.getComments()) {
                                Photo pictureListObject = new Photo();
                                pictureListObject.setRemotePath(job.getJobId());
                                pictureListObject.setChecksum(place.getPlaceId());
                                pictureListObject.setCaption(tag);
                                pictureListObject.setFileName(job.getJobId() + index); // Set CAN number unique to job so its not replaced from next
                                pictureListObject.setMediaType(AttachmentType.PICTURE);
                                //This represents the object is of Job type.
                                pictureListObject.setUploadState(ProgressScope.JOB);
                                //check for valid comment for this picture object and set this to the object.
                                pictureListObject.setLocalPath(job.getPictureComments().size() >= index ? job.getPictureComments().get(index) : null);
                                //Check for the coordinates for this picture object and set this to the object.
                                Double latitude = 0.0;
                                Double longitude = 0.0;
                                if (job.getPictureLatitudes().get(index) != null) {
                                    latitude = job.getPictureLatitudes().get(index);
                                }
                                if (job.getPictureLongitudes().get(index) != null) {
                                    longitude = job.getPictureLongitudes().get(index);
                                }
                                pictureListObject.setLatitude(job.getPictureLatitudes().size() >= index ? latitude.doubleValue() : 0.0);
                                pictureListObject.setLongitude(job.getPictureLongitudes().size() >= index ? longitude.doubleValue() : 0.0);
                                imageListPlace.add(pictureListObject);
                                index++;
                            }
                        }
                    }
                } else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
                    for (Product2 product : place.getPlaceProducts()) {
                        if (product.getTags() != null && !product.getTags().isEmpty()) {
                            int index = 0;
                            for (String tag : product.getTags()) {
                                Photo pictureListObject = new Photo();
                                pictureListObject.setRemotePath(product.getProductId());
                                pictureListObject.setChecksum(place.getPlaceId());
                                pictureListObject.setCaption(tag);
                                pictureListObject.setFileName(product.getProductId() + index); // Set CAN number unique to product so its not replaced from next
                                pictureListObject.setMediaType(AttachmentType.PICTURE);
                                //This represents the object is of Product type.
                                pictureListObject.setUploadState(ProgressScope.PRODUCT);

                                // A missing comment entry at this index throws
                                // IndexOutOfBoundsException and ends the whole list build.
                                pictureListObject.setLocalPath(product.getPictureComments().get(index));

                                Double latitude = 0.0;
                                Double longitude = 0.0;
                                if (product.getPictureLatitudes().get(index) != null) {
                                    latitude = product.getPictureLatitudes().get(index);
                                }
                                if (product.getPictureLongitudes().get(index) != null) {
                                    longitude = product.getPictureLongitudes().get(index);
                                }
                                pictureListObject.setLatitude(product.getPictureLatitudes().size() >= index ? latitude.doubleValue() : 0.0);
                                pictureListObject.setLongitude(product.getPictureLongitudes().size() >= index ? longitude.doubleValue() : 0.0);
                                imageListPlace.add(pictureListObject);
                                index++;
                            }
                        }
                    }
                }

                // A non-empty order number adds one DIGITAL_SIGNATURE entry scoped to PLACE, whose
                // file name is the bare place id. The place's volume and weight are stored in the
                // longitude and latitude fields.
                if (place.getOrderNumber() != null && !place.getOrderNumber().equals("")) {
                    Photo postListObject = new Photo();
                    postListObject.setRemotePath(place.getPlaceId());
                    postListObject.setChecksum(originalPlaceID);
                    postListObject.setCaption(place.getOrderNumber());
                    postListObject.setFileName(place.getPlaceId()); // Set CAN number unique to place so its not replaced from next
                    postListObject.setLocalPath(place.getPlaceComment());
                    postListObject.setMediaType(AttachmentType.DIGITAL_SIGNATURE);
                    //This represents the object is of Place type.
                    postListObject.setUploadState(ProgressScope.PLACE);
                    postListObject.setLongitude(place.getVolume());
                    postListObject.setLatitude(place.getWeight());
                    imageListPlace.add(postListObject);
                }

                // Each note becomes a place-level PICTURE entry named by place id plus index. Its
                // checksum is the trip id, like the order-number entry above.
                if (place.getNotes() != null && place.getNotes().size() >= 0) {
                    int index = 0;
                    for (String tag : place.getNotes()) {
                        Photo pictureBean = new Photo();
                        pictureBean.setRemotePath(place.getPlaceId());
                        pictureBean.setChecksum(originalPlaceID);
                        pictureBean.setCaption(tag);
                        pictureBean.setFileName(place.getPlaceId() + index); // Set CAN number unique to place so its not replaced from next
                        pictureBean.setMediaType(AttachmentType.PICTURE);
                        //This represents the object is of Place type.
                        pictureBean.setUploadState(ProgressScope.PLACE);
                        //check for valid comment for this picture object and set this to the object.
                        pictureBean.setLocalPath(place.getPictureComments().size() >= index ? place.getPictureComments().get(index) : null);
                        //Check for the coordinates for this picture object and set this to the object.
                        Double latitude = 0.0;
                        Double longitude = 0.0;
                        if (place.getPictureLatitudes().get(index) != null) {
                            latitude = place.getPictureLatitudes().get(index);
                        }
                        if (place.getPictureLongitudes().get(index) != null) {
                            longitude = place.getPictureLongitudes().get(index);
                        }
                        pictureBean.setLatitude(place.getPictureLatitudes().size() >= index ? latitude.doubleValue() : 0.0);
                        pictureBean.setLongitude(place.getPictureLongitudes().size() >= index ? longitude.doubleValue() : 0.0);
                        imageListPlace.add(pictureBean);
                        index++;
                    }
                }

                // Retakes from getProducts become PICTURE entries scoped to PRODUCT, named by
                // retake id plus index, with retake comments and coordinates looked up by the same
                // index.
                if (place.getProducts() != null && !place.getProducts().isEmpty()) {
                    //Iterating through the list of retakes to get the retakes which are part of this place.
                    for (Retake retake : place.getProducts()) {
                        //Add the product to the Arraylist if present
                        if (retake.getRetakeTags() != null && !retake.getRetakeTags().isEmpty()) {
                            int index = 0;
                            for (String tag : retake.getRetakeTags()) {
                                Photo pictureListObject = new Photo();
                                pictureListObject.setRemotePath(retake.getRetakeId());
                                pictureListObject.setChecksum(place.getPlaceId());
                                pictureListObject.setCaption(tag);
                                pictureListObject.setFileName(retake.getRetakeId() + index); // Set CAN number unique to product so its not replaced from next
                                pictureListObject.setMediaType(AttachmentType.PICTURE);
                                //This represents the object is of Product type.
                                pictureListObject.setUploadState(ProgressScope.PRODUCT);
                                //check for valid comment for this picture object and set this to the object.
                                pictureListObject.setLocalPath(retake.getRetakeComments().size() >= index ? retake.getRetakeComments().get(index) : null);
                                //Check for the coordinates for this picture object and set this to the object.
                                Double latitude = 0.0;
                                Double longitude = 0.0;
                                // Unlike the other loops, a null coordinate list is tolerated
                                // here: its size stays 0 and the coordinate stays 0.0.
                                int latitude_size = 0;
                                int longitude_size = 0;
                                if (retake.getRetakeLatitudes() != null) {
                                    latitude_size = retake.getRetakeLatitudes().size();
                                    if (retake.getRetakeLatitudes().get(index) != null) {
                                        latitude = retake.getRetakeLatitudes().get(index);
                                    }
                                }
                                if (retake.getRetakeLongitudes() != null) {
                                    longitude_size = retake.getRetakeLongitudes().size();
                                    if (retake.getRetakeLongitudes().get(index) != null) {
                                        longitude = retake.getRetakeLongitudes().get(index);
                                    }
                                }
                                pictureListObject.setLatitude(latitude_size >= index ? latitude.doubleValue() : 0.0);
                                pictureListObject.setLongitude(longitude_size >= index ? longitude.doubleValue() : 0.0);
                                imageListPlace.add(pictureListObject);
                                index++;
                            }
                        }
                    }
                }
            }
        }
        Log.i("Utility", "makePlaceObjectWithImages()--END");
        // Entry order: for each job, its products' pictures, its signature and its pictures (or
        // the place products instead), then the order-number entry, notes and retakes. sendFiles
        // depends on this order and on the list's size.
        return imageListPlace;
    }

    /**
     * This method is used to queue the check off info message.
     */
    private static void sendCheckOffInfo2(Context context, Place place, String TripId, String placeId) {
        Log.i("Utility", "sendCheckOffInfo()--start");
        // The payload joins trip id and place id with "||~||", the separator every multi-part
        // payload in this class uses.
        queueStateMessage(ServiceCommand.sendCheckOffInfo, TripId + "||~||" + placeId, 0, context);
        Log.i("Utility", "sendCheckOffInfo()--end");
    }

    public static void showToast(Context context, String message, int duration) {
        Toast.makeText(context, message, duration).show();
    }

    /**
     * a collection of steps to be taken when checking off a place.
     */
    public static void completePlaceCheckOff(Context context, String TripId, String placeId,
                                             String placeCheckOffAnswer2) {
        // Runs the check-off steps in a fixed order. The place is marked finished first. Then up
        // to five commands are queued, each only when its check passes. stopPlace is queued last,
        // whatever the checks returned. The rows are inserted in exactly this order.
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        Place place = mDbHelper.getPlace2(placeId);

        //this operation will need more info than just the model object
        //so the model is updated and is then returned (link by reference, not need to re-assign)
        place = markPlaceFinished(context, TripId, place);

        // Counts are read after the place is marked finished and before anything is queued.
        // shouldSendCheckOff uses them for its place-level checks.
        Map<ReportSection, Integer> itemCountMap = mDbHelper.getFilledCheckOffItems(TripId,
                placeId, SendItemType.PLACE.toString());

        //Item#1 - creating products:
        if (isNewProductExist(context, place)) {
            // isNewProductExist and sendCreatedProducts2 each reload the place from the database
            // by id, so they see the status saved just above.
            sendCreatedProducts2(context, placeId);
        }

        //Item#2 - creating pallets:
        if (placeHasPallets(context, placeId)) {
            sendCreateRetake2(context, placeId);
        }

        //Item#3 - sending files:
        if (hasPlaceContent(place)) {
            // hasPlaceContent checks the place object in memory, while sendFiles reloads the place
            // and builds the media list itself, so both must agree on what counts as content.
            sendFiles(context, placeId);
        }

        //Item#4 - sending the question path info:
        if (hasPendingState(mDbHelper, placeId)) {
            String date = mDbHelper.getQuestionPathSendDate(placeId);
            // Payload is the answer text, the stored question-path send date and the place id,
            // joined by "||~||". A null date is appended as the text "null".
            queueStateMessage(ServiceCommand.sendQuestionPathInfo, placeCheckOffAnswer2 + "||~||" + date + "||~||" + placeId, 0, context);
        }

        //Item#5:
        if (shouldSendCheckOff(place, itemCountMap)) {
            sendCheckOffInfo2(context, place, TripId, placeId);
        }

        //Item#6:
        stopPlace2(context, placeId);
    }

    /**
     * Just save the activity start time to shared prefs.
     */
    public static void saveActivityStartTime(Context context, Date time) {
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        // Stored as local-time text from formatIsoDateTime, with no UTC conversion, under the
        // ActivityStartTime key.
        prefs.putString("ActivityStartTime", formatIsoDateTime(time));
    }

    /**
     * This function is used to clean the gallery images
     */
    public static void cleanupGalleryPictures(Context context, boolean onlyClenupSentImages) {

        // When external storage is not mounted nothing happens, and the database is not asked for
        // paths either.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            DatabaseHelper mDatabaseHelper = DatabaseHelper.getInstance(context);
            List<String> imageList = mDatabaseHelper.cleanUpGalleryPictures(onlyClenupSentImages);

            // File.delete returns false for missing files without throwing, so every path returned
            // by the helper is logged as cleaned, whether or not a file was removed.
            for (String url : imageList) {
                File file = new File(url);
                file.delete();
                Log.i("Utility", "Cleanedup Gallery Picture located at:" + url);
            }
        }
    }

    /**
     * updates flag indicating the status of the hardware keyboard
     */
    public static void updateExternalKeyboardState(Configuration newConfig, Context context) {
        Log.d("Utility", "ExternalKeyboard - Checking if keyboard is available");
        // States other than the two explicit ones, such as HARDKEYBOARDHIDDEN_UNDEFINED, keep this
        // default and store "false".
        String newExternalKeyboardState = "false";

        if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_NO) {
            Log.d("Utility", "ExternalKeyboard - Hardware keyboard connected");
            newExternalKeyboardState = "true";
        } else if (newConfig.hardKeyboardHidden == Configuration.HARDKEYBOARDHIDDEN_YES) {
            Log.d("Utility", "ExternalKeyboard - No hardware keyboard detected");
            newExternalKeyboardState = "false";
        }

        SharedPrefsWrapper sharedPreference = SharedPrefsWrapper.getInstance(context);
        // Stored as the text "true" or "false". isScannerDevice reads it back through
        // getExternalKeyboardValue and compares it with "true".
        sharedPreference.putString("KEY_EXTERNAL_KEYBOARD_CONNECTED", newExternalKeyboardState);
        Log.d("Utility", "ExternalKeyboard - New value in sharedPref is : " + sharedPreference.getString("KEY_EXTERNAL_KEYBOARD_CONNECTED", "false"));
    }

    public static void showDetailsDialog(final BaseActivity activity, final Dialog2 item, final Product2 product) {
        // Shows one row for each option the item enables (pallet, problem, pictures, extra info).
        // With exactly one option the dialog is never shown, and that option opens directly. With
        // zero options, or two or more, the dialog is shown, and each row opens its own screen and
        // closes the dialog.
        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.details_view_dialog);

        final TextView titleText = (TextView) dialog.findViewById(R.id.headerText);
        titleText.setText(item.getPlaceName());

        final Button image_cancel = (Button) dialog.findViewById(R.id.dialogButtonCancel);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        image_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        final TextView txtViewPallet = (TextView) dialog.findViewById(R.id.txtViewPallet);
        final TextView txtViewProblem = (TextView) dialog.findViewById(R.id.txtViewProblem);
        final TextView txtViewPictures = (TextView) dialog.findViewById(R.id.txtViewPictures);
        final TextView txtViewExtraInfo = (TextView) dialog.findViewById(R.id.txtViewExtraInfo);
        // count decides between opening directly and showing the list. Picture options are counted
        // too, even though their handling below depends on entity type.
        int count = 0;
        if (item.isPallet()) {
            count++;
            if (product != null) {
                // With a product present, the pallet row's text is replaced by the viewType
                // string.
                txtViewPallet.setText(activity.getString(R.string.viewType));
            }
            txtViewPallet.setVisibility(View.VISIBLE);
        }

        if (item.isProblem()) {
            count++;
            txtViewProblem.setVisibility(View.VISIBLE);
        }

        if (item.isPicture()) {
            count++;
            txtViewPictures.setVisibility(View.VISIBLE);
        }

        if (item.isExtraInfo()) {
            count++;
            txtViewExtraInfo.setVisibility(View.VISIBLE);
        }

        if (count == 1) {
            if (item.isPallet()) {
                // Codes 1, 2 and 3 select the pallets, problems and extra-info screens in
                // openPlaceActivity.
                openPlaceActivity(activity, 1, item);
            } else if (item.isProblem()) {
                openPlaceActivity(activity, 2, item);
            } else if (item.isExtraInfo()) {
                openPlaceActivity(activity, 3, item);
            } else if (item.isPicture()) {
                if (item.getEntityType().equalsIgnoreCase(SendItemType.PLACE.toString())) {

                    // The scan action configured for the PLACE scope picks direct photo, the
                    // document scanner, or the choice dialog. Any other action does nothing, and
                    // this dialog is not shown either.
                    if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_PHOTO) {
                        openPlaceCapture(activity, item, "tag_picture");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER) {
                        openPlaceCapture(activity, item, "tag_scanner");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.DIALOG_OPTION) {
                        showPlaceOptionsDialog(item, activity);
                    }

                } else if (item.getEntityType().equalsIgnoreCase(SendItemType.JOB.toString())) {
                    if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.JOB_PHOTO) {
                        openPlaceOrJobCapture(activity, item, "tag_picture");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.JOB_DOC_SCANNER) {
                        openPlaceOrJobCapture(activity, item, "tag_scanner");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.DIALOG_OPTION) {
                        showPlaceOptionsDialog(item, activity);
                    }

                } else if (item.getEntityType().equalsIgnoreCase(SendItemType.PRODUCT.toString())) {
                    // Products ignore the per-scope scan action here. openProductCapture checks
                    // the global scan type instead.
                    openProductCapture(activity, item, product);
                }
            }
        } else {
            dialog.show();
        }
        // Listeners are attached on every path. When the single option opened directly, the dialog
        // was never shown, so these rows cannot be tapped.
        txtViewPallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceActivity(activity, 1, item);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        txtViewProblem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceActivity(activity, 2, item);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        txtViewExtraInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlaceActivity(activity, 3, item);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        txtViewPictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item.getEntityType().equalsIgnoreCase(SendItemType.PLACE.toString())) {
                    if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_PHOTO) {
                        openPlaceCapture(activity, item, "tag_picture");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.PLACE_DOC_SCANNER) {
                        openPlaceCapture(activity, item, "tag_scanner");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.PLACE) == ScanAction.DIALOG_OPTION) {
                        // The choice dialog replaces this one, so it is dismissed at once. The
                        // isShowing check below then finds it closed and does nothing.
                        showPlaceOptionsDialog(item, activity);
                        dialog.dismiss();
                    }

                } else if (item.getEntityType().equalsIgnoreCase(SendItemType.JOB.toString())) {
                    if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.JOB_PHOTO) {
                        openPlaceOrJobCapture(activity, item, "tag_picture");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.JOB_DOC_SCANNER) {
                        openPlaceOrJobCapture(activity, item, "tag_scanner");
                    } else if (ScanUtil.companion.getScanAction(TXSmartApp.getContext(), ProgressScope.JOB) == ScanAction.DIALOG_OPTION) {
                        showPlaceOptionsDialog(item, activity);
                        dialog.dismiss();
                    }
                } else if (item.getEntityType().equalsIgnoreCase(SendItemType.PRODUCT.toString())) {
                    openProductCapture(activity, item, product);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Description :- This method is used to calculate number of new, failed and scanned products for the given place.
     * In place landing screen the list of products has to be calculated based on the job ID.
     * In product list screen the list of products has to be from the complete list of all the jobs along
     * with the place level product
     */
    public static void updateProductCounters(Place placeObj, String placeLandingScreenTag, TextView txtViewNew, TextView txtViewFailed, TextView txtViewScanned) {

        // A non-null placeLandingScreenTag is compared with job ids, and only the matching job's
        // products count. With null, products of every job count.
        List<Job> jobs = placeObj.getSignatures();
        List<Product2> masterList = new ArrayList<Product2>();
        if (jobs != null && !jobs.isEmpty()) {
            for (Job jobInfo : jobs) {
                if (placeLandingScreenTag != null) {
                    if (jobInfo.getJobId().equals(placeLandingScreenTag)) {
                        if (jobInfo.getItems() != null && !jobInfo.getItems().isEmpty()) {
                            for (Product2 product : jobInfo.getItems()) {
                                // Side effect: each counted job product gets its job id written
                                // into its product comment, which changes the caller's objects.
                                product.setProductComment(jobInfo.getJobId());
                                masterList.add(product);
                            }
                        }
                    }
                } else {
                    if (jobInfo.getItems() != null && !jobInfo.getItems().isEmpty()) {
                        for (Product2 product : jobInfo.getItems()) {
                            product.setProductComment(jobInfo.getJobId());
                            masterList.add(product);
                        }
                    }
                }
            }
        } else {
            // Place-level products are used only when the place has no jobs. They get no job id
            // written into them.
            List<Product2> productInfoList = placeObj.getPlaceProducts();
            if (productInfoList != null && !productInfoList.isEmpty()) {
                for (Product2 product : productInfoList) {
                    masterList.add(product);
                }
            }
        }

        //Find the number of new and failed products.
        int numScannedProducts = 0, numNewProducts = 0, numFailedProducts = 0;
        if (!masterList.isEmpty()) {
            for (Product2 product : masterList) {
                // NEW counts as new and NOT_SCANNED as failed. SCANNED, MANUAL and
                // MANUAL_CHECK_OFF count as scanned. Any other status, FAILED included, is left
                // out of all three counters.
                if (product.getScanStatus() == ScanStatus.NEW) {
                    numNewProducts++;
                } else if (product.getScanStatus() == ScanStatus.NOT_SCANNED) {
                    numFailedProducts++;
                } else if (product.getScanStatus() == ScanStatus.SCANNED || product.getScanStatus() == ScanStatus.MANUAL || product.getScanStatus() == ScanStatus.MANUAL_CHECK_OFF) {
                    numScannedProducts++;
                }
            }
        }

        //Set the label values of the imageview.
        txtViewNew.setText(numNewProducts + "");
        txtViewFailed.setText(numFailedProducts + "");
        txtViewScanned.setText(numScannedProducts + "");
    }

    /**
     * This method is used to queues up a message for the service. This ensures that they will be processed
     * once the event is triggered.
     *
     * @param state
     * @param info
     * @param ActivityID
     * @param context
     */
    public static void queueStateMessage(ServiceCommand state, String info, int ActivityID, Context context) {
        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        // Function code 0 maps to the GPSBlocked preference in isFunctionBlocked. When blocked,
        // the record gets explicit null coordinates.
        boolean isLocationBlocked = isFunctionBlocked(context, 0);
        // Builds one row: command, payload text, a reset counter, the current time passed through
        // toUtcDate, the activity id flag, and optionally coordinates. Each call inserts a new
        // row; duplicates are not merged here.
        JobRecord mRecord = new JobRecord();
        mRecord.setCode(info);
        mRecord.setStatus(state);
        mRecord.resetCount();
        mRecord.setDate(toUtcDate(Calendar.getInstance().getTime(), context));
        mRecord.setFlag(ActivityID);
        if (!isLocationBlocked) {
            // The NumericRange's min text holds latitude and its max text longitude. Both must be
            // non-null for coordinates to be set. Non-numeric text makes parseDouble throw, and
            // then no row is inserted.
            NumericRange locationCoordinates = GPSController.getInstance().getCoordinates();
            String latitude = locationCoordinates.getMinText();
            String longitude = locationCoordinates.getMaxText();
            if (latitude != null && longitude != null) {
                mRecord.setLatitude(Double.parseDouble(latitude));
                mRecord.setLongitude(Double.parseDouble(longitude));
            }
        } else {
            mRecord.setLatitude(null);
            mRecord.setLongitude(null);
        }
        // Rows are stored with insertUserAction. queueStateMessageForSync builds the same record
        // but stores it with insertUserAction2.
        mDbHelper.insertUserAction(mRecord);
    }

    /**
     * This method is used to queues up a message for the service. This ensures that they will be processed
     * once the event is triggered.
     *
     * @param command
     * @param info
     * @param ActivityID
     * @param context
     */
    public static void queueStateMessageWithDate(ServiceCommand command, String info, int ActivityID, Context context, String arrivalDateTime) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        boolean isLocationBlocked = isFunctionBlocked(context, 0);
        JobRecord mRecord = new JobRecord();
        mRecord.setCode(info);
        mRecord.setStatus(command);
        mRecord.resetCount();
        // The record time comes from the caller's arrival string, not the clock. It must contain a
        // 'T', or parseArrivalDateTime throws; a string that fails to parse yields a null date,
        // which toUtcDate returns unchanged unless UTC mode is on.
        mRecord.setDate(toUtcDate(parseArrivalDateTime(arrivalDateTime), context));
        mRecord.setFlag(ActivityID);
        if (!isLocationBlocked) {
            NumericRange locationCoordinates = GPSController.getInstance().getCoordinates();
            String latitude = locationCoordinates.getMinText();
            String longitude = locationCoordinates.getMaxText();
            if (latitude != null && longitude != null) {
                mRecord.setLatitude(Double.parseDouble(latitude));
                mRecord.setLongitude(Double.parseDouble(longitude));
            }
        } else {
            mRecord.setLatitude(null);
            mRecord.setLongitude(null);
        }
        mDbHelper.insertUserAction(mRecord);
    }

    public static void sendAppKillerMessage(BaseActivityHandler handler) {
        // Placed at the front of the queue, so the handler processes it before any message already
        // waiting.
        handler.sendMessageAtFrontOfQueue(Message.obtain(handler, R.id.app_killer));
    }

    /**
     * Deletes children depth first, so each directory is empty by the time its own delete runs.
     * listFiles returns null for unreadable directories; those are then attempted as they are.
     * Delete results are ignored throughout.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    if (child != null) {
                        deleteRecursively(child);
                    }
                }
            }
        }

        file.delete();
    }

    /**
     * method will update the activity value in shared preference.
     *
     * @param activityValue
     * @param activityID
     */
    public static void saveActivityState(String activityValue, int activityID, Context context) {
        // activityValue must be non-null, since toString is called on it for the log. The id is
        // stored as text, and updateNotification compares that text with a fixed id.
        Log.d("Utility", "Activity Name saved in sharedPref : " + activityValue.toString());
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        prefs.putString("ActivityValue", activityValue);
        prefs.putString("ActivityID", String.valueOf(activityID));
    }


    /**
     * This method is called by all the other non-activity classes to start up the session close pop up.
     * Picks up the handler from Sync Controller and then based on whether the app is in the foreground
     * or not, shows the popup appropriately.
     */
    public static void startSessionClosePopUp2(String kClass, Context context) {
        Log.d(kClass, "startSessionClosePopUp()--starts");
        SyncController instance = SyncController.getInstance(context);
        BaseActivityHandler sessionClosedPopUpHandler = instance.getResponder();
        // With a live handler from SyncController, the popup is requested by a front-of-queue
        // message, and no intent or notification is built here.
        if (sessionClosedPopUpHandler != null) {
            Log.d(kClass, "sync controller's handler is NOT null: " + instance.getResponder());
            sessionClosedPopUpHandler.sendMessageAtFrontOfQueue(Message.obtain(sessionClosedPopUpHandler,
                    R.id.start_session_close_pop_up));
        } else {
            Log.d(kClass, "sync controller's handler is NULL");
            final Intent newIntent = new Intent(context, SessionClosedPopUp.class);
            // Without a handler, a notification opens SessionClosedPopUp on Android 10 and later,
            // or whenever the app is not in the foreground. Android 10 restricts starting
            // activities from the background, so only the foreground case on older versions starts
            // the activity directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || !IntentKeys.isAppInForeground()) {
                // A fixed notification id makes repeated calls replace the same notification
                // instead of stacking new ones.
                final int notifyId = 1234;
                final String title = TXSmartApp.getContext().getResources().getString(R.string.newmessage);
                final String msg = TXSmartApp.getContext().getResources().getString(R.string.newmessage);
                final int smallIcon = R.drawable.application_icon;
                // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
                // FLAG_UPDATE_CURRENT replaces the extras of any matching pending intent that
                // already exists.
                final PendingIntent pendingIntent = PendingIntent.getActivity(TXSmartApp.getContext(), 0, newIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                final NotificationData data = new NotificationData();
                data.setSmallIcon(smallIcon);
                data.setTitle(title);
                data.setText(msg);
                data.setContentIntent(pendingIntent);
                data.setNotificationId(notifyId);
                DefaultNotificationHelper.getInstance().showNotificationDefault(TXSmartApp.getContext(), data, true);
            } else {
                // NEW_TASK is needed because context need not be an Activity. NO_USER_ACTION keeps
                // the launch from counting as a user interaction for the current activity.
                newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                newIntent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);
                context.startActivity(newIntent);
            }
        }
        Log.d(kClass, "startSessionClosePopUp()--ends");
    }


    /**
     * Function: setGetIMWSURLUsedInSendingLogDataUsage() used to store getIMWS
     * URL.
     */
    public static void saveImwsUrls(ArrayList<String> getIMWSUrlsCollection) {
        Log.d("Utility ", "function setGetIMWSURLUsedInSendingLogDataUsage() started.");
        String toBeStored = "";
        if (getIMWSUrlsCollection != null && getIMWSUrlsCollection.size() > 0) {
            // Joined with commas. A null or empty list stores an empty string, which
            // getSettingsForDataUsage still reports, since it only skips null.
            toBeStored = TextUtils.join(",", getIMWSUrlsCollection);
        }
        SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putString("KEY_GET_IMWS_URL", toBeStored);
        Log.d("Utility ", "Stored string: " + toBeStored);
        Log.d("Utility ", "function setGetIMWSURLUsedInSendingLogDataUsage() started.");
    }

    /**
     * Function: setVehicleSettingUsedInSendingLogDataUsage( List<KeyValue>
     * vehicleSetting ) used to store only vehicleSetting keys and values.
     * <p>
     * 1. vehicleSetting is taken and all key,value pairs are iterated one by one.
     * 2. values are appended in form String List.
     * 3. This list is joined by "," and final string is stored in sharedPref.
     */
    public static void saveVehicleSettings(List<KeyValue> vehicleSettings) {
        Log.d("Utility ", "function setVehicleSettingUsedInSendingLogDataUsage() started.");
        String toBeStored = "";
        if (vehicleSettings != null && vehicleSettings.size() > 0) {
            List<String> vehicleSettingStringList = new ArrayList<String>();
            for (KeyValue setting : vehicleSettings) {
                // Each pair becomes "key:value", and pairs are then joined with commas. A key or
                // value that itself contains ',' or ':' makes the stored text ambiguous to split.
                vehicleSettingStringList.add(setting.getKey() + ":" + setting.getValue());
            }
            toBeStored = TextUtils.join(",", vehicleSettingStringList);
        }
        SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putString("TAG_VEHICLE_SETTING", toBeStored);
        Log.d("Utility ", "Stored string: " + toBeStored);
        Log.d("Utility ", "function setVehicleSettingUsedInSendingLogDataUsage() started.");
    }

    /**
     * A method that is used to know if the session popup is currently on the screen or not.
     *
     * @param context
     * @return
     */
    public static boolean isSessionPopUpOnScreen(Context context) {
        Log.i("Utility", "isSessionPopUpAlreadyOnTheScreen()--starts");
        // The flag is stored as a string. Boolean.parseBoolean treats anything other than "true"
        // (any case) as false, and the default covers a missing key.
        if (Boolean.parseBoolean(SharedPrefsWrapper.getInstance(context).getString("KEY_IS_SESSION_POP_UP_ON_THE_SCREEN", String.valueOf(false)))) {
            Log.d("Utility", "isSessionPopUpAlreadyOnTheScreen?: true");
            Log.i("Utility", "isSessionPopUpAlreadyOnTheScreen()--ends");
            return true;
        } else {
            Log.d("Utility", "isSessionPopUpAlreadyOnTheScreen?: false");
            Log.i("Utility", "isSessionPopUpAlreadyOnTheScreen()--ends");
            return false;
        }
    }

    /**
     * Maps a numeric function code to a preference key and parses the stored string as a boolean.
     * Code 13 and any unlisted code return false without reading preferences. Code 15 defaults to
     * true when unset; every other listed code defaults to false.
     */
    public static boolean isFunctionBlocked(Context context, int functionToBeCheckedCode) {
        SharedPrefsWrapper sharedPreference = SharedPrefsWrapper.getInstance(context);
        String key = null;
        String defaultValue = "false";
        switch (functionToBeCheckedCode) {
            case 0: {
                key = "GPSBlocked";
                break;
            }
            case 1: {
                key = "RecGPSBlocked";
                break;
            }
            case 2: {
                key = "PlanningBlocked";
                break;
            }
            case 3: {
                key = "ActivityBlocked";
                break;
            }
            case 4: {
                key = "ScanBarcodeBlocked";
                break;
            }

            case 5: {
                key = "SendPhotoBlocked";
                break;
            }

            case 6: {
                key = "SendDigitalSigBlocked";
                break;
            }

            case 7: {
                key = "NextLogin";
                break;
            }

            case 8: {
                key = "CheckModification";
                break;
            }

            case 9: {
                key = "isNavigationBlocked";
                break;
            }

            case 10: {
                key = "isMileagePopUpBlocked";
                break;
            }

            case 11: {
                key = "isCommentPopUpBlocked";
                break;
            }

            case 12: {
                key = "isBlockUseofPlaceLandingScreen";
                break;
            }

            case 14: {
                key = "isTrailerBlocked";
                break;
            }

            case 15: {
                key = "isAutoDetectDriving";
                defaultValue = "true";
                break;
            }

            default: {
                return false;
            }
        }

        return Boolean.parseBoolean(sharedPreference.getString(key, defaultValue));
    }

    /**
     * This method will return true is a new product exists, else false.
     */
    public static boolean isNewProductExist(Context context, Place place) {
        // getProductsForPlace reloads the place by id, so statuses come from the database rather
        // than from the passed object.
        List<Product2> productList = getProductsForPlace(context, place.getPlaceId());
        if (productList != null && !productList.isEmpty()) {
            // Category 13 counts as having new products whenever the place has any product at all.
            // The same code makes sendCreatedProducts2 queue place products without looking at
            // statuses.
            if (place.getCategoryCode() == 13) {
                return true;
            }
            for (Product2 product : productList) {
                // NEW and FAILED count here, whereas sendCreatedProducts2 looks for NEW and MANUAL
                // when deciding what to queue.
                if (product.getScanStatus() == ScanStatus.NEW || product.getScanStatus() == ScanStatus.FAILED) {
                    Log.d("Utility", "isNewProductExistForThisPlace()--is returning true");
                    return true;
                }
            }
        }
        Log.d("Utility", (productList == null) ? "list of products is null" : (productList.isEmpty()) ?
                "list of products is empty" : "list of products contains products!!");
        Log.i("Utility", "isNewProductExistForThisPlace()--is returning false");
        return false;
    }

    /**
     * This method is used to do Auto login into the server.
     *
     * @return boolean result.
     */
    public static boolean autoLogin(Context context, Boolean isOffline, Boolean isForceLogin) throws DetailException, MessageException {
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        boolean isLoggedIn = false;
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        // When checkSimState is true, the steps below all run before any login attempt: a traffic
        // line for the AUTO_LOGIN event is saved, sendTrafficStates is queued and TRAFFIC_STATES
        // is cleared.
        boolean isSimAvailable = checkSimState(context).booleanValue();
        if (isSimAvailable) {
            mDbHelper.insertSendTrafficInfo("Traffic_V1", buildDataUsageLog(context, SessionEvent.AUTO_LOGIN.toString()));
            queueStateMessage(ServiceCommand.sendTrafficStates, SessionEvent.AUTO_LOGIN.toString(), 0, context);
            clearTrafficStates(context);
        }

        Log.d("Utility", "autologin");
        LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline,Boolean isForceLogin)", "auto login");
        // Login values come from preferences. SystemNr defaults to "0" and Language to "en";
        // vehicle, PDA and driver ids default to null.
        String systemnr = prefs.getString("SystemNr", String.valueOf(0));
        String vehicleId = prefs.getString("VehicleId", null);
        String PDAID = prefs.getString("PdaID", null);
        String drivercode = prefs.getString("DriverCode", null);
        String language = prefs.getString("Language", "en");

        LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG, "autologin(Context context, Boolean isOffline,Boolean isForceLogin)", "Selected Language in Utility inside autologin() method:" + language);
        //Acquire the sessionID Lock.
        prefs.lockSessionId();
        try {
            Remark login = loginSync(context, systemnr, vehicleId, PDAID, drivercode, language, isOffline, isForceLogin);
            // Success needs a Remark that is marked successful and has non-null text. That text is
            // the new session id and is stored under SessionID.
            if (login != null && login.isSuccess() && login.getText() != null) {
                prefs.putString("SessionID", login.getText());
                prefs.unlockSessionId();

                Log.d("Utility", "New Session ID received.");
                LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline,Boolean isForceLogin),", "New Session ID received.");
                isLoggedIn = true;
            } else {
                Log.e("Utility", login != null ?
                        ("Login failed: login.getSessionID()=" + login.getText()) : "Login bean is null!");
                LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline, Boolean isForceLogin)", login != null ?
                        ("Login failed: login.getSessionID()=" + login.getText()) : "Login bean is null!");

                Log.e("Utility", login != null ?
                        ("Login failed: login.isSuccess()=" + login.isSuccess()) : "Login bean is null!");
                LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline, Boolean isForceLogin)", login != null ?
                        ("Login failed: login.isSuccess()=" + login.isSuccess()) : "Login bean is null!");

                String err = "Login Failed, got Error";
                if (login == null) {
                    err += ", login bean is null";
                } else if (login.getState() == null) {
                    err += ", error is null";
                } else {
                    if (login.getState().getErrorValue() != null) {
                        err += ", value = " + login.getState().getErrorValue();
                    }
                    if (login.getState().getErrorCode() != null) {
                        err += ", code = " + login.getState().getErrorCode();
                    }
                    if (login.getState().getErrorExplanation() != null) {
                        err += ", explanation = " + login.getState().getErrorExplanation();
                    }
                    if (login.getState().getErrorField() != null) {
                        err += ", field = " + login.getState().getErrorField();
                    }
                }

                Log.e("Utility", err);
                LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline, Boolean isForceLogin)", err);

                // A failure with an error code becomes an exception: ERROR_ALREADY_LOGGED_IN gives
                // DetailException, and any other code gives MessageException. A failure with no
                // code, or a null Remark, just returns false.
                if (login != null && !login.isSuccess() && login.getState() != null && login.getState().getErrorCode() != null) {

                    if (login.getState().getErrorCode().equals("ERROR_ALREADY_LOGGED_IN")) {
                        throw new DetailException(login.getState().getErrorCode());
                    } else if (login.getState().getErrorCode() != null) {
                        throw new MessageException(login.getState().getErrorCode());
                    }
                }
            }
        } catch (ServiceException ex) {
            // Network failures are logged and swallowed here, so the method returns false rather
            // than throwing. The finally block still releases the lock.
            Log.e("Utility", "Network Exception");
            Log.e("Utility", Log.getStackTraceString(ex));
            LogUtility.logWebserviceDump("Utility", "autologin(Context context, Boolean isOffline,Boolean isForceLogin)", " Network Exception:" + Log.getStackTraceString(ex));
        } finally {
            //Release the sessionID Lock.
            prefs.unlockSessionId();
        }
        return isLoggedIn;
    }

    /**
     * This method checks weather the job planned for the place has code associated with it or not.
     *
     * @param context application context.
     * @param placeId placeID for which the job of this place should be checked.
     * @param jobId   JobId of the Job for which the code should be checked.
     * @return Boolean True if the job does not have any code associated with it
     * False if the job has code associated with it, which means signature need to be captured.
     */
    public static boolean isJobReadyForCheckOff(Context context, String placeId, String jobId) {
        // When the place-level signature check passes, every job is ready. Otherwise the job's
        // code and status decide through DialogUtils.isAccessible. getCheckOffItem must return a
        // job, since it is dereferenced without a check.
        if (!isPlaceSignatureValid(context, placeId)) {
            DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
            Job job = mDbHelper.getCheckOffItem(placeId, jobId);
            return DialogUtils.isAccessible(job.getCode(), job.getStatus());
        }
        return true;
    }

    /**
     * This method is used to show the soft keyboard for the view.
     *
     * @param view
     * @return
     */
    public static boolean isTouchAllowed(View view) {
        // This is not a pure check. It asks the input method to show the soft keyboard and returns
        // whether the request was accepted, which needs the view to be the one currently served.
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // If view is focusable and currently registered as the served (focused) view.
        if (imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)) {
            return true;
        }
        return false;
    }

    /**
     * This method is used to get the place information and return if the place is having content or not.
     *
     * @param place place object
     * @return boolean result
     */
    private static boolean hasPlaceContent(Place place) {
        // Returns true on the first content found. The order is: a job with a non-null code, job
        // comments, tagged job products, tagged place products, an order number, notes, tagged
        // retakes. With nothing found, it returns false.
        if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
            for (Job job : place.getSignatures()) {
                // These are null checks only, so an empty code or order number still counts as
                // content. buildPlaceMediaList skips empty ones, so sendFiles can end up with an
                // empty list and only log.
                if (job.getCode() != null) {
                    return true;
                }
                if (job.getComments() != null && job.getComments().size() > 0) {
                    return true;
                }
                if (job.getItems() != null && !job.getItems().isEmpty()) {
                    for (Product2 product : job.getItems()) {
                        if (product.getTags() != null && product.getTags().size() > 0) {
                            return true;
                        }
                    }
                }
            }
        }
        if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            for (Product2 product : place.getPlaceProducts()) {
                if (product.getTags() != null && product.getTags().size() > 0) {
                    return true;
                }
            }
        }
        if (place.getOrderNumber() != null) {
            return true;
        }
        if (place.getNotes() != null && place.getNotes().size() > 0) {
            return true;
        }
        if (place.getProducts() != null && !place.getProducts().isEmpty()) {
            for (Retake retake : place.getProducts()) {
                if (retake.getRetakeTags() != null && retake.getRetakeTags().size() > 0) {
                    return true;
                }
            }
        }
        return false;

    }


    public static boolean shouldSendCheckOff(Place place,
                                             Map<ReportSection, Integer> reportCountMap) {
        // The result starts false, and the first check that passes sets it true; no later check
        // sets it back.
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(TXSmartApp.getContext());
        boolean sendCheckOff = false;
        String placeId = place.getPlaceId();
        Log.i("Utility", "shouldSendCheckOffBeSent()--start");

        // A positive problems, pallets or extra-info count at place level is enough. So is any
        // filled check-off status from the database.
        if ((reportCountMap.get(ReportSection.PROBLEMS) != null && reportCountMap.get(ReportSection.PROBLEMS) > 0)
                || (reportCountMap.get(ReportSection.PALLETS) != null && reportCountMap.get(ReportSection.PALLETS) > 0)
                || (reportCountMap.get(ReportSection.EXTRAINFO) != null && reportCountMap.get(ReportSection.EXTRAINFO) > 0)
                || mDbHelper.getFilledCheckOffStatus(placeId) > 0) {
            sendCheckOff = true;
            Log.i("Utility", "shouldSendCheckOffBeSent()--is returning true");
        }
        if (place != null) {
            // Any answer filled on the place itself is also enough: name, address, a nonzero item
            // count, a signature mode other than NA, a destination together with a status type, or
            // a remark.
            if (place.getPlaceName() != null || place.getPlaceAddress() != null || place.getItemCount() != 0 || place.getSignatureMode() != SignatureCaptureActivity.Answer.NA
                    || (place.getDestination() != null && place.getStatusType() != null) || place.getRemark() != null || mDbHelper.getFilledCheckOffStatus(placeId) > 0) {
                sendCheckOff = true;
                Log.i("Utility", "shouldSendCheckOffBeSent()--is returning true");
            }
            if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                List<Job> jobs = place.getSignatures();
                if (jobs != null && !jobs.isEmpty()) {
                    for (Job job : jobs) {
                        // For each job, its own answers or any products end the scan at once.
                        // Otherwise the job's own report counts are loaded from the database.
                        if (job.getNotes() != null || job.getSignature() != null || job.getCount() != 0 || job.getCaptureState() != SignatureCaptureActivity.Answer.NA
                                || (job.getItems() != null && !job.getItems().isEmpty())) {
                            sendCheckOff = true;
                            Log.i("Utility", "shouldSendCheckOffBeSent()--is returning true");
                            break;
                        }
                        Map<ReportSection, Integer> jobReportCountMap = mDbHelper.getFilledCheckOffItems(placeId,
                                job.getJobId(), SendItemType.JOB.toString());
                        if (jobReportCountMap != null && !jobReportCountMap.isEmpty()) {
                            // The first three sections are read from the job's map. The last two
                            // are read from the place-level map, so they only take effect inside
                            // this loop, when the place has jobs and the job's map is non-empty.
                            if ((jobReportCountMap.get(ReportSection.PALLETS) != null && jobReportCountMap.get(ReportSection.PALLETS) > 0)
                                    || (jobReportCountMap.get(ReportSection.PROBLEMS) != null && jobReportCountMap.get(ReportSection.PROBLEMS) > 0)
                                    || (jobReportCountMap.get(ReportSection.EXTRAINFO) != null && jobReportCountMap.get(ReportSection.EXTRAINFO) > 0)
                                    || (reportCountMap.get(ReportSection.TRANSFOLLOW) != null && reportCountMap.get(ReportSection.TRANSFOLLOW) > 0)
                                    || (reportCountMap.get(ReportSection.PIONIRA) != null && reportCountMap.get(ReportSection.PIONIRA) > 0)) {
                                sendCheckOff = true;
                                break;
                            }
                        }
                    }
                }
            } else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
                List<Product2> productInfoList = place.getPlaceProducts();
                if (productInfoList != null && !productInfoList.isEmpty()) {
                    sendCheckOff = true;
                    Log.i("Utility", "shouldSendCheckOffBeSent()--is returning true");
                }
            } else if (place.getProducts() != null && !place.getProducts().isEmpty()) {
                sendCheckOff = true;
                Log.i("Utility", "shouldSendCheckOffBeSent()--is returning true");
            }
        } else {
            Log.d("Utility", "Place received Null");
        }
        Log.i("Utility", "shouldSendCheckOffBeSent()--is returning:" + sendCheckOff);
        return sendCheckOff;
    }

    private static boolean hasPendingState(DatabaseHelper mDbHelper, String placeId) {
        // Passes null and 0 as the remaining arguments. A true result makes completePlaceCheckOff
        // queue sendQuestionPathInfo.
        return mDbHelper.questionPathExistForPlace(placeId, null, 0);
    }

    /**
     * utility to check for null or empty String values
     * assign value to an object.
     *
     * @param string
     * @return boolean
     */
    public static boolean isBlank(String string) {
        // Whitespace-only strings count as blank: " \t" trims to "", and TextUtils.isEmpty returns
        // true.
        if (string == null) {
            return true;
        }
        return TextUtils.isEmpty(string.trim());
    }

    /**
     * Validate passed data.
     *
     * @param data     String
     * @param dataType DataTypeBean
     * @param context  Context which is used to show toast messages if data is not valid
     * @return boolean true if the data is valid.
     */
    public static boolean validateInput(String data, Statistics dataType, Context context) {

        //Add condition to check the input value shouldn't be empty.
        if (data.trim().length() == 0) {
            // Reached for empty or whitespace-only input. data itself must be non-null, since trim
            // is called on it.
            Toast.makeText(context, R.string.spaces_not_allowed_text, Toast.LENGTH_LONG).show();
            return false;
        }
        //Check for all supported date formats.
        if (dataType.getCode().equalsIgnoreCase("DateTime")) {
            // DateTime, Date and Time are checked by shape only, with no toast. The pattern is two
            // digits, slash, two digits, slash, four digits starting with 2, a space, two digits,
            // colon and two digits. Ranges are not checked, so "99/99/2999 99:99" passes.
            Pattern pattern = Pattern.compile("^(\\d\\d/\\d\\d/2\\d\\d\\d\\s\\d\\d:\\d\\d)$");
            Matcher matcher = pattern.matcher(data);
            return matcher.matches();
        } else if (dataType.getCode().equalsIgnoreCase("Date")) {
            Pattern pattern = Pattern.compile("^(\\d\\d/\\d\\d/2\\d\\d\\d)$");
            Matcher matcher = pattern.matcher(data);
            return matcher.matches();
        } else if (dataType.getCode().equalsIgnoreCase("Time")) {
            Pattern pattern = Pattern.compile("^(\\d\\d:\\d\\d)$");
            Matcher matcher = pattern.matcher(data);
            return matcher.matches();
        } else {
            boolean result;
            String length = "";
            String mask = "";
            int maskLength = 0;
            // With no mask in getMessage, the input is accepted without any further check.
            if (dataType != null && dataType.getMessage() != null) {
                mask = dataType.getMessage();
            } else {
                //Nothing to validate when no mask is defined.
                return true;
            }
            try {
                // The mask begins with a two-digit rule count, followed by that many two-character
                // rule codes. "0102" means one rule, code 02, and "020004" means rules 00 and 04.
                // A mask shorter than two characters gives a count of 0.
                if (mask != null && mask != "" && mask.length() > 1) {
                    length = mask.substring(0, 2);
                } else {
                    length = "0";
                }
                // A non-numeric count, such as "AB03", fails validation here without showing a
                // toast.
                maskLength = Integer.parseInt(length);
            } catch (NumberFormatException e) {
                Log.d("Utility", "NumberFormatException in validateQuestionPathTextInput");
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "alidateQuestionPathTextInput(String data,DataTypeBean dataType,Context context) ",
                        e.getMessage());
                return false;
            } catch (IndexOutOfBoundsException exep) {

                Log.d("Utility", "IndexOutOfBoundsException in validateQuestionPathTextInput");
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "alidateQuestionPathTextInput(String data,DataTypeBean dataType, Context context)",
                        exep.getMessage());
                return false;

            }

            boolean result1;
            // For Numeric data the digit limits are checked before any mask rule. getFailed is the
            // total digit budget and getDone the allowed decimals.
            if (dataType.getCode().equalsIgnoreCase("Numeric")) {
                //Check for formatting based on max digits
                int maxNumberDigitAllowedBeforeDecimal = dataType.getFailed();
                int maxNumberDigitAllowedAfterDecimal = dataType.getDone();
                Pattern dataPattern = null;
                boolean isDataPatternMatched = false;
                //if decimal is not allowed then checking for only number of digits before the decimal point.
                if (maxNumberDigitAllowedAfterDecimal == 0) {
                    // Without decimals, the input may be empty, or an optional sign followed by 1
                    // to getFailed digits. With getFailed 5, "-12345" passes and "123456" fails.
                    dataPattern = Pattern.compile("^$|^[+-]?[\\d]{1," + maxNumberDigitAllowedBeforeDecimal + "}$");
                    Matcher dataMatcher = dataPattern.matcher(data);
                    isDataPatternMatched = dataMatcher.matches();
                } else if (maxNumberDigitAllowedAfterDecimal > 0) {
                    // With decimals, the integer part may have getFailed minus getDone digits (1
                    // when getDone is not smaller), and the fraction 1 to getDone digits. With
                    // getFailed 6 and getDone 2, "1234.56" passes and "12345.6" fails. A negative
                    // getDone matches neither branch, so the input is rejected.
                    dataPattern = Pattern.compile("^$|^[+-]?[\\d]{1," + ((maxNumberDigitAllowedBeforeDecimal > maxNumberDigitAllowedAfterDecimal) ? maxNumberDigitAllowedBeforeDecimal - maxNumberDigitAllowedAfterDecimal : 1) + "}(\\.[\\d]{1," + maxNumberDigitAllowedAfterDecimal + "})?$");
                    Matcher dataMatcher = dataPattern.matcher(data);
                    isDataPatternMatched = dataMatcher.matches();
                }
                result1 = isDataPatternMatched;
                if (!result1) {
                    Toast.makeText(context, R.string.please_enter_a_valid_number, Toast.LENGTH_LONG).show();
                    return result1;
                }
            } else {
                //return true if pattern is not defined.
                result1 = true;
            }

            // A count of 0 keeps the Numeric result. Otherwise each rule code is checked in turn,
            // and the first failing rule returns false at once.
            switch (maskLength) {
                case 0:
                    result = result1;
                    break;
                default:
                    String answerType;
                    for (int i = 1; i <= maskLength; i++) {
                        // Rule i is the two characters at offsets 2i and 2i+1, so the mask must
                        // hold 2 + 2 × count characters or substring throws.
                        answerType = mask.substring((i * 2), (i * 2) + 2);

                        if (answerType.equals("02")) {
                            try {
                                // Code 02 needs the last digit to equal the rest modulo 9. For
                                // "1238", 123 % 9 = 6, not 8, so it fails; "1236" passes. A
                                // passing value longer than getFailed is still rejected, without a
                                // toast. One-character input fails by NumberFormatException.
                                Long checkDigit = Long.valueOf(data.charAt(data.length() - 1) + "");
                                Long input = Long.valueOf(data.substring(0, data.length() - 1));
                                if (input % 9 == checkDigit) {
                                    if (data.length() > dataType.getFailed()) {
                                        return false;
                                    }
                                } else {
                                    Toast.makeText(context, R.string.please_enter_modulo_9_text, Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            } catch (NumberFormatException exp) {
                                Log.d("Utility", "NumberFormatException in validateQuestionPathTextInput");
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "alidateQuestionPathTextInput(String data,DataTypeBean dataType,Context context) ",
                                        exp.getMessage());
                                return false;
                            }
                        } else if (answerType.equals("0E")) {
                            try {
                                // Code 0E needs the last two digits to equal the rest modulo 97.
                                // For "10003", 100 % 97 = 3 matches "03", so it passes. The same
                                // getFailed length limit applies.
                                Long checkDigit = Long.valueOf(data.substring(data.length() - 2, (data.length())));
                                Long input = Long.valueOf(data.substring(0, data.length() - 2));
                                if (input % 97 == checkDigit) {
                                    if (data.length() > dataType.getFailed()) {
                                        return false;
                                    }
                                } else {
                                    Toast.makeText(context, R.string.please_enter_modulo_97_text, Toast.LENGTH_LONG).show();
                                    return false;
                                }
                            } catch (NumberFormatException exp) {
                                Log.d("Utility", "NumberFormatException in validateQuestionPathTextInput");
                                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "alidateQuestionPathTextInput(String data,                                                        DataTypeBean dataType,                                                        Context context) ",
                                        exp.getMessage());
                                return false;
                            }
                        } else if (answerType.equals("00")) {
                            // Code 00 allows empty input, or an unsigned or '+'-signed number
                            // containing a nonzero digit. "0.5" passes, while "0.0" and "-3" fail.
                            Pattern pattern = Pattern.compile("^$|^[+]?(?=.*[1-9])\\d+(\\.\\d+)?$");
                            Matcher matcher = pattern.matcher(data);
                            if (!matcher.matches()) {
                                Toast.makeText(context, R.string.only_positive_number_allowed_text, Toast.LENGTH_LONG).show();
                                return false;
                            }
                            result = true;
                        } else if (answerType.equals("03") && dataType.getCode().equalsIgnoreCase("Alfanumeric")) {
                            // Code 03 for Alfanumeric rejects empty and whitespace-only input
                            // through the lookahead. Text with a line break also fails, since '.'
                            // does not match newlines.
                            Pattern pattern = Pattern.compile("(?!^$|^\\s+$)^.*$");
                            Matcher matcher = pattern.matcher(data);
                            if (!matcher.matches()) {
                                Toast.makeText(context, R.string.please_enter_text, Toast.LENGTH_LONG).show();
                                return false;
                            }
                            result = true;
                        } else if (answerType.equals("03") && dataType.getCode().equalsIgnoreCase("Numeric")) {
                            // Code 03 for Numeric requires an unsigned or '+'-signed number and
                            // does not allow empty input. Code 03 with any other data type applies
                            // no check at all.
                            Pattern pattern = Pattern.compile("^[+]?\\d+(\\.\\d+)?$");
                            Matcher matcher = pattern.matcher(data);
                            if (!matcher.matches()) {
                                Toast.makeText(context, R.string.please_enter_value_text, Toast.LENGTH_LONG).show();
                                return false;
                            }
                            result = true;
                        } else if (answerType.equals("04")) {
                            // Code 04 requires exactly getTotal characters of any kind except line
                            // breaks. The toast fills that count into the [[NUMBER]] placeholder.
                            Pattern pattern = Pattern.compile("^.{" + dataType.getTotal() + "}$");
                            Matcher matcher = pattern.matcher(data);
                            if (!matcher.matches()) {
                                Toast.makeText(context,
                                        context.getResources().getString(
                                                R.string.enter_exact_characters_text).replace(
                                                "[[NUMBER]]",
                                                dataType.getTotal() + ""), Toast.LENGTH_LONG).show();
                                return false;
                            }
                            result = true;
                        } else if (answerType.equals("05")) {

                            // Code 05 checks exact widths, not maxima. With getFailed 6 and
                            // getDone 2, the value needs exactly 4 integer digits, a dot and 2
                            // decimals, as in "1234.56". Without decimals it needs exactly
                            // getFailed digits.
                            int maxNumberDigitAllowedBeforeDecimal = dataType.getFailed();
                            int maxNumberDigitAllowedAfterDecimal = dataType.getDone();
                            Pattern dataPattern = null;
                            Matcher dataMatcher = null;
                            boolean isDataPatternMatched = false;
                            if (maxNumberDigitAllowedAfterDecimal == 0) {
                                dataPattern = Pattern.compile("^[+-]?[\\d]{" + maxNumberDigitAllowedBeforeDecimal + "}$");
                                dataMatcher = dataPattern.matcher(data);
                                isDataPatternMatched = dataMatcher.matches();

                            } else if (maxNumberDigitAllowedAfterDecimal > 0) {
                                dataPattern = Pattern.compile("^[+-]?[\\d]{" + ((maxNumberDigitAllowedBeforeDecimal > maxNumberDigitAllowedAfterDecimal) ? maxNumberDigitAllowedBeforeDecimal - maxNumberDigitAllowedAfterDecimal : 1) + "}\\.[\\d]{" + maxNumberDigitAllowedAfterDecimal + "}$");
                                dataMatcher = dataPattern.matcher(data);
                                isDataPatternMatched = dataMatcher.matches();

                            }

                            if (!isDataPatternMatched) {
                                //If decimal is included along with following number of digits then adding one extra for representing decimal point
                                int maxNumberOfDigits = maxNumberDigitAllowedBeforeDecimal;
                                if (maxNumberDigitAllowedAfterDecimal > 0) {
                                    // The count shown in the toast is getFailed, or getFailed +
                                    // getDone + 1 when decimals are allowed.
                                    maxNumberOfDigits = maxNumberDigitAllowedBeforeDecimal + maxNumberDigitAllowedAfterDecimal + 1;
                                }
                                Toast.makeText(
                                        context,
                                        context.getResources()
                                                .getString(R.string.enter_exact_digits_text)
                                                .replace(
                                                        "[[NUMBER]]",
                                                        maxNumberOfDigits + ""),
                                        Toast.LENGTH_LONG).show();
                                return isDataPatternMatched;
                            }
                            result = true;
                        } else if (answerType.equals("10")) {
                            // Code 10 allows empty input, or ASCII letters and digits only.
                            Pattern pattern = Pattern.compile("^$|^[0-9A-Za-z]+$");
                            Matcher matcher = pattern.matcher(data);
                            if (!(matcher.matches())) {
                                Toast.makeText(context, R.string.digits_and_ascii_characters_text, Toast.LENGTH_LONG).show();
                                return false;
                            }
                            result = true;
                        }
                    }
                    // Unknown rule codes are ignored. Reaching this line means no rule failed, so
                    // the result is true.
                    result = true;
                    break;
            }
            return result;
        }

    }

    /**
     * method to prepare the pallets objects from the pallets list received from Place object.
     */
    public static List<Retake> getRetakes(Context context, String TripID) {
        // TripID is used as the place id for getPlace2. The result is a new list holding the same
        // Retake objects as the loaded place.
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        Place place = mDbHelper.getPlace2(TripID);
        List<Retake> retakes = new ArrayList<Retake>();
        if (place.getProducts() != null && !place.getProducts().isEmpty()) {
            for (Retake retake : place.getProducts()) {
                retakes.add(retake);
            }
        }
        return retakes;
    }

    /**
     * storeName selects the screen: 1 pallets, 2 problems, 3 extra info. Any other value starts
     * nothing. All three get the same extras, with job_name added only when the item has a
     * non-empty reason.
     */
    private static void openPlaceActivity(final Context context, int storeName, Dialog2 item) {
        Intent intent = null;
        switch (storeName) {
            case 1: {
                intent = new Intent(context, PalletsActivity.class);
                intent.putExtra("PlaceName", item.getPlaceName());
                intent.putExtra("entityID", item.getChildId());
                intent.putExtra("ENTITY_TYPE", item.getEntityType());
                intent.putExtra("entityParentID", item.getParentId());
                intent.putExtra("module_block_key", item.getModuleBlockKey());
                if (item.getReason() != null && !item.getReason().isEmpty()) {
                    intent.putExtra("job_name", item.getReason());
                }
                break;
            }
            case 2: {
                intent = new Intent(context, ProblemsActivity.class);
                intent.putExtra("PlaceName", item.getPlaceName());
                intent.putExtra("entityID", item.getChildId());
                intent.putExtra("entityParentID", item.getParentId());
                intent.putExtra("ENTITY_TYPE", item.getEntityType());
                intent.putExtra("module_block_key", item.getModuleBlockKey());
                if (item.getReason() != null && !item.getReason().isEmpty()) {
                    intent.putExtra("job_name", item.getReason());
                }
                break;
            }
            case 3: {
                intent = new Intent(context, ExtraInfoActivity.class);
                intent.putExtra("PlaceName", item.getPlaceName());
                intent.putExtra("entityID", item.getChildId());
                intent.putExtra("ENTITY_TYPE", item.getEntityType());
                intent.putExtra("entityParentID", item.getParentId());
                intent.putExtra("module_block_key", item.getModuleBlockKey());
                if (item.getReason() != null && !item.getReason().isEmpty()) {
                    intent.putExtra("job_name", item.getReason());
                }
                break;
            }
        }
        if (intent != null) {
            context.startActivity(intent);
        }
    }


    public static void openProductCapture(Context context, Dialog2 item, Product2 product) {

        Intent intent = null;
        // The configured scan type decides the path. PHOTO starts product capture with
        // "tag_picture". DOC_SCANNER checks installation first and uses "tag_scanner". Anything
        // else shows the product choice dialog. The last two paths cast context to Activity, so
        // they need one.
        if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) == ScanType.PHOTO) {
            //Start the appropriate activity.
            intent = new Intent(context, ProductImagesActivity.class);
            List<Product2> listOfBeans = new ArrayList<Product2>();
            listOfBeans.add(product);
            intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<? extends Parcelable>) listOfBeans);
            intent.putExtra("TripID", item.getTripId());
            intent.putExtra("PlaceID", item.getPlaceId());
            intent.putExtra("PlaceName", item.getPlaceName());
            intent.putExtra("entityParentID", item.getParentId());
            if (!item.getPlaceId().equalsIgnoreCase(item.getParentId())) {
                intent.putExtra("jobsId", item.getParentId());
            }
            intent.putExtra("product_id", product.getProductId());
            intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
            intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_picture");
            intent.putExtra("module_block_key", item.getModuleBlockKey());
        } else if (ScanUtil.companion.getScanType(TXSmartApp.getContext()) == ScanType.DOC_SCANNER) {
            Endpoint message = getPopupController().checkInstallation((Activity) context);
            if (message != null) {
                showToast(context, message.getErrorExplanation(), Toast.LENGTH_LONG);
                return;
            }

            intent = new Intent(context, ProductImagesActivity.class);
            List<Product2> listOfBeans = new ArrayList<Product2>();
            listOfBeans.add(product);
            intent.putParcelableArrayListExtra("PRODUCTBEANLIST", (ArrayList<? extends Parcelable>) listOfBeans);
            intent.putExtra("TripID", item.getTripId());
            intent.putExtra("PlaceID", item.getPlaceId());
            intent.putExtra("PlaceName", item.getPlaceName());
            intent.putExtra("entityParentID", item.getParentId());
            if (!item.getPlaceId().equalsIgnoreCase(item.getParentId())) {
                intent.putExtra("jobsId", item.getParentId());
            }
            intent.putExtra("product_id", product.getProductId());
            intent.putExtra("ENTITY_TYPE", SendItemType.PRODUCT.toString());
            intent.putExtra("module_block_key", item.getModuleBlockKey());
            intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, "tag_scanner");

        } else {
            showProductOptionsDialog((Activity) context, item, product);
            return;
        }
        context.startActivity(intent);
    }

    public static void openPlaceOrJobCapture(Context context, Dialog2 item, String tag_id) {
        LogUtility.logInfo(LogUtility.LogType.GENERAL, TAG, "For CamScanner Validation");
        // Only the scanner tag needs the installation check. A failed check shows a toast and
        // starts nothing; a null tag passes straight through.
        if (tag_id != null && tag_id.equalsIgnoreCase("tag_scanner")) {
            Endpoint msg = getPopupController().checkInstallation((Activity) context);
            if (msg != null) {
                showToast(context, msg.getErrorExplanation(), Toast.LENGTH_LONG);
                return;
            }
        }
        Intent intent = new Intent(context, PlaceAndJobPictureActivity.class);
        intent.putExtra("TripID", item.getTripId());
        // PlaceID takes the item's parent id and jobsId its child id. openPlaceCapture shifts
        // these one level up, putting the parent id in TripID and the child id in PlaceID.
        intent.putExtra("PlaceID", item.getParentId());
        intent.putExtra("jobsId", item.getChildId());
        intent.putExtra("PlaceName", item.getPlaceName());
        intent.putExtra("job_name", item.getReason());
        intent.putExtra("entityParentID", item.getParentId());
        intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, tag_id);
        intent.putExtra("ENTITY_TYPE", SendItemType.JOB.toString());
        intent.putExtra("module_block_key", item.getModuleBlockKey());
        context.startActivity(intent);
    }

    public static void openPlaceCapture(Context context, Dialog2 item, String tag_id) {
        LogUtility.logInfo(LogUtility.LogType.GENERAL, TAG, "For CamScanner Validation");
        if (tag_id != null && tag_id.equalsIgnoreCase("tag_scanner")) {
            Endpoint msg = getPopupController().checkInstallation((Activity) context);
            if (msg != null) {
                showToast(context, msg.getErrorExplanation(), Toast.LENGTH_LONG);
                return;
            }
        }
        Intent intent = new Intent(context, PlaceAndJobPictureActivity.class);
        intent.putExtra("PlaceName", item.getPlaceName());
        intent.putExtra("entityParentID", item.getParentId());
        intent.putExtra("TripID", item.getParentId());
        intent.putExtra("PlaceID", item.getChildId());
        intent.putExtra("ENTITY_TYPE", SendItemType.PLACE.toString());
        intent.putExtra(IntentKeys.EXTRA_CAPTURE_TAG, tag_id);
        intent.putExtra("module_block_key", item.getModuleBlockKey());
        context.startActivity(intent);
    }

    /**
     * @param context
     * @param hasUnreadMessage
     */
    public static void updateNotification(Context context, boolean hasUnreadMessage) {

        final NotificationData data = TXSmartForegroundService.buildNotification(context, hasUnreadMessage);
        SharedPrefsWrapper sharedPreference = SharedPrefsWrapper.getInstance(context);
        String activityID = sharedPreference.getString("ActivityID", null);
        // Only while the stored ActivityID text equals 128 does the icon switch between the two
        // wheel drawables by unread state. The custom content view, if present, gets the same
        // icon.
        if (activityID != null && activityID.equals(String.valueOf(128))) {
            data.setSmallIcon(hasUnreadMessage ? R.drawable.txwheel : R.drawable.txgreywheel);
            if (data.getContentView() != null) {
                data.getContentView().setImageViewResource(R.id.notif_icon, data.getSmallIcon());
            }
        }
        ChannelInfo channelInfo = TXSmartForegroundService.buildChannel(context);
        // Posted on the foreground service's channel with the helper's SILENT option, using the
        // notification data built for the service.
        DefaultNotificationHelper.getInstance().showNotification(context, channelInfo, data, DefaultNotificationHelper.SILENT, false);

    }

    public static void queueStateMessageForSync(ServiceCommand command, String info, int ActivityID, Context context) {

        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        boolean isLocationBlocked = isFunctionBlocked(context, 0);

        // Builds the same record as queueStateMessage, including GPS handling and the UTC time,
        // but stores it through insertUserAction2.
        JobRecord mRecord = new JobRecord();
        mRecord.setCode(info);
        mRecord.setStatus(command);
        mRecord.resetCount();
        mRecord.setDate(toUtcDate(Calendar.getInstance().getTime(), context));
        mRecord.setFlag(ActivityID);
        if (!isLocationBlocked) {
            //Retrieve the coordinates
            NumericRange locationCoordinates = GPSController.getInstance().getCoordinates();
            String latitude = locationCoordinates.getMinText();
            String longitude = locationCoordinates.getMaxText();
            if (latitude != null && longitude != null) {
                mRecord.setLatitude(Double.parseDouble(latitude));
                mRecord.setLongitude(Double.parseDouble(longitude));
            }
        } else {
            mRecord.setLatitude(null);
            mRecord.setLongitude(null);
        }
        mDbHelper.insertUserAction2(mRecord);
    }

    public static void shutDownApp2(String kClass, Context context) {
        Log.d(kClass, "shutDownApp()--starts");
        SyncController instance = SyncController.getInstance(context);
        // With a live handler, the app-killer message handles the shutdown. Without one, alarms,
        // sync and notifications are cancelled here, and AppShutDownPopup starts in a new task.
        if (instance.getResponder() != null) {
            Log.d(kClass, "sync controller's handler is NOT null: " + instance.getResponder());

            Log.d(kClass, "going to close app");
            Utility.sendAppKillerMessage(instance.getResponder());
        } else {
            Log.d(kClass, "sync controller's handler is NULL");

            //No handler is available, so the alarms have to be cancelled explicitly from here.
            cancelModificationAlarm(context);

            Intent intent = new Intent(context, AppShutDownPopup.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        Log.d(kClass, "shutDownApp()--ends");
    }

    /**
     * Function: setInactiveFunctionBlocksUsedInSendingLogDataUsage( List <String>
     * inactive function blocks ) used to store only inactive ones.
     * <p>
     * The list is joined by "," and final string is stored in sharedPref.
     */
    public static void saveInactiveFunctionBlocks(List<String> activeFctBlocks) {
        Log.d("Utility ", "function setInactiveFunctionBlocksUsedInSendingLogDataUsage() started.");
        String toBeStored = "";
        // The list is stored as given, joined with commas, under TAG_INACTIVE_FUNCTION_BLOCKS. A
        // null or empty list stores an empty string.
        if (activeFctBlocks != null && activeFctBlocks.size() > 0) {
            toBeStored = TextUtils.join(",", activeFctBlocks);
        }
        SharedPrefsWrapper.getInstance(TXSmartApp.getContext()).putString("TAG_INACTIVE_FUNCTION_BLOCKS", toBeStored);
        Log.d("Utility ", "Stored string: " + toBeStored);
        Log.d("Utility ", "function setInactiveFunctionBlocksUsedInSendingLogDataUsage() end.");
    }

    public static boolean isStorageAvailable2() {
        boolean isStorageAvailable = false;
        // The free percentage must be strictly above the minimum constant for an immediate true.
        double availableStorage = getAvailableStoragePercent();
        Log.d("Utility", "isStorageAvailable() started and value received from getAvailableStorageInPercent() is: " + availableStorage);
        //Is there more than the required percentage available?
        if (availableStorage > IntentKeys.MIN_REQ_PERCENT_AVAILABLE_FREESPACE) {
            Log.d("Utility", "StoragePercent available is greater than " + IntentKeys.MIN_REQ_PERCENT_AVAILABLE_FREESPACE + " : TRUE ");
            return true;
        } else {
            Log.d("Utility", "StoragePercent available is greater than " + IntentKeys.MIN_REQ_PERCENT_AVAILABLE_FREESPACE + " : FALSE ");
            // Otherwise old log files are deleted step by step, using each configured day value in
            // list order and measuring again after each step. The first step that frees enough
            // ends the loop with true; if no step does, the result is false.
            for (int i = 0; i < IntentKeys.LOG_FILE_DAYS_TO_CHECK_IN_STORAGE_AVAILABILITY.size(); i++) {
                LogUtility.deleteOldLogFiles(IntentKeys.LOG_FILE_DAYS_TO_CHECK_IN_STORAGE_AVAILABILITY.get(i));
                if ((getAvailableStoragePercent() > IntentKeys.MIN_REQ_PERCENT_AVAILABLE_FREESPACE)) {
                    isStorageAvailable = true;
                    break;
                }
            }
        }
        Log.d("Utility", "Inside else of isStorageAvailable() ended.");
        return isStorageAvailable;
    }

    public static boolean isAppShutdownPopUpOnScreen(Context context) {
        Log.i("Utility", "isAppShutdownPopUpAlreadyOnTheScreen()--starts");

        // Same string-flag pattern as isSessionPopUpOnScreen. Anything but "true", ignoring case,
        // reads as false.
        if (Boolean.parseBoolean(SharedPrefsWrapper.getInstance(context).getString("KEY_IS_APP_SHUTDOWN_POP_UP_ON_THE_SCREEN", String.valueOf(false)))) {
            Log.d("Utility", "isAppShutdownPopUpAlreadyOnTheScreen?: true");
            Log.i("Utility", "isAppShutdownPopUpAlreadyOnTheScreen()--ends");
            return true;
        } else {
            Log.d("Utility", "isAppShutdownPopUpAlreadyOnTheScreen?: false");
            Log.i("Utility", "isAppShutdownPopUpAlreadyOnTheScreen()--ends");
            return false;
        }

    }

    public static boolean hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the view's window token, so the view must be attached to a window for the input
        // method to find the keyboard to hide.
        return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Method to get boolean value indicating weather the current version number is greater than in the server
     *
     * @param currentVersion
     * @param latestVersion
     * @return
     */
    public static boolean isVersionNewer(String currentVersion, String latestVersion) {
        // Returns true only when currentVersion is greater than latestVersion. Parts are compared
        // as integers from left to right, and the first differing part decides: "2.10.0" against
        // "2.9.0" gives 10 > 9, so true. Equal versions, or different part counts such as "2.1"
        // against "2.1.0", give false. A non-numeric part throws NumberFormatException.
        boolean isNewerVersion = false;

        String[] currentVersionSplit = currentVersion.split("\\.");
        String[] latestVersionSplit = latestVersion.split("\\.");

        if (latestVersionSplit.length == currentVersionSplit.length) {
            for (int i = 0; i < latestVersionSplit.length; i++) {
                if ((Integer.parseInt(currentVersionSplit[i]) != Integer.parseInt(latestVersionSplit[i]))) {
                    if (Integer.parseInt(latestVersionSplit[i]) < Integer.parseInt(currentVersionSplit[i])) {
                        isNewerVersion = true;
                    }
                    break;
                }
            }
        }

        return isNewerVersion;
    }

    public static String[] parseArrivalDate2(String arrivalDateTime) {
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
        DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd:HH:mm");
        DateFormat weekFormat = new SimpleDateFormat("EEE");
        DateFormat monthFormat;
        Date arrivalDateAndTime = null;
        try {
            arrivalDateTime = arrivalDateTime.replace("T", ":");
            // parse reads only a matching prefix, so trailing seconds after the minutes are
            // ignored rather than failing. Any failure, including null input, returns four empty
            // strings.
            arrivalDateAndTime = dateFormat.parse(arrivalDateTime);
        } catch (Exception e) {
            Log.e("Utility", "Parse Exception occured for date string: parseArrivalDate()" + arrivalDateTime);
            Log.e("Utility", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "parseArrivalDate(String arrivalDateTime) ",
                    e.getMessage());
            String[] arrivalDateAndTimeArray = new String[]{"", "", "", ""};
            return arrivalDateAndTimeArray;
        }

        SimpleDateFormat dayFormat = new SimpleDateFormat("dd");
        String day = dayFormat.format(arrivalDateAndTime);
        String week = weekFormat.format(arrivalDateAndTime);
        String time = timeFormat.format(arrivalDateAndTime);
        String language = getLanguage(TXSmartApp.getContext());

        // For language "du", weekday and month names use the German locale; otherwise the device
        // locale applies. Dots are removed afterwards, so abbreviations that end in a dot lose it.
        // The result is always {day, time, weekday, month}.
        if ("du".equalsIgnoreCase(language)) {
            weekFormat = new SimpleDateFormat("EEE", Locale.GERMAN);
            monthFormat = new SimpleDateFormat("MMM", Locale.GERMAN);
            week = weekFormat.format(arrivalDateAndTime);

        } else {
            monthFormat = new SimpleDateFormat("MMM");
        }

        String month = monthFormat.format(arrivalDateAndTime);

        if (week.contains(".")) {
            week = week.replace(".", "");
        }
        if (month.contains(".")) {
            month = month.replace(".", "");
        }


        String[] arrivalDateAndTimeArray = new String[]{day, time, week, month};

        return arrivalDateAndTimeArray;
    }


    private static String getLanguage(Context context) {
        SharedPrefsWrapper sharedPrefrerence = SharedPrefsWrapper.getInstance(context);
        return sharedPrefrerence.getString("Language", null);
    }

    public static Date parseArrivalDateTime(String arrivalDateTime) {
        Date arrivalDateAndTime = null;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd:HH:mm:ss");
        // Joins the parts before and after the first 'T' with ':' to fit the pattern. Without a
        // 'T', indexOf returns -1 and substring throws StringIndexOutOfBoundsException, which is
        // not caught. A parse failure is logged and returns null.
        String dateString = arrivalDateTime.substring(0, arrivalDateTime.indexOf('T'))
                + ":" + arrivalDateTime.substring(arrivalDateTime.indexOf('T') + 1,
                arrivalDateTime.length());
        try {
            arrivalDateAndTime = format.parse(dateString);
        } catch (ParseException e) {
            Log.e("Utility", "Parse Exception occured for date string: parseArrivalDateToDateObject() " + arrivalDateTime);
            Log.e("Utility", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "parseArrivalDateToDateObject(String arrivalDateTime)",
                    e.getMessage());
        }
        return arrivalDateAndTime;
    }

    /**
     * Parse string date including pattern.
     *
     * @param dtStr Date in String
     * @return Date
     */
    public static Date parseDateWithPattern(String dtStr, String pattern) {
        // Parsing uses the English locale, so month and day names must be English. A bad pattern
        // or unparsable text prints the stack trace and returns null.
        Date date = null;
        try {
            SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.ENGLISH);
            date = df.parse(dtStr);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * This method is used to queue the create pallet message.
     *
     * @param context
     * @param TripID
     */
    public static void sendCreateRetake2(Context context, String TripID) {
        Log.i("Utility", "sendCreateRetake()--start");
        // completePlaceCheckOff passes the place id as TripID.
        queueStateMessage(ServiceCommand.createRetake, TripID, 0, context);
        Log.i("Utility", "sendCreateRetake()--end");
    }

    public static boolean wasAppShutDown(Context context) {
        return Boolean.parseBoolean(SharedPrefsWrapper.getInstance(context)
                .getString("KEY_WAS_APP_SHUT_DOWN", "false"));
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one controller.
     */
    private synchronized static CamScannerController getPopupController() {
        if (popupController == null)
            popupController = new CamScannerController();
        return popupController;
    }

    public static boolean isPopUpOnScreen(Context context) {
        Log.i("Utility", "isPopUpAlreadyOnTheScreen()--starts");

        if (Boolean.parseBoolean(SharedPrefsWrapper.getInstance(context).getString("KEY_IS_POP_UP_ALREADY_THERE", String.valueOf(false)))) {
            Log.d("Utility", "isPopUpAlreadyOnTheScreen?: true");
            Log.i("Utility", "isPopUpAlreadyOnTheScreen()--ends");
            return true;
        } else {
            Log.d("Utility", "isPopUpAlreadyOnTheScreen?: false");
            Log.i("Utility", "isPopUpAlreadyOnTheScreen()--ends");
            return false;
        }

    }

    /**
     * This method is used to check whether the place has any pallet or not
     *
     * @param context
     * @param TripID
     */
    public static boolean placeHasPallets(Context context, String TripID) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);

        // completePlaceCheckOff passes the place id here. Any retake in getProducts counts, and
        // the place must exist, since it is dereferenced directly.
        Place place = mDbHelper.getPlace2(TripID);
        if (place.getProducts() != null && !place.getProducts().isEmpty()) {
            return true;
        }
        return false;
    }

    public static boolean isSpecialInboxMessage(String inboxMessageText) {

        // This is a substring test only. All four markers must appear somewhere, and the text need
        // not be valid JSON; parseSpecialInboxMessage2 does the real parsing.
        if (inboxMessageText.contains("{") && inboxMessageText.contains("}") && inboxMessageText.contains("Type") && inboxMessageText.contains("Params")) {
            return true;
        } else {
            // this is going to be simple message
            return false;
        }
    }

    /**
     * function to parse string of inbox message for getting logs
     */

    public static LogRequest parseSpecialInboxMessage2(String strRequestJson) {
        Log.d("Utility", "parseSpecialInboxMessage() method started. ");

        // The returned request is never null. It keeps its default, invalid state unless one of
        // the two shapes below matches.
        LogRequest request = new LogRequest();

        if (strRequestJson == null || isBlank(strRequestJson)) {
            return request;
        }

        try {
            JSONObject jsonReceived = new JSONObject(strRequestJson);


            // A log-file request has fromDate, toDate and a Type other than GetSettings. Only Type
            // GetLogFile is served, with Params naming a folder under the log base path. A missing
            // Type key throws JSONException, which is caught below.
            if (jsonReceived.has("fromDate") == true && jsonReceived.has("toDate") == true && !(jsonReceived.getString("Type").equals("GetSettings"))) {
                String fileName = jsonReceived.getString("Params");
                String requestType = jsonReceived.getString("Type");
                String fromDate = jsonReceived.getString("fromDate");
                String toDate = jsonReceived.getString("toDate");

                // checking type is of getLogFiles.
                if (requestType.equals("GetLogFile")) {
                    File logBaseFolder = new File(IntentKeys.STORE_LOG_FILES_PATH + File.separator);
                    File logFolder = new File(IntentKeys.STORE_LOG_FILES_PATH + File.separator + fileName);
                    // isInsideFolder compares canonical paths, so a Params value with ".." that
                    // resolves outside the base folder is refused. listFiles returns null for a
                    // missing folder; the NullPointerException is caught below, and the request
                    // stays invalid.
                    if (isInsideFolder(logBaseFolder, logFolder) && logFolder.listFiles().length > 0) {
                        request.setFiles(logFolder.listFiles());
                        request.setValid(true);
                        request.setFromDate(fromDate);
                        request.setToDate(toDate);
                        request.setGetSetting(false);
                        request.setGetLogFiles(true);
                        request.setLogFolderName(jsonReceived.getString("Params"));
                    }
                }
            } else if (jsonReceived.getString("Params").equals("GENERAL") && (jsonReceived.getString("Type").equals("GetSettings"))
                    && jsonReceived.has("fromDate") == false && jsonReceived.has("toDate") == false) {
                // A settings request needs Params GENERAL, Type GetSettings, and neither date key.
                // It is marked valid without touching any files.
                request.setLogFolderName(jsonReceived.getString("Params"));
                request.setType(jsonReceived.getString("Type"));
                request.setGetSetting(true);
                request.setGetLogFiles(false);
                request.setValid(true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "parseSpecialInboxMessage(String message) ",
                    e.getMessage());
            return request;
        } catch (NullPointerException exp) {

            exp.printStackTrace();
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "parseSpecialInboxMessage(String message) ",
                    exp.getMessage());
            return request;
        }


        Log.d("Utility", "parseSpecialInboxMessage method ended. with message bean: " + request.toString());

        return request;
    }

    private static boolean isInsideFolder(File base, File target) {
        try {
            // Canonical paths resolve ".", ".." and symbolic links before comparison. The
            // separator suffix stops a sibling such as "logs2" from counting as inside "logs". An
            // IOException counts as outside.
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
            return targetPath.equals(basePath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * A common method that can be used to cancel the scheduled alarms and notifications.
     *
     * @param context
     */
    public static void cancelModificationAlarm(Context context) {
        Log.d("Utility", "Check for modification alarm is going to be cancelled!");
        // Besides the alarms, this also shuts down SyncController and clears every notification
        // through the helper. shutDownApp2 relies on this when no handler exists.
        AlarmController.cancelCheckFrModfctnAlarm2(context);
        AlarmController.cancelSessionPopUpAlarm(context);
        SyncController.shutdown();
        AlarmController.cancelCannotStopPopUpAlarm(context);
        AlarmController.cancelPlaceLandingAlarm(context);
        DefaultNotificationHelper.getInstance().cancelAll(context);
    }

    /**
     * This method is used to send create product if new products are there inside place,
     * It checks all jobs and products of the passed Place and finds ,is there any new product, if yes then it
     * queues create products.
     *
     * @param context
     */
    public static void sendCreatedProducts2(Context context, String passedPlaceID) {
        Log.i("Utility", "sendCreatedProducts()--start");
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        String placeId = passedPlaceID;
        Place place = mDbHelper.getPlace2(passedPlaceID);
        List<Job> jobs = place.getSignatures();

        if (jobs != null && !jobs.isEmpty()) {
            for (Job jobInfo : jobs) {
                if (jobInfo.getItems() != null && !jobInfo.getItems().isEmpty()) {
                    for (Product2 product : jobInfo.getItems()) {
                        // At most one createProduct is queued per job. The first NEW or MANUAL
                        // product queues "placeId||~||jobId", and the break moves on to the next
                        // job. Statuses are compared by toString, so a null status throws.
                        if (product.getScanStatus().toString().equals(ScanStatus.NEW.toString()) || product.getScanStatus().toString().equals(ScanStatus.MANUAL.toString())) {
                            queueStateMessage(ServiceCommand.createProduct, placeId + "||~||" + jobInfo.getJobId(), 0, context);
                            break;
                        }
                    }
                }
            }
        }
        //For place level products.
        if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
            // Place-level products queue one command with the literal text "null" as the job part.
            // For category 13 this happens without checking any status.
            if (place.getCategoryCode() == 13) {
                queueStateMessage(ServiceCommand.createProduct, placeId + "||~||" + "null", 0, context);
            } else {
                for (Product2 product : place.getPlaceProducts()) {
                    if (product.getScanStatus().toString().equals(ScanStatus.NEW.toString()) || product.getScanStatus().toString().equals(ScanStatus.MANUAL.toString())) {
                        queueStateMessage(ServiceCommand.createProduct, placeId + "||~||" + "null", 0, context);
                        break;
                    }
                }
            }
        }
        Log.i("Utility", "sendCreatedProducts()--end");
    }

    /**
     * Method used to Build data usage string for the passed event type. All data usage values are
     * separated by '|'.
     *
     * @return dataUsage
     */
    public static String buildDataUsageLog(Context context, String strEventType) {

        // Pipe-separated fields, in this order: device id, event type, UTC-adjusted timestamp,
        // web-service bytes in and out from preferences, this app's received and sent bytes, and
        // the device's received and sent totals. A missing device id appears as "null".
        StringBuffer dataUsage = new StringBuffer();
        SharedPrefsWrapper sharedPref = SharedPrefsWrapper.getInstance(context);
        dataUsage.append(sharedPref.getString("deviceID", null)).append("|").append(strEventType).append("|").append(formatIsoDateTime(toUtcDate(Calendar.getInstance().getTime(), context))).append("|");
        int uid = android.os.Process.myUid();

        // TrafficStats counts bytes since boot. On devices that do not support a counter it
        // returns UNSUPPORTED (-1), which is written here as is.
        long rxBytesApp = TrafficStats.getUidRxBytes(uid);
        long txBytesApp = TrafficStats.getUidTxBytes(uid);
        long rxBytesTotal = TrafficStats.getTotalRxBytes();
        long txBytesTotal = TrafficStats.getTotalTxBytes();

        //Param 4: Total data received by Web Service Client in IN.
        String totalWSClientIN = "0";
        totalWSClientIN = sharedPref.getString("key_web_service_payload_in", String.valueOf(0));
        dataUsage.append(totalWSClientIN).append("|");

        //Param 5: Total data sent by Web Service Client in OUT.
        String totalWSClientOUT = "0";
        totalWSClientOUT = sharedPref.getString("key_web_service_payload_out", String.valueOf(0));
        dataUsage.append(totalWSClientOUT).append("|");

        //Param 6: TX_SMART_APP_IN.
        dataUsage.append(rxBytesApp).append("|");

        //Param 7: TX_SMART_APP_OUT.
        dataUsage.append(txBytesApp).append("|");

        //Param 8: OS_IN.
        dataUsage.append(rxBytesTotal).append("|");

        //Param 9: OS_OUT.
        dataUsage.append(txBytesTotal);

        return dataUsage.toString();
    }

    /**
     * Sends the app shutdown message to the sync controller's handler, if there is one.
     *
     * @param context
     */
    public static void sendAppShutdownMessage(Context context) {
        SyncController instance = SyncController.getInstance(context);
        BaseActivityHandler activityHandler = instance.getResponder();
        // Without a handler this does nothing, unlike shutDownApp2, which then cancels the alarms
        // itself.
        if (activityHandler != null) {
            Log.d("Utility", "sync controller's handler is NOT null: " + instance.getResponder());
            activityHandler.sendMessageAtFrontOfQueue(Message.obtain(activityHandler, R.id.app_shutdown));
        }
    }

    public static boolean isNonZero(String total) {
        // Only the exact text "0" counts as zero. "00" and "0.0" count as non-zero, and null gives
        // false.
        if (total != null)
            return !total.equals("0");
        else
            return false;
    }

    /**
     * A method used to build the data usage of all applications installed in the device, in bytes.
     *
     * @return Data usage as string
     */
    public static String buildAllAppDataUsage(Context context, String strEventType) {

        // Starts with the same nine fields as buildDataUsageLog, separated by ';' instead of '|'.
        // It then adds one "label:bytes" entry for each installed app whose traffic sum is above
        // zero.
        StringBuffer dataUsage = new StringBuffer();
        SharedPrefsWrapper sharedpref = SharedPrefsWrapper.getInstance(context);
        dataUsage.append(sharedpref.getString("deviceID", null)).append(";").append(strEventType).append(";").append(formatIsoDateTime(toUtcDate(Calendar.getInstance().getTime(), context))).append(";");

        int uid = android.os.Process.myUid();

        long rxBytesApp = TrafficStats.getUidRxBytes(uid);
        long txBytesApp = TrafficStats.getUidTxBytes(uid);
        long rxBytesTotal = TrafficStats.getTotalRxBytes();
        long txBytesTotal = TrafficStats.getTotalTxBytes();

        //Param 4: Total data received by Web Service Client in IN.
        String totalWSClientIN = "0";
        totalWSClientIN = sharedpref.getString("key_web_service_payload_in", String.valueOf(0));
        dataUsage.append(totalWSClientIN).append(";");

        //Param 5: Total data sent by Web Service Client in OUT.
        String totalWSClientOUT = "0";
        totalWSClientOUT = sharedpref.getString("key_web_service_payload_out", String.valueOf(0));
        dataUsage.append(totalWSClientOUT).append(";");

        //Param 6: TX_SMART_APP_IN.
        dataUsage.append(rxBytesApp).append(";");

        //Param 7: TX_SMART_APP_OUT.
        dataUsage.append(txBytesApp).append(";");

        //Param 8: OS_IN.
        dataUsage.append(rxBytesTotal).append(";");

        //Param 9: OS_OUT.
        dataUsage.append(txBytesTotal).append(";");

        PackageManager pm = context.getPackageManager();
        // On Android 11 and later, package visibility limits which apps this returns unless the
        // manifest declares broader queries.
        List<ApplicationInfo> appinfos = pm.getInstalledApplications(PackageManager.GET_META_DATA);


        for (ApplicationInfo appinfo : appinfos) {
            int appuid = appinfo.uid; //Fetches the UID of the application

            double tmRx;
            double tmTx;
            double tmSum;

            ApplicationInfo app = appinfo;
            String name = "unknown";
            try {
                // getApplicationLabel returns a CharSequence. A label that is not a String makes
                // the cast throw, and the empty catch keeps the name "unknown".
                name = (String) (app != null ? pm.getApplicationLabel(app) : "(unknown)");
            } catch (Exception exp) {
            }
            tmRx = (double) TrafficStats.getUidRxBytes(appuid);
            tmTx = (double) TrafficStats.getUidTxBytes(appuid);
            // Received and sent bytes are summed for the uid. Apps that share a uid are each
            // listed with the same total. Unsupported counters sum to -2 and are skipped.
            tmSum = tmRx + tmTx;

            if (tmSum > 0) {
                dataUsage.append(name).append(":").append(tmSum).append(";");
            }
        }

        Log.d("All App Data Usage", dataUsage.toString());

        // trim removes spaces only, so the trailing ';' after the last entry stays.
        return dataUsage.toString().trim();
    }

    public static String stripHtmlTags(String label) {
        String stripHtml = "";
        if (label != null) {
            // Real angle brackets are first swapped for placeholder sequences. Square brackets
            // then become angle brackets, so bracketed markers are stripped by the tag regex while
            // the real brackets are restored afterwards. Example: "a<b [i]x[/i]" becomes "a&`~b
            // <i>x</i>", then "a&`~b x", then "a<b x".
            stripHtml = label.replace("<", "&`~").replace(">", "&~`").replace("[", "<").replace("]", ">");
            stripHtml = stripHtml.replaceAll("<.*?>", "");
            stripHtml = stripHtml.replace("&`~", "<").replace("&~`", ">");

            // For each marker, the value after it (up to a space, line break or ']') is removed
            // together with the marker: "Call TEL:0123 now" becomes "Call  now". Only the first
            // marker's value is looked up, but replace removes every copy of that text.
            if (stripHtml.contains("TEL:")) {
                stripHtml = stripHtml.replace(extractValue(stripHtml, "TEL:"), "").replace("TEL:", "");
            }
            if (stripHtml.contains("URL:")) {
                stripHtml = stripHtml.replace(extractValue(stripHtml, "URL:"), "").replace("URL:", "");
            }
            if (stripHtml.contains("WEB:")) {
                stripHtml = stripHtml.replace(extractValue(stripHtml, "WEB:"), "").replace("WEB:", "");
            }
            if (stripHtml.contains("BCO:")) {
                stripHtml = stripHtml.replace(extractValue(stripHtml, "BCO:"), "").replace("BCO:", "");
            }
        }
        stripHtml = stripHtml.trim();
        return stripHtml;
    }

    /**
     * A method used to check is this device a PDA or not.
     *
     * @return
     */
    public static boolean isScannerDevice(Context context) {
        //check if the keyboard is connected or not.
        boolean hardwareKeyboardConnected = getExternalKeyboardValue(context).equals("true");
        //adding list of supported devices via server.
        //All 3rd party barcode scanners connected via keyBoard should be added to this list.
        SharedPrefsWrapper sharedPrefrerence = SharedPrefsWrapper.getInstance(context);
        // The server list is searched for the device model as a substring, so the stored text can
        // hold several models in any separator format.
        String listOfSupportedModels = sharedPrefrerence.getString("TX_SMART_LIST_OF_SUPPORTED_BUILTIN_SCANNER", "");

        Log.d("Utility", "Model list from server : " + listOfSupportedModels);
        String deviceModel = Build.MODEL.toString();

        // Returns true for a fixed set of model name substrings, a model listed by the server, or
        // a connected hardware keyboard as last recorded by updateExternalKeyboardState.
        return (deviceModel.contains("MC67") || deviceModel.contains("Dolphin 70e Black") || deviceModel.contains("TC55") || deviceModel.contains("TC56") || deviceModel.contains("TC75") || deviceModel.contains("CN51") || deviceModel.contains("SM10") || deviceModel.contains("D70") || listOfSupportedModels.contains(deviceModel) || hardwareKeyboardConnected);
    }

    public static String getExternalKeyboardValue(Context context) {
        SharedPrefsWrapper sharedPrefrerence = SharedPrefsWrapper.getInstance(context);
        String stored = sharedPrefrerence.getString("KEY_EXTERNAL_KEYBOARD_CONNECTED", "false");
        //Value is saved in string format so here is getting typecheckd manually.
        Log.d("Utility", " ExternalKeyboard - Value returned from shared^Pref is : " + stored + " of type " + stored.getClass().getSimpleName());
        return stored;
    }

    /**
     * This method is used to get the tags of Freight documents and their corresponding TF credentials.
     * It returns two string arrays one for Tags and other for TF Credentials.
     *
     * @param message - Complete message text received from Server.
     * @return TFData - Map with Freight document tags and their corresponding TF credentials.
     */
    public static Map parseFreightDocuments(String message) {
        // Returns null for null or empty input. Otherwise the map holds three String[] values:
        // document ids from the first [TFD:...] block, and one username and one password from the
        // first [TFC:user;pass] block. A missing block gives empty strings.
        String[] tags;
        String[] usernames = {""};
        String[] passwords = {""};

        //creating a map to hold the username and password lists:
        Map TFData = new HashMap();
        //checking for empty or null message before parsing.
        if (message != null && message.length() != 0) {
            Matcher TFDMatcher;
            Matcher TFCMatcher;
            //Raw pattern for TF document tags: ^\[TFD:(.*?)\]$ - tags inside  "[TFD:" and "]" are the freight document tags.
            Pattern TFDPattern = Pattern.compile("\\[TFD:(.*?)\\]");
            // The non-greedy group stops at the first ']'. Splitting on ';' with surrounding
            // spaces trimmed turns "[TFD:A1; B2;C3]" into {"A1", "B2", "C3"}. The -1 limit keeps
            // empty trailing parts, so "A1;" gives {"A1", ""}.
            TFDMatcher = TFDPattern.matcher(message);
            if (TFDMatcher.find()) {
                String TFDMatches = TFDMatcher.group(1);
                if (TFDMatches.contains(";")) {
                    //Split the Tags based on  delimiter ";".
                    tags = TFDMatches.split("\\s*;\\s*", -1);
                } else if (TFDMatches != null && TFDMatches.equals("")) {
                    tags = new String[]{""};
                } else {
                    tags = new String[]{TFDMatches};
                }
            } else {
                tags = new String[]{""};
            }
            TFData.put("freightDocumentsIds", tags);

            //Raw pattern for TF usernames and Passwords : ^\[TFC:(.*?);(.*?)\]$
            //    This contains username and password separated by ";".
            Pattern TFCPattern = Pattern.compile("\\[TFC:(.*?);(.*?)\\]");
            // The username ends at the first ';' and the password at the next ']'. So
            // "[TFC:u;p;q]" gives username "u" and password "p;q", and a password cannot contain
            // ']'.
            TFCMatcher = TFCPattern.matcher(message);
            if (TFCMatcher.find()) {
                usernames[0] = TFCMatcher.group(1);
                passwords[0] = TFCMatcher.group(2);
            } else {
                usernames[0] = "";
                passwords[0] = "";
            }
            TFData.put("username", usernames);
            TFData.put("password", passwords);
        } else {
            return null;
        }
        return TFData;
    }

    /**
     * This method is used to show Toast message for short duration.
     *
     * @param context - Application Context.
     * @param message - message to be shown.
     */

    public static void showShortToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * This function parses the message recieved from server and returns the ClientID, ClientSecret and UserID to be used for the Pnd app.
     *
     * @param message - message string from which the values are to be extracted.
     * @return Map with the document ids, UserID, ClientID and ClientSecret
     */
    public static Map parsePndMessage(String message) {
        // Unlike parseFreightDocuments, null or empty input still returns a map. It holds userID,
        // clientId and clientSecret as single empty strings, but no freightDocumentsIds entry.
        String[] pndDocuments;
        String[] userIDs = {""};
        String[] clientIDs = {""};
        String[] clientSecrets = {""};

        //creating a map to store the client details:
        Map PndData = new HashMap();
        //checking for empty or null message before parsing.
        if (message != null && message.length() != 0) {
            Matcher PNDDMatcher;
            Matcher PNCMatcher;
            //Raw pattern for document tags: ^\[PND:(.*?)\]$ - tags inside  "[PND:" and "]" are the freight document tags.
            Pattern PNDDPattern = Pattern.compile("\\[PND:(.*?)\\]");
            PNDDMatcher = PNDDPattern.matcher(message);
            if (PNDDMatcher.find()) {
                String PNDDMatches = PNDDMatcher.group(1);
                if (PNDDMatches.contains(";")) {
                    //Split the Tags based on  delimiter ";".
                    pndDocuments = PNDDMatches.split("\\s*;\\s*", -1);
                } else if (PNDDMatches != null && PNDDMatches.equals("")) {
                    pndDocuments = new String[]{""};
                } else {
                    pndDocuments = new String[]{PNDDMatches};
                }
            } else {
                pndDocuments = new String[]{""};
            }
            //inserting the pnd documents into the map with the key "freightDocumentsIds"
            PndData.put("freightDocumentsIds", pndDocuments);

            //matching the Pattern for getting the UserID, Client ID and Client Secrets
            Pattern PNCPattern = Pattern.compile("\\[PNC:(.*?)\\]");
            PNCMatcher = PNCPattern.matcher(message);
            if (PNCMatcher.find()) {
                String PNCMatches = PNCMatcher.group(1);
                if (PNCMatches.contains(";")) {
                    //Split the client details based on  delimiter ";".
                    String[] pncDetails = PNCMatches.split("\\s*;\\s*", -1);
                    // The parts of "[PNC:u;c;s]" fill userID, clientId and clientSecret in that
                    // order. Missing trailing parts stay empty, so "[PNC:u;c]" leaves clientSecret
                    // as "". Parts beyond the third are ignored.
                    clientSecrets = pncDetails.length >= 3 ? new String[]{pncDetails[2]} : new String[]{""};
                    clientIDs = pncDetails.length >= 2 ? new String[]{pncDetails[1]} : new String[]{""};
                    userIDs = pncDetails.length >= 1 ? new String[]{pncDetails[0]} : new String[]{""};
                } else {
                    // Without a ';', the whole block is taken as the user id, and clientId and
                    // clientSecret keep their empty defaults.
                    if (PNCMatches.equals("")) {
                        userIDs = new String[]{""};
                    } else {
                        userIDs = new String[]{PNCMatches};
                    }
                }
            }
        }
        //inserting the client details into the Map
        PndData.put("userID", userIDs);
        PndData.put("clientId", clientIDs);
        PndData.put("clientSecret", clientSecrets);
        return PndData;
    }


    /**
     * Method that clears the trailer value shared preference
     *
     * @param context
     */
    public static void clearTrailerValue(Context context) {
        SharedPrefsWrapper sharedPreference = SharedPrefsWrapper.getInstance(context);
        // Marks the trailer as "No Trailer", stamps the current local time, and clears the value
        // to send.
        sharedPreference.putString("TrailerValue", "No Trailer");
        sharedPreference.putString("SelectedTrailerDateTime", formatIsoDateTime(Calendar.getInstance().getTime()));
        sharedPreference.putString("TrailerValueToSend", null);
        Log.i(TAG, "TrailerDisconnectTrace:  Trailer disconnected");

    }

    /**
     * This method will check if the place can be signed or not depending on the place bean helper.
     */
    public static boolean isPlaceSignatureValid(Context context, String placeId) {
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        // The place must exist. Its order number and signature helper go to
        // DialogUtils.isAccessible, the same check isJobReadyForCheckOff applies to a job's code
        // and status.
        final Place placeInfo = mDbHelper.getPlace2(placeId);
        return DialogUtils.isAccessible(placeInfo.getOrderNumber(), placeInfo.getSignatureHelper());
    }

    /**
     * Method to know which kind of network active currently, either mobile data or wifi.
     */
    public static int getNetworkType(Context context) {

        ConnectivityManager mConnectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only the active network is inspected. Types other than Wi-Fi and mobile, such as
        // Ethernet, give NONE, as does having no active network.
        NetworkInfo activeNetwork = mConnectivityManager.getActiveNetworkInfo();

        if (activeNetwork != null) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                return IntentKeys.WIFI_CONNECTED;
            } else if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE) {
                return IntentKeys.MOBILE_DATA_CONNECTED;
            }
        }
        return IntentKeys.NONE;
    }

    /**
     * Method to start installing apk file internally
     */

    public static void installApk(Context context, String appVersionFullName) {
        Log.i("APP_UPDATE_TAG", "intallApk(): file to be install : " + appVersionFullName);

        // The file is expected at the app's external files directory, under Download, named with
        // the given name plus ".apk". A missing file is only logged.
        String dirPath = TXSmartApp.getContext().getExternalFilesDir(null).getAbsolutePath() + "/Download";
        File destFile = new File(dirPath, appVersionFullName + ".apk");
        if (destFile.exists()) {
            try {
                // From Android 7 a file:// Uri may not leave the app, so the file is shared through the FileProvider.
                Uri apkUri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? androidx.core.content.FileProvider.getUriForFile(context, "com.galdavik.activity.android.fileprovider", destFile) : Uri.fromFile(destFile);
                // The FileProvider authority must match the one declared in the manifest, or
                // getUriForFile throws IllegalArgumentException; that is caught and logged below.
                Intent intentNew = new Intent(Intent.ACTION_VIEW).setDataAndType(apkUri, "application/vnd.android.package-archive");

                intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // This setFlags replaces the flags from the line before, leaving NEW_TASK together
                // with CLEAR_TASK, and lets the installer read the shared file.
                intentNew.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                context.startActivity(intentNew);
            } catch (Exception e) {
                Log.i("APP_UPDATE_TAG", "intallApk(): Exception" + e.getMessage() + " for file name" + appVersionFullName);
                e.printStackTrace();
            }
        } else {
            Log.e("APP_UPDATE_TAG", "intallApk(): Apk file not exist.");
        }
    }

    /**
     * method will return boolean for special apk update messages.
     *
     * @param message
     * @return true, false
     */
    public static boolean isSpecialMessageUpdate(String message) {
        Log.i("APP_UPDATE_TAG", "isSpecialMessageUpdate check for  " + message);
        // check message is valid JSON format or not.
        // if it is valid JSON format then check it conatins specific keywords for APK update.
        boolean isValidUpdateMessage = false;
        // The text must be a valid JSON object or array and must contain the four markers as
        // substrings anywhere. Keys are not checked to be at the top level.
        if (isValidJson(message)) {
            if (message.contains("{") && message.contains("}")
                    && message.contains("Type") && message.contains("appUrl") && message.contains("appVersion")) {
                isValidUpdateMessage = true;
            }
            Log.i("APP_UPDATE_TAG", "isSpecialMessageUpdate found " + isValidUpdateMessage);
        }
        return isValidUpdateMessage;
    }

    public static int getActivityCount(Context context) {

        ActivityManager mngr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningTasks(1) must return at least one task, since an empty list throws
        // IndexOutOfBoundsException. The count is the number of activities in the top task.
        int size = mngr.getRunningTasks(1).get(0).numActivities;
        return size;
    }

    private static void stopPlace2(Context context, String TripID) {
        Log.i("Utility", "stopPlace()--start");
        // Queued last by completePlaceCheckOff, with the place id as payload.
        queueStateMessage(ServiceCommand.stopPlace, TripID, 0, context);
        Log.i("Utility", "stopPlace()--end");
    }

    /**
     * method will return boolean for checking valid JSON formatted string.
     *
     * @param message
     * @return true, false
     */
    public static boolean isValidJson(String message) {
        try {
            // The text is tried as an object first, then as an array; either success returns true.
            new JSONObject(message);
        } catch (JSONException ex) {
            // a valid JSONArray is accepted as well
            Log.i("APP_UPDATE_TAG", "Utility : Invalid Json Object : " + message);
            try {
                new JSONArray(message);
            } catch (JSONException ej) {
                // for invalid JSON string
                Log.i("APP_UPDATE_TAG", "Utility : Invalid Json Array : " + message);
                return false;
            }
        }
        // for valid JSON string
        return true;
    }

    /**
     * Method used to get top activity.
     *
     * @param context
     * @return componentName
     */
    public static ComponentName getTopActivity(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Since API 21, getRunningTasks reports only the caller's own tasks. With none reported
        // there is no top activity: null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        ComponentName cn = tasks.isEmpty() ? null : tasks.get(0).topActivity;
        return cn;
    }

    /**
     * method will return Credential model from given APK update special message.
     *
     * @param message
     * @return Credential
     */
    public static Credential parseSpecialMessageUpdate(String message) {
        // Stays null only when the text does not parse as a JSON object. Otherwise the Credential
        // takes Type as key, appUrl as value and appVersion as source, and each is left unset when
        // absent.
        Credential cred = null;
        try {
            JSONObject creds = new JSONObject(message);
            cred = new Credential();
            if (creds.has("Type")) {
                cred.setKey(creds.getString("Type"));
            }
            if (creds.has("appUrl")) {
                cred.setValue(creds.getString("appUrl"));
            }
            if (creds.has("appVersion")) {
                cred.setSource(creds.getString("appVersion"));
            }
        } catch (Exception e) {
            Log.e("APP_UPDATE_TAG", "parseSpecialMessageUpdate Exception.");
            e.printStackTrace();
        }
        return cred;
    }

    /**
     * This method is used to queue the send file message to the server.
     *
     * @param context
     * @param TripID
     * @return
     */
    private static void sendFiles(Context context, String TripID) {
        Log.i("Utility", "sendFiles--start");
        DatabaseHelper mDbHelper = DatabaseHelper.getInstance(context);
        Place place = mDbHelper.getPlace2(TripID);
        // The media list is rebuilt from the database. Only its order, size and file names matter
        // here.
        List<Photo> imagesList = buildPlaceMediaList(place, context);
        int mediaListSize = 0;
        if (imagesList != null && !imagesList.isEmpty()) {
            mediaListSize = imagesList.size();
        }

        if (mediaListSize > 0) {
            int compareIndex = 1;
            // One command is queued for each full group of three entries, carrying the file name
            // of the group's first entry. For 7 entries, indices 0 and 3 are queued inside the
            // loop.
            for (compareIndex = 1; compareIndex <= mediaListSize; compareIndex++) {
                if (compareIndex % 3 == 0) {
                    queueStateMessage(ServiceCommand.sendFiles, imagesList.get(compareIndex - 3).getFileName() + "||~||" + TripID, 0, context);
                    continue;
                }
            }

            // After the loop, compareIndex is size + 1, so remainder equals size % 3. A partial
            // last group queues its first entry, index 6 in the 7-entry example. With 6 entries
            // the remainder is 0, so nothing more is queued.
            int remainder = (compareIndex - 1) % 3;
            if (remainder != 0) {
                int startindex = (compareIndex - 1) - remainder;
                queueStateMessage(ServiceCommand.sendFiles, imagesList.get(startindex).getFileName() + "||~||" + TripID, 0, context);
            }
        } else {
            Log.d("Utility", "No file to send in send file caller");
        }
    }

    public static Boolean checkSimState(Context context) {
        TelephonyManager telemamanger = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(context);
        String getSimSerialNumber = sp.getString("device_id", null);
        int simState = telemamanger.getSimState();
        return true;
    }

    /**
     * Method will return true for web url.
     *
     * @param url
     * @return
     */
    public static boolean isValidUrl(String url) {
        // matches requires the whole string to be a web URL, not just contain one. A null url
        // throws.
        Pattern p = Patterns.WEB_URL;
        Matcher m = p.matcher(url);
        if (m.matches()) {
            return true;
        }
        return false;
    }

    /**
     * Function: clearTrafficStates() sets shared pref value to null to prevent
     * duplication of data.
     */
    public static void clearTrafficStates(Context context) {
        SharedPrefsWrapper sharedPrefrerence = SharedPrefsWrapper.getInstance(context);
        // autoLogin calls this right after saving and queuing the traffic line.
        sharedPrefrerence.putString("TRAFFIC_STATES", null);
    }

    /**
     * New function: getSettingsForDataUsage() to add the settings to be sent for
     * data usage calculation.
     */
    public static HashMap<String, String> getSettingsForDataUsage(Context context) {
        // Collects stored settings for a data-usage report. Each preference is added under its own
        // key only when it is non-null; device details, driver details and the app version follow.
        // A new map is built on every call.
        HashMap<String, String> mapSettings = new HashMap<String, String>();
        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);

        //inactive function blocks.
        String voiceHTTP = sharedPrefs.getString("TAG_INACTIVE_FUNCTION_BLOCKS", null);
        if (voiceHTTP != null) {
            mapSettings.put("TAG_INACTIVE_FUNCTION_BLOCKS", voiceHTTP);
            Log.d("Utility ", "TAG_INACTIVE_FUNCTION_BLOCKS added: " + voiceHTTP);
        }

        //value for vehicle settings as per the new format.
        String vehicleSettings = sharedPrefs.getString("TAG_VEHICLE_SETTING", null);
        if (vehicleSettings != null) {
            mapSettings.put("TAG_VEHICLE_SETTING", vehicleSettings);
            Log.d("Utility ", "TAG_VEHICLE_SETTING added: " + vehicleSettings);
        }

        //value for stored CWS URL as per the new format.
        String storeCWSURL = sharedPrefs.getString("StoredCWSUrl", null);
        if (storeCWSURL != null) {
            mapSettings.put("StoredCWSUrl", storeCWSURL);
            Log.d("Utility ", "STORED_CWS_URL added: " + storeCWSURL);
        }

        //value for stored IMWS URL as per the new format.
        String voiceHTTPURL = sharedPrefs.getString(IntentKeys.KEY_TX_SMART_IMWS_URL, null);
        if (voiceHTTPURL != null) {
            mapSettings.put(IntentKeys.KEY_TX_SMART_IMWS_URL, voiceHTTPURL);
            Log.d("Utility ", "KEY_TX_SMART_IMWS_URL added: " + voiceHTTPURL);
        }

        //device Details.
        String deviceDetails = LogUtility.getDeviceInfo();
        if (deviceDetails != null) {
            mapSettings.put("TAG_DEVICE_DETAILS", deviceDetails);
            Log.d("Utility ", "TAG_DEVICE_DETAILS added: " + deviceDetails);
        }

        //KEY for Driver activity details.
        String driverDetails = getDriverDetailsForLog(10);
        // getDriverDetailsForLog never returns null, so TAG_DRIVER_DETAILS is always added,
        // possibly as an empty string.
        if (driverDetails != null) {
            mapSettings.put("TAG_DRIVER_DETAILS", driverDetails);
            Log.d("Utility ", "TAG_DRIVER_DETAILS added: " + driverDetails);
        }

        //KEY for All GetImwsUrls.
        String GetIMWSURLs = sharedPrefs.getString("KEY_GET_IMWS_URL", null);
        if (GetIMWSURLs != null) {
            mapSettings.put("KEY_GET_IMWS_URL", GetIMWSURLs);
            Log.d("Utility ", "KEY_GET_IMWS_URL added: " + GetIMWSURLs);
        }

        PackageInfo pInfo = null;
        try {
            pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "Utility", "getSettingsToSendForDataUsage(Context context ",
                    e.getMessage());
        }
        String versionName = pInfo.versionName;
        mapSettings.put("TAG_APP_VERSION", versionName);
        Log.d("Utility ", "TAG_APP_VERSION added. " + versionName);

        Log.d("Utility ", "Map returned with length:  " + mapSettings.size());

        return mapSettings;
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        //getActiveNetworkInfo() returns null if no network is active.
        if (cm.getActiveNetworkInfo() == null) {
            return false;
        }
        // Connected means the active network reports isConnected. That can be false while the
        // network is still connecting.
        return cm.getActiveNetworkInfo().isConnected();

    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        InjectionPropertyReader mPropertyReader = InjectionPropertyReader.getInstance();
        // When the emulation property is set to true, the method returns false before Play
        // services are queried. A null property means not set.
        if ((mPropertyReader.getBooleanProperty("TX_EMULATE_NON_PLAY_SERVICE_DEVICE") != null) && (mPropertyReader.getBooleanProperty("TX_EMULATE_NON_PLAY_SERVICE_DEVICE")))
            return false;
        int status = com.google.android.gms.common.GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context);
        switch (status) {
            // Every result other than SUCCESS counts as unavailable, including states where an
            // update or re-enable would fix it, and logs the error string.
            case ConnectionResult.SUCCESS:
                return true;
            default:
                Log.e("GPS service", context.getString(R.string.google_play_error));
                return false;
        }
    }


    /**
     * This method is used to get GPS Frequency from shared preference.
     *
     * @param context
     * @return GPS Frequency in Seconds
     */
    public static int getGpsFrequency(Context context) {
        SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
        // Defaults to 300 seconds when unset. A stored non-numeric value makes parseInt throw
        // NumberFormatException.
        String frequency = sharedPrefs.getString("GPS Frequency", String.valueOf(300));
        Log.d("GPS service", "GPS Frequency= " + frequency + " seconds");
        return Integer.parseInt(frequency);
    }

    public static String getAppVersionName(Context context) {
        // Returns "0" when the package info cannot be read. Otherwise it returns whatever
        // versionName holds, which can be null if the manifest sets none.
        String versionName = "0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return versionName;
    }

    public static boolean detectTransfollowApp(Context context) {
        if (context == null) {
            return false;
        }
        SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(context);
        // A type stored by an earlier call skips all three lookups below, and the method returns
        // true from the cached value.
        String transfollowType = preferences.getString("TransfollowAppType", "TFTYPE_UNKNOWN");

        if (transfollowType.equals("TFTYPE_UNKNOWN")) {
            Intent transFollowIntent = new Intent();
            transFollowIntent.setClassName("com.transfollow.tf", "com.transfollow.tf.routing.RoutingActivity");
            // The three known package and activity pairs are tried in order, and the first that
            // resolves wins. On Android 11 and later, the target package must be visible to this
            // app for resolveActivity to find it.
            if (context.getPackageManager().resolveActivity(transFollowIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                transfollowType = "TFTYPE_TF";
            }
        }
        if (transfollowType.equals("TFTYPE_UNKNOWN")) {
            Intent transFollowIntent = new Intent();
            transFollowIntent.setClassName("com.transfollow.tf.partner", "com.transfollow.tf.routing.RoutingActivity");
            if (context.getPackageManager().resolveActivity(transFollowIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                transfollowType = "TFTYPE_TFPARTNER";
            }
        }
        if (transfollowType.equals("TFTYPE_UNKNOWN")) {
            Intent transFollowIntent = new Intent();
            transFollowIntent.setClassName("com.transfollow.showandsign.acceptance.partners", "com.transfollow.showandsign.ShowAndSignActivity");
            if (context.getPackageManager().resolveActivity(transFollowIntent, PackageManager.MATCH_DEFAULT_ONLY) != null) {
                transfollowType = "TFTYPE_TSSC";
            }
        }
        if (transfollowType.equals("TFTYPE_UNKNOWN")) {
            return false;
        }
        // Found one, let's save this info
        preferences.putString("TransfollowAppType", transfollowType);
        // The type is stored only after a successful lookup, so a failed detection leaves nothing
        // cached and the next call checks again.
        return true;
    }

    public static Intent getTransfollowIntent(Context context) {
        if (context == null) {
            return null;
        }
        SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(context);
        String transfollowType = preferences.getString("TransfollowAppType", "TFTYPE_UNKNOWN");

        Intent transFollowIntent = new Intent();
        // Maps the cached type to an explicit component. detectTransfollowApp must have stored a
        // type first, since an unknown type returns null.
        if (transfollowType.equals("TFTYPE_TF")) {
            transFollowIntent.setClassName("com.transfollow.tf", "com.transfollow.tf.routing.RoutingActivity");
        } else if (transfollowType.equals("TFTYPE_TFPARTNER")) {
            transFollowIntent.setClassName("com.transfollow.tf.partner", "com.transfollow.tf.routing.RoutingActivity");
        } else if (transfollowType.equals("TFTYPE_TSSC")) {
            transFollowIntent.setClassName("com.transfollow.showandsign.acceptance.partners", "com.transfollow.showandsign.ShowAndSignActivity");
        } else {
            return null;
        }
        // we found something to run, let's send back
        return transFollowIntent;
    }

    public static String getTransfollowPackage(Context context) {
        if (context == null) {
            return null;
        }
        SharedPrefsWrapper preferences = SharedPrefsWrapper.getInstance(context);
        String transfollowType = preferences.getString("TransfollowAppType", "TFTYPE_UNKNOWN");

        // Returns the package name for the cached type, or null for an unknown type, like
        // getTransfollowIntent.
        if (transfollowType.equals("TFTYPE_TF")) {
            return "com.transfollow.tf";
        } else if (transfollowType.equals("TFTYPE_TFPARTNER")) {
            return "com.transfollow.tf.partner";
        } else if (transfollowType.equals("TFTYPE_TSSC")) {
            return "com.transfollow.showandsign";
        }
        return null;
    }
}
