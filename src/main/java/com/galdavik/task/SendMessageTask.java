/*
 * Sends a stored outbox message to the server. The job record's code holds the outbox row id.
 * executeRequest looks up that row and, if it is found, sends its buffer through a new
 * SendTextMessageCaller with the session id, date and offline flag. If the row is not found, it
 * returns a Counter with status "false" without contacting the server.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.SendTextMessageCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Counter;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Record;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.Date;

public class SendMessageTask extends AbstractTask {
    private SendTextMessageCaller builder;
    private JobRecord request;
    private Record outboxItem;

    public SendMessageTask(Context context, JobRecord request) {
        super(context, request.getId());
        this.context = context;
        this.request = request;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    public Response executeRequest() {
        //get id from code
        //search for id in database and set it to sendtextmessagecaller class
        DatabaseHelper dbHelper = DatabaseHelper.getInstance(context);
        // The code must be a decimal number: for example, code "42" looks up outbox row 42, and a
        // non-numeric code makes parseLong throw NumberFormatException.
        long outboxId = Long.parseLong(request.getCode());
        outboxItem = dbHelper.getOutboxItem(outboxId);
        Response messageResponse;
        if(outboxItem!=null) {
            Log.d("SendMessageTask", "Send message is going to be called");

            // A new caller is created on each run, so nothing from an earlier run carries over.
            builder = new SendTextMessageCaller();

            //send JOBID in send Message API 1st param
            builder.setServiceName(getSessionId());
            //send BUFFER in send Message API 2nd param
            builder.sizeOfZippedData2(outboxItem.getBuffer());
            //send date 3rd JobRecord class
            if (request != null) {
                builder.setClientVersion(request.getDate());
            } else {
                // With no job record, the current time is converted by toUtcDate before it is
                // formatted as ISO.
                Date currentDate = Utility.toUtcDate(Calendar.getInstance().getTime(), context);
                String strCurrentDate = Utility.formatIsoDateTime(currentDate);
                builder.setClientVersion(strCurrentDate);
            }

            //set offline mode > true or false
            builder.setOfflineMode(isFinished());
            //send message
            messageResponse = builder.callService();
        }
        else
        {
            Log.d("SendMessageTask", "Message not found in OUTBOX table");
            // A Counter with status "false" reports the failed lookup, so the caller gets a
            // response object instead of null.
            messageResponse = new Counter();
            ((Counter) messageResponse).setStatus("false");
        }
        return messageResponse;
    }
}
