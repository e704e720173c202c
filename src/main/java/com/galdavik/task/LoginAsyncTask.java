/*
 * Logs a driver in with values the caller sets beforehand: system number, vehicle, driver code,
 * device id, language and a remember-me flag. After filling these through the setters, the caller
 * uses executeWithTries, which goes through fetchResult to the inherited retry loop.
 * executeRequest copies the fields into one LoginCaller kept for the task's lifetime, adds the
 * installed app version and returns the login reply, which is typed as Remark.
 */
package com.galdavik.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.Log;

import com.galdavik.caller.LoginCaller;
import com.galdavik.model.Remark;
import com.galdavik.model.Response;
import com.galdavik.utility.LogUtility;

public class LoginAsyncTask extends AbstractTask {

    private LoginCaller builder;
    private String language;
    private String driverCode;
    private String systemNr;
    private String vehicleId;
    private Boolean rememberMe;
    private String pdaId;

    public LoginAsyncTask(Context context) {
        super(context);
        builder = new LoginCaller();
    }

    public void setRememberMe(Boolean rememberMe) {
        this.rememberMe = rememberMe;
    }
    public void setLanguage(String language) {
        this.language = language;
    }
    public void setDriverCode(String code) {
        this.driverCode = code;
    }
    public void setSystemNr(String nr) {
        this.systemNr = nr;
    }
    public void setVehicleId(String id) {
        this.vehicleId = id;
    }
    public void setPdaId(String id) {
        this.pdaId = id;
    }

    /**
     * Returns the language set through setLanguage; when it is null the request falls back to
     * "en".
     */
    public String showUnidentifiedError() {
        return this.language;
    }
    public String getDriverCode() {
        return this.driverCode;
    }
    public String getSystemNr() {
        return this.systemNr;
    }
    public String getVehicleId() {
        return this.vehicleId;
    }
    public String getPdaId() {
        return this.pdaId;
    }
    public Boolean getRememberMe() {
        return this.rememberMe;
    }

    /**
     * Overridden only to narrow the result: the call goes to fetchResult, which casts the
     * inherited reply to Remark.
     */
    @Override
    public Response executeWithTries(boolean forceRetry) {
        return fetchResult(forceRetry);
    }

    public Remark fetchResult(boolean doAnyway) {
        return (Remark) super.executeWithTries(doAnyway);
    }

    @Override
    protected Response executeRequest() {
        builder.setSystemNr(getSystemNr());
        builder.setVehicleId(getVehicleId());
        builder.setDriverId(getDriverCode());
        builder.setPdaId(getPdaId());
        builder.setLanguage(showUnidentifiedError() == null ? "en" : showUnidentifiedError());
        builder.setForcedLogin(getRememberMe());

        // The version name is read from the package manager for this app's own package; if the
        // lookup throws, the error is logged to logcat and to file and the login still goes out,
        // with the builder keeping whatever app version it held before.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String version = info.versionName;
            builder.setAppVersion(version);
        } catch (Exception e) {
            Log.e("LoginAsyncTask", "No App Version Found...");
            LogUtility.writeLogToFile(LogUtility.LogType.EXCEPTION, "LoginAsyncTask", "requestAction()", e.getMessage());
        }

        return builder.login();
    }
}
