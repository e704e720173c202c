/*
 * Formats a Visit with an optional user id and note as one semicolon-separated line and hands it
 * to GpsLogger, but only when storage permission has been granted.
 */
package com.galdavik.utility;

import android.util.Log;

import com.galdavik.activity.TXSmartApp;
import com.galdavik.controller.PermissionController;
import com.galdavik.model.Visit;

public class LocationLog {

    private Visit location;
    private String userId;
    private String note;

    public LocationLog(Visit location, String userId) {
        this(location, userId, null);
    }

    public LocationLog(Visit location, String userId, String note) {
        this.location = location;
        this.userId = userId;
        this.note = note;
    }

    public void save() {
        if (PermissionController.hasStoragePermission(TXSmartApp.getContext())) {
            GpsLogger.logLocation(toString());
        } else {
            // Without permission the entry is dropped here, not kept or retried.
            Log.e(LocationLog.class.getSimpleName(), "Storage Permission Not granted yet, LocationLog can not be write");
        }
    }

    public void setNote(String note) {
        this.note = note;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder(location.toString());
        // With no user id only the location text is written; otherwise, e.g., user "u7" with no
        // note gives "<location>;u7;u7", since the user id fills the note slot.
        if (userId != null) {
            builder.append(";")
                    .append(userId)
                    .append(";")
                    .append(note == null ? userId : note);
        }
        return builder.toString();
    }
}
