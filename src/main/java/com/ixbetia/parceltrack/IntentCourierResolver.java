/*
 * Takes a tracking id from the launching intent and asks the couriers/async endpoint which carrier
 * it belongs to. If a carrier name comes back, it opens ParcelNewActivity for result with that id
 * and carrier. lookupFromIntent builds the URL and starts CourierLookupTask. The task's worker
 * thread calls fetchCourierName, which uses openStream and parses the body into a Courier, and
 * onCourierFound then runs on the UI thread.
 */
package com.ixbetia.parceltrack;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class IntentCourierResolver {

    private String userId;
    /**
     * Activity from the constructor; onCourierFound reads its intent and starts the next screen
     * from it, while lookupFromIntent uses its own parameter.
     */
    private Activity activity;

    public IntentCourierResolver(Activity a) {
        activity = a;
    }

    public void lookupFromIntent(Activity activity) {
        // If the intent has no TRACKING_ID extra, the literal text "null" is sent as the query.
        String trackingId = "null";
        Intent intent = activity.getIntent();
        Bundle extras = intent.getExtras();
        if (extras.get("TRACKING_ID") != null) {
            trackingId = new DateUtils().removeSpecialChars(extras.get("TRACKING_ID").toString());
        }

        userId = ParcelTrackApi.getUserId(activity);

        // When the stored user id is the text "null", no request is made and nothing else happens.
        if (!userId.equals("null")) {
            Uri.Builder courierUri = Uri.parse("https://api.shipments.example/api/v3/").buildUpon();
            courierUri
                    .appendPath("couriers")
                    .appendPath("async")
                    .appendQueryParameter("q", trackingId)
                    .appendQueryParameter("break_on_user_parcel", "1")
                    .appendQueryParameter("user_id", userId)
                    .appendQueryParameter("source", "clipboard");
            String url = courierUri.build().toString();

            CourierLookupTask task = new CourierLookupTask();
            // execute() is used here, so from API 11 on this task waits in the shared serial
            // AsyncTask queue.
            task.execute(url);

        }

    }

    /**
     * Returns the carrier name of the parsed response, or null when no stream was opened or
     * reading or parsing failed; only closing the reader throws IOException.
     */
    public String fetchCourierName(String url) throws IOException {
        BufferedReader in = null;
        List<Courier> couriers = new ArrayList<Courier>();
        String carrierName = null;

        try {
            InputStream stream = openStream(url);
            if (stream == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            JSONObject jObj = new JSONObject(sb.toString());
            Courier courier = new Courier(jObj);
            carrierName = courier.getCarrierName();
        } catch (Exception e) {
            Log.e("Check Courier", String.valueOf(e.getMessage()));
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return carrierName;
    }
    public static InputStream openStream(String url) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet httpGet = new HttpGet(url);
            HttpResponse response = httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();

        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inputStream;
    }

    class CourierLookupTask extends AsyncTask<String,String,String> {

        @Override
        protected String doInBackground(String... params) {
            return fetchCourier(params);
        }

        @Override
        protected void onPostExecute(String result) {

            onCourierFound(result);
        }

        protected String fetchCourier(String... urls) {
            try {
                return fetchCourierName(urls[0]);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }

        }

        protected void onCourierFound(String courierName) {

            // Both null and an empty name leave the current screen as it is.
            if (courierName != null && !courierName.equals("")) {

                Intent intent = activity.getIntent();
                Bundle extras = intent.getExtras();
                // The id is taken again from the intent as given, not in the cleaned form that was
                // sent in the query.
                String trackingId = extras.getString("TRACKING_ID");

                Intent newIntent = new Intent(activity, ParcelNewActivity.class);
                newIntent.putExtra("TRACKING_ID", trackingId);
                newIntent.putExtra("COURIER", courierName);
                // Request code 1 identifies the result when ParcelNewActivity returns to this
                // activity.
                activity.startActivityForResult(newIntent, 1);
                activity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
            }
        }

    }
}
