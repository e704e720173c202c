/*
 * Downloads a driver device's server data and writes it into SharedPrefsWrapper preferences and
 * the DatabaseHelper database. The data covers vehicle settings, blocked functions, trip planning,
 * activity lists, inbox and outbox messages, and trailers. Callers share one instance from
 * getInstance, and the static attachCoordinates flag, set by the two-argument overload, makes
 * every fetch method stamp its task with the current GPS position through addCoordinates. Each
 * fetch builds a task, runs it, accepts the returned bean only when it is non-null and carries no
 * error state, and then writes the result. Settings and blocked functions keep a retry flag in
 * preferences that stays "true" until a usable answer arrives. refreshAll and refreshAllAndReset
 * fetch blocked functions first and vehicle settings second, and refreshAllAndReset can clear
 * tables beforehand.
 */
package com.galdavik.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDiskIOException;
import android.util.Log;

import com.galdavik.config.InjectionApplier;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.TaskStatus;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ConnectionException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.AuthRequest;
import com.galdavik.model.Batch;
import com.galdavik.model.Job;
import com.galdavik.model.KeyValue;
import com.galdavik.model.KeyValueList;
import com.galdavik.model.LabelList;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Place;
import com.galdavik.model.Response;
import com.galdavik.model.Remark;
import com.galdavik.model.Route2;
import com.galdavik.model.RouteSegment;
import com.galdavik.model.TrailerJob;
import com.galdavik.model.TripBean;
import com.galdavik.model.TripItem;
import com.galdavik.model.TripList;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.GPSController;
import com.galdavik.task.AbstractTask;
import com.galdavik.task.DriverStatusTask;
import com.galdavik.task.GeneralTask;
import com.galdavik.task.MessageCountTask;
import com.galdavik.task.PositionTask;
import com.galdavik.task.StartActivityTask;
import com.galdavik.task.StatusTask;
import com.galdavik.task.TripStatusTask;
import com.galdavik.task.VehicleSettingsTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.util.List;

/**
 * Only getInstance can create the one instance, because the constructor is private.
 * getTripPlanningData2 is the only method that locks on the instance, so the other fetches can run
 * at the same time from different threads.
 */
public final class UpdateData {

    /**
     * Set only while it is still null, so after the first getInstance call it always refers to the
     * same object for the life of the process.
     */
    private static UpdateData instance;
    /**
     * The Context passed by whichever caller created the instance. It is used for the database
     * helper, preferences, tasks, the package manager and database deletion, and later getInstance
     * calls never change it.
     */
    private Context context;
    /**
     * Static and shared by every caller. Only the two-argument getInstance writes it, on every
     * call, and the one-argument overload leaves it as it is, so it stays false until first set
     * and then keeps the last value given.
     */
    private static boolean attachCoordinates;

    /**
     * Kept private so that instances come only from the synchronized getInstance methods.
     */
    private UpdateData(Context context) {
        this.context = context;
    }

    /**
     * This prevents two threads from entering the critical section at the same
     * time.
     */
    public static synchronized UpdateData getInstance(Context context) {
        // The lazy check and the creation run under the class lock. If two threads call at once,
        // one builds the object and the other gets that same object, and the second caller's
        // context is discarded.
        if (instance == null) {
            instance = new UpdateData(context);
            Log.d("Database Helper", "new Update data object created  " + instance);
        }
        return instance;
    }

    /**
     * Returns the same singleton as the one-argument overload, but it also overwrites the static
     * attachCoordinates flag on every call, even when the instance already exists. This changes
     * whether all later fetches, from any caller, send coordinates.
     */
    public static synchronized UpdateData getInstance(Context context, boolean attachCoordinates) {
        if (instance == null) {
            instance = new UpdateData(context);
            Log.d("Database Helper", "new Update data object created  " + instance);
        }
        // The flag is written outside the null check, so a caller that passes false turns
        // coordinates off for everyone from then on.
        UpdateData.attachCoordinates = attachCoordinates;
        return instance;
    }

    /**
     * Puts the GPS position on a task and returns the same task object, which lets callers cast it
     * back to its concrete type. Nothing is added when Utility.isFunctionBlocked(context, 0)
     * reports true.
     */
    private AbstractTask addCoordinates(AbstractTask task) {
        if (!Utility.isFunctionBlocked(context, 0)) {
            Log.d("Update Data", "getCo_Ordinates()");
            NumericRange ranges = GPSController.getInstance().getCoordinates();
            // The position arrives packed in a NumericRange: its min text carries the latitude and
            // its max text the longitude.
            String latitude = ranges.getMinText();
            String longitude = ranges.getMaxText();
            // Each coordinate is set only when Utility.isNonZero accepts its text, so a zero
            // reading leaves that field of the task as it was. Text that is not a number makes
            // Double.valueOf throw NumberFormatException.
            if (Utility.isNonZero(latitude)) {
                task.setLatitude(Double.valueOf(latitude));
            }
            if (Utility.isNonZero(longitude)) {
                task.setLongitude(Double.valueOf(longitude));
            }
            Log.d("Update Data", "Task's Latitude: " + task.getLatitude());
            Log.d("Update Data", "Task's Longitude: " + task.getLongitude());
        }
        return task;
    }

    /**
     * Gathers places that belong to no trip into one synthetic TripItem and appends it to the
     * trips of the same TripList, which it changes in place and returns. Its trip id and status
     * are both the PLACE_WITH_NO_TRIP text, its item status is "ALL" and it is marked closed.
     */
    private TripList addNoTripPlace(TripList details) {
        List<Place> places = details.getPlaces();

        // A null or empty place list leaves the details untouched. When places exist, getTrips()
        // must be non-null, or the add below throws NullPointerException.
        if (places != null && !places.isEmpty()) {
            TripItem trip = new TripItem();
            trip.setPlaces(places);
            trip.setStatus(TaskStatus.PLACE_WITH_NO_TRIP.toString());
            trip.setItemStatus("ALL");
            trip.setTripId(TaskStatus.PLACE_WITH_NO_TRIP.toString());
            // The count is the sum of the places' item counts plus the number of places. For
            // example, two places holding 3 and 4 items give 3 + 4 + 2 = 9.
            int placeCount = 0;
            for (Place place : trip.getPlaces()) {
                placeCount = placeCount + place.getItemCount();
            }
            trip.setCount(placeCount + trip.getPlaces().size());
            trip.setClosed(true);
            // The synthetic trip is appended after the server's trips, so it is the last entry
            // that later code iterates and counts.
            details.getTrips().add(trip);
        }
        return details;

    }

    /**
     * Keeps only the avoid letters t, h and f, ignoring case. Each appears at most once and always
     * in the order t, h, f, whatever the input order. For example, "F;x;T" is lowered to "f;x;t"
     * and gives "tf", and input with none of the three letters gives an empty string.
     */
    private String filterAvoidFlags(String avoids) {

        String result = "";
        // A null argument would throw here. The only caller passes the output of String.valueOf,
        // which turns a null setting value into the text "null"; that text holds none of t, h or
        // f, so the result is "".
        String avoidFlags = avoids.toLowerCase();
        if (avoidFlags.contains("t")) {
            result += "t";
        }
        if (avoidFlags.contains("h")) {
            result += "h";
        }
        if (avoidFlags.contains("f")) {
            result += "f";
        }
        return result;
    }

    /**
     * Sends the start-activity request and returns the server's AuthRequest, or null. When the
     * first attempt throws CodedException, it logs in again synchronously with the given
     * credentials and, only if that yields a session id, sends the request once more. The four
     * credential parameters are used only for that re-login. Exceptions other than CodedException
     * propagate to the caller.
     */
    public AuthRequest startActivity2(int activityID, String driverCode,
                                        String vehicleCode, String password, String company) throws ServiceException {
        AuthRequest requestBoolean = null;
        // One task object serves both attempts, so the position and any coordinates set below are
        // reused for the retry.
        StartActivityTask activityTask = new StartActivityTask(context);
        // Coordinates are read once here, before the first attempt, and are not refreshed for the
        // retry.
        if (attachCoordinates) {
            activityTask = (StartActivityTask) addCoordinates(activityTask);
        }

        // The activity id travels to the task through setPosition, and it must be set before
        // executeWithTries is called.
        activityTask.setPosition(activityID);
        try {
            requestBoolean = (AuthRequest) activityTask.executeWithTries(true);
        } catch (CodedException e) {
            Log.e("Update Data", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "startActivity(int activityID, String driverCode," +
                            "String vehicleCode, String password," +
                            "String companyCode) ", e.getMessage());

            // Stays false unless the re-login below returns a successful Remark with non-null
            // text.
            boolean isNewSessionCreated = false;

            // The language argument is fixed to "en". The credentials are passed in the order
            // company, vehicle, password and driver.
            Remark response = Utility.loginSync(context, company, vehicleCode, password, driverCode, "en", false, true);

            // The session id counts as new only when the response reports success and carries a
            // session id.
            if (response != null && response.isSuccess() && response.getText() != null) {
                // The new session id is stored before the retry below, so the retried request can
                // pick it up.
                SharedPrefsWrapper.getInstance(context).putString("SessionID", response.getText());
                Log.d("Update Data", "New Session ID received");
                isNewSessionCreated = true;
            }

            // When the re-login fails, requestBoolean is still null from its initial value, and
            // that null is what the method returns.
            if (isNewSessionCreated) {
                Log.d("Update Data", "autologin was successful...so calling startActivity()");
                // After a successful re-login the start request is sent once more; the task reads
                // the new session id when it builds the request. A further CodedException is
                // logged and the result stays null.
                try {
                    requestBoolean = (AuthRequest) activityTask.executeWithTries(true);
                } catch (CodedException retryException) {
                    Log.e("Update Data", Log.getStackTraceString(retryException));
                }

            } else {
                Log.d("Update Data", "autologin failed...so NOT calling startActivity()");
            }

        }
        // This is null when the first attempt failed and the re-login or the retry did not
        // succeed.
        return requestBoolean;
    }

    /**
     * Removes the whole local database file "database_galdavik".
     */
    public void deleteDatabase() {
        Log.i("Update Data", "deleteDatabase method starts");
        // The helper instance is released before the file is deleted, so the helper no longer
        // holds the database when it is removed.
        DatabaseHelper.getInstance(context).releaseInstance();
        context.deleteDatabase("database_galdavik");
        Log.i("Update Data", "deleteDatabase method Ends");
    }

    /**
     * Refreshes the blocked functions and the vehicle settings.
     */
    public void refreshAll(boolean isAutoMode) {

        // Blocked functions are always fetched with isAutoMode false here, so a null label list
        // resets every block flag to "false". The settings fetch runs second, so a "GPS Frequency"
        // of "0" written for GPS_OFF_BLOCK can then be replaced by a value from the settings.
        getBlockedFunctions2(false);
        getVehicleSettings2(isAutoMode);
    }

    /**
     * Works like refreshAll, except that the caller's isAutoMode also reaches
     * getBlockedFunctions2, and tables can be cleared first.
     */
    public void refreshAllAndReset(boolean clear, boolean isAutoMode) {

        // Clearing happens before both fetches. The inbox and outbox are kept when their
        // last-known modification ids exist.
        if (clear) {
            clearTablesForUpdate();
        }
        // In auto mode a null label list leaves the stored block flags as they were, unlike
        // refreshAll.
        getBlockedFunctions2(isAutoMode);
        getVehicleSettings2(isAutoMode);
    }

    /**
     * Empties the local tables ahead of a refresh. The inbox and outbox are rebuilt only when no
     * last-known modification id is stored. The planning, place, question-path and
     * file-content-code tables and the related activities are always cleared.
     */
    private void clearTablesForUpdate() {
        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
        DatabaseHelper dh = DatabaseHelper.getInstance(context);
        // These reads use the same preferences that getInboxData2 and getOutboxData2 write, so
        // tables that hold synced messages survive the reset.
        truncateInboxIfNeeded(pref, dh);
        truncateOutboxIfNeeded(pref, dh);
        // Clears both planning and place data, which getTripPlanningData2 fills again through
        // saveSchedule.
        clearPlanningData(dh);
        dh.truncateSendQuestionPathTable();
        dh.truncateFileContentCodes();
        dh.deleteRelatedActivities();
    }

    private void truncateInboxIfNeeded(SharedPrefsWrapper pref, DatabaseHelper dh) {
        Log.d("Update Data", "Inbox Table from UpdateData");
        // getInboxData2 writes this key after storing messages. While the key is absent, the inbox
        // table is rebuilt empty through createInboxTable.
        String lastKnownModificationID = pref.getString(IntentKeys.KEY_INBOX_LAST_KNOWN_MODIFICATION_ID, null);
        if (lastKnownModificationID == null) {
            Log.d("Update Data", "lastKnownModificationID is null..so truncating inbox table");
            dh.createInboxTable();
        }
    }

    private void truncateOutboxIfNeeded(SharedPrefsWrapper pref, DatabaseHelper dh) {
        Log.d("Update Data", "outbox Table from UpdateData");
        // getOutboxData2 writes this key, and it writes null when the outbox table holds no
        // modification id, which makes this reset run on the next clear.
        String lastKnownModificationID = pref.getString(IntentKeys.KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID, null);
        if (lastKnownModificationID == null) {
            Log.d("Update Data", "lastKnownModificationID is null...so truncating outbox table ");
            dh.resetOutboxTable();
        }
    }


    /**
     * Planning rows and place rows are cleared together, so no places are left behind from a
     * schedule that was removed.
     */
    private void clearPlanningData(DatabaseHelper dh) {
        Log.d("Update Data", "Truncating Planning Table from UpdateData");
        dh.truncatePlanningTable();
        dh.truncatePlaceTable2();
    }

    /**
     * Fetches the vehicle settings and stores them in the shared preferences.
     */
    public void getVehicleSettings2(boolean isAutoMode) {
        // Maps each known server setting key to preference entries and writes a default when a key
        // is missing. One KeyValue probe carrying only a key is used for every lookup, so indexOf
        // and contains depend on KeyValue.equals matching that probe against list entries. Blocks
        // that depend on one another, such as mandatory order overriding suspend, rely on the
        // order of the code.
        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);

        VehicleSettingsTask vehicleSetting = new VehicleSettingsTask(context);
        if (attachCoordinates) {
            vehicleSetting = (VehicleSettingsTask) this.addCoordinates(vehicleSetting);
        }
        try {

            // The retry flag is set before the fetch and cleared only when a non-empty list
            // arrives. A null response, an empty list or a ServiceException all leave it "true".
            pref.putString("should_retry_vehicle_setting", "true");

            // When this returns null, nothing below runs, not even InjectionApplier. Stored
            // settings then stay exactly as they were.
            KeyValueList keyValueResponce = vehicleSetting.getKeyValueList();

            // A non-null response with a null or empty item list goes to the default branch near
            // the end instead.
            if (keyValueResponce != null) {

                List<KeyValue> vehicalSettingslist = keyValueResponce
                        .getItems();
                Log.d("Update Data", "getVehicleSettings List"
                        + vehicalSettingslist);

                // The one probe object is reused for every setting. Each block sets its key just
                // before searching, so a block moved without its setKey call would look up the
                // wrong key.
                KeyValue vehicalSetting = new KeyValue();

                String currentLinntervalValue;
                String isGPSIntervalSet;
                // Both flags are read before anything is written, so they describe the previous
                // run. "CheckModification" is "true" when that run found TX_SMART_GETMOD_INTERVAL,
                // and "NextLogin" is "true" when it found TX_SMART_GPS_INTERVAL.
                String checkModification = pref.getString("CheckModification",
                        "false");
                Boolean checkModificationFlag = Boolean
                        .parseBoolean(checkModification);

                String checkNextLogin = pref
                        .getString("NextLogin", "false");
                Boolean checkNextLoginFlag = Boolean.parseBoolean(checkNextLogin);

                String isShowAllCommentBlocked;
                String howToShowTripsBlocks;
                String isTripCloseAlwaysAllowed;
                String isPlaceAllowSuspend;
                String isSequencingPlaceAllow;
                String isAutoDetectDriving;
                String googleMapsAvoids;
                // useCmrFlag holds a preference key name, not a value, and cmrFlag is later reused
                // to carry log text.
                String useCmrFlag = "TX_SMART_USE_TRANSFOLLOW_CMR";
                String cmrFlag = "false";
                String transfollowCMRFlag;
                String pionireCMRFlag;
                String isBuiltinScannerSupported;
                // 1 means "GPS Frequency" holds minutes and is multiplied by 60 further down, and
                // 0 leaves the value as stored. Every branch of the seconds-key logic assigns it,
                // so this starting 1 never decides the outcome on its own.
                int showIsAutoMode = 1;

                vehicalSetting
                        .setKey("TX_SMART_GETMOD_INTERVAL");
                // A null or empty list sends control to the defaults branch. That branch writes
                // defaults only outside auto mode.
                if (vehicalSettingslist != null
                        && !vehicalSettingslist.isEmpty()) {
                    // Any non-empty list clears the retry flag, even one that holds none of the
                    // expected keys.
                    pref.putString("should_retry_vehicle_setting", "false");

                    // When the modification interval is present, it is stored and
                    // CheckModification becomes "true". When it is missing, the value falls back
                    // to 5 only if the previous run had found it, and otherwise the stored
                    // frequency is kept.
                    if ((vehicalSettingslist.indexOf(vehicalSetting) != -1)) {

                        // String.valueOf turns a null setting value into the text "null", so the
                        // string values below are never null. The same holds for every lookup in
                        // this method.
                        currentLinntervalValue = String.valueOf(vehicalSettingslist.get(
                                vehicalSettingslist.indexOf(vehicalSetting))
                                .getValue());

                        // Saving into SharedPreference
                        pref.putString("Messsage Frequency",
                                currentLinntervalValue);
                        pref.putString("CheckModification", "true");

                        Log.d("Update Data",
                                "getVehicleSettings() : Server value(Check for modification)"
                                        + currentLinntervalValue);

                    } else {


                        // The fallback to 5 is written only on the first run after the key goes
                        // missing. Because CheckModification then becomes "false", later runs
                        // without the key leave the value alone.
                        if (checkModificationFlag == true) {
                            pref.putString("Messsage Frequency",
                                    String.valueOf(5));
                        }

                        pref.putString("CheckModification", "false");

                        Log.d("Update Data",
                                "getVehicleSettings():Server value Failed");
                    }
                    vehicalSetting
                            .setKey("TX_SMART_GPS_INTERVAL");

                    // When the GPS interval is present, it is stored, gps_interval_has_been_set
                    // becomes true and NextLogin becomes "true". For example, a value of 10 stores
                    // "10", and the seconds block below may then convert it.
                    if ((vehicalSettingslist.indexOf(vehicalSetting) != -1)) {

                        currentLinntervalValue = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());

                        // Saving into SharedPreference
                        pref.putString("GPS Frequency", currentLinntervalValue);
                        pref.putBoolean("gps_interval_has_been_set", true);
                        pref.putString(
                                "NextLogin", "true");
                        Log.d("Update Data",
                                "getVehicleSettings() : Server value(GPS interval)"
                                        + currentLinntervalValue);

                    } else {

                        // When the key is missing, a set interval flag is only cleared and the
                        // stored frequency is kept. The 300 default is written only when the flag
                        // was already false and the previous run found the key.
                        if (pref.getBoolean(
                                "gps_interval_has_been_set",
                                false)) {
                            pref.putBoolean("gps_interval_has_been_set",
                                    false);

                            // check for next login , if it is true then set to default else set prvious set value and do not do anything
                        } else if (checkNextLoginFlag == true) {
                            // 300 is written as a number of minutes, so with the flag now true the
                            // conversion further down turns it into seconds; see the 300 special
                            // case there.
                            pref.putString("GPS Frequency",
                                    String.valueOf(300));
                            pref.putBoolean("gps_interval_has_been_set",
                                    true);

                        }
                        // NextLogin is reset on every run that lacks the key, whichever branch ran
                        // above.
                        pref.putString("NextLogin", "false");
                        Log.d("Update Data",
                                "getVehicleSettings():Server value Failed");
                    }

                    vehicalSetting
                            .setKey("TX_SMART_GPS_INTERVAL_IN_SEC");

                    // The seconds key's own value is only logged and used to choose a branch; it
                    // is never written to "GPS Frequency". A value of "0" asks for minutes to be
                    // converted, and any other value keeps the stored number as it is.
                    if ((vehicalSettingslist.indexOf(vehicalSetting) != -1)) {

                        currentLinntervalValue = String.valueOf(vehicalSettingslist.get(vehicalSettingslist.indexOf(vehicalSetting)).getValue());
                        Log.e("Update Data", "TX_SMART_GPS_INTERVAL_IN_SEC received from server : " + currentLinntervalValue);

                        // This reads the flag as the GPS interval block above left it in this same
                        // run.
                        isGPSIntervalSet = pref.getBoolean("gps_interval_has_been_set",
                                false) ? "true" : "false";

                        String currentPrefGPSValue = pref.getString("GPS Frequency", "0");
                        // Text in "GPS Frequency" that is not a number makes parseInt throw
                        // NumberFormatException, which the ServiceException handler below does not
                        // catch.
                        int gpsFrequency = Integer.parseInt(currentPrefGPSValue);

                        // Only the exact text "0" selects conversion. Text such as "00" or "null"
                        // goes to the branch that does not convert.
                        if (currentLinntervalValue.equals("0")) {

                            // Records under the preference key "false" whether the seconds value
                            // was zero (stored "false") or non-zero (stored "true").
                            pref.putString("false", "false");

                            // With the flag set, a stored "10" becomes 600 below. A stored 300 is
                            // first replaced by 5, so it becomes 300 again below rather than
                            // 18000.
                            if ((isGPSIntervalSet.equals("true") || gpsFrequency == 300)) {
                                if (gpsFrequency == 300) {
                                    pref.putString("GPS Frequency", String.valueOf(5));
                                }

                                Log.e("Update Data", "Convert to Seconds on code level with Flag 0");
                                showIsAutoMode = 1;// convert to seconds
                            } else {
                                showIsAutoMode = 0;

                            }


                        } else {

                            // A non-zero seconds value means the stored frequency is used as it
                            // is, so mode 0 skips the multiplication.
                            pref.putString("false", "true");
                            showIsAutoMode = 0;
                            Log.e("Update Data", "Do not convert to seconds and Show as IS on UI with Flag 1");
                        }
                        Log.d("Update Data", "getVehicleSettings(): GPS_FREQUENCY_IN_SEC : " + currentLinntervalValue);


                    } else {

                        // With no seconds key at all, a set interval or a stored 300 is converted
                        // to seconds, and only a stored 300 is first replaced by 5.
                        isGPSIntervalSet = pref.getBoolean("gps_interval_has_been_set",
                                false) ? "true" : "false";
                        // This follows the same test as the zero-value path above, so a missing
                        // seconds key behaves like a seconds value of "0".
                        String currentPrefGPSValue = pref.getString("GPS Frequency", "0");
                        int gpsFrequency = Integer.parseInt(currentPrefGPSValue);


                        // The key "false" is written as "false" here, the same as for a zero
                        // seconds value.
                        pref.putString("false", "false");
                        if ((isGPSIntervalSet.equals("true") || gpsFrequency == 300)) {
                            showIsAutoMode = 1;
                            if (gpsFrequency == 300) {
                                pref.putString("GPS Frequency", String.valueOf(5));
                            }
                            Log.e("Update Data", "Convert to Seconds on code level with Flag 0");

                        } else {
                            showIsAutoMode = 0;
                        }

                    }

                    // Converts the stored minutes to seconds. The multiplication applies to
                    // whatever "GPS Frequency" holds at this point.
                    if (showIsAutoMode == 1) {
                        String getGPSFrequency = pref.getString("GPS Frequency", String.valueOf(5));
                        // For example, "5" becomes 5 * 60 = 300. A non-numeric stored value throws
                        // NumberFormatException here, and that exception is not caught.
                        int convertedToSeconds = Integer.parseInt(getGPSFrequency) * 60;

                        pref.putString("GPS Frequency", String.valueOf(convertedToSeconds));

                        Log.e("Update Data", "GPS_INTERVAL = " + convertedToSeconds + " | IN_SEC_FLAG = 0  ");
                    }


                    // The raw value is stored as it is. A missing key stores "0", the same default
                    // the empty-list branch writes.
                    vehicalSetting
                            .setKey("TX_SMART_DRIVING_TOAST_MESSAGE");
                    if ((vehicalSettingslist.contains(vehicalSetting))) {

                        String toastMessage = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        if (toastMessage != null) {
                            pref.putString("TX_SMART_DRIVING_TOAST_MESSAGE", toastMessage);

                        } else {
                            pref.putString("TX_SMART_DRIVING_TOAST_MESSAGE", "0");

                            Log.d("DRIVING_TOAST_MESSAGE", "TX_SMART_DRIVING_TOAST_MESSAGE : Value Null So setting default 0");

                        }
                    } else {

                        pref.putString("TX_SMART_DRIVING_TOAST_MESSAGE", "0");
                        Log.d("DRIVING_TOAST_MESSAGE", "TX_SMART_DRIVING_TOAST_MESSAGE : setting tag Not Availale");
                    }


                    // "1", in any case, maps to "true" and anything else to "false". A missing key
                    // defaults to "true", so only an explicit value other than "1" turns the
                    // preference off.
                    vehicalSetting
                            .setKey("TX_SMART_STOPS_EXPAND_COMMENT");
                    if ((vehicalSettingslist.contains(vehicalSetting))) {

                        isShowAllCommentBlocked = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        // This preference key differs from the server key, so readers look for
                        // "isShowAllPlaceCommentBlocked".
                        pref.putString("isShowAllPlaceCommentBlocked",
                                (isShowAllCommentBlocked.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data",
                                "TX_SMART_STOPS_EXPAND_COMMENT :"
                                        + isShowAllCommentBlocked);

                    } else {

                        pref.putString("isShowAllPlaceCommentBlocked", "true");
                        Log.d("Update Data",
                                "TX_SMART_STOPS_EXPAND_COMMENT : 1(Defalut)");
                    }

                    // The scanner list is stored as raw text, and a missing key stores the empty
                    // string.
                    vehicalSetting
                            .setKey("TX_SMART_SUPPORTED_BUILTIN_SCANNER");
                    if ((vehicalSettingslist.contains(vehicalSetting))) {
                        isBuiltinScannerSupported = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        if (isBuiltinScannerSupported != null) {
                            pref.putString(
                                    "TX_SMART_LIST_OF_SUPPORTED_BUILTIN_SCANNER",
                                    isBuiltinScannerSupported);
                            Log.d("Update Data",
                                    "TX_SMART_LIST_OF_SUPPORTED_BUILTIN_SCANNER :"
                                            + isBuiltinScannerSupported);
                        }
                    } else {
                        pref.putString(
                                "TX_SMART_LIST_OF_SUPPORTED_BUILTIN_SCANNER",
                                "");
                        Log.d("Update Data",
                                "TX_SMART_LIST_OF_SUPPORTED_BUILTIN_SCANNER : ''");
                    }

                    // Becomes false only when TX_SMART_USE_TRANSFOLLOW_CMR is present. The
                    // combined TX_SMART_USE_CMR list below then decides both CMR flags whenever it
                    // is present.
                    boolean isDefaultCMR = true;

                    vehicalSetting
                            .setKey("TX_SMART_USE_TRANSFOLLOW_CMR");
                    // useCmrFlag names the same key as the literal "TX_SMART_USE_TRANSFOLLOW_CMR"
                    // used in the other branches, so all of them write one preference.
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        cmrFlag = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        // Always true, because String.valueOf never returns null. "1" stores
                        // "true" and anything else stores "false".
                        if (cmrFlag != null) {
                            if (cmrFlag.equals("1")) {
                                pref.putString(useCmrFlag,
                                        "true");
                                cmrFlag = "TX_SMART_USE_TRANSFOLLOW_CMR :true";

                            } else {
                                pref.putString(useCmrFlag,
                                        "false");
                                cmrFlag = "TX_SMART_USE_TRANSFOLLOW_CMR :false";

                            }
                            Log.d("Update Data", cmrFlag);

                            isDefaultCMR = false;
                        }

                    } else {

                        pref.putString("TX_SMART_USE_TRANSFOLLOW_CMR", "false");
                        Log.d("Update Data",
                                "TX_SMART_USE_TRANSFOLLOW_CMR : false");

                    }

                    // When the combined list is present, it overrides the single flag: both CMR
                    // preferences are reset to "false" and then set to "true" for each matching
                    // entry.
                    vehicalSetting
                            .setKey("TX_SMART_USE_CMR");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {

                        pref.putString(
                                "TX_SMART_USE_TRANSFOLLOW_CMR",
                                "false");
                        pref.putString(
                                "TX_SMART_USE_PIONIRA_CMR",
                                "false");

                        String list = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        // An empty value leaves both preferences "false". Entries are split on ';'
                        // and compared ignoring case, so a value listing both names in the code,
                        // separated by ';', sets both to "true".
                        if (!list.isEmpty()) {
                            String[] cmrArr = list.split(";");
                            for (String cmr : cmrArr) {
                                if (cmr.equalsIgnoreCase("TRANSFOLLOW")) {
                                    pref.putString(
                                            "TX_SMART_USE_TRANSFOLLOW_CMR",
                                            "true");
                                    transfollowCMRFlag = "TX_SMART_USE_TRANSFOLLOW_CMR :true";
                                    Log.d("Update Data", transfollowCMRFlag);
                                }
                                if (cmr.equalsIgnoreCase("PIONIRA")) {
                                    pref.putString(
                                            "TX_SMART_USE_PIONIRA_CMR",
                                            "true");
                                    pionireCMRFlag = "TX_SMART_USE_PIONIRA_CMR :true";
                                    Log.d("Update Data", pionireCMRFlag);
                                }

                            }
                        }

                    } else {

                        // Without the combined list, the single-flag value chosen above is kept,
                        // and the second CMR preference is always "false".
                        if (isDefaultCMR) {
                            pref.putString(
                                    "TX_SMART_USE_TRANSFOLLOW_CMR",
                                    "false");
                        }

                        pref
                                .putString(
                                        "TX_SMART_USE_PIONIRA_CMR",
                                        "false");
                        Log.d("Update Data",
                                "TX_SMART_USE_TRANSFOLLOW_CMR and TX_SMART_USE_PIONIRA_CMR : false");
                    }


                    // A non-empty value is stored as the logo address, and an empty value or a
                    // missing key stores null. A null setting value reaches this code as the text
                    // "null" and is stored as that text.
                    vehicalSetting
                            .setKey("TX_SMART_URL_LOGO");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {

                        String logoURL = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        if (logoURL != null && !logoURL.equals("")) {
                            pref.putString(
                                    "TX_SMART_URL_LOGO",
                                    logoURL);
                            String tag = "TX_SMART_URL_LOGO : ";
                            Log.d("TX_SMART_URL_LOGO", tag + logoURL);


                        } else {

                            pref.putString("TX_SMART_URL_LOGO", null);
                            Log.d("TX_SMART_URL_LOGO", "TX_SMART_URL_LOGO availabe but value : NULL");

                        }
                    } else {
                        pref.putString("TX_SMART_URL_LOGO", null);
                        Log.d("TX_SMART_URL_LOGO", "NO TX_SMART_URL_LOGO found.");
                    }

                    // The value is stored as raw text, with "1" as the default when the key is
                    // missing.
                    vehicalSetting
                            .setKey("TX_SMART_TRIPS_SHOW_HOW");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        howToShowTripsBlocks = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        pref.putString("howToShowTrips",
                                howToShowTripsBlocks);
                        Log.d("Update Data",
                                "TX_SMART_TRIPS_SHOW_HOW :"
                                        + howToShowTripsBlocks);

                    } else {

                        pref.putString("howToShowTrips", "1");
                        Log.d("Update Data", "TX_SMART_TRIPS_SHOW_HOW : 1(Defalut)");
                    }

                    // Only "1", ignoring case, gives "true", and a missing key gives "false".
                    vehicalSetting
                            .setKey("TX_SMART_TRIPS_CLOSEALWAYS");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        isTripCloseAlwaysAllowed = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        pref.putString("isTripsCloseAlways",
                                (isTripCloseAlwaysAllowed.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data", "TX_SMART_TRIPS_CLOSEALWAYS : "
                                + isTripCloseAlwaysAllowed);

                    } else {
                        pref.putString("isTripsCloseAlways", "false");
                        Log.d("Update Data",
                                "TX_SMART_TRIPS_CLOSEALWAYS : 0(Default)");
                    }

                    // One numeric code sets two preferences. "1" or "3" makes isPlaceAllowSuspend
                    // "true", and "2" or "3" makes is_send_activity_on_stop_now true. So "3" sets
                    // both, and "0" or any other value sets neither.
                    vehicalSetting
                            .setKey("TX_SMART_PLACES_ALLOWSUSPEND");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        isPlaceAllowSuspend = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        Log.d("Update Data",
                                "IS_SEND_ACTIVITY_ON_STOP_NOW : 0(Default)");
                        // The mandatory-order block below can overwrite this preference with
                        // "false", so it has to run after this one.
                        pref.putString("isPlaceAllowSuspend",
                                (isPlaceAllowSuspend.equalsIgnoreCase("1") || isPlaceAllowSuspend.equalsIgnoreCase("3") ? "true" : "false"));
                        boolean isSendActivityOnStopNow =
                                isPlaceAllowSuspend.equalsIgnoreCase("2") || isPlaceAllowSuspend.equalsIgnoreCase("3");
                        pref.putBoolean(
                                "is_send_activity_on_stop_now",
                                isSendActivityOnStopNow);
                        Log.d("Update Data",
                                "getVehicleSettings() : Server value(TX_SMART_PLACES_ALLOWSUSPEND) : "
                                        + isPlaceAllowSuspend);

                    } else {
                        pref.putString("isPlaceAllowSuspend", "false");
                        Log.d("Update Data",
                                "TX_SMART_PLACES_ALLOWSUSPEND : 0(Default)");
                        pref.putBoolean(
                                "is_send_activity_on_stop_now", false);
                        Log.d("Update Data",
                                "IS_SEND_ACTIVITY_ON_STOP_NOW : 0(Default)");

                    }

                    // The value "1" enables mandatory order and forces isPlaceAllowSuspend to
                    // "false", whatever the block above wrote. is_send_activity_on_stop_now is
                    // left as that block set it.
                    vehicalSetting
                            .setKey("TX_SMART_PLACES_MANDATORY_ORDER");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        isSequencingPlaceAllow = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());

                        if (isSequencingPlaceAllow.equalsIgnoreCase("1")) {
                            pref.putString("isSequencingPlaceAllow",
                                    "true");
                            pref.putString("isPlaceAllowSuspend", "false");

                        } else {
                            pref.putString("isSequencingPlaceAllow",
                                    "false");
                        }

                        Log.d("Update Data",
                                "getVehicleSettings() : Server value(TX_SMART_PLACES_MANDATORY_ORDER) : "
                                        + isSequencingPlaceAllow);

                    } else {
                        pref.putString("isSequencingPlaceAllow", "false");
                        Log.d("Update Data",
                                "TX_SMART_PLACES_MANDATORY_ORDER : 0(Default)");
                    }

                    // "1" maps to "true" and any other value to "false". A missing key defaults to
                    // "true", as in the empty-list branch.
                    vehicalSetting
                            .setKey("TX_SMART_DETECT_DRIVING_AUTO");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        isAutoDetectDriving = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        pref.putString("isAutoDetectDriving",
                                (isAutoDetectDriving.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data",
                                "TX_SMART_DETECT_DRIVING_AUTO : "
                                        + isAutoDetectDriving);

                    } else {
                        pref.putString("isAutoDetectDriving", "true");
                        Log.d("Update Data",
                                "TX_SMART_DETECT_DRIVING_AUTO : 1(Default)");
                    }

                    // The raw value is parsed with Integer.valueOf, so a missing key gives 0 while
                    // non-numeric text, including "null", throws NumberFormatException, which is
                    // not caught here.
                    vehicalSetting
                            .setKey("TX_SMART_SHOW_PHOTOBLOCK_PLANNING");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        int isPhotoBlockSize = Integer
                                .valueOf(vehicalSettingslist.get(
                                        vehicalSettingslist.indexOf(vehicalSetting)).getValue());
                        pref.putInt("TX_SMART_SHOW_PHOTOBLOCK_PLANNING",
                                isPhotoBlockSize);
                        Log.d("TX_SMART_SHOW_PHOTOBLOCK_PLANNING", " : " + isPhotoBlockSize);
                    } else {
                        pref.putInt("TX_SMART_SHOW_PHOTOBLOCK_PLANNING", 0);
                        Log.d("TX_SMART_SHOW_PHOTOBLOCK_PLANNING", " default 0 ");
                    }

                    // Parsed and defaulted the same way as the photo block size above.
                    vehicalSetting
                            .setKey("TX_SMART_SHOW_DOCUMENT_PLANNING");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        int isDocBlockSize = Integer
                                .valueOf(vehicalSettingslist.get(
                                        vehicalSettingslist.indexOf(vehicalSetting)).getValue());
                        pref.putInt("TX_SMART_SHOW_DOCUMENT_PLANNING",
                                isDocBlockSize);
                        Log.d("TX_SMART_SHOW_DOCUMENT_PLANNING", " : " + isDocBlockSize);
                    } else {
                        pref.putInt("TX_SMART_SHOW_DOCUMENT_PLANNING", 0);
                        Log.d("TX_SMART_SHOW_DOCUMENT_PLANNING", " default 0 ");
                    }


                    // The preference key keeps its own spelling, "ShwoNotScannedProductsOnly".
                    // Readers and the empty-list branch use that exact text.
                    vehicalSetting
                            .setKey("TX_SMART_PRODSCAN_SHOW_NOTSCANNED");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        String showNotScannedProducts = String
                                .valueOf(vehicalSettingslist
                                        .get(
                                                vehicalSettingslist
                                                        .indexOf(vehicalSetting))
                                        .getValue());

                        pref.putString("ShwoNotScannedProductsOnly",
                                showNotScannedProducts.equalsIgnoreCase("1") ? "true"
                                        : "false");
                        Log.d("Update Data",
                                "TX_SMART_PRODSCAN_SHOW_NOTSCANNED : "
                                        + showNotScannedProducts);
                    } else {
                        pref.putString("ShwoNotScannedProductsOnly", "false");
                        Log.d("Update Data",
                                "TX_SMART_PRODUCTSCAN_SHOW_NOTSCANNED : 0(Default)");
                    }


                    // A value equal, ignoring case, to the name in the code turns custom
                    // navigation on and leaves NavigationIndex untouched. Any other value turns it
                    // off and resets the index to "0".
                    vehicalSetting
                            .setKey("TX_SMART_USE_CUSTOM_NAVIGATION");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        String customNavigationID = String
                                .valueOf(vehicalSettingslist
                                        .get(
                                                vehicalSettingslist
                                                        .indexOf(vehicalSetting))
                                        .getValue());
                        if (customNavigationID.equalsIgnoreCase("WAZE")) {
                            pref.putString("UseCustomNavigation",
                                    "true");
                        } else {
                            pref.putString("UseCustomNavigation", "false");
                            pref.putString("NavigationIndex",
                                    String.valueOf(0));
                        }
                        Log.d("Update Data", "TX_SMART_USE_CUSTOM_NAVIGATION : "
                                + customNavigationID);
                    } else {

                        // With the key missing, defaults are written only outside auto mode. An
                        // automatic refresh therefore keeps the driver's earlier navigation
                        // choice.
                        if (!isAutoMode) {

                            pref.putString("UseCustomNavigation", "false");
                            Log.d("Update Data",
                                    "TX_SMART_USE_CUSTOM_NAVIGATION : False");
                            pref.putString("NavigationIndex",
                                    String.valueOf(0));
                        }
                    }

                    // The stored value is reduced to the avoid letters t, h and f by
                    // filterAvoidFlags, and a missing key stores the empty string.
                    vehicalSetting
                            .setKey("TX_SMART_GOOGLEMAPS_AVOID");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        googleMapsAvoids = String.valueOf(vehicalSettingslist
                                .get(
                                        vehicalSettingslist
                                                .indexOf(vehicalSetting))
                                .getValue());
                        // For example, a server value "H,T" is stored as "th".
                        googleMapsAvoids = filterAvoidFlags(googleMapsAvoids);
                        pref.putString("GoogleMapsAvoid",
                                googleMapsAvoids);
                        Log.d("Update Data",
                                "TX_SMART_GOOGLEMAPS_AVOID : " + googleMapsAvoids);
                    } else {
                        pref.putString("GoogleMapsAvoid",
                                "");
                        Log.d("Update Data",
                                "TX_SMART_GOOGLEMAPS_AVOID : not present, so empty");
                    }

                    // "1", ignoring case, allows manual check-off, and anything else or a missing
                    // key stores "false".
                    vehicalSetting
                            .setKey("TX_SMART_PRODSCAN_MANUAL_CHECKOFF");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        String allowedCheckOff = String
                                .valueOf(vehicalSettingslist
                                        .get(
                                                vehicalSettingslist
                                                        .indexOf(vehicalSetting))
                                        .getValue());
                        pref.putString("ShouldAllowManualCheckOff",
                                (allowedCheckOff.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data",
                                "TX_SMART_PRODSCAN_MANUAL_CHECKOFF : "
                                        + allowedCheckOff);
                    } else {
                        pref.putString(
                                "ShouldAllowManualCheckOff", "false");
                        Log.d("Update Data",
                                "TX_SMART_PRODSCAN_MANUAL_CHECKOFF : 0(Default)");
                    }

                    // The planning text-message preference uses the server key name directly, with
                    // "false" as the default.
                    vehicalSetting
                            .setKey("TX_SMART_SHOW_PLN_TXTMSG");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        String textMsg = String
                                .valueOf(vehicalSettingslist
                                        .get(
                                                vehicalSettingslist
                                                        .indexOf(vehicalSetting))
                                        .getValue());
                        pref.putString("TX_SMART_SHOW_PLN_TXTMSG",
                                (textMsg.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data",
                                "TX_SMART_SHOW_PLN_TXTMSG : "
                                        + textMsg);
                    } else {
                        pref.putString(
                                "TX_SMART_SHOW_PLN_TXTMSG", "false");
                        Log.d("Update Data",
                                "TX_SMART_SHOW_PLN_TXTMSG : 0(Default)");
                    }

                    // Follows the same "1"-means-"true" rule, with "false" as the default.
                    vehicalSetting
                            .setKey("TX_SMART_PROD_OVERVIEW_IMODE");
                    if (vehicalSettingslist
                            .contains(vehicalSetting)) {
                        String overView = String
                                .valueOf(vehicalSettingslist
                                        .get(
                                                vehicalSettingslist
                                                        .indexOf(vehicalSetting))
                                        .getValue());
                        pref.putString("TX_SMART_PROD_OVERVIEW_IMODE",
                                (overView.equalsIgnoreCase("1") ? "true"
                                        : "false"));
                        Log.d("Update Data",
                                "TX_SMART_PROD_OVERVIEW_IMODE : "
                                        + overView);
                    } else {
                        pref.putString(
                                "TX_SMART_PROD_OVERVIEW_IMODE", "false");
                        Log.d("Update Data",
                                "TX_SMART_PROD_OVERVIEW_IMODE : 0(Default)");
                    }

                } else {
                    // A null or empty list writes defaults only outside auto mode, and the retry
                    // flag stays "true". The scanner list, CMR, logo, planning block size and
                    // overview preferences, and the GPS interval flag, are not touched here.
                    if (!isAutoMode) {

                        Log.d("Update Data",
                                "vehicalSettingslist is Empty or Null");
                        Log.d("Update Data",
                                "Setting Value to default");

                        // As on the missing-key path above, the fallback to 5 depends on the
                        // previous run having found the modification interval.
                        if (checkModificationFlag == true) {
                            pref.putString("Messsage Frequency",
                                    String.valueOf(5));
                            pref.putString("CheckModification", "false");
                        }

                        pref.putString("TX_SMART_SHOW_PLN_TXTMSG", "false");

                        // 300 is written here without the minutes-to-seconds step, and
                        // gps_interval_has_been_set is left unchanged.
                        if (checkNextLoginFlag == true) {
                            pref.putString("GPS Frequency",
                                    String.valueOf(300));
                            pref.putString("NextLogin", "false");

                        }
                        pref.putString("isShowAllPlaceCommentBlocked",
                                "true");
                        pref.putString("howToShowTrips", "1");
                        pref.putString("isTripsCloseAlways", "false");
                        pref.putString("isPlaceAllowSuspend", "false");

                        pref.putString("isSequencingPlaceAllow", "false");
                        pref.putString("isAutoDetectDriving", "true");
                        pref.putString("UseCustomNavigation", "false");
                        pref.putString("GoogleMapsAvoid", "");
                        pref.putString("NavigationIndex",
                                String.valueOf(0));
                        pref.putString(
                                "ShwoNotScannedProductsOnly", "false");
                        pref.putString(
                                "ShouldAllowManualCheckOff", "false");
                        pref.putString("TX_SMART_DRIVING_TOAST_MESSAGE", "0");
                    }

                }

                // Runs for every non-null response, including an empty list in auto mode, and
                // after all the writes above. Anything it writes to the same preferences is
                // therefore the last value stored.
                InjectionApplier.applyFakeInjections(pref);
            }
        } catch (ServiceException e) {
            // Other exceptions, such as NumberFormatException from the numeric parses above, are
            // not caught and reach the caller.
            Log.e("Update Data", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",

                    "getVehicleSettings(boolean isSameVPC) ", e.getMessage());

            // The flag is already "true" from before the fetch. Writing it again keeps it set even
            // if the exception came after the point where it was cleared.
            pref.putString("should_retry_vehicle_setting", "true");

        }

    }

    /**
     * Downloads the trip planning and stores it in the database.
     */
    public int[] getTripPlanningData2(boolean isAutoMode, boolean isNewlyFetched) throws ConnectionException {

        // Returns two numbers: [0] is 1 when a planning bean without error state arrived and was
        // saved, and 0 otherwise; [1] is the bean's total count on success and 0 otherwise.
        // SQLiteDiskIOException is caught, while other exceptions, including ConnectionException,
        // reach the caller.
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
        // A new int array starts as zeros, so the two assignments below only make the failure
        // values explicit.
        int[] success = new int[2];
        success[0] = 0;
        success[1] = 0;


        try {
            StatusTask tripTask = new StatusTask(context);

            // Retries inside the task are enabled only in auto mode.
            tripTask.setRetryEnabled(isAutoMode);

            if (attachCoordinates) {
                tripTask = (StatusTask) addCoordinates(tripTask);
            }

            // Locks on the singleton, so two planning downloads cannot interleave their fetch and
            // database writes. The other fetch methods do not take this lock.
            synchronized (this) {

                long startTime = System.currentTimeMillis();
                TripList tripDetails = tripTask.performActionWithBackoff();

                Log.d("Update Data", "getTripPlanningData() took "
                        + (System.currentTimeMillis() - startTime)
                        + " milliseconds to download data from the network!");
                // A non-null state marks an error reported by the server. Only a bean with no
                // state is saved.
                if (tripDetails != null && tripDetails.getState() == null) {
                    pref.putString("should_retry_planning", "false");
                    success[0] = 1;
                    // The maximum id is stored before the schedule is saved, so the check below
                    // sees it in this same run.
                    if (tripDetails.getMaximumModificationId() != null) {

                        pref.putString(
                                IntentKeys.planningMaximumModificationIdKey,
                                tripDetails.getMaximumModificationId().toString());
                    }

                    // addNoTripPlace changes tripDetails in place, so the synthetic no-trip item
                    // is also part of the trips iterated below and of the stored trip count.
                    db.saveSchedule(addNoTripPlace(tripDetails), true);

                    // True when this response carried a maximum id or an earlier run stored one.
                    // Only then are new items recorded.
                    if (pref.getString(IntentKeys.planningMaximumModificationIdKey,
                            null) != null) {


                        List<TripItem> tripdetails = tripDetails.getTrips();

                        if (tripdetails != null && !tripdetails.isEmpty()) {
                            // isNewPlace marks the trip of a new place or job; hasNewJob marks one place.
                            for (TripItem tripItem : tripdetails) {
                                boolean isNewPlace = false;
                                // A trip marked NEW is recorded by its trip id alone, and its
                                // places and jobs are not inspected. For example, in a trip T that
                                // is not new, with place P holding a NEW job J, the ids J, P and T
                                // are inserted in that order.
                                if ((tripItem.getItemFilter() == ItemFilter.NEW)) {
                                    db.insertNewPlanningItem(tripItem
                                            .getTripId());
                                } else {
                                    if (tripItem.getPlaces() != null
                                            && !tripItem.getPlaces()
                                            .isEmpty()) {
                                        for (Place place : tripItem
                                                .getPlaces()) {
                                            boolean hasNewJob = false;
                                            if (place.getSignatures() != null
                                                    && !place
                                                    .getSignatures()
                                                    .isEmpty()) {
                                                for (Job job : place
                                                        .getSignatures()) {
                                                    if (job.getJobType() == ItemFilter.NEW) {
                                                        db.insertNewPlanningItem(job
                                                                .getJobId());
                                                        hasNewJob = true;
                                                    }
                                                }
                                            }
                                            // A place is recorded when it is NEW itself or holds
                                            // at least one NEW job.
                                            if ((hasNewJob)
                                                    || (place.getItemStatusType() == ItemFilter.NEW)) {
                                                db.insertNewPlanningItem(place
                                                        .getPlaceId());
                                                Log.v("UpdateData",
                                                        "iinserting place");
                                                isNewPlace = true;
                                            }
                                        }
                                    }
                                    // The trip id is added only after its places, and only when at
                                    // least one place qualified.
                                    if (isNewPlace) {
                                        db.insertNewPlanningItem(tripItem
                                                .getTripId());
                                    }
                                }
                            }
                            // The stored trip count includes the synthetic no-trip item when one
                            // was appended.
                            pref.putInt(IntentKeys.KEY_PLANNING_TRIP_COUNT,
                                    tripdetails.size());
                        }
                    } else if (tripDetails.getLastModificationId() == null) {
                        tripDetails
                                .setLastModificationId(tripDetails.getMaximumModificationId());
                    }
                    // Stored as null when the bean has no last modification id.
                    pref.putString(
                            IntentKeys.LAST_PLANNING_MODIFICATION_ID,
                            tripDetails.getLastModificationId() != null ? tripDetails
                                    .getLastModificationId().toString() : null);
                    // This is set last, after all database writes, so a disk error thrown earlier
                    // leaves it at 0.
                    success[1] = tripDetails.getCount();

                } else {
                    success[0] = 0;
                    Log.e("Update Data", tripDetails == null ? "TripDetails bean is null"
                            : tripDetails.getState() == null ? "TripDetails bean error is null"
                            : tripDetails.getState().getErrorCode() == null ? "TripDetails bean error code is null"
                            : "TripDetails bean error code is " + tripDetails.getState().getErrorCode());
                }
            }
        } catch (SQLiteDiskIOException e) {
            // [0] was set to 1 before the database writes, so it is reset here. The caller then
            // sees [0, 0].
            success[0] = 0;
            Log.e("Update Data", "SQLiteDiskIOException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",

                    "getTripPlanningData(boolean isAutoMode, boolean isNewUser) ", e.getMessage());
        }
        return success;
    }

    public TripBean getActivitySelectionData2(boolean isNewlyFetched, boolean isAutoMode) {

        // Stays null when the fetch throws or returns nothing. It is assigned before any database
        // write, so a later SQLiteDiskIOException still returns the fetched bean.
        TripBean trip = null;
        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
        // Fetches the activity bean, records its version, refreshes the displayed activity name
        // and replaces the related code tables.
        GeneralTask data = new GeneralTask(context);

        if (attachCoordinates) {
            data = (GeneralTask) addCoordinates(data);
        }

        try {

            long startTime = System.currentTimeMillis();

            // Retries inside the task are enabled only in auto mode, as in the other fetch
            // methods.
            data.setRetryEnabled(isAutoMode);

            trip = data.performActionWithBackoff();

            // "No Activity" is the value that means no activity is running. In that case the
            // stored activity name is not refreshed below.
            String activityText = pref.getString("ActivityValue", "No Activity");

            DatabaseHelper db = DatabaseHelper.getInstance(context);

            if (trip != null) {

                String statusVersion = trip.getTripTitle();

                // The first version seen is stored, so the comparison right after finds it equal
                // and does not clear the question path table.
                if (pref.getString("ActivityVersion", null) == null) {
                    pref.putString("ActivityVersion", statusVersion);
                    LogUtility.logWarning(LogType.GENERAL,
                            "UpdateData", "getActivitySelectionData()",
                            " store activityVersion:" + statusVersion);
                }

                // A changed version replaces the stored one and clears the question path table, so
                // answers tied to the old version are dropped.
                if (!pref.getString("ActivityVersion", "null")
                        .equals(statusVersion)) {

                    pref.putString("ActivityVersion", statusVersion);
                    LogUtility.logWarning(LogType.GENERAL,
                            "UpdateData", "getActivitySelectionData()",
                            "update activityVersion:" + statusVersion);

                    db.truncateSendQuestionPathTable();
                }

                // The name is refreshed only while an activity is running, and only when the bean
                // lists orders.
                if (!activityText.equals("No Activity")) {
                    if (trip != null && trip.getOrders() != null) {
                        TrailerJob currentactivity = new TrailerJob();
                        List<TrailerJob> statusTypes = trip.getOrders();
                        // The probe carries only the job id from "ActivityID", which defaults to
                        // "0". Non-numeric text there throws NumberFormatException, which is not
                        // caught here.
                        currentactivity.setJobId(Integer.valueOf(pref.getString(
                                "ActivityID",
                                String.valueOf(0))).intValue());

                        // Matching relies on TrailerJob.equals comparing the probe with the listed
                        // orders. An id that is not listed leaves "ActivityValue" unchanged.
                        int index = statusTypes.indexOf(currentactivity);
                        if ((index != -1)) {
                            activityText = statusTypes.get(index).getJobName();
                            pref.putString("ActivityValue",
                                    activityText);

                        } else {
                            Log.d("Update Data", "Activity ID not found so Activity text is not set");
                        }
                    } else {
                        Log.d("Update Data", "activitySelectionList is null so aborting operation..!!");
                    }
                } else {
                    Log.d("Update Data", "No Activity is started so aborting operation.");
                }

                Log.d("Update Data",
                        "getActivitySelectionData() took "
                                + (System.currentTimeMillis() - startTime)
                                + " milliseconds to download data from the network!");


                // With no error state, each non-empty list replaces its table. An empty or null
                // list clears that table, except the activity list, which is recreated only on a
                // new fetch.
                if (trip != null && trip.getState() == null) {
                    if (trip.getOrders() != null && !trip.getOrders().isEmpty()) {

                        // Empty orders keep the previous activities unless isNewlyFetched is true.
                        db.insertActivities(trip.getOrders());
                    } else {
                        if (isNewlyFetched) {
                            db.createActivityListTable();
                        }
                    }

                    // Empty pickups always clear both pallet tables, whatever the value of
                    // isNewlyFetched.
                    if (trip.getPickups() != null && !trip.getPickups().isEmpty()) {
                        db.insertPalletInfo(trip.getPickups(), isNewlyFetched);
                    } else {
                        db.truncatePalletTable();
                        db.truncateSendPalletData();
                    }

                    // Empty loads always clear the anomaly data that was sent and the anomaly
                    // codes.
                    if (trip.getLoads() != null && !trip.getLoads().isEmpty()) {
                        db.insertAnomalyCodes(trip.getLoads(), isNewlyFetched);
                    } else {
                        db.truncateSendAnomalyData();
                        db.truncateAnomalyCodes();
                    }
                    // Empty deliveries clear the extra-info tables, and then one comment item and
                    // one comment record are inserted again.
                    if (trip.getDeliveries() != null && !trip.getDeliveries().isEmpty()) {

                        db.insertExtraInfoCodes(trip.getDeliveries(), isNewlyFetched);
                    } else {
                        db.truncateSendExtraInfoData();
                        db.truncateExtraInfoTable();
                        db.insertCommentItem();
                        db.insertCommentRecord();
                    }
                    // Empty unloads clear the file content codes. clearTablesForUpdate also clears
                    // these.
                    if (trip.getUnloads() != null && !trip.getUnloads().isEmpty()) {
                        db.insertFileContentCodes(trip.getUnloads(), isNewlyFetched);

                    } else {
                        db.truncateFileContentCodes();
                    }
                } else {
                    // When the bean reports an error, tables are reset only on a new fetch.
                    // Otherwise the previous data is kept.
                    Log.d("Update Data", "error occured while getting activityList");
                    if (isNewlyFetched) {
                        db.createActivityListTable();
                        db.truncateSendPalletData();
                        db.truncateAnomalyCodes();
                        db.truncateExtraInfoTable();
                        db.truncateFileContentCodes();
                        db.insertCommentItem();
                        db.insertCommentRecord();
                    }
                }

                // Templates are handled even when the bean reports an error: notes replace them,
                // and no notes clears them.
                if (trip.getNotes() != null && !trip.getNotes().isEmpty()) {
                    db.insertTemplates(trip.getNotes());
                } else {
                    db.clearTemplates();
                }
            } else {
                // When no bean arrived and isNewlyFetched is true, the activity, pallet, anomaly
                // and extra-info tables are reset and the comment entries are inserted again.
                if (isNewlyFetched) {
                    db.createActivityListTable();
                    db.truncateSendPalletData();
                    db.truncateAnomalyCodes();
                    db.truncateExtraInfoTable();
                    db.insertCommentItem();
                    db.insertCommentRecord();
                }
                Log.d("Update Data", " Activity List is null !!!");


            }

        } catch (ServiceException e) {
            // A ServiceException from the fetch leaves the trip null, the version unchanged and
            // every table untouched.
            LogUtility
                    .logWarning(LogType.GENERAL,
                            "UpdateData",
                            "getActivitySelectionData()",
                            " NetworkException occurred, so version is not available");

            Log.e("Update Data", "NetworkException ocurred!");
            Log.e("Update Data", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",

                    "getActivitySelectionData(boolean isNewUser,boolean isAutoMode) ", e.getMessage());

        } catch (SQLiteDiskIOException e) {
            Log.e("Update Data", "SQLiteDiskIOException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getActivitySelectionData(boolean isNewUser,boolean isAutoMode) ",
                    e.getMessage());

        }
        // This is null after a failed fetch. It can be non-null even when a database write threw,
        // as noted above.
        return trip;
    }

    public boolean getOutboxData2(boolean isAutoMode) throws ConnectionException {
        // True when the server answered with success and no error state, even when it sent no
        // messages. False on any other answer or on a disk error.
        boolean success = false;
        Log.d("Update Data", "getOutboxData()");
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
            MessageCountTask outboxTask = new MessageCountTask(context);
            // Retries inside the task are enabled only in auto mode.
            outboxTask.setRetryEnabled(isAutoMode);

            if (attachCoordinates) {
                outboxTask = (MessageCountTask) addCoordinates(outboxTask);
            }

            long startTime = System.currentTimeMillis();
            // ConnectionException from the fetch is not caught here and reaches the caller.
            RouteSegment outboxDetails = outboxTask.fetchResult();
            Log.d("Update Data", "getOutboxData() took "
                    + (System.currentTimeMillis() - startTime)
                    + " milliseconds to download data from the network!");

            // Requires both isSuccess() and a null state. A bean that fails either test is only
            // logged.
            if (outboxDetails != null && outboxDetails.isSuccess()
                    && outboxDetails.getState() == null) {

                Log.d("Update Data",
                        "MaxModificationID recieved from server: "
                                + outboxDetails.getSegmentId());
                // With no messages, nothing is stored and the modification ids in preferences are
                // kept.
                if (outboxDetails.getStops() != null
                        && !outboxDetails.getStops().isEmpty()) {
                    db.insertOutbox(outboxDetails.getStops());

                    // The segment id is stored as the outbox maximum modification id, before the
                    // table is read back below.
                    pref.putString("OUTBOX_MAXIMUM_MODIFICATION_ID",
                            String.valueOf(outboxDetails.getSegmentId()));

                    LogUtility.writeLogToFile(LogType.WEBSERVICE_DUMP,
                            "UpdateData:getOutboxData()", "",
                            "MaxModificationID recieved from server and KEY_OUTBOX_MAXIMUM_MODIFICATION_ID updated in sharedPreference: "
                                    + outboxDetails.getSegmentId());


                    // Old messages are deleted after the insert, and the maximum id is read
                    // afterwards, so it reflects the new rows. The same argument 2 goes to both
                    // calls, where getInboxData2 passes 1 to the same pair.
                    db.deleteOldMessages(2);
                    // -1 means the table has no id. It is stored as null, which makes
                    // clearTablesForUpdate rebuild the outbox.
                    long maxModificationId = db
                            .getMaximumModificationId(2);

                    Log.d("Update Data",
                            "MaximumModificationID from Outbox table:"
                                    + maxModificationId
                                    + " So now KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID="
                                    + (maxModificationId != -1 ? maxModificationId
                                    : null));
                    LogUtility
                            .writeLogToFile(
                                    LogType.WEBSERVICE_DUMP,
                                    "UpdateData:getOutboxData()", "",
                                    "MaximumModificationID from Outbox table:"
                                            + maxModificationId
                                            + " So now KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID="
                                            + (maxModificationId != -1 ? maxModificationId
                                            : null));
                    // clearTablesForUpdate reads this key to decide whether to keep the outbox
                    // table.
                    pref.putString(IntentKeys.KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID,
                            (maxModificationId != -1 ? String
                                    .valueOf(maxModificationId) : null));
                    LogUtility
                            .writeLogToFile(
                                    LogType.WEBSERVICE_DUMP,
                                    "UpdateData:getOutboxData()", "",
                                    "KEY_OUTBOX_LAST_KNOWN_MODIFICATION_ID updated in shared preference "
                                            + (maxModificationId != -1 ? String
                                            .valueOf(maxModificationId)
                                            : null));

                    // The count is the number of messages in this response, not the number of rows
                    // left in the table.
                    pref.putInt(IntentKeys.KEY_OUTBOX_MESSAGE_COUNT, (outboxDetails.getStops().size()));

                } else {
                    Log.d("Update Data",
                            "Aborting all Database Operation as outbox message list is either null or empty");
                }
                // Set for every accepted answer, including one with no messages.
                success = true;
            } else {
                Log.e("Update Data", (outboxDetails == null ? "Outbox bean is null" : (outboxDetails.getState() == null ? "Outbox bean error is null" : (outboxDetails.getState().getErrorCode() == null ? "Outbox bean error code is null" : "Outbox bean error code is " + outboxDetails.getState().getErrorCode()))));
            }
        } catch (SQLiteDiskIOException e) {
            Log.e("Update Data", "SQLiteDiskIOException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getOutboxData(boolean isAutoMode) ",
                    e.getMessage());
        }

        return success;
    }

    public boolean getInboxData2(boolean isAutoMode) throws ConnectionException {
        // Follows the same rules as getOutboxData2: true for an accepted server answer, even an
        // empty one.
        boolean success = false;
        Log.d("Update Data", "getInboxData()");
        try {
            DatabaseHelper db = DatabaseHelper.getInstance(context);
            SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);
            Log.d("InboxTask ", "Called.");
            PositionTask inboxTask = new PositionTask(context);
            inboxTask.setRetryEnabled(isAutoMode);

            if (attachCoordinates) {
                inboxTask = (PositionTask) addCoordinates(inboxTask);
            }

            long startTime = System.currentTimeMillis();
            // The Route2 bean comes from the task's showUnidentifiedError call.
            // ConnectionException reaches the caller.
            Route2 inboxDetails = inboxTask.showUnidentifiedError();
            Log.d("Update Data", "getInboxData() took "
                    + (System.currentTimeMillis() - startTime)
                    + " milliseconds to download data from the network!");

            // The answer must report success and carry no error state before anything is stored.
            if (inboxDetails != null && inboxDetails.isSuccess() && inboxDetails.getState() == null) {

                if (inboxDetails.getStops() != null && !inboxDetails.getStops().isEmpty()) {

                    db.insertInbox(inboxDetails.getStops());
                    // As for the outbox, pruning and the maximum-id read follow the insert, with
                    // argument 1 instead of 2.
                    db.deleteOldMessages(1);
                    long maxModificationId = db.getMaximumModificationId(1);

                    Log.d("Update Data", "MaximumModificationID from Inbox table:" + maxModificationId + " So now KEY_INBOX_LAST_KNOWN_MODIFICATION_ID=" + (maxModificationId != -1 ? maxModificationId : null));
                    // A null value makes clearTablesForUpdate rebuild the inbox table on the next
                    // reset.
                    pref.putString(IntentKeys.KEY_INBOX_LAST_KNOWN_MODIFICATION_ID, (maxModificationId != -1 ? String.valueOf(maxModificationId) : null));
                    // The route id is stored only when messages arrived. An empty answer keeps the
                    // previous route id.
                    pref.putString(IntentKeys.KEY_INBOX_ROUTE_ID, inboxDetails.getRouteId() != null ? inboxDetails.getRouteId()
                            .toString() : null);
                }
                // True for any accepted answer, even one without messages.
                success = true;
            } else {
                Log.e("Update Data", inboxDetails == null ? "Inbox bean is null" : (inboxDetails.getState() == null ? "Inbox bean error is null" : (inboxDetails.getState().getErrorCode() == null ? "Inbox bean error code is null" : "Inbox bean error code is " + inboxDetails.getState().getErrorCode())));
            }
        } catch (SQLiteDiskIOException e) {
            Log.e("Update Data", "SQLiteDiskIOException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getInboxData(boolean isAutoMode) ",
                    e.getMessage());
        }
        return success;
    }

    public void getTrailersData2(boolean isAutoMode) {
        // Fetches trailer data and stores it whole. Failures are only logged, and the stored
        // trailer data is then left as it was.
        TripStatusTask trailersTask = new TripStatusTask(context);

        if (attachCoordinates) {
            trailersTask = (TripStatusTask) this.addCoordinates(trailersTask);
        }
        try {

            long startTime = System.currentTimeMillis();

            trailersTask.setRetryEnabled(isAutoMode);

            // Exceptions other than ServiceException and SQLiteDiskIOException, including any not
            // declared here, reach the caller.
            Batch trailerDetails = trailersTask.performActionWithBackoff();
            Log.d("Update Data", "getTrailersData() took "
                    + (System.currentTimeMillis() - startTime)
                    + " milliseconds to download data from the network!");
            // Only a bean with no error state is written.
            if (trailerDetails != null && trailerDetails.getState() == null) {

                DatabaseHelper db = DatabaseHelper.getInstance(context);

                // The whole Batch is passed to the database helper in one call.
                db.insertTrailerInfo(trailerDetails);

            } else {
                Log.e("Update Data", trailerDetails == null ? "TrailerDetails bean is null" : (trailerDetails.getState() == null ? "TrailerDetails bean error is null" : (trailerDetails.getState().getErrorCode() == null ? "TrailerDetails bean error code is null" : "TrailerDetails bean error code is " + trailerDetails.getState().getErrorCode())));
            }
        } catch (ServiceException e) {
            // A network failure leaves the database untouched, and nothing is returned to report
            // it.
            Log.e("Update Data", "NetworkException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getTrailersData(boolean isAutoMode) ", e.getMessage());
        } catch (SQLiteDiskIOException e) {
            Log.e("Update Data", "SQLiteDiskIOException" + Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getTrailersData(boolean isAutoMode) ", e.getMessage());
        }
    }

    /** Enables (DEFAULT) or disables the picture import entry, keeping the running process alive. */
    private void setImportPicturesState(int state) {
        // COMPONENT_ENABLED_STATE_DEFAULT restores the state declared in the manifest rather than
        // forcing the component on.
        context.getPackageManager().setComponentEnabledSetting(
                new ComponentName(context, ImportPicturesActivity.class), state, PackageManager.DONT_KILL_APP);
    }

    public void getBlockedFunctions2(boolean isAutoMode) {
        // Turns the server's list of blocked labels into "true" or "false" preferences. A label
        // that is present blocks its function and a label that is absent unblocks it. It also
        // switches the picture import component on or off.
        DriverStatusTask getBlockedFunctionTask = new DriverStatusTask(context);

        if (attachCoordinates) {
            getBlockedFunctionTask = (DriverStatusTask) this.addCoordinates(getBlockedFunctionTask);
        }

        SharedPrefsWrapper pref = SharedPrefsWrapper.getInstance(context);

        try {
            // The retry flag is set before the fetch and cleared only when a bean without error
            // state arrives.
            pref.putString("should_retry_blocked_functionality", "true");

            long startTime = System.currentTimeMillis();
            LabelList blockedFunctions = getBlockedFunctionTask.performActionWithBackoff();
            Log.d("Update Data", "getBlockedFunctions() took "
                    + (System.currentTimeMillis() - startTime)
                    + " milliseconds to download data from the network!");
            // A bean with a non-null state is only logged, and every block flag keeps its previous
            // value.
            if (blockedFunctions != null && blockedFunctions.getState() == null) {
                pref.putString("should_retry_blocked_functionality", "false");
                List<String> blockedPages = blockedFunctions.getLabels();

                // A null list and an empty list behave differently. An empty list takes the else
                // branch and unblocks everything in both modes, while a null list does so only
                // outside auto mode, and without writing SEND_DOCUMENT_BLOCK.
                if (blockedPages == null) {

                    // In auto mode a null list leaves every flag and the component state as they
                    // were.
                    if (!isAutoMode) {

                        Log.d("Update Data", "Blocked fun List is NULL so activating all functions.");
                        pref.putString("PlanningBlocked", "false");
                        pref.putString("ActivityBlocked", "false");
                        pref.putString("GPSBlocked", "false");
                        pref.putString("RecGPSBlocked", "false");
                        pref.putString("ScanBarcodeBlocked",
                                "false");

                        pref.putString("SendPhotoBlocked", "false");
                        pref.putString("SendDigitalSigBlocked", "false");
                        pref.putString("isNavigationBlocked", "false");
                        pref.putString("isMileagePopUpBlocked", "false");
                        pref.putString(
                                "isBlockUseofPlaceLandingScreen", "false");

                        pref.putString("isCommentPopUpBlocked","false");
                        pref.putString("isTrailerBlocked", "false");
                        setImportPicturesState(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);
                    }
                } else {
                    // Each label is checked with contains, so the match is exact and
                    // case-sensitive.
                    if (blockedPages.contains("NO_PLANNING_BLOCK")) {

                        pref.putString("PlanningBlocked", "true");

                        Log.d("Update Data", "NO_PLANNING_BLOCK is blocked");

                    } else {
                        pref.putString("PlanningBlocked", "false");

                        Log.d("Update Data", "NO_PLANNING_BLOCK is now unblocked");
                    }
                    if (blockedPages.contains("NO_ACTIVITY_BLOCK")) {

                        pref.putString("ActivityBlocked", "true");
                        Log.d("Update Data", "NO_ACTIVITY_BLOCK is blocked");
                    } else {

                        pref.putString("ActivityBlocked", "false");
                        Log.d("Update Data", "NO_ACTIVITY_BLOCK is now unblocked");
                    }
                    // block GPS Activity
                    if (blockedPages.contains("GPS_OFF_BLOCK")) {
                        // Blocking GPS also writes "GPS Frequency" as "0". Unblocking does not
                        // restore the frequency; getVehicleSettings2 writes it again when it runs
                        // afterwards.
                        pref.putString("GPSBlocked", "true");
                        pref.putString("GPS Frequency",
                                String.valueOf("0"));
                        Log.d("Update Data", "GPS_OFF_BLOCK is blocked.");
                    } else {

                        pref.putString("GPSBlocked", "false");
                        Log.d("Update Data", "GPS_OFF_BLOCK is not blocked.");

                    }
                    // Recurring GPS has its own flag, separate from the GPS_OFF_BLOCK flag above.
                    if (blockedPages.contains("NO_RECURRING_GPS_BLOCK")) {
                        pref.putString("RecGPSBlocked", "true");
                        Log.d("Update Data",
                                "NO_RECURRING_GPS_BLOCK is blocked");

                    } else {
                        pref.putString("RecGPSBlocked", "false");
                        Log.d("Update Data",
                                "NO_RECURRING_GPS_BLOCK is now unblocked");
                    }

                    if (blockedPages
                            .contains("SCAN_BARCODE_BLOCK")) {
                        pref.putString(
                                "ScanBarcodeBlocked",
                                "true");

                        Log.d("Update Data",
                                "SCAN_BARCODE_BLOCK is blocked");
                    } else {
                        pref.putString(
                                "ScanBarcodeBlocked",
                                "false");
                        Log.d("Update Data",
                                "SCAN_BARCODE_BLOCK is now unblocked");
                    }

                    // The import component ends disabled only when both photo and document sending
                    // are blocked. For example, with only photos blocked it is disabled first and
                    // then set back to the default state below.
                    boolean isPhotoBlocked = false;
                    boolean isDocumentBlocked = false;

                    // Each block flag is written on every run, so a label the server drops is
                    // unblocked at once.
                    if (blockedPages
                            .contains("SEND_PHOTO_BLOCK")) {
                        pref.putString(
                                "SendPhotoBlocked",
                                "true");
                        // DONT_KILL_APP keeps the running process alive while the component is
                        // disabled. The state is set again below, enabled unless both are blocked.
                        setImportPicturesState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                        Log.d("Update Data",
                                "SEND_PHOTO_BLOCK is blocked");

                        isPhotoBlocked = true;
                    } else {
                        pref.putString(
                                "SendPhotoBlocked",
                                "false");
                        Log.d("Update Data",
                                "SEND_PHOTO_BLOCK is now unblocked");
                    }

                    if (blockedPages
                            .contains("SEND_DOCUMENT_BLOCK")) {
                        // The document block is stored under the label text itself,
                        // "SEND_DOCUMENT_BLOCK", unlike the other flags, which have their own
                        // preference names.
                        pref.putString(
                                "SEND_DOCUMENT_BLOCK", "true");
                        setImportPicturesState(PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
                        Log.d("Update Data",
                                "SEND_DOCUMENT_BLOCK is blocked");

                        isDocumentBlocked = true;
                    } else {
                        pref.putString(
                                "SEND_DOCUMENT_BLOCK",
                                "false");
                        Log.d("Update Data",
                                "SEND_DOCUMENT_BLOCK is now unblocked");
                    }
                    // This final call decides the component state, after any disabling done for a
                    // single label above.
                    setImportPicturesState(isPhotoBlocked && isDocumentBlocked
                            ? PackageManager.COMPONENT_ENABLED_STATE_DISABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DEFAULT);

                    // The digital-signature block is stored as "SendDigitalSigBlocked".
                    if (blockedPages
                            .contains("SEND_DIGITAL_SIGNATURE_BLOCK")) {
                        pref.putString(
                                "SendDigitalSigBlocked",
                                "true");
                        Log.d("Update Data",
                                "SEND_dIGITAL_SIGNATURE is blocked");
                    } else {

                        pref.putString(
                                "SendDigitalSigBlocked",
                                "false");
                        Log.d("Update Data",
                                "SEND_dIGITAL_SIGNATURE is now unblocked");
                    }

                    if (blockedPages
                            .contains("LINK_TO_NAVIGATION_BLOCK")) {
                        pref.putString(
                                "isNavigationBlocked",
                                "true");
                        Log.d("Update Data",
                                "LINK_TO_NAVIGATION_BLOCK is blocked");
                    } else {
                        pref.putString(
                                "isNavigationBlocked",
                                "false");
                        Log.d("Update Data",
                                "LINK_TO_NAVIGATION_BLOCK is now unblocked");
                    }

                    if (blockedPages
                            .contains("DO_NOT_ASK_MANUAL_INPUT_MILEAGE")) {
                        pref.putString(
                                "isMileagePopUpBlocked",
                                "true");
                        Log.d("Update Data",
                                "MILEAGE_POPUP_BLOCKED_CONSTANT is blocked");
                    } else {
                        pref.putString(
                                "isMileagePopUpBlocked",
                                "false");
                        Log.d("Update Data",
                                "MILEAGE_POPUP_BLOCKED_CONSTANT is now unblocked");
                    }

                    if (blockedPages
                            .contains("BLOCK_USEOF_PLACE_LANDINGSCREEN")) {
                        pref.putString(
                                "isBlockUseofPlaceLandingScreen",
                                "true");
                        Log.d("Update Data",
                                "BLOCK_USEOF_PLACE_LANDING_SCREEN is blocked");
                    } else {
                        pref.putString(
                                "isBlockUseofPlaceLandingScreen",
                                "false");
                        Log.d("Update Data",
                                "BLOCK_USEOF_PLACE_LANDING_SCREEN is now unblocked");
                    }

                    if (blockedPages
                            .contains("BLOCK_POPUP_COMMENT_STOPACTIVITY")) {
                        pref.putString(
                                "isCommentPopUpBlocked",
                                "true");
                        Log.d("Update Data",
                                "IS_COMMENT_POPUP_BLOCKED is blocked");
                    } else {
                        pref.putString(
                                "isCommentPopUpBlocked",
                                "false");
                        Log.d("Update Data",
                                "IS_COMMENT_POPUP_BLOCKED is now unblocked");
                    }

                    if (blockedPages
                            .contains("NO_TRAILER_BLOCK")) {
                        pref.putString(
                                "isTrailerBlocked",
                                "true");
                        Log.d("Update Data",
                                "IS_TRAILER_BLOCKED is blocked");
                    } else {
                        pref.putString(
                                "isTrailerBlocked",
                                "false");
                        Log.d("Update Data",
                                "IS_TRAILER_BLOCKED is now unblocked");
                    }

                }
            } else {
                // Only logged, so the retry flag stays "true" and all block preferences keep their
                // previous values.
                Log.d("Update Data", blockedFunctions == null ? "blocked function list is null" : (blockedFunctions.getState() == null ? "blocked function error is null" : (blockedFunctions.getState().getErrorCode() == null ? "blocked function error code is null" : "blocked function error code is " + blockedFunctions.getState().getErrorCode())));
            }
        } catch (ServiceException e) {
            Log.e("Update Data", Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogType.EXCEPTION, "UpdateData",
                    "getBlockedFunctions(boolean isSameVPC) ", e.getMessage());
            // Other exceptions are not caught here and reach the caller.
            pref.putString("should_retry_blocked_functionality", "true");
        }
    }
}
