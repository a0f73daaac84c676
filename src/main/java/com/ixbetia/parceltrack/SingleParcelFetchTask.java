/*
 * Fetches one parcel by identifier from ParcelApiClient in the background and reports through a
 * FetchCallback. onFetchStarted gets the parcel id before the work, then onParcelFetched or
 * onFetchFailed follows. The user id is resolved from the context once, at construction.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.json.JSONException;

public class SingleParcelFetchTask extends AsyncTask<Void, Void, TrackedParcel> {

    private String parcelId;
    private String userId;

    public interface FetchCallback {
        void onParcelFetched (TrackedParcel parcel) throws IOException;
        void onFetchStarted(String parcelId);
        void onFetchFailed(TrackedParcel parcel);
    }

    private Context context;
    /**
     * Set through setListener before execute, otherwise onFetchStarted is not delivered.
     */
    FetchCallback listener = null;

    /**
     * A null context leaves userId null, and fetchParcel then gets null for it.
     */
    public SingleParcelFetchTask(Context context, String parcelId) {
        this.context = context;
        this.parcelId = parcelId;
        if(context != null){
            this.userId = ParcelTrackApi.getUserId(this.context);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onFetchStarted(this.parcelId);
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected TrackedParcel doInBackground(Void... params) {
        try {
            final ParcelApiClient client;
            client = new ParcelApiClient();
            return client.fetchParcel(this.userId, this.parcelId);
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
        if (fetched == null) {

            if (listener != null) {
                listener.onFetchFailed(fetched);
            }

            return;
        }

        // IOException from the callback is printed so it does not propagate out of onPostExecute.
        if (listener != null) {
            try {
                listener.onParcelFetched(fetched);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void setListener(FetchCallback listener) {
        this.listener = listener;
    }
}
