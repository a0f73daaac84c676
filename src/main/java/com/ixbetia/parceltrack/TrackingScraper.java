/*
 * Asks the tracking service to scrape one parcel's tracking from user-supplied data, then maps the
 * reply onto that parcel. scrapeTracking posts {"data": userInput} as JSON and parses the reply
 * body into a TrackingResponse. It hands that response to TrackingMapper, marks the parcel as not
 * needing a refresh, and ranks its status with mapStatusType.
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

public class TrackingScraper {

	public TrackedParcel scrapeTracking(String userId, String userInput,
			TrackedParcel tmpTrackedParcel) {

		// For courier id "abc", tracking number "123" and user "u1", the URL ends in
		// couriers/abc/trackings/123/scrape?user_id=u1; appendPath encodes each segment.
		String requestUrl = Uri.parse("https://tracking-service.example/api/v3").buildUpon()
				.appendPath("couriers")
				.appendPath(tmpTrackedParcel.getCourierId())
				.appendPath("trackings")
				.appendPath(tmpTrackedParcel.getTrackingNumber())
				.appendPath("scrape")
				.appendQueryParameter("user_id", userId).build().toString();

		InputStream is = null;
		StringBuilder entityStringBuilder = null;
		JSONObject json = null;
		TrackedParcel scrapedParcel = null;

		try {
			HttpClient httpclient = new DefaultHttpClient();
			HttpPost httppost = new HttpPost(requestUrl);
			json = new JSONObject();
			json.accumulate("data", userInput);

			String jsonString = json.toString();

			httppost.setEntity(new StringEntity(jsonString, "UTF-8"));
			httppost.setHeader("Accept", "application/json");
			httppost.setHeader("Content-type", "application/json");
			// This blocks until the response arrives, so the method needs to run off the main
			// thread.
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

				// Lines are joined without separators, which makes no difference to the JSON
				// parse.
				while ((line = br.readLine()) != null) {

					entityStringBuilder.append(line);
				}

				JSONObject jsonObject = new JSONObject(
						entityStringBuilder.toString());
				TrackingResponse trackingResponse = new TrackingResponse(
						jsonObject);
				// mapTracking fills in and returns tmpTrackedParcel itself, so the caller's object
				// is already changed if a later step fails.
				scrapedParcel = new TrackingMapper().mapTracking(
						tmpTrackedParcel, trackingResponse);
				scrapedParcel.setShouldRefresh("false");
				mapStatusType(scrapedParcel);

			}
		} catch (Exception e) {
			// Any failure, whether network, parsing or mapping, is only logged, and scrapedParcel
			// stays null unless every step completed.
			Log.d("InputStream", String.valueOf(e.getLocalizedMessage()));
		} finally {
			if (is != null) try { is.close(); } catch (IOException e) { e.printStackTrace(); }
		}

		return scrapedParcel;
	}

	public void mapStatusType(TrackedParcel parcel) {
		// Rank 7 is the fallback for any status not listed below. For example, "transit" ends with
		// rank 6, "delivered" with 8 and "unknown" with 7.
		parcel.setStatusRank(7);
		if (parcel.getStatus().equals("data")) {
			parcel.setStatusRank(1);
		}
		if (parcel.getStatus().equals("packstation")) {
			parcel.setStatusRank(2);
		}
		if (parcel.getStatus().equals("outlet")) {
			parcel.setStatusRank(3);
		}
		if (parcel.getStatus().equals("delivery")) {
			parcel.setStatusRank(4);
		}
		if (parcel.getStatus().equals("exception")) {
			parcel.setStatusRank(5);
		}
		if (parcel.getStatus().equals("transit")) {
			parcel.setStatusRank(6);
		}

		if (parcel.getStatus().equals("delivered")) {
			parcel.setStatusRank(8);
		}
	}
}
