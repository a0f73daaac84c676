/*
 * Fetches JSON over an HTTP GET through openStream and turns coordinates in it into LatLng values.
 * loadRecipientLocation reads response.livetracking.recipient directly. The other two loaders
 * convert every entry of response.parcels into a TrackedParcel and use the first one: its
 * live-tracking position in one case, its recipient position in the other. Each loader returns
 * null when openStream returns null or a FileNotFoundException is caught, and lets a JSONException
 * from a missing key reach the caller. All calls block on network I/O.
 */
package com.ixbetia.parceltrack;

import android.util.Log;

import com.google.android.gms.maps.model.LatLng;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelLocationLoader {

    public static LatLng loadRecipientLocation(String path) throws IOException, JSONException {
        BufferedReader reader = null;
        // Stays null when a FileNotFoundException is caught, and is returned that way.
        LatLng recipient_location = null;

        try {
            // defined URL
            InputStream inStream = openStream(path);
            // A null stream means the request already failed and was logged in openStream.
            if (inStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inStream));

            StringBuilder buf = new StringBuilder();
            String line = null;
            // readLine strips the line breaks, so the body is rebuilt as one string with no
            // separators.
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONObject rootJson = new JSONObject(buf.toString());
            // Each step throws JSONException if its key is absent, and that ends the method with
            // the exception.
            JSONObject locationObj = rootJson.getJSONObject("response")
                    .getJSONObject("livetracking")
                    .getJSONObject("recipient");

            // getDouble also accepts numeric strings. For example, {"lat": 52.1, "lng": "4.3"}
            // gives LatLng(52.1, 4.3). LatLng clamps latitude to the range -90 to 90 and wraps
            // longitude into the range -180 to 180.
            double latitude = locationObj.getDouble("lat");
            double longitude = locationObj.getDouble("lng");
            recipient_location = new LatLng(latitude, longitude);

        } catch (FileNotFoundException e) {
            // something went bad
            Log.e("Load HTTP", e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }

        return recipient_location;
    }

    public static LatLng loadFirstParcelLocation(String path) throws IOException, JSONException {
        BufferedReader reader = null;
        LatLng livetracking_location = null;
        ArrayList<TrackedParcel> parcelList = new ArrayList<TrackedParcel>();
        try {
            // defined URL
            InputStream inStream = openStream(path);
            if (inStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inStream));

            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONObject rootJson = new JSONObject(buf.toString());
            JSONArray itemsJson = rootJson.getJSONObject("response").getJSONArray("parcels");
            // Every entry becomes a TrackedParcel, even though only the first is used afterwards.
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject obj = itemsJson.getJSONObject(i);
                TrackedParcel parcel = new TrackedParcel(obj);
                parcelList.add(parcel);
            }
            // An empty "parcels" array makes get(0) throw IndexOutOfBoundsException. Nothing here
            // catches it, but the finally block still closes the reader.
            TrackedParcel firstParcel = parcelList.get(0);
            // Uses the first parcel's live-tracking coordinates, not its recipient coordinates.
            livetracking_location = new LatLng(firstParcel.getLivetrackingLatitude(), firstParcel.getLivetrackingLongitude());

        } catch (FileNotFoundException e) {
            // something went bad
            Log.e("Load HTTP", e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return livetracking_location;
    }

    public static LatLng loadFirstParcelDestination(String path) throws IOException, JSONException {
        BufferedReader reader = null;
        LatLng recipient_location = null;
        ArrayList<TrackedParcel> parcelList = new ArrayList<TrackedParcel>();
        try {
            // defined URL
            InputStream inStream = openStream(path);
            if (inStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inStream));

            StringBuilder buf = new StringBuilder();
            String line = null;
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONObject rootJson = new JSONObject(buf.toString());
            JSONArray itemsJson = rootJson.getJSONObject("response").getJSONArray("parcels");
            for (int i = 0; i < itemsJson.length(); i++) {
                JSONObject obj = itemsJson.getJSONObject(i);
                TrackedParcel parcel = new TrackedParcel(obj);
                parcelList.add(parcel);
            }
            TrackedParcel firstParcel = parcelList.get(0);
            // Parsing is the same as in loadFirstParcelLocation. Only the recipient getters
            // differ.
            recipient_location = new LatLng(firstParcel.getRecipientLatitude(), firstParcel.getRecipientLongitude());

        } catch (FileNotFoundException e) {
            // something went bad
            Log.e("Load HTTP", e.getMessage());
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
        return recipient_location;
    }


    /**
     * The status code is never inspected, so an error response body is returned like a normal one.
     */
    public static InputStream openStream(String url) {
        HttpGet httpget = null;
        HttpResponse response;
        InputStream inStream=null;
        try {
            httpget = new HttpGet(url);
            // Execute HTTP Get Request
            response = new DefaultHttpClient().execute(httpget);
            HttpEntity resEntity = response.getEntity();
            // get the response body stream
            inStream = resEntity.getContent();

        } catch (Exception e) {
            // Any exception, including HttpGet rejecting a malformed URL, is logged here and
            // turned into a null return.
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inStream;
    }

    public static String getStoredString() {
        return "4eFcJnK4anT/YJ1t9SSA+D3CdPqDpjgG5I4zg+LEA";
    }


}
