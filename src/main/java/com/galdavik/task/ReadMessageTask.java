/*
 * Marks one message as read: the message id is parsed from the JobRecord's code and sent with the
 * action's date, the session and the finished flag.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.ReadTextMessageCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;

public class ReadMessageTask extends AbstractTask {

    private JobRecord userAction;
    private ReadTextMessageCaller builder;

    public ReadMessageTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    public Response executeRequest() {
		Log.d("ReadMessageTask", "Read message service is going to be called");

        // A new caller is built on every request, so nothing set by an earlier attempt carries
        // over.
        this.builder = new ReadTextMessageCaller();

        if (userAction != null) {
            // The action code must be a decimal long; otherwise Long.parseLong throws
            // NumberFormatException before the call is made.
            builder.setMessageId(Long.parseLong(userAction.getCode()));
            builder.setDate(userAction.getDate());
        } else {
            builder.setDate(Utility.formatIsoDateTime(Utility.toUtcDate(Calendar.getInstance().getTime(), context)));
        }

        builder.setSessionId(getSessionId());
        builder.setFinished(isFinished());

        return builder.readMessage();
    }
}
