/*
 * Sends a parcel's sender and content to the server as a JSON PUT, off the UI thread. The
 * constructor captures the parcel, its identifier and the user id. updateParcel turns these into
 * the request URL, and putParcel sends the body and reads the response back as one string. The
 * activity is held in a static field shared by all instances, and putParcel uses it to show a
 * warning dialog when the response has no content stream.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class ParcelUpdateTask extends AsyncTask<String, String, String> {

    private TrackedParcel parcel;
    /**
     * Static, so each new task replaces the activity that every running task uses for its device
     * query and dialog.
     */
    private static Activity activity;
    private String parcelId;
    private String userId;
    private Context context;

    /**
     * parcel must be non-null, since its identifier is read at once.
     */
    public ParcelUpdateTask(Context context, Activity activity, TrackedParcel parcel) {
        this.context = context;
        this.activity = activity;
        this.parcel = parcel;
        this.parcelId = parcel.getIdentifier();

        if(context != null){
            this.userId = ParcelTrackApi.getUserId(this.context);
        }
    }

    @Override
    protected String doInBackground(String... params) {
        return this.updateParcel(params);
    }

    /**
     * For parcelId 42 and userId u1, the built URL ends in /parcels/42?user_id=u1. The device
     * query string is then appended as is, with no separator or encoding added.
     */
    protected String updateParcel(String... args) {
        String query = ParcelTrackApi.buildDeviceQuery(activity);
        Uri baseUri = Uri.parse("https://shipments.example/api/v3/parcels");
        Uri.Builder uriBuilder = baseUri.buildUpon();
        uriBuilder.appendPath(this.parcelId);
        uriBuilder.appendQueryParameter("user_id", this.userId);
        String url = uriBuilder.build().toString() + query;
        return putParcel(url, parcel);
    }

    /**
     * Returns the response body, or null when an exception occurs or the response has no content
     * stream. Every exception, including a failed request, is only logged at debug level.
     */
    public static String putParcel(String urlString, TrackedParcel parcel){
        String result = null;
        InputStream inputStream;
        try {
            // Creates a new HttpClient
            HttpClient httpClient = new DefaultHttpClient();
            // Make it a HttpPut request to send the updated Parcel to the server
            HttpPut httpPut = new HttpPut(urlString);

            // Create a new JSONObject which contains the new parcel data
            JSONObject updatedParcelJSON = new JSONObject();

            // Update the values of the JSONObject
            updatedParcelJSON.accumulate("sender", parcel.getSenderName());
            // On a new object, accumulate stores each key once, giving a body with just the sender
            // and content keys.
            updatedParcelJSON.accumulate("content", parcel.getContent());

            // Convert the JSONObject to a String
            String updatedParcelJSONString = updatedParcelJSON.toString();
            // The entity is encoded as UTF-8 so that non-ASCII sender names and contents are sent
            // intact.
            StringEntity se = new StringEntity(updatedParcelJSONString, "UTF-8");
            httpPut.setEntity(se);
            // Set the content header to JSON
            httpPut.setHeader("Accept", "application/json");
            httpPut.setHeader("Content-type", "application/json");

            HttpResponse httpResponse = httpClient.execute(httpPut);
            HttpEntity httpEntity = httpResponse.getEntity();
            // Download the result from the HttpEntity using an InputStream
            inputStream = httpEntity.getContent();

            // Read the result from the InputStream
            if (inputStream != null)
                result = readStream(inputStream);
            else {

                // Uses the static activity from the last constructed task, on its UI thread.
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                        alertDialogBuilder.setMessage(activity.getResources().getString(R.string.warning_something_is_null));
                        alertDialogBuilder.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {

                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                        final AlertDialog alertDialog = alertDialogBuilder.show();
                        DateUtils dateUtils = new DateUtils();
                        dateUtils.styleAlertDialog(alertDialog);
                        alertDialog.show();
                    }
                });
            }
        }
        catch (Exception ex) {
            Log.d("InputStream", String.valueOf(ex.getLocalizedMessage()));
        }

        return result;
    }

    /**
     * Joins the lines with no separator, so a body of "{", "\"a\":1" and "}" on three lines comes
     * back as {"a":1}. The stream is closed in finally even if reading fails.
     */
    private static String readStream(InputStream inputStream) throws IOException {
        // InputStreamReader here decodes with the platform default charset.
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String line = "";
        String result = "";
        try {
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } finally {
            // Close Stream
            inputStream.close();
        }
        return result;
    }
}
