/*
 * Sends an HTTP PUT with no body to a URL and returns the response status code as a string. Run as
 * a task, doInBackground passes only the first parameter to the static putParcel. Called directly,
 * putParcel blocks the calling thread.
 */
package com.ixbetia.parceltrack;

import android.os.AsyncTask;
import android.util.Log;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpPutTask extends AsyncTask<String, Integer, String> {

	@Override
	public String doInBackground(String... params) {
		return putParcel(params);
	}

	public String putParcel(String... apiUrl) {
		return putParcel(apiUrl[0]);
	}

	/**
	 * An empty string means the request threw an exception, which is logged at debug level.
	 */
	public static String putParcel(String url) {
		String statusCode = "";
		try {
			HttpPut putRequest = new HttpPut(url);
			
			HttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(putRequest);

			statusCode = String.valueOf(response.getStatusLine()
					.getStatusCode());
			client.getConnectionManager().shutdown();
		} catch (Exception e) {
			Log.d("Put Parcel" + url, String.valueOf(e.getLocalizedMessage()));
		}
		return statusCode;
	}

}
