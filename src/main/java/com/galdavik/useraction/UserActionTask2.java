/*
 * Replays stored user actions to the server one at a time and cleans up the local data tied to
 * each. serveOfflineData reads the top stored action from DatabaseHelper and, if its id is below
 * the requested id, builds the task that matches the action's status. It fills the task from
 * database rows keyed by the action's code and sends it through performActionWithBackoff. After
 * sending it deletes related rows, files or preferences, and it removes the action row itself in
 * every case. The serving flag, read through isServing, records whether a call left work in
 * progress.
 */
package com.galdavik.useraction;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Coordinates;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Job;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Photo;
import com.galdavik.model.Place;
import com.galdavik.model.ProgressItem;
import com.galdavik.model.Product2;
import com.galdavik.model.Response;
import com.galdavik.model.Retake;
import com.galdavik.model.Route;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.task.AbstractTask;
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
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

public class UserActionTask2 {

    /**
     * Single process-wide instance; it holds the Context used for every task, database call and
     * media scan.
     */
    private static UserActionTask2 instance;
    private Context context;

    private UserActionTask2(Context ctx) {
        this.context = ctx;
    }

    /**
     * Every dispatched task except the gallery upload is sent through here, and no caller uses the
     * returned Response.
     */
    private Response getPayload(AbstractTask task) throws ConnectionException {
        return task.performActionWithBackoff();
    }

    /**
     * Set when serveOfflineData starts serving an action. It is cleared at the end of a call that
     * finds no qualifying action, so a call that serves an action returns with it still set.
     */
    private boolean serving = false;

    /**
     * Only the Context from the first call is kept; later arguments are ignored. The method is
     * synchronized so that two threads cannot each create an instance.
     */
    public static synchronized UserActionTask2 getInstance(Context context) {
        if (instance == null) {
            instance = new UserActionTask2(context);
            Log.d("UserActionTaskFileWrite", "new UserActionTask object created  " + instance);
        }
        return instance;
    }

    /**
     * Deletes a finished place's photo files on a new background thread, so the caller does not
     * wait; the "ends" log line is written before any deletion runs. A null place does nothing.
     */
    private void removeImagesFromSdCard(final Place place) {

        Log.i("UserActionTask", "removeImagesFromSdCard starts");
        if (place != null) {
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    // The order number and each job code are handed to deleteImage as file paths.
                    if (place.getOrderNumber() != null) {
                        deleteImage(place.getOrderNumber());
                    }
                    // When the place has signature jobs, only their items' tags are deleted and
                    // placeProducts is skipped; placeProducts is used only when there are no
                    // signatures.
                    if (place.getSignatures() != null && !place.getSignatures().isEmpty()) {
                        for (Job job : place.getSignatures()) {
                            if (job.getCode() != null) {
                                deleteImage(job.getCode());
                            }
                            if (job.getItems() != null && !job.getItems().isEmpty()) {
                                deleteImages(job.getItems());
                            }
                        }
                    } else {
                        if (place.getPlaceProducts() != null && !place.getPlaceProducts().isEmpty()) {
                            deleteImages(place.getPlaceProducts());
                        }
                    }
                    // Retake tags are deleted in both of the branches above.
                    if (place.getProducts() != null && !place.getProducts().isEmpty()) {
                        deleteRetakeImages(place.getProducts());
                    }
                }
            }.start();
        }
        Log.i("UserActionTask", "removeImagesFromSdCard ends");
    }

    /**
     * A null path only logs, a missing file is skipped without a log, and a failed delete only
     * logs.
     */
    private void deleteImage(String absolutePath) {
        Log.i("UserActionTask", "deleteImage starts");
        if (absolutePath != null) {
            File file = new File(absolutePath);
            if (file.exists()) {
                if (file.delete()) {
                    Log.d("UserActionTask", "File deleted from:" + absolutePath);
                    // After a successful delete the scan is requested for the external storage
                    // root, not for the deleted path, and the completion listener does nothing.
                    MediaScannerConnection.scanFile(context, new String[]{Environment.getExternalStorageDirectory().toString()}, null, new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {

                        }
                    });
                } else {
                    Log.d("UserActionTask", "Unable to delete image from:" + absolutePath);
                }
            }
        } else {
            Log.i("UserActionTask", "Image path is null");
        }
        Log.i("UserActionTask", "deleteImage ends");
    }

    /**
     * Each tag is taken as an absolute file path. Null or empty tag lists are skipped, but the
     * list itself must be non-null, which the caller checks.
     */
    private void deleteImages(List<Product2> products) {
        for (Product2 product : products) {
            if (product.getTags() != null && !product.getTags().isEmpty()) {
                for (String absolutePath : product.getTags()) {
                    deleteImage(absolutePath);
                }
            }
        }
    }

    private void deleteRetakeImages(List<Retake> products) {
        for (Retake product : products) {
            if (product.getRetakeTags() != null && !product.getRetakeTags().isEmpty()) {
                for (String absolutePath : product.getRetakeTags()) {
                    deleteImage(absolutePath);
                }
            }
        }
    }

    /**
     * Serves at most one stored action per call. With id 10, a top action with id 7 is sent and
     * its row deleted, and the call returns with serving still set. A top action with id 10 or 12,
     * or no action at all, sends nothing and clears serving. The method is synchronized, so
     * concurrent calls serve actions one after another.
     */
    public synchronized void serveOfflineData(int id) throws ConnectionException {

        DatabaseHelper helper = DatabaseHelper.getInstance(context);
        final JobRecord userAction = helper.getTopUserAction2();

        if (userAction != null && userAction.getId() < id) {

            Log.i("UserActionTaskFileWrite", "Yes there is offline data...." + userAction.getStatus());
            Log.i("UserActionTaskFileWrite", "userAction ActionID" + userAction.getCode() + "---UserActionActionBeanID" + userAction.getId());

            LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "\n Offline data found with ActionId : " + userAction.getCode() + " ActionType : " + userAction.getStatus() + " .So serving now..");
            serving = true;

            // If a send or a code parse throws, the rest of that case is skipped, but the finally
            // block still deletes the action row and the exception then reaches the caller.
            try {

                // Every case builds its task from the stored action and marks it finished before
                // sending.
                switch (userAction.getStatus()) {

                    case readMessage:

                        ReadMessageTask readMessage = new ReadMessageTask(context, userAction);
                        readMessage.setFinished(true);
                        getPayload(readMessage);
                        break;

                    case replyMessage:

                        ReplyMessageTask replyMessage = new ReplyMessageTask(context, userAction);
                        replyMessage.setFinished(true);
                        getPayload(replyMessage);
                        break;

                    case sendMessage:

                        SendMessageTask sendMessage = new SendMessageTask(context, userAction);
                        sendMessage.setFinished(true);
                        getPayload(sendMessage);
                        break;

                    case startActivity:

                        StartActivityTask startActivity = new StartActivityTask(context, userAction);
                        startActivity.setFinished(true);
                        getPayload(startActivity);

                        // The code is parsed as an int to key the mileage and trailer rows. A
                        // non-numeric code throws here after the send, so those rows stay.
                        helper.deleteMileageAndTrailerInfo(Integer.parseInt(userAction.getCode()));
                        break;
                    case stopActivity:

                        StopActivityTask stopActivity = new StopActivityTask(context, userAction);
                        stopActivity.setFinished(true);
                        // Here the code is parsed as a long. The stop-activity row's count links
                        // to the start action, whose id and zip supply the reason code and the
                        // timestamp.
                        long actionId = Long.parseLong(userAction.getCode());
                        ProgressItem stopActivityExtraInfo = helper.getStopActivityData(actionId);
                        if (stopActivityExtraInfo != null) {
                            stopActivity.setRemarks(stopActivityExtraInfo.getLabel());
                            DriverInfo actionBean = helper.getStartActionInfo2(stopActivityExtraInfo.getCount());
                            if (actionBean != null) {
                                stopActivity.setReasonCode(actionBean.getId());
                                // getZip must hold a number parsable as long, or the action
                                // fails before sending.
                                stopActivity.setTimestamp(Long.parseLong(actionBean.getZip()));
                            } else {
                                LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "StartActionBean is returning null");
                                Log.d("UserActionTask", "StartActionBean is returning null");
                            }
                        } else {
                            LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "StopActivityExtraInfoBean is returning null");
                            Log.d("UserActionTask", "StopActivityExtraInfoBean is returning null");
                        }
                        // Sent even when the extra info or the start action is missing, with those
                        // fields left unset.
                        getPayload(stopActivity);

                        helper.deleteCompletedStopActivity2(Long.parseLong(userAction.getCode()));

                        // The mileage and trailer rows are keyed here by the stop row's count, not
                        // by the action code.
                        if (stopActivityExtraInfo != null) {
                            helper.deleteMileageAndTrailerInfo(stopActivityExtraInfo.getCount());
                        }

                        break;
                    case startTrip:

                        StartTripTask startTrip = new StartTripTask(context, userAction);
                        startTrip.setFinished(true);
                        getPayload(startTrip);

                        helper.deleteMileageAndTrailerInfo(Integer.parseInt(userAction.getCode()));
                        break;

                    case stopTrip:

                        StopTripTask stopTrip = new StopTripTask(context, userAction);
                        stopTrip.setFinished(true);
                        getPayload(stopTrip);

                        break;

                    case startPlace:

                        StartPlaceTask startPlace = new StartPlaceTask(context, userAction);
                        startPlace.setFinished(true);

                        // Whatever the lookup by code returns, null included, is passed on
                        // unchanged.
                        startPlace.setStartAction(helper.getStartActionInfo2(Integer.parseInt(userAction.getCode())));

                        getPayload(startPlace);

                        helper.deleteMileageAndTrailerInfo(Integer.parseInt(userAction.getCode()));
                        break;

                    case resumePlace:

                        StartPlaceTask resumePlace = new StartPlaceTask(context, userAction);
                        resumePlace.setFinished(true);

                        resumePlace.setStartAction(helper.getStartActionInfo2(Integer.parseInt(userAction.getCode())));

                        // The only difference from startPlace is this trip flag.
                        resumePlace.setTripFlag(true);

                        getPayload(resumePlace);

                        helper.deleteMileageAndTrailerInfo(Integer.parseInt(userAction.getCode()));
                        break;

                    case stopPlace:

                        StopPlaceTask stopPlace = new StopPlaceTask(context, userAction);
                        stopPlace.setFinished(true);

                        String placeId = userAction.getCode();

                        Place place = helper.getPlace2(placeId);

                        // The place's getDepartureTime value is what goes out as the place id. A
                        // place no longer in the database has none, and the stop goes without it.
                        stopPlace.setPlaceId(place != null ? place.getDepartureTime() : null);

                        getPayload(stopPlace);

                        // Image deletion runs in the background and may still be running when the
                        // freight and question-path rows are deleted and the call returns.
                        removeImagesFromSdCard(place);

                        helper.deleteFreightAndQuestionPaths(placeId);
                        break;

                    case createProduct:

                        SendTripDataTask createProduct = new SendTripDataTask(context, userAction);
                        createProduct.setFinished(true);

                        // Pattern.quote makes the separator literal, because unquoted "|" is regex
                        // alternation and would match the empty string. For example, "A7||~||null"
                        // gives note "A7" and vehicle "null", and a code without the separator
                        // throws at index 1.
                        String codeNote[] = userAction.getCode().split(Pattern.quote("||~||"));
                        createProduct.setNote(codeNote[0]);
                        createProduct.setVehicleId(codeNote[1]);
                        List<Product2> products;

                        // The vehicle part is compared with the literal text "null", which picks
                        // the lookup by note alone.
                        if (codeNote[1].equals("null")) {
                            products = helper.getNewProducts2(codeNote[0]);
                        } else {
                            products = helper.getNewProducts3(codeNote[0], codeNote[1]);
                        }


                        // When no products are found nothing is sent, but the action row is still
                        // removed.
                        if (products != null) {
                            createProduct.setLocations(products);
                            getPayload(createProduct);
                        }

                        break;
                    case createRetake:

                        SendTripDataTask createRetake = new SendTripDataTask(context, userAction);
                        createRetake.setFinished(true);

                        String note = userAction.getCode();
                        createRetake.setNote(note);

                        createRetake.setCount(101);
                        List<Retake> retakeProducts = helper.getNewRetakes2(note);
                        if (retakeProducts != null) {
                            createRetake.setStops(retakeProducts);
                            getPayload(createRetake);
                        }
                        break;

                    case sendCheckOffInfo:

                        PlaceListTask checkOffInfo = new PlaceListTask(context, userAction);
                        checkOffInfo.setFinished(true);

                        // The place id comes first and the trip number second: "P1||~||T9" sets
                        // place P1 and trip T9, and afterwards the check-off rows for T9 are
                        // deleted.
                        String placeInfo[] = userAction.getCode().split(Pattern.quote("||~||"));
                        checkOffInfo.setTripNumber(placeInfo[1]);
                        checkOffInfo.setPlaceId(placeInfo[0]);

                        getPayload(checkOffInfo);

                        helper.deleteCompletedCheckOffInfo(placeInfo[1]);
                        break;

                    // Nothing is sent for this status; the finally block only removes the row.
                    case sendFiles:
                        break;

                    case sendPictures:

                        // The gallery row found by the code gives the Coordinates whose label is
                        // used afterwards to mark the pictures SENT.
                        String sendGalleryPicturesId = userAction.getCode();
                        Coordinates coordinates = helper.getSendGalleryPicture(sendGalleryPicturesId);
                        List<Photo> photo_model_list = helper.getPictures(coordinates, context);

                        if (photo_model_list != null && photo_model_list.size() > 0) {

                            SendGalleryTask sendPictures = new SendGalleryTask(context, userAction);
                            sendPictures.setFinished(true);
                            sendPictures.setImages(photo_model_list);
                            // The first picture's file name becomes the subtitle of the whole
                            // batch.
                            sendPictures.setSubtitle(photo_model_list.get(0).getFileName());

                            // Called directly, which has the same effect as getPayload.
                            sendPictures.performActionWithBackoff();

                            Log.d("UserActionTask", "Images are sent successfully from Pictures module!");

                            helper.updateGalleryPictureStatus(coordinates.getLabel(), "SENT");
                            helper.deleteSendGalleryPicture(sendGalleryPicturesId);

                        } else {
                            LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "Place is obatined as null! Request will be refrained from being sent.");
                            Log.d("UserActionTask", "Place is obatined as null! Request will be refrained from being sent.");
                        }

                        break;
                    case sendBufferedCoord:
                        Log.d("UserActionTask", "In sendBufferedCoord case");
                        // With no buffered coordinates nothing is sent, but the action row is
                        // still deleted.
                        if (helper.hasBufferedCoordinates()) {

                            SendBufferedCoordinatesTask sendBufferedCoordinates = new SendBufferedCoordinatesTask(context, userAction);
                            sendBufferedCoordinates.setFinished(true);
                            getPayload(sendBufferedCoordinates);

                            helper.deleteBufferedGpsCoordinates();
                        } else {
                            Log.d("UserActionTask", "there is no coordinates to send so deleting entry from userAction");
                        }
                        break;
                    case sendTrafficStates:
                        Log.d("UserActionTask", "In sendTrafficStates case");
                        SendListTask sendTraficStates = new SendListTask(context, userAction);
                        sendTraficStates.setFinished(true);

                        List<Route> traficModelList = helper.getSendTrafficInfos();
                        // An empty list leaves the case without sending or deleting anything but
                        // the action row.
                        if (traficModelList.size() == 0) {
                            break;
                        }
                        sendTraficStates.setItems(traficModelList);
                        getPayload(sendTraficStates);
                        // The cleanup is keyed by the index of the last entry in the list that was
                        // sent.
                        helper.deleteSendTrafficInfo(traficModelList.get(traficModelList.size() - 1).getIndex());
                        break;
                    case sendCrashLogs:
                        Log.d("UserActionTask", "In SendCrashLogs case");
                        SendPendingDataTask crash = new SendPendingDataTask(context, userAction);
                        crash.setFinished(true);
                        getPayload(crash);
                        // One send is followed by removal of the crash-log actions and truncation
                        // of the crash-log table.
                        helper.deleteCrashLogUserActions();
                        helper.truncateCrashLogTable();
                        break;

                    case SendGenericParameters:
                        SendDeviceInfoTask sendDeviceInfo = new SendDeviceInfoTask(context, userAction);
                        sendDeviceInfo.setFinished(true);
                        getPayload(sendDeviceInfo);
                        // The preference is written only after the send returns, so a failed send
                        // leaves it unchanged.
                        SharedPrefsWrapper.getInstance(context).putString("DEVICE_INFO", "true");
                        break;
                    case sendPlaceComment:
                        Log.d("UserActionTask", "In sendPlaceComment case");
                        SendFormTask placeComment = new SendFormTask(context, userAction);
                        placeComment.setFinished(true);
                        KeyValuePair form = helper.getPlaceCommentInfo(userAction.getCode());
                        // A missing comment sends nothing, and the action row is still removed.
                        if (form != null) {
                            placeComment.setForm(form);
                            getPayload(placeComment);
                        } else {
                            Log.d("UserActionTask", "Place comment from database is null.");
                            Log.d("UserActionTask", "so deleting Row from UserAction");
                        }
                        break;
                    case sendQuestionPathInfo:
                        Log.d("UserActionTask", "request for sendQuestionPathInfo serving");
                        // The code holds activity id, arrival date and place id. String.split
                        // drops trailing empty parts, so "12||~||||~||P4" gives an empty date but
                        // "12||~||||~||" throws at index 1.
                        String placeActId[] = userAction.getCode().split(Pattern.quote("||~||"));
                        String actId = placeActId[0];
                        String arrivalDate = placeActId[1];
                        String pId = placeActId[2];
                        List<SendQuestionPath> list = helper.getQuestionPaths(actId, arrivalDate, pId, true, 0);
                        Log.d("UserActionTask", "Qp start time:" + arrivalDate);
                        if (list != null && list.size() > 0) {
                            // The stored activity version, possibly null, goes to the task as its
                            // status.
                            String status = SharedPrefsWrapper.getInstance(context).getString("ActivityVersion", null);
                            SendRecordsTask sendQuestionPath = new SendRecordsTask(context, userAction);
                            sendQuestionPath.setFinished(true);
                            sendQuestionPath.setStatus(status);
                            // A non-blank date is parsed, moved to UTC and formatted as ISO text;
                            // a blank one uses the current time instead.
                            if (arrivalDate != null && arrivalDate.trim().length() != 0 && !arrivalDate.equals("")) {
                                Date arrivalTime = Utility.parseArrivalDateTime(arrivalDate);
                                sendQuestionPath.setTripId(Utility.formatIsoDateTime(Utility.toUtcDate(arrivalTime, context)));
                            } else {
                                Date currentTime = new Date();
                                sendQuestionPath.setTripId(Utility.formatIsoDateTime(Utility.toUtcDate(currentTime, context)));
                            }

                            sendQuestionPath.setCount(Integer.parseInt(actId));
                            sendQuestionPath.setRecords(list);
                            getPayload(sendQuestionPath);
                            helper.deleteSendQuestionPaths(Integer.valueOf(actId), arrivalDate, pId);
                        } else {
                            Log.d("UserActionTask", "Not able to fetch list for Questtion path so deleting useraction");
                            // The question-path rows are deleted even when nothing was fetched or
                            // sent.
                            helper.deleteSendQuestionPaths(Integer.valueOf(actId), arrivalDate, pId);
                            Log.d("UserActionTask", "Not sent Question path info for Activity:"+actId+" Date:"+arrivalDate+" PlaceID:"+pId);
                        }

                        break;

                    case pausePlace:

                        Log.i("UserActionTask", "Serving request for Pause Place...");
                        PausePlaceTask pausePlace = new PausePlaceTask(context, userAction);
                        pausePlace.setFinished(true);
                        getPayload(pausePlace);

                        break;

                    // Any status without a case is only logged; the finally block still deletes
                    // its row.
                    default:
                        Log.i("UserActionTask", "default case:");

                        Log.wtf("UserActionTask", "No case found for requested Action.");
                        Log.wtf("UserActionTask", "So deleting UserAction with Action Type=" + userAction.getStatus());

                        LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "default case ");
                        LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "No case found for requested Action.");
                        LogUtility.logWebserviceDump("UserActionTaskFileWrite", "get(int id)", "So deleting UserAction with Action Type:" + userAction.getStatus());
                        break;
                }
            } finally {

                // Runs whether the case succeeded, sent nothing or threw, so each served action
                // row is removed exactly once per call.
                helper.deleteUserAction2(userAction.getId());

                if (userAction.getId() == id) {
                    Log.i("UserActionTaskFileWrite", "userAction.getUserActionBeanId() == id");
                    Log.i("UserActionTaskFileWrite", "Breaking operation");
                    serving = false;
                }
            }
            // The serving flag stays set until the requested action itself has been served
            if (userAction.getId() != id) {
                // This return ends the call after one action and leaves serving set to true.
                return;
            }
        }
        // Reached only when there is no top action or its id is not below the requested id.
        serving = false;
    }

    /**
     * Not synchronized, so it can be read while serveOfflineData holds the lock.
     */
    public boolean isServing() {
        return serving;
    }

}
