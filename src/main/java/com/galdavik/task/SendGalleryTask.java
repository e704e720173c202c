/*
 * Uploads a set of photos through SendFilesCaller and then tells the gallery screen to refresh.
 * The images and subtitle are set before the task runs. executeRequest passes the title as the
 * driver id and the subtitle as the device id, adds the session id, position, date and offline
 * flag, sends the files and then sends a local broadcast.
 */
package com.galdavik.task;

import android.content.Context;
import android.content.Intent;

import com.galdavik.caller.SendFilesCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Photo;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendGalleryTask extends AbstractTask {
    private SendFilesCaller builder;
    private JobRecord request;

    private List<Photo> images;
    private String title;
    private String subtitle;
    private androidx.localbroadcastmanager.content.LocalBroadcastManager broadcaster;

    public SendGalleryTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.context = context;
        this.request = request;

        builder = new SendFilesCaller();
    }

    /**
     * Returns the subtitle, which executeRequest passes to setDeviceId.
     */
    public String showUnidentifiedError() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getTitle() {
        return title;
    }

    public List<Photo> getImages() {
        return images;
    }

    public void setImages(List<Photo> images) {
        this.images = images;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        builder.setServiceName(getSessionId());
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setDriverId(getTitle());
        builder.setDeviceId(showUnidentifiedError());

        // The job's date is used when a job record exists; otherwise the current time, formatted
        // as ISO, is sent.
        if(request!=null) {
            builder.setClientVersion(request.getDate());
        }
        else {
            Date currentDate = Calendar.getInstance().getTime();
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);
        }
        builder.setFilesToSend(getImages());
        builder.setOfflineMode(isFinished());

        // The files are sent before the broadcast, and the broadcast goes out whatever response
        // comes back, so the gallery refreshes after a failed send too.
        Response resObj = builder.sendFiles();

        //Notify the gallery to update its UI
        broadcaster = androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context);
        // Receivers registered with LocalBroadcastManager for the UPDATE_GALLARY action get the
        // extra "result" with the value "timeforupdateui". The broadcast stays inside this app's
        // process.
        Intent featinfi = new Intent("com.galdavik.activity.UPDATE_GALLARY");
        featinfi.putExtra("result", "timeforupdateui");
        broadcaster.sendBroadcast(featinfi);

        return resObj;
    }
}
