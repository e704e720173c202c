/*
 * Sends a place comment, the form's key-value pair, to the server through SendPlaceCommentCaller.
 * setForm must be called before the task runs. executeRequest fills the caller with the session
 * id, the form, the task's own latitude and longitude, the job's date or the current ISO time, and
 * the offline flag.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendPlaceCommentCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.KeyValuePair;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class SendFormTask extends AbstractTask {
    private SendPlaceCommentCaller builder;
    private JobRecord request;

    private KeyValuePair form;

    public SendFormTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.request = request;

        builder = new SendPlaceCommentCaller();
    }

    /**
     * Returns the form stored by setForm; if setForm was never called it returns null, and that
     * null is passed to the caller as is.
     */
    public KeyValuePair showUnidentifiedError() {
        return form;
    }

    public void setForm(KeyValuePair form) {
        this.form = form;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        builder.setServiceName(getSessionId());
        builder.setPlaceComment(showUnidentifiedError());
        // The position comes from the base task here, not from the job record.
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());

        if(request!=null) {
            builder.setClientVersion(request.getDate());
        }
        else {
            Date currentDate = Calendar.getInstance().getTime();
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);
        }

        builder.setOfflineMode(isFinished());

        return builder.sendPlaceComment();
    }
}
