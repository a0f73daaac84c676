/*
 * Fetches a device's push settings from the tracking API with a blocking HTTP GET and turns the
 * JSON reply into a PushSettings object. fetchPushSettings builds the device URI, gets the
 * response body from httpGet, reads it whole and parses its push_settings object. The request
 * blocks, so the caller runs it on a background task.
 */
package com.ixbetia.parceltrack;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

// Pushnotificationcenter
public class PushSettingsFetcher {

    public PushSettings fetchPushSettings(String userId, String deviceId) throws IOException, JSONException{

    PushSettings pushSettings = new PushSettings();

    BufferedReader bufferedReader = null;

        try {

        Uri uri = Uri.parse("https://tracking.example/api/v3");
        Uri.Builder builder = uri.buildUpon();
        // For device id "d1" and user id "u1" this yields the base path plus
        // /devices/d1?user_id=u1; appendPath encodes each segment.
        builder.appendPath("devices").appendPath(deviceId).appendQueryParameter("user_id", userId);

        InputStream stream = httpGet(builder.build().toString());
        // A null stream means httpGet caught an exception, so network failures reach the caller as
        // a null result rather than an exception.
        if (stream == null) { return null; }
        bufferedReader = new BufferedReader(new InputStreamReader(stream));
        StringBuilder sb = new StringBuilder();

        String line = null;

        // readLine drops the line breaks, which the JSON parser does not need.
        while ((line = bufferedReader.readLine()) != null) {
            sb.append(line);
        }

        // json
        JSONObject responseJson = new JSONObject(sb.toString());
        // getJSONObject throws JSONException when the key is missing, and that exception
        // propagates to the caller.
        JSONObject pushSettingsJson = responseJson.getJSONObject("push_settings");
        pushSettings = new PushSettings(pushSettingsJson);
        return pushSettings;

    } catch (FileNotFoundException e) {
        Log.e("Load HTTP", e.getMessage());
        // Returns the default-constructed settings created at the top, not null.
        return pushSettings;
    } finally {
        // Closing the reader also closes the response stream, on every return path.
        if (bufferedReader != null) {
            bufferedReader.close();
        }
    }
}

    // httpGET
    public static InputStream httpGet(String url) {
        InputStream inputStream = null;

        try {
            HttpClient httpClient = new DefaultHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(url));
            HttpEntity httpEntity = httpResponse.getEntity();
            // The body stream is returned whatever the HTTP status; any exception is logged and
            // turns into a null return.
            inputStream = httpEntity.getContent();

        } catch (Exception e) {
            Log.e("[GET REQUEST]", "Network exception", e);
        }
        return inputStream;
    }
}
