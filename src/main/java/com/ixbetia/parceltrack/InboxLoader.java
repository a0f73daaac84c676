/*
 * Fetches the inbox for one tracking id with an HTTP GET to the inbox endpoint, reads the whole
 * response body as text and parses it as a JSON array, creating one InboxItem per element.
 * fetchStream returns null when the request fails, and fetchInbox passes that on as a null result.
 * Malformed JSON raises a JSONException to the caller.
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
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;

public class InboxLoader {

	
		public ArrayList<InboxItem> fetchInbox (String accountEmail) throws IOException, JSONException {
			ArrayList<InboxItem> inbox = new ArrayList<InboxItem>();

			String urlString;
			String endpoint = "https://tracking.example/api/v3/";
			Uri uri = Uri.parse(endpoint);
			Uri.Builder b = uri.buildUpon();
			// With id "abc" this builds the endpoint plus "inbox?user_id=abc";
			// appendQueryParameter encodes the value.
			b.appendPath("inbox")
			.appendQueryParameter("user_id", accountEmail);

			urlString = b.build().toString();

			InputStream is = fetchStream(urlString);
			if(is == null) {
				return null;
			}

			StringBuilder json = new StringBuilder();

			BufferedReader reader = null;

			try {
				reader = new BufferedReader(new InputStreamReader(is));
				String line;
				// Lines are joined without separators, which does not change the meaning of the
				// JSON because line breaks in it are only whitespace.
				while((line = reader.readLine()) != null)
					json.append(line);

				JSONArray rawListings = new JSONArray(json.toString());

				for(int i = 0; i < rawListings.length(); i++) {
					inbox.add(new InboxItem(rawListings.getJSONObject(i)));
				}

			}

			catch(FileNotFoundException e)
			{
				// After this is logged, the method returns the items added before the exception,
				// possibly none.
				Log.e("Load HTTP", e.getMessage());

			}

			finally {
				// Closing the reader also closes the underlying response stream.
				if(reader != null)
					reader.close();
			}

			return inbox;
		}

		public static InputStream fetchStream(String url) {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(url);
			InputStream is = null;
			
			try {
				HttpResponse response = httpClient.execute(httpGet);
				HttpEntity entity = response.getEntity();
				is = entity.getContent();
			}
			catch (Exception e) {
				// Any failure, including a response with no entity, is logged here and leaves the
				// stream null.
				Log.e("[GET REQUEST]", "Network exception", e);
			}
			
			return is;
			
		}
		


}
