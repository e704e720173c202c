/*
 * Base for web-service tasks. A subclass supplies executeRequest, and three public methods wrap
 * that call in different retry policies. executeWithTries gives up to three tries and throws on an
 * expired session or a final network error. executeWithRetryPolicy heals expired sessions through
 * the SessionHandler and can wait between tries. performActionWithBackoff counts tries for a
 * stored user action, waits longer as they add up, and pauses synchronisation when they run out.
 * Every response feeds in and out payload totals kept in shared preferences, which together with
 * the static IntentKeys.imwsUrl form the state the tasks share.
 */
package com.galdavik.task;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.galdavik.activity.R;
import com.galdavik.caller.LoginCaller;
import com.galdavik.constants.IntentKeys;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.decode.SessionHandler;
import com.galdavik.exception.CodedException;
import com.galdavik.exception.ConnectionException;
import com.galdavik.exception.ServiceException;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Remark;
import com.galdavik.model.Response;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service2.FileWriterTask;
import com.galdavik.sync.SyncController;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

public abstract class AbstractTask {
    /**
     * Tag for the LogUtility file entries written by this class.
     */
    private static final String logTag = "a";
    protected Context context;
    /**
     * Set through setFinished. performActionWithBackoff checks it after each round and leaves its
     * loop when it is true.
     */
    private boolean finished = false;

    /**
     * Restores an expired session. Its handleSession result decides whether a request is repeated.
     */
    private SessionHandler connectionHelper;
    /**
     * When false, executeWithRetryPolicy passes a ConnectionException straight on instead of
     * waiting and trying again.
     */
    private boolean retryEnabled;
    /**
     * Identifies the stored user action that performActionWithBackoff deletes on success or whose
     * try count it updates. It stays 0 with the one-argument constructor.
     */
    private int userActionId;
    private Double longitude;
    private Double latitude;

    protected AbstractTask(Context context) {
        this.context = context;
        this.connectionHelper = new SessionHandler(context);
        // Overwrites the static URL with the stored one, keeping the current value when nothing is
        // stored. Every new task therefore refreshes it for all code reading IntentKeys.imwsUrl.
        IntentKeys.imwsUrl = SharedPrefsWrapper.getInstance(context).getString(IntentKeys.imwsUrlKey, IntentKeys.imwsUrl);
        Log.d("AbstractTask", "IMWS URL is " + IntentKeys.imwsUrl);
    }

    protected AbstractTask(Context context, int userActionId) {
        this(context);
        this.context = context;
        this.userActionId = userActionId;
    }

    /**
     * Performs the request up to three times. A closed or timed out session and network
     * errors lead to a new try; a network error on the last try is passed on to the caller.
     */
    public Response executeWithTries(boolean fromSyncScheduler) {
        Response bean = null;
        int tryCount;
        int TRIES_COUNT = 3;
        // bean is not reset between tries, so after a ConnectionException it keeps the previous
        // try's response.
        for (tryCount = 0; tryCount < TRIES_COUNT; ++tryCount) {
            if (fromSyncScheduler) {
                Log.d(AbstractTask.class.getSimpleName(), "Number of tries to be given= " + TRIES_COUNT);
                Log.d(AbstractTask.class.getSimpleName(), "UserActionID:" + userActionId + ", TryCount(" + tryCount + ")<" + TRIES_COUNT);
            }
            try {
                bean = executeRequest();


                if (bean != null) {
                    // The payload is added for every non-null response, expired sessions included,
                    // before the session check.
                    storeWebServicePayload2(bean);
                }


                // An expired session ends the tries. Its state is wrapped in a CodedException and
                // thrown unchecked through sneakyThrow, since the method declares no exceptions.
                if (isSessionExpired(bean)) {
                    CodedException ce = new CodedException();
                    ce.setSource(bean.getState());
                    throw AbstractTask.<RuntimeException>sneakyThrow(ce);
                }

            } catch (ConnectionException e) {
                // The last ConnectionException escapes the same way. Earlier ones are only logged,
                // and the loop tries again.
                if (tryCount == TRIES_COUNT - 1) {
                    throw AbstractTask.<RuntimeException>sneakyThrow(e);
                }
                Log.e(AbstractTask.class.getSimpleName(), "NetworkExceptionForRetry occured!");
                Log.e(AbstractTask.class.getSimpleName(), Log.getStackTraceString(e));

                LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                        "NetworkException occured!");
                LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                        Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, " doAction(boolean fromLogin)", "NetworkException occured!" + e.getMessage());

            }

            // This amounts to: a non-null response that either succeeded or is not an expired
            // session ends the loop. A failure with a null state first shows the
            // unidentified-error toast. A null response leads to another try, so three null
            // responses return null.
            if (bean != null && bean.isSuccess() || bean != null && bean.getState() == null || bean != null && !isSessionExpired(bean)) {
                if (!bean.isSuccess() && bean.getState() == null) {
                    showUnidentifiedError();
                    break;
                }
                break;
            }


        }


        return bean;
    }

    /**
     * Matches the two error codes case-insensitively. A null response, state or error code counts
     * as not expired.
     */
    private boolean isSessionExpired(Response bean) {
        return bean != null && bean.getState() != null && bean.getState().getErrorCode() != null && (bean.getState()
                .getErrorCode().equalsIgnoreCase("ERROR_SESSION_CLOSED") || bean.getState()
                .getErrorCode().equalsIgnoreCase("error_session_timeout"));
    }

    /**
     * Subclasses perform one call here. A null result is allowed, and each retry loop counts it as
     * a try that did not succeed.
     */
    protected abstract Response executeRequest() throws ConnectionException;

    /**
     * Subclasses return false to get a single try from executeWithRetryPolicy, which then starts
     * its counter at 2 of 3.
     */
    public boolean isRunnable() {
        return true;
    }

    /**
     * Adds the in & out payload of the last web service to the stored totals
     */
    private void storeWebServicePayload2(Response bean) {
        Log.i(AbstractTask.class.getSimpleName(), "storeWebServicePayload()--starts");
        if (bean != null) {

            String bufferIn;
            String bufferOut;
            int bufferCountIn;
            int bufferCountOut;

            SharedPrefsWrapper wrapper = SharedPrefsWrapper.getInstance(context);

            // Totals are stored as decimal strings, and the default "0" makes the first call start
            // from zero. Stored values and response fields must parse as int, or Integer.parseInt
            // throws NumberFormatException.
            bufferIn = wrapper.getString("key_web_service_payload_in", String.valueOf(0));
            bufferOut = wrapper.getString("key_web_service_payload_out", String.valueOf(0));

            bufferCountIn = Integer.parseInt(bufferIn);
            bufferCountOut = Integer.parseInt(bufferOut);

            Log.d(AbstractTask.class.getSimpleName(), "Initial Web Service payload in: " + bufferIn);
            Log.d(AbstractTask.class.getSimpleName(), "Initial Web Service payload out: " + bufferOut);

            // The incoming size is read from getDeviceId() and the outgoing size from
            // getDeviceName(). A null field adds nothing. Example: a stored in total of "120" and
            // a getDeviceId() of "30" store "150".
            if (bean.getDeviceId() != null) {
                Log.d(AbstractTask.class.getSimpleName(), "Web Service payload in for last web service is : " + bean.getDeviceId());
                bufferCountIn = bufferCountIn + Integer.parseInt(bean.getDeviceId());
            }

            if (bean.getDeviceName() != null) {
                Log.d(AbstractTask.class.getSimpleName(), "Web Service payload out for last web service is : " + bean.getDeviceName());
                bufferCountOut = bufferCountOut + Integer.parseInt(bean.getDeviceName());
            }

            Log.d(AbstractTask.class.getSimpleName(), "Updated Web Service payload in: " + bufferCountIn);
            Log.d(AbstractTask.class.getSimpleName(), "Updated Web Service payload out: " + bufferCountOut);

            wrapper.putString("key_web_service_payload_in", String.valueOf(bufferCountIn));
            wrapper.putString("key_web_service_payload_out", String.valueOf(bufferCountOut));

        } else {
            Log.d(AbstractTask.class.getSimpleName(), "bean is null!");
            LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "storeWebServicePayload()",
                    "bean is null!");
        }
        Log.i(AbstractTask.class.getSimpleName(), "storeWebServicePayload()--ends");

    }

    private void showUnidentifiedError() {
        // Tasks may run off the main thread, and a Toast needs a Looper thread, so the message is
        // posted to the main looper.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {

                Utility.showToast(AbstractTask.this.context, context.getResources().getString(R.string.err_unidentified_backoffice_error), Toast.LENGTH_LONG);
            }
        });
    }

    /**
     * Search for a suitable record to be updated
     */
    protected DriverInfo findRecord(JobRecord updateOrder) {
        DatabaseHelper db = DatabaseHelper.getInstance(context);
        // The record code must hold a decimal int, or Integer.parseInt throws.
        return db.getStartActionInfo2(Integer.parseInt(updateOrder.getCode()));
    }

    protected void autoLogin2() {
        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
        Log.d("UserActionTask", "auto login ");
        // The session id is locked around the login and unlocked in finally, so any exception from
        // the login still releases the lock.
        prefs.lockSessionId();
        LoginCaller loginCaller = new LoginCaller();
        loginCaller.setSystemNr(prefs.getString("SystemNr", null));
        loginCaller.setDriverId(prefs.getString("DriverCode", null));
        loginCaller.setPdaId(prefs.getString("PdaID", null));
        loginCaller.setVehicleId(prefs.getString("VehicleId", null));
        // Language falls back to "en". The other login fields are null when they are not stored.
        loginCaller.setLanguage(prefs.getString("Language", "en"));
        Remark remark;
        try {
            remark = loginCaller.login();
            if (remark != null && remark.getText() != null) {
                // A failed login or an empty reply leaves the stored session id as it was. The
                // ServiceException is only logged, not passed on.
                prefs.putString("SessionID", remark.getText());
            }
        } catch (ServiceException e) {
            Log.e(AbstractTask.class.getSimpleName(), "NetworkException occured!");
            Log.e(AbstractTask.class.getSimpleName(), Log.getStackTraceString(e));

            LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "autoLogin",
                    "NetworkException occured!");
            LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "autoLogin",
                    Log.getStackTraceString(e));
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "autoLogin()", "NetworkException occured!" + e.getMessage());

        } finally {
            prefs.unlockSessionId();
        }
    }

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    public void setRetryEnabled(boolean retryEnabled) {
        this.retryEnabled = retryEnabled;

    }

    public boolean isFinished() {
        return this.finished;
    }

    public Double getLatitude() {
        return latitude;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    /**
     * @return the retryEnabled
     */
    public boolean isRetryEnabled() {
        return retryEnabled;
    }

    public Double getLongitude() {
        return longitude;
    }


    protected String getSessionId() {
        String sessionId = null;
        SharedPrefsWrapper wrapper = SharedPrefsWrapper.getInstance(context);
        sessionId = wrapper.getString("SessionID", null);
        // With no stored session id, one automatic login is tried and the id is read again. The
        // result is still null if that login failed.
        if (sessionId == null) {
            LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "requestAction()",
                    "Session id is null!");
            Log.d(AbstractTask.class.getSimpleName(), "Session id is null!");
            autoLogin2();
        }
        sessionId = wrapper.getString("SessionID", null);
        return sessionId;
    }

    /**
     * Performs the request up to three times, or only once when the task is not runnable.
     * A closed or timed out session is healed through the connection helper and the request
     * repeated. With retries enabled, a network error is followed by a 5 seconds gap and
     * another try; otherwise it is passed on to the caller.
     */
    public Response executeWithRetryPolicy() throws ConnectionException {
        Response bean = null;
        int tryCount;
        int TRIES_COUNT = 3;
        // A non-runnable task starts at try 2 of 3, so it gets exactly one try.
        if (isRunnable()) {
            tryCount = 0;
        } else {
            tryCount = 2;
        }
        for (; tryCount < TRIES_COUNT; ++tryCount) {
            // Only the logging depends on retryEnabled here, not the number of tries.
            if (isRetryEnabled()) {
                Log.d(AbstractTask.class.getSimpleName(), "Number of tries to be given= " + TRIES_COUNT);
                Log.d(AbstractTask.class.getSimpleName(), "UserActionID:" + userActionId + ", TryCount(" + tryCount + ")<" + TRIES_COUNT);
                LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                        " Number of tries to be given: " + " " + TRIES_COUNT + " UserActionID:" + userActionId
                                + ", " + "TryCount(" + tryCount + ")<" + TRIES_COUNT);
            }
            try {
                bean = executeRequest();


                // On an expired session, a successful handleSession marks the old response with
                // status "true" and repeats the request once within the same try. Only that
                // repeated response adds to the payload totals.
                if (isSessionExpired(bean)) {

                    if (connectionHelper.handleSession(bean)) {
                        // handleSession was successful

                        bean.setStatus(Boolean.toString(true));

                        bean = executeRequest();


                        /*
                         * Store the in & out payload of the repeated request
                         */

                        if (bean != null) {

                            Log.d(AbstractTask.class.getSimpleName(), "bean is not null..storing payload now!");
                            LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                                    "bean is not null..storing payload now!");

                            storeWebServicePayload2(bean);
                        }

                    }
                }
            } catch (ConnectionException e) {
                // Without retries the ConnectionException goes to the caller at once. With retries
                // the thread waits 5 seconds and the loop moves on, keeping bean from the previous
                // try.
                if (!isRetryEnabled())
                    throw e;

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                Log.e(AbstractTask.class.getSimpleName(), "NetworkExceptionForRetry occured!");
                Log.e(AbstractTask.class.getSimpleName(), Log.getStackTraceString(e));

                LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                        "NetworkExceptionForRetry occured!");

                LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "doAction()",
                        Log.getStackTraceString(e));

                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, AbstractTask.class.getName(), "doAction()", "NetworkExceptionForRetry occured!" + e.getMessage());
            }

            // Same exit rule as in executeWithTries. A response that stays expired because
            // handleSession failed uses up a try, and after the last try it is returned as it is.
            if (bean != null && bean.isSuccess() || bean != null && bean.getState() == null || bean != null && !isSessionExpired(bean)) {

                if (!bean.isSuccess() && bean.getState() == null) {
                    showUnidentifiedError();

                    break;
                }

                break;
            }

        }
        return bean;
    }

    public Response performActionWithBackoff() throws ConnectionException {

        DatabaseHelper db = DatabaseHelper.getInstance(context);

        Response bean = null;
        boolean done = false;
        boolean retried = false;
        int tryCount3 = 0;
        int tryCount2;
        SharedPrefsWrapper mPrefs = SharedPrefsWrapper.getInstance(context);
        // The try limit comes from the "tryCount" preference as a decimal string, or 3 when
        // absent.
        tryCount2 = Integer.parseInt(mPrefs.getString("tryCount", String.valueOf(3)));
        Log.d(AbstractTask.class.getSimpleName(), "Number of tries to be given= " + tryCount2);

        LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "performAction()",
                "Number of tries to be given: " + tryCount2);

        while (tryCount3 < tryCount2 && !done) {
            // Reset each round, so a ConnectionException leaves bean null and the round falls into
            // the last branch as a used try.
            bean = null;
            try {
                bean = executeRequest();
            } catch (ConnectionException e) {

                if (!retried) {
                    // The first ConnectionException replaces the limit with 9 minus the tries used
                    // so far. Example: a first failure at try 0 sets the limit to 9, while one at
                    // try 2 sets it to 7.
                    tryCount2 = 9 - tryCount3;
                    Log.d(AbstractTask.class.getSimpleName(), "NetworkExceptionForRetry Occured Number of total tries to be given: " + 9);

                    LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "performAction()",
                            "NetworkExceptionForRetry Occured " + "Number of total tries to be given: " + 9);

                    LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "performAction()", "NetworkExceptionForRetry Occured" + e.getMessage());

                    retried = true;
                }


                // The wait grows with the tries used so far: none for 0 to 2, 10 seconds for 3 to
                // 5, and 20 seconds for 6 to 8. Example: nine failed tries in a row wait 3 × 10 +
                // 3 × 20 = 90 seconds in total.
                if (tryCount3 >= 3 && tryCount3 < 6) {

                    try {
                        Thread.sleep(10000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();

                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "performAction()", "InterruptedException" + e1.getMessage());
                    }
                } else if (tryCount3 >= 6 && tryCount3 < 9) {
                    try {
                        Thread.sleep(20000);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();

                        LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, logTag, "performAction()", "InterruptedException : " + e1.getMessage());
                    }
                }
            }
            Log.d(AbstractTask.class.getSimpleName(), "storing payload now!");
            // Called even when bean is null, in which case storeWebServicePayload2 only logs.
            storeWebServicePayload2(bean);

            // if the action was successful, delete the user action
            if (bean != null && bean.isSuccess() && bean.getState() == null || bean != null && !isSessionExpired(bean)) {
                // The condition amounts to any non-null response that is not an expired session,
                // failed ones included, so such a response deletes the user action. A failure
                // without state also shows the unidentified-error toast.
                db.deleteUserAction2(userActionId);

                if (!bean.isSuccess() && bean.getState() == null) {
                    showUnidentifiedError();

                }

                done = true;
            } else if (bean != null && bean.getState() != null && isSessionExpired(bean)) {
                // A try is used up only when the session could not be restored; after a
                // successful re-login the request is repeated at once.
                if (!connectionHelper.handleSession(bean)) {
                    tryCount3++;
                }

            } else {
                // A null response counts as a used try.
                tryCount3++;
                // While tries remain, the used count is written to the database for this user
                // action.
                if (tryCount3 < tryCount2) {
                    Log.d(AbstractTask.class.getSimpleName(), "TryCount(" + tryCount3 + ")<" + tryCount2);
                    LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "performAction()",
                            "TryCount(" + tryCount3 + ")<" + tryCount2);

                    db.updateUserActionCount(userActionId, tryCount3);
                } else {

                    /*
                     * All tries used up: pause the synchronisation
                     */

                    LogUtility.logWebserviceDump(AbstractTask.class.getSimpleName(), "performAction()",
                            "TryCount(" + tryCount3 + ")" + ">" + tryCount2 + "" + "....UserAction is deleting the user action now");

                    Log.d(AbstractTask.class.getSimpleName(), "TryCount(" + tryCount3 + ")" + ">" + tryCount2 + "" + "....UserAction is deleting the useraction now");

                    // This branch is reached only with a null response. Synchronisation is paused,
                    // the loop ends and null is returned.
                    SyncController.getInstance(context).setPaused(true);

                    /*
                     * If App is logging in now, start the file writer task when offline responses
                     * are buffered, else set the application status to false
                     */
                    if (mPrefs.getString("From_Login", "false").equals("true")) {
                        FileWriterTask aSyncTask = new FileWriterTask(context);
                        int offlineBuffer;
                        // The buffer count is parsed from its decimal string, with "0" when
                        // absent. Only a positive count starts the writer task, with that count.
                        offlineBuffer = Integer.valueOf(mPrefs.getString("Offline_Buffer_Count", "0"));

                        if (offlineBuffer > 0) {
                            aSyncTask.execute(offlineBuffer);
                        }

                    } else {
                        mPrefs.putString("App_Status", String.valueOf(false));
                        Utility.updateNotification(context, false);
                    }

                    done = true;
                }
            }
            // Another thread can stop the loop between rounds through setFinished(true). The
            // current round's response is then returned.
            if (isFinished()) {
                break;
            }
        }
        return bean;
    }

    // rethrows the exception without a throws clause on the calling method
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // T is inferred as RuntimeException at the call sites, and the cast is erased at run time,
        // so a checked exception can leave a method that does not declare it. The RuntimeException
        // return type only lets callers write throw before the call.
        throw (T) throwable;
    }
}
