/*
 * Posts user-supplied data to the update_jobs scrape endpoint for one parcel, then maps the JSON
 * reply onto that parcel. The request, reading and parsing follow the same steps as
 * TrackingScraper. The mapped parcel is returned as is, though: its refresh flag and status rank
 * are not set here.
 */
package com.ixbetia.parceltrack;

import android.net.Uri;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class UpdateJobFetcher {
	
	public TrackedParcel fetchUpdate(String userId, String userInput,
			TrackedParcel tmpTrackedParcel) {

		// For courier "abc", number "123" and user "u1", the URL ends in
		// couriers/abc/update_jobs/123/scrape?user_id=u1.
		String requestUrl = Uri.parse("https://tracking-service.example/api/v3").buildUpon()
				.appendPath("couriers")
				.appendPath(tmpTrackedParcel.getCourierId())
				.appendPath("update_jobs")
				.appendPath(tmpTrackedParcel.getTrackingNumber())
				.appendPath("scrape")
				.appendQueryParameter("user_id", userId).build().toString();

		InputStream is = null;
		StringBuilder entityStringBuilder = null;
		JSONObject json = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(requestUrl);
			json = new JSONObject();
			json.accumulate("data", userInput);

			String jsonString = json.toString();

			httppost.setEntity(new StringEntity(jsonString, "UTF-8"));
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			// This blocks until the reply arrives, so the method needs to run off the main thread.
			HttpResponse response = httpclient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

			if (is == null) {
				return null;
			} else {
				BufferedReader br = new BufferedReader(
						new InputStreamReader(is));
				String line = "";
				entityStringBuilder = new StringBuilder();

				while ((line = br.readLine()) != null) {

					entityStringBuilder.append(line);
				}

				JSONObject jsonObject = new JSONObject(
						entityStringBuilder.toString());
				TrackingResponse trackingResponse = new TrackingResponse(
						jsonObject);
				// Returns tmpTrackedParcel itself after mapping, with its status, status message,
				// timestamp, events and proxy fields replaced.
				return new TrackingMapper().mapTracking(
						tmpTrackedParcel, trackingResponse);
			}
		} catch (Exception e) {
			// Every failure is logged here and falls through to the final null, so null means
			// either no response content or an error.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			// The finally block closes the stream on every path, including the early returns
			// above.
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		return null;
	}

}
