/*
 * Downloads the list of supported couriers as a JSON array and turns each object into a Courier,
 * in array order. openStream does the GET, and loadCouriers reads and parses the body.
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

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CourierListLoader {

    /**
     * Returns null when no stream could be opened. A FileNotFoundException is logged, and the
     * couriers parsed so far, possibly none, are returned; JSONException and other IOExceptions
     * reach the caller after the reader is closed.
     */
    public ArrayList<Courier> loadCouriers() throws IOException, JSONException {
        ArrayList<Courier> courierList= new ArrayList<Courier>();
        BufferedReader in = null;
        try {
            Uri.Builder supportedCouriersUri = Uri.parse("https://api.shipments.example/api/v3/couriers").buildUpon();
            InputStream stream = openStream(supportedCouriersUri.build().toString());
            if (stream == null) {
                return null;
            }
            in = new BufferedReader(new InputStreamReader(stream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line breaks, so the whole body becomes one string for the JSONArray
            // parser.
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            JSONArray couriersJSONArray = new JSONArray(sb.toString());
            for (int i = 0; i < couriersJSONArray.length(); i++) {
                JSONObject jObj = couriersJSONArray.getJSONObject(i);
                Courier courier = new Courier(jObj);
                courierList.add(courier);
            }
        } catch (FileNotFoundException fnfe) {
            Log.e("Load HTTP", fnfe.getMessage());
        } finally {
            if (in != null) {
                in.close();
            }
        }

        return courierList;
    }

    /**
     * Returns the response body stream of a GET without checking the status code, or null after
     * logging any exception.
     */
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


}
