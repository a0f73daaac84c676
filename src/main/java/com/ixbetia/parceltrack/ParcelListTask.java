/*
 * Loads a list of tracked parcels off the UI thread and reports the outcome through a
 * ListCallback. A listType of "archive" selects ParcelTracker, and any other value selects
 * ParcelLoader. Both get the user id and device query resolved from the context at construction.
 * The listener hears onLoadStarted before the background work, then one of onLoadFailed,
 * onArchiveLoaded or onListLoaded afterwards.
 */
package com.ixbetia.parceltrack;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ParcelListTask extends AsyncTask<Void, Void, ArrayList<TrackedParcel>> {

    private String listType;
    private String userId;
    private String deviceQuery;

    public interface ListCallback {
        void onListLoaded(ArrayList<TrackedParcel> parcels) throws IOException;
        void onArchiveLoaded(ArrayList<TrackedParcel> parcels);
        void onLoadStarted();
        void onLoadFailed();
    }

    private Context context;
    /**
     * Must be set through setListener before execute for onLoadStarted to be delivered. With no
     * listener, every result is dropped.
     */
    ListCallback listener = null;

    /**
     * With a null context, userId and deviceQuery stay null.
     */
    public ParcelListTask(Context context, String listType) {
        this.context = context;
        this.listType = listType;
        if(context != null){
            this.userId = ParcelTrackApi.getUserId(this.context);
            this.deviceQuery = ParcelTrackApi.buildDeviceQuery(this.context);
        }
    }

    @Override
    protected void onPreExecute() {
        if (listener != null) {
            listener.onLoadStarted();
        }
    }

    @SuppressLint("LongLogTag")
    @Override
    protected ArrayList<TrackedParcel> doInBackground(Void... args) {
        try {
            // listType must be non-null, since equals is called on it here and again in
            // deliverList.
            if (this.listType.equals("archive")) {
                final ParcelTracker archiveClient;
                archiveClient = new ParcelTracker();
                return archiveClient.fetchParcels(this.userId, this.deviceQuery);
            } else {
                final ParcelLoader client;
                client = new ParcelLoader();
                return client.fetchParcels(this.userId, this.deviceQuery, this.context);
            }
        } catch (final IOException e) {
            Log.e("IOException in ParcelFetcher().fetchItems()", e.getMessage());
            return null;
        }
        catch (JSONException e) {
            Log.e("JSONException in ParcelFetcher().fetchItems()", e.getMessage());
            return null;
        }
    }

    @Override
    protected void onPostExecute(ArrayList<TrackedParcel> list) {
        deliverList(list);
    }

    /**
     * Runs on the UI thread when called from onPostExecute. An empty list still counts as success
     * and is passed on.
     */
    protected void deliverList (ArrayList<TrackedParcel> list) {
        if (list == null) {
            if (listener != null) {
                listener.onLoadFailed();
            }
            return;
        }

        if (this.listType.equals("archive")) {
            if (listener != null) {
                listener.onArchiveLoaded(list);
            }
        } else {
            if (listener != null) {
                // onListLoaded may throw IOException, which is printed here rather than propagated
                // out of onPostExecute.
                try {
                    listener.onListLoaded(list);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void setListener(ListCallback listener) {
        this.listener = listener;
    }
}
