/*
 * Refreshes one tracked parcel in the background and reports the result through a FetchCallback.
 * The background step first asks UpdateJobFetcher for an update, then always runs TrackingScraper
 * for the same user, parcel id and parcel; the scraper's returned parcel becomes the result.
 * onFetchStarted fires before the work, and either onParcelFetched or onFetchFailed fires after
 * it.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

public class ParcelSyncTask extends AsyncTask<Void, Void, TrackedParcel> {

    private TrackedParcel parcel;
    private String parcelId;
    private String userId;
    private String label;

    public interface FetchCallback {
        void onFetchStarted(String newLabel);
        void onParcelFetched (TrackedParcel parcel) throws IOException;
        void onFetchFailed(TrackedParcel parcel);
    }

    private Context context;
    FetchCallback listener = null;

    public ParcelSyncTask(Context context, String parcelId, TrackedParcel parcel) {
        this.context = context;
        this.parcel = parcel;
        this.parcelId = parcelId;
        // With a null context, userId stays null and is passed on as null to both fetchers.
        if(context != null){
            this.userId = ParcelTrackApi.getUserId(this.context);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onFetchStarted(this.label);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected TrackedParcel doInBackground(Void... params) {
        try {
            final UpdateJobFetcher updateClient = new UpdateJobFetcher();

            // Errors from the update step are only printed, so a failed update never stops the
            // scrape that follows.
            try {
                updateClient.fetchUpdate(this.userId, this.parcelId, this.parcel);
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }

            final TrackingScraper client;
            client = new TrackingScraper();
            return client.scrapeTracking(this.userId, this.parcelId, this.parcel);
        }
        catch (final IOException e) {
            Log.e("IOException in ParcelFetcher().fetchItems()", String.valueOf(e.getMessage()));
            return null;
        }
        catch (JSONException e) {
            Log.e("JSONException in ParcelFetcher().fetchItems()", String.valueOf(e.getMessage()));
            return null;
        }
    }

    @Override
    protected void onPostExecute(TrackedParcel fetched) {
        deliverResult(fetched);
    }

    protected void deliverResult (TrackedParcel fetched) {
        // onFetchFailed always receives null here, since this branch runs only for a null result.
        if (fetched == null) {
            if (listener != null) {
                this.listener.onFetchFailed(fetched);
            }

            return;
        }

        if (listener != null) {
            try {
                this.listener.onParcelFetched(fetched);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(FetchCallback listener) {
        this.listener = listener;
    }
}
