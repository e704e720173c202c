/*
 * Sends product data for a job. Callers set stops, locations, a note, a count and a vehicle id
 * through the setters, and executeRequest puts them on one CreateProductsCaller with the session,
 * date and inherited position, returning the reply cast to DownloadRequest2.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.CreateProductsCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.DownloadRequest2;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Product2;
import com.galdavik.model.Response;
import com.galdavik.model.Retake;
import com.galdavik.utility.Utility;

import java.util.Calendar;
import java.util.List;

public class SendTripDataTask extends AbstractTask {

    private CreateProductsCaller builder;
    private JobRecord userAction;
    private List<Retake> stops;
    private String note;
    private List<Product2> locations;
    /**
     * An int that defaults to 0 when setCount is never called; it is sent as the list type.
     */
    private int count;
    private String vehicleId;
    public SendTripDataTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.userAction = action;
        builder = new CreateProductsCaller();
    }

    public void setCount(int count) {
        this.count = count;
    }
    public int getCount() {
        return this.count;
    }
    public void setNote(String note) {
        this.note = note;
    }
    public String getNote() {
        return this.note;
    }

    public void setStops(List<Retake> list) {
        this.stops = list;
    }
    public List<Retake> showUnidentifiedError() {
        return this.stops;
    }

    public void setLocations(List<Product2> list) {
        this.locations = list;
    }
    public List<Product2> getLocations() {
        return this.locations;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }
    public String getVehicleId() {
        return this.vehicleId;
    }
    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return (DownloadRequest2) super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {

        builder.setSessionId(getSessionId());
        if (userAction == null) {
            builder.setDate(Utility.formatIsoDateTime(Calendar
                    .getInstance().getTime()));
        } else {
            builder.setDate(userAction.getDate());
        }
        builder.setLatitude(getLatitude());
        builder.setLongitude(getLongitude());
        // Only one list is sent: a non-empty stops list goes as job products, while a null or
        // empty stops list, e.g. an empty ArrayList, falls through to locations, which are sent as
        // products even if they are null.
        if(showUnidentifiedError() != null && !showUnidentifiedError().isEmpty()){
            builder.setJobProducts(showUnidentifiedError());
        }else {
            builder.setProducts(getLocations());
        }
        // The note goes to sizeOfZippedData2 and the vehicle id to setJobId, as the calls stand.
        builder.sizeOfZippedData2(getNote());
        builder.setJobId(getVehicleId());
        builder.setListType(getCount());
        builder.setFinished(isFinished());

        return builder.createProducts();
    }

}
