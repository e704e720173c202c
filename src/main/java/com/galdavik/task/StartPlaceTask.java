/*
 * Starts work at a place. The JobRecord supplies date and position, and a DriverInfo set through
 * setStartAction supplies the place id, retry count, vehicle id and a text value. The place id is
 * also looked up in the local database to decide the start activity flag. Without a DriverInfo,
 * only session, date, position and finished flag are sent.
 */
package com.galdavik.task;

import android.content.Context;
import android.util.Log;

import com.galdavik.caller.StartPlaceCaller;
import com.galdavik.database.DatabaseHelper;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.DriverInfo;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Place;
import com.galdavik.model.Response;

import java.util.regex.Pattern;

public class StartPlaceTask extends AbstractTask {
    private StartPlaceCaller builder;
    private DriverInfo startAction;
    private JobRecord userAction;
    private boolean tripFlag;

    public StartPlaceTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        this.builder = new StartPlaceCaller();
    }

    public void setStartAction(DriverInfo startInfo) {
        this.startAction = startInfo;
    }
    public void setTripFlag(boolean flag) {
        this.tripFlag = flag;
    }

    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        builder.setSessionId(getSessionId());
        if (userAction != null) {
            builder.setDate(userAction.getDate());
            builder.setLatitude(userAction.getLatitude());
            builder.setLongitude(userAction.getLongitude());

            if(startAction != null) {
                String placeId = "";
                // The zip field may hold TripID||~||PlaceID. Pattern.quote is needed because | is
                // regex alternation, and index 1 keeps the second segment, e.g. "T12||~||P7" gives
                // "P7". A value ending in the separator leaves no second segment and throws
                // ArrayIndexOutOfBoundsException.
                if (!startAction.getZip().contains("||~||")) {
                    Log.d("StartPlaceTask", "ActionID is NOT in the form of TripID||~||PlaceID");
                    placeId = startAction.getZip();
                } else {
                    Log.d("StartPlaceTask", "ActionID is in the form of TripID||~||PlaceID");
                    placeId = startAction.getZip().split(Pattern.quote("||~||"))[1];
                }
                builder.setPlaceId(placeId);
                Place place = DatabaseHelper.getInstance(context).getPlace2(placeId);
                // Start is forced by the flag, otherwise only when the stored place sequence matches
                if (showUnidentifiedError()) {
                    builder.setStartActivity(true);
                } else if(startAction.getCity() != null) {
                    // city is parsed as an integer and compared with the stored sequence, e.g.
                    // city "3" and sequence 3 give true, and a missing place gives false. When the
                    // flag is off and city is null, the start activity is not set at all, so the
                    // reused builder keeps any earlier value.
                    builder.setStartActivity(place != null && place.getSequence() == Integer.valueOf(startAction.getCity()));
                }
                builder.setRetryCount(startAction.getId());
                builder.setVehicleId(startAction.getName());
                builder.sizeOfZippedData2(startAction.getAddress());
            } else {
                Log.d("StartPlaceTask","StartActionBean is null");
            }
        } else {
            Log.d("StartPlaceTask","user action is null!");
        }
        builder.setFinished(isFinished());
        return builder.startPlace();
    }

    public boolean showUnidentifiedError() {
        return this.tripFlag;
    }

}
