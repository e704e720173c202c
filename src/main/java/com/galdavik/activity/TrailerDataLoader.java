package com.galdavik.activity;

import android.content.Context;

import com.galdavik.exception.CodedException;

/**
 * Downloads the trailer list (SOAP Get_Trailers) into the database, as HomeActivity and
 * LoginActivity do through UpdateData; the question path uses it when no trailer is stored.
 */
public final class TrailerDataLoader {

    private final UpdateData updateData;

    private TrailerDataLoader(UpdateData updateData) {
        this.updateData = updateData;
    }

    /**
     * @param enabled whether GPS coordinates go with the request (false when function 0 is blocked)
     */
    public static TrailerDataLoader getInstance(Context context, boolean enabled) {
        return new TrailerDataLoader(UpdateData.getInstance(context, enabled));
    }

    /**
     * Fetches the trailers and stores them; network and disk errors are logged by UpdateData.
     */
    public void downloadTrailers(boolean isAutoMode) throws CodedException {
        updateData.getTrailersData2(isAutoMode);
    }
}
