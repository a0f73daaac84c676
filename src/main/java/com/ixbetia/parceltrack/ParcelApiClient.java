/*
 * Fetches one parcel from the tracking server and gives it a numeric status rank. fetchParcel
 * builds the URL with the parcel id as a path segment and the user id as a query parameter, gets
 * the body stream from getStream, and joins its lines into one JSON string. It then builds a
 * TrackedParcel from that string and passes it to classifyStatus before returning it. A failed
 * request or a FileNotFoundException yields null instead of a parcel.
 */
package com.ixbetia.parceltrack;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelApiClient {

    // loads a single parcel with its courier data from the server
    public TrackedParcel fetchParcel(String  userId, String parcelId) throws IOException, JSONException {

        BufferedReader streamReader = null;

        TrackedParcel parcel = null;
        List<TrackedParcel> parcelList = new ArrayList<TrackedParcel>();

        try {

            String url = Uri.parse("https://tracking.example/api/v3/parcels?").buildUpon()
                    .appendPath(parcelId)
                    .appendQueryParameter("fetch_courier_data", "1")
                    .appendQueryParameter("user_id", userId)
                    .build().toString();

            InputStream inputStream = getStream(url);
            // getStream returns null after any request failure, so that case ends here with no
            // reader to close.
            if (inputStream == null)
                return null;

            streamReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder responseStrBuilder = new StringBuilder();

            String inputStr;
            // Lines are joined without separators, which the JSON parser does not need.
            while ((inputStr = streamReader.readLine()) != null)
                responseStrBuilder.append(inputStr);


            JSONObject parcelJSON = new JSONObject(responseStrBuilder.toString());


            parcel = new TrackedParcel(parcelJSON);
            classifyStatus(parcel);


        } catch (FileNotFoundException e){
            // Only FileNotFoundException is handled here, giving a null result; other IOExceptions
            // and JSONExceptions reach the caller after the finally block closes the reader.
            Log.e("Load HTTP", e.getMessage());
        } finally {
            if (streamReader != null) {
                streamReader.close();
            }
        }
        return parcel;
    }



    /**
     * Runs one GET on a new client and returns the response body stream unread, leaving the caller
     * to read and close it; any exception is logged and turns into null.
     */
    public static InputStream getStream(String url) {
        InputStream inputStream = null;
        try {
            DefaultHttpClient httpClient = new DefaultHttpClient();
            HttpGet getRequest = new HttpGet(url);

            HttpResponse response = httpClient.execute(getRequest);

            HttpEntity entity = response.getEntity();
            inputStream = entity.getContent();


        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inputStream;
    }


    public void classifyStatus(TrackedParcel parcel) {

        // Rank 7 is the default for any status not matched below, so an unknown status sorts
        // between transit (6) and delivered (8). getStatus must not return null here.
        parcel.setStatusRank(7);

        if (parcel.getStatus().equals("data"))
            parcel.setStatusRank(1);

        if (parcel.getStatus().equals("packstation"))
            parcel.setStatusRank(2);

        if (parcel.getStatus().equals("outlet"))
            parcel.setStatusRank(3);

        if (parcel.getStatus().equals("delivery"))
            parcel.setStatusRank(4);

        if (parcel.getStatus().equals("exception"))
            parcel.setStatusRank(5);

        if (parcel.getStatus().equals("transit"))
            parcel.setStatusRank(6);

        if (parcel.getStatus().equals("delivered"))
            parcel.setStatusRank(8);
    }
}
