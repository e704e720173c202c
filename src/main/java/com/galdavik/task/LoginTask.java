/*
 * Logs in again with the credentials saved in shared preferences rather than values passed in, and
 * returns the reply typed as Remark. The JobRecord only supplies its id to the base class; the
 * constructor calls getId on it, so it must not be null.
 */
package com.galdavik.task;

import android.content.Context;

import com.galdavik.caller.LoginCaller;
import com.galdavik.exception.ConnectionException;
import com.galdavik.model.JobRecord;
import com.galdavik.model.Remark;
import com.galdavik.model.Response;
import com.galdavik.prefs.SharedPrefsWrapper;
import com.galdavik.utility.LogUtility;

public class LoginTask extends AbstractTask {

    private LoginCaller builder;
    private Context context4;
    public LoginTask(Context context, JobRecord action) {
        super(context, action.getId());
        this.context4 = context;
        builder = new LoginCaller();
    }

    /**
     * Casts the inherited result to Remark, so a reply of any other type throws
     * ClassCastException, though the declared return type stays Response.
     */
    @Override
    public Response performActionWithBackoff() throws ConnectionException {
        return (Remark) super.performActionWithBackoff();
    }

    @Override
    protected Response executeRequest() {
        // Defaults when a key is missing: system number "0", language "en", and null for driver
        // code, vehicle id and device id.
        SharedPrefsWrapper prefs = SharedPrefsWrapper
                .getInstance(context4);
        String systemNr = prefs.getString(
                "SystemNr",
                String.valueOf(0));
        String driverId = prefs.getString(
                "DriverCode",
                null);
        String vehicleId = prefs.getString(
                "VehicleId",
                null);
        String pdaId = prefs.getString(
                "PdaID", null);
        String language = prefs.getString(
                "Language",
                "en");
        LogUtility.logDebug(LogUtility.LogType.GENERAL, "LoginTask ", "requestAction()", "Selected Language:" + language);
        builder.setSystemNr(systemNr);
        builder.setVehicleId(vehicleId);
        builder.setDriverId(driverId);
        builder.setPdaId(pdaId);
        builder.setLanguage(language);

        return builder.login();
    }
}
