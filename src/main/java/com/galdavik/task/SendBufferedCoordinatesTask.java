/*
 * Uploads buffered GPS positions: executeRequest delegates to showUnidentifiedError, which reads a
 * limited batch of stored coordinates from the database, attaches session, date, position and
 * finished flag, and returns the caller's reply as a RetakeRequest.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.SendPositionsCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Coordinates2;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.model.RetakeRequest;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.List;

public class SendBufferedCoordinatesTask extends AbstractTask {

    private SendPositionsCaller builder;
    private final String tag = "SendBufferedCoordinatesTask";
    private JobRecord userAction;
    private Context context5;
    public SendBufferedCoordinatesTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.builder = new SendPositionsCaller();
        this.userAction = action;
        this.context5 = context;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    public Response executeRequest() {
        return showUnidentifiedError();
    }

    public RetakeRequest showUnidentifiedError() {
        builder.setSessionId(getSessionId());
        List<Coordinates2> coordinates = DatabaseHelper
                .getInstance(context5)
                .getBufferedGpsCoordinatesWithLimit();

        // An empty or null batch is only logged; the request is still built and sent with that
        // list.
        if(coordinates == null || coordinates.isEmpty()) 
            Log.v(tag, "List from database is empty");
        
        builder.setPositions(coordinates);

        // Without an action, the date is the device's current time formatted directly, with no
        // toUtcDate step, and no position is set. With an action, its recorded date and
        // coordinates are used.
        if(userAction == null){
            builder.setDate(Utility.formatIsoDateTime(Calendar
                    .getInstance().getTime()));
        }else {
            builder.setDate(userAction.getDate());
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());
        }

        builder.setFinished(isFinished());
        return builder.sendPositions();
    }
}
