/*
 * Sends the check-off records stored for one trip, read from the local database by trip number,
 * together with position, session and the action's date. The caller must set the trip number and
 * place id first; the place id decides whether the records go as trip place check-offs or as place
 * check-offs, and it is passed to the builder as well.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.SendCheckOffInfoCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.enums.TaskStatus;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.Itinerary;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Response;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.List;

public class PlaceListTask extends AbstractTask {

    private SendCheckOffInfoCaller builder;
    private JobRecord userAction;
    private String placeId;
    private String tripNumber;

    public PlaceListTask(Context context, JobRecord actionID) {
        super(context, actionID.getId());
        this.context = context;
        this.userAction = actionID;
        builder = new SendCheckOffInfoCaller();
    }

    public void setPlaceId(String id) {
        this.placeId = id;
    }
    public void setTripNumber(String number) {
        this.tripNumber = number;
    }
    public String getTripNumber() {
        return this.tripNumber;
    }

    public String showUnidentifiedError() {
        return this.placeId;
    }
    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    public Response executeRequest() {
        List<Itinerary> places = DatabaseHelper
                .getInstance(context)
                .getSendCheckOffInfo(getTripNumber());
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        builder.setSessionId(getSessionId());

        if(userAction != null)
            builder.setDate(userAction.getDate());
        else
            builder.setDate(Utility.formatIsoDateTime(Calendar.getInstance().getTime()));

        // Records go as place check-offs only when the place id equals the PLACE_WITH_NO_TRIP
        // status string; any other id sends them as trip place check-offs. Because equals is
        // called on the stored id, a place id that was never set throws NullPointerException.
        if(!showUnidentifiedError().equals(TaskStatus.PLACE_WITH_NO_TRIP.toString())) {
            builder.setTripPlaceCheckOffs(places);
        } else {
            builder.setPlaceCheckOffs(places);
        }

        builder.sizeOfZippedData2(showUnidentifiedError());
        builder.setFinished(isFinished());

        return builder.callService();
    }
}
