/*
 * Fetches a JSON document with an HTTP GET and pulls out the string at
 * response.delivered_to.delivered_to_details. openStream sends the request and returns the body
 * stream, or null if anything throws. loadDeliveredTo reads that stream to one string, parses it,
 * and closes the reader. Both calls block on network I/O.
 */
package com.ixbetia.parceltrack;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class DeliveryStatusLoader {

    public static String loadDeliveredTo(String path) throws IOException, JSONException {

        BufferedReader reader = null;
        // Stays null, and is returned that way, when a FileNotFoundException is caught below.
        String deliveredToMessage = null;

        try {
            // defined URL
            InputStream inStream = openStream(path);
            // A null stream means openStream already logged a failure. The caller gets null
            // instead of an exception.
            if (inStream == null) {
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inStream));

            StringBuilder buf = new StringBuilder();
            String line = null;
            // readLine strips line terminators, so the lines are joined with no separator between
            // them.
            while ((line = reader.readLine()) != null) {
                buf.append(line);
            }

            JSONObject rootJson = new JSONObject(buf.toString());
            // Each getJSONObject or getString call throws JSONException if its key is missing.
            // That exception is not caught here and reaches the caller.
            deliveredToMessage = rootJson.getJSONObject("response").getJSONObject("delivered_to").getString("delivered_to_details");

        } catch (FileNotFoundException e) {
            // something went bad
            Log.e("Load HTTP", e.getMessage());
        } finally {
            // Closing the reader also closes the wrapped response stream. The finally block does
            // this even when parsing throws.
            if (reader != null) {
                reader.close();
            }
        }

        return deliveredToMessage;
    }

    /**
     * The HTTP status is never checked, so the body of an error response comes back just like a
     * successful one.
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
            // Every failure is logged and swallowed here, including a URL that HttpGet rejects, so
            // the method returns null.
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inStream;
    }
}
