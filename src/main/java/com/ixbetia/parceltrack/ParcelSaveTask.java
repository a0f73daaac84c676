/*
 * Wraps a tracking number and courier id in a TrackedParcel and, on a background thread, passes it
 * with the user id and tracking id to UpdateJobFetcher.fetchUpdate; subclasses react through
 * onResult.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

public class ParcelSaveTask extends AsyncTask<Void,String,String> {

    private Context context;

    private TrackedParcel request;

    private String trackingId;
    private String userId;

    @SuppressLint("LongLogTag")
    @Override
    protected String doInBackground(Void... params) {
        return saveParcel(params);
    }

    @Override
    protected void onPostExecute(String result) {
        onResult(result);
    }

    public ParcelSaveTask(Context c, String trackingId, String courierId, String trackingNumber) {
        context = c;
        request = new TrackedParcel();
        request.setTrackingNumber(trackingNumber);
        request.setCourierId(courierId);
        this.trackingId = trackingId;
        // With a null context, userId stays null and is passed on as null.
        if (context != null) {
            userId = ParcelTrackApi.getUserId(context);
        }
    }

    /**
     * Empty hook run on the UI thread; saveParcel always returns null, so result is always null
     * here.
     */
    protected void onResult(String result) {}

    @SuppressLint("LongLogTag")
    protected String saveParcel(Void... params) {
        UpdateJobFetcher fetcher = new UpdateJobFetcher();
        fetcher.fetchUpdate(userId, trackingId, request);
        return null;
    }
}
