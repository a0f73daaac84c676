/*
 * Fetches a user's archived parcels from a tracking HTTP endpoint and returns them ordered by
 * delivery stage. fetchParcels builds the request URL, gets a response stream from openStream, and
 * parses the whole body as a JSON array of TrackedParcel objects. It then calls applyStatusToAll
 * to give each parcel a numeric rank from its status string, and sorts by that rank with the inner
 * comparator.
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
import java.util.Collections;
import java.util.Comparator;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParcelTracker {

    public ParcelTracker(){}
    private class ParcelComparator implements Comparator<TrackedParcel>
    {

        @Override
        public int compare(TrackedParcel p1, TrackedParcel p2) {
            return compareParcels(p1,p2);
        }

        public int compareParcels(TrackedParcel p1, TrackedParcel p2)
        {
           // Ranks are always between 1 and 8, so the subtraction cannot overflow; for example,
           // "data" (1) against "delivered" (8) gives -7, so the "data" parcel sorts first.
           return p1.getStatusRank()-p2.getStatusRank();
        }
    }

    public ArrayList<TrackedParcel> fetchParcels(String uuid, String deviceQuery) throws IOException, JSONException {
            // fetch parcels from the server
            ArrayList<TrackedParcel> results = new ArrayList<TrackedParcel>();

            BufferedReader br = null;

            try {
                String base="https://tracking-service.example/api/v3/parcels?";

                Uri.Builder builder = null;
                builder = Uri.parse(base).buildUpon();
                builder = builder.appendQueryParameter("user_id", uuid);
                builder = builder.appendQueryParameter("archived", "1");
                // The device query is appended verbatim right after the encoded query parameters,
                // so it must bring its own separator and encoding.
                base=builder.build().toString()+deviceQuery;

                InputStream is = openStream(base);

                // A null stream means openStream hit a network error, so the caller gets null here
                // rather than an empty list.
                if (is == null) return null;

                br = new BufferedReader(new InputStreamReader(is));

                String line = "";
                StringBuilder buffer = new StringBuilder();
                // readLine strips line breaks, so the lines are joined into one JSON string, which
                // is still valid because breaks between JSON tokens are only whitespace.
                while ((line = br.readLine()) != null) {
                    buffer.append(line);
                }

                JSONArray jArray = new JSONArray(buffer.toString());
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject o = jArray.getJSONObject(i);
                    results.add(new TrackedParcel(o));
                }

            } catch (FileNotFoundException e) {
                // Only FileNotFoundException is caught, and the method then goes on to rank, sort
                // and return whatever was parsed, possibly an empty list; other IOExceptions and
                // JSONException still propagate after the finally block closes the reader.
                Log.e("Load HTTP", e.getMessage());
            } finally {
                if (br != null) {
                    br.close();
                }
            }
            // Ranks must be set before sorting, because the comparator reads only the rank.
            applyStatusToAll(results);
            // Collections.sort is stable, so parcels with equal rank keep the order the server
            // sent them in.
            Collections.sort(results,new ParcelComparator());
            return results;
    }

    /**
     * Any exception during the request is logged and swallowed, and null is returned, which
     * fetchParcels treats as a failed fetch.
     */
    public static InputStream openStream(String url) {

        InputStream is =null;

        try
        {
            DefaultHttpClient httpclient = new DefaultHttpClient();
            HttpGet httpget = new HttpGet(url);

            // Get the answer
            HttpResponse response = httpclient.execute(httpget);

            // Get the entity
            HttpEntity entity = response.getEntity();

            // Get the content as an InputStream
            is = entity.getContent();
        }
        catch(Exception e)
        {
            Log.e("[GET REQUEST]", "Network exception", e);
        }

       return is;

    }

    public void applyStatus(TrackedParcel p)
    {
        // Statuses that match none of the strings below keep rank 7, which places them after
        // "transit" (6) and before "delivered" (8).
        p.setStatusRank(7);

        if(p.getStatus().equals("data"))
        {
            p.setStatusRank(1);
        }
        if(p.getStatus().equals("packstation"))
        {
            p.setStatusRank(2);
        }
        if(p.getStatus().equals("outlet"))
        {
            p.setStatusRank(3);
        }
        if(p.getStatus().equals("delivery"))
        {
            p.setStatusRank(4);
        }
        if(p.getStatus().equals("exception"))
        {
            p.setStatusRank(5);
        }
        if(p.getStatus().equals("transit"))
        {
            p.setStatusRank(6);
        }
        if(p.getStatus().equals("delivered"))
        {
            p.setStatusRank(8);
        }

    }

    public void applyStatusToAll(ArrayList <TrackedParcel> list)
    {
        for(TrackedParcel p: list)
        {
            applyStatus(p);
        }
    }

}
