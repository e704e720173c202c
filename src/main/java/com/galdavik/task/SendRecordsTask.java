/*
 * Sends question-path records for a trip through SendQuestionPathInfoCaller. The records, status,
 * count and trip id are set before the task runs. executeRequest passes them to the caller as
 * question paths, version, the writeRequestToFile2 value and the sizeOfZippedData2 value, along
 * with the session id, the task's position, the date and the offline flag. It returns the service
 * result.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendQuestionPathInfoCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.model.SendQuestionPath;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SendRecordsTask extends AbstractTask {
    private SendQuestionPathInfoCaller builder;
    private JobRecord request;

    /**
     * Null until setRecords is called; it is passed to the caller unchanged.
     */
    private List<SendQuestionPath> records;
    private String status;
    /**
     * Defaults to 0 when setCount is never called.
     */
    private int count;
    private String tripId;

    public SendRecordsTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.request = request;

        builder = new SendQuestionPathInfoCaller();
    }

    public List<SendQuestionPath> showUnidentifiedError() {
        return records;
    }

    public void setRecords(List<SendQuestionPath> records) {
        this.records = records;
    }

    public void setTripId(String tripId) {
        this.tripId = tripId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTripId() {
        return tripId;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        builder.setServiceName(getSessionId());
        builder.setQuestionPaths(showUnidentifiedError());
        builder.setVersion(getStatus());
        builder.writeRequestToFile2(getCount());
        builder.sizeOfZippedData2(getTripId());
        // Latitude and longitude come from the base task, not from the job record.
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());

        // With no job record, the current local time formatted as ISO is used as the client
        // version.
        if(request!=null) {
            builder.setClientVersion(request.getDate());
        }
        else {
            Date currentDate = Calendar.getInstance().getTime();
            String strCurrentDate = Utility.formatIsoDateTime(currentDate);
            builder.setClientVersion(strCurrentDate);
        }

        builder.setOfflineMode(isFinished());

        return builder.callService();
    }
}
