/*
 * Replays queued offline user actions against the server, one record per call to sync. The class
 * keeps a single instance built from the first Context it is given. sync checks connectivity,
 * reads one job record from DatabaseHelper, and switches on its status: it builds the matching
 * AbstractTask, runs it with backoff, and updates or deletes local rows depending on the typed
 * reply. When the network is down or no record is pending, sync notifies the current handler
 * object and then blocks on SyncController's queue until a new handler object arrives. Image
 * cleanup and product resending run on their own threads, so their effects land after sync has
 * returned.
 */
package com.galdavik.useraction;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.ItemFilter;
import com.galdavik.enums.ScanStatus;
import com.galdavik.enums.SessionEvent;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Coordinates;
import com.galdavik.model.ConfigRequest;
import com.galdavik.model.Counter;
import com.galdavik.model.DownloadRequest2;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.Endpoint;
import com.galdavik.model.ImageRequest;
import com.galdavik.model.ItemDetailList;
import com.galdavik.model.Job;
import com.galdavik.model.JobRecord;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Notification2;
import com.galdavik.model.Photo;
import com.galdavik.model.Place;
import com.galdavik.model.PhotoRequest;
import com.galdavik.model.ProgressItem;
import com.galdavik.model.Product2;
import com.galdavik.model.Quota;
import com.galdavik.model.Remark;
import com.galdavik.model.Response;
import com.galdavik.model.ReportRequest;
import com.galdavik.model.Retake;
import com.galdavik.model.RetakeRequest;
import com.galdavik.model.Route;
import com.galdavik.model.ScanRequest;
import com.galdavik.model.SignatureRequest;
import com.galdavik.model.SyncRequest;
import com.galdavik.model.Task;
import com.galdavik.model.AuthRequest;
import com.galdavik.model.UploadRequest;
import com.galdavik.model.UploadRequest2;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.service.GPSController;
import com.galdavik.sync.SyncController;
import com.galdavik.task.AbstractTask;
import com.galdavik.task.LoginTask;
import com.galdavik.task.PausePlaceTask;
import com.galdavik.task.PlaceListTask;
import com.galdavik.task.ReadMessageTask;
import com.galdavik.task.ReplyMessageTask;
import com.galdavik.task.SendBufferedCoordinatesTask;
import com.galdavik.task.SendDeviceInfoTask;
import com.galdavik.task.SendFormTask;
import com.galdavik.task.SendGalleryTask;
import com.galdavik.task.SendListTask;
import com.galdavik.task.SendMessageTask;
import com.galdavik.task.SendPendingDataTask;
import com.galdavik.task.SendRecordsTask;
import com.galdavik.task.SendTripDataTask;
import com.galdavik.task.StartActivityTask;
import com.galdavik.task.StartPlaceTask;
import com.galdavik.task.StartTripTask;
import com.galdavik.task.StopActivityTask;
import com.galdavik.task.StopPlaceTask;
import com.galdavik.task.StopTripTask;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Holds one shared instance. getInstance and sync are synchronized, but enableRefresh and
 * disableRefresh write refreshRequested without taking any lock.
 */
public final class UserActionTask {
    /**
     * Created lazily by getInstance and never reset, so the Context captured by the first call
     * stays in use for the life of the process.
     */
    private static UserActionTask instance = null;
    private final String TAG = "UserActionTask";
    /**
     * Used for every DatabaseHelper, SharedPrefsWrapper, system service and task constructed in
     * this class.
     */
    private Context context;
    /**
     * Re-read at the start of every sync and only used within that call.
     */
    private NetworkInfo networkInfo;
    private ConnectivityManager connectivityManager;
    /**
     * Set to true whenever sync finds a record to process. While it is true, sync returns without
     * notifying the handler or waiting on the queue.
     */
    private boolean hasOfflineData = false;
    /**
     * Holds the object most recently taken from SyncController's queue. It is only messaged when
     * it is an android.os.Handler; any other object is kept but ignored. Because it is public,
     * code outside the class can also assign it.
     */
    public Object handler;
    /**
     * Chooses the query sync uses to fetch the next record: false uses getTopUserAction2 and true
     * uses getUserAction. Only enableRefresh and disableRefresh change it.
     */
    private boolean refreshRequested = false;

    /**
     * Looks up the ConnectivityManager once; sync reuses it to read the active network on every
     * call.
     */
    private UserActionTask(Context context) {
        this.context = context;
        connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * The single point through which most cases run a task. It delegates to the task's
     * retry-with-backoff call, and any ConnectionException propagates out of sync. The sendFiles
     * and sendPictures cases call performActionWithBackoff directly instead.
     */
    private Response executeRequest(AbstractTask task) throws ConnectionException {
        return task.performActionWithBackoff();
    }

    /**
     * Returns the one instance, building it on first use. The context argument of later calls is
     * ignored, so the first caller decides which Context every database and prefs lookup uses.
     */
    public static synchronized UserActionTask getInstance(Context context) {
        if (instance == null) {
            instance = new UserActionTask(context);
            Log.d("Database Helper",
                    "new UserActionTask object created  " + instance);
        }
        return instance;
    }

    /**
     * Deletes local image files tied to a stopped place. The work runs on a new thread, so the
     * ends log line is written before any file is removed and the caller never waits for it. A
     * null place does nothing.
     */
    private void removeImagesFromSdCard(final Place place) {
        Log.i(TAG, "removeImagesFromSdCard starts");
        if (place != null) {
            new Thread() {
                public void run() {
                    super.run();
                    // The order number is handed to deleteImage as a file path; a path with no
                    // file behind it is simply skipped there.
                    if (place.getOrderNumber() != null) {
                        deleteImage(place.getOrderNumber());
                    }
                    // Product images come from either the signature jobs' items or the place's own
                    // product list, never both, because the place product list is only read when
                    // there are no signatures. For a place with two jobs, each job's code path and
                    // each item's tags are deleted, and getPlaceProducts is not consulted.
                    if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                        for (Job job : place.getSignatures()) {
                            if (job.getCode() != null) {
                                deleteImage(job.getCode());
                            }
                            if (job.getItems() != null && !job.getItems().isEmpty())
                                deleteProductImages(job.getItems());
                        }
                    } else if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
                        deleteProductImages(place.getPlaceProducts());
                    }
                    // Retake tag files are deleted whichever branch above ran.
                    if (place.getProducts() != null && !place.getProducts().isEmpty())
                        deleteRetakeImages(place.getProducts());
                }
            }.start();
        }
        Log.i(TAG, "removeImagesFromSdCard ends");
    }

    /**
     * Deletes one file by path. On a successful delete, the media scanner is asked to rescan the
     * external storage root directory rather than the deleted path, with a listener that does
     * nothing. A path with no file is skipped silently; a null path is only logged.
     */
    private void deleteImage(String imageUrl) {
        Log.i(TAG, "deleteImage starts");
        if (imageUrl != null) {
            File file = new File(imageUrl);
            if (file.exists()) {
                boolean deleted = file.delete();
                if (deleted) {
                    Log.d(TAG, "File deleted from:" + imageUrl);
                    MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory()
                            .toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri) {
                        }
                    });
                } else {
                    Log.d(TAG, "Unable to delete image from:" + imageUrl);
                }
            }
        } else {
            Log.i(TAG, "Image path is null");
        }
        Log.i(TAG, "deleteImage ends");
    }

    /**
     * Treats each tag string of each product as a file path and deletes it. Products with null or
     * empty tags are skipped, but the list itself must be non-null.
     */
    private void deleteProductImages(List<Product2> itemList) {
        for (Product2 product : itemList) {
            if (product.getTags() != null && !product.getTags().isEmpty()) {
                for (String url : product.getTags()) {
                    deleteImage(url);
                }
            }
        }
    }

    /**
     * Writes failed products back into the local database on a background thread so they can be
     * sent again. The products are flagged UPDATE inside a Place flagged EXISTING, and the whole
     * structure is handed to applyPlaceList. jobId must be non-null. The literal text "null" means
     * the products belong to the place directly rather than to a job.
     */
    private void resendProducts(final List<Product2> productList, final String placeId, final String jobId) {
        new Thread() {
            @Override
            public void run() {
                // The DatabaseHelper is obtained inside the thread from the stored context; the
                // final parameters are captured by the anonymous thread.
                DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
                List<Place> placeList = new ArrayList<>();
                Place place = new Place();
                place.setPlaceId(placeId);
                place.setItemStatus(ItemFilter.EXISTING.toString());
                for (Product2 product : productList) {
                    // This changes the caller's Product2 objects in place. The createProduct
                    // caller has already set their scan status to FAILED before calling.
                    product.setItemStatus(ItemFilter.UPDATE.toString());
                }
                // With a real job id, the stored job is fetched, marked UPDATE and given the
                // products as its items, and the place's own product list is cleared;
                // getCheckOffItem must return a job here or setJobType throws. Otherwise the place
                // carries the products and no signature list.
                if (!jobId.equals("null")) {
                    Job job = databaseHelper.getCheckOffItem(placeId, jobId);
                    job.setJobType(ItemFilter.UPDATE.toString());
                    place.setPlaceProductsList(null);
                    job.setItems(productList);
                    List<Job> signatureList = new ArrayList<>();
                    signatureList.add(job);
                    place.setSignatureList(signatureList);
                } else {
                    place.setSignatureList(null);
                    place.setPlaceProductsList(productList);
                }
                placeList.add(place);
                // The first argument is passed as null; only the single place built above is
                // applied.
                databaseHelper.applyPlaceList(null, placeList);
            }
        }.start();
    }

    /**
     * Follows the same pattern as deleteProductImages, applied to each retake's tag list.
     */
    private void deleteRetakeImages(List<Retake> stopList) {
        for (Retake retake : stopList) {
            if (retake.getRetakeTags() != null && !retake.getRetakeTags().isEmpty()) {
                for (String url : retake.getRetakeTags()) {
                    deleteImage(url);
                }
            }
        }
    }

    /**
     * Looks up the stored start-action info keyed by the record's code parsed as an int. A
     * non-numeric code throws NumberFormatException.
     */
    protected DriverInfo getStartAction(JobRecord userAction) {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        return databaseHelper.getStartActionInfo2(Integer.parseInt(userAction.getCode()));
    }

    /**
     * Processes at most one queued user action per call. It throws ConnectionException from a task
     * run, and rethrows InterruptedException when the wait on SyncController's queue is
     * interrupted. Because the method is synchronized, only one thread at a time can process or
     * wait here, and the blocking wait holds this object's lock.
     */
    public synchronized void sync() throws ConnectionException, InterruptedException {
        DatabaseHelper databaseHelper = DatabaseHelper.getInstance(context);
        // Connectivity is checked before the queue is read. With no active connected network, the
        // record stays untouched and the method goes straight to notifying and waiting.
        networkInfo = connectivityManager.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            Log.d("SyncController", "Network is available....Syncing offline data!");
            JobRecord jobRecord = null;
            if (!refreshRequested) {
                Log.d("SyncController", "Non refresh query is fired");
                jobRecord = databaseHelper.getTopUserAction2();
            } else {
                Log.d("SyncController", "refresh query is fired");
                jobRecord = databaseHelper.getUserAction();
            }

            // A null record from either query clears hasOfflineData, which leads to the
            // notify-and-wait block after the switch.
            if (jobRecord != null) {
                Log.d(TAG, "Yes there is offline data...." + jobRecord.getStatus());
                hasOfflineData = true;
                // Each case builds the task for the record's status, runs it and acts on the
                // reply. The reply is cast to the type each case expects, so a task answering with
                // a different Response subtype would throw ClassCastException. Only some cases
                // call deleteUserAction2 here, mostly when there is nothing left to send.
                switch (jobRecord.getStatus()) {
                    case logIn:
                        Remark remark = (Remark) executeRequest(new LoginTask(context, jobRecord));
                        // The session id is stored only on success with non-null text. A failed
                        // login only logs the state's error code and explanation.
                        if (remark != null && remark.isSuccess()) {
                            if (remark.getText() != null) {
                                SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
                                sharedPrefs.putString("SessionID", remark.getText());
                            } else {
                                Log.d(TAG, "login bean has session id as null!");
                            }
                        } else {
                            Log.d(TAG, "Login failed!");
                            if (remark != null) {
                                if (remark.getState() != null) {
                                    Log.d(TAG, "Error code is: " + (remark.getState().getErrorCode() != null ? remark.getState().getErrorCode() : "null") +
                                            " Error code explanation is : " + (remark.getState().getErrorExplanation() != null ? remark.getState().getErrorExplanation() : "null"));
                                } else {
                                    Log.d(TAG, "error code is null");
                                }
                            } else {
                                Log.d(TAG, "bean is null");
                            }
                        }
                        break;
                    case startActivity:
                        // The start info is read before the task runs, so it is still available
                        // after the mileage and trailer row keyed by the same code is deleted. Any
                        // non-null AuthRequest counts as success here; isSuccess is not checked.
                        StartActivityTask startActivityTask = new StartActivityTask(context, jobRecord);
                        DriverInfo driverInfo = getStartAction(jobRecord);
                        AuthRequest authRequest = (AuthRequest) executeRequest(startActivityTask);
                        if (authRequest != null) {
                            databaseHelper.deleteMileageAndTrailerInfo(Integer.parseInt(jobRecord.getCode()));
                        } else {
                            Log.i(TAG, "Bean is null so Not deleting details..");
                        }
                        // When the start info's zip parses to 1001 and Utility.checkSimState
                        // returns false, the GPS controller's coordinates are cleared. This check
                        // runs whatever the server replied, and a non-numeric zip throws
                        // NumberFormatException.
                        if (driverInfo != null && Long.parseLong(driverInfo.getZip()) == 1001L
                                && !Utility.checkSimState(context)) {
                            GPSController.getInstance().clearCoordinates();
                            LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG, " Flushing Coordinates from startActivity call for LOGOUT_ACTIVITY_ID ");
                        }
                        break;
                    case startTrip:
                        StartTripTask startTripTask = new StartTripTask(context, jobRecord);
                        // Only a reply with isSuccess true removes the mileage and trailer info
                        // for the code. Otherwise the task's unidentified-error text is logged.
                        PhotoRequest photoRequest = (PhotoRequest) executeRequest(startTripTask);
                        if (photoRequest != null && photoRequest.isSuccess()) {
                            databaseHelper.deleteMileageAndTrailerInfo(Integer.parseInt(jobRecord.getCode()));
                        } else {
                            Log.d(TAG, "Failed to start Trip[" + startTripTask.showUnidentifiedError() + "]");
                        }
                        break;
                    case startPlace:
                        // The start info is attached to the task before it runs. The resumePlace
                        // case below does the same.
                        StartPlaceTask startPlaceTask = new StartPlaceTask(context, jobRecord);
                        DriverInfo driverInfo2 = databaseHelper.getStartActionInfo2(Integer.parseInt(jobRecord.getCode()));
                        startPlaceTask.setStartAction(driverInfo2);
                        ReportRequest reportRequest = (ReportRequest) executeRequest(startPlaceTask);
                        if (reportRequest != null && reportRequest.isSuccess()) {
                            databaseHelper.deleteMileageAndTrailerInfo(Integer.parseInt(jobRecord.getCode()));
                        } else {
                            Log.d(TAG, "start place for placeID:[" + driverInfo2.getZip() + "] got failed..");
                        }
                        break;
                    case resumePlace:
                        StartPlaceTask startPlaceTask2 = new StartPlaceTask(context, jobRecord);
                        DriverInfo driverInfo3 = databaseHelper.getStartActionInfo2(Integer.parseInt(jobRecord.getCode()));
                        startPlaceTask2.setStartAction(driverInfo3);
                        // This is the only difference from startPlace: the task's trip flag is set
                        // to true.
                        startPlaceTask2.setTripFlag(true);
                        ReportRequest reportRequest2 = (ReportRequest) executeRequest(startPlaceTask2);
                        if (reportRequest2 != null && reportRequest2.isSuccess()) {
                            databaseHelper.deleteMileageAndTrailerInfo(Integer.parseInt(jobRecord.getCode()));
                        } else {
                            Log.d(TAG, "resume place for placeID:[" + driverInfo3.getZip() + "] got failed..");
                        }
                        break;
                    case stopActivity:
                        // The stop row keyed by the code supplies the remarks. Its count is the
                        // key of a start record, whose id and zip become the reason code and
                        // timestamp. Missing rows are only logged, and the task runs without those
                        // values. Example: a stop row with count 5 reads start info 5; on a
                        // non-null reply, both the stop row and mileage info 5 are deleted.
                        StopActivityTask stopActivityTask = new StopActivityTask(context, jobRecord);
                        ProgressItem progressItem = databaseHelper.getStopActivityData(Long.parseLong(jobRecord.getCode()));
                        if (progressItem != null) {
                            stopActivityTask.setRemarks(progressItem.getLabel());
                            DriverInfo driverInfo1 = databaseHelper.getStartActionInfo2(progressItem.getCount());
                            if (driverInfo1 != null) {
                                stopActivityTask.setReasonCode(driverInfo1.getId());
                                stopActivityTask.setTimestamp(Long.parseLong(driverInfo1.getZip()));
                            } else
                                Log.d(TAG, "StartActionBean is returning null");
                        } else {
                            Log.d(TAG, "StopActivityExtraInfoBean is returning null");
                        }
                        SignatureRequest signatureRequest = (SignatureRequest) executeRequest(stopActivityTask);
                        if (signatureRequest != null) {
                            databaseHelper.deleteCompletedStopActivity2(Long.parseLong(jobRecord.getCode()));
                            if (progressItem != null)
                                databaseHelper.deleteMileageAndTrailerInfo(progressItem.getCount());
                        } else {
                            Log.i(TAG, "Bean is null so Not deleting details..");
                        }
                        break;
                    case stopTrip:
                        StopTripTask stopTripTask = new StopTripTask(context, jobRecord);
                        ConfigRequest configRequest = (ConfigRequest) executeRequest(stopTripTask);
                        // Nothing is deleted on either outcome; a failure is only logged.
                        if (configRequest == null || !configRequest.isSuccess()) {
                            Log.d(TAG, "Trip [" + stopTripTask.showUnidentifiedError() + "]failed to stop...");
                        }
                        break;
                    case stopPlace:
                        // Stop place is called with placeid as argument
                        StopPlaceTask stopPlaceTask = new StopPlaceTask(context, jobRecord);
                        String placeId = jobRecord.getCode();
                        // Get the stop place record from DB
                        Place place = databaseHelper.getPlace2(placeId);
                        // Its departure time is what the task receives through setPlaceId. A place
                        // no longer in the database has none, and the stop goes without it.
                        stopPlaceTask.setPlaceId(place != null ? place.getDepartureTime() : null);
                        // On success, image files are deleted asynchronously from the place read
                        // earlier, and the freight and question path rows for the id are removed.
                        // A null place makes the image cleanup a no-op.
                        SyncRequest syncRequest = (SyncRequest) executeRequest(stopPlaceTask);
                        if (syncRequest != null && syncRequest.isSuccess()) {
                            Log.d(TAG, "Place stopped successfuly so deleting Images if any...");
                            removeImagesFromSdCard(place);
                            databaseHelper.deleteFreightAndQuestionPaths(placeId);
                        } else {
                            Log.d(TAG, "Stop Place for[" + placeId + "]got failled");
                        }
                        break;
                    case sendProductComment:
                    case sendRetakeComment:
                        // Stored as SendExtraInfo COMMENT rows: like the other extra-info comments they go out with the place's sendCheckOffInfo.
                        databaseHelper.deleteUserAction2(jobRecord.getId());
                        break;
                    case sendPlaceComment:
                        Log.d(TAG, "In sendPlaceComment case");
                        // When a stored comment exists, it is sent and nothing is deleted here on
                        // either outcome. Only a missing comment removes the user action row.
                        SendFormTask sendFormTask = new SendFormTask(context, jobRecord);
                        KeyValuePair keyValuePair = databaseHelper.getPlaceCommentInfo(jobRecord.getCode());
                        if (keyValuePair != null) {
                            sendFormTask.setForm(keyValuePair);
                            Notification2 notification2 = (Notification2) executeRequest(sendFormTask);
                            if (notification2 != null && notification2.isSuccess()) {
                                Log.d(TAG, "successfuly send sendPlaceComment");
                            }
                        } else {
                            Log.d(TAG, "Place comment from database is null.");
                            Log.d(TAG, "so deleting Row from UserAction");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case readMessage:
                        ScanRequest scanRequest = (ScanRequest) executeRequest(new ReadMessageTask(context, jobRecord));
                        // The message is marked read locally once the server call succeeded.
                        if (scanRequest != null && scanRequest.isSuccess()) {
                            databaseHelper.markInboxMessageRead2(Integer.parseInt(jobRecord.getCode()));
                        }
                        break;
                    case replyMessage:
                        // Reply and send follow one pattern. On success, the outbox row keyed by
                        // the code gets the reply's value and status 0. Otherwise it gets -1 and
                        // status 3.
                        Quota quota = (Quota) executeRequest(new ReplyMessageTask(context, jobRecord));
                        if (quota != null && quota.isSuccess()) {
                            databaseHelper.updateOutboxStatus(Long.parseLong(jobRecord.getCode()), quota.getLimit(), 0);
                        } else {
                            Log.d(TAG, "inside else block of reply message task");
                            Log.d(TAG, "Setting the status of treated to 4");
                            databaseHelper.updateOutboxStatus(Long.parseLong(jobRecord.getCode()), -1, 3);
                        }
                        break;
                    case sendMessage:
                        Counter counter = (Counter) executeRequest(new SendMessageTask(context, jobRecord));
                        if (counter != null && counter.isSuccess()) {
                            databaseHelper.updateOutboxStatus(Long.parseLong(jobRecord.getCode()), counter.getCount(), 0);
                        } else {
                            Log.d(TAG, "inside else block of send message task");
                            Log.d(TAG, "Setting the status of treated to 4");
                            databaseHelper.updateOutboxStatus(Long.parseLong(jobRecord.getCode()), -1, 3);
                        }
                        break;
                    case sendQuestionPathInfo:
                        Log.d(TAG, "request for sendQuestionPathInfo serving");
                        // Obtain question paths using activityId and starttime
                        String[] qpInfo = jobRecord.getCode().split(Pattern.quote("||~||"));
                        String activityId = qpInfo[0];
                        String startTime = qpInfo[1];
                        String placeId2 = qpInfo[2];
                        List listOfsendQuestionPathBean =
                                databaseHelper.getQuestionPaths(activityId, startTime, placeId2, true, 0);
                        Log.d(TAG, "Qp start time:"+startTime);
                        // A null or empty result deletes both the user action row and the question
                        // path rows for the key instead of sending.
                        if (listOfsendQuestionPathBean != null && listOfsendQuestionPathBean.size() > 0) {
                            LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG,
                                    "(306139) get() -> case sendQuestionPathInfo:  called loop, listOfsendQuestionPathBean values is "
                                            + listOfsendQuestionPathBean);
                            SharedPrefsWrapper sharedPrefs = SharedPrefsWrapper.getInstance(context);
                            // The stored activity version, or null when it is absent, reaches the
                            // task through setStatus.
                            String activityVersion = sharedPrefs.getString("ActivityVersion", null);
                            SendRecordsTask sendRecordsTask = new SendRecordsTask(context, jobRecord);
                            sendRecordsTask.setStatus(activityVersion);
                            // A blank start time falls back to the current time; otherwise the
                            // stored start time is parsed. Either way the value is converted to
                            // UTC and formatted as an ISO date-time before it goes into setTripId.
                            if(startTime == null || startTime.trim().length() == 0 || startTime.equals(""))
                                sendRecordsTask.setTripId(Utility.formatIsoDateTime(Utility.toUtcDate( new Date(), context)));
                            else
                                sendRecordsTask.setTripId(Utility.formatIsoDateTime(Utility.toUtcDate(Utility.parseArrivalDateTime(startTime), context)));
                            // activityId must be numeric. It is parsed here and again by
                            // Integer.valueOf for the delete calls.
                            sendRecordsTask.setCount(Integer.parseInt(activityId));
                            sendRecordsTask.setRecords(listOfsendQuestionPathBean);
                            UploadRequest uploadImage = (UploadRequest) executeRequest(sendRecordsTask);
                            if (uploadImage != null && uploadImage.isSuccess()) {
                                Log.d(TAG, "successfuly sent Question path info for Activity:"+activityId+" Date:"+startTime+" PlaceID:"+placeId2);
                                // Success deletes the question path rows for the same three-part
                                // key; this branch leaves the user action row alone.
                                databaseHelper.deleteSendQuestionPaths(Integer.valueOf(activityId), startTime,placeId2);
                            }
                        } else {
                            Log.d(TAG, "Not able to fetch list for Questtion path so deleting useraction");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                            databaseHelper.deleteSendQuestionPaths(Integer.valueOf(activityId), startTime,placeId2);
                            Log.d(TAG, "Not sent Question path info for Activity:"+activityId+" Date:"+startTime+" PlaceID:"+placeId2);
                        }
                        break;
                    case sendCheckOffInfo:
                        PlaceListTask placeListTask = new PlaceListTask(context, jobRecord);
                        // The code has two ||~||-joined parts: the place id first, then the trip
                        // number. Any non-null reply counts as sent and deletes the completed
                        // check-off info keyed by the trip number.
                        String[] checkOffCode = jobRecord.getCode().split(Pattern.quote("||~||"));
                        placeListTask.setTripNumber(checkOffCode[1]);
                        placeListTask.setPlaceId(checkOffCode[0]);
                        ImageRequest imageRequest = (ImageRequest) executeRequest(placeListTask);
                        if (imageRequest != null) {
                            Log.e(TAG, "Send checkOff info send successfuly");
                            databaseHelper.deleteCompletedCheckOffInfo(checkOffCode[1]);
                        } else {
                            Log.e(TAG, "Send checkOff info Product NOT send successfuly");
                        }
                        break;
                    case sendFiles:
                        // code[0] is used as the gallery subtitle and code[1] as the place id. The
                        // media list is built from the stored place. An empty list or an empty
                        // code[0] deletes the user action instead of sending, and the send result
                        // is only logged.
                        String[] code = jobRecord.getCode().split(Pattern.quote("||~||"));
                        Place place2 = databaseHelper.getPlace2(code[1]);
                        List<Photo> list = Utility.buildPlaceMediaList(place2, context);
                        if (list != null && list.size() > 0 && code[0].length() > 0) {
                            SendGalleryTask sendGalleryTask = new SendGalleryTask(context, jobRecord);
                            sendGalleryTask.setImages(list);
                            sendGalleryTask.setSubtitle(code[0]); // For File Name
                            ItemDetailList itemDetailList = (ItemDetailList) sendGalleryTask.performActionWithBackoff();

                            if (itemDetailList != null && itemDetailList.isSuccess()) {
                                Log.d(TAG, "Images send successfully!");
                            } else {
                                Log.d(TAG, "Images send failed!");
                            }
                        } else {
                            Log.d(TAG, "Place is obatined as null! Request will be refrained from being sent.");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case createProduct:
                        SendTripDataTask sendTripDataTask = new SendTripDataTask(context, jobRecord);
                        // The code has two parts: the place id and the job id. The literal text
                        // "null" selects the place-level product query and any other value selects
                        // the job-level one. Example: P9||~||null reads getNewProducts2(P9), while
                        // P9||~||J3 reads getNewProducts3(P9, J3).
                        String[] keyValuePairs = jobRecord.getCode().split(Pattern.quote("||~||"));
                        sendTripDataTask.setNote(keyValuePairs[0]);
                        sendTripDataTask.setVehicleId(keyValuePairs[1]);
                        List<Product2> productList = null;
                        if (keyValuePairs[1].equals("null")) {
                            productList = databaseHelper.getNewProducts2(keyValuePairs[0]);
                        } else {
                            productList = databaseHelper.getNewProducts3(keyValuePairs[0], keyValuePairs[1]);
                        }
                        if (productList != null) {
                            sendTripDataTask.setLocations(productList);
                            DownloadRequest2 uploadRequest2 = (DownloadRequest2) executeRequest(sendTripDataTask);
                            // Success is only logged. On failure, every product is marked FAILED
                            // and the batch is written back through resendProducts on a background
                            // thread, keyed by the same place id and job id.
                            if (uploadRequest2 != null && uploadRequest2.isSuccess()) {
                                Log.d("UserAction Task", "Create Product called successfuly");
                                Log.d("UserAction Task", "Deleting data for PlaceID =" + keyValuePairs[0]);
                            } else {

                                for (Product2 product : productList) {
                                    product.setScanStatus(ScanStatus.FAILED);
                                }
                                resendProducts(productList, keyValuePairs[0], keyValuePairs[1]);
                                Log.e(TAG, "Create Product NOT send successfuly");
                            }
                        } else {
                            Log.d(TAG, "product List is null! cannot proceed with the sendind request..aborting the request");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case createRetake:
                        SendTripDataTask sendTripDataTask2 = new SendTripDataTask(context, jobRecord);
                        // The whole code is the place id. The count 101 is passed to the task
                        // unchanged, and success or failure is only logged.
                        String placeId3 = jobRecord.getCode();
                        sendTripDataTask2.setNote(placeId3);
                        sendTripDataTask2.setCount(101);
                        List<Retake> list2 = databaseHelper.getNewRetakes2(placeId3);
                        if (list2 != null) {
                            sendTripDataTask2.setStops(list2);
                            DownloadRequest2 uploadRequest2 = (DownloadRequest2) executeRequest(sendTripDataTask2);
                            if (uploadRequest2 != null && uploadRequest2.isSuccess()) {
                                Log.d("UserAction Task", "Create Retake called successfuly");
                                Log.d("UserAction Task", "Deleting data for PlaceID =" + placeId3);
                            } else {
                                Log.e(TAG, "Create Retake NOT send successfuly");
                            }
                        } else {
                            Log.d(TAG, "Retake List is null! cannot proceed with the sending request..aborting the request");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case sendTrafficStates:
                        // Before sending, the app-wide data usage summary is written to the data
                        // usage log file.
                        LogUtility.writeLogToFile(LogUtility.LogType.DATA_USAGE, "UserActionTask", "get()", Utility.buildAllAppDataUsage(context, SessionEvent.NORMAL_DATA_USAGE.toString()));
                        Log.d(TAG, "In sendTrafficStates case");
                        SendListTask sendListTask = new SendListTask(context, jobRecord);
                        // The returned list must be non-null. An empty list deletes the user
                        // action row. On success, deleteSendTrafficInfo receives the index of the
                        // last item in the sent list.
                        List<Route> trafficState = databaseHelper.getSendTrafficInfos();
                        if (trafficState.size() == 0) {
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        } else {
                            sendListTask.setItems(trafficState);
                            Route endpoint2 = (Route) executeRequest(sendListTask);
                            if (endpoint2 != null && endpoint2.isSuccess()) {
                                Log.d(TAG, "successfuly send TrafficInfo");
                                databaseHelper.deleteSendTrafficInfo(trafficState.get(trafficState.size() - 1).getIndex());
                            }
                        }
                        // When the code equals the LOGOUT session event, GPS coordinates are
                        // cleared whatever happened above, including the empty-list path.
                        if (jobRecord.getCode().equals(SessionEvent.LOGOUT.toString())) {
                            GPSController.getInstance().clearCoordinates();
                            LogUtility.logDebug(LogUtility.LogType.GENERAL, TAG, " Flushing Coordinates from sendTrafficStates with ActionId LOGOUT");
                        }
                        break;
                    case SendGenericParameters:
                        Route route = (Route) executeRequest(new SendDeviceInfoTask(context, jobRecord));
                        SharedPrefsWrapper prefs = SharedPrefsWrapper.getInstance(context);
                        // A null route changes nothing, and neither does a failure carrying any
                        // other error code.
                        if (route != null) {
                            // DEVICE_INFO is written only on success. On this exact error code, the
                            // stored invalid traffic info is deleted instead.
                            if (route.isSuccess()) {
                                prefs.putString("DEVICE_INFO", "true");
                            } else {
                                Endpoint endpoint = route.getState();
                                if (endpoint != null && endpoint.getErrorCode() != null && "ERROR_TRAFFICINFO_NOT_CORRECT".equals(endpoint.getErrorCode()))
                                    databaseHelper.deleteInvalidTrafficInfo();
                            }
                        }
                        break;
                    case sendPictures:
                        // The code is a picture number, and its stored coordinates drive the
                        // picture lookup. The first image's file name becomes the gallery
                        // subtitle. Success marks the gallery picture SENT and removes its send
                        // row; failure marks it FAILED and keeps the row. An empty list deletes
                        // the user action instead.
                        String picNumber = jobRecord.getCode();
                        Coordinates coordinate = databaseHelper.getSendGalleryPicture(picNumber);
                        List<Photo> imageList = databaseHelper.getPictures(coordinate, context);
                        if (imageList != null && imageList.size() > 0) {
                            SendGalleryTask sendGalleryTask = new SendGalleryTask(context, jobRecord);
                            sendGalleryTask.setImages(imageList);
                            sendGalleryTask.setSubtitle(imageList.get(0).getFileName()); // For File Name
                            ItemDetailList itemDetailList = (ItemDetailList) sendGalleryTask.performActionWithBackoff();

                            if (itemDetailList != null && itemDetailList.isSuccess()) {
                                Log.d(TAG, "Images are sent successfully from Pictures module!");
                                databaseHelper.updateGalleryPictureStatus(coordinate.getLabel(), "SENT");
                                databaseHelper.deleteSendGalleryPicture(picNumber);
                            } else {
                                Log.d(TAG, "Sending failed for images in Pictures module!");
                                databaseHelper.updateGalleryPictureStatus(coordinate.getLabel(), "FAILED");
                            }
                        } else {
                            Log.d(TAG, "Place is obatined as null! Request will be refrained from being sent.");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case pausePlace:
                        Log.i(TAG, "Serving request for Pause Place...");
                        // The reply only affects the log line; no local rows change.
                        Task pausePlaceResponse = (Task) executeRequest(new PausePlaceTask(context, jobRecord));
                        String place2PausePlace = jobRecord.getCode();
                        Log.d(TAG, "Pause place for[" + place2PausePlace + "]got " + ((pausePlaceResponse != null && pausePlaceResponse.isSuccess()) ? "Success" : "failled"));
                        break;
                    case sendBufferedCoord:
                        Log.d(TAG, "In sendBufferedCoord case");
                        // With nothing buffered, the user action row is deleted. Otherwise the
                        // coordinates are sent, and they are deleted locally only on success.
                        if (databaseHelper.hasBufferedCoordinates()) {
                            SendBufferedCoordinatesTask sendBufferedCoordinatesTask = new SendBufferedCoordinatesTask(context, jobRecord);
                            RetakeRequest requestCameraTask = (RetakeRequest) executeRequest(sendBufferedCoordinatesTask);
                            if (requestCameraTask != null && requestCameraTask.isSuccess()) {
                                Log.d(TAG, "successfuly send Buffered coordinates");
                                databaseHelper.deleteBufferedGpsCoordinates();
                            }
                            Log.d(TAG, "Deleting 12 GPS_COORDINATES from Table");
                        } else {
                            Log.d(TAG, "there is no coordinates to send so deleting entry from userAction");
                            databaseHelper.deleteUserAction2(jobRecord.getId());
                        }
                        break;
                    case sendCrashLogs:
                        Log.d(TAG, "In SendCrashLogs case");
                        // On success, all crash log user actions and the whole crash log table are
                        // cleared, not just the current record.
                        UploadRequest2 uploadRequest = (UploadRequest2) executeRequest(new SendPendingDataTask(context, jobRecord));
                        if (uploadRequest != null && uploadRequest.isSuccess()) {
                            databaseHelper.deleteCrashLogUserActions();
                            databaseHelper.truncateCrashLogTable();
                        }
                        break;
                    // A status with no case of its own is removed from the user action table.
                    default:
                        Log.i(TAG, "default case:");
                        Log.wtf(TAG, "No case found for requested Action.");
                        Log.wtf(TAG, "So deleting UserAction with Action Type=" + jobRecord.getStatus());
                        databaseHelper.deleteUserAction2(jobRecord.getId());
                        break;
                }
            } else {
                hasOfflineData = false;
            }
        } else {
            // Offline mode only means hasOfflineData is false; the pending record is left for a
            // later call.
            Log.d(TAG, "Network NOT available...Switching to offline mode!");
            hasOfflineData = false;
        }
        // If there is NO offline data left, notify the handler.
        if (!hasOfflineData) {
            try {
                // Message 1 tells a Handler that this pass found nothing to send; a handler object
                // of any other type is skipped.
                if (handler != null) {
                    Log.d(TAG, "xx--xx--xxDone with syncing. Notifying Handler:" + handler.hashCode());
                    if (handler instanceof Handler) {
                        ((Handler) handler).sendEmptyMessage(1);
                    }
                }
                Log.d(TAG, "xx--xx--xxSync Controller thread will wait till next request");
                // If SyncController reports itself interrupted, the wait is skipped and handler
                // keeps its old value. Otherwise the call blocks, still holding this object's
                // lock, until an object is put on the queue. That object becomes the handler
                // notified at the end of a later pass.
                if (!SyncController.getInstance(context).isInterrupted()) {
                    handler = SyncController.getQueue().take();
                }
                Log.d(TAG, "xx--xx--xxSync controller thread got notification to proceed. Handler:" + handler);
            } catch (InterruptedException e) {
                Log.e(TAG, "Interrupted Exception: " + e.toString());
                Log.e(TAG, Log.getStackTraceString(e));
                LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, TAG, "get()",
                        "Interrupted Exception: " + e.getMessage());
                if (handler != null && handler instanceof Handler) {
                    ((Handler) handler).sendEmptyMessage(2);
                }
                throw e;
            }
        }
    }

    /**
     * Makes later sync calls fetch records with getUserAction until disableRefresh is called.
     */
    public void enableRefresh() {
        refreshRequested = true;
    }

    /**
     * Restores the default getTopUserAction2 query for later sync calls.
     */
    public void disableRefresh() {
        refreshRequested = false;
    }

}
