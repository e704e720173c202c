/*
 * Turns each location fix into stored coordinates, a server upload and, when auto detection is on,
 * a switch between the driving and standstill activities. onLocationUpdate compares a new fix with
 * the last driving reference kept in shared preferences to get distance and average speed, filters
 * the fix by speed and accuracy, and passes accepted fixes to sendPositionToServer; rejected fixes
 * go to a LocationLog with a reason. sendPositionToServer uploads the stored coordinates when
 * online or buffers them in the database when offline. It then runs either the five-minute no-fix
 * standstill check or the speed-based activity change in unregisterListener2, and finally removes
 * the location listener. State is shared through shared-preference keys, read and written under
 * lock where coordinates belong together, and through the static locationFound flag that GPSThread
 * reads after its waits.
 */
package com.galdavik.service;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.galdavik.broadcastReceiver.ActivityChangeReceiver;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ServiceCommand;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.Endpoint;
import com.galdavik.model.JobRecord;
import com.galdavik.model.NumericRange;
import com.galdavik.model.Response;
import com.galdavik.model.Visit;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.task.SendStatusTask;
import com.galdavik.utility.LocationLog;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.LogUtility.LogType;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

/**
 *
 * Utility class to Handles GPS Coordinates
 */
public class GPSController {
    /**
     * Activity ids compared with the stored ActivityID; getActivityName maps these two to Driving
     * and Standstill without a database lookup.
     */
    private static final int ACTIVITY_DRIVING = 128;
    private static final int ACTIVITY_STANDSTILL = 130;

    /**
     * Created lazily by getInstance; GPSThread and GPSLocationListener share this one object and
     * set its context each time they use it.
     */
    private static GPSController instance;
    /**
     * Holds the result of the last sendPositionToServer call; GPSThread reads it to decide whether
     * to fall back to the network provider or report a failed fix.
     */
    public static boolean locationFound = false;

    /**
     * Application context used for database access and the stored-coordinate read; it keeps its
     * last non-null value when setContext gets null.
     */
    Context appContext;
    private LocationManager locManager = null;
    private GPSLocationListener locListener;
    private String tag = "GPSController";

    /**
     * Guards groups of coordinate keys in shared preferences so a reader never pairs a latitude
     * from one fix with a longitude, time or accuracy from another.
     */
    private final Object lock = new Object();
    private Context mContext;
    private LocalBroadcastManager broadcastManager;
    private long interval = 0;

    public static synchronized GPSController getInstance() {
        if (instance == null) {
            instance = new GPSController();
        }

        return instance;
    }

    /**
     * Accuracy limit in meters that a fix must beat: 300 when result is true, 100 otherwise;
     * GPSLocationListener passes false, so its fixes must be under 100 m.
     */
    private float getExpectedAccuracy(boolean result){
        if (result) {
            return 300f;
        }
        return 100f; // in meter
    }

    /**
     * Tells the dialog screen, through a local broadcast, to clear its update-driving-data dialog.
     */
    private void sendUpdateDialogIntent(Context context) {
        broadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
        Intent intentActions = new Intent("com.galdavik.activity.UPDATE_DIALOG");
        intentActions.putExtra("result", "timeforclosedialogclear");
        broadcastManager.sendBroadcast(intentActions);
    }

    /**
     * Makes activityId the current activity: records its name and id in preferences, inserts a
     * database row through insertActivity, queues a startActivity state message that carries the
     * new row id, and stamps the start time. Only the standstill id also stamps a stop time, equal
     * to the start time.
     */
    private void updateActivity(int activityId) {
        String activityName = getActivityName(activityId);

        if (activityName == null) {
            activityName = "No Activity";
        }

        // if activity = Driving, clear update driving data dialog
        if (activityId == ACTIVITY_DRIVING) {
            sendUpdateDialogIntent(mContext);

        }

        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        sp.putString("ActivityValue", activityName);
        sp.putString("ActivityID", String.valueOf(activityId));

        long rowId = insertActivity(String.valueOf(activityId), null);
        Utility.queueStateMessage(ServiceCommand.startActivity, String.valueOf(rowId), 0, mContext);

        sp.putString("ActivityStartTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));

        // Set end time of activity as current date time.
        if (ACTIVITY_STANDSTILL == activityId) {
            sp.putString("ActivityStopTime", Utility.formatIsoDateTime(Calendar.getInstance().getTime()));
        }
    }

    /**
     * Records a fix that was not sent: the visit is disabled and tagged with the reason, then
     * saved to the location log under the current activity's name.
     */
    private void sendPositionWithReason(int activityId, Visit visit, String reason) {
        LocationLog log;
        visit.setEnabled(false);
        visit.setTag(reason);
        log = new LocationLog(visit, getActivityName(activityId));
        log.save();
    }

    /**
     * Latitude and Longitude hold the last accepted fix; sendPositionToServer and
     * addBufferedCoordinates read these keys rather than the Location itself.
     */
    private void storeCoordinatesInPrefs(Location loc) {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        synchronized (lock) {
            sp.putString("Latitude", String.valueOf(loc.getLatitude()));
            sp.putString("Longitude", String.valueOf(loc.getLongitude()));
        }
    }

    /**
     * Called after a good position; when isAutoDetectDriving is "true" it switches activity by
     * speed. The visit's duration carries the average speed computed in onLocationUpdate, and its
     * weight carries the provider speed in km/h. For example, while driving, an average of 3 km/h
     * switches to standstill; under another activity, 25 km/h switches to driving if bit value 2
     * of its treatment code is clear. When a switch happens, the log is saved with the new
     * activity name as its note.
     */
    private void unregisterListener2(Visit visit) {
        Log.d(tag, "unregisterListener() -- Start");
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(mContext);
        Log.d(tag, "GPS Speed : " + visit.getWeight() + "Km/h");
        Log.d(tag, "GPS Avg Speed : " + visit.getDuration());
        int activityId = Integer.parseInt(prefs.getString("ActivityID", "0"));
        LocationLog log;
        String isAutoDetectDriving = prefs.getString("isAutoDetectDriving", "true");
        // Any value other than the exact string "true" turns auto detection off and tags the log
        // entry.
        boolean isAutoDetect = (isAutoDetectDriving.equals("true"))? true : false;
        if(!isAutoDetect) visit.setTag("no autoDetectDriving");
        log = new LocationLog(visit, getActivityName(activityId));
        if (isAutoDetect) {
            if (activityId == ACTIVITY_DRIVING) {
                boolean clientActivityChange = false;

                // A valid visit is judged by its computed average speed; otherwise the provider
                // speed decides, and only when the fix carried a speed (arrived) and the visit is
                // nearby.
                if (visit.isValid())
                    clientActivityChange = visit.getDuration() < 5.0f;
                else
                    clientActivityChange = visit.isArrived() && visit.isNearby() && visit.getWeight() < 5.0f;

                if (clientActivityChange) {
                    updateActivity(ACTIVITY_STANDSTILL);
                    log.setNote(getActivityName(ACTIVITY_STANDSTILL));
                }
            } else {
                // An activity whose treatment code has bit value 2 set is never switched to
                // driving automatically.
                if((DatabaseHelper.getInstance(appContext).getTreatmentCode(activityId) & 2) == 0) {

                    boolean clientActivityChange = false;

                    if (visit.isValid())
                        clientActivityChange = visit.getDuration() > 20.0f;
                    else
                        clientActivityChange = visit.isArrived() && visit.isNearby() && visit.getWeight() > 20.0f;

                    if (clientActivityChange) {
                        updateActivity(ACTIVITY_DRIVING);
                        log.setNote(getActivityName(ACTIVITY_DRIVING));
                    }
                }
            }
        } else Log.d(tag,"Auto Detect driving is False");
        Log.d(tag,"log: "+log.toString());
        Log.d(tag, "unregisterListener() -- End");
        log.save();
    }

    /**
     * Writes a mileage and trailer row, using the trailer value and vehicle type from preferences,
     * then a start-action row linked to it, and returns the start-action row id. A null or empty
     * activityActionId gives a null place id; updateActivity always passes null. It also
     * broadcasts the change, with IsDriving true only for the driving id.
     */
    private long insertActivity(String activityId, String activityActionId) {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        Integer placeId = (activityActionId == null || activityActionId.equals("")) ? null : Integer.valueOf(activityActionId);

        DatabaseHelper dh = DatabaseHelper.getInstance(appContext);

        String trailerValue = sp.getString("TrailerValueToSend", null);
        String vehicleId = sp.getString("IdentifierVehicleType", null);

        long lastInsertMileageId = dh.insertMileageAndTrailerInfoAtPlace(placeId, trailerValue, vehicleId, null);

        long lastInsertedId = dh.insertStartActionInfo(activityId, lastInsertMileageId);

        sendBroadcast(activityId.equals(String.valueOf(ACTIVITY_DRIVING)), activityId);

        return lastInsertedId;
    }

    /**
     * ActivityChangeReceiver gets the driving flag, the current network state and the activity id
     * through the local broadcast manager.
     */
    private void sendBroadcast(boolean on, String activityId) {
        Log.d(tag, "sending Broadcast...");
        Intent intent = new Intent(mContext, ActivityChangeReceiver.class);
        intent.setAction("com.galdavik.broadcastReceiver.ActivityChangeReceiver");
        intent.putExtra("IsDriving", on);
        intent.putExtra("isOnline", Utility.isNetworkConnected(mContext));
        intent.putExtra("ActivityId", activityId);
        LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
    }

    /**
     * True only when the endpoint's error value equals the stored SessionID; sendPositionToServer
     * retries on a mismatch and treats a match as a closed session.
     */
    private boolean isSessionValid(Endpoint source) {
        Context context = mContext;
        String sessionId = SharedPrefsWrapper.getInstance(context).getString("SessionID", null);
        return source.getErrorValue().equals(sessionId);
    }

    /**
     * The two built-in ids have fixed names; others come from the database and fall back to the id
     * as text, e.g. id 42 with a missing or blank name gives "42".
     */
    private String getActivityName(int activityId) {
        if (activityId == ACTIVITY_DRIVING)
            return "Driving";

        if (activityId == ACTIVITY_STANDSTILL)
            return "Standstill";

        String name = DatabaseHelper.getInstance(appContext).getActivityName(activityId);
        String defaultValue = name == null || name.trim().length() <= 0 ? "" + activityId : name;
        return defaultValue;
    }

    /**
     * These keys are the reference point for the next fix's distance and elapsed time;
     * onLocationUpdate moves them only after more than 30 seconds of fix time.
     */
    private void storeDrivingCoordinates(Location loc) {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        synchronized (lock) {
            sp.putString("LatitudeForDriving", String.valueOf(loc.getLatitude()));
            sp.putString("LongitudeForDriving", String.valueOf(loc.getLongitude()));
            sp.putString("LocationTime", String.valueOf(loc.getTime()));
            sp.putString("LocationAccuracy", String.valueOf(loc.getAccuracy()));
        }
    }

    /**
     * Buffers a coordinate pair with the current time converted to UTC; without an application
     * context nothing is stored and an exception entry is written to the log file.
     */
    private void putCoordinatesIntoDatabase(String latitude, String longitude) {
        if (appContext != null) {
            DatabaseHelper db = DatabaseHelper.getInstance(appContext);
            db.insertBufferedCoordinates(latitude, longitude, Utility.toUtcDate(Calendar.getInstance().getTime(), appContext));
        } else {
            LogUtility.writeLogToFile(LogType.EXCEPTION, "GPSController", "putCoordinatesIntoDatabase", "TEST LOG FOR PRODUCTION: appContext is null!, it should not null, else it can create send position time inconsistency at server");
        }

    }

    /**
     * Returns the last accepted fix as a NumericRange whose min text is the latitude and max text
     * the longitude, each defaulting to IntentKeys.DEFAULT_COORDINATE.
     */
    private com.galdavik.model.NumericRange getStoredCoordinates() {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(appContext);
        synchronized (lock) {
            String min = sp.getString("Latitude", IntentKeys.DEFAULT_COORDINATE);
            String max = sp.getString("Longitude", IntentKeys.DEFAULT_COORDINATE);
            return new com.galdavik.model.NumericRange(min, max);
        }
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    /**
     * A null argument clears mContext but leaves appContext unchanged.
     */
    public void setContext(Context context) {
        if (context != null) {
            appContext = context.getApplicationContext();
        }
        mContext = context;
    }

    /**
     * Entry point for a fix. It reads the previous driving reference, its time and its accuracy
     * from preferences under lock, and derives distance and average speed from them. A fix is
     * accepted when its average speed is at most 200 km/h and its accuracy is below the limit; it
     * is then stored and passed to sendPositionToServer with true. A rejected fix is logged with
     * its reason. While GPSService is stopped, only a log entry is written.
     */
    public void onLocationUpdate(Location loc, boolean result) {
        Log.i("Application Constants", "onLocationUpdate Called with result : " + result + " location: " + loc);
        String logtag = "SEND_POSITION_CALL";
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        String actId = sp.getString("ActivityID", "0");
        // An empty stored ActivityID is treated as 0.
        int activityId = TextUtils.isEmpty(actId) ? 0 : Integer.parseInt(actId);
        boolean gpsServiceRunning = !GPSService.isStopped();

        if (gpsServiceRunning) {
            Visit visit = new Visit();

            float expectedAccuracy = getExpectedAccuracy(result);
            double oldLat;
            double oldLong;
            long oldTime;
            float oldAccuracy;
            long sinceLapsed;

            synchronized (lock) {
                oldLat = Double.parseDouble(sp.getString("LatitudeForDriving", "0"));
                oldLong = Double.parseDouble(sp.getString("LongitudeForDriving", "0"));
                oldTime = Long.parseLong(sp.getString("LocationTime", "0"));
                oldAccuracy = Float.parseFloat(sp.getString("LocationAccuracy", "0"));

                // For the location log, the visit carries the new latitude and longitude in id and
                // code, the last accepted pair in status and notes, and the driving reference pair
                // in name and address; threshold holds the accuracy limit.
                visit.setId(String.valueOf(loc.getLatitude()));
                visit.setCode(String.valueOf(loc.getLongitude()));
                visit.setStatus(sp.getString("Latitude", ""));
                visit.setNotes(sp.getString("Longitude", ""));
                visit.setName(sp.getString("LatitudeForDriving", ""));
                visit.setAddress(sp.getString("LongitudeForDriving", ""));
                visit.setFlagged(false);
                visit.setThreshold(expectedAccuracy);

                // Elapsed fix time since the driving reference. A fix that is not newer gives 0
                // and moves LocationTime to its own time, so the next fix is compared with it.
                // With no reference stored, oldTime is 0 and the elapsed time is the whole fix
                // timestamp, which passes the 30-second test below.
                if (loc.getTime() > oldTime) {
                    sinceLapsed = loc.getTime() - oldTime;
                } else {
                    sinceLapsed = 0;
                    sp.putString("LocationTime", String.valueOf(loc.getTime()));
                }
            }

            float currentAvgSpeed = 0.0f;
            float currentDistance = 0.0f;

            // Distance and speed are computed only when a driving reference exists; flagged then
            // marks the visit as having one, and speed holds the reference's accuracy.
            if (oldLat != 0 && oldLong != 0) {
                Location oldLocation = new Location("PrevLocation");
                oldLocation.setLatitude(oldLat);
                oldLocation.setLongitude(oldLong);

                currentDistance = oldLocation.distanceTo(loc);
                // Example: 500 m over 60000 ms gives 1000 × 500 × 3.6 / 60000 = 30 km/h. With 0 ms
                // elapsed, the float division gives Infinity, or NaN for zero distance, and either
                // one fails the 200 km/h test below.
                visit.setTimestamp(sinceLapsed);
                // km/h from meters and milliseconds
                currentAvgSpeed = 1000.0f * currentDistance * 3.6f / visit.getTimestamp();
                visit.setSpeed(oldAccuracy);
                visit.setFlagged(true);
            }

            visit.setDistance(currentDistance);
            visit.setDuration(currentAvgSpeed);
            // arrived records whether the provider reported a speed, and weight is that speed
            // converted from m/s to km/h by multiplying by 3.6.
            visit.setArrived(loc.hasSpeed());
            visit.setWeight(loc.getSpeed() * 3.6f);
            visit.setAccuracy(loc.getAccuracy());

            // The satellites count is read only when the location has extras; otherwise the
            // sequence is left unset.
            if (loc.getExtras() != null)
                visit.setSequence(loc.getExtras().getInt("satellites"));

            visit.setLabel(loc.getProvider());
            float currentSpeedMeasured = currentAvgSpeed;
            Log.i(logtag, "Current Speed: " + currentSpeedMeasured);

            // The driving reference moves only after more than 30 seconds, and only for a valid
            // visit or, when no reference exists yet, for a fix whose positive accuracy is within
            // the limit.
            if (sinceLapsed > 30000L) {
                if (visit.isValid() || (!visit.isFlagged() && loc.getAccuracy() < expectedAccuracy && loc.getAccuracy() > 0)) {
                    storeDrivingCoordinates(loc);
                }
            }

            String message;

            // An average above 200 km/h, including the Infinity and NaN cases, drops the fix
            // before accuracy is checked.
            if (currentAvgSpeed <= 200.0f) {
                float currentAccuracy = loc.getAccuracy();
                Log.i(logtag, "Condition currentAccuracy <= getMinAccuracyForWebcallsBasedOnInterval() and the values for currentAccuracy:" + currentAccuracy + " expectedAccuracy : " + expectedAccuracy);

                // Strictly below the limit: with a limit of 100, a fix accurate to exactly 100 m
                // is dropped.
                if (currentAccuracy < expectedAccuracy) {
                    storeCoordinatesInPrefs(loc);
                    sendPositionToServer(true, visit);
                    message = "Coordinate saved in SharePreferences via storeCoordinatesInSharedPrefForPosition()";
                } else {
                    message = "Coordinate NOT saved in SharePreferences, ";
                    sendPositionWithReason(activityId, visit, "Accuracy not match, > " + expectedAccuracy);
                }

            } else {
                message = "Coordinate not storing due to speed Threshold: 200.0 not matched Current Speed" + currentSpeedMeasured;
                sendPositionWithReason(activityId, visit, "Over Average Speed treshold of 200.0");
            }

            Log.i(logtag, message);

        } else {
            // Service stopped: an empty visit is logged with this reason and nothing is stored.
            sendPositionWithReason(activityId, new Visit(), "GPSService.isDestroyed");
        }
    }

    public void setLocationManager(LocationManager locMgr) {
        locManager = locMgr;
    }

    public void setLocationListener(GPSLocationListener gpsLocationListener) {
        locListener = gpsLocationListener;
    }

    /**
     * Uploads the last accepted coordinates, then updates activity state. With result true and the
     * gps-defined setting on, stored coordinates are sent through SendStatusTask when online,
     * unless the user is logged out and six hours have passed; when offline they are buffered
     * through addBufferedCoordinates. With result false nothing is sent. Unless the method returns
     * early, locationFound takes the value of result, the standstill check or the activity
     * detection runs, and the listener is removed.
     */
    public void sendPositionToServer(boolean result, Visit visit) {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);

        if (result) {
            com.galdavik.model.NumericRange nr = getStoredCoordinates();
            if (isGpsDefined()) {
                // Sends when either stored coordinate passes Utility.isNonZero; otherwise the
                // visit is logged as invalid and the method returns before the bookkeeping below.
                if (Utility.isNonZero(nr.getMinText()) || Utility.isNonZero(nr.getMaxText())) {
                    String minLat = nr.getMinText();
                    String maxLon = nr.getMaxText();

                    Log.i("SEND_POSITION_CALL", "Found coordinates, Initiate call to send_position webservice ");
                    Log.i("SEND_POSITION_CALL", minLat + " | " + maxLon);
                    JobRecord dto = new JobRecord();

                    // Id -1 and the current UTC time go with the coordinates; a parse failure is
                    // only logged, and the record keeps whatever fields were already set.
                    dto.setId(-1);
                    try {
                        if (minLat != null && maxLon != null) {
                            Double latitude = Double.valueOf(minLat);
                            dto.setLatitude(latitude);

                            Double longitude = Double.valueOf(maxLon);
                            dto.setLongitude(longitude);

                        } else {
                            dto.setLatitude(null);
                            dto.setLongitude(null);
                        }
                        dto.setDate(Utility.toUtcDate(Calendar.getInstance().getTime(), mContext));
                    } catch (NumberFormatException e) {
                        Log.e("SEND_POSITION_CALL", "Exception: invalid coordinate string");
                        LogUtility.writeLogToFile(LogType.EXCEPTION, "GPSThread", "onLocationChanged(boolean result,GPSLocationDetails locationDetails)", e.getMessage());
                        e.printStackTrace();
                    }

                    boolean isConnectedToInternet = Utility.isNetworkConnected(mContext);

                    if (isConnectedToInternet) {
                        String userLoggedOutValue = sp.getString(IntentKeys.USER_LOGGED_OUT, "false");
                        String isSixHoursCompleted = sp.getString("Has_6_Hour_Passed", "false");
                        // Both flags must be exactly "true" for the upload to be skipped.
                        if ("true".equals(userLoggedOutValue) && "true".equals(isSixHoursCompleted)) {
                            LogUtility.writeLogToFile(LogType.WEBSERVICE_DUMP, "GPSController", "onLocationChanged(boolean result, GPSLocationDetails locationDetails)", "User is logged out from app and 6 hours also elapsed, so ignoring sendPosition web service call");
                        } else {
                            SendStatusTask task = new SendStatusTask(mContext, dto);
                            try {
                                // The task returns its Response directly, so this method waits for
                                // it; a null or unsuccessful response only leaves out the success
                                // log.
                                Response response = task.performActionWithBackoff();
                                if (response != null) {
                                    if (response.isSuccess()) {
                                        Log.d("SEND_POSITION_CALL", "Coordinates Successfully Uploaded to SendPosition web service ");
                                    }
                                }
                            } catch (ServiceException e) {
                                e.printStackTrace();
                                LogUtility.writeLogToFile(LogType.EXCEPTION, "GPSThread", "onLocationChanged(boolean result,GPSLocationDetails locationDetails)", e.getMessage());
                            } catch (CodedException ce) {
                                // A closed session whose id differs from the local one restarts
                                // the whole call and returns, which skips locationFound and the
                                // activity bookkeeping for this pass; a matching id shuts the app
                                // down unless the login service is running.
                                if("ERROR_SESSION_CLOSED".equalsIgnoreCase(ce.getErrorCode().name())) {
                                    if(!isSessionValid(ce.getSource())) {
                                        LogUtility.logDebug(LogType.WEBSERVICE_DUMP,"SESSION-ID send to server is different than local, so re-initiate same with new session id","Retry-with-new-session");
                                        sendPositionToServer(result, visit);
                                        return;
                                    } else {
                                        if(! LoginScreenService.isLoginServiceRunning(appContext)) {
                                            Utility.shutDownApp2(tag, mContext);
                                        }
                                        Log.d(tag, "Error code is ERROR_SESSION_CLOSED");
                                    }
                                }
                                Log.d("SEND_POSITION_CALL", "Coordinates fails to Upload to SendPosition web service ");
                            }
                        }
                    } else {
                        addBufferedCoordinates();
                    }

                } else {
                LogUtility.logInfo(LogType.WEBSERVICE_DUMP, tag, "onLocationChanged()", "Co-ordinates are not valid, Skip send position call");
                // Parsed here because the early return skips the shared bookkeeping below.
                final int activityId = Integer.parseInt(sp.getString("ActivityID", "0"));
                sendPositionWithReason(activityId, visit, "No send position, invalid coordinates");
                return;
                }
            } else {
                String message2 = "Not calling send_position, gps not defined in seconds.";
                Log.i("SEND_POSITION_CALL", message2);
            }
        } else {
            String message = "Not Found New coordinates, Cannot initiate call to send_position";
            Log.i("SEND_POSITION_CALL", message);
        }

        Log.d(tag, "Task complete status : " + result);
        // GPSThread reads this after its waits to decide on the network fallback and the failure
        // report.
        GPSController.locationFound = result;
        // No fix while GPSService runs: check how long since the last good position, and
        // drop driving to standstill after five minutes.
        if (!result && !GPSService.isStopped()) {
            final int activityId = Integer.parseInt(sp.getString("ActivityID", "0"));
            LocationLog log;
            visit.setEnabled(false);
            visit.setTag("no position, check for STANDSTILL");
            log = new LocationLog(visit, getActivityName(activityId));
            Log.d(tag, "Flushing out previous latitude and longitude co-ordinates");

            boolean shouldDrivingStop = false;
            long gpsIntervalForStandstill = Long.parseLong(sp.getString("gpsIntervalForStandstill", "0"));
            Date date = new Date();
            long currentTime = date.getTime();

            // gpsIntervalForStandstill holds the time of the last good position; 0 means none yet,
            // so the clock starts at this failure. Example: a last good position at t and a
            // failure at t + 6 min give 360000 ms, which is above 300000, so a driving activity
            // becomes standstill.
            if (gpsIntervalForStandstill == 0) {
                gpsIntervalForStandstill = currentTime;
                sp.putString("gpsIntervalForStandstill", String.valueOf(gpsIntervalForStandstill));
            }

            long timeDiff = currentTime - gpsIntervalForStandstill;

            Log.d(tag, "Time since last good position is " + timeDiff);
            if (timeDiff > (5 * 60 * 1000)) {
                shouldDrivingStop = true;
                Log.d(tag, "Time since last good position is high, checking activity.");
            }

            if (shouldDrivingStop) {
                String isAutoDectDriving = sp.getString("isAutoDetectDriving", "true");
                // Only the driving activity is switched, and only while auto detection is on.
                if (isAutoDectDriving.equals("true") && activityId == ACTIVITY_DRIVING) {
                    updateActivity(ACTIVITY_STANDSTILL);
                    log.setNote(getActivityName(ACTIVITY_STANDSTILL));
                    Log.d(tag, "Driving is On, setting to standstill");
                } else {
                    Log.d(tag, "Driving is Off or Activity Id (<> 128) = " + activityId);
                }
            }

            // RetrivedGPSDateTime is cleared on failure and set to the current time on the other
            // branch.
            sp.putString("RetrivedGPSDateTime", null);
            log.save();
        } else {
            // Reached on success, and also on failure once GPSService has stopped; both restart
            // the standstill clock before unregisterListener2 runs the speed-based switch.
            final long currentTimeInMillis = new Date().getTime();
            sp.putString("gpsIntervalForStandstill", String.valueOf(currentTimeInMillis));
            sp.putString("RetrivedGPSDateTime", String.valueOf(currentTimeInMillis));
            unregisterListener2(visit);
        }

        // The manager and listener come from setLocationManager and setLocationListener, which
        // GPSThread calls before starting any provider.
        if (locManager != null) {
            locManager.removeUpdates(locListener);
            Log.i("Application Constants", "onLocationChanged , locManager.removeUpdates(locListener)");
        }

    }

    public com.galdavik.model.NumericRange getCoordinates() {
        return getStoredCoordinates();
    }

    /**
     * Resets the accepted and driving coordinates, plus the reference time and accuracy, to their
     * IntentKeys defaults in one locked step.
     */
    public void clearCoordinates() {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        synchronized (lock) {
            sp.putString("Latitude", IntentKeys.DEFAULT_COORDINATE);
            sp.putString("Longitude", IntentKeys.DEFAULT_COORDINATE);
            sp.putString("LatitudeForDriving", IntentKeys.DEFAULT_COORDINATE);
            sp.putString("LongitudeForDriving", IntentKeys.DEFAULT_COORDINATE);
            sp.putString("LocationTime", IntentKeys.DEFAULT_LOCATION_TIME);
            sp.putString("LocationAccuracy", IntentKeys.DEFAULT_LOCATION_ACCURACY);
        }
    }

    /**
     * True only when the stored value is exactly "true"; otherwise sendPositionToServer sends
     * nothing.
     */
    public boolean isGpsDefined() {
        SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);
        boolean toReturn = false;
        String gpsDefined = sp.getString("false", "false");
        if (gpsDefined.equals("true")) {
            toReturn = true;
        }
        return toReturn;
    }

    /**
     * Acts only when the last context passed to setContext is the GPSService itself.
     */
    public void stopGpsService() {
        if (mContext != null && mContext instanceof GPSService) {
            ((GPSService) mContext).stopService2();
            Log.i("Application Constants", "onLocationChanged , ((GPSService) mContext).stopService()");
        }
    }

    /**
     * Buffers the last accepted coordinates for later sending while offline, skipping a pair equal
     * to the one buffered last, which is kept in UniqueLatitude and UniqueLongitude. Nothing is
     * stored unless both values pass Utility.isNonZero.
     */
    public void addBufferedCoordinates() {
        Log.d(tag, "addBufferedCoordinates method starts");
        final SharedPrefsWrapper sp = SharedPrefsWrapper.getInstance(mContext);

        final NumericRange nr = getStoredCoordinates();
        final String latitude = nr.getMinText();
        final String longitude = nr.getMaxText();

        if (Utility.isNonZero(latitude) && Utility.isNonZero(longitude)) {
            String uniqueLat = sp.getString("UniqueLatitude", null);
            String uniqueLong = sp.getString("UniqueLongitude", null);

            // First buffer, with both markers unset: the locals stay null, so the comparison block
            // below is skipped and the pair is not inserted twice.
            if (uniqueLat == null && uniqueLong == null) {
                putCoordinatesIntoDatabase(latitude, longitude);
                sp.putString("UniqueLatitude", latitude);
                sp.putString("UniqueLongitude", longitude);
                Log.d(tag, "Coordinates are valid so putting into database");
            }

            String message = "";
            if (latitude != null && longitude != null && uniqueLat != null && uniqueLong != null) {
                if (uniqueLat.equals(latitude) && uniqueLong.equals(longitude)) {
                    message = "Coordinates are same so discarded";
                } else {
                    putCoordinatesIntoDatabase(latitude, longitude);
                    sp.putString("UniqueLatitude", latitude);
                    sp.putString("UniqueLongitude", longitude);
                    message = "Coordinates are valid so putting into database";
                }

                Log.d(tag, message);
            }

        } else {
            String message = "Coordinates are not valid! skipping operation.";
            Log.d(tag, message);
        }

        Log.d(tag,"addBufferedCoordinates method ends");
    }
}
