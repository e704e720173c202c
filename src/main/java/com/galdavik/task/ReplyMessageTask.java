/*
 * Sends a reply to a text message: the outbox row whose key is the JobRecord's code is loaded from
 * the database, and its buffer and rank are passed to a fresh SendTextMessageReplyCaller with the
 * session, the action's date and the finished flag.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.SendTextMessageReplyCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Record;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class ReplyMessageTask extends AbstractTask {

    private JobRecord userAction;
    private SendTextMessageReplyCaller builder;
    private Record outboxMessage;

    public ReplyMessageTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    public Response executeRequest() {
        // The code is parsed as a long to look up the outbox item; a non-numeric code throws
        // NumberFormatException, and if the lookup returns null the toString and getters below
        // throw NullPointerException.
        outboxMessage = DatabaseHelper.getInstance(context).getOutboxItem(Long.parseLong(userAction.getCode()));
        LogUtility.logWebserviceDump("ReplyMessageTask", "requestAction()", "Reply message is going to be called");

        LogUtility.logWebserviceDump("ReplyMessageTask", "requestAction()", "Outbox Message received from DB: " + outboxMessage.toString() + " with actionId : " + userAction.getCode());

        Log.d("ReplyMessageTask", "Reply message is going to be called");

        // Built anew each time so values from an earlier attempt cannot leak into this one.
        this.builder = new SendTextMessageReplyCaller();
        builder.setSessionId(getSessionId());
        builder.sizeOfZippedData2(outboxMessage.getBuffer());
        builder.setMessageId(outboxMessage.getRank());

        if (userAction != null) {
            builder.setDate(userAction.getDate());
        } else {
            builder.setDate(Utility.formatIsoDateTime(Utility.toUtcDate(Calendar.getInstance().getTime(), context)));
        }

        builder.setFinished(isFinished());

        return builder.callService();
    }
}
